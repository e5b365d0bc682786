package EllaVo.Interface.Gateway;

/** A gateway whose dependency classes are missing at run time, as MR26A is without javax.comm. */
public class NODEPGateway
{
	static
	{
		// The if lets the initializer compile. Java rejects a static initializer that cannot
		// complete normally.
		if (true)
			throw new NoClassDefFoundError("javax/comm/SerialPortEventListener");
	}
}

package EllaVo.System.Packet;

import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;

/**
 * This class automates interaction with the Packet class to better 
 * interface for WINDOWSAPI packets.  It wraps the named segments of
 * the packet (command, class and window names, sub-class and
 * sub-window names, message, wParam and lParam) in typed setters
 * and getters, hiding these details from the programmer.
 * 
 * @see Packet
 */
public class WindowsapiPacket extends Packet
{
	/**
	 * Constructor used to create an empty command.
	 */
	public WindowsapiPacket()
	{
		super();
		// The type is set before the command so that every segment written afterwards belongs to a
		// packet that is already marked as WINDOWSAPI.
		setType("WINDOWSAPI"); //$NON-NLS-1$
		// A packet built with no arguments still carries the command "OLD", so readers of
		// getCommand never find that segment unset.
		setCommand(new ValueString("OLD")); //$NON-NLS-1$
	}

	/**
	 * Constructor used to create a packet with the given command.
	 */
	public WindowsapiPacket(ValueString command)
	{
		super();
		setType("WINDOWSAPI"); //$NON-NLS-1$
		// The command is stored exactly as given; nothing here checks it against "OLD" or any
		// other value.
		setCommand(command);
	}
	
	/**
	 * Constructor for building a command packet.
	 * 
	 * @param classname The class name of the window to retrieve.
	 * @param windowname The name of the window to retrieve.
	 * @param subclassname The class name of the child window.
	 * @param subwindowname The name of the child window to select.
	 * @param message The number of the WIN32 message to send.
	 * @param wparam The wParam to send with the message.
	 * @param lparam The lParam to send with the message.
	 */
	public WindowsapiPacket
	(
		ValueString classname,
		ValueString windowname,
		ValueString subclassname,
		ValueString subwindowname,
		ValueNumber message,
		ValueNumber wparam,
		ValueNumber lparam
	)
	{
		super();
		// Unlike the other two constructors, this one writes the command before the type. The same
		// "OLD" command as the empty constructor is used, so only the window lookup and message
		// fields differ.
		setCommand(new ValueString("OLD")); //$NON-NLS-1$
		setType("WINDOWSAPI"); //$NON-NLS-1$
		// Each argument is stored as given. Nothing here checks or replaces a null argument before
		// it reaches setSegment.
		setClassName(classname);
		setWindowName(windowname);
		setSubClassName(subclassname);
		setSubWindowName(subwindowname);
		setMessage(message);
		setWParam(wparam);
		setLParam(lparam);
	}

	/**
	 * Sets the command to perform in the packet.
	 * 
	 * @param command A string to set the command to.
	 */
	public void setCommand(ValueString command)
	{
		setSegment("COMMAND", command); //$NON-NLS-1$
	}

	/**
	 * Sets the classname to search for in the packet.
	 * 
	 * @param cname A string to set the classname to.
	 */
	public void setClassName(ValueString cname)
	{
		setSegment("CLASSNAME", cname); //$NON-NLS-1$
	}

	/**
	 * Sets the window name to search for in the packet.
	 * 
	 * @param wname A string to set the window name to.
	 */
	public void setWindowName(ValueString wname)
	{
		setSegment("WINDOWNAME", wname); //$NON-NLS-1$
	}

	/**
	 * Sets the sub-classname to search for in the packet.
	 * 
	 * @param scname A string to set the sub-class name to.
	 */
	public void setSubClassName(ValueString scname)
	{
		setSegment("SUBCLASSNAME", scname); //$NON-NLS-1$
	}

	/**
	 * Sets the sub-window name to search for in the packet.
	 * 
	 * @param swname A string to set the sub-window name to.
	 */
	public void setSubWindowName(ValueString swname)
	{
		setSegment("SUBWINDOWNAME", swname); //$NON-NLS-1$
	}

	/**
	 * Sets the message to send to the members in the packet.
	 * 
	 * @param msg The number of the WIN32 message to send.
	 */
	public void setMessage(ValueNumber msg)
	{
		setSegment("MESSAGE", msg); //$NON-NLS-1$
	}

	/**
	 * Sets the wParam value to send with the message in the packet.
	 * 
	 * @param wparam The number of the wParam to send with the message.
	 */
	public void setWParam(ValueNumber wparam)
	{
		setSegment("WPARAM", wparam); //$NON-NLS-1$
	}

	/**
	 * Sets the lParam value to send with the message in the packet.
	 * 
	 * @param lparam The number of the lParam to send with the message.
	 */
	public void setLParam(ValueNumber lparam)
	{
		setSegment("LPARAM", lparam); //$NON-NLS-1$
	}

	/**
	 * Gets the command being issued.
	 * @return Returns the command.
	 */
	public ValueString getCommand()
	{
		// The cast assumes COMMAND was stored through setCommand. If another ValueType sits under
		// that tag, the cast throws ClassCastException.
		return (ValueString)getValue("COMMAND"); //$NON-NLS-1$
	}

	/**
	 * Gets the class name to search for.
	 * @return Returns the class name.
	 */
	public ValueString getClassName()
	{
		return (ValueString)getValue("CLASSNAME"); //$NON-NLS-1$
	}

	/**
	 * Gets the window name to search for.
	 * @return Returns the window name.
	 */
	public ValueString getWindowName()
	{
		return (ValueString)getValue("WINDOWNAME"); //$NON-NLS-1$
	}

	/**
	 * Gets the sub-class name to search for.
	 * @return Returns the sub-class name.
	 */
	public ValueString getSubClassName()
	{
		return (ValueString)getValue("SUBCLASSNAME"); //$NON-NLS-1$
	}

	/**
	 * Gets the sub-window name to search for.
	 * @return Returns the sub-window name.
	 */
	public ValueString getSubWindowName()
	{
		return (ValueString)getValue("SUBWINDOWNAME"); //$NON-NLS-1$
	}

	/**
	 * Gets the WIN32 message to send to the members.
	 * @return Returns the message.
	 */
	public ValueNumber getMessage()
	{
		// MESSAGE, WPARAM and LPARAM are read back as ValueNumber. A segment stored under one of
		// these tags with another type makes the cast fail.
		return (ValueNumber)getValue("MESSAGE"); //$NON-NLS-1$
	}

	/**
	 * Gets the WIN32 wParam to send with the message.
	 * @return Returns the wParam.
	 */
	public ValueNumber getWParam()
	{
		return (ValueNumber)getValue("WPARAM"); //$NON-NLS-1$
	}

	/**
	 * Gets the WIN32 lParam to send with the message.
	 * @return Returns the lParam.
	 */
	public ValueNumber getLParam()
	{
		return (ValueNumber)getValue("LPARAM"); //$NON-NLS-1$
	}
}

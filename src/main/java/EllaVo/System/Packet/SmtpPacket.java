/*
 * Builds and reads packets of type "SMTP", which findPacketType maps back to SmtpPacket, keeping
 * TO, FROM, SUBJECT and MESSAGE as ValueString segments. Setters replace a segment with the same
 * tag or append a new one. The constructors therefore fix the wire order as TO then MESSAGE, or
 * TO, FROM, SUBJECT, MESSAGE.
 */
package EllaVo.System.Packet;

import EllaVo.Value.ValueString;

public class SmtpPacket extends Packet
{
	public SmtpPacket()
	{
		this.setType("SMTP");
	}
	
	public SmtpPacket(ValueString to, ValueString message)
	{
		this.setType("SMTP");
		
		this.setTo(to);
		this.setMessage(message);
	}
	
	public SmtpPacket(ValueString to, ValueString from, ValueString subject, ValueString message)
	{
		this.setType("SMTP");
		
		this.setTo(to);
		this.setFrom(from);
		this.setSubject(subject);
		this.setMessage(message);
	}
	
	public void setTo(ValueString to)
	{
		this.setSegment("TO", to);
	}
	
	public void setFrom(ValueString from)
	{
		this.setSegment("FROM", from);
	}
	
	public void setSubject(ValueString subject)
	{
		this.setSegment("SUBJECT", subject);
	}
	
	public void setMessage(ValueString message)
	{
		this.setSegment("MESSAGE", message);
	}
	
	/**
	 * Returns null for a segment never set, since setSegment skips null values and getValue
	 * returns null for a missing tag.
	 */
	public ValueString getTo()
	{
		return (ValueString)this.getValue("TO");
	}
	
	public ValueString getFrom()
	{
		return (ValueString)this.getValue("FROM");
	}
	
	public ValueString getSubject()
	{
		return (ValueString)this.getValue("SUBJECT");
	}
	
	public ValueString getMessage()
	{
		return (ValueString)this.getValue("MESSAGE");
	}
}

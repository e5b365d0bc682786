package EllaVo.System.Packet;

import EllaVo.Debug;
import EllaVo.Value.Value;
import EllaVo.Value.ValueBoolean;
import EllaVo.Value.ValueCommand;
import EllaVo.Value.ValueDate;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueMonth;
import EllaVo.Value.ValueNumber;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueTime;
import EllaVo.Value.ValueX10;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds a packet either as tag/value lists (unpacked) or as wire bytes (packed), converting
 * lazily; the two flags record which form is current.
 */
public class Packet
{
	// Standard packfield types.
	private static final byte TYPE_BOOLEAN = 1;
	private static final byte TYPE_COMMAND = 2;
	private static final byte TYPE_DATE = 3;
	private static final byte TYPE_DAY = 4;
	private static final byte TYPE_IDENT = 5;
	private static final byte TYPE_MONTH = 6;
	private static final byte TYPE_NUMBER = 7;
	private static final byte TYPE_STRING = 8;
	private static final byte TYPE_TIME = 9;
	private static final byte TYPE_X10 = 10;
	
	// Standard packet flags.
	public static final byte FLAG_RETURN = 0x01;
	
	// General fields.
	private static int iCount = 1;
	/**
	 * Wire layout: 8-byte magic, version at 8, flags at 9, reserved int at 10, ID int at 14,
	 * length short at 18, three 20-byte strings at 20/40/60, segment count at 80, segments from
	 * 81.
	 */
	private String sType = "";
	private String sSource = "";
	private String sDest = "";
	
	// Packet data fields.
	private byte bFlags;
	private int iID;
	private int iReserved;
	private short sLength;
	private ArrayList vTags;
	private ArrayList vValues;
	private byte[] bData;
	
	// Packet status fields.
	private boolean bPacked = false;
	private boolean bUnpacked = false;
	
	// Internals.
	private StringBuffer sbuf = new StringBuffer(50);
		
	/**
	 * Starts unpacked with empty lists, so packData will build the bytes on first request.
	 */
	public Packet()
	{	
		this.vTags = new ArrayList();
		this.vValues = new ArrayList();
		this.bPacked = false;
		this.bUnpacked = true;
	}
	
	/**
	 * The given lists are held, not copied, so later changes by the caller show up in the packet.
	 */
	public Packet(ArrayList tags, ArrayList values)
	{
		this.bUnpacked = true;
		this.bPacked = false;
		
		this.setTags(tags);
		this.setValues(values);
	}
	
	/**
	 * Starts packed; fields are only read from the bytes on the first getter call.
	 */
	public Packet(byte[] data)
	{
		this.setBytes(data);
	}
	
	/**
	 * When both forms are current, both are updated so they stay in step; the byte offsets must
	 * match packData.
	 */
	public synchronized void setFlags(byte flags)
	{
		if(this.bUnpacked) this.bFlags = flags;
		if(this.bPacked) this.setByte(9, flags);
	}
	
	public synchronized void setReserved(int reserved)
	{
		if(this.bUnpacked) this.iReserved = reserved;
		if(this.bPacked) this.setInt(10, reserved);
	}
	
	public synchronized void setID(int id)
	{
		if(this.bUnpacked) this.iID = id;
		if(this.bPacked) this.setInt(14, id);
	}
	
	/**
	 * Only the unpacked form is updated; the packed length at offset 18 is written solely by
	 * packData.
	 */
	private void setLength(short length)
	{
		if(this.bUnpacked) this.sLength = length;
	}
	
	/**
	 * Null is ignored rather than clearing the field. Packed strings longer than 19 characters are
	 * cut to fit the 20-byte field with its terminator.
	 */
	public synchronized void setType(String type)
	{
		if(type == null) return;
		
		if(this.bUnpacked)
			this.sType = type.intern();
		
		if(this.bPacked)
			this.setString(20, 20, type);
	}
	
	public synchronized void setSource(String source)
	{
		if(source == null) return;
		
		if(this.bUnpacked)
			this.sSource = source.intern();
		
		if(this.bPacked)
			this.setString(40, 20, source);
	}
	
	public synchronized void setDest(String dest)
	{
		if(dest == null) return;
		
		if(this.bUnpacked)
			this.sDest = dest.intern();
		
		if(this.bPacked)
			this.setString(60, 20, dest);
	}
	
	public synchronized byte getFlags()
	{
		this.unpackData();
		return this.bFlags;
	}
	
	public synchronized int getReserved()
	{
		this.unpackData();
		return this.iReserved;
	}
	
	public synchronized int getID()
	{
		this.unpackData();
		return this.iID;
	}
	
	public synchronized short getLength()
	{
		this.unpackData();
		return this.sLength;
	}
	
	public synchronized String getType()
	{
		this.unpackData();
		return this.sType;
	}
	
	public synchronized String getSource()
	{
		this.unpackData();
		return this.sSource;
	}
	
	public synchronized String getDest()
	{
		this.unpackData();
		return this.sDest;
	}
	
	// Convenience function for adding onto the segment list.
	public synchronized void addSegment(String tag, Value value)
	{
		// Unpacking first keeps any byte-only segments; clearing bPacked forces a rebuild of the
		// bytes on next pack. Duplicate tags are allowed here.
		if(tag == null || value == null) return;
		
		this.unpackData();
		this.bPacked = false;
		
		// Tags are all in upper case.
		tag = tag.toUpperCase().intern();
	
		// Add tag and value pair.
		this.vTags.add(tag);
		this.vValues.add(value);
	}
	
	// Convenience function for setting a segment in the segment list.
	public synchronized void setSegment(String tag, Value value)
	{
		// Replaces the first segment with a matching tag, so a tag stays unique when set only
		// through this method.
		if(tag == null || value == null) return;
		
		this.unpackData();
		this.bPacked = false;
		
		// Find tag.
		int idx = this.findValue(tag);
		
		// If it exists, replace it.  Otherwise, add a new segment.
		if(idx != -1)
			this.vValues.set(idx, value);
		else
			this.addSegment(tag, value);
	}
	
	public synchronized void setTags(ArrayList tags)
	{
		this.unpackData();
		this.vTags = tags;
		this.bPacked = false;
	}
	
	public synchronized void setValues(ArrayList values)
	{
		this.unpackData();
		this.vValues = values;
		this.bPacked = false;
	}
	
	/**
	 * Trims the copy to the declared length at offset 18 when it is shorter than the input, e.g.
	 * 200 bytes declaring 120 keep 120. getSize reads the input array here because bData still
	 * points at it.
	 */
	public synchronized void setBytes(byte[] data)
	{
		// Save the byte data.
		this.bData = data;
		
		// The packet has now been packed.
		// The packet now requires unpacking.
		this.bPacked = true;
		this.bUnpacked = false;
		
		// Since the size may have changed, reset the size of our buffer.
		// The stored size can never exceed the bytes actually supplied.
		int size = data.length;
		// Fewer than 20 bytes cannot hold the length field at offset 18, so the full input is
		// kept.
		if(size >= 20)
		{
			int declared = this.getSize();
			if(declared >= 0 && declared < size) size = declared;
		}
		this.bData = new byte[size];
		System.arraycopy(data, 0, this.bData, 0, size);
	}
	
	public synchronized ArrayList getTags()
	{
		this.unpackData();
		return this.vTags;
	}
	
	public synchronized ArrayList getValues()
	{
		this.unpackData();
		return this.vValues;
	}
	
	public synchronized byte[] getBytes()
	{
		this.packData();
		return this.bData;
	}
	
	public synchronized Value getValue(int i)
	{
		this.unpackData();
		return (Value)this.vValues.get(i);
	}
	
	public synchronized int findValue(String tag)
	{
		this.unpackData();
		
		// Tags are stored in upper case, so lookup is case-insensitive; a null tag finds nothing.
		if(tag != null) tag = tag.toUpperCase();
		
		if(this.vTags != null && this.vValues != null)
			for(int i=0; i<this.vTags.size(); i++)
				if(((String)this.vTags.get(i)).equals(tag))
					return i;
		
		return -1;
	}
	
	public synchronized Value getValue(String tag)
	{
		int idx = this.findValue(tag);
		if(idx != -1) return (Value)this.vValues.get(idx);
		return null;
	}
	
	/**
	 * Must match packSegment byte for byte, or packing overruns or leaves slack. Example: one
	 * NUMBER segment tagged "LEVEL" is 81 + 1 type + 6 tag + 4 = 92.
	 */
	private int calcLength()
	{
		this.unpackData();
		
		// Calculate the length of the tag / value segments.
		// First, add the length of the header.
		int length = 81;
		
		if(this.vValues != null && this.vTags != null)
		{
			// Allocate room for the type codes.
			length += this.vTags.size();

			// Allocate room for the tags.
			for(int i=0; i<this.vTags.size(); i++) length += (((String)this.vTags.get(i))).length() + 1;

			for(int i=0; i<this.vValues.size(); i++)
			{
				// Value data.
				Object o = this.vValues.get(i);
				
				if(o instanceof ValueBoolean)
					length += 1;
	
				if(o instanceof ValueCommand)
					length += 1;
	
				if(o instanceof ValueDate)
					length += 4;
	
				if(o instanceof ValueDay)
					length += 1;
	
				if(o instanceof ValueIdent)
					length += (((ValueIdent)o).getValueString().length() + 1);
	
				if(o instanceof ValueMonth)
					length += 1;
	
				if(o instanceof ValueNumber)
					length += 4;
	
				if(o instanceof ValueString)
					length += (((ValueString)o).getValueString().length() + 1);
	
				if(o instanceof ValueTime)
					length += 3;
	
				if(o instanceof ValueX10)
					length += 2;
			}
		}
		
		return length;
	}
	
	private void setHeader()
	{
		// Ty = ELLAVO.
		this.bData[0] = 88;
		this.bData[1] = 49;
		this.bData[2] = 48;
		this.bData[3] = 71;
		this.bData[4] = 73;
		this.bData[5] = 77;
		this.bData[6] = 76;
		this.bData[7] = 73;
		
		this.bData[8] = 1;
	}
	
	private boolean checkHeader()
	{
		// 81 bytes is the fixed header through the segment count; anything shorter is rejected
		// before any field read.
		if(this.bData == null || this.bData.length < 81) return false;
		if(this.bData[0] != 88) return false;
		if(this.bData[1] != 49) return false;
		if(this.bData[2] != 48) return false;
		if(this.bData[3] != 71) return false;
		if(this.bData[4] != 73) return false;
		if(this.bData[5] != 77) return false;
		if(this.bData[6] != 76) return false;
		if(this.bData[7] != 73) return false;
		if(this.bData[8] != 1) return false;
		return true;
	}
	
	/**
	 * Segment layout: type byte, null-terminated tag, then the value. Returns the offset of the
	 * next segment; a value of unknown type, or one that fails to pack, keeps type code 0 and its
	 * tag, which unpackSegment reads back as a null value.
	 */
	private int packSegment(int i, String tag, Value segment)
	{
		try
		{
			// Set tag.
			if(tag != null) tag = tag.toUpperCase();
			this.setString(i+1, tag.length()+1, tag);
			
			if(segment instanceof ValueBoolean)
			{
				this.setByte(i, TYPE_BOOLEAN);
				this.setByte(i+1+tag.length()+1, (byte)(segment.getBoolean() ? 1 : 0));
				return i+1+tag.length()+1+1;
			}
			else if(segment instanceof ValueCommand)
			{
				this.setByte(i, TYPE_COMMAND);
				this.setByte(i+1+tag.length()+1, (byte)segment.getCommand());
				return i+1+tag.length()+1+1;
			}
			else if(segment instanceof ValueDate)
			{
				this.setByte(i, TYPE_DATE);
				Calendar c = segment.getDate();
				this.setByte(i+1+tag.length()+1, (byte)c.get(Calendar.DAY_OF_MONTH));
				// Calendar months are zero-based, and unpack feeds the byte straight back, so the
				// round trip keeps them consistent.
				this.setByte(i+1+tag.length()+1+1, (byte)c.get(Calendar.MONTH));
				this.setShort(i+1+tag.length()+1+2, (short)c.get(Calendar.YEAR));
				return i+1+tag.length()+1+4;
			}
			else if(segment instanceof ValueDay)
			{
				this.setByte(i, TYPE_DAY);
				this.setByte(i+1+tag.length()+1, (byte)segment.getDay());
				return i+1+tag.length()+1+1;
			}
			else if(segment instanceof ValueIdent)
			{
				this.setByte(i, TYPE_IDENT);
				this.setString(i+1+tag.length()+1, segment.getValueString().length()+1, segment.getValueString());
				return i+1+tag.length()+1+segment.getValueString().length()+1;
			}
			else if(segment instanceof ValueMonth)
			{
				this.setByte(i, TYPE_MONTH);
				this.setByte(i+1+tag.length()+1, (byte)segment.getMonth());
				return i+1+tag.length()+1+1;
			}
			else if(segment instanceof ValueNumber)
			{
				this.setByte(i, TYPE_NUMBER);
				this.setInt(i+1+tag.length()+1, segment.getNumber());
				return i+1+tag.length()+1+4;
			}
			else if(segment instanceof ValueString)
			{
				this.setByte(i, TYPE_STRING);
				this.setString(i+1+tag.length()+1, segment.getValueString().length()+1, segment.getValueString());
				return i+1+tag.length()+1+segment.getValueString().length()+1;
			}
			else if(segment instanceof ValueTime)
			{
				this.setByte(i, TYPE_TIME);
				Calendar c = segment.getTime();
				this.setByte(i+1+tag.length()+1, (byte)c.get(Calendar.HOUR_OF_DAY));
				this.setByte(i+1+tag.length()+1+1, (byte)c.get(Calendar.MINUTE));
				this.setByte(i+1+tag.length()+1+2, (byte)c.get(Calendar.SECOND));
				return i+1+tag.length()+1+3;
			}
			else if(segment instanceof ValueX10)
			{
				this.setByte(i, TYPE_X10);
				this.setChar(i+1+tag.length()+1, segment.getHouseCode());
				this.setByte(i+1+tag.length()+1+1, (byte)segment.getDeviceCode());
				return i+1+tag.length()+1+2;
			}
		}
		catch(Exception e) { Debug.printCallStack("Problem packing segment of packet.", e); }
		this.setByte(i, (byte)0);
		return i+1+tag.length()+1;
	}
	
	/**
	 * Returns the offset after the segment; on an exception it returns the same offset, so
	 * following segments re-read the same bytes.
	 */
	private int unpackSegment(int i)
	{
		try
		{
			// Get the type and the tag of the segment field.
			int type = getByte(i);
			String tag = getString(i+1);
			Value val = null;
			
			// Unpack 1 byte for the type code tage.
			// Unpack the extra bytes for the string.
			int length = 1 + tag.length()+1;
			
			// An unknown type code, or a boolean byte other than 0 or 1, stores a null value while
			// still consuming the tag.
			switch(type)
			{
				case Packet.TYPE_BOOLEAN:
					// 0 == false, 1 == true.
					if(this.getByte(i+length) == (byte)0) val = new ValueBoolean(false);
					if(this.getByte(i+length) == (byte)1) val = new ValueBoolean(true);
					length += 1;
				break;
				
				case Packet.TYPE_COMMAND:
					val = new ValueCommand(this.getByte(i+length));
					length += 1;
				break;
				
				case Packet.TYPE_DATE:
					// Day, then month, then year.
					Calendar d = Calendar.getInstance();
					
					d.set(Calendar.DAY_OF_MONTH, this.getByte(i+length));
					d.set(Calendar.MONTH, this.getByte(i+length+1));
					d.set(Calendar.YEAR, this.getShort(i+length+2));
					
					val = new ValueDate(d);
					length += 4;
				break;
				
				case Packet.TYPE_DAY:
					val = new ValueDay(this.getByte(i+length));
					length += 1;
				break;
				
				case Packet.TYPE_IDENT:
					val = new ValueIdent(this.getString(i+length));
					length += val.getValueString().length()+1;
				break;
				
				case Packet.TYPE_MONTH:
					val = new ValueMonth(this.getByte(i+length));
					length += 1;
				break;
				
				case Packet.TYPE_NUMBER:
					val = new ValueNumber(this.getInt(i+length));
					length += 4;
				break;
				
				case Packet.TYPE_STRING:
					val = new ValueString(this.getString(i+length));
					length += val.getValueString().length()+1;
				break;
				
				case Packet.TYPE_TIME:
					// Hours, then minutes, then seconds.
					Calendar t = Calendar.getInstance();
					
					t.set(Calendar.HOUR_OF_DAY, this.getByte(i+length));
					t.set(Calendar.MINUTE, this.getByte(i+length+1));
					t.set(Calendar.SECOND, this.getByte(i+length+2));
					
					val = new ValueTime(t);
					length += 3;
				break;
				
				case Packet.TYPE_X10:
					val = new ValueX10(this.getChar(i+length), this.getByte(i+length+1));
					length += 2;
				break;
			}
			
			// Add the tag / value pair to the packet.
			this.vTags.add(tag);
			this.vValues.add(val);
			
			// Return the offset of the next segment.
			return i+length;
		}
		catch(Exception e) { Debug.printCallStack("Problem unpacking segment of packet.", e); }
		return i;
	}
	
	// Setters.
	private void setByte(int i, byte b)
	{
		this.bData[i] = b;
	}
	
	private void setChar(int i, char c)
	{
		this.bData[i] = (byte)c;
	}
	
	private void setShort(int i, short s)
	{
		// Values are big-endian; getShort and getInt read them back in the same order.
		this.bData[i] = (byte)((s >>> (8*1)) & 0xFF);
		this.bData[i+1] = (byte)(s & 0xFF);
	}
	
	private void setInt(int i, int s)
	{
		this.bData[i] = (byte)((s >>> (8*3)) & 0xFF);
		this.bData[i+1] = (byte)((s >>> (8*2)) & 0xFF);
		this.bData[i+2] = (byte)((s >>> (8*1)) & 0xFF);
		this.bData[i+3] = (byte)(s & 0xFF);
	}
	
	/**
	 * fieldSize counts the terminator, so at most fieldSize-1 characters are copied. Length is in
	 * chars but bytes come from the platform encoding, so this assumes one byte per char.
	 */
	private void setString(int i, int fieldSize, String s)
	{
		int length = 0;
		
		if(s != null)
		{
			// Copy over the string.
			length = s.length();
			
			if(length >= fieldSize)
			{
				// Copy in as much as we need.
				System.arraycopy(s.getBytes(), 0, this.bData, i, fieldSize-1);
				this.setChar(i+fieldSize-1, '\0');
			}
			else
			{
				// Copy in the entire string.
				System.arraycopy(s.getBytes(), 0, this.bData, i, length);
				this.setChar(i+length, '\0');
			}
		}
	}
	
	// Getters.
	private byte getByte(int i)
	{
		return this.bData[i];
	}
	
	private char getChar(int i)
	{
		return (char)(this.bData[i] & 0xFF);
	}
		
	private short getShort(int i)
	{
		return (short)((((int)this.bData[i] & 0xFF) << 8) | ((int)this.bData[i+1] & 0xFF));
	}
	
	private int getInt(int i)
	{
		return (((int)this.bData[i] & 0xFF) << 24) | (((int)this.bData[i+1] & 0xFF) << 16) | (((int)this.bData[i+2] & 0xFF) << 8) | ((int)this.bData[i+3] & 0xFF);
	}
	
	private String getString(int i)
	{
		sbuf.setLength(0);
		
		// Stops at a zero byte or at the end of the buffer, so an unterminated string cannot run
		// past the array.
		for(int j=0; i+j < this.bData.length && this.getChar(i+j) != 0; j++)
			if( this.getChar(j+i) != 0 )
				sbuf.append(this.getChar(j+i));
		
		return sbuf.toString().intern();
	}
	
	// Packs the data into a byte buffer getting ready for transmission.
	public synchronized void packData()
	{
		if(this.bUnpacked && !this.bPacked)
		{
			// An ID of 0 means unassigned; the shared counter gives the next value. It is not
			// synchronized across instances.
			if(this.iID == 0)
			{
				this.setID(this.iCount);
				this.iCount++;
			}
			
			// Set the size of the packet.
			this.setLength((short)this.calcLength());
			
			// Create byte data.
			this.bData = new byte[this.sLength];
			
			// Set the header.
			this.setHeader();
			
			// Set the simple fields in the packet.
			this.setByte(9, bFlags);
			this.setInt(10, iReserved);
			this.setInt(14, iID);
			this.setShort(18, sLength);
			
			// Set the type, source, and destination fields.
			// Right now it uses a max of 20 bytes for those fields.
			this.setString(20, 20, sType);
			this.setString(40, 20, sSource);
			this.setString(60, 20, sDest);
			
			// Pack the tag / value pairs.
			if(this.vValues != null && this.vTags != null)
			{
				int size = this.vValues.size();
				
				// Check the vector lengths.
				if(size != this.vTags.size())
				{
					Debug.error("Packet has unequal number of tags and values.");
					if(this.vTags.size() < size) size = this.vTags.size();
				}
				
				// Pack number of tag/value pairs.
				this.setByte(80, (byte)size);
				
				// Pack the pairs.
				int offset = 81;
				
				for(int i=0; i<size; i++)
					offset = this.packSegment(offset, (String)this.vTags.get(i), (Value)this.vValues.get(i));
			}
			
			// Data is now packed.
			this.bPacked = true;
		}
		
		// Check for invalid state.
		if(!this.bPacked)
			Debug.error("Packet is in invalid state.  It cannot be packed.");
	}
	
	// Unpacks a byte buffer coming off the wire.
	public synchronized void unpackData()
	{
		if(this.bPacked && !this.bUnpacked)
		{
			// Unpack the tag / value pairs.
			this.vTags = new ArrayList();
			this.vValues = new ArrayList();
			
			// Check the header.
			if(this.checkHeader())
			{
				// Set the simple fields.
				this.bFlags = this.getByte(9);
				this.iReserved = this.getInt(10);
				this.iID = this.getInt(14);
				this.sLength = this.getShort(18);
				this.sType = this.getString(20).intern();
				this.sSource = this.getString(40).intern();
				this.sDest = this.getString(60).intern();
				
				// Get the number of segments.
				int segs = this.getByte(80) & 0xFF;
				
				// Unpack the segments.
				int offset = 81;
				
				for(int i=0; i<segs; i++)
					offset = this.unpackSegment(offset);
			}
			
			// Data is now unpacked.
			this.bUnpacked = true;
		}
		
		// Check for invalid state.
		if(!this.bUnpacked)
			Debug.error("Packet is in invalid state.  It cannot be unpacked.");
	}
	
	/**
	 * Maps a type to a class name by capitalizing the first letter: "pop" gives
	 * EllaVo.System.Packet.PopPacket. Returns null when not found.
	 */
	public static Class findPacketType(String type)
	{
		// Check the input and the size.
		if(type != null && type.length() > 0)
		{
			// Make sure that the command is lower case.
			type = type.toLowerCase();
		
			// Build a string for the class type.
			String valclass = "EllaVo.System.Packet." + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()) + "Packet";

			// Attempt to create the class.
			try
			{
				return Class.forName(valclass);
			}
			catch(ClassNotFoundException e) { }
			catch(Exception e) { Debug.printCallStack("Exception creating packet object.", e); }
			
			// A no class def found error is reported as a failure to load the packet's classes.
			catch(NoClassDefFoundError e) { Debug.error("An error occurred loading the necessary classes for the packet."); }
		}
		
		return null;
	}
	
	public static boolean existsPacketType(String type)
	{
		// Return based on whether or not the class was found.
		if(findPacketType(type)!=null) return true;
		return false;
	}
	
	// Return the specific packet type from a generic packet object.
	public synchronized Packet getPacketType()
	{
		// Pack the data.
		this.packData();
		
		// If data is packed it can be unpacked into a standard packet type.  Otherwise return this object.
		if(this.bPacked)
		{
			// Get the type of the packet data.
			String type = this.getString(20);
			
			// Attempt to find the class.
			Class c = findPacketType(type);
			
			// If the class was found, unpack the data into an instance of it.  Otherwise return this.
			if(c != null)
			{
				try
				{
					// Create a new instance.
					Packet p = (Packet)c.newInstance();
					
					// Set this packet's byte data to that object.
					p.setBytes(this.getBytes());
					
					// Unpack the data into the new instance.
					p.unpackData();
					
					return p;
				}
				catch(Exception e) { Debug.printCallStack("Exception creating packet object.", e); }
			}
			
			this.unpackData();
		}
		
		// Default value.
		return this;
	}
	
	/**
	 * Uses the header length once bytes exist, otherwise the computed length.
	 */
	public synchronized short getSize()
	{
		// Calculate the size if there is no byte data.
		if(this.bData == null)
			return (short)this.calcLength();
		else
		{
			// The size is already set.
			return this.getShort(18);
		}
	}
	
	public synchronized String toString()
	{
		String outstring = "";
		
		try
		{
			// Packet data.
			if(this.bUnpacked)
			{
				outstring = outstring + 
							("PACKET " + this.getType() + "[" + this.getLength() + "]" + "(" + this.getFlags() + ", " + this.getReserved() + ", " + this.getID() + ", " + this.getSource() + ", " + this.getDest() + ") : ");
	
				if(vTags != null && vTags.size() > 0)
				{
					outstring += (vTags.get(0).toString()+":");
					outstring +=  (vValues.get(0).toString());
	
					for(int i=1; i<vTags.size(); i++)
					{
						outstring +=  ", ";
						outstring += (vTags.get(i).toString()+":");
						outstring += (vValues.get(i).toString());
					}
				}
			}
			
			// Byte data.
			if(this.bPacked)
			{
				if(this.bData != null && outstring.length() > 0)
				{
					outstring += "\r\n  ";
				}
	
				for(int i=0; i<this.bData.length; i++)
				{
					outstring += (Debug.hexByte(this.bData[i]) + " ");
	
					if( (i+1)%16 == 0)
					{
						outstring += "\r\n  ";
					}
				}
			}
		}
		catch(Exception e){ e.printStackTrace(); System.out.println(outstring); }
		
		return outstring;
	}
}

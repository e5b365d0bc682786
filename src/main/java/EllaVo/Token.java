package EllaVo;

/**
 * One lexical unit from the source, holding its text, its position, a primary type and a secondary
 * type within that group.
 */
public class Token {
  
  // Used for actual string values
  public String value;

  // Primary and secondary types
  // This is used to identify whether 'value' is a symbol, command,
  // number, etc.
  public int typePrimary;
  /**
   * Secondary codes are read against the primary type. For example, 0x00000001 is COMMA for a
   * SYMBOL, FUNC for an IDENTIFIER, ELLAVO for a KEYWORD and NUMBER for a VALUE.
   */
  public int typeSecondary;

  // Keeps track of character and line counts
  public int charCount;
  public int lineCount;

  // Primary types
  public static final int SYMBOL     = 0x00000001;
  /**
   * Each primary type has its own bit, so primary codes could also be ORed into masks.
   */
  public static final int IDENTIFIER = 0x00000002;
  public static final int KEYWORD    = 0x00000004;
  public static final int VALUE      = 0x00000008;
  public static final int EOF        = 0x00000010;
  public static final int ERROR      = 0x00000020;

  // Type of symbols
	public static final int COMMA        = 0x00000001;
	public static final int LEFTPAREN    = 0x00000002;
	public static final int RIGHTPAREN   = 0x00000004;
	public static final int SEMICOLON    = 0x00000008;
	public static final int ASSIGN       = 0x00000010;
	public static final int OPERATOR     = 0x00000020;
	public static final int CONDITION    = 0x00000040;
	public static final int LEFTBRACKET  = 0x00000080;
	public static final int RIGHTBRACKET = 0x00000100;
	public static final int LOGIC        = 0x00000200;
	public static final int LEFTBRACE    = 0x00000400;
	public static final int RIGHTBRACE   = 0x00000800;
	public static final int PERIOD       = 0x00001000;
	public static final int COLON        = 0x00002000;

	// Type of identifiers
	public static final int FUNC        = 0x00000001;
  public static final int PREDEFINED  = 0x00000002;
  /**
   * NEW sits on a high bit so it stays separate from the low bits that FUNC and PREDEFINED use.
   */
  public static final int NEW         = 0x00100000;
	
	// Keywords
	public static final int ELLAVO     = 0x00000001;
	public static final int END          = 0x00000002;
	public static final int DEFINITIONS  = 0x00000004;
	public static final int FUNCTIONS    = 0x00000008;
	public static final int BEGIN        = 0x00000010;
	public static final int TRIGGERS     = 0x00000020;
	/**
	 * Keyword and control codes share one bit space and all sit on distinct bits. Bits 0x40 and
	 * 0x80 are not assigned.
	 */
	public static final int MODE         = 0x00000100;

	// Controls
	public static final int CONTROL      = 0x00000200;
	public static final int IF           = 0x00000400;
	public static final int THEN         = 0x00000800;
	public static final int ELSE         = 0x00001000;
	public static final int WHILE        = 0x00002000; 
	public static final int DO           = 0x00004000;
	public static final int TRIGGER      = 0x00008000; 
	public static final int START        = 0x00010000;
	public static final int FINISH       = 0x00020000; 

	public static final int MOTION       = 0x00040000;
	public static final int RETURN       = 0x00080000;
	public static final int DEFINE       = 0x00200000;
  public static final int IMPORTS      = 0x00400000;
	public static final int FOR          = 0x00800000;
  public static final int FOREACH      = 0x01000000;
	public static final int CASE         = 0x02000000;
	public static final int OF           = 0x04000000;
	public static final int TO           = 0x08000000;

  // Value types
  public static final int NUMBER       = 0x00000001;
  public static final int X10          = 0x00000002;
  public static final int STRING       = 0x00000004;
  public static final int TIME         = 0x00000008;
  public static final int DAY 	       = 0x00000010;
  public static final int MONTH 	     = 0x00000020;
  public static final int DATE       	 = 0x00000040;
  public static final int COMM       	 = 0x00000080;
  public static final int BOOLEAN    	 = 0x00000100;

  // Function calls
  public static final int FUNCTIONCALLS = 0x03BCB410;
  
  public String toString() {
  	return( (valDescribe(typePrimary, typeSecondary)) );
  }
  
  // This method should buffer a string of the type and value of
  // the token.  The type information will be retrieved when the
  // bit value of the type is paired to the values above.
  private String valDescribe(int primaryType, int secondaryType)
  {
  	// A null value prints as "null" inside the quotes.
  	String outString = "(\"" + value + "\" ";

  	// First print out the primary type information
  	switch(primaryType) {
  		case SYMBOL:
  			outString += "SYMBOL";
  			// Check the secondary information
  			switch(secondaryType) {
  				case COMMA:
  					outString += ":COMMA";
  					break;
  				case LEFTPAREN:
  					outString += ":LEFTPAREN";
  					break;
  				case RIGHTPAREN:
  					outString += ":RIGHTPAREN";
  					break;
  				case SEMICOLON:
  					outString += ":SEMICOLON";
  					break;
  				case ASSIGN:
  					outString += ":ASSIGN";
  					break;
  				case OPERATOR:
  					outString += ":OPERATOR";
  					break;
  				case CONDITION:
  					outString += ":CONDITION";
  					break;
					// LEFTBRACKET, RIGHTBRACKET, LEFTBRACE, RIGHTBRACE and PERIOD have no case
					// here, so those tokens print as plain SYMBOL.
					case COLON:
						outString += ":COLON";
						break;
  				case LOGIC:
  					outString += ":LOGIC";
  					break;
  				default:
  					break;
  			} // End of switch
  			break;
  		case EOF:
  			outString += "EOF";
  			break;
  		case KEYWORD:
  			outString += "KEYWORD";
  			// Check the secondary information
  			switch(secondaryType) {
  				case ELLAVO:
  					outString += ":ELLAVO";
  					break;
  				case END:
  					outString += ":END";
  					break;
  				case DEFINITIONS:
  					outString += ":DEFINITIONS";
  					break;
  				case FUNCTIONS:
  					outString += ":FUNCTIONS";
  					break;
  				case BEGIN:
  					outString += ":BEGIN";
  					break;
  				case TRIGGERS:
  					outString += ":TRIGGERS";
  					break;
  				// START, MOTION, FINISH, MODE, CONTROL and TRIGGER appear under KEYWORD even
  				// though they are declared with the controls. Codes such as RETURN, FOR and CASE
  				// have no case and print as plain KEYWORD.
  				case START:
  					outString += ":START";
  					break;
  				case MOTION:
  					outString += ":MOTION";
  					break;
  				case FINISH:
  					outString += ":FINISH";
  					break;
  				case MODE:
  					outString += ":MODE";
  					break;
  				case CONTROL:
  					outString += ":CONTROL";
  					break;
  				case TRIGGER:
  					outString += ":TRIGGER";
  					break;
  				case IF:
  					outString += ":IF";
  					break;
  				case THEN:
  					outString += ":THEN";
  					break;
  				case ELSE:
  					outString += ":ELSE";
  					break;
  				case WHILE:
  					outString += ":WHILE";
  					break;  				
  				case DO:
  					outString += ":DO";
  					break;
  				default:
  					break;
  			} // End of switch
  			break;

  		// Value class
  		case VALUE:
  			outString += "VALUE";
  			// Check secondary information
  			switch(secondaryType) {
  				case NUMBER:
  					outString += ":NUMBER";
  					break;
  				case X10:
  					outString += ":X10";
  					break;
  				case STRING:
  					outString += ":STRING";
  					break;
  				case TIME:
  					outString += ":TIME";
  					break;
  				case DAY:
  					outString += ":DAY";
  					break;
  				case MONTH:
  					outString += ":MONTH";
  					break;
  				case DATE:
  					outString += ":DATE";
  					break;
  				case COMM:
  					outString += ":COMM";
  					break;
  				default:
  					break;
  			} // End of switch
  			break;

  		// Identifier
  		case IDENTIFIER:
  			outString += "IDENTIFIER";
  			switch(secondaryType) {
  				case PREDEFINED:
  					outString += ":PREDEFINED";
  					break;
					case NEW:
  					outString += ":NEW";
  					break;
  				case FUNC:
  					outString += ":FUNC";
  					break;
  				default:
  					break;
  			} // End of switch

  			break;
  		// ERROR tokens and unknown primary types show only the quoted value, with no type name.
  		default:
  			break;  			
  	} // End of switch

  	// End of tuple
  	outString += ")";

  	return( outString );
  }
}

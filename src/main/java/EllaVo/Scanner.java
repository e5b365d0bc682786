package EllaVo;

import EllaVo.Command.FuncCommand;
import EllaVo.Value.ValueDay;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueMonth;
import EllaVo.X10.X10Data;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

/*
    The scanner for ELLAVO. 
*/

public class Scanner 
{
    // Flag to indicate if the scanner has been initialised.
    private boolean bReady = false;
    
    // The token retrieved by the scanner.
    private Token token;
    
    // The current character.
    private char currentChar;
    
    // The input reader to use.
    private Reader inStream;
    
    // The current line count.
    private int lineCount = 0;

    // The current character count.
    private int charCount = 0;
   
    // Initialise (or reset) the scanner.
    public void initFile(String fileName)
    {
        try
        {
            // On failure bReady keeps its old value. A scanner that was never initialised
            // therefore just returns end-of-input.
            Debug.log(1, "\"Initializing ELLAVO scanner to read \"" + fileName + "\"...\"");
            File inFile = new File(fileName);          
            Reader oldStream = inStream;
            inStream = new FileReader(inFile);
            if(oldStream != null) oldStream.close();
            lineCount = 1;
            charCount = 1;
            // Priming currentChar keeps one character of lookahead, which doScan reads through
            // getChar.
            bReady = true;
            nextChar();            
        }
        catch(Exception e)
        { 
            Debug.error("Exception initializing scanner to read input file '" + fileName + "'."); 
        }
    }
    
    // Initialise (or reset) the scanner.
    public void initString(String source)
    {
        // Any earlier reader is closed and replaced.
        try{ if(inStream != null) inStream.close(); }
        catch(Exception e){ }
        inStream = new StringReader(source);
        lineCount = 1;
        charCount = 1;
        bReady = true;
        nextChar();
    }
    
    // Return the next token from the input stream.
    public Token nextToken()
    {
        // Calls made before any init, or after a failed initFile, return end-of-input instead of
        // reading from a null stream.
        if(bReady)
            doScan();
        else
        {
            token = new Token();
            // Type EOF is the end-of-input marker, and the parser relies on it to stop requesting
            // tokens.
            token.typePrimary = Token.EOF; // End of input.
        }
        return token;
    }

    // Get the next character from the input stream.
    private void nextChar()
    {
        int inChar = 0;
        
        try { inChar = inStream.read(); }
        catch(Exception e) { Debug.printCallStack("Exception scanning next character.", e); }
        
        // End of stream is mapped to character 0. doScan treats 0 as end of input, so a literal
        // NUL in the input also ends scanning early.
        if(inChar == -1) 
        {
            try{ inStream.close(); }
            catch(Exception e){ }
            currentChar = 0;
        }
        else currentChar = (char)inChar;
        
        if(currentChar == '\n') 
        {
            lineCount++;
            // The line counter increments and the column counter resets on '\n' only, so "\r\n"
            // line ends count once.
            charCount = 0;
        }
        else charCount++;
    }

    // Get the current looked-ahead character.
    private char getChar()
    {
        return currentChar;
    }
    
    // The FSM table scanning routine.
    private void doScan()
    {
        // Find a token and store it. If the end of input is reached an end-of-input token (type EOF) is stored.
               
        // State numbers.
        int iState      = 0;
        int iNewState   = 0;
        
        // Loop continuation flag.
        boolean bContinue = true;
        
        // String buffer to build scanned character data.
        String sScanned = "";
        
        // The character being analysed.
        char cIn;
        
        // Return an end-of-input token if no characters are available.
        if(getChar() == 0)
        {
            token = new Token();
            token.typePrimary = Token.EOF;
            // An empty value, so an error reported at the end of input can quote it.
            token.value = "";
            return;
        }
        
        // Read characters and scan.
        while(bContinue)
        {            
            // Get character.
            cIn = getChar();
            
            // Keep the original character for the scanned text.
            char cReal = cIn;
             
            // Convert to lowercase for analysis.
            if((cIn >= 'A') && (cIn <= 'Z')) cIn -= ('A' - 'a');
                        
            // Select state action from current state.
            iState    = iNewState;
            // A state that sets no new state for the current character falls through to an error.
            // States 50, 51, 53, 54, 56, 58, 60, 63, 64 and 66 depend on this to reject a
            // malformed time or date such as "12:3x".
            iNewState = STATE_ERROR;
            
            // Reset scan data buffer for start-state lookup.
            if(iState == 0) sScanned = "";
            
            switch(iState)
            { 
                // ================== START STATE ================== //        
                // Find the start of a recognised sequence, reset and go to recognition (or error) state.
                case 0:
                    // Double quoted string.
                    if(cIn == '\"') iNewState = 10;
                    
                    // Single character symbols and operators
                    if(cIn == ';') iNewState = 90;
                    if(cIn == ',') iNewState = 91;
                    if(cIn == '(') iNewState = 92;
                    if(cIn == ')') iNewState = 93;
                    if(cIn == '[') iNewState = 94;
                    if(cIn == ']') iNewState = 95;
                    if(cIn == '{') iNewState = 96;
                    if(cIn == '}') iNewState = 97;
                    if(cIn == '.') iNewState = 98;
                    if(cIn == ':') iNewState = 99;
                    
                    // Math operators
                    if(cIn == '-') iNewState = 80;
                    if(cIn == '+') iNewState = 81;
                    if(cIn == '/') iNewState = 82;
                    if(cIn == '*') iNewState = 83;
                    if(cIn == '=') iNewState = 84;
                    
                    // Relational operators
                    if(cIn == '>') iNewState = 71;
                    if(cIn == '<') iNewState = 73;
                    
                    // Word.
                    if((cIn >= 'a') && (cIn <= 'p')) iNewState = 20;
                    // State 30 accepts letters, digits and '_', so 'q'..'z' words with digits such
                    // as "r12" are looked up as words.
                    if((cIn >= 'q') && (cIn <= 'z')) iNewState = 30;
                    
                    // Delimited text.
                    if(cIn == '\'') iNewState = 31;
                    
                    // Number.
                    if((cIn >= '0') && (cIn <= '9')) iNewState = 40;
     
                    // Whitespace, stay in start state and ignore character.
                    if((cIn == ' ')||(cIn == '\n')||(cIn == '\r')||(cIn == '\t')) iNewState = 0;
                    
                break;
                
                // ================== COMMENT RECOGNITION STATES ================== //
                // A comment starting with '**' runs to the end of the line; one starting with '*<' ends with '>*'.
                // Comments are ignored by the scanner.
                
                case 1: if(cIn == '\n') iNewState = 0;
                        else            iNewState = 1;
                break;
                
                case 2: if(cIn == '>')  iNewState = 3;
                        else if(cIn == 0) iNewState = STATE_ERROR; // End of input ends an unterminated comment.
                        else            iNewState = 2;
                break;
                
                // Repeated '>' stays here so that '>>*' still closes the comment. Any other
                // character resumes the comment body.
                case 3: if(cIn == '>')  iNewState = 3;
                        else if(cIn == '*')  iNewState = 0;
                        else if(cIn == 0) iNewState = STATE_ERROR;
                        else            iNewState = 2;
                break;
                
                // ================== DOUBLE-QUOTED STRING RECOGNITION STATES ================== //
                
                // Double quoted strings can contain escaped characters (e.g. \") which need translating.
                
                case 10: // Waiting for first character following the quote.
                         if(cIn == '\"') iNewState = 11; // Second quote indicates end of string.
                         else if(cIn == '\\') iNewState = 12; // The backslash needs to be discarded, and the next char escaped.
                         else if(cIn == 0) iNewState = STATE_ERROR; // End of input ends an unterminated string.
                         else            iNewState = 10;
                break;
                
                case 11: // Valid recognition, exit.
                         iNewState = STATE_OKAY;
                break;
                
                case 12: // Escape the character and exit to state 10.
                         if(cIn != 0) iNewState = 10;
                break;
               
                // ================== WORD RECOGNITION STATES ================== //
                
                case 20: if(cIn >= 'a' && cIn <= 'z') iNewState = 30; // Word is valid, move to state 30.
                         else if(cIn == '_')          iNewState = 30;
                         else if(cIn >= '0' && cIn <= '9') iNewState = 21; // First digit in the word, move to state 21.
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 21: if(cIn >= 'a' && cIn <= 'z') iNewState = 30; // Word is valid, move to state 30.
                         else if(cIn == '_')          iNewState = 30;
                         else if(cIn >= '0' && cIn <= '9') iNewState = 22; // Second digit, move to state 22.
                         else                         iNewState = STATE_OKAY;
                break;
                         
                case 22: if(cIn >= 'a' && cIn <= 'z') iNewState = 30; // Word is valid, move to state 30.
                         else if(cIn == '_')          iNewState = 30;
                         else if(cIn >= '0' && cIn <= '9') iNewState = 30; // Further digits, move to state 30.
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 30: if(cIn >= 'a' && cIn <= 'z') iNewState = 30; // State 30 matches anything else in a valid word to the end.
                         else if(cIn == '_')          iNewState = 30;
                         else if(cIn >= '0' && cIn <= '9') iNewState = 30;
                         else                         iNewState = STATE_OKAY;
                break;
                    
                // ================== SINGLE-QUOTED STRING RECOGNITION STATES ================== //
                
                case 31: if(cIn == '\'') iNewState = 32; // Closing quote, move to valid recognition state.
                         else if(cIn == 0) iNewState = STATE_ERROR; // End of input ends unterminated text.
                         else                    iNewState = 31;
                break;
                    
                // ================== VALID STRING RECOGNITION STATE ================== //
                
                case 32: iNewState = STATE_OKAY; // Valid recognition, exit.
                break;
                                    
                // ================== NUMBER RECOGNITION STATES ================== //
                
                case 40: if(cIn >= '0' && cIn <= '9') iNewState = 41; 
                         else if(cIn == ':')          iNewState = 50;
                         else if(cIn == '/')          iNewState = 60; // Slash, move to date state.
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 41: if(cIn >= '0' && cIn <= '9') iNewState = 42; // Another digit, move to next state.
                         else if(cIn == '/')          iNewState = 60; // Slash, move to date state.
                         else if(cIn == ':')          iNewState = 50; // Colon, move to time state.
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 42: if(cIn >= '0' && cIn <= '9') iNewState = 42; 
                         else                         iNewState = STATE_OKAY;
                break;
                    
                // Time is H:MM or HH:MM with optional :SS and optional am/pm. For example "9:30pm"
                // ends in 59, and "12:05:10" ends in 55.
                case 50:  if(cIn >= '0' && cIn <= '9') iNewState = 51; // Two digits required after the colon.
                break;
                  
                case 51:  if(cIn >= '0' && cIn <= '9') iNewState = 52; 
                break;
                    
                // The lowercase check also covers 'A' and 'P' because input was folded earlier, so
                // "9:30PM" is accepted.
                case 52: if(cIn == 'a')                iNewState = 56;
                         else if(cIn == 'p')           iNewState = 58;
                         else if(cIn == ':')           iNewState = 53;
                         else                          iNewState = STATE_OKAY;
                break;
                    
                case 53:  if(cIn >= '0' && cIn <= '9') iNewState = 54; // Two digits required for the seconds.
                break;
                  
                case 54:  if(cIn >= '0' && cIn <= '9') iNewState = 55; 
                break;
                    
                case 55: if(cIn == 'a')                iNewState = 56;
                         else if(cIn == 'p')           iNewState = 58;
                         else                          iNewState = STATE_OKAY;
                break;
                    
                    
                // ================== 12H TIME RECOGNITION STATES - AM ================== //
                    
                case 56:  if(cIn == 'm') iNewState = 57;
                
                break;
                    
                case 57: iNewState = STATE_OKAY;
                break;
                
                // ================== 12H TIME RECOGNITION STATES - PM ================== //
                
                case 58:  if(cIn == 'm') iNewState = 59;
                
                break;
                    
                case 59:  iNewState = STATE_OKAY;
                break;
                    
                // ================== DATE RECOGNITION STATES ================== //
                
                // This is a very linear sequence of states, DD/MM/YY or DD/MM/YYYY.
                
                case 60: if(cIn >= '0' && cIn <= '9') iNewState = 61; // At least one digit required after the slash.
                break;
                  
                case 61: if(cIn >= '0' && cIn <= '9') iNewState = 62; // After 1 digit, accept slash or another digit.
                         else if(cIn == '/')          iNewState = 63;
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 62: if(cIn == '/')               iNewState = 63;
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 63:  if(cIn >= '0' && cIn <= '9') iNewState = 64; // Year requires at least two digits.
                break;
                    
                case 64:  if(cIn >= '0' && cIn <= '9') iNewState = 65;
                break;
                    
                case 65: if(cIn >= '0' && cIn <= '9') iNewState = 66; // Optional further two digits for a four-digit year.
                         else                         iNewState = STATE_OKAY;
                break;
                    
                case 66: if(cIn >= '0' && cIn <= '9') iNewState = 67;
                break;
                    
                case 67: iNewState = STATE_OKAY;
                break;
                    
                // ================== DOUBLE MARK/MATH STATES ================== //
                
                // A '=' following another '='.
                
                case 70: iNewState = STATE_OKAY;
                break;
                
                // ================== GREATER-THAN AND GREATER/EQUAL STATES ================== //
                
                case 71: if(cIn == '=') iNewState = 72;
                         else iNewState = STATE_OKAY;
                break;
                
                case 72: iNewState = STATE_OKAY;
                break;
                
                // ================== LESS-THAN AND LESS/EQUAL STATES ================== //
                
                case 73: if(cIn == '=') iNewState = 74;
                         else if(cIn == '>') iNewState = 75;
                         else iNewState = STATE_OKAY;
                break;
                
                case 74: iNewState = STATE_OKAY;
                break;
                    
                case 75: iNewState = STATE_OKAY;
                break;
                    
                // ================== SINGLE CHARACTER MATH/SYMBOL STATES ================== //
               
                case 80: iNewState = STATE_OKAY;
                break;
                
                case 81: iNewState = STATE_OKAY;
                break;
                
                case 82: iNewState = STATE_OKAY;
                break;
                
                // A '*' followed by '*' or '<' becomes a comment and is never returned as a token.
                // States 1 to 3 then loop until the comment ends and return to 0.
                case 83: if(cIn == '*') iNewState = 1; // Comment start, remove comment from input stream.
                         else if(cIn == '<') iNewState = 2; // Comment start, remove comment from input stream.
                         else           iNewState = STATE_OKAY; // Star operator.
                break;
                
                case 84: if(cIn == '=') iNewState = 70; // Equality or assignment.
                         else           iNewState = STATE_OKAY; 
                break;
                
                case 90: iNewState = STATE_OKAY;
                break;
                
                case 91: iNewState = STATE_OKAY;
                break;
                
                case 92: iNewState = STATE_OKAY;
                break;
                
                case 93: iNewState = STATE_OKAY;
                break;
                
                case 94: iNewState = STATE_OKAY;
                break;
                
                case 95: iNewState = STATE_OKAY;
                break;
                
                case 96: iNewState = STATE_OKAY;
                break;
                
                case 97: iNewState = STATE_OKAY;
                break;
                
                case 98: iNewState = STATE_OKAY;
                break;
                
                case 99: iNewState = STATE_OKAY;
                break;                
                
            } // End switch.
            
            // Collect current token.
            if((iNewState !=  STATE_OKAY) && (iNewState != STATE_ERROR))
            {
                // Collect next character and append to buffer. Don't add the double-quote delimiters or the escape backslash.
                if((iNewState != 12)&&((iNewState != 10)||(iState != 0))&&(iNewState != 11)) sScanned += cReal;
                // The character is consumed only when the machine stays in a recognising state. On
                // STATE_OKAY the terminating character is left as currentChar, so it becomes the
                // first character of the next token.
                nextChar();
            }
            else bContinue = false;
            
            // Scanned char is EOF and this state can be exited without error: return the end-of-input token.
            if((getChar()==0)&&((iNewState==0)||(iNewState==1))) { doScan(); return; }
            
        } // End while.
        
        // Communicate token data to parser.
        token = new Token();
        token.value         = sScanned;
        // The position stored is after the lookahead character, not at the token's start.
        token.charCount     = charCount;
        token.lineCount     = lineCount;
        
        // Determine the type of value indicated by the value.
        // Primary types: 1 operator, 2 command or identifier, 4 keyword, 8 constant, 32 error.
        if(iNewState == STATE_OKAY)
        {
            // iState is the last state before acceptance, and it decides the token type.
            switch(iState)
            {
                case 11:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.STRING;
                break;
                
                case 20:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.X10;
                break;
                                    
                case 21:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.X10;
                break;
                
                case 22:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.X10;
                break;
                
                case 30:    
                case 32:
                {
                    // Lowercase name.
                    sScanned = sScanned.toLowerCase();
                    
                    // Mode type ID.
                    if(sScanned.equals("ellavo")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.ELLAVO; }
                                        
                    // Control structures
                    if(sScanned.equals("end")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.END; }
                    if(sScanned.equals("definitions")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.DEFINITIONS; }
                    if(sScanned.equals("functions")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.FUNCTIONS; }                    
                    if(sScanned.equals("begin")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.BEGIN; }
                    if(sScanned.equals("triggers")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.TRIGGERS; }
                    if(sScanned.equals("mode")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.MODE; }
                    if(sScanned.equals("control")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.CONTROL; }
                    if(sScanned.equals("start")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.START; }
                    if(sScanned.equals("finish")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.FINISH; }
                    if(sScanned.equals("if")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.IF; }
                    if(sScanned.equals("then")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.THEN; }
                    if(sScanned.equals("else")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.ELSE; }
                    if(sScanned.equals("while")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.WHILE; }
                    if(sScanned.equals("do")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.DO; }
                    if(sScanned.equals("trigger")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.TRIGGER; }
                    if(sScanned.equals("motion")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.MOTION; }
                    if(sScanned.equals("return")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.RETURN; }
                    if(sScanned.equals("define")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.DEFINE; }
                    if(sScanned.equals("new"))  { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.NEW; }
                    if(sScanned.equals("imports"))  { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.IMPORTS; }
                    if(sScanned.equals("for")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.FOR; }
                    if(sScanned.equals("foreach")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.FOREACH; }
                    if(sScanned.equals("case")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.CASE; }
                    if(sScanned.equals("of")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.OF; }
                    if(sScanned.equals("to")) { token.typePrimary = Token.KEYWORD; token.typeSecondary = Token.TO; }
                    
                    // Functions
                    if(FuncCommand.existsCommand(sScanned)) { token.typePrimary = Token.IDENTIFIER; token.typeSecondary = Token.FUNC; }
                    
                    // Identifiers
                    if(ValueIdent.existsPreDefined(sScanned)) { token.typePrimary = Token.IDENTIFIER; token.typeSecondary = Token.PREDEFINED; }
                    
                    // Constants
                    // Days
                    if(ValueDay.dayStringToInt(sScanned) != 0) { token.typePrimary = Token.VALUE; token.typeSecondary = Token.DAY; }
                    
                    // Months
                    if(ValueMonth.monthStringToInt(sScanned) != 0) { token.typePrimary = Token.VALUE; token.typeSecondary = Token.MONTH; }
                    
                    // X10 Functions
                    if(X10Data.stringToFunctionCode(sScanned.toUpperCase()) != 0) { token.typePrimary = Token.VALUE; token.typeSecondary = Token.COMM; }
                    
                    // Boolean operators.
                    if(sScanned.equals("or")) { token.typePrimary = Token.SYMBOL; token.typeSecondary = Token.LOGIC; }
                    if(sScanned.equals("and")) { token.typePrimary = Token.SYMBOL; token.typeSecondary = Token.LOGIC; }                    
                    
                    // Boolean values.
                    if(sScanned.equals("true")) { token.typePrimary = Token.VALUE; token.typeSecondary = Token.BOOLEAN; }
                    if(sScanned.equals("false")) { token.typePrimary = Token.VALUE; token.typeSecondary = Token.BOOLEAN; }                    
                    
                    // Any unclassified words.
                    if(token.typePrimary == 0) { token.typePrimary = Token.IDENTIFIER; token.typeSecondary = Token.NEW; }
                    
                    // Word tokens are handed to the parser in uppercase. Other token values keep
                    // their original case.
                    token.value = sScanned.toUpperCase();
                }
                break;
                    
                case 40:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.NUMBER;
                break;
                    
                case 41:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.NUMBER;
                break;
                    
                case 42:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.NUMBER;
                break;
                    
                case 52:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.TIME;
                break;
               
                case 55:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.TIME;
                break;
                    
                case 57:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.TIME;
                break;
                    
                case 59:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.TIME;
                break;
                    
                case 61:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.DATE;
                break;
                    
               case 62:     token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.DATE;
               break;
                   
                case 65:    token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.DATE;
                break;
               
               case 67:     token.typePrimary = Token.VALUE;
                            token.typeSecondary = Token.DATE;
               break;
                    
                // All comparison operators share secondary CONDITION, so the parser tells them apart by
                // their text.
                case 70:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                
                case 71:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                 
                case 72:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                
                case 73:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                
                case 74:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                
                case 75:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.CONDITION;
                break;
                
                case 80:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.OPERATOR;
                break;
                
                case 81:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.OPERATOR;
                break;
                    
                case 82:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.OPERATOR;
                break;
                
                case 83:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.OPERATOR;
                break;
                
                // A lone '=' is typed ASSIGN, while '==' ends in state 70 and is typed as a
                // comparison.
                case 84:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.ASSIGN;
                break;
                
                case 90:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.SEMICOLON;
                break;
                
                case 91:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.COMMA;
                break;
                
                case 92:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.LEFTPAREN;
                break;
                
                case 93:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.RIGHTPAREN;
                break;
                
                case 94:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.LEFTBRACKET;
                break;
                
                case 95:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.RIGHTBRACKET;
                break;
                
                case 96:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.LEFTBRACE;
                break;
                
                case 97:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.RIGHTBRACE;
                break;
                
                case 98:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.PERIOD;
                break;
                
                case 99:    token.typePrimary = Token.SYMBOL;
                            token.typeSecondary = Token.COLON;
                break;               
            }
        }
        // Error recognizing token.
        if(iNewState == STATE_ERROR)
        {
            // An error token keeps the partial text in its value. The offending character has not
            // been consumed, so the next call starts from it again.
            token.typePrimary = Token.ERROR;
            Debug.error(201, "(Scanner) Invalid token in input stream - " + token.value);
        }
    }
    
    // Error State.
    private static final int STATE_ERROR = 200;
    
    // OK scanned token state. The last state in the FSM determines the token type.
    private static final int STATE_OKAY  = 100;
   
}// End class Scanner.

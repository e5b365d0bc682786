/*
 * A recursive-descent parser that turns the scanner's token stream into a SystemModel of
 * environments, modes, definitions, functions, triggers, controls and command trees. The single
 * lookahead in `token` is tested with bit masks through tokenCheck and consumed only through
 * nextToken. When a check fails, the production reports through parseError and calls
 * advanceTokens, which skips to the next token in a TokenSet of primary and secondary masks; each
 * production gets its own copy of that set, so its changes never reach the caller. Input must be
 * loaded with setInputFile or setInputString before any production runs. Expressions chain left to
 * right with no operator precedence.
 */
package EllaVo;

import EllaVo.Command.AssignCommand;
import EllaVo.Command.BeginCommand;
import EllaVo.Command.CaseCommand;
import EllaVo.Command.Command;
import EllaVo.Command.DefineCommand;
import EllaVo.Command.ElseCommand;
import EllaVo.Command.ForCommand;
import EllaVo.Command.ForEachCommand;
import EllaVo.Command.FuncCommand;
import EllaVo.Command.IfCommand;
import EllaVo.Command.MotionCommand;
import EllaVo.Command.NewCommand;
import EllaVo.Command.ReturnCommand;
import EllaVo.Command.TriggerCommand;
import EllaVo.Command.UserCommand;
import EllaVo.Command.WhileCommand;
import EllaVo.System.Control;
import EllaVo.System.Definition;
import EllaVo.System.Environment;
import EllaVo.System.Function;
import EllaVo.System.Mode;
import EllaVo.System.Switch;
import EllaVo.System.SystemModel;
import EllaVo.System.Trigger;
import EllaVo.Value.Value;
import EllaVo.Value.ValueFunction;
import EllaVo.Value.ValueIdent;
import EllaVo.Value.ValueItem;
import EllaVo.Value.ValueList;
import EllaVo.Value.ValueOp;
import EllaVo.Value.ValueString;
import EllaVo.Value.ValueType;

import java.util.ArrayList;

/*****************************************************************************
 *
 * Parser reads an X10 Gimli definition from a string or file token by token
 * and builds the corresponding in-memory model.  Each production method
 * corresponds to one grammar rule.
 *
 ****************************************************************************/

public class Parser { 
  
  /*****************************************************************************
   *
   * Primary and secondary token classes the parser resynchronizes on after
   * a parse error.
   *
   ****************************************************************************/
  private class TokenSet {

    /**
     * Primary-type mask. A token is a recovery point only when its typePrimary shares a bit with
     * prim and its typeSecondary also shares a bit with sec.
     */
    int prim;
    int sec;

    public TokenSet (int primary, int secondary) {
      prim = primary;
      sec = secondary;
    }

    /**
     * Builds a new set from the argument's bits and never reads the receiver. Callers write
     * tok.copy (tok) so that a callee's setOn and setOff calls change only its own copy.
     */
    public TokenSet copy (TokenSet tok) {
      return new TokenSet (tok.prim, tok.sec);
    }

    /**
     * ORs the bits in, so tokens that the current rule meets later also stop a skip. Bits that are
     * already set stay set.
     */
    public void setOn (int primary, int secondary) {
      prim |= primary;
      sec |= secondary; 
    }

    /**
     * 0xFFFFFFFF is the int -1, so the XOR is a bitwise NOT and the AND clears only the given
     * bits. For example, prim 0b0111 cleared with primary 0b0010 becomes 0b0101. Clearing a bit
     * that is not set changes nothing.
     */
    public void setOff (int primary, int secondary) {
      prim &= (0xFFFFFFFF ^ primary);
      sec &= (0xFFFFFFFF ^ secondary);
    }

  }

  private Scanner scanner; // our scanner instance
  /**
   * The lookahead that every tokenCheck reads. It stays null until setInputFile or setInputString
   * runs, so a production called before either one throws NullPointerException on its first check.
   */
  private Token token; // our current token

  /**
   * One scanner serves the parser for its whole life. The setInput methods re-initialise it rather
   * than replace it.
   */
  public Parser () {
    scanner = new Scanner ();
  }

  /**
   * Primes the lookahead with the first token, so a production can test `token` straight away
   * without consuming anything first.
   */
  public void setInputFile (String file) {
    scanner.initFile (file);
    token = scanner.nextToken ();
  }
  
  /**
   * Same as setInputFile, but the text to scan is passed in directly.
   */
  public void setInputString (String input) {
    scanner.initString (input);
    token = scanner.nextToken ();
  }

  /**
   * The only place where the parser moves forward. Because advanceTokens also steps through here,
   * every invalid token it skips over is reported too.
   */
  private void nextToken () {
    token = scanner.nextToken ();
    // A token whose primary type is exactly ERROR is reported as invalid. The token is still kept as
    // current, so callers then see it fail their own checks.
    if (token.typePrimary == Token.ERROR) { 
      parseError ("Invalid token : "+token.value, 1);
    }
  }

  /**
   * The report has the message, the current token's text after '==>', its line, and a column equal
   * to charCount minus the text length. If 'foo' is read with charCount 12, the column is 9. The
   * code sent to Debug.error is err plus 200, so code 4 becomes 204.
   */
  private void parseError (String message, int err) {
    String error = new StringBuffer ("(Parser) ")
                                .append (message)
                                .append (" ==> ")
                                .append (token.value)
                                .append (" ")
                                .append (token.lineCount)
                                .append (":")
                                .append (token.charCount-token.value.length())
                                .toString ();
    Debug.error (200+err, error);
  }
  
  /*****************************************************************************
   *
   * Returns true if the primary token of the current token is set, otherwise
   * false
   *
   ****************************************************************************/
  private boolean tokenCheck (int prim) {
    // Any overlap is enough, so a mask with several bits matches a token of any of those types.
    return ((token.typePrimary & prim) != 0);
  }
  
  /*****************************************************************************
   *
   * Returns true if both primary and secondary bits of the current token are 
   * set, otherwise false
   *
   ****************************************************************************/
  private boolean tokenCheck (int prim, int sec) {
    // Both masks must overlap. A zero mask on either side never matches, so a TokenSet (0, 0)
    // matches no token at all.
    return (((token.typePrimary & prim) != 0) &&
            ((token.typeSecondary & sec) != 0));
  }
  
  /**
   * Reporting consumes nothing. On failure the caller decides whether to skip with advanceTokens;
   * on success it usually consumes the token with nextToken.
   */
  private boolean tokenCheck (int prim, String message, int err) {
    if (!tokenCheck (prim)) parseError (message, err);
    return tokenCheck (prim);
  }
  
  private boolean tokenCheck (int prim, int sec, String message, int err) {
    if (!tokenCheck (prim, sec)) parseError (message, err);
    return tokenCheck (prim, sec);
  }
  
  private void advanceTokens (int prim, int sec) {
    // Skips tokens until one matches both masks or carries primary bit EOF. EOF is always a
    // stop, so the loop ends even when the set is empty, as in TokenSet (0, 0).
    while (!tokenCheck (prim, sec) && !tokenCheck (Token.EOF)) { 
      nextToken ();
    } 
  }

  /**
   * Primary-only variant: the secondary type is ignored, and EOF still ends the skip.
   */
  private void advanceTokens (int prim) {
    while (!tokenCheck (prim) && !tokenCheck (Token.EOF)) nextToken ();
  }
  
  /**
   * Only the set's two masks decide where skipping stops. The set itself is not changed.
   */
  private void advanceTokens (TokenSet tok) {
    advanceTokens (tok.prim, tok.sec);
  }

  /*****************************************************************************
   *
   * This method parses the input and returns a SystemModel object
   * representing the in-memory definition of the X10 program.
   *
   ****************************************************************************/
  public SystemModel productionEllaVo () {
    // Public entry points start with an empty resync set. With that set, a failed check skips
    // tokens until one carries bit EOF.
    SystemModel model = new SystemModel ();
    productionEllaVo (model);
    return model;
  }

  /**
   * Each single-construct entry point parses one rule from the current lookahead. It returns
   * whatever that rule built, including placeholders such as "NOIMPORT" when an expected token was
   * missing.
   */
  public String productionImport () { 
    return productionImport (new TokenSet (0, 0)); 
  }

  public Definition productionDefinition () { 
    return productionDefinition (new TokenSet (0, 0)); 
  }

  /**
   * Unlike productionDefinitions, this expects no DEFINITIONS keyword first. It starts at the
   * current token and returns an empty list when that token is not a new identifier.
   */
  public ArrayList productionDefinitionList () { 
    ArrayList definitions = new ArrayList ();
    productionDefinitionList (definitions, new TokenSet (0, 0)); 
    return definitions;
  }
  public Function productionFunction () { 
    return productionFunction (new TokenSet (0, 0)); 
  }

  public Trigger productionTrigger () { 
    return productionTrigger (new TokenSet (0, 0)); 
  }

  public Mode productionMode () { 
    return productionMode (new TokenSet (0, 0)); 
  }

  public Control productionControl () { 
    return productionControl (new TokenSet (0, 0)); 
  }

  public Switch productionSwitch () { 
    return productionSwitch (new TokenSet (0, 0)); 
  }

  /**
   * Can return null, because productionCommand returns null when the current token starts no
   * command.
   */
  public Command productionCommand () { 
    return productionCommand (new TokenSet (0, 0)); 
  }

  /*****************************************************************************
   *
   *   ELLAVO      ::=   ELLAVO  <title>  ;  <ellavo-env> 
   *                       <mode-list> END ELLAVO .
   *
   ****************************************************************************/
  public SystemModel productionEllaVo (SystemModel model) {
    // The file-level recovery set starts with these masks. Each later step narrows it with setOff,
    // so a failed check further on skips ahead to fewer kinds of token.
    TokenSet tok = new TokenSet (7, 1250095);
    Debug.log (1, "\"Parsing input...\"");
    // ELLAVO  <title>  ;
    if (!tokenCheck (Token.KEYWORD, Token.ELLAVO, 
          "Expecting 'ELLAVO' to begin X10 definition file.", 2)) {
      // A missing opening keyword does not stop the parse: the parser skips to a token in the full
      // file-level set and then goes on with the title.
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // Clears the IDENTIFIER primary bit and the NEW secondary bit before the title check. A
    // missing title therefore does not resync on an identifier.
    tok.setOff (Token.IDENTIFIER, Token.NEW);
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, "Expecting title identifier.", 3)) {
      advanceTokens (tok);
      // A placeholder title keeps the later ';' message and the model readable after an error.
      model.setTitle ("NoTitle");
    }
    else {
      model.setTitle (token.value);
      nextToken ();
    }
    // From here on, a semicolon no longer stops a skip at this level.
    tok.setOff (0, Token.SEMICOLON);
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
          "Expecting ';' after title \""+model.getTitle()+"\".", 4)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // <ellavo-env> 
    tok.setOff (0, 197164);
    // The environment gets its own copy of the set, so whatever it narrows or widens leaves this
    // method's set unchanged. Mask 197164 is cleared from the secondary bits first.
    model.setEnvironment (productionEllaVoEnv (tok.copy (tok)));
    // <mode-list>
    tok.setOff (0, Token.MODE);
    // Modes come only after the top-level environment. productionModes reads for as long as MODE
    // is current and gives an empty list when none follows.
    model.setModes (productionModes (tok.copy (tok)));
    // END
    tok.setOff (0, Token.END);
    // END only closes the file here. Nested BEGIN blocks and case lists consume their own END
    // tokens.
    if (!tokenCheck (Token.KEYWORD, Token.END, 
                "Expecting 'END' to terminate X10 definition file.", 5)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // ELLAVO
    tok.setOff (Token.KEYWORD, Token.END);
    if (!tokenCheck (Token.KEYWORD, Token.ELLAVO,
          "Expecting 'ELLAVO' for conclusion of declarations.", 2)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // . 
    tok.setOff (Token.SYMBOL, Token.PERIOD);
    // With SYMBOL also cleared, a missing '.' makes the skip run past every symbol.
    if (!tokenCheck (Token.SYMBOL, Token.PERIOD, 
                        "Expecting '.' terminator at end of source file.", 6)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The model is returned even after errors. Nothing here marks it as failed; problems reach the
    // outside only through Debug.error.
    return model;
  }

  /*****************************************************************************
   *
   *   X10GIMLIENV ::=   <import-list> <def-list> <func-list> <trig-list> 
   *                       <startup> <control-list> <finish>
   *   
   ****************************************************************************/
  private Environment productionEllaVoEnv (TokenSet tok) {
    // Sections are read in a fixed order. Each one yields an empty list, or null for start and
    // finish, when its opening keyword is not current. A section written out of order is therefore
    // not read as that section at this point.
    Environment env = new Environment ();
    // <import-list> <def-list> <func-list> <trig-list> <startup>
    tok.setOff (0, Token.IMPORTS);
    env.setImports (productionImports (tok.copy (tok)));
    tok.setOff (0, Token.DEFINITIONS);
    env.setDefinitions (productionDefinitions (tok.copy (tok)));
    tok.setOff (0, Token.FUNCTIONS);
    env.setFunctions (productionFunctions (tok.copy (tok)));
    tok.setOff (0, Token.TRIGGERS);
    env.setTriggers (productionTriggers (tok.copy (tok)));
    tok.setOff (0, Token.START);
    env.setStartCommand (productionStartBlock (tok.copy (tok)));
    // <control-list> <finish>
    tok.setOff (0, Token.CONTROL);
    env.setControls (productionControls (tok.copy (tok)));
    tok.setOff (0, Token.FINISH);
    env.setFinishCommand (productionFinishBlock (tok.copy (tok)));
    return env;
  }

  /*****************************************************************************
   *
   *   IMPORTLIST    ::=   IMPORT  <import> <import> ...
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionImports (TokenSet tok) {
    ArrayList imports = new ArrayList();
    // The IMPORTS keyword is optional. Without it nothing is consumed and the list stays empty.
    if (tokenCheck (Token.KEYWORD, Token.IMPORTS)) { 
      nextToken ();
      productionImportList (imports, tok.copy (tok));
    }
    return imports;
  }
  private void productionImportList (ArrayList imports, TokenSet tok) {
    // Each string literal starts one import. The method recurses once per import and stops at the
    // first token that is not a string.
    if (tokenCheck (Token.VALUE, Token.STRING)) {
      imports.add (productionImport (tok.copy (tok)));
      productionImportList (imports, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *      IMPORT   ::=   STRING  ;
   *   
   ****************************************************************************/
  private String productionImport (TokenSet tok) {
    // Widens this copy with masks for tokens that may follow an import, so a bad import can resync
    // on them. The caller's set is not affected.
    tok.setOn (11, 1049611); // accept these forward
    // This placeholder is returned, and named in the ';' message, when no filename string was
    // found.
    String name = "NOIMPORT";
    if (!tokenCheck (Token.VALUE, Token.STRING, 
          "Expecting filename string for import.", 7)) {
      advanceTokens (tok);
    }
    else {
      name = token.value;
      nextToken ();
    }
    // Once the filename is read, a semicolon no longer stops a skip, so a missing ';' leads
    // recovery on to a later token.
    tok.setOff (0, Token.SEMICOLON);
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
          "Expecting ';' to conclude import declaration of \""+name+"\".", 4)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    return name;
  }
  
  /*****************************************************************************
   *
   *   DEFLIST       ::=   DEFINE  <definition> <definition> ...
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionDefinitions (TokenSet tok) {
    ArrayList definitions = new ArrayList();
    if (tokenCheck (Token.KEYWORD, Token.DEFINITIONS)) { 
      nextToken ();
      productionDefinitionList (definitions, tok.copy (tok));  
    }
    return definitions;
  }
  private void productionDefinitionList (ArrayList definitions, TokenSet tok) {
    // A definition starts with a new identifier. The list ends at the first token that is not one.
    if (tokenCheck (Token.IDENTIFIER, Token.NEW)) {
      definitions.add (productionDefinition (tok.copy (tok)));
      productionDefinitionList (definitions, tok.copy (tok));
    }
  }
  /*****************************************************************************
   *
   *   DEFINITION ::=   STRING = VALUE ;
   *   
   ****************************************************************************/
  private Definition productionDefinition (TokenSet tok) {
    // Widens this copy the same way as productionImport, so tokens after a definition can stop a
    // skip.
    tok.setOn (11, 1049611); // accept these forward
    Definition definition = new Definition ();
    String name = "NODEFINITION";
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW,
                        "Expecting new identifier for variable definition.", 8)) {
      advanceTokens (tok);
    }
    else {
      name = token.value;
      nextToken ();
    }
    // The name is set even on error, in which case it is the "NODEFINITION" placeholder.
    definition.setName (name);
    // Narrows the set before the '=' check. If '=' is missing, the value is parsed from wherever
    // the skip stopped.
    tok.setOff (8, 1027);
    if (!tokenCheck (Token.SYMBOL, Token.ASSIGN, 
          "Expecting '=' in definition of \""+name+"\".", 9)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The value is a full expression. Passing null makes productionValues start a new operator
    // chain.
    definition.setValue (productionValues (null, tok.copy (tok)));
    tok.setOff (0, Token.SEMICOLON);
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
          "Expecting ';' to conclude definition of \""+name+"\".", 4)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    return definition;
  }

  /*****************************************************************************
   *
   *   FUNCLIST       ::=   FUNCTION  <function> <function> ...
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionFunctions (TokenSet tok) {
    ArrayList functions = new ArrayList();
    if (tokenCheck (Token.KEYWORD, Token.FUNCTIONS)) { 
      nextToken ();
      productionFunctionList (functions, tok.copy (tok));  
    }
    return functions;
  }
  private void productionFunctionList (ArrayList functions, TokenSet tok) {
    // A function starts with a new identifier. The list ends at the first token that is not one.
    if (tokenCheck (Token.IDENTIFIER, Token.NEW)) {
      functions.add (productionFunction (tok.copy (tok)));
      productionFunctionList (functions, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *   FUNCTION       ::=   <name> ( <ident-list> ) <command>
   *   
   ****************************************************************************/
  private Function productionFunction (TokenSet tok) {
    // Widens this copy with the masks this rule accepts further on, so recovery inside a function
    // can stop at them.
    tok.setOn (11, 62698527); // accept these forward
    Function function = new Function ();
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, 
          "Expecting new identifier for new function declaration.", 8)) {
      advanceTokens (tok);
    }
    else {
      function.setName (token.value);
      nextToken ();
    }
    // Next come the parameter names, then the body. productionIdents adds ',' and ')' to its own
    // copy of the set.
    tok.setOff (0, 6);
    function.setIdents (productionIdents (tok.copy (tok)));
    // The body is a single command, often a BEGIN block. Secondary bits in Token.FUNCTIONCALLS are
    // cleared first, so recovery in the body does not stop on them.
    tok.setOff (0, Token.FUNCTIONCALLS); 
    function.setCommand (productionCommand (tok.copy (tok)));
    return function;
  }
 

  /*****************************************************************************
   *
   *   TRIGGERLIST       ::=   TRIGGER  <trigger> <trigger> ...
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionTriggers (TokenSet tok) {
    ArrayList triggers = new ArrayList();
    if (tokenCheck (Token.KEYWORD, Token.TRIGGERS)) { 
      nextToken ();
      productionTriggerList (triggers, tok.copy (tok));  
    }
    return triggers;
  }
  private void productionTriggerList (ArrayList triggers, TokenSet tok) {
    // A trigger may be named or may start directly with '('. Either start keeps the list going.
    if (tokenCheck (Token.IDENTIFIER, Token.NEW) ||
        tokenCheck (Token.SYMBOL, Token.LEFTPAREN)) {
      triggers.add (productionTrigger (tok.copy (tok)));
      productionTriggerList (triggers, tok.copy (tok));
    }
  }
  /*****************************************************************************
   *
   *   TRIGGER   ::=   <name> ( <expr> ) DO <command>
   *                 | ( <expr> ) DO <command>
   *   
   ****************************************************************************/
  private Trigger productionTrigger (TokenSet tok) {
    // This rule adds no bits of its own: it recovers with the set exactly as its caller passed it.
    // Both the trigger section and the trigger command use it.
    Trigger trigger = new Trigger ();
    // The name is optional. If it is absent, no error is given and the name stays unset.
    if (tokenCheck (Token.IDENTIFIER, Token.NEW)) {
      trigger.setName (token.value);
      nextToken ();
    }
    if (!tokenCheck (Token.SYMBOL, Token.LEFTPAREN, "Expecting '(' before expression in trigger definition.", 10)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The trigger case is a full expression and may chain operators, such as (a > 5 && b).
    trigger.setCase (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN, "Expecting ')' after expression in trigger definition.", 11)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // 'do' must come between the ')' and the command. If it is missing, the command is parsed from
    // wherever the skip stopped.
    if (!tokenCheck (Token.KEYWORD, Token.DO, "Expecting 'do' before command blcok in trigger definition.", 12)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    trigger.setCommand (productionCommand (tok.copy (tok)));
    return trigger;
  }
  /*****************************************************************************
   *
   *   MODELIST       ::=   <mode> MODELIST
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionModes (TokenSet tok) {
    ArrayList modes = new ArrayList (); 
    productionModeList (modes, tok.copy (tok));  
    return modes;
  }
  private void productionModeList (ArrayList modes, TokenSet tok) {
    // Modes repeat for as long as the lookahead is the MODE keyword.
    if (tokenCheck (Token.KEYWORD, Token.MODE)) {
      modes.add (productionMode (tok.copy (tok)));
      productionModeList (modes, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *   MODE           ::=   MODE <name>   X10GIMLIENV
   *   
   ****************************************************************************/
  private Mode productionMode (TokenSet tok) {
    Mode mode = new Mode ();
    // The MODE check matters when this rule is reached through the public productionMode entry
    // point. In that case nothing has tested the lookahead yet.
    if (!tokenCheck (Token.KEYWORD, Token.MODE, "Expecting 'MODE'.", 13)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, 
          "Expecting new identifier to define mode name.", 8)) {
      advanceTokens (tok);
    }
    else {
      mode.setName (token.value);
      nextToken ();
    }
    // Each mode has a complete environment of its own, parsed by the same method as the top level.
    // A mode can therefore hold imports, definitions, functions, triggers, start, controls and
    // finish.
    mode.setEnvironment (productionEllaVoEnv (tok.copy (tok)));
    return mode;
  }


  /*****************************************************************************
   *
   *   STARTBLOCK     ::=   START <command>
   *   
   ****************************************************************************/
  private Command productionStartBlock (TokenSet tok) {
    // Returns null rather than an empty command when START is not current. Callers store that null
    // as it is.
    Command command = null;
    if (tokenCheck (Token.KEYWORD, Token.START)) {
      nextToken ();
      command = productionCommand (tok.copy (tok));
    }
    return command;
  }

  /*****************************************************************************
   *
   *   FINISHBLOCK     ::=   FINISH <command>
   *   
   ****************************************************************************/
  private Command productionFinishBlock (TokenSet tok) {
    // Mirrors productionStartBlock: null when FINISH is not current.
    Command command = null;
    if (tokenCheck (Token.KEYWORD, Token.FINISH)) {
      nextToken ();
      command = productionCommand (tok.copy (tok));
    }
    return command;
  }

  /*****************************************************************************
   *
   *   CONTROLLIST   ::=   <control> CONTROLLIST
   *                                  |  E
   *   
   ****************************************************************************/
  private ArrayList productionControls (TokenSet tok) {
    ArrayList controls = new ArrayList (); 
    productionControlList (controls, tok.copy (tok));  
    return controls;
  }
  private void productionControlList (ArrayList controls, TokenSet tok) {
    // Controls repeat for as long as the lookahead is the CONTROL keyword.
    if (tokenCheck (Token.KEYWORD, Token.CONTROL)) {
      controls.add (productionControl (tok.copy (tok)));
      productionControlList (controls, tok.copy (tok));
    }
  }
  
  /*****************************************************************************
   *
   *   CONTROL       ::=   CONTROL < <ident-list> > SWITCHES
   *   
   ****************************************************************************/
  private Control productionControl (TokenSet tok) {
    Control control = new Control ();
    if (!tokenCheck (Token.KEYWORD, Token.CONTROL, "Expecting 'CONTROL'.", 14)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // '<' and '>' are not token types of their own. They arrive as SYMBOL tokens of CONDITION
    // type, so the text is compared as well, and a '<=' fails this check.
    if (!(tokenCheck (Token.SYMBOL, Token.CONDITION) && (token.value.equals ("<")))) {
      parseError ("Expecting '<' before control identifier.", 15);
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The control ID is one or more comma-separated variables. At least one is always parsed, so
    // '<>' reports 'Expecting variable or value expression.'.
    ArrayList values = new ArrayList ();
    productionSwitchValueList (values, tok.copy (tok)); 
    control.setID (values);
    if (!(tokenCheck (Token.SYMBOL, Token.CONDITION) && (token.value.equals (">")))) {
      parseError ("Expecting '>' after control identifier.", 16);
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // start populating our control set
    control.setSwitches (productionSwitches (tok.copy (tok)));
    return control;
  }
  private ArrayList productionSwitches (TokenSet tok) {
    ArrayList switches = new ArrayList (); 
    productionSwitchList (switches, tok.copy (tok));  
    return switches;
  }
  private void productionSwitchList (ArrayList switches, TokenSet tok) {
    // Switches repeat for as long as the lookahead is '['. A control with no switches gets an
    // empty list.
    if (tokenCheck (Token.SYMBOL, Token.LEFTBRACKET)) {
      switches.add (productionSwitch (tok.copy (tok)));
      productionSwitchList (switches, tok.copy (tok));
    }
  } 
  /*****************************************************************************
   *
   *   SWITCH         ::=   [ <ident-list> ] <command>
   *   
   ****************************************************************************/
  private Switch productionSwitch (TokenSet tok) {
    Switch x10switch = new Switch ();
    if (!tokenCheck (Token.SYMBOL, Token.LEFTBRACKET, "Expecting '[' before switch identifiers.", 17)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    ArrayList values = new ArrayList ();
    // The switch ID uses the same comma list as the control ID: each entry is a variable with
    // optional accessors.
    productionSwitchValueList (values, tok.copy (tok));  
    x10switch.setID (values);
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTBRACKET, "Expecting ']' after switch identifiers.", 18)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // Each switch holds exactly one command, which may be a BEGIN block.
    x10switch.setCommand (productionCommand (tok.copy (tok)));
    return x10switch;
  }   
 
  /**
   * Switch values are single variables, not expressions, because productionVariable reads no
   * operators. In [a + b], the '+' is left current and the ']' check then fails.
   */
  private ValueType productionSwitchValue (TokenSet tok) {
    return productionVariable (tok.copy (tok));
  }

  /**
   * Always reads one value, then recurses once for each comma that follows.
   */
  private void productionSwitchValueList (ArrayList values, TokenSet tok) {
    values.add (productionSwitchValue (tok.copy (tok)));
    if (tokenCheck (Token.SYMBOL, Token.COMMA)) {
      nextToken ();
      productionSwitchValueList (values, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *   COMMANDLIST  ::= COMMAND COMMANDLIST
   *                      | E
   *   
   ****************************************************************************/
  private void productionCommandList (ArrayList commands, TokenSet tok) {
    // Only a function or new identifier, or a keyword in Token.FUNCTIONCALLS, continues the list.
    // Any other token ends it and is left for the caller, such as the END check of a BEGIN block.
    if (tokenCheck (Token.IDENTIFIER, Token.FUNC | Token.NEW) || tokenCheck (Token.KEYWORD, Token.FUNCTIONCALLS)) {
      commands.add (productionCommand (tok.copy (tok)));
      productionCommandList (commands, tok.copy (tok));
    }
  }
  /*****************************************************************************
   *
   *   COMMAND        ::=   FCOMMAND | ICOMMAND | IFCOMMAND | WHILECOMMAND 
   *                      | TRIGGERCOMMAND | MOTIONCOMMAND | BEGINCOMMAND
   *                      | RETURNCOMMAND | NEWCOMMAND | DEFINECOMMAND
   *                      | FORCOMMAND | FOREACHCOMMAND | CASECOMMAND
   *   
   ****************************************************************************/
  private Command productionCommand (TokenSet tok) {
    // Order matters. Function identifiers are tested first and go to productionFuncCommand, which
    // requires ';' right after the call. Literals, predefined or new identifiers, '(' and '{' all
    // go to productionIdentCommand.
    if (tokenCheck (Token.IDENTIFIER, Token.FUNC)) return productionFuncCommand (tok.copy (tok));
    else if (tokenCheck (Token.IDENTIFIER, Token.NEW) || tokenCheck (Token.VALUE) ||
             tokenCheck (Token.IDENTIFIER, Token.PREDEFINED) || tokenCheck (Token.SYMBOL, Token.LEFTPAREN | Token.LEFTBRACE)) {
      return productionIdentCommand (tok.copy (tok));
    }
    else if (tokenCheck (Token.KEYWORD, Token.IF)) 
      return productionIfCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.WHILE)) 
      return productionWhileCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.TRIGGER)) 
      return productionTriggerCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.MOTION)) 
      return productionMotionCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.BEGIN)) 
      return productionBeginCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.RETURN)) 
      return productionReturnCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.NEW)) 
      return productionNewCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.DEFINE)) 
      return productionDefineCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.FOR)) 
      return productionForCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.FOREACH)) 
      return productionForEachCommand (tok.copy (tok));
    else if (tokenCheck (Token.KEYWORD, Token.CASE)) 
      return productionCaseCommand (tok.copy (tok));
    else {
      // After reporting, the method returns null. Callers such as productionCaseList store that
      // null as the command.
      parseError ("Expecting valid command statement.", 19);
      advanceTokens (tok);
    }
    return null;
  }
  
  /*****************************************************************************
   *
   *   BEGINCOMMAND   ::= BEGIN COMMANDLIST END
   *   
   ****************************************************************************/
  private Command productionBeginCommand (TokenSet tok) {
    // A BeginCommand is returned even when BEGIN was missing. In that case its command list stays
    // empty.
    BeginCommand command = new BeginCommand ();
    if (tokenCheck (Token.KEYWORD, Token.BEGIN)) {
      nextToken ();
      // Commands go straight into the list that the BeginCommand hands out, so no copy is made
      // back.
      productionCommandList (command.getCommands(), tok.copy (tok));
      if (!tokenCheck (Token.KEYWORD, Token.END, 
            "Expecting corresponding 'END' of 'BEGIN' block.", 5)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
    }
    else {
      // When dispatch comes through productionCommand, BEGIN is already current. This branch is
      // reached only if the rule is entered some other way.
      parseError ("Expecting a command or command list.", 19);
      advanceTokens (tok);
    }
    return command;
  }
  
  /*****************************************************************************
   *
   *   FCOMMAND   ::=   String  ( <param-list> ) ;
   *   
   * NOTE: this is a helper for productionCommand
   *
   ****************************************************************************/
  private FuncCommand productionFuncCommand (TokenSet tok) {
    // String  
    FuncCommand call = productionFunctionCall (tok.copy (tok));
    // The ';' message names the parsed command. That name is the empty string when the function
    // identifier was missing.
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, "Expecting ';' after function call \""
          +call.getCommand()+"\".", 4)) { 
      advanceTokens (tok); 
    }
    else {
      nextToken ();
    }
    return call;
  }

  /*****************************************************************************
   *
   *   IFCOMMAND      ::=   if <expr> then <command> [ else <command> ]
   *   
   ****************************************************************************/
  private IfCommand productionIfCommand (TokenSet tok) {
    IfCommand command = new IfCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.IF, "Expecting 'if' to begin conditional command statement.", 20)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The condition is a full expression, read up to the first token that is not an operator.
    // 'then' must follow.
    command.setCondition (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.THEN, "Expecting 'then' after conditional expression in 'if' statement.", 21)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The else part is parsed after the then-command. In 'if a then if b then x; else y;' the
    // inner if therefore takes the else.
    command.setCommand (productionCommand (tok.copy (tok)));
    // An ElseCommand is always set. It holds no command when ELSE is not current.
    command.setElseCommand (productionElseCommand (tok.copy (tok)));
    return command;
  }

  private ElseCommand productionElseCommand (TokenSet tok) {
    ElseCommand command = new ElseCommand ();
    if (tokenCheck (Token.KEYWORD, Token.ELSE)) {
      nextToken ();
      command.setCommand (productionCommand (tok.copy (tok)));
    }
    return command;
  }

  /*****************************************************************************
   *
   *   WHILECOMMAND      ::=   while <expr> DO <command>
   *   
   ****************************************************************************/
  private WhileCommand productionWhileCommand (TokenSet tok) {
    WhileCommand command = new WhileCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.WHILE,
          "Expecting 'while' statement.", 22)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The condition ends at the first token that is not an operator, which must be 'do'.
    command.setCondition (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.DO, 
          "Expecting 'do' after conditional expression in 'while' statement.", 12)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    command.setCommand (productionCommand (tok.copy (tok)));
    return command;
  }

  /*****************************************************************************
   *
   *   TRIGGERCOMMAND     ::= trigger <trigger>
   *   
   ****************************************************************************/
  private TriggerCommand productionTriggerCommand (TokenSet tok) {
    TriggerCommand command = new TriggerCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.TRIGGER,
                        "Expecting 'trigger' statement.", 23)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // Reuses the trigger rule, so a trigger command can be named or anonymous, exactly as in a
    // trigger section.
    command.setTrigger (productionTrigger (tok.copy (tok)));
    return command;
  }

  /*****************************************************************************
   *
   *   ICOMMAND   ::=  <variable> = <expr> ;
   *                 | <function-variable> ;
   *
   * NOTE: this is a helper for productionCommand
   *
   *****************************************************************************/
  private Command productionIdentCommand (TokenSet tok) {
    // This placeholder appears only in the error message below, when no variable could be read.
    ValueType ident = new ValueString ("NOIDENT");
    if (tokenCheck (Token.IDENTIFIER, Token.NEW) || tokenCheck (Token.VALUE) ||
        tokenCheck (Token.IDENTIFIER, Token.PREDEFINED) || tokenCheck (Token.SYMBOL, Token.LEFTPAREN | Token.LEFTBRACE)) {
      // Reads one variable with its accessors. A predefined identifier followed by '(' comes back
      // as a ValueFunction that wraps a UserCommand.
      ident = productionVariable (tok.copy (tok));
    }
    else {
      parseError ("Expecting a variable identifier "+
          "in assignment statement or function call.", 24);
      advanceTokens (tok);
    }
    // '=' makes this an assignment whose target is the variable just read, including accessors, as
    // in x[2] = 5;.
    if (tokenCheck (Token.SYMBOL, Token.ASSIGN)) {
      AssignCommand command = new AssignCommand (); 
      command.setIdent (ident);
      nextToken ();
      command.setAssign (productionValues (null, tok.copy (tok)));
      if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
            "Expecting ';' to complete assignment statement.", 4)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
      return command;
    }
    else if (ident instanceof ValueFunction) {
      // Without '=', only a call may stand alone as a statement. The wrapped command itself is
      // returned, not the ValueFunction.
      if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
            "Expecting ';' after function call.", 4)) {
        advanceTokens (tok);
      } 
      else {
        nextToken ();
      }
      return ((ValueFunction)ident).getFunction ();
    }
    else {
      // Any other lone variable, such as '5;', is reported and gives null. The identifier appears
      // in the message through its string form.
      parseError ("Expecting '=' or '(' in identifier expression \""+
          ident+"\".", 25);
      advanceTokens (tok);
    }
    return null;
  }

  /*****************************************************************************
   *
   *   RETURNCOMMAND ::= return <expr> ;
   *   
   ****************************************************************************/
  private Command productionReturnCommand (TokenSet tok) {
    ReturnCommand command = new ReturnCommand ();
    // return
    if (!tokenCheck (Token.KEYWORD, Token.RETURN, 
          "Expecting 'return' statement.", 26)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The returned value is a full expression, which must be closed by ';'.
    command.setValue (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON,
          "Expecting ';' at the end of 'return' statement." , 4)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    return command;
  }

  /*****************************************************************************
   *
   *   MOTION      ::= motion <variable> [ <variable> ] ;
   *                   [ STARTBLOCK ] [ FINISHBLOCK ]
   *   
   ****************************************************************************/
  private MotionCommand productionMotionCommand (TokenSet tok) {
    MotionCommand command = new MotionCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.MOTION,
                        "Expecting 'motion' statement.", 27)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The ID is one variable, accessors included. No operators are read.
    command.setID (productionVariable (tok.copy (tok)));
    // The time is read only when the next token can start a variable. 'motion m 30;' sets both
    // values, while 'motion m;' leaves the time unset.
    if (tokenCheck (Token.IDENTIFIER, Token.NEW) || tokenCheck (Token.VALUE) ||
        tokenCheck (Token.IDENTIFIER, Token.PREDEFINED) || tokenCheck (Token.SYMBOL, Token.LEFTPAREN | Token.LEFTBRACE)) {
      command.setTime (productionVariable (tok.copy (tok)));
    }
    // Clears ';' from this copy only, so recovery in the optional blocks that follow does not stop
    // on a semicolon.
    tok.setOff (0, Token.SEMICOLON);
    if (!tokenCheck (Token.SYMBOL, Token.SEMICOLON, 
          "Expecting ';' after motion trigger identifier and time delay.", 4)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // Optional START and FINISH blocks follow the ';', and each is null when its keyword is not
    // current. A START right after a motion command is taken by the motion, not by an enclosing
    // rule.
    command.setStartCommand (productionStartBlock (tok.copy (tok)));
    command.setFinishCommand (productionFinishBlock (tok.copy (tok)));
    return command;
  }

  /*****************************************************************************
   *
   *   DEFINECOMMAND      ::= define <definition>
   *   
   ****************************************************************************/
  private Command productionDefineCommand (TokenSet tok) {
    DefineCommand command = new DefineCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.DEFINE,
                      "Expecting 'define' statement.", 28)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The DEFINE keyword is followed by the same 'name = value ;' rule as a definitions section.
    command.setDefinition (productionDefinition (tok.copy (tok)));
    return command;
  }
 

  /*****************************************************************************
   *
   *   NEWCOMMAND      ::= new <definition>
   *   
   ****************************************************************************/
  private Command productionNewCommand (TokenSet tok) {
    NewCommand command = new NewCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.NEW,
                      "Expecting 'new' statement.", 29)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // Same shape as productionDefineCommand, but the definition is wrapped in a NewCommand.
    command.setDefinition (productionDefinition (tok.copy (tok)));
    return command;
  }
  
  /*****************************************************************************
   *
   *   FORCOMMAND      ::= for STRING = <var> to <var> do <command>
   *   
   ****************************************************************************/
  private Command productionForCommand (TokenSet tok) {
    ForCommand command = new ForCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.FOR,
                      "Expecting 'for' statement.", 29)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The loop variable must be a new identifier. Error code 0 is reported as 200.
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, 
          "Expecting variable identifier for 'for' loop.", 0)) {
      advanceTokens (tok);
    }
    else {
      command.setIdentifier (token.value);
      nextToken ();
    }
    if (!tokenCheck (Token.SYMBOL, Token.ASSIGN, 
          "Expecting '=' in definition of 'for' loop.", 9)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // In 'for i = 1 to n + 1 do ...', both bounds are full expressions. The lower bound ends at
    // 'to' and the upper bound ends at 'do'.
    command.setLowValue (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.TO, 
          "Expecting 'to' in definition of 'for' loop.", 9)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    command.setHighValue (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.DO, 
          "Expecting 'do' before command block in 'for' loop definition.", 12)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    command.setCommand (productionCommand (tok.copy (tok)));
    return command;
  }

  /*****************************************************************************
   *
   *   FOREACHCOMMAND      ::= foreach STRING of <var> do <command>
   *   
   ****************************************************************************/
  private Command productionForEachCommand (TokenSet tok) {
    ForEachCommand command = new ForEachCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.FOREACH,
                      "Expecting 'foreach' statement.", 29)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The loop variable must be a new identifier, and 'of' must follow it.
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, 
          "Expecting variable identifier for 'foreach' loop.", 0)) {
      advanceTokens (tok);
    }
    else {
      command.setIdentifier (token.value);
      nextToken ();
    }
    if (!tokenCheck (Token.KEYWORD, Token.OF, 
          "Expecting 'of' in definition of 'foreach' loop.", 9)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The collection is a full expression, which ends at 'do'.
    command.setValue (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.DO, 
          "Expecting 'do' before command block in 'foreach' loop definition.", 12)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    command.setCommand (productionCommand (tok.copy (tok)));
    return command;
  }
 
  /*****************************************************************************
   *
   *   CASECOMMAND      ::= case <var> of <caselist>
   *   
   ****************************************************************************/
  private Command productionCaseCommand (TokenSet tok) {
    CaseCommand command = new CaseCommand ();
    if (!tokenCheck (Token.KEYWORD, Token.CASE,
                      "Expecting 'case' statement.", 29)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The selector is a full expression, which ends at 'of'.
    command.setValue (productionValues (null, tok.copy (tok)));
    if (!tokenCheck (Token.KEYWORD, Token.OF, 
          "Expecting 'of' in definition of 'case' statement.", 9)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // The cases are added directly to this command, and the list consumes its closing END.
    productionCaseList (command, tok.copy (tok));
    return command;
  }
 
  /*****************************************************************************
   *
   *   CASELIST        ::= <value> : <command>  CASELIST  
   *                               | end 
   *   
   ****************************************************************************/
  private void productionCaseList (final CaseCommand command, TokenSet tok) {
    // END both ends the list and is consumed here, so 'case x of 1: a; 2: b; end' needs no other
    // terminator.
    if (tokenCheck (Token.KEYWORD, Token.END)) {
      nextToken ();
    }
    else {
      // Each label is a full expression. A label that fails to parse is null, which is why the
      // message below checks for null.
      ValueType val = productionValues (null, tok.copy (tok));
      if (!tokenCheck (Token.SYMBOL, Token.COLON, 
            "Expecting ':' after case \""+(val == null ? "" : val.string)+"\".", 0)) {
        advanceTokens (tok);
      }
      else { 
        nextToken ();
      }
      Command comm = productionCommand (tok.copy (tok));
      // Pairs are added in source order. Either the label or the command may be null after an
      // error.
      command.addCase (val, comm);
      productionCaseList (command, tok.copy (tok)); 
    }
  }
 
  /*****************************************************************************
   *
   *   FUNCTIONCALL     ::= STRING ( <param-list> )
   *   
   ****************************************************************************/
  private FuncCommand productionFunctionCall (TokenSet tok) {
    // If the function identifier is missing, the call is still built, with this empty name.
    String command = ""; // our command to execute
    // String 
    if (!tokenCheck (Token.IDENTIFIER, Token.FUNC, 
                        "Expecting function identifier in statement.", 30)) {
      advanceTokens (tok);
    }
    else {
      command = token.value;
      nextToken ();
    }
    // The argument list must be in parentheses, even when it is empty.
    ArrayList params = productionParams (tok.copy (tok));
    return FuncCommand.InitCommand (command, params);
  }

  /*****************************************************************************
   *
   *   VALUE         ::= <var> | <var> <valueop>  <value>
   *   
   * NOTE: The ValueOp value is a return variable and must be null on the first
   * cycle of the recursive call.
   *
   ****************************************************************************/
  private ValueType productionValues (ValueOp valueop, TokenSet tok) {
    // Every operand, left or right, is a single variable. Operators are handled only by
    // productionValueList.
    ValueType value = productionVariable (tok.copy (tok));
    // A non-null valueop means this call reads the right operand of an operator already seen. The
    // operand completes that node, and the finished node becomes the left side of any following
    // operator. So 'a + b * c' gives ((a + b) * c), strictly left to right.
    if (valueop != null) {
      valueop.setRight (value);
      return productionValueList (valueop, tok.copy (tok));
    }
    else {
      return productionValueList (value, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *   VALUELIST     ::=  <valueop> <value>
   *                      | E
   *   
   ****************************************************************************/
  private ValueType productionValueList (ValueType valueleft, TokenSet tok) {
    // Arithmetic operators, comparisons and logic symbols all chain in the same way. The symbol
    // text is stored exactly as it was read.
    if (tokenCheck (Token.SYMBOL, Token.OPERATOR | Token.CONDITION | Token.LOGIC)) {
      ValueOp value = new ValueOp ();
      value.setLeft (valueleft);
      value.setOp (token.value);
      nextToken ();
      return productionValues (value, tok.copy (tok));
    }
    // With no operator next, the expression built so far is the result.
    return valueleft;
  }

  /*****************************************************************************
   *
   *   PARAMETER      ::=  ( <param-list> )
   *   
   ****************************************************************************/
  private ArrayList productionParams (TokenSet tok) {
    ArrayList params = new ArrayList ();
    if (!tokenCheck (Token.SYMBOL, Token.LEFTPAREN, 
                        "Expecting '(' before parameter declaration.", 10)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // '()' skips the list entirely, so an empty argument list gives no error.
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN)) {
      productionParamList (params, tok.copy (tok));
    }
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN, 
                        "Expecting ')' after parameter declaration.", 11)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    return params;
  }
  
  /*****************************************************************************
   *
   *  PARAMLIST  ::= param , paramlist 
   *                     | param 
   *                     | E
   *
   ****************************************************************************/
  private void productionParamList (ArrayList params, TokenSet tok) {
    // A parameter may begin with anything productionVariable accepts. Any other token is skipped
    // to the resync set with no error of its own, and a comma after that still continues the list.
    if (tokenCheck (Token.IDENTIFIER, Token.FUNC | Token.NEW) || tokenCheck (Token.VALUE) || 
          tokenCheck (Token.IDENTIFIER, Token.PREDEFINED) || tokenCheck (Token.SYMBOL, Token.LEFTPAREN | Token.LEFTBRACE)) {
      params.add (productionParam (tok.copy (tok)));
    }
    else {
      advanceTokens (tok);
    }
    if (tokenCheck (Token.SYMBOL, Token.COMMA)) {
      nextToken ();
      productionParamList (params, tok.copy (tok));
    }
  }

  /**
   * Each parameter is a full expression, so f(a + 1, g(b)) yields two parameters.
   */
  private ValueType productionParam (TokenSet tok) {
      return productionValues (null, tok.copy (tok));
  }

  /*****************************************************************************
   *
   * IDENTS ::= ( IDENTLIST ) 
   *
   ****************************************************************************/
  private ArrayList productionIdents (TokenSet tok) {
    // Turns on ',' and ')' as forward tokens so a bad identifier list can recover at a comma or
    // the closing parenthesis.
    tok.setOn (0, Token.COMMA | Token.RIGHTPAREN); // accept these forward
    ArrayList idents = new ArrayList ();
    if (!tokenCheck (Token.SYMBOL, Token.LEFTPAREN, 
      "Expecting '(' before identifiers in new function declaration.", 10)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    // '()' declares no parameters, so the identifier list is not parsed.
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN)) {
      productionIdentList (idents, tok.copy (tok));
    }
    // From here, ')' no longer stops recovery. A missing ')' makes the skip go on to the other set
    // tokens.
    tok.setOff (0, Token.RIGHTPAREN);
    if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN, 
      "Expecting ')' after identifiers in new function declaration.", 11)) {
      advanceTokens (tok);
    }
    else {
      nextToken ();
    }
    return idents;
  }

  /*****************************************************************************
   *
   * IDENTLIST ::= IDENT , IDENTLIST | IDENT
   *
   ****************************************************************************/
  private void productionIdentList (ArrayList idents, TokenSet tok) {
    // Only new identifiers are accepted as parameter names. Each one is turned into a value
    // through Value.getValue on the token.
    if (!tokenCheck (Token.IDENTIFIER, Token.NEW, 
          "Expecting identifier in new function parameter list.", 8)) {
      advanceTokens (tok);
    }
    else {
      idents.add (Value.getValue (token));
      nextToken ();
    }
    // A comma asks for another name. A trailing comma reports a missing identifier.
    if (tokenCheck (Token.SYMBOL, Token.COMMA)) {
      nextToken ();
      productionIdentList (idents, tok.copy (tok));
    }
  }

  /*****************************************************************************
   *
   *   VARIABLE      ::= <value>
   *                   | <ident> [ ( <param-list> ) ]
   *                   | ( <value> )
   *                   | { <var-list> }
   *                   | <funccall>
   *
   * Identifiers, parenthesized values and lists may be followed by any number
   * of item accessors: [ <variable> ] or . <subvariable>
   *
   * NOTE: this method is used to parse both variables and function calls.
   ****************************************************************************/
  private ValueType productionVariable (TokenSet tok) {
    ValueType val = null;
    // A literal token becomes a value directly and takes no accessors.
    if (tokenCheck (Token.VALUE)) {
      val = Value.getValue (token);
      nextToken (); 
    }
    else if (tokenCheck (Token.IDENTIFIER, Token.PREDEFINED | Token.NEW)) {
      // The lookup is used for new identifiers as well, and it can return null, as the check below
      // shows.
      val = ValueIdent.getPreDefined (token.value);
      nextToken ();
      if (tokenCheck (Token.SYMBOL, Token.LEFTPAREN)) {
        // a predefined identifier followed by '(' is a user command call
        if (val != null) {
          UserCommand command = new UserCommand (); 
          // The command name is the looked-up value's string, evaluated here with a null argument,
          // rather than the raw identifier text.
          command.setCommand (val.getValue (null).getValueString ());
          command.setParams (productionParams (tok.copy (tok)));
          val = new ValueFunction (command); 
        }
        else {
          // With no value, the '(' is not consumed and null is returned, so the '(' is left for
          // the caller.
          parseError ("Illegal value for function expression.", 33);
        }
      }
      else {
        // Without '(', the identifier may take any chain of '[ ]' and '.' accessors, such as
        // a[0].b.
        val = productionVariableItem (val, tok.copy (tok));
      }
    }
    else if (tokenCheck (Token.SYMBOL, Token.LEFTPAREN)) { 
      nextToken ();
      val = productionValues (null, tok.copy (tok));
      if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN, 
                          "Expecting ')' to end value expression.", 11)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
      // A parenthesised expression can take accessors too, as in (a)[0].
      val = productionVariableItem (val, tok.copy (tok));
    }
    else if (tokenCheck (Token.SYMBOL, Token.LEFTBRACE)) { 
      nextToken ();
      // '{}' gives an empty list. Each element is a full expression, and elements are separated by
      // commas.
      val = new ValueList (productionVariables (tok.copy (tok)));
      if (!tokenCheck (Token.SYMBOL, Token.RIGHTBRACE, 
                          "Expecting '}' to end list declaration.", 31)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
      val = productionVariableItem (val, tok.copy (tok));
    }
    else if (tokenCheck (Token.IDENTIFIER, Token.FUNC)) {
      // A function call takes no trailing accessors here.
      val = new ValueFunction (productionFunctionCall (tok.copy (tok)));
    }
    else {
      // Reported as code 432. The token is not consumed unless the skip moves past it.
      parseError ("Expecting variable or value expression.", 232);
      advanceTokens (tok);
    }
    return val;
  }

  /*****************************************************************************
   *
   * Same as productionVariable, but without trailing item accessors.
   *
   ****************************************************************************/
  private ValueType productionSubVariable (TokenSet tok) {
    // Used only after '.' in productionVariableItem. Reading no accessors here lets that method's
    // loop handle each further '.' or '['.
    ValueType val = null;
    if (tokenCheck (Token.VALUE)) {
      val = Value.getValue (token);
      nextToken (); 
    }
    else if (tokenCheck (Token.IDENTIFIER, Token.PREDEFINED | Token.NEW)) {
      val = ValueIdent.getPreDefined (token.value);
      nextToken ();
      if (tokenCheck (Token.SYMBOL, Token.LEFTPAREN)) {
        // a predefined identifier followed by '(' is a user command call
        if (val != null) {
          UserCommand command = new UserCommand (); 
          command.setCommand (val.getValue (null).getValueString ());
          command.setParams (productionParams (tok.copy (tok)));
          val = new ValueFunction (command); 
        }
        else {
          parseError ("Illegal value for function expression.", 33);
        }
      }
    }
    else if (tokenCheck (Token.SYMBOL, Token.LEFTPAREN)) { 
      nextToken ();
      val = productionValues (null, tok.copy (tok));
      if (!tokenCheck (Token.SYMBOL, Token.RIGHTPAREN, 
                          "Expecting ')' to end value expression.", 11)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
    }
    else if (tokenCheck (Token.SYMBOL, Token.LEFTBRACE)) { 
      nextToken ();
      val = new ValueList (productionVariables (tok.copy (tok)));
      if (!tokenCheck (Token.SYMBOL, Token.RIGHTBRACE, 
                          "Expecting '}' to end list declaration.", 31)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
    }
    else if (tokenCheck (Token.IDENTIFIER, Token.FUNC)) {
      val = new ValueFunction (productionFunctionCall (tok.copy (tok)));
    }
    else {
      parseError ("Expecting variable or value expression.", 232);
      advanceTokens (tok);
    }
    return val;
  }

  private ArrayList productionVariables (TokenSet tok) {
      ArrayList params = new ArrayList ();
      // The start test matches productionParamList's own, so an empty '{}' never reaches it.
      if (tokenCheck (Token.IDENTIFIER, Token.NEW) || tokenCheck (Token.IDENTIFIER, Token.FUNC) || tokenCheck (Token.VALUE) ||
          tokenCheck (Token.IDENTIFIER, Token.PREDEFINED) || tokenCheck (Token.SYMBOL, Token.LEFTPAREN | Token.LEFTBRACE)) {
        productionParamList (params, tok.copy (tok));
      } 
      return params;
  }

  /**
   * Wraps accessors left to right. In a[1].b, the result is ValueItem(ValueItem(a, 1), b), each
   * new accessor taking the item built so far as its list.
   */
  private ValueType productionVariableItem (final ValueType list, TokenSet tok) {
    if (tokenCheck (Token.SYMBOL, Token.LEFTBRACKET)) {
      nextToken ();
      // The index is a single variable, not an expression. The '[' form passes 1, while the '.'
      // form below passes 2.
      ValueType item = new ValueItem (list, productionVariable (tok.copy (tok)), 1);
      if (!tokenCheck (Token.SYMBOL, Token.RIGHTBRACKET, "Expecting ']' after list item expression.", 218)) {
        advanceTokens (tok);
      }
      else {
        nextToken ();
      }
      return productionVariableItem (item, tok.copy (tok));
    }
    if (tokenCheck (Token.SYMBOL, Token.PERIOD)) {
      nextToken ();
      // The member is resolved to a string at parse time and stored as an identifier name. A
      // subvariable that fails to parse (already reported) gives an empty name.
      ValueType member = productionSubVariable (tok.copy (tok));
      // The member is stored as a ValueIdent named by the string value of what was parsed. For
      // a.b.c this gives two '.' items, b applied first.
      ValueIdent ident = new ValueIdent (member == null ? null : member.getValue(null).getValueString ());
      ValueType item = new ValueItem (list, ident, 2);
      return productionVariableItem (item, tok.copy (tok));
    }
    // With no accessor next, the value is returned unchanged.
    return list;
  }

}

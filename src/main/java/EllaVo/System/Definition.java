package EllaVo.System;

import EllaVo.Value.ValueType;

/**
 *  This is an EllaVo definition object.  This object is simply the definition
 * statement in the EllaVo template file.  It essentially holds a key
 * value pair to dynamically relate String keys to values.
 */
public class Definition {
  private String sName;
  private ValueType vValue;
  
  public Definition() {
  }

  public Definition(String name, ValueType val) {
    setName(name);
    setValue(val);
  }

  public void setName(String name) {
    // Names are upper-cased and interned so lookups can compare them with ==, which makes matching
    // case-insensitive.
    sName=name.toUpperCase().intern();
  }

  public void setValue(ValueType value) {
    vValue=value;
  }

  public String getName() {
    return sName;
  }

  public ValueType getValue() {
    return vValue;
  }

  /**
   * Indent is two spaces per depth from a 15-space buffer, so depth 7 gives 14 spaces and depth 8
   * or more throws.
   */
  public String toELLAVO(int depth) {
    //this function is used internally, to translate the object to ELLAVO format.
    char[] sSpaces=new char[15];
    for (int i = 0; i < 15; i++) {
      sSpaces[i] = ' ';
    }
    StringBuffer sBuf = new StringBuffer("");
    int indent = depth * 2;
    //we indent by two spaces per depth level.
    sBuf.append(sSpaces, 0, indent);
    sBuf.append(sName);
    sBuf.append(" = ");
    // A definition with no value set fails here, since the value is formatted without a null
    // check.
    sBuf.append(vValue.toELLAVO());
    sBuf.append(";\r\n");
    return sBuf.toString();
  }

}

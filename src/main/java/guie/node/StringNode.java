/*
 * String argument node whose value lives in its GUI properties under "value", not in an XML
 * attribute.
 */
package guie.node;

import nanoxml.XMLElement;

public class StringNode extends Node
{
  
  StringNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
    if (xe.getProperty("value") != null)
      System.err.println(this + ": value attribute IGNORED. Use a GUI property");
  }

  /**
   * An unset value falls back to the tag-prefixed key, then to an empty string.
   */
  public String getValue() { return getGuiProperty("value", ""); }
  public void setValue(String value) { guiProps.put("value", value); }
  
  public String toString()
  {
    return super.toString() + " value='" + getValue() + "'";
  }

  public Object accept(IVisitor v, Object arg) { return v.visitString(this,arg); }
  
}

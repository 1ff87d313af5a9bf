/*
 * Integer node whose bounds come from the min and max attributes.
 */
package guie.node;

import nanoxml.XMLElement;

public class IntegerNode extends NumberNode
{
  
  IntegerNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
    
    // min, max values
    min = new Integer(Integer.MIN_VALUE);
    max = new Integer(Integer.MAX_VALUE);
    // A missing or non-integer attribute keeps the full int range, e.g. min="x" leaves
    // Integer.MIN_VALUE.
    if (null != xe.getProperty("min"))
      try { min = new Integer(xe.getProperty("min")); } catch(NumberFormatException ex) {}
    if (null != xe.getProperty("max"))
      try { max = new Integer(xe.getProperty("max")); } catch(NumberFormatException ex) {}
  }
  
  
  public Object accept(IVisitor v, Object arg) { return v.visitInteger(this,arg); }
  
}

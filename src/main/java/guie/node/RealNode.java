/*
 * Real-number node with double bounds read from the min and max attributes.
 */
package guie.node;

import nanoxml.XMLElement;

public class RealNode extends NumberNode
{
  RealNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
    
    // min, max values
    min = new Double(Double.NEGATIVE_INFINITY);
    max = new Double(Double.POSITIVE_INFINITY);
    // A missing or unparseable attribute leaves that bound infinite, so min="x" keeps negative
    // infinity.
    if (null != xe.getProperty("min"))
      try { min = Double.valueOf(xe.getProperty("min")); } catch(NumberFormatException ex) {}
    if (null != xe.getProperty("max"))
      try { max = Double.valueOf(xe.getProperty("max")); } catch(NumberFormatException ex) {}
  }
  
  
  public Object accept(IVisitor v, Object arg) { return v.visitReal(this,arg); }
  
}

/*
 * Node holding a cardinality string from the card attribute, "?" when absent; visitors reach it
 * through visitMulti.
 */
package guie.node;

import nanoxml.XMLElement;

public class MultiNode extends Node
{
  String card;

  MultiNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
    card = xe.getProperty("card", "?");
  }
  
  
  
  public String getCardinality() { return card; }
  
  
  public Object accept(IVisitor v, Object arg) { return v.visitMulti(this,arg); }
  
  
  public String toString()
  {
    return super.toString() + " card='" + card + "'";
  }
  
}

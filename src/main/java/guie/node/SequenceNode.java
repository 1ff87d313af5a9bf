/*
 * Sequence node whose required flag comes from the required attribute.
 */
package guie.node;

import nanoxml.XMLElement;

/**
 * Sequence node contains a list of children
 */
public class SequenceNode extends ListNode
{
  boolean required;

  
  // Sequence constructor
  SequenceNode(XMLElement xe, Node parent)
  {
    super(xe, parent);
    String pval = xe.getProperty("required", "true");
    // Only "no" or "false" make it optional; an absent attribute or any other value, e.g. "0",
    // keeps it required.
    required = !(pval.equals("no") || pval.equals("false"));
  }
  
  
  public boolean getRequired() { return required; }
  
  
  public Object accept(IVisitor v, Object arg) { return v.visitSequence(this,arg); }
  
}

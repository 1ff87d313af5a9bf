/*
 * Flag node; its name falls back to the prefix when the name attribute is empty.
 */
package guie.node;

import nanoxml.XMLElement;

public class FlagNode extends Node
{
  FlagNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
  }

  public String getName() { return (name.length()>0) ? name : prefix; }

  public Object accept(IVisitor v, Object arg) { return v.visitFlag(this,arg); }
  
}

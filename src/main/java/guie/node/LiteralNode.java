/*
 * Fixed-text string node whose toString shows its name, or its prefix when the name is empty.
 */
package guie.node;

import nanoxml.XMLElement;

public class LiteralNode extends StringNode
{
  
  LiteralNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
  }

  public Object accept(IVisitor v, Object arg) { return v.visitLiteral(this,arg); }
  
  public String toString()
  {
    return (name.length()>0) ? name : prefix;
  }
  
}

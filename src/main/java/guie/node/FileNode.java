/*
 * String node for file arguments; visitors reach it through visitFile.
 */
package guie.node;

import nanoxml.XMLElement;

public class FileNode extends StringNode
{
  public FileNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
  }

  public Object accept(IVisitor v, Object arg) { return v.visitFile(this,arg); }
  
}

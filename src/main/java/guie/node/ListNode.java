package guie.node;

import nanoxml.XMLElement;

/**
 * Abstract class for sequence and choice nodes.
 */
public abstract class ListNode extends Node
{
  /**
   * Children are built by the Node constructor.
   */
  ListNode(XMLElement xe, Node parent) 
  {
    super(xe, parent);
  }
  
  /**
   * Returns the internal array itself, so changes made by callers affect the node.
   */
  public Node[] getChildren() { return children; }
  
}

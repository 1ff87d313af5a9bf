/*
 * Shared base for integer and real nodes, holding min and max bounds that subclass constructors
 * set after this constructor runs.
 */
package guie.node;

import nanoxml.XMLElement;

public abstract class NumberNode extends StringNode
{
  protected Number min;
  protected Number max;

  NumberNode(XMLElement xe, Node parent) 
  {
    super(xe,parent);
  }

  public Number getMinValue() { return min; }
  public Number getMaxValue() { return max; }
  
  public String toString()
  {
    return super.toString() + " min='" + min + "' max='" + max + "'";
  }
  
}

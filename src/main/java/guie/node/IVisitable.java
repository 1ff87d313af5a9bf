/*
 * Lets a node dispatch itself to the matching IVisitor method.
 */
package guie.node;

public interface IVisitable
{
  public Object accept(IVisitor v, Object arg);
  
}

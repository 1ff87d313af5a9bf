/*
 * Visitor over the node tree with one method per concrete node type; each takes and returns an
 * Object so a value can travel through the traversal.
 */
package guie.node;

public interface IVisitor
{
  public Object visitSequence(SequenceNode n, Object arg);
  public Object visitChoice(ChoiceNode n, Object arg);
  public Object visitMulti(MultiNode n, Object arg);
  public Object visitString(StringNode n, Object arg);
  public Object visitLiteral(LiteralNode n, Object arg);
  public Object visitFile(FileNode n, Object arg);
  public Object visitInteger(IntegerNode n, Object arg);
  public Object visitReal(RealNode n, Object arg);
  public Object visitFlag(FlagNode n, Object arg);
  
}

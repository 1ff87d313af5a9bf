/*
 * Default visitor that routes each typed visit to a more general one. Literals, files and numbers
 * go to visitString, integers and reals to visitNumber, and sequences and choices to visitList.
 * visitString ends at visitNode, which returns arg unchanged, so subclasses override only the
 * level they need.
 */
package guie.node;

public abstract class BasicVisitor implements IVisitor
{
  public Object visitSequence(SequenceNode n, Object arg) 
  { return visitList(n,arg); }
  public Object visitChoice(ChoiceNode n, Object arg) 
  { return visitList(n,arg); }
  public Object visitMulti(MultiNode n, Object arg) 
  { return visitNode(n,arg); }
  public Object visitString(StringNode n, Object arg) 
  { return visitNode(n,arg); }
  public Object visitLiteral(LiteralNode n, Object arg) 
  { return visitString(n,arg); }
  public Object visitFile(FileNode n, Object arg) 
  { return visitString(n,arg); }
  public Object visitInteger(IntegerNode n, Object arg) 
  { return visitNumber(n,arg); }
  public Object visitReal(RealNode n, Object arg) 
  { return visitNumber(n,arg); }
  public Object visitFlag(FlagNode n, Object arg) 
  { return visitNode(n,arg); }

  
  protected Object visitNode(Node n, Object arg) 
  { return arg; }
  
  protected Object visitNumber(NumberNode n, Object arg) 
  { return visitString(n,arg); }
  
  protected Object visitList(ListNode n, Object arg)
  {
    // The list node is visited first, then each child via accept with the same arg; the children's
    // results are discarded.
    visitNode(n,arg);
    visitNodes(n.getChildren(), arg);
    return arg;
  }
  
  protected Object visitNodes(Node[] args, Object arg) 
  {
    for (int i=0; i<args.length; i++)
      args[i].accept(this,arg);
    return arg;
  }


}

package guie.node;

/**
 * DumpVisitor generates an indented dump of a given parse tree. It 
 * is basicly used for debugging purpose.
 */
 public class DumpVisitor extends BasicVisitor
{
    
  /**
   * Grows by two spaces per nesting level; unindent removes exactly two, so calls must stay
   * paired.
   */
  String indent="";
  // returned results
  StringBuffer sb = new StringBuffer();
  
  protected void appendAttr(String attr, String value) { sb.append(attr + "=\"" + value + "\" "); }
  private void indent() { indent += "  "; }
  private void unindent() { indent = indent.substring(2); }
  
  
  /**
   * return the result of the visitor as a String
   */
  public String toString()
  { return sb.toString(); }
  
  
  /**
   * Returns null, so leaf nodes add nothing to the string built by visitNodes.
   */
  protected Object visitNode(Node n, Object arg)
  {
    sb.append("\n");
    sb.append(indent + n);
    return null;
  }
  
  
  protected Object visitList(ListNode n, Object arg)
  {
    sb.append("\n");
    sb.append(indent + n);
    indent();
    // The tree text goes to the field sb; the returned string only joins children's results.
    String str = (String) visitNodes(n.getChildren(), arg);
    unindent();
    return str;
  }
  
  
  
  protected Object visitNodes(Node[] args, Object arg)
  {
    // A local buffer that shadows the field, so the dump text is not affected here.
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<args.length; i++)
    {
      if (sb.length()>0) sb.append(" ");
      String str = (String) args[i].accept(this,arg);
      if(str != null) sb.append(str.trim());
    }
    return sb.toString().trim();
  }
 
}

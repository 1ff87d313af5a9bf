/*
 * Choice node that tracks which child ids are selected, seeded from the comma-separated preselect
 * attribute, and records whether every child is a literal.
 */
package guie.node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nanoxml.XMLElement;

public class ChoiceNode extends ListNode
{
  String numsel;
  List<String> preselect;
  boolean allLiterals;
  int index_preselect;
  Set<String> selected;
  
  
  ChoiceNode(XMLElement xe, Node parent)
  {
    super(xe, parent);
    
    numsel = xe.getProperty("numsel", "1");
    
    preselect = new ArrayList<String>();
    selected = new HashSet<String>();
    String ps = xe.getProperty("preselect");
    if (ps != null) {
      // Commas with surrounding whitespace split ids, e.g. "a , b" gives "a" and "b".
      String[] ids = ps.split("\\s*,\\s*");
      for (int i=0; i<ids.length; i++) {
        preselect.add(ids[i]);
        selected.add(ids[i]);
      }
    }
      
      
    int no_literals=0;
    for (int i=0; i<children.length; i++)
      if (children[i] instanceof LiteralNode)
        no_literals++;
    // With no children the counts are 0 == 0, so allLiterals is true.
    allLiterals = (no_literals == children.length);
  }
  
  
  public String getNumSel() { return numsel; }
  
  
  public List getPreSelect() { return preselect; }

  
  
  public boolean getAllLiterals() { return allLiterals; }


  public boolean getSelected(String child_id)
  {
    return selected.contains(child_id);
  }

  
  public void setSelected(String child_id, boolean s)
  {
    if (s) {
      // When numsel is "1", selecting a child first drops every other selection; any other numsel
      // lets selections accumulate.
      if ("1".equals(numsel)) selected.clear();
      selected.add(child_id);
    }
    else
      selected.remove(child_id);
  }

  
  @Override
  public String toString()
  {
    return super.toString() + " numsel='" + numsel + "' preselect='" + preselect + "'";
  }
  
  
  public Object accept(IVisitor v, Object arg) { return v.visitChoice(this,arg); }
  
}

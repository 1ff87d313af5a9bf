/*
 * Turns a tree of Swing components into a command line by recursing from a component through its
 * children. The map given to the constructor supplies the Spec of each component, and that Spec
 * decides which prefix is added and how the entered text is split. A null result means the
 * component adds nothing, while an empty result from a child marks a field with no data.
 * Containers use that difference to insert missing-field markers. Branch order matters because
 * every Swing component is also a Container; a text component with no Spec therefore falls through
 * to the Container branch.
 */
package guie;

import guie.node.Node;
import guie.node.NumberNode;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

public class Validator {
  Map<Component,Spec> specs;
  Tags tags;
  
  public Validator(Map<Component,Spec>specs) {
    tags = new Tags();
    this.specs = specs;
  }
  
  private Spec getSpec(Component comp) {
    return specs.get(comp);
  }

  /**
   * Adds the prefix of a non-info Spec as its own token; a prefix starting with "-" is underlined
   * as an option first, and an empty prefix adds nothing.
   */
  private static void _processPrefix(Spec spec, CmdLine cl) {
    if (spec!=null && !spec.isInfo()) {
      String prefix=spec.getPrefix();
      if (prefix.length()>0){
        if (prefix.startsWith("-")) cl.underline(); // option is underlined..
        cl.appendToken(prefix);
      }
    }
  }

  
  public CmdLine validateComponent(Component comp) {
    CmdLine cmdLine = null;
    Spec spec = getSpec(comp);
    
    if (comp instanceof JTextComponent && spec!=null) {
      JTextComponent tc = (JTextComponent)comp;
      // A read-only text field returns null and so counts as absent rather than empty.
      if(!tc.isEditable()) return cmdLine;
      String text = tc.getText().trim();
      if (text.length()>0) {
        if (spec.getNode() instanceof NumberNode) // checked against min/max
          return (CmdLine) spec.getNode().accept(new CmdLineValidatorVisitor(), null);
        cmdLine = new CmdLine(tags);
        _processPrefix(spec,cmdLine);
        String smulti = spec.getNode().getGuiProperty("multi","false");
        boolean multi = "yes".equals(smulti) || "true".equals(smulti);
        if(multi) {
          String sep = spec.getNode().getGuiProperty("separator"," ");
          // The separator is placed inside a regular expression, so runs of it split once; with
          // sep "," the text "a,,b" gives the tokens "a" and "b".
          String[] toks = text.split("(" + sep + ")+"); // runs of it split once
          for(String tok: toks) cmdLine.appendToken(tok);
        } else {
          cmdLine.appendToken(text);
        }
      }
    
    } else if (comp instanceof JComboBox) {
      JComboBox jcb = (JComboBox)comp;
      String text;
      Object obj = jcb.getSelectedItem();
      // A selected Node contributes its prefix as the token, and any other item contributes its
      // trimmed string form.
      if(obj instanceof Node) {
        Node node = (Node)obj;
        text = node.getPrefix();
      } else {
        text = jcb.getSelectedItem().toString().trim();
      }
      if (text.length()>0) {
        cmdLine = new CmdLine(tags);
        _processPrefix(spec,cmdLine);
        cmdLine.appendToken(text);
      }

    } else if (comp instanceof JCheckBox) {
      JCheckBox jcheckBox = (JCheckBox)comp;
      if (jcheckBox.isSelected()) {
        cmdLine = new CmdLine(tags);
        _processPrefix(spec,cmdLine);
      }
          
    } else if (comp instanceof JTabbedPane) {
      JTabbedPane jtp = (JTabbedPane) comp;
      cmdLine = new CmdLine(tags);
      boolean prefixProcessed=false;
      for(int i=0; i<jtp.getTabCount(); i++) {
        Component child = jtp.getComponentAt(i);
        CmdLine cl = validateComponent(child);
        // Tabs are checked in order, and the tabbed pane's own prefix is added once, before the
        // first tab that yields content.
        if (cl!=null && cl.length()>0) {
         if(!prefixProcessed) {
         	// at least one child returned contents, we finally need to add prefix
         	_processPrefix(spec,cmdLine);
         	prefixProcessed=true;
         }
         cmdLine.append(cl);
        }
      }      
      
    } else if (comp instanceof Container) {
      Container container = (Container) comp;
      Component[] children = container.getComponents();
      CmdLine cmdLine2 = new CmdLine(tags);

      int actual_children=0;
      int children_with_data=0;
      for(int i=0; i<children.length; i++) {
        Component child = children[i];
        CmdLine cl = validateComponent(child);
        if(cl!=null){
          actual_children++;
          if(cl.length()>0){
            cmdLine2.append(cl);
            children_with_data++;
          }
        }
      }   
      // No data in any child makes the container return null.
      if(children_with_data > 0) {
        // at least one child returned contents, we finally need to add prefix
        // if none of them returned contents, then we return null..
        cmdLine = new CmdLine(tags);
        _processPrefix(spec,cmdLine);
    		// If every non-null child had data, the output gathered in the first pass is used as
    		// it is; otherwise the children are validated again, so that a missing marker can be
    		// placed where each empty one sits. For example, results "x", empty and "y" give 3
    		// non-null children, 2 of them with data, so the second pass appends the middle
    		// child's name as missing.
    		if(actual_children==children_with_data) {
    			cmdLine.append(cmdLine2);
    		} else {
    			// cmdLine2 includes some empty fields. 
    			// We recompute cmdLine instead 
    			for(int i=0; i<children.length; i++){
    				Component child = children[i];
    				CmdLine cl = validateComponent(child);
    				if(cl!=null) {
    					if(cl.length()>0) cmdLine.append(cl); 
    					else {
    						Spec childSpec = getSpec(child);
    						String name = childSpec==null ? "?" : childSpec.getName();
    						cmdLine.appendMissing(name);
    					}
    				}
    			}
    		}
      }
    } else {
      // A component that is not a Container only prints its class, and the method returns null for
      // it.
      System.out.println(" Validator.validateComponent: ELSE comp class = "
        +comp.getClass());
    }
    return cmdLine;
  }
}

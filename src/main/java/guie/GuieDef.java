/*
 * Builds a command-line definition from a parsed XML tree whose root must be guie, holding exactly
 * one cldef and at most one gui element. The constructor first fills the global GUI properties,
 * with built-in defaults overlaid by the attributes of gui, then builds the node tree from the
 * single child of cldef and indexes every node by id. Property values may run backquoted shell
 * commands, or the system children of an element, after replacing ${id} tokens with the current
 * values of string nodes found through that index.
 */
package guie;

import guie.node.BasicVisitor;
import guie.node.DumpVisitor;
import guie.node.IVisitor;
import guie.node.Node;
import guie.node.StringNode;
import guie.util.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import nanoxml.XMLElement;

/**
Guie definition: the command line definition declared in <cldef>
and the global GUI property - value pairs declared in <gui>.

<p>
It should contain a single <c>cldef</c> containing a single desendant
tag encapsulating a command line definition.
*/
public class GuieDef {
  private Node cmdLineNode;
  private Map <String,Node> nodeMap;
  private Properties globalGuiProps;

  public GuieDef(XMLElement guie_xe) throws Exception {
    if(!"guie".equals(guie_xe.getTagName()))
      throw new Exception(
        "expecting guie root tag");

    XMLElement cldef_xe = null;
    XMLElement globalGui_xe = null;
    Vector <XMLElement> guie_v = guie_xe.getChildren();

    // Each direct child must be gui or cldef, and neither may appear twice; gui is optional, and
    // any other tag aborts construction.
    for(int i=0; i<guie_v.size(); i++) {
      XMLElement xe = guie_v.elementAt(i);
      String tag = xe.getTagName();
      if ("gui".equals(tag)) {
        if (globalGui_xe!=null)
          throw new Exception("<gui> repeated");
        globalGui_xe = xe;
      } else if ("cldef".equals(tag)) {
        if (cldef_xe!=null) throw new Exception("<cldef> repeated");
        cldef_xe = xe;
      } else {
        throw new Exception("<"+tag+"> unrecognized tag");
      }
    }
    if (cldef_xe==null) throw new Exception("Expecting <cldef>");

    globalGuiProps = new Properties();
    // Defaults go in first, so an attribute of the same key under gui replaces them; for example,
    // a file child with width="30" overrides the default file.width of 20.
    _addDefaultNodeGuiProps();
    if(globalGui_xe!=null) 
      addProperties("",globalGui_xe,globalGuiProps);
    
    Vector <XMLElement> cldef_v = cldef_xe.getChildren();
    if (cldef_v.size()!=1)
      throw new Exception("one child in cldef expected");

    XMLElement cmdline_xe = cldef_v.elementAt(0);
    // Node is given this definition before the tree is created from the one child of cldef.
    Node.setGuieDef(this);
    cmdLineNode = Node.createTree(cmdline_xe,null);
    // findNode reads this map, so lookups and ${id} replacement work only once construction has
    // finished.
    _createNodeMap();
  }
  
  public Node getCmdLineDef() {
    return cmdLineNode;
  }
  
  public Properties getGlobalGuiProperties() {
    return globalGuiProps;
  }
  
  /**
   * Flattens an element and its descendants into dotted keys: attribute names are lower-cased and
   * prefixed by the chain of child tag names, so a file child of gui with width="30" becomes
   * "file.width". Later keys replace earlier ones in props.
   */
  public void addProperties(String prefix, XMLElement xe, 
    Properties props) {
   
   Enumeration names = xe.enumeratePropertyNames();
   while(names.hasMoreElements()) {
    // get property name 
    String name = ((String) names.nextElement()).toLowerCase();
    String propname = prefix + name;

    // get property value
    String value = xe.getProperty(name);
    // A value of exactly "@" is replaced by the collected contents of the element, and
    // "@aboutGuiE" by the about text; any other value starting with "@" is stored unchanged.
    if(value.startsWith("@")) {
      // special value..
      if ("@".equals(value))
        value = _collect(xe);
      else if ("@aboutGuiE".equals(value))
        value = Guie.info.getAboutGuiE();
    } else { // regular behavior
      try {
        // If replacement throws, only a warning is logged and the value keeps its text from before
        // the call.
        value = replaceSystemCommands(value);
      } catch(Exception ex) {
        Guie.debug(1,"Warning: "+ex.getMessage());
      }
    }

    // set property
    props.setProperty(propname,value);     
   } 

   // process children
   Vector <XMLElement> v = xe.getChildren();
   // Children are visited after the element's own attributes, with the prefix extended by the
   // child's tag name and a dot.
   for(int i=0; i<v.size(); i++) {
    XMLElement child_xe = v.elementAt(i);
    String type = child_xe.getTagName();
    addProperties(prefix+type+".",child_xe,props);
   }
   return;
  }
  
  // Collect string contents of an element including original tags and 
  // references to `system'
  private String _collect(XMLElement xe) {
    StringBuffer sb = new StringBuffer();
    Vector <XMLElement> v = xe.getChildren();
    for(int i=0; i<v.size(); i++) {
      XMLElement s = v.elementAt(i);
      String tagname = s.getTagName();
      // A system child contributes its command output, while any other child is re-emitted between
      // its own open and close tags with its contents collected recursively.
      if("system".equals(tagname)) {
        // run system command ..
        String systemCommand = s.getContents();

        // replace variables ..
        try {
          systemCommand = _replaceVars(systemCommand);
        } catch(Exception ex) {
          Guie.debug(1,"Warning: "+ex.getMessage());
        }

        // execute command ..
        try {
          systemCommand = runSystem(systemCommand);
        } catch(Exception ex) {
          Guie.debug(1,"Warning: "+ex.getMessage());
        }
        
        // escape < and > (for cldef contents)
        if("true".equals(s.getProperty("escape"))) {
          // With escape="true", angle brackets in the output become entities.
          systemCommand=systemCommand.replaceAll("<","&lt;");
          systemCommand=systemCommand.replaceAll(">","&gt;");
        }
        
        // append result
        sb.append(systemCommand);
      } else { // recursively collect subsections
        sb.append("<"+tagname+">"+"\n");
        sb.append(_collect(s)+"\n");
        sb.append("</"+tagname+">"+"\n");
      }
    }
    // The element's own text is appended after everything produced by its children.
    String contents = xe.getContents();
    if(contents!=null)
      sb.append(contents + "\n");
    return sb.toString();
  }
  
  /**
   * Any Throwable from execution is caught and turned into a message that repeats the command, so
   * callers receive text rather than a failure from running it.
   */
  static String runSystem(String cmd) throws Exception {
      Guie.debug(1,"Running system command: ["+cmd+"]");
      try {
      	return Util.runSystem(cmd);
      } catch (java.lang.Throwable ex) {
      	return cmd
      	+"\n\n"
      	+"*** Cannot complete execution of the above system command\n"
      	+"*** -- perhaps due to a restricted environment.";
      }
  }

  String replaceSystemCommands(String str) throws Exception {
    // Scanning resumes after the inserted output, so backquotes inside a command's output are
    // never run.
    int start = 0; // output already put in is not run again
    while(true) {
      // look for system commands ..
      int from_index = str.indexOf("`", start);
      if(from_index<0) break; // no more system commands
      String prefix = str.substring(0,from_index);
      String segment;
      String sufix = "";
      int to_index = str.indexOf("`",from_index+1);
      // An unmatched opening backquote takes the rest of the string as the command, with an empty
      // suffix.
      if(to_index<0)
        segment = str.substring(from_index+1);
      else {
        segment = str.substring(from_index+1,to_index);
        sufix = str.substring(to_index+1);
      }
      Guie.debug(1,"prefix ="+"["+prefix+"]");
      Guie.debug(1,"segment="+"["+segment+"]");
      Guie.debug(1,"sufix  ="+"["+sufix+"]");

      // replace variables ..
      segment = _replaceVars(segment);
      Guie.debug(1,"segment replaced  ="+"["+segment+"]");

      // execute command ..
      segment = runSystem(segment);

      // reasemble string ..
      str = prefix + segment + sufix;
      // For "a `x` b" the prefix is "a " and the suffix " b"; if x outputs "out", str becomes "a
      // out b" and start becomes 2+3=5, which points just past "out".
      start = prefix.length() + segment.length();
    }
    return str;
  }    

  // Replace every ${id} token by the value of the string field with that id.
  // Throws if there is no such string field or if its value is empty.
  String _replaceVars(String str) throws Exception {
    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(str);
    while(st.hasMoreTokens()) {
      String tok = st.nextToken();
      if(!tok.startsWith("${")) {
        sb.append(tok + " ");
        continue;
      }
      // The token is split on whitespace only; its first two characters and its last character are
      // dropped to get the id, so "${name}" yields "name".
      String id = tok.substring(2,tok.length()-1);
      Node node = findNode(id);
      if (!(node instanceof StringNode))
        throw new Exception("No string of id='"+id+"'");
      StringNode stringNode = (StringNode)node;
      String value = stringNode.getValue();
      if (value==null || value.trim().length()==0)
        throw new Exception("No value assigned to field: '"
          +node.getName()
          +"'");
      sb.append(value + " ");
    }
    return sb.toString();
  }    
  
  private void _addDefaultNodeGuiProps() {
    globalGuiProps.setProperty("panel.axis","vertical");
    globalGuiProps.setProperty("panel.border","");
    globalGuiProps.setProperty("real.width","3");
    globalGuiProps.setProperty("integer.width","3");
    globalGuiProps.setProperty("string.width","12");
    globalGuiProps.setProperty("file.width","20");
    globalGuiProps.setProperty("file.description","All files");
    globalGuiProps.setProperty("file.selmode","files-only");
    globalGuiProps.setProperty("file.multi","no");
    globalGuiProps.setProperty("file.ext","");
  }
   
  private void _createNodeMap() {
    nodeMap = new HashMap<>();
    
    // Each node the visitor reaches is stored under its id; when two nodes share an id, the node
    // visited later replaces the earlier one.
    IVisitor v = new BasicVisitor() {
      protected Object visitNode(Node n, Object obj) {
        nodeMap.put(n.getId(),n);
        return obj;
      }
    };
    
    cmdLineNode.accept(v,null);
  }

  /**
   * Find a node by identifier.
   *
   * @param id The identifier of node to find.
   * @return Node with this id or null if not found.
   */
  public Node findNode(String id) {
    return nodeMap.get(id);
  }    


  /**
   * Parses the file named by the first argument, then prints the dumped node tree and the global
   * GUI properties.
   */
  public static void main(String[] args) throws Exception {
    String guie_filename = args[0];
    XMLElement xe = new XMLElement();
    BufferedReader br = 
      new BufferedReader(new InputStreamReader(
        new FileInputStream(guie_filename)));
    xe.parseFromReader(br);
    br.close();

    GuieDef guie = new GuieDef(xe);
    IVisitor v = new DumpVisitor();
    guie.getCmdLineDef().accept(v,null);
    System.out.println(v.toString());

    Properties globalGuiProps = guie.getGlobalGuiProperties();
    System.out.println("Global GUI properties:");
    globalGuiProps.list(System.out);
    System.out.println();
  }
}

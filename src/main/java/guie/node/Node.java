package guie.node;

import guie.GuieDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Node is the abstract class for tree nodes.
 */
public abstract class Node implements IVisitable
{
  // globals
  private static GuieDef guieDef;
  /**
   * Counter shared by all trees, so generated ids such as "$1" and "$2" never repeat within one
   * run.
   */
  private static int next_id = 1;
  
  /**
   * Must be called before any tree is built, because the Node constructor reads guieDef.
   */
  public static void setGuieDef(GuieDef gd) { guieDef = gd; }
  
  
  /**
   * createTree construct a parse tree from its root XMLElement.
   * It creates an instance for each child depending on its tag.
   * @param xe [XMLElement] the subtree XMLElement root
   * @return the parse tree
   */
  public static Node createTree(XMLElement xe, Node parent)
  {
    String type = xe.getTagName();
    Node node = null;
    
    // Unknown tags throw a RuntimeException instead of being skipped.
    if      (type.equals("sequence")) node = new SequenceNode(xe, parent);
    else if (type.equals("choice"))   node = new ChoiceNode(xe, parent);
    else if (type.equals("multi"))    node = new MultiNode(xe, parent);
    else if (type.equals("string"))   {
      node = new StringNode(xe, parent);
      // This runs after construction, so a separator set in a nested gui element or in the global
      // properties wins over this default.
      String smulti = node.getGuiProperty("multi", "no");
      boolean multi = "yes".equals(smulti) || "true".equals(smulti);
      // Multi-valued strings default to a space separator, and multi-valued files to a newline.
      if (multi) node._setGuiPropertyIfNull("separator", " ");
    }
    else if (type.equals("literal"))  node = new LiteralNode(xe, parent);
    else if (type.equals("file"))     {
      node = new FileNode(xe, parent);
      String smulti = node.getGuiProperty("multi", "no");
      boolean multi = "yes".equals(smulti) || "true".equals(smulti);
      if (multi) node._setGuiPropertyIfNull("separator", "\n");
    }
    else if (type.equals("integer"))  node = new IntegerNode(xe, parent);
    else if (type.equals("real"))     node = new RealNode(xe, parent);
    else if (type.equals("flag"))     node = new FlagNode(xe, parent);
    else throw new RuntimeException("createTree: type= " + type + "  not recognized!");
    
    return node;
  }
  
  
  
  
  final String tag;
  protected String id;    // identifier
  protected String prefix;  // prefix of the command line
  protected String name;  // name of the argument
  protected Properties guiProps;
  protected Node parent;
  // array for arguments 
  protected Node[] children;

  protected String info;     // information argument not to be shown
  protected boolean selected;
  protected String ifCond;

  
 /**
   * Constructor
   */
  protected Node(XMLElement xe, Node parent) 
  {
    this.parent = parent;
    this.tag = xe.getTagName();
    name   = xe.getProperty("name", "");
    prefix = xe.getProperty("prefix", "");    
    info   = xe.getProperty("info", "");
    ifCond = xe.getProperty("if", "");
    // id falls back to the prefix, then to the name; if all are empty, a generated "$n" id is
    // used.
    id     = xe.getProperty("id", xe.getProperty("prefix", name));
    if (id.length() == 0)
      id = "$" + (next_id++);
    
    // gui
    guiProps = new Properties(guieDef.getGlobalGuiProperties());
    // The label defaults to getName(), which is a virtual call made from the constructor, so a
    // subclass override runs before its own constructor code.
    if (null == guiProps.getProperty("label.text"))
      guiProps.setProperty("label.text", getName());    
    if (null == guiProps.getProperty("tip.text"))
      guiProps.setProperty("tip.text", "");    
    
    // create children
    Vector v = xe.getChildren();
    int childs = v.size();
    List<Node> arglist = new ArrayList<Node>();
    for (int i=0; i < childs; i++)
    {
      XMLElement s = (XMLElement) v.elementAt(i);
      String tag = s.getTagName();
      // gui child elements add properties to this node and are not made into nodes; every other
      // child becomes a subtree with this node as its parent.
      if ("gui".equals(tag))
        guieDef.addProperties("", s, guiProps);
      else
        arglist.add(createTree(s, this));
    }
    children = arglist.toArray(new Node[arglist.size()]);
  }
  
  
  public String getTag() { return tag; }
  
  
  /** return the node identifier string
   */
  public String getId() { return id; }
  
  
  /** return the node prefix string
   */
  public String getPrefix() { return prefix; }
  
  
  /** return the user-defined name
   */
  public String getName() { return name; }
  
  
  /**
   * A node counts as info if its own flag is "true" or "yes", or if any ancestor is info.
   */
  public boolean isInfo() { return info.equals("true") || info.equals("yes") || (parent!=null && parent.isInfo()); }
  
  
  public boolean getSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }
  
  
  public void setGuiProperties(Properties props) { this.guiProps = props; }
  public Properties getGuiProperties() { return guiProps; }
  
  
  /** return a GUI property as a String.
   * The GUI properties can be set in the parse tree (with the <gui> tag) or come from the global GUI properties.
   * The key is looked up as given, then as "tag.key", where tag is the XML tag ("sequence", "flag", etc) and 
   * key is the property name ("label.text", "tip.text", etc). Eg, "string.tip.text".
   * @param key the property name
   * @param default_value the default value if the requested property is not found
   * @return the GUI property as a string 
   */
  public String getGuiProperty(String key)
  { return getGuiProperty(key, null); }
  public String getGuiProperty(String key, String default_value)
  {
    // uses the Properties default mechanism to handle default props
    String p = guiProps.getProperty(key);
    // Tries the tag-qualified key second, e.g. "string.tip.text"; a key that already starts with
    // the tag is not prefixed again.
    if (p == null && !key.startsWith(tag + "."))
      p = guiProps.getProperty(tag + "." + key);
    if (p == null)
      p = default_value;
    return p;
  }
  /**
   * Applies only when neither this node nor the global defaults define the key.
   */
  private void _setGuiPropertyIfNull(String key, String value)
  { 
    String p = guiProps.getProperty(key);
    if (p == null)  
      guiProps.setProperty(key, value); 
  }
  
  
  public Node getParent() { return parent; }
  
  
  public String toString()
  {
    return tag + ": prefix='" + prefix + "' id='" + id + "' name='" + name + "'";
  }
  
  
  public String getIfCond() { return ifCond; }

}

/*
 * Walks a command-line definition tree and builds a Swing component for each node, returning a
 * Container from each visit so the parent can add it. The caller must pass null as the visit
 * argument. Each visit records its main component in the caller's specs map and under the node's
 * "_guiSource" property. Edits made through text fields, combo boxes, radio buttons, tabs and
 * check boxes write values and selection flags back into the nodes and then notify the single
 * ChangeListener through dispatchListeners. Text components are indexed by StringNode id so the
 * "select" button action can find them later.
 */
package guie;

import guie.node.BasicVisitor;
import guie.node.ChoiceNode;
import guie.node.FileNode;
import guie.node.FlagNode;
import guie.node.ListNode;
import guie.node.LiteralNode;
import guie.node.Node;
import guie.node.SequenceNode;
import guie.node.StringNode;
import guie.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class CmdLinePanelCreatorVisitor extends BasicVisitor {

  protected GuieDef guieDef; // The GUI definition
  protected JFrame jframe;   // The top-level frame
  /**
   * Holds only one listener: addChangeListener replaces any earlier one, and while it is null
   * dispatchListeners does nothing.
   */
  protected ChangeListener listener;

  // Get JTextComponent, given stringnode id
  private Map<String,JTextComponent> jtcMap = new HashMap<String,JTextComponent>();

  //
  // Check boxes of enclosing flag nodes, used as a stack.
  //
  private Stack<JCheckBox> jcheckBoxes = new Stack<JCheckBox>();

  //
  // Maps each created component to its Spec object.
  //
  private Map<Component,Spec> specs;

  //
  // DocListener - listener class which is added to StringNode
  //
  class DocListener implements DocumentListener {
    StringNode n; // the passed-in StringNode n
    JTextComponent tc; // TextComponent
    
    /**
     * A snapshot of the shared stack taken at construction, so later pushes or pops on the shared
     * stack do not change which boxes this listener updates.
     */
    Stack<JCheckBox> myJcheckBoxes = new Stack<JCheckBox>(); // copy of the enclosing check boxes
    
    DocListener(StringNode n, JTextComponent tc) {
      this.n = n;
      this.tc = tc;

      // Registers the field so _actionSelect can find it by node id. A later node with the same id
      // overwrites the entry.
      jtcMap.put(n.getId(), tc);

      myJcheckBoxes.addAll(jcheckBoxes);
    }

    // Method update
    private void update() {
      String text = tc.getText();
      // The node's value is the raw text, but selection uses the trimmed text. For example, "  "
      // is stored as the value while the node becomes unselected.
      n.setValue(text);
      boolean select = text.trim().length() > 0;

      n.setSelected(select);

      if (select) {

        Node parent = n.getParent();
        String id = n.getId();
        // Climbs through consecutive ChoiceNode ancestors and marks each child id as chosen in its
        // parent. For a string inside choice A, which sits inside choice B, this calls
        // A.setSelected(stringId) and then B.setSelected(A.id). The climb stops at the first
        // ancestor that is not a ChoiceNode.
        while (parent instanceof ChoiceNode) {

          ChoiceNode choiceNode = (ChoiceNode)parent;
          choiceNode.setSelected(id, select);
          id = parent.getId();
          parent = choiceNode.getParent();
        }
        // A non-empty text ticks every enclosing check box in the snapshot, not just the innermost
        // one.
        for (JCheckBox jcheckBox : myJcheckBoxes)
          jcheckBox.setSelected(select);
        
      }
      else {
        // Not selected, so propagate to the direct parent ChoiceNode and the innermost check box
        Node parent = n.getParent();
        String id = n.getId();

        // Clearing is narrower than selecting: only the direct parent choice is updated, and only
        // the top of the check box snapshot is unticked, so outer choices and boxes keep their
        // state.
        if (parent instanceof ChoiceNode) {

          ChoiceNode choiceNode = (ChoiceNode)parent;
          choiceNode.setSelected(id, select);
        }
        if (myJcheckBoxes.size() > 0)
          myJcheckBoxes.peek().setSelected(select);
      }
      
      // Fires after the node's value and selection are updated, so the listener sees the new
      // state.
      dispatchListeners(n);
    }

    /**
     * All three document events recompute from the full current text, so the result does not
     * depend on which kind of edit happened.
     */
    public void changedUpdate(DocumentEvent e) { update(); }
    public void insertUpdate(DocumentEvent e) { update(); }
    public void removeUpdate(DocumentEvent e) { update(); }
  }

  public CmdLinePanelCreatorVisitor(GuieDef guieDef, 
      JFrame jframe, Map<Component,Spec> specs) {

    this.guieDef = guieDef;
    this.jframe = jframe;
    this.specs = specs;

    // The root node's "_guiSource" is the frame itself, while every other node points to the
    // widget built for it.
    jtcMap.clear();

    Node cmdLineNode = guieDef.getCmdLineDef();
    cmdLineNode.getGuiProperties().put("_guiSource", jframe);
  }

  //
  // Registers the single change listener and notifies it
  //
  public void addChangeListener(ChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Wraps the changed node as the ChangeEvent source. Callers pass either the node that changed or
   * the choice or sequence that owns it.
   */
  public void dispatchListeners(Node node) {
    if (listener != null) {
      ChangeEvent changeEvent = new ChangeEvent(node);
      listener.stateChanged(changeEvent);
    }
  }

  //
  // The visitXXX methods return a java.awt.Container
  //

  // Method visitNode
  //
  // This is mainly used for debugging, as it should never be called!
  // It is called if none of the derived nodes define a visitXXX
  // method.
  //
  @Override
  protected Object visitNode(Node n, Object o) {
    System.out.println("!!!!!! visitNode called: n=" + n); 
    // Returns the passed argument unchanged, which is null under the visit contract, so a caller
    // casting the result gets null.
    return o;
  }

  // Method visitChoice
  @Override
  public Object visitChoice(ChoiceNode n, Object o) {
    Guie.debug(1, "visitChoice: " + n);

    int ii;
    // The container is a JTabbedPane when panel.axis is "tabbed", otherwise a JPanel laid out by
    // that axis.
    Container container = _getListNodeContainer(n, o);
    n.getGuiProperties().put("_guiSource", container);
    // The spec is keyed by the container, but "_guiSource" may be replaced below by the combo box.
    specs.put(container, new Spec(n));

    Node[] children = n.getChildren();

    String numsel = n.getNumSel();
    List preselect = n.getPreSelect();

    // Every preselected child is marked chosen in n, and selected_index ends at the last match.
    // With children a, b, c and preselect [a, c], both are marked and the index is 2.
    int selected_index = -1;
    for (int i = 0; i < children.length; i++) {
      Node node = children[i];
      if (preselect.contains(node.getId())) {
        n.setSelected(node.getId(), true);
        selected_index = i;
      }
    }

    if ("1".equals(numsel)) {

      // Without a preselection the first child becomes the shown and selected one.
      if (selected_index < 0)
        selected_index = 0;

      // With numsel "1" the shown child, the first one unless preselected, is the one selected.
      if (children.length > 0)
        n.setSelected(children[selected_index].getId(), true);

      // Taken when getAllLiterals is true, which is what makes the LiteralNode casts below hold.
      if (n.getAllLiterals()) {
        // All of our children are LiteralNode-only.  Implement using
        // a choice list.

        JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpanel.add(new JLabel(n.getGuiProperty("label.text")));

        DefaultComboBoxModel cbm = new DefaultComboBoxModel();

        for (ii = 0; ii < children.length; ii++) {
          LiteralNode literal = (LiteralNode)children[ii];
          // The LiteralNode objects themselves are the combo items, so their string form is what
          // the list displays.
          cbm.addElement(literal);
        }
        final JComboBox jcb = new JComboBox(cbm);
        n.getGuiProperties().put("_guiSource", jcb);
        // The initial index is set before the action listener is attached, so building the panel
        // does not dispatch an event.
        jcb.setSelectedIndex(selected_index);
        _setTip(jcb, n);
        jcb.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        jpanel.add(new JScrollPane(jcb));

        jcb.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            int i = jcb.getSelectedIndex();
            // With numsel "1" setSelected clears the previously chosen child.
            n.setSelected(children[i].getId(), true);
          
            dispatchListeners(n);
          }
        });
        container.add(jpanel);
      }
      else if (container instanceof JTabbedPane) {

        JTabbedPane tabbed = (JTabbedPane)container;
          
        for (ii = 0; ii < children.length; ii++) {
          Node node = children[ii];
          // Each child is marked selected before it is visited so its own widgets see the right
          // state; only the shown tab starts selected.
          node.setSelected(ii == selected_index);
            
          // Children are built with a null argument, so each creates its own container.
          Container ch_container = (Container)node.accept(this, null);
          JPanel jpanel = new JPanel();
          _setLayout(jpanel, "left");
          jpanel.add(ch_container);
          _setTip(jpanel, node);
            
          tabbed.addTab(node.getName(), jpanel);
        }
        // The starting tab is chosen before the change listener is attached, so no event fires
        // during construction.
        tabbed.setSelectedIndex(selected_index);
        tabbed.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            int selected_index = tabbed.getSelectedIndex();
            Node[] children = n.getChildren();
            for (int i=0; i < children.length; i++) {
              Node node = children[i];
              // Both records are kept in step: n's per-id choice and each child's own selected
              // flag, true only for the visible tab.
              n.setSelected(node.getId(), i==selected_index);
              node.setSelected(i == selected_index);
            }
            dispatchListeners(n);
          }
        });
      }
      else {

        // The ButtonGroup keeps exactly one radio button visually on. The listener below mirrors
        // that choice into the nodes.
        ButtonGroup bgroup = new ButtonGroup();
        for (ii = 0; ii < children.length; ii++) {
          Node node = children[ii];

          JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

          final JRadioButton rb = new JRadioButton();
          // The child id is stored as the action command so the listener can tell which child this
          // button stands for.
          rb.setActionCommand(node.getId());
          node.setSelected(ii == selected_index);
          n.setSelected(node.getId(), ii == selected_index);
          rb.setSelected(ii == selected_index);

          bgroup.add(rb);
          jpanel.add(rb);

          // The child's widgets sit in the same row to the right of its radio button.
          Container ch_container = (Container)node.accept(this, null);
          jpanel.add(ch_container);
          container.add(jpanel);

          rb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Node[] children = n.getChildren();

              // Make sure only 1 choice is selected
              for (int i = 0; i < children.length; i++) {
                Node child = children[i];
                String child_id = child.getId();
                // Compares ids, so the clicked child becomes the only selected child, both in n
                // and in each child's own flag.
                boolean select = child_id.equals(rb.getActionCommand());
                child.setSelected(select);
                n.setSelected(child_id, select);
              }
              // Dispatches with the clicked child as the source, not the choice node.
              dispatchListeners(node);
            }
          });
        }
      }
    }
    else if ("*".equals(numsel) || "+".equals(numsel)
        || "?".equals(numsel)) {
      
      // For "*", "+" and "?" no selector widget is built. Selection comes only from the children's
      // own widgets, such as text edits propagated by DocListener.
      for (ii = 0; ii < children.length; ii++) {
        Node node = children[ii];
        JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        Container ch_container = (Container)node.accept(this, null);
        jpanel.add(ch_container);
        container.add(jpanel);
      }
    }
    else {
      // Any numsel other than "1", "*", "+" or "?" aborts the build.
      throw new RuntimeException("Internal error: numsel=" + numsel);
    }
    _setBorder(container, n);

    // Any push button is added last, after all child widgets.
    _setButtons(container, n);

    return container;
  }

  // Method visitSequence
  @Override
  public Object visitSequence(SequenceNode n, Object o) {
    Guie.debug(1, "visitSequence: " + n);

    Container container = _getListNodeContainer(n, o);
    n.getGuiProperties().put("_guiSource", container);
    specs.put(container, new Spec(n));

    Node[] children = n.getChildren();
    if (container instanceof JTabbedPane) {
      JTabbedPane tabbed = (JTabbedPane)container;
      for (int ii = 0; ii < children.length; ii++) {
        Node node = children[ii];
        // Only the first tab's node starts selected, matching setSelectedIndex(0) below.
        node.setSelected(ii == 0);

        Container ch_container = (Container)node.accept(this, null);
        JPanel jpanel = new JPanel();
        _setLayout(jpanel, "left");
        jpanel.add(ch_container);
        _setTip(jpanel, node);

        tabbed.addTab(node.getName(), jpanel);
        // The tab header tooltip uses the raw tip.text, while _setTip gives the tab body the
        // formatted tip.
        tabbed.setToolTipTextAt(ii, node.getGuiProperty("tip.text"));
      }
      tabbed.setSelectedIndex(0);
      tabbed.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          int index = tabbed.getSelectedIndex();
          Node[] children = n.getChildren();
          for (int i=0; i < children.length; i++) {
            Node node = children[i];
            // Switching tabs makes only the visible child selected. The sequence itself has no
            // per-id record to update.
            node.setSelected(i == index);
          }
          dispatchListeners(n);
        }
      });
    }
    else {
      // Without tabs, child containers are appended directly, with no wrapping row panel.
      for (int ii = 0; ii < children.length; ii++) {
        Node node = children[ii];

        Container ch_container = (Container)node.accept(this, null);
        container.add(ch_container);
      }
    }

    _setButtons(container, n);

    return container;
  }

  // Method visitString
  @Override
  public Object visitString(StringNode n, Object o) {

    // Literal nodes are handled by visitLiteral.
    assert !(n instanceof LiteralNode);
    Guie.debug(1, "visitString: " + n);

    JTextComponent tc;
    // This panel already holds the label, so the text component and any buttons follow it.
    Container container = _getNodeContainer(n, o);

    Object val = n.getValue();
    // A null value is shown as empty text.
    String str = val == null ? "" : val.toString();

    Dimension dim = _getDimension(n); // get the dimension (width,height)
    // Height defaults to 1, so only an explicit height of 2 or more gives a text area.
    if (dim.height <= 1) {
      // Single-line text field

      if (str.length() > 0) {
        // A positive width sets the column count. Otherwise the field sizes itself to the initial
        // text.
        if (dim.width > 0)
          tc = new JTextField(str, dim.width);
        else
          tc = new JTextField(str);
      }
      else {
        tc = new JTextField(dim.width);
      }
      container.add(tc);
    }
    else {
      // Text Area

      if (dim.width <= 0) dim.width = 1;

      // Text starting with "<html" is shown in an HTML editor pane. Its text is set below,
      // together with the plain area's text.
      if (str.startsWith("<html")) {

        tc = new JEditorPane("text/html", "");

        // Set the component's size to the font's size * width/height
        FontMetrics fm = tc.getFontMetrics(tc.getFont());
        // Sizes from the font, not from columns. With an 'H' 8px wide, a 16px line height, width
        // 40 and height 5, the preferred size is 320 by 80.
        tc.setPreferredSize(new Dimension(fm.charWidth('H')*dim.width,
              fm.getHeight() * dim.height));
            
      }
      else
        tc = new JTextArea(dim.height, dim.width);

      tc.setText(str);

      // Put a bit of space between the text and border
      tc.setMargin(new Insets(7, 4, 4, 7));

      // Both scroll bars are always shown, and the scroll pane, not the text component, goes into
      // the container.
      JScrollPane scrollPane = new JScrollPane(tc, 
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      container.add(scrollPane);
    }
    // Points at the text component itself, so code using "_guiSource" gets the editable widget
    // rather than its scroll pane.
    n.getGuiProperties().put("_guiSource", tc);
    specs.put(tc, new Spec(n));

    // get font from the string node
    String font_str = n.getGuiProperty("font", "monospaced");
    // Font.decode parses strings such as "monospaced-bold-12". The default is plain monospaced.
    Font font = Font.decode(font_str);
    Guie.debug(2, "node name= " + n.getName() + " -> font=" + font);
    tc.setFont(font);

    tc.setEditable(!n.isInfo()); // info means non-editable
    // Shows the text from its start rather than leaving the caret at the end.
    tc.setCaretPosition(0); // Begin at start of text field
    _setTip(tc, n);

    tc.setAlignmentX(JComponent.LEFT_ALIGNMENT);

    // Attached after the initial text is set, so the starting value does not run
    // DocListener.update or fire a dispatch.
    tc.getDocument().addDocumentListener(new DocListener(n, tc));

    // add the "..." button which is immediately after the TextComponent
    // which is added above to the container
    if (n instanceof FileNode) {
      final FileNode fn = (FileNode)n;
      // The browse button is added right after the text component, so it appears to its right.
      final JTextComponent ftc = tc;
      JButton b = new JButton("...");
      container.add(b);
      b.setToolTipText("Browse filesystem");

      b.addActionListener(new ActionListener() {

        // The following are unique to this ActionListener ...
        String desc = fn.getGuiProperty("description");
        String ext = fn.getGuiProperty("ext");
        String selmode = fn.getGuiProperty("selmode");
        String smulti = fn.getGuiProperty("multi");
        // Only "yes" or "true" allow picking several files.
        boolean multi = "yes".equals(smulti) || "true".equals(smulti);
        String separator = fn.getGuiProperty("separator");

        Util.FileFilter ff = new Util.FileFilter(ext, desc);
        File startDirectory = null;

        private Preferences prefs = null;
        private void getPreferences() {
          if (prefs == null) {
            try {
              // Any failure, for example in an environment without preference storage, leaves
              // prefs null. Start directory loading and saving are then skipped.
              prefs = Preferences.userNodeForPackage(CmdLinePanelCreatorVisitor.class);
            }
            catch (Throwable ex) {
              System.out.println("Error getting prefs (perhaps a restricted env)");
            }
          }
        }

        private void getStartDirectory() {
          getPreferences();
          if (startDirectory == null && prefs != null) {
            // The last-used directory is stored per node under the node id followed by
            // "directory".
            String key = fn.getId() + "directory";
            String dir = prefs.get(key, null);
            if (dir != null) {
              File file = new File(dir);
              // A stored path that is no longer a directory is ignored.
              if (file.isDirectory())
                startDirectory = file.getAbsoluteFile();
            }
          }
        }

        private void updateStartDirectory() {
          getPreferences();
          if (startDirectory != null && prefs != null) {
            String key = fn.getId() + "directory";
            prefs.put(key, startDirectory.getAbsolutePath());
            try {
              prefs.flush();
            }
            catch (BackingStoreException e) {
              e.printStackTrace();
            }
          }
        }

        public void actionPerformed(ActionEvent e) {
          getStartDirectory();

          // Any selmode other than the two named values browses files only.
          int mode = JFileChooser.FILES_ONLY;
          if ("directories-only".equals(selmode))
            mode = JFileChooser.DIRECTORIES_ONLY;
          else if ("files-and-directories".equals(selmode))
            mode = JFileChooser.FILES_AND_DIRECTORIES;

          String[] sel = Util.selectFile("Open", startDirectory, mode, multi, ff);
          if (sel != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sel.length; i++) {
              // Picked paths are joined with the separator property. For example, /a and /b with
              // ";" become "/a;/b".
              if (sb.length() > 0) sb.append(separator);
              sb.append(sel[i]);
            }
            // Setting the text runs the DocListener, so the node value, selection and listener
            // update as they do for typing.
            ftc.setText(sb.toString());
            startDirectory = Util.getSelectFileDirectory();
            // The directory is saved only after a selection, so cancelling keeps the previous
            // start directory.
            updateStartDirectory();
          }
        }
      });
    }

    _setButtons(container, n);

    return container;
  }

  // Method visitLiteral
  @Override
  public Object visitLiteral(LiteralNode n, Object o) {

    Guie.debug(1, "visitLiteral: " + n);
    // A literal gets only a panel with its label (label.text, or else its prefix) plus any push
    // button. It has no input widget.
    Container container = _getNodeContainer(n, o);
    _setButtons(container, n);
    return container;
  }

  //
  // When visiting a flag node, we add a checkbox whose action
  // notifies the change listener.
  //
  @Override
  public Object visitFlag(final FlagNode node, Object o) {
    Guie.debug(1, "visitFlag: " + node);

    JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JCheckBox jcheckBox = new JCheckBox(node.getName());
    // Puts the node name to the left of the box.
    jcheckBox.setHorizontalTextPosition(SwingConstants.LEFT);


    _setTip(jcheckBox, node);
    jpanel.add(jcheckBox);
    _setButtons(jpanel, node);

    jcheckBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
    jpanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    jcheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only notifies. The flag node's own state is not written here, and the box is mapped to
        // the node through specs.
        dispatchListeners(node); // update any widgets to be dependent on 
          // the checkbox
      }
    });
    // The spec is keyed by the check box, not by the returned panel.
    specs.put(jcheckBox, new Spec(node));
    return jpanel;
  }
  
  // Method _getDimension
  protected static Dimension _getDimension(StringNode n) {

    // Width defaults to 0 and height to 1. An unparsable value keeps the Dimension default of 0,
    // so a bad height like "abc" gives 0, which still counts as single-line.
    Dimension dim = new Dimension();
    String sw = n.getGuiProperty("width");
    String sh = n.getGuiProperty("height");
    try {
      dim.width = sw == null ? 0 : Integer.parseInt(sw);
    }
    catch (NumberFormatException ex) {
      System.err.println("warning: invalid width property.");
    }
    try {
      dim.height = sh == null ? 1 : Integer.parseInt(sh);
    }
    catch (NumberFormatException ex) {
      System.err.println("warning: invalid height property.");
    }
    return dim;
  }

  protected Container _getListNodeContainer(ListNode n, Object o) {
    Container container = (Container)o;
    // Containers are always created fresh. Visits expect null and ignore any container passed in.
    assert container == null;
    String axis = n.getGuiProperty("panel.axis");
    if ("tabbed".equals(axis))
      container = new JTabbedPane();
    else {

      container = new JPanel();
      JPanel jpanel = (JPanel)container;
      jpanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

      _setLayout(jpanel, axis);
    }
    // Both JTabbedPane and JPanel are JComponents, so the cast holds.
    _setTip((JComponent)container, n);
    _setBorder(container, n);
    return container;
  }

  // Method _getNodeContainer
  protected Container _getNodeContainer(Node n, Object o) {
    Container container = (Container)o;
    assert container == null;
    // Always a new JPanel, so both instanceof checks below succeed.
    container = new JPanel();

    if (container instanceof JPanel) {
      JPanel jpanel = (JPanel)container;

      _setLayout(jpanel, "left");

      // The label is added first, so it precedes the node's widgets in the left-aligned flow.
      _setLabel(jpanel, n);
    }
    if (container instanceof JComponent)
      ((JComponent)container).setAlignmentX(Container.LEFT_ALIGNMENT);

    _setTip((JComponent)container, n);
    _setBorder(container, n);
    return container;
  }


  private static void _setTip(final JComponent jc, Node node) {

    // The background is captured once, at setup, and restored on focus loss and on hover exit.
    Color bgColor = jc.getBackground();
    
    // Focusable components turn cyan while they hold focus.
    if (jc.isFocusable()) {
      jc.addFocusListener(new FocusAdapter() {
        Color selColor = Color.CYAN;
        @Override
        public void focusGained(FocusEvent e) {
          jc.setBackground(selColor);
        }
        @Override
        public void focusLost(FocusEvent e) { jc.setBackground(bgColor); }
      });
    }

    // With no tip text, the method returns before the hover setup, so hover.color only takes
    // effect on nodes that have a tip.
    String tip = node.getGuiProperty("tip.text").trim();
    if (tip.length() == 0) return;

    String format = node.getGuiProperty("tip.format", "").trim();

    // wrap html tip with standard framing
    if (format.equals("html")) {
      // With "html" format the tip is wrapped in a one-cell table whose style defaults to a 300px
      // width, which makes long tips wrap.
      String DEFAULT_STYLE = "width: 300px; border-spacing: 4px;";

      String style = node.getGuiProperty("tip.style", DEFAULT_STYLE).trim();

      StringBuffer html = new StringBuffer();
      html.append("<html>");
      String border = node.getGuiProperty("tip.border", "0").trim();
          html.append("<table style=\"" + style + 
            "\" border=\"" + border + "\"><tbody><tr><td>");

          html.append(tip);
          html.append("</td></tr></tbody></table>");

      html.append("</html>");

      jc.setToolTipText(html.toString());
    }
    else jc.setToolTipText(tip);

    
    // The following adds a colored background when user hovers

    String hover = node.getGuiProperty("hover.color", "").trim();
    // hover.color uses Color.decode syntax, for example "#FFCC00". The check for Container always
    // passes for a JComponent, so only tabbed panes are excluded.
    if (hover.length() > 0
        && jc instanceof Container && !(jc instanceof JTabbedPane)) {
      try {
        final Color hoverColor = Color.decode(hover);
        jc.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseEntered(MouseEvent e) {
            // Hover colour is skipped while the component has focus, so the cyan focus colour is
            // not overwritten.
            if (!jc.isFocusOwner())
              jc.setBackground(hoverColor);
          }
          @Override
          public void mouseExited(MouseEvent e) {
            if (!jc.isFocusOwner())
              jc.setBackground(bgColor);
          }
        });
      }
      catch (NumberFormatException ex) {
      }
    }
  }

  // Method _setLabel. Adds a label from label.text, or else from the
  // node's prefix, if non-empty.
  private static void _setLabel(JPanel jpanel, Node node) {

    String label = node.getGuiProperty("label.text").trim();
    if (label.length() == 0)
      label = node.getPrefix();
    // With neither label.text nor a prefix, no label is added.
    if (label.length() == 0) return;

    JLabel jlabel = new JLabel(label);
    _setTip(jlabel, node);
    jpanel.add(jlabel);
  }

  // Method _setBorder
  private static void _setBorder(Container container, Node node) {

    if (container instanceof JPanel) {
      JPanel jpanel = (JPanel)container;
      String border = node.getGuiProperty("panel.border");
      border = border.trim();
      // "no" or an empty value means no border. "-", "yes" or "true" give a titled border with no
      // title. Any other value becomes the title, so "Options" draws a border captioned Options.
      if (border.equals("no")) return;
      if (border.equals("")) return;
      if (border.equals("-") || border.equals("yes") || 
	  border.equals("true"))
	border = "";
      jpanel.setBorder(BorderFactory.createTitledBorder(border));
    }
  }

  // Method _setLayout
  //
  // Possible values are:
  //   left
  //   horizontal
  //   vertical 
  //
  private static void _setLayout(JPanel jpanel, String axis) {

    // An unknown axis only prints a warning and keeps the panel's existing layout.
    axis = axis.trim();
    if ("left".equals(axis))
      jpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    else if ("horizontal".equals(axis))
      jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.LINE_AXIS));
    else if ("vertical".equals(axis))
      jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.Y_AXIS));

    else
      System.out.println("warning: _setLayout with axis=[" + axis + "]");
  }

  // Method _setButtons
  //
  // If a push button has been defined, then it is added to the
  // container.
  private void _setButtons(Container container, final Node node) {

    String name = node.getGuiProperty("button.name");
    // Nodes without button.name get no button, so the container is left unchanged.
    if (name == null) return; // no button defined


    final JButton jbutton = new JButton(name);
    jbutton.setToolTipText(node.getGuiProperty("button.tip.text"));

    jbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String name = node.getGuiProperty("button.name");

        // The action is read on each click, not when the button is built.
        String action = node.getGuiProperty("button.action"); // get at runtime
        Guie.debug(2, "button:  name=" + name + "  action=" + action);
        
        // Only "select" and "view" are recognized. Anything else shows a message dialog.
        if (action.equals("select")) _actionSelect(node, jbutton);
        else if (action.equals("view")) _actionView(node, jbutton);

        else {
          Guie.debug(2, "action not recognized: " + action);
          JOptionPane.showMessageDialog(jframe,
              "action not recognized: " + action);
        }
      }
    });
    container.add(jbutton);
  }

  // Shows the button.view.contents text in a non-modal dialog
  private void _actionView(Node node, JComponent jcomp) {

    String contents = node.getGuiProperty("button.view.contents",
    "view.contents: attribute undefined");

    int cols, rows;
    // System command substitution runs before display. Its failure is reported and the dialog is
    // not shown.
    try {contents = guieDef.replaceSystemCommands(contents);
      cols = 0;
      rows = 0;
    }
    catch(Exception ex) {JOptionPane.showMessageDialog(jframe, ex.getMessage());
      return;
    }  

    JTextArea ta;
    // Both rows and cols must parse. If either fails, the area falls back to sizing itself to the
    // contents.
    try { rows = Integer.parseInt(node.getGuiProperty("button.view.rows", ""));
      cols = Integer.parseInt(node.getGuiProperty("button.view.cols", ""));

      ta = new JTextArea(contents, rows, cols);
    }
    catch (NumberFormatException ex) { ta = new JTextArea(contents); }

    ta.setEditable(false);
    String font_str = node.getGuiProperty("button.view.font", "monospaced");
    Font font = Font.decode(font_str);
    ta.setFont(font);

    Object[] array = {	new JScrollPane(ta) };
    String diag_title = "View";
    BaseDialog form = new BaseDialog(null,
                                     diag_title, 1, array);
    // Non-modal, so the view stays open while the main window is used.
    form.setModal(false);
    form.activate();
    form.pack();
    // Compares version strings as text, so "1.6" ranks above "1.5" and "1.4.2" below it.
    if (Guie.javaVersion().compareTo("1.5") >= 0)
      form.setLocationRelativeTo(jcomp);
    else form.setLocationRelativeTo(jframe);
    form.setVisible(true);
  }
    
  // Lets the user pick values from button.select.list into the node's text component
  private void _actionSelect(Node gnode, JComponent jcomp) {

    // The select action needs a text component, and only visitString registers one in jtcMap.
    if (!(gnode instanceof StringNode)) {
      JOptionPane.showMessageDialog(jframe, "select action only works on string nodes");
      return;
    }
    final StringNode node = (StringNode)gnode;
    final JTextComponent jtc = jtcMap.get(node.getId());
    
    if (jtc == null) {
      JOptionPane.showMessageDialog(jframe,
                                    "JTextComponent not found for id=" + node.getId());
      return;
    }

    String list = node.getGuiProperty("button.select.list", "").trim();
    // The option list may contain system commands, which are substituted first. A failure reports
    // the error and aborts.
    try {list = guieDef.replaceSystemCommands(list);
    }
    catch(Exception ex) {JOptionPane.showMessageDialog(jframe, ex.getMessage());
      return;
    }   
    if (list.length() == 0) return;
    
    String list_separator = node.getGuiProperty("button.select.separator", ",");
    String multi = node.getGuiProperty("button.select.multi", "no");

    // The separator is a regular expression. With the default ",", the list "a,b,c" gives the
    // items a, b and c.
    final String[] strings = list.split(list_separator);
    
    // Kept so a cancelled dialog can put the text back.
    String save_text = jtc.getText(); // save J-text-components value
    // (in case of cancel)
    final JList jlist = new JList(strings); 
    // With empty text, the first item is preselected and written into the field at once, which
    // runs the DocListener.
    if (save_text.trim().length() == 0) {   
      jlist.setSelectedIndex(0);
      jtc.setText(strings[0]);
    }

    boolean bmulti = multi.equals("yes") || multi.equals("true");
    if (bmulti) {
      String separator = node.getGuiProperty("separator");
      assert separator != null;

      // compute select indices from the current text
      // and add indices to multiple selected jlist 
      
      String[] curr_sel = save_text.split("(" + separator + ")+");

      int[] indices = new int[curr_sel.length];
      // Each current entry is matched against the items by exact string equality to find its list
      // index.
      for (int i=0; i < curr_sel.length; i++) {
        for (int j=0; j < strings.length; j++) {
          if (curr_sel[i].equals(strings[j]))
            indices[i] = j;
        }
      }
      jlist.setSelectedIndices(indices);
    }
    else {
      jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Single mode selects the item equal to the whole current text and scrolls to it. If nothing
      // matches, the selection is left as it is.
      jlist.setSelectedValue(save_text, true);
    }

    jlist.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        Object[] sel = jlist.getSelectedValues();
        
        StringBuffer sb = new StringBuffer();
        
        // Selected values are joined with the separator property, as the line splits them.
        String separator = node.getGuiProperty("separator", " ");
        for (int i=0; i < sel.length; i++)
          sb.append((i > 0 ? separator : "") + sel[i]);
        jtc.setText(sb.toString());
      }
    });
    
    Object[] array = {	new JScrollPane(jlist) };
    
    String diag_title = "Select"; 
    BaseDialog form = new BaseDialog(jframe,
                                     diag_title, 3, array);
    form.activate();
    form.pack();
    
    if (Guie.javaVersion().compareTo("1.5") >= 0)
      form.setLocationRelativeTo(jcomp);
    else form.setLocationRelativeTo(jframe);
    form.setVisible(true);
    
    // When setVisible returns, a dialog that was not accepted restores the saved text, undoing the
    // live updates made while choosing.
    if (!form.accepted()) jtc.setText(save_text);
  }
}

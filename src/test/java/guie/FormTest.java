/*
 * Checks how the main form turns field, checkbox, combo box and tab input into the command line
 * shown in the buttons panel, when Execute is enabled, and how a run reports its output. Each test
 * builds a frame from an inline XML definition with Forms.build, changes components on the event
 * thread and reads the command line back through Forms.line. Fields are addressed by their
 * position among all JTextFields of the content pane, in depth-first tree order. The last two
 * tests start a real echo command, and stdouts also swaps System.out and the static Guie.stdouts
 * flag, restoring both afterwards.
 */
package guie;

import static guie.Forms.all;
import static guie.Forms.build;
import static guie.Forms.edt;
import static guie.Forms.line;
import static guie.Forms.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import guie.node.ChoiceNode;
import guie.util.OutErrStatusWindow;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class FormTest {

  /**
   * One echo command with one string argument that has no prefix; StartTest also feeds this text
   * to a child process on standard input.
   */
  static final String ECHO =
      "<guie><cldef><sequence prefix=\"echo\" name=\"echo\"><string name=\"words\"/></sequence></cldef></guie>";

  /**
   * Indexes count text fields depth-first in tree order, so a field added earlier in a definition
   * shifts the index of every later one.
   */
  private static JTextField field(JFrame f, int i) {
    return all(f.getContentPane(), JTextField.class).get(i);
  }

  private static void type(JFrame f, int i, String text) throws Exception {
    // setText fires the document listeners on the same call, so by the time edt returns the
    // command line has already been rebuilt.
    edt(() -> field(f, i).setText(text));
  }

  @Test
  public void emptyFieldsOpenAndFill() throws Exception {
    JFrame f = build(ECHO);
    // An empty string argument leaves only the command's prefix.
    assertEquals("echo", line(f));
    // Execute stays off while the required string is empty.
    assertFalse(panel(f).execute_b.isEnabled());
    type(f, 0, "hello world");
    // A value containing a space is quoted on the command line.
    assertEquals("echo \"hello world\"", line(f));
    assertTrue(panel(f).execute_b.isEnabled());
  }

  @Test
  public void lineRules() throws Exception {
    JFrame f = build("<guie><cldef><sequence prefix=\"cmd\" name=\"cmd\">"
        + "<flag prefix=\"-v\"/>"
        + "<choice name=\"mode\"><literal name=\"fast\" prefix=\"--fast\"/><literal name=\"slow\" prefix=\"--slow\"/></choice>"
        + "<string prefix=\"--tags\" name=\"tags\"><gui multi=\"yes\" separator=\",\"/></string>"
        + "</sequence></cldef></guie>");
    // The unchecked flag is left out and the choice starts on its first literal, giving --fast.
    assertEquals("cmd --fast", line(f));
    edt(() -> first(f, JCheckBox.class).doClick());
    edt(() -> first(f, JComboBox.class).setSelectedIndex(1));
    // The separator splits "a,b c" into a and "b c"; only the second piece is quoted, because it
    // holds a space.
    type(f, 0, "a,b c");
    assertEquals("cmd -v --slow --tags a \"b c\"", line(f));
    // A second click unchecks the flag, so -v drops out again.
    edt(() -> first(f, JCheckBox.class).doClick());
    assertEquals("cmd --slow --tags a \"b c\"", line(f));
  }

  private static <T> T first(JFrame f, Class<T> type) {
    return Forms.first(f.getContentPane(), type);
  }

  @Test
  public void emptyTabsAreMissing() throws Exception {
    JFrame f = build("<guie><cldef><sequence prefix=\"echo\" name=\"echo all\">"
        + "<string prefix=\"--who\" name=\"who\"/>"
        + "<choice prefix=\"--as\" name=\"as\"><gui><panel axis=\"tabbed\"/></gui>"
        + "<string name=\"user\"/><string name=\"group\"/></choice>"
        + "</sequence></cldef></guie>");
    type(f, 0, "alice");
    // While no tab's field is filled, the choice shows as "(as?)" and blocks Execute.
    assertEquals("echo --who alice (as?)", line(f));
    assertFalse(panel(f).execute_b.isEnabled());
    assertEquals(2, first(f, JTabbedPane.class).getTabCount());
    // Index 0 is the who field and the two tabs hold 1 (user) and 2 (group); filling group picks
    // that tab and gives --as staff.
    type(f, 2, "staff");
    assertEquals("echo --who alice --as staff", line(f));
    assertTrue(panel(f).execute_b.isEnabled());
  }

  // The choice's state agrees with the preselected entry and tab that are shown
  @Test
  public void preselectedChildIsSelected() throws Exception {
    GuieDef def = Forms.def("<guie><cldef><sequence name=\"s\">"
        + "<choice id=\"c\" preselect=\"b\"><literal name=\"a\"/><literal name=\"b\"/></choice>"
        + "<choice id=\"t\" preselect=\"y\"><gui><panel axis=\"tabbed\"/></gui>"
        + "<string name=\"x\"/><string name=\"y\"/></choice></sequence></cldef></guie>");
    // Building the form is enough to apply the preselection to the definition's nodes; the frame
    // is never shown.
    edt(() -> new Guie(def, new JFrame()));
    ChoiceNode c = (ChoiceNode) def.findNode("c"), t = (ChoiceNode) def.findNode("t");
    assertTrue(c.getSelected("b"));
    assertFalse(c.getSelected("a"));
    assertTrue(t.getSelected("y"));
    assertTrue(def.findNode("y").getSelected());
    assertFalse(def.findNode("x").getSelected());
  }

  @Test
  public void numbersAreChecked() throws Exception {
    JFrame f = build("<guie><cldef><sequence prefix=\"ls\" name=\"ls\">"
        + "<integer prefix=\"--width\" name=\"width\" min=\"10\" max=\"200\"/>"
        + "<real name=\"ratio\" min=\"0\" max=\"1\"/></sequence></cldef></guie>");
    // 500 is above max 200 and 5 is below min 10, so both give the quoted out-of-range marker; abc
    // is not a number; only 50 passes.
    String[][] cases = {
      { "500", "ls --width \"(out of range!)\"" },
      { "5", "ls --width \"(out of range!)\"" },
      { "abc", "ls --width (Invalid!)" },
      { "50", "ls --width 50" },
    };
    for (String[] c : cases) {
      type(f, 0, c[0]);
      assertEquals(c[1], line(f));
      // The input is the failure message, so a failing case names the value that broke it.
      assertEquals(c[0], c[0].equals("50"), panel(f).execute_b.isEnabled());
    }
    type(f, 1, "0.5");
    // The real has no prefix, so its value is added bare after the width.
    assertEquals("ls --width 50 0.5", line(f));
    type(f, 1, "2");
    // 2 is above the real's max of 1, which turns Execute off again.
    assertFalse(panel(f).execute_b.isEnabled());
  }

  @Test
  public void executeShowsOutput() throws Exception {
    JFrame f = build(ECHO);
    type(f, 0, "hi");
    edt(() -> panel(f).execute_b.doClick());
    OutErrStatusWindow oe = null;
    // The output window is found by scanning the visible windows, since the click does not hand it
    // back.
    for (Window w : Window.getWindows())
      if (w instanceof OutErrStatusWindow && w.isVisible()) oe = (OutErrStatusWindow) w;
    // Copied into a final local so the lambdas below can use it.
    OutErrStatusWindow win = oe;
    // The command runs in the background, so the status text is polled until the completion line
    // appears.
    Forms.waitFor(() -> win.status_textArea.getText().contains("Execution has completed."));
    assertEquals("hi\n", win.out_textArea.getText());
    assertTrue(win.status_textArea.getText().startsWith("Command line: echo hi\n"));
    // After the run the button is expected to be enabled again and read Execute.
    Forms.waitFor(() -> panel(f).execute_b.isEnabled());
    assertEquals("Execute", panel(f).execute_b.getText());
    win.dispose();
  }

  @Test
  public void stdouts() throws Exception {
    JFrame f = build(ECHO);
    type(f, 0, "hello world");
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush makes each println reach buf at once, so the polling below sees the lines as they
    // are printed.
    System.setOut(new PrintStream(buf, true));
    // With this flag set, the command line and status go to System.out with a "GuiE: " prefix.
    Guie.stdouts = true;
    try {
      edt(() -> panel(f).execute_b.doClick());
      Forms.waitFor(() -> buf.toString().contains("GuiE: Execution has completed."));
    }
    finally {
      // Restored in finally so the flag and System.out do not leak into later tests, even when the
      // wait times out.
      Guie.stdouts = false;
      System.setOut(out);
    }
    List<String> lines = List.of(buf.toString().split("\n"));
    assertEquals("GuiE: Command line: echo \"hello world\"", lines.get(0));
    // The command's own output carries no prefix and its place among the status lines is not
    // fixed, hence contains.
    assertTrue(lines.toString(), lines.contains("hello world"));
  }
}

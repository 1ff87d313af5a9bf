/*
 * Exercises the dialogs that form buttons open (a list selection, a view of command output and a
 * file chooser) by building a window from an inline XML definition, clicking its buttons and
 * checking what the form shows afterwards. press remembers the windows that existed before the
 * click, so the dialog it returns is whichever showing JDialog appeared after it. close clicks a
 * dialog button, waits for the dialog to hide and then drains the event queue, so the form has
 * applied the result before the assertions read it. The static dialog field carries the found
 * dialog out of the polling lambda.
 */
package guie;

import static guie.Forms.all;
import static guie.Forms.build;
import static guie.Forms.edt;
import static guie.Forms.line;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import guie.util.Util;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DialogsTest {

  /**
   * Assigned from inside the waitFor lambda, which cannot assign a local; press clears it before
   * each click. Being static, one value is shared by every test in the class.
   */
  private static JDialog dialog;

  // Clicks a button of the form, which may open a modal dialog, and waits for the new dialog
  private static JDialog press(JFrame f, String name) throws Exception {
    // Taken before the click, so a dialog left over from an earlier press is not mistaken for the
    // new one.
    List<Window> before = List.of(Window.getWindows());
    dialog = null;
    // invokeLater rather than edt, because showing a modal dialog blocks the click handler until
    // the dialog closes, and invokeAndWait would then hang the test thread.
    for (JButton b : buttons(f.getContentPane()))
      if (b.getText().equals(name)) SwingUtilities.invokeLater(b::doClick);
    // Polls for up to 10 seconds (200 tries, 50 ms apart) and fails with "timed out" if no new
    // showing dialog turns up.
    Forms.waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && !before.contains(w)) dialog = (JDialog) w;
      return dialog != null;
    });
    return dialog;
  }

  // The buttons with a text, leaving out those of scroll bars
  private static List<JButton> buttons(Container c) {
    List<JButton> found = all(c, JButton.class);
    // removeIf edits only the fresh list that all returned; no component is changed.
    found.removeIf(b -> b.getText().isEmpty());
    return found;
  }

  /**
   * The dialog's own buttons return promptly, so edt can be used here, unlike in press.
   */
  private static void close(JDialog d, String button) throws Exception {
    for (JButton b : buttons(d))
      if (b.getText().equals(button)) edt(b::doClick);
    Forms.waitFor(() -> !d.isShowing());
    // An empty job run with invokeAndWait returns only after the events queued ahead of it, such
    // as the form writing the picked value into its field, have been handled.
    edt(() -> { });
  }

  /**
   * One string field whose button opens a select dialog over three items; multi goes into both the
   * gui and the select element, and the comma separator joins several picks.
   */
  private static String select(String multi) {
    return "<guie><cldef><sequence prefix=\"echo\" name=\"echo\"><string id=\"tags\" name=\"tags\">"
        + "<gui multi=\"" + multi + "\" separator=\",\"><button name=\"Tags\" action=\"select\">"
        + "<select list=\"red,green,blue\" multi=\"" + multi + "\"/></button></gui>"
        + "</string></sequence></cldef></guie>";
  }

  @Test
  public void selectOkAndCancel() throws Exception {
    JFrame f = build(select("no"));
    JTextField field = Forms.first(f.getContentPane(), JTextField.class);
    JDialog d = press(f, "Tags");
    assertTrue(d.isModal());
    JList<?> jlist = Forms.first(d, JList.class);
    assertEquals(3, jlist.getModel().getSize());
    edt(() -> jlist.setSelectedIndex(2));
    close(d, "OK");
    // Index 2 of red, green, blue is blue; OK writes it into the field and into the command line.
    assertEquals("blue", field.getText());
    assertEquals("echo blue", line(f));

    d = press(f, "Tags");
    JList<?> jlist2 = Forms.first(d, JList.class);
    // Reopening preselects the item that matches the field's current text.
    assertEquals(2, jlist2.getSelectedIndex());
    edt(() -> jlist2.setSelectedIndex(0));
    // The field follows the selection while the dialog is still open.
    assertEquals("red", field.getText());
    close(d, "Cancel");
    // Cancel puts back the value the field had when the dialog opened.
    assertEquals("blue", field.getText());
  }

  @Test
  public void multipleSelectionUsesSeparator() throws Exception {
    JFrame f = build(select("yes"));
    JDialog d = press(f, "Tags");
    JList<?> jlist = Forms.first(d, JList.class);
    edt(() -> jlist.setSelectedIndices(new int[] { 0, 1 }));
    close(d, "OK");
    // Picks are joined with the separator in the field but become separate words on the command
    // line.
    assertEquals("red,green", Forms.first(f.getContentPane(), JTextField.class).getText());
    assertEquals("echo red green", line(f));
    d = press(f, "Tags");
    assertArrayEquals(new int[] { 0, 1 }, Forms.first(d, JList.class).getSelectedIndices());
    close(d, "Cancel");
  }

  @Test
  public void view() throws Exception {
    // The backquoted contents are run as a command and its output is what the dialog shows.
    JFrame f = build("<guie><cldef><flag prefix=\"-x\"><gui><button name=\"Show\" action=\"view\">"
        + "<view contents=\"`echo shown`\"/></button></gui></flag></cldef></guie>");
    JDialog d = press(f, "Show");
    assertFalse(d.isModal());
    // The expected text keeps the command's trailing newline.
    assertEquals("shown\n", Forms.first(d, JTextArea.class).getText());
    assertEquals(1, buttons(d).size());
    close(d, "OK");
  }

  @Test
  public void browseForFile() throws Exception {
    // A file node with an ext gets a "..." browse button next to its field.
    JFrame f = build("<guie><cldef><sequence prefix=\"cat\" name=\"cat\"><file name=\"in\"><gui ext=\".xml\"/></file>"
        + "</sequence></cldef></guie>");
    JDialog d = press(f, "...");
    JFileChooser chooser = Forms.first(d, JFileChooser.class);
    // A directory passes the .xml filter, so folders can still be opened in the chooser.
    assertTrue(chooser.getFileFilter().accept(new File("src")));
    edt(() -> {
      chooser.setSelectedFile(new File("pom.xml").getAbsoluteFile());
      chooser.approveSelection();
    });
    Forms.waitFor(() -> !d.isShowing());
    edt(() -> { });
    // An absolute path was selected, yet the field and the command line are expected to hold just
    // pom.xml.
    assertEquals("pom.xml", Forms.first(f.getContentPane(), JTextField.class).getText());
    assertEquals("cat pom.xml", line(f));
  }

  @Test
  public void fileFilter() {
    // Matching goes by extension, directories always pass, and "*" lets any file through.
    Util.FileFilter ff = new Util.FileFilter(".xml", "XML files");
    assertTrue(ff.accept(new File("a.xml")));
    assertFalse(ff.accept(new File("a.txt")));
    assertTrue(ff.accept(new File("src")));
    assertTrue(new Util.FileFilter("*", "all").accept(new File("a.txt")));
  }
}

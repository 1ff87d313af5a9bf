/*
 * Checks GuieDef parsing: the exact message for each malformed definition, the values computed
 * from backquoted shell commands, ${id} references and @ markers, and the text dump printed by
 * GuieDef.main. Definitions are parsed with Forms.def and never shown in a window.
 */
package guie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import guie.node.StringNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class GuieDefTest {

  private static String cldef(String body) {
    return "<guie><cldef>" + body + "</cldef></guie>";
  }

  /**
   * Passes only if parsing throws with exactly msg. When the definition parses, fail raises an
   * AssertionError, which is an Error rather than an Exception, so the catch below does not
   * swallow it.
   */
  private static void rejects(String xml, String msg) {
    try {
      Forms.def(xml);
      fail("accepted: " + xml);
    }
    catch (Exception ex) {
      assertEquals(msg, ex.getMessage());
    }
  }

  @Test
  public void definitionErrors() {
    rejects("<foo><cldef><flag/></cldef></foo>", "expecting guie root tag");
    rejects("<guie><gui/><gui/><cldef><flag/></cldef></guie>", "<gui> repeated");
    rejects("<guie><cldef><flag/></cldef><cldef><flag/></cldef></guie>", "<cldef> repeated");
    rejects("<guie><gui/></guie>", "Expecting <cldef>");
    rejects("<guie><foo/></guie>", "<foo> unrecognized tag");
    rejects(cldef("<flag/><flag/>"), "one child in cldef expected");
    // The expected message is matched character for character, double space included.
    rejects(cldef("<sequence><bogus/></sequence>"), "createTree: type= bogus  not recognized!");
  }

  @Test
  public void computedValues() throws Exception {
    GuieDef def = Forms.def("<guie><gui><frame title=\"`echo built`\"/></gui><cldef>"
        + "<sequence name=\"s\"><string id=\"who\" name=\"who\"/><string id=\"none\" name=\"none\"/>"
        + "<flag id=\"f\" name=\"f\"><gui><about text=\"@aboutGuiE\"/>"
        + "<note text=\"@\">plain</note><info text=\"@\"><system escape=\"true\">echo &lt;b&gt;</system>"
        + "<system>echo ok</system></info></gui></flag>"
        + "</sequence></cldef></guie>");
    // The backquoted title is replaced by the command's output, trailing newline included.
    assertEquals("built\n", def.getGlobalGuiProperties().getProperty("frame.title"));

    ((StringNode) def.findNode("who")).setValue("alice");
    // ${who} is replaced by the string node's value before the command runs.
    assertEquals("hi alice\n", def.replaceSystemCommands("`echo hi ${who}`"));
    try {
      // A known field with no value fails, and an unknown id fails with a different message.
      def.replaceSystemCommands("`echo ${none}`");
      fail();
    }
    catch (Exception ex) {
      assertEquals("No value assigned to field: 'none'", ex.getMessage());
    }
    try {
      def.replaceSystemCommands("`echo ${nobody}`");
      fail();
    }
    catch (Exception ex) {
      assertEquals("No string of id='nobody'", ex.getMessage());
    }

    // "@aboutGuiE" is expected to yield the text of the aboutGuiE.xml resource unchanged.
    String about = new String(getClass().getResourceAsStream("/guie/aboutGuiE.xml").readAllBytes());
    assertEquals(about, def.findNode("f").getGuiProperty("about.text"));
    // A bare "@" on note takes the element's body text, plus a newline.
    assertEquals("plain\n", def.findNode("f").getGuiProperty("note.text"));
    // info joins the outputs of its system children in order; the escape="true" output has < and >
    // as entities, and one more newline ends the text.
    assertEquals("&lt;b&gt;\nok\n\n", def.findNode("f").getGuiProperty("info.text"));
  }

  @Test
  public void dump() throws Exception {
    // main reads the definition from a path, so it is written to a temporary file first.
    File f = File.createTempFile("guie", ".xml");
    f.deleteOnExit();
    Files.write(f.toPath(), ("<guie><gui><frame title=\"T\"/></gui><cldef><sequence prefix=\"ls\" name=\"ls command\">"
        + "<flag prefix=\"-l\"/></sequence></cldef></guie>").getBytes());
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      GuieDef.main(new String[] { f.getPath() });
    }
    finally {
      System.setOut(out);
    }
    String dump = buf.toString();
    // A node without an id shows its prefix as id, and children are indented two spaces under
    // their parent.
    assertTrue(dump, dump.contains("\nsequence: prefix='ls' id='ls' name='ls command'\n"
        + "  flag: prefix='-l' id='-l' name=''\n"));
    // The global properties follow in the listing format of Properties.list.
    assertTrue(dump, dump.contains("Global GUI properties:\n-- listing properties --\n"));
    assertTrue(dump, dump.contains("frame.title=T\n"));
  }
}

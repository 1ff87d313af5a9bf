/*
 * Starts Guie as a user would, through main, either in a child JVM to check the command-line
 * options, exit statuses and messages, or inside the test JVM to check the frame icon and the
 * reload key. Child JVMs use the test's own java binary and class path, so they load the same
 * classes. The in-process test writes its definition and icon into the working directory, reloads
 * after rewriting the definition and removes both files in finally.
 */
package guie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest {

  // Runs guie.Guie in a child JVM and returns its exit status and output
  private static String[] guie(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(List.of(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "guie.Guie"));
    cmd.addAll(List.of(args));
    // Merging stderr into stdout puts messages from either stream in one text; reading it to the
    // end before waitFor keeps a full pipe from stalling the child.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] { String.valueOf(p.waitFor()), out };
  }

  @Test
  public void options() throws Exception {
    Properties info = new Properties();
    info.load(getClass().getResourceAsStream("/guie/info.properties"));
    // The expected line is built from the same info.properties resource the program ships with.
    String version = "GuiE " + info.getProperty("guie.version") + " (" + info.getProperty("guie.build") + ")\n";
    assertEquals(version, guie("--version")[1]);
    // The debug level is echoed before the version line.
    assertEquals("DEBUG_LEVEL = 1\n" + version, guie("--debug", "1", "--version")[1]);
    String[] help = guie("--help");
    assertEquals("0", help[0]);
    assertTrue(help[1].contains("USAGE: guie [options] specfile"));
    String[] unknown = guie("--x");
    assertEquals("1", unknown[0]);
    // An unknown option gives status 1, and the message is expected first in the output.
    assertTrue(unknown[1].startsWith("GuiE: Unrecognized option: --x"));
  }

  @Test
  public void brokenDefinitionAtStart() throws Exception {
    File bad = File.createTempFile("bad", ".xml");
    bad.deleteOnExit();
    Files.writeString(bad.toPath(), "<guie><foo/></guie>");
    String[] run = guie(bad.getPath());
    assertEquals("1", run[0]);
    // A broken definition ends the process with status 1, with the parse message first in the
    // output.
    assertTrue(run[1].startsWith("<foo> unrecognized tag\n"));
  }

  @Test
  public void stdinAndDebugLevel() throws Exception {
    List<String> cmd = List.of(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "guie.Guie", "--debug", "2", "-");
    File log = File.createTempFile("guie", ".log");
    log.deleteOnExit();
    // Output goes to a file rather than a pipe because the window keeps the child running; it is
    // destroyed after four seconds and the file is read afterwards.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    p.getOutputStream().write(FormTest.ECHO.getBytes());
    // Closing stdin marks the end of the definition text.
    p.getOutputStream().close();
    Thread.sleep(4000);
    p.destroy();
    p.waitFor();
    String out = Files.readString(log.toPath());
    // Splitting on the line and counting the gaps gives its number of occurrences, which must be
    // exactly one; the parentheses are escaped for the regex.
    assertEquals(out, 1, out.split("DEBUG\\(2\\): node name= words").length - 1);
    assertFalse(out, out.contains("DEBUG(1)"));
    assertFalse(out, out.contains("Exception"));
  }

  private static void reloadKey() throws Exception {
    // Ctrl+Alt+R is posted as a key press aimed at the static frame.
    Forms.edt(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(Guie._jframe,
        KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK,
        KeyEvent.VK_R, 'r')));
    // The reload is given time to finish, then an empty edt job drains any events it queued.
    Thread.sleep(500);
    Forms.edt(() -> { });
  }

  @Test
  public void iconAndReload() throws Exception {
    // a definition named without a folder, in the working directory
    File def = new File("start-test.xml");
    File icon = new File("start-test.png");
    try {
      ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", icon);
      Files.writeString(def.toPath(), "<guie><gui><frame icon=\"start-test.png\"/></gui>"
          + "<cldef><flag prefix=\"-a\"/></cldef></guie>");
      // main returns before the frame shows, hence the wait and the drain below.
      Guie.main(new String[] { def.getName() });
      Forms.waitFor(() -> Guie._jframe != null && Guie._jframe.isShowing());
      Thread.sleep(500);
      Forms.edt(() -> { });
      // The icon is the 16-pixel image written above, found by its bare file name.
      assertEquals(16, Guie._jframe.getIconImage().getWidth(null));

      Files.writeString(def.toPath(), "<guie><cldef><sequence prefix=\"b\"><string name=\"s\"/></sequence></cldef></guie>");
      reloadKey();
      // After reload the frame holds the new form, with its single text field.
      assertEquals(1, Forms.all(Guie._jframe.getContentPane(), JTextField.class).size());

      Files.writeString(def.toPath(), "<guie><foo/></guie>");
      reloadKey();
      // A broken definition on reload leaves the previous form in place: still one field, and no
      // checkbox from the first definition.
      assertEquals(1, Forms.all(Guie._jframe.getContentPane(), JTextField.class).size());
      assertEquals(0, Forms.all(Guie._jframe.getContentPane(), JCheckBox.class).size());
    }
    finally {
      def.delete();
      icon.delete();
      // Guie._jframe is static, so the frame is disposed here whatever the outcome.
      Guie._jframe.dispose();
    }
  }
}

/*
 * Helpers shared by the guie tests: they parse an XML string into a GuieDef, build a Guie into a
 * new JFrame on the event thread, search a component tree by class and poll until a condition
 * holds. Form building and component changes go through edt so that Swing state is touched on the
 * event dispatch thread.
 */
package guie;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import nanoxml.XMLElement;

/** Test helpers: build a window from a definition as launchGUI does, and look into it. */
class Forms {
  /**
   * Like Runnable, but may throw checked exceptions.
   */
  interface Job { void run() throws Exception; }

  static void edt(Job job) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // Checked exceptions are wrapped; invokeAndWait then rethrows them as an
      // InvocationTargetException.
      try { job.run(); } catch (Exception ex) { throw new RuntimeException(ex); }
    });
  }

  static GuieDef def(String xml) throws Exception {
    XMLElement xe = new XMLElement();
    xe.parseString(xml);
    return new GuieDef(xe);
  }

  static JFrame build(String xml) throws Exception {
    GuieDef guieDef = def(xml);
    JFrame jframe = new JFrame();
    edt(() -> new Guie(guieDef, jframe));
    return jframe;
  }

  static <T> List<T> all(Component c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // Pre-order, so c itself comes before its descendants.
    if (type.isInstance(c)) found.add(type.cast(c));
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
    return found;
  }

  static <T> T first(Component c, Class<T> type) {
    // Throws IndexOutOfBoundsException when no component of the type exists.
    return all(c, type).get(0);
  }

  static ButtonsPanel panel(JFrame jframe) {
    return first(jframe.getContentPane(), ButtonsPanel.class);
  }

  // The command line as the panel shows it
  static String line(JFrame jframe) throws Exception {
    Document d = panel(jframe).cmdline.getDocument();
    return d.getText(0, d.getLength()).trim();
  }

  static void waitFor(BooleanSupplier cond) throws Exception {
    // Up to 200 tries, 50 ms apart, about 10 seconds; the last check lets a condition that turned
    // true at the final moment still pass.
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    if (!cond.getAsBoolean()) throw new AssertionError("timed out");
  }
}

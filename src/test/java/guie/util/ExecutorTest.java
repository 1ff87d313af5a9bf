/*
 * Runs real system commands through SystemCommandExecutor into an OutErrStatusWindow and checks
 * the exit status handed to listeners and the text copied into the out and err areas. It also
 * checks what Util.plotFunction prints to System.out, which is swapped for a buffer and restored
 * in finally.
 */
package guie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorTest {

  // Runs the command into a window and returns the status the listener heard
  private static int run(OutErrStatusWindow oe, String... cmd) throws Exception {
    // Capacity one is enough for the single status, which is handed from the executor's thread to
    // the test thread.
    BlockingQueue<Integer> status = new ArrayBlockingQueue<Integer>(1);
    SystemCommandExecutor executor = new SystemCommandExecutor(List.of(cmd), oe);
    executor.addListener(status::add);
    executor.start();
    // Waits up to 10 seconds; null comes back if no status arrives by then.
    Integer s = status.poll(10, TimeUnit.SECONDS);
    oe.dispose();
    return s;
  }

  @Test
  public void statusAndStreams() throws Exception {
    OutErrStatusWindow oe = new OutErrStatusWindow(null, "t", true);
    assertEquals(0, run(oe, "echo", "out"));
    assertEquals("out\n", oe.out_textArea.getText());

    oe = new OutErrStatusWindow(null, "t", true);
    // A status of 3 from sh -c and the stderr text should both come through.
    assertEquals(3, run(oe, "sh", "-c", "echo oops >&2; exit 3"));
    assertEquals("oops\n", oe.err_textArea.getText());

    oe = new OutErrStatusWindow(null, "t", true);
    // A missing program still yields a nonzero status, with a message naming it in the err area.
    assertNotEquals(0, run(oe, "no-such-program"));
    assertTrue(oe.err_textArea.getText().contains("no-such-program"));
  }

  @Test
  public void plotFunction() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      // The argument string is split on spaces into three arguments.
      Util.plotFunction("sin(x) 0 10");
      // the output is copied by reader threads that the call does not wait for
      for (int i = 0; i < 100 && !buf.toString().endsWith("10\n"); i++) Thread.sleep(50);
    }
    finally {
      System.setOut(out);
    }
    // A count line comes first, then each argument on its own line, indented two spaces.
    assertEquals("plotfunction stand-in: 3 arguments\n  sin(x)\n  0\n  10\n", buf.toString());
  }
}

/*
 * Builds a titled panel that shows the command line as read-only HTML in a scroll pane, above a
 * left-aligned row holding an Execute button and a status label. The caller's listener receives
 * the button's actions. setText wraps the given text in the "Code" and "code" tags from Guie.tags
 * before showing it, and logs the result at debug level 1.
 */
package guie;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
   Shows the command line and an execute button.
 */
public class ButtonsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected JTextComponent cmdline;          protected JLabel status_l;
    protected JButton execute_b;

    public ButtonsPanel(ActionListener al) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder("Command line:"));

    // An HTML editor pane renders the tags that setText wraps around the text, so they are not
    // shown literally.
    cmdline = new JEditorPane("text/html", "");
    cmdline.setEditable(false);
    String tip = "Shows the command line to be executed";
    cmdline.setToolTipText(tip);
    add(new JScrollPane(cmdline));

    status_l = new JLabel();

    execute_b = new JButton("Execute");
    execute_b.setToolTipText("Executes the program with the given arguments");
    execute_b.addActionListener(al);

    JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT));
    status.add(execute_b);
    status.add(status_l);
    add(status, BorderLayout.SOUTH);
    }

    public void setText(String t) {
    t = Guie.tags.get("Code") + t + Guie.tags.get("code");
    cmdline.setText(t);
    Guie.debug(1, "cmdline=[" + t + "]");
    }

}

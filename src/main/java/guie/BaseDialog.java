package guie;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that shows the given components above a row of buttons. It is modal unless told
 * otherwise. The buttons value picks the buttons: 1 gives OK, 2 gives Cancel, 3 gives both.
 */
public class BaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private int buttons;
    private Object[] contents;
    private boolean accepted = false;

    /**
     * The constructor always creates the dialog modal.
     */
    public BaseDialog(Frame owner, String title, int buttons, Object[] contents) {
        super(owner, title, true);
        this.buttons = buttons;
        this.contents = contents;
    }

    // Lays out the contents above the buttons; any button closes the dialog.
    public void activate() {
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new BoxLayout(jpanel, BoxLayout.Y_AXIS));
        // Every entry must be a Component, or the cast throws ClassCastException.
        for (int i = 0; i < contents.length; i++)
            jpanel.add((Component) contents[i]);

        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        String[] names = { "OK", "Cancel" };
        for (int i = 0; i < names.length; i++) {
            // Bit i of buttons selects names[i]: value 1 gives OK, 2 gives Cancel, 3 gives both,
            // and 0 gives no buttons.
            if ((buttons & (1 << i)) == 0) continue;
            // Each listener captures its own flag, so Cancel stores false and accepted() reports
            // which button closed the dialog.
            final boolean ok = i == 0;
            JButton jbutton = new JButton(names[i]);
            jbutton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    accepted = ok;
                    setVisible(false);
                    dispose();
                }
            });
            butPanel.add(jbutton);
        }

        JPanel main = new JPanel(new BorderLayout());
        main.add(jpanel, BorderLayout.CENTER);
        main.add(butPanel, BorderLayout.SOUTH);
        // Each call replaces the content pane, so calling activate again rebuilds the dialog.
        setContentPane(main);
    }

    // True only when OK closed the dialog
    public boolean accepted() {
        // Stays false when the dialog is closed from its window frame.
        return accepted;
    }
}

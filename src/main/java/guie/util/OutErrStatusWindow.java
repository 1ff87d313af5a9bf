/*
 * A non-modal dialog with three read-only monospaced text areas: a five-row status area fixed at
 * the top, and tabbed "Messages" and "Errors" areas below, with Clear and Close buttons at the
 * bottom. Closing it, by button or by the window frame, hides the dialog and disposes of it only
 * when the flag given to the constructor is true.
 */
package guie.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class OutErrStatusWindow extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The areas are public so that other code, such as a command runner, can append text to them
	 * directly.
	 */
	public JTextArea status_textArea;
	public JTextArea out_textArea;
	public JTextArea err_textArea;

	JTabbedPane areas;

	/**
	 * When false, closing only hides the dialog, so it can be shown again with its text kept.
	 */
	boolean dispose;

	public OutErrStatusWindow(Frame owner, String title, boolean dispose_)
	{
		super(owner, title, false);
		dispose = dispose_;
		status_textArea = makeTextArea(Color.lightGray, Color.black);
		out_textArea = makeTextArea(Color.black, Color.lightGray);
		err_textArea = makeTextArea(Color.black, Color.lightGray);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		JScrollPane sp;
		this.setContentPane(mainPanel);
		
		this.status_textArea.setRows(5);
		mainPanel.add(new JScrollPane(this.status_textArea), BorderLayout.NORTH);
		
		areas = new JTabbedPane();
		mainPanel.add(areas);
		
		sp = new JScrollPane(out_textArea);
		areas.addTab("Messages", null, sp, "Normal output written by the program");
		
		areas.setSelectedIndex(0);
		
		sp = new JScrollPane(err_textArea);
		areas.addTab("Errors", null, sp, "Messages written to the standard error output");
		
		ActionListener al = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String cmd = e.getActionCommand();
				if(cmd.equalsIgnoreCase("clear"))
				{
					// Clear empties the output and error areas but leaves the status area as it
					// is.
					out_textArea.setText("");
					err_textArea.setText("");
				}
				else if(cmd.equalsIgnoreCase("close"))
				{
					setVisible(false);
					if(dispose)
						dispose();
				}
			}
		};
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(buttons, BorderLayout.SOUTH);
		
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(al);
		buttons.add(clearButton);
		
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(al);
		buttons.add(closeButton);
		
		this.setSize(850, 600);
		this.setLocation(new Point(20,20));
		// Closing the window frame repeats the Close button's steps, so the dispose flag applies
		// both ways.
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
				if(dispose)
					dispose();
			}
		});
	}

	public void selectErrorArea(boolean error)
	{
		// Index 0 is Messages and index 1 is Errors, matching the order of the addTab calls.
		areas.setSelectedIndex(error ? 1 : 0);
	}
	
	private static JTextArea makeTextArea(Color bg, Color fg)
	{
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("monospaced", Font.PLAIN, 12));
		textArea.setBackground(bg);
		textArea.setForeground(fg);
		return textArea;
	}
}

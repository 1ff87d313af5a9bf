package guie.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Thread that runs one external command, copies its output and error streams, and reports the exit
 * status to an optional listener.
 */
public class SystemCommandExecutor extends Thread
{
	private List<String> systemCommand;
	private Listener listener;
	private OutErrStatusWindow oe;

	/**
	 * Create a new thread to execute the command.  Call the addListener method
	 * immediately after the constructor to have your listener notified when the command
	 * completes.
	 *
	 *@param a String, the command to submit to the system.
	 */

	public SystemCommandExecutor(String systemCommand, OutErrStatusWindow oe)
	{
		// Split on white space into the program and its arguments, as Runtime.exec(String) does.
		this(Arrays.asList(systemCommand.trim().split("\\s+")), oe);
	}

	/**
	 * Create a new thread to execute the command and arguments.  Call the addListener method
	 * immediately after the constructor to have your listener notified when the command
	 * completes.
	 *
	 *@param a list of Strings, the first component is the command to submit to the system and the remaining
	 * components are the arguments.
	 */

	public SystemCommandExecutor(List<String> systemCommand, OutErrStatusWindow oe)
	{
		this.systemCommand = systemCommand;
		this.listener = null;
		this.oe = oe;
	}

	/**
	 * Adds a listener to be notified when the program completes.  This call must be made
	 * before the run method is called.  If the run method executes before a listener is
	 * installed, the listener will not be called.
	 */

	public void addListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Runs the thread that executes the command.  If the program has an associated listener,
	 * the execution status is registered.
	 */

	@Override
	public void run()
	{
		String[] cmd = systemCommand.toArray(new String[systemCommand.size()]);
		// An empty command list ends the thread without showing the window or calling the
		// listener.
		if(cmd.length==0)
			return;
		if(oe != null)
			oe.setVisible(true);
		
		Process proc;
		try
		{
			proc = Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e)
		{
			// A launch failure is reported like a failed run.
			String msg = "** Error executing command: " + systemCommand + "\n" + "** " + e.getMessage();
			System.err.println(msg);
			if(oe != null)
				oe.err_textArea.append(msg + "\n");
			if(listener != null)
				listener.taskFinished(-1);
			return;
		}

		// Process stdout and stderr in separate threads

		if(oe != null)
		{
			// Both streams must be drained at once; a full pipe buffer can stall the child and
			// make waitFor block forever.
			new IOThread(proc.getInputStream(), oe.out_textArea).start();
			new IOThread(proc.getErrorStream(), oe.err_textArea).start();
		}
		else
		{
			new IOThread(proc.getInputStream(), System.out).start();
			new IOThread(proc.getErrorStream(), System.err).start();
		}



		try
		{
			// Wait for the program to finish

			proc.waitFor();

			int exitValue = proc.exitValue();

			// Logic to help process messages from the GUI, we want to
			// leave records of these lines on the screen until the user
			// clicks close.  This allows people to look at the GUI error 
			// output.

			if(oe != null)
			{
				try {
					// The readers are not joined, so this one-second pause gives them time to copy
					// the last lines into the window before the listener runs.
					Thread.sleep(1000);
				} catch(InterruptedException e) {
					// Do nothing.
				}
			}

			// If there is a listener, make sure it is notified
			if(listener != null)
			{
				listener.taskFinished(exitValue);
			}
		}
		catch(Exception e)
		{
			// Any failure while waiting, including an exception thrown by the listener, is shown
			// in a dialog instead of propagating.
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The listener interface is called back when the command finishes.  Listeners must implement
	 * this call.
	 */
	public interface Listener
	{
		public void taskFinished(int status);
	}
}

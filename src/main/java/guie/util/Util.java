package guie.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

public class Util
{
	/**
	 * Start directory for file selection; it stays null if reading the user.dir property throws.
	 */
	static File user_dir = null;
	static File currentDirectoryPath = user_dir;
	static
	{
		try
		{
			user_dir = new File(System.getProperty("user.dir"));
			currentDirectoryPath = user_dir;
		}
		catch(Throwable ex)
		{
			System.out.println("Error getting system property (perhaps a restricted env)");
		}		
	}
	
	public static class FileFilter extends javax.swing.filechooser.FileFilter
	{
		String extension;
		String description;

		public FileFilter(String extension, String description)
		{
			this.extension = extension;
			this.description = description;
		}

		@Override
		public boolean accept(File f)
		{
			// A null, empty or "*" extension accepts everything. Otherwise directories always pass
			// so the user can browse, and files match by a case-sensitive name suffix.
			return extension == null || extension.length() == 0 || extension.equals("*")
					|| (f != null && (f.isDirectory() || f.getName().endsWith(extension)));
		}

		@Override
		public String getDescription()
		{
			return description;
		}
	}

	/// Runs the external plotfunction command and waits for it to finish
	public static void plotFunction(String argline)
	{
		// Execute the command

		String systemCommand = "plotfunction "+argline;

		// Passing a null window sends the command's output to System.out and System.err; join then
		// blocks until the command and its listener step finish.
		SystemCommandExecutor x = new SystemCommandExecutor(systemCommand, null);
		x.start();
		try
		{
			x.join();
		}
		catch(InterruptedException ex)
		{
			/* ignore */
		}
	}
	
	/// Support routine for executing system commands
	static class IO extends Thread
	{
		/**
		 * Holds every line read, each ending in "\n". A read error is appended as text rather than
		 * thrown.
		 */
		StringBuffer sb = new StringBuffer();
		BufferedReader br;

		IO(InputStream is)
		{
			// Uses the platform default charset with a 10240-character buffer.
			br = new BufferedReader(new InputStreamReader(is), 10240);
		}

		@Override
		public void run()
		{
			String line;
			try
			{
				while((line = br.readLine()) != null)
				{
					sb.append(line + "\n");
				}
			}
			catch(IOException ex)
			{
				sb.append("\nIOException: " + ex.getMessage());
			}
		}
	}

	/**
	 * Runs cmd and returns its standard output. A nonzero exit throws with the collected error
	 * text, and a launch failure throws with the IOException message.
	 */
	public static String runSystem(String cmd) throws Exception
	{
		try
		{
			// Process on which we can wait.

			Process proc = Runtime.getRuntime().exec(cmd);

			// Process stdout and stderr in separate threads

			IO out = new IO(proc.getInputStream());
			IO err = new IO(proc.getErrorStream());
			out.start();
			err.start();

			// Wait for the program to finish

			proc.waitFor();
			// Joining the readers after waitFor ensures the buffers hold all output before they
			// are read.
			out.join();
			err.join();

			int exitValue = proc.exitValue();
			if(exitValue != 0)
				throw new Exception("** Error executing command: " + cmd + "\n" + "** " + err.sb.toString());

			return out.sb.toString();

		}
		catch(IOException e)
		{
			throw new Exception("** Error executing command: " + cmd + "\n" + "** " + e.getMessage());
		}
	}

	/**
	 * Support routine for selecting files via a Java input dialog.
	 * 
	 * @param title
	 *            , used to title the input dialog.
	 * @param startDirectory
	 *            , a file to use as the starting directory. If null, the
	 *            last selected directory is used.
	 * @param mode
	 *            , one of JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY,
	 *            and JFileChooser.FILES_AND_DIRECTORIES.
	 * 
	 * @return array of file names as strings. A null value indicates that the
	 *         user canceled the operation or that the file chooser could not
	 *         be created.
	 */
	public static String[] selectFile(String title, File startDirectory, int mode, boolean multi, FileFilter ff)
	{
		// A null start directory falls back to the last directory a selection was made from, which
		// is user.dir at first.
		if(startDirectory == null)
			startDirectory = currentDirectoryPath;
		
		JFileChooser chooser;
		try {
		chooser = startDirectory != null ?
				new JFileChooser(startDirectory.getPath()) : new JFileChooser();
		} catch(Throwable ex)
		{
			// Returning null here looks the same to callers as a cancelled dialog.
			System.out.println("Error selecting file (perhaps a restricted env)");
			return null;
		}
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(mode);
		chooser.setMultiSelectionEnabled(multi);

		if(ff != null)
		{
			chooser.setFileFilter(ff);
		}

		// A null approve-button text leaves the button label to the chooser's defaults.
		int retval = chooser.showDialog(null, null);

		// If the user select a file, return a string array of
		// selected files.  It is possible to select a single file
		// when the multiSelection is permitted, so we handle
		// both cases here.

		if(retval != JFileChooser.APPROVE_OPTION)
			return null;

		String[] selection = null;
		if(multi)
		{
			File[] theFiles = chooser.getSelectedFiles();
			if(theFiles == null || theFiles.length == 0)
				return null;

			selection = new String[theFiles.length];
			for(int i = 0; i < theFiles.length; i++)
			{
				File file = theFiles[i];
				File abs = new File(file.getAbsolutePath());
				File selected_dir = abs.getParentFile();
				// With several files, the remembered directory becomes the parent of the last file
				// in the array.
				currentDirectoryPath = selected_dir;
				// Files in the working directory are returned by bare name, and all others by
				// absolute path. For example, "data.txt" instead of "/work/data.txt" when user.dir
				// is "/work".
				if(selected_dir.equals(user_dir))
					selection[i] = file.getName();
				else
					selection[i] = file.getAbsolutePath();
			}
		}
		else
		{
			File file = chooser.getSelectedFile();
			if(file == null)
				return null;
			selection = new String[1];
			File abs = new File(file.getAbsolutePath());
			File selected_dir = abs.getParentFile();
			currentDirectoryPath = selected_dir;
			if(selected_dir.equals(user_dir))
				selection[0] = file.getName();
			else
				selection[0] = file.getAbsolutePath();
	}

		return selection;
	}
	public static File getSelectFileDirectory()
	{
		return currentDirectoryPath;
	}
}

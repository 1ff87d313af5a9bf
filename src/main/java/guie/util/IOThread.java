package guie.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * Thread that copies a stream line by line into a text area or a print stream until the stream
 * ends.
 */
public class IOThread extends Thread
{
	BufferedReader br;
	JTextArea textArea;
	PrintStream ps;

	public IOThread(InputStream is, JTextArea textArea)
	{
		br = new BufferedReader(new InputStreamReader(is));
		this.textArea = textArea;
	}

	public IOThread(InputStream is, PrintStream ps)
	{
		br = new BufferedReader(new InputStreamReader(is));
		this.ps = ps;
	}

	@Override
	public void run()
	{
		String line;
		try
		{
			// readLine strips line ends, so each line gets a newline back, including a last line
			// that had none.
			while((line = br.readLine()) != null)
			{
				// The text area is used whenever it is set; the PrintStream constructor leaves it
				// null.
				if(textArea != null)
					textArea.append(line + "\n");
				else
					ps.println(line);
			}
		}
		catch(IOException ex)
		{
			// A read error ends the copy, and lines already copied stay.
			System.err.println("IOException: " + ex.getMessage());
		}
	}
}

package guie;

import guie.node.Node;
import guie.util.OutErrStatusWindow;
import guie.util.SystemCommandExecutor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nanoxml.XMLElement;

/**
 * Implements the main class of GuiE application.
 * It is both the controler in the MVC design pattern as well
 * as the main() class.
 */
public class Guie implements ActionListener, ChangeListener {
    private GuieDef guieDef;
    private Map<Component, Spec> specs;
    Container main_container;

    private JFrame jframe;
    private ButtonsPanel butPanel;

    private static final String INFO_PROPS_FILENAME = "guie/info.properties";
    private static final String AboutGuiE_FILENAME = "guie/aboutGuiE.xml";


    /**
     * Builds the whole window content from the loaded definition and replaces the frame's content
     * pane, so calling it again on the same frame (as reload does) discards the previous widgets.
     */
    public Guie(GuieDef guieDef, JFrame jframe) {
        // Initialize this object
        this.guieDef = guieDef;
        this.jframe = jframe;
        // Create full GUI
        Properties gprops = guieDef.getGlobalGuiProperties();

        Node cmdLineNode = this.guieDef.getCmdLineDef();

        // Initialize this GUI
        jframe.setTitle(gprops.getProperty("frame.title", "?"));

        // Set the frame icon
        String icon = gprops.getProperty("frame.icon");
        if (icon != null) {
            File file = new File(icon);
            if (! file.isAbsolute()) {
                // Relative icon paths are resolved against the directory of the definition file,
                // not the working directory.
                icon = guieDefDir + "/" + icon;
            }
            try {
                // ImageIcon does not throw on a missing file; it yields an empty image, so the
                // catch only covers unexpected failures.
                jframe.setIconImage(new ImageIcon(icon).getImage());
            }
            catch (Exception ex) {
                System.err.println("GuiE: warning: cannot load icon: " + icon);
            }
        }

        // Create the GUI widgets
        specs = new HashMap<Component, Spec>();
        // The visitor fills specs with one entry per created widget; Validator later reads the
        // same map, so both must share this instance.
        CmdLinePanelCreatorVisitor visitor =
            new CmdLinePanelCreatorVisitor(guieDef, jframe, specs);
        visitor.addChangeListener(this);
        // The visitor's result for the root node is expected to be a Container; any other return
        // type fails with a ClassCastException.
        main_container = (Container) cmdLineNode.accept(visitor, null);
        Container container = main_container;

        // Create the buttons panel
        butPanel = new ButtonsPanel(this);
        butPanel.setPreferredSize(new Dimension(500, 100));

        // Compose the overall layout
        String frame_width = gprops.getProperty("frame.width");
        String frame_height = gprops.getProperty("frame.height");
        // With no explicit size, the content gets scrollbars and a minimum size so pack() gives a
        // usable window; if both width and height are set, the content is added as is and setSize
        // applies below.
        if (frame_width == null || frame_height == null) {
            // add scrollbars for the main container
            container = new JScrollPane(container);
            container.setMinimumSize(new Dimension(400,300));
            butPanel.setMaximumSize(new Dimension(400,100));
            butPanel.setPreferredSize(new Dimension(400,100));
        }
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            container, butPanel);
        split.setDividerSize(10);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.resetToPreferredSizes();
        jframe.setContentPane(split);
        // Set minimum frame size only if width/height are not specified
        if (frame_width == null || frame_height == null) {
            // pack() runs only after the split pane is installed, so the packed size reflects the
            // final layout.
            jframe.pack(); // this sets minimum size for the frame
        }
        // set initial frame location
        try {
            // Non-numeric frame.x or frame.y is reported and ignored, leaving the frame at its
            // current location.
            jframe.setLocation(
                Integer.parseInt(gprops.getProperty("frame.x", "10")),
                Integer.parseInt(gprops.getProperty("frame.y", "10")));
        }
        catch (Exception ex) {
            System.err.println("GuiE: warning: cannot set location of frame: " +
                ex.getMessage());
        }
        // set initial dimensions of frame
        try {
            if (frame_width != null && frame_height != null)
                jframe.setSize(
                    Integer.parseInt(frame_width),
                    Integer.parseInt(frame_height));
        }
        catch (Exception ex) {
            System.err.println("GuiE: warning: cannot set size of frame: " + ex.getMessage());
        }

        // Dispatch listeners
        visitor.dispatchListeners(cmdLineNode);

    } // GUIE

    public JFrame getFrame() {
        return jframe;
    }

    // This is a ChangeListener for all widgets
    public void stateChanged(ChangeEvent changeEvent) {
        // Rebuilds the command line from scratch on every change; the static cmdLine is replaced,
        // not appended to.
        cmdLine = new CmdLine(tags);
        // get the command line prefix
        String prefix = guieDef.getCmdLineDef().getPrefix();
        // get updated command line
        Validator validator = new Validator(specs);
        CmdLine cl = validator.validateComponent(main_container);
        // no component holds data
        if (cl == null) cl = new CmdLine(tags);
        // this could be the non-visual comp
        if (cl.length() == 0 && prefix.length()>0)
            cmdLine.appendToken(prefix);
        cmdLine.append(cl);

        String html = cmdLine.getHtml();
        // set new contents on text area
        butPanel.setText(html);
        // Allow the execution of the tool on the new command line.
        if (cl.length() > 0 && cmdLine.isOK())
            // cl is non zero length which means user has entered some criteria, and it is complete
            butPanel.execute_b.setEnabled(true);
        else
            // cl is zero length or incomplete
            butPanel.execute_b.setEnabled(false);
    }


    // This is the ActionListener for the Execute button
    // This gets called when the button is clicked
    public void actionPerformed(ActionEvent e) {
        // stateChanged enables the button only for a complete command line.
        assert butPanel.execute_b.isEnabled();
        assert cmdLine.isOK();
        debug(1, "cmdLineTokens=" + cmdLine.getTokens());

        // Captured before execution starts so the text shown matches what was run even if cmdLine
        // is replaced by a later change.
        final String cmdLineContents = cmdLine.toString();

        SystemCommandExecutor executor = null;
        if (stdouts) {
            executor = new SystemCommandExecutor(cmdLine.getTokens(), null);
            executor.addListener(
                new SystemCommandExecutor.Listener() {
                    // taskFinished is called off the event dispatch thread, so the button is reset
                    // via invokeLater; the console messages are printed directly.
                    public void taskFinished(int exitValue) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                butPanel.execute_b.setText("Execute");
                                butPanel.execute_b.setEnabled(true);
                            }                     
                        });
                        if (exitValue == 0)
                            System.out.println("GuiE: Execution has completed.");
                        else
                            System.out.println("GuiE: Execution has failed." +
                                               " exitValue = " + exitValue);
                    }
                }
            );
            System.out.println("GuiE: Command line: " + cmdLineContents);
            System.out.println("GuiE:     Executing...");
        }
        else {
            // Without --stdouts, output goes into a separate window; the executor writes into it
            // and the listener appends the final status.
            final OutErrStatusWindow oe = new OutErrStatusWindow(null,
                                                   cmdLineContents, true);
            oe.setVisible(true);
            executor = new SystemCommandExecutor(cmdLine.getTokens(), oe);
            executor.addListener(
                new SystemCommandExecutor.Listener() {
                    public void taskFinished(int exitValue) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                butPanel.execute_b.setText("Execute");
                                butPanel.execute_b.setEnabled(true);
                            }                     
                        });
                        if (exitValue == 0)
                            oe.status_textArea.append("   Execution has completed.");
                        else{
                            // On failure the error tab is brought forward only if something was
                            // written to it.
                            if (oe.err_textArea.getText().length() > 0)
                                oe.selectErrorArea(true);
                            oe.status_textArea.append("   Execution has failed. See error output for details.");
                        }
                    }
                }
            );
            oe.status_textArea.append(
                "Command line: " + cmdLineContents + "\n" +
                "   Executing...    (check for messages and possible errors)\n");
        }
        // The button is disabled before start() so a second click cannot launch another run; the
        // listener re-enables it.
        butPanel.execute_b.setText("Running");
        butPanel.execute_b.setEnabled(false);
        executor.start();
    } // actionPerformed


    public static Info info = new Info();
    private static String guie_filename = null;
    static JFrame _jframe;
    public static Tags tags = new Tags();

    public static Guie currentGuie;

    /**
     * debug(level) prints when DEBUG_LEVEL <= level, so MAX_VALUE suppresses all debug output and
     * lower values show more.
     */
    public static int DEBUG_LEVEL = Integer.MAX_VALUE;  // default: normal output messages

    // A set of flags
    public static boolean stdouts = false;

    // directory where GuiE-ML file lives
    private static String guieDefDir;

    // Command line (current)
    private static CmdLine cmdLine;


    /**
     * Prints an error message and exits with status 1, or, when msg is null,
     * prints the usage text and exits with status 0.
     */
    private static void usage(String msg) {
        if (msg != null) {
            System.err.println("GuiE: " + msg);
            System.err.println("Try `guie --help'");
            System.exit(1);
        }
        else {
            System.out.println(
                "\nGuiE - GUI-Enabler "+info.getVersion()+" ("+info.getBuild()+")\n"+
                "USAGE: guie [options] specfile\n"+
                "  specfile  File containing specification.\n"+
                "            Use special name - to read from stdin.\n"+
                " Options:\n"+
                "    --version       Shows GuiE version and exits\n"+
                "    --help          Prints this message and exits\n"+
                "    --debug level   Prints some info for debugging\n"+
                "    --stdouts       Keep stdout and stderr output streams\n");
            System.exit(0);
        }
    }



    /**
     * main() - main method of GuiE.
     */
    public static void main(String[] args) {
        // Declared outside the loop because its final value is the index of the spec file
        // argument.
        int arg;
        // Parse command line arguments
        for (arg=0; arg<args.length; arg++) {
          if (args[arg].equals("--debug")) {
                try {
                    // A missing or non-numeric value after --debug ends up in usage(), which exits
                    // with status 1.
                    DEBUG_LEVEL = Integer.parseInt(args[++arg]);
                } catch (Exception ex) {
                    usage("--debug <level>");
                }
                System.out.println("DEBUG_LEVEL = " + DEBUG_LEVEL);
                if (DEBUG_LEVEL <= 0)
                    System.getProperties().list(System.out);
            } else if (args[arg].equals("--stdouts")) {
                stdouts = true;
            } else if (args[arg].equals("--help")) {
                usage(null);
            } else if (args[arg].equals("--version")) {
                System.out.println("GuiE " + info.getVersion() +
                    " (" + info.getBuild() + ")");
                return;
            } else if (args[arg].startsWith("--"))
                usage("Unrecognized option: "+args[arg]);
            else
                break; // ok
        }

        // No spec file after the options prints usage and exits with status 0.
        if (arg > args.length-1)
            usage(null);

        // Only the first non-option argument is used; anything after it is ignored.
        guie_filename = args[arg];

        // Start the GUI on the event dispatch thread.
        // This invokes the run() method, coded below:
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                launchGUI();
            }
        });
    }

    private static void launchGUI() {
        setLookAndFeel();

        // Create the main frame
        _jframe = new JFrame();
        // Closing the main frame ends the JVM, including any running command.
        _jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Process GuiE definition file
        GuieDef guieDef = _reload();
        if (guieDef == null) System.exit(1);
        Properties gprops = guieDef.getGlobalGuiProperties();

        // bring up the splash screen
        String splash_name = gprops.getProperty("frame.splash");
        Splash splash = Splash.showSplash(_jframe, splash_name);
        
        // Sets the delay of automatic closing of Tooltips 
        ToolTipManager.sharedInstance().setDismissDelay(300000);

        // add system monitoring keystrokes
        _initSystemMonitoring();

        currentGuie = new Guie(guieDef, _jframe);
        _jframe.setVisible(true);
        // this is needed for systems like windows where the focus is not
        // brought to the front by setVisible
        _jframe.requestFocus();
        _jframe.toFront();

        // remove the splash screen from the display.
        if (splash != null) splash.status(null);

        // After the first Guie is built, a second one is queued that reloads the definition and
        // rebuilds the window; stdin can be read only once, so "-" keeps the first window.
        if (! "-".equals(guie_filename))
            _invokeReload();
    }


    /**
     * load and process GuiE.xml file.
     */
    static GuieDef _reload() {
        GuieDef guieDef = null;
        try {
            InputStream is = null;
            // "-" reads the definition from stdin; the stream is then left open.
            if ("-".equals(guie_filename)) {
                is = System.in;
                System.getProperties().list(System.out);
                guieDefDir = System.getProperty("user.dir");
            }
            else {
                // Open XML file and process it
                File guie_file = new File(guie_filename);
                // extract the GUI directory
                guieDefDir = guie_file.getAbsoluteFile().getParent();
                is = new FileInputStream(guie_file);
            }
            XMLElement xe = new XMLElement();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            xe.parseFromReader(br);
            // keep reading System.in when "-" was specified
            if (! "-".equals(guie_filename))
                br.close();
            guieDef = new GuieDef(xe);
        }
        catch (Exception ex) {
            // Any load or parse error is only printed; the method returns null and the caller
            // exits or keeps the current window.
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }
        return guieDef;
    }


	// The Info class is used below to display GuiE-tool's name,
	// version number (ie, DTD version number) and build number.
	static class Info {
		String name = "GuiE";
		String version = "v";
		String build = "b";
		String aboutGuiE =
			"!!!!!! Resource " + AboutGuiE_FILENAME + " not found.\n" +
			"!!!!!! GuiE has not been properly compiled.\n";
			
		/**
		 * The class loader supplies info.properties; when it is missing, the defaults "v" and "b"
		 * remain. When present, any key it lacks becomes null.
		 */
		Info() {
			Properties props = new Properties();
            ClassLoader loader = getClass().getClassLoader();
			InputStream is = loader.getResourceAsStream(INFO_PROPS_FILENAME);
			if (is == null) {
				System.err.println(
					"!!!!!! Resource " + INFO_PROPS_FILENAME + " not found.\n" +
					"!!!!!! GuiE has not been properly compiled.\n" +
					"!!!!!! Continuing with default values.");
			}
			else {
				try {
					props.load(is);
					is.close();
				}
				catch (IOException ex) {
				}
				this.name = props.getProperty("guie.name");
				this.version = props.getProperty("guie.version");
				this.build = props.getProperty("guie.build");
			}
			
			try {
				is = loader.getResourceAsStream(AboutGuiE_FILENAME);
				// Without the about resource, aboutGuiE keeps its built-in warning text.
				if (is == null) return;
				StringBuffer sb = new StringBuffer();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = br.readLine()) != null)
					sb.append(line + "\n");
				this.aboutGuiE = sb.toString();
			}
			catch (IOException ex) {
			}
		}
		
		public String getName() { return this.name; }
		public String getVersion() { return this.version; }
		public String getBuild() { return this.build; }
		public String getAboutGuiE() { return this.aboutGuiE; }		
	}
	
    static void debug(int level, String str) {
        if (DEBUG_LEVEL <= level) System.out.println("DEBUG(" + level + "): " + str);
    }

	public static String javaVersion() {
		return System.getProperty("java.version", "1.5");
	}
	
	public static void setLookAndFeel() {
		// A plain string comparison of version numbers, so for example "10" sorts before "1.5".
		if (Guie.javaVersion().compareTo("1.5") < 0) {
			try {
				UIManager.setLookAndFeel(
					"com.incors.plaf.kunststoff.KunststoffLookAndFeel");
			}
			catch (Exception e) {
				Guie.debug(0, "KunststoffLookAndFeel not found: " + e.getMessage());
			}
		}
	}

    /**
     * Reload menu definition while GuiE is running.
     */
    private static void _invokeReload() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
		        GuieDef guieDef = _reload();
                if (guieDef == null) return; // keep the current window
                currentGuie = new Guie(guieDef, _jframe);
                _jframe.setVisible(true);
                // this is needed for systems like windows where the focus is not
                // brought to the front by setVisible
                _jframe.requestFocus();
                _jframe.toFront();
           }
        });
    }


    // This setup code registers an AWTEventListener.
    private static void _initSystemMonitoring() {
        // These are the key combination values to trap
        AWTEventListener listener = new AWTEventListener() {
			int keyId=KeyEvent.KEY_PRESSED;
			int keyModifiers = KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;
			public void eventDispatched(AWTEvent event) {
				KeyEvent ke = (KeyEvent)event;
				// Matches only Ctrl+Alt exactly; extra modifiers such as Shift do not trigger
				// these keys.
				if (ke.getID() == keyId && ke.getModifiers() == keyModifiers) {
					if (ke.getKeyCode() == KeyEvent.VK_R) {
						System.out.println("Reloading...");
						_invokeReload();
					}
					else if (ke.getKeyCode() == KeyEvent.VK_M) {
						System.out.println(
							"freeMemory=" + Runtime.getRuntime().freeMemory());
					}
					else if (ke.getKeyCode() == KeyEvent.VK_H) {
						// cmdLine is set when the window is built, by its first dispatch of listeners.
						System.out.println("cmdLine.getHtml=[" + cmdLine.getHtml() + "]");
					}
				}
			}
		};
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The listener is registered for key events only, which keeps the KeyEvent cast valid.
		toolkit.
			addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK);
    }	


    static class Splash extends JWindow {
        private static final long serialVersionUID = 1L;

        private JLabel status_label;

        /**
         * A null status closes the splash about one second later; a non-null status updates the
         * label, if there is one.
         */
        public void status(final String status_text) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if (status_text != null) {
                            if (status_label != null)
                                status_label.setText(status_text);
                        }
                        else
                            // close the splash screen shortly
                            new Thread(getWaitRunner(1000)).start();
                    }
                });
        }
 
        private Splash(ImageIcon ii, String text, JFrame f) {
            super(f);
            final Color bg_color = null;

            setContentPane(new JPanel(new BorderLayout()));
            // add a border around the splash screen
            ((JPanel) getContentPane()).setBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            // set the background color
            getContentPane().setBackground(bg_color);
                    
            final MouseListener ml = new MouseAdapter () {
                public void mousePressed(MouseEvent e) {
                    setVisible(false);
                    dispose();
                }
            };
            addMouseListener(ml);

            // create a label for the icon image
            JLabel label = new JLabel(ii, SwingConstants.CENTER);
            // to create a space for the label
            label.setIconTextGap(100);
            // add the label into the contentpane
            getContentPane().add(label, BorderLayout.CENTER);

            if (text != null) {
                // panel holding the text and status labels
                JPanel fields = new JPanel(
                    new GridLayout(2,1));
                // add the panel into the contentpane
                getContentPane().add(fields, BorderLayout.SOUTH);
        
                JLabel text_label = new JLabel(text);
                text_label.setFont(text_label.getFont().deriveFont(Font.BOLD));
                text_label.setHorizontalAlignment(SwingConstants.CENTER);
                text_label.setBackground(bg_color);
                text_label.setOpaque(true);
                text_label.addMouseListener(ml);
                fields.add(text_label);

                status_label = new JLabel("Starting...",SwingConstants.CENTER);
                status_label.setFont(status_label.getFont().deriveFont(10F));
                status_label.setHorizontalAlignment(SwingConstants.CENTER);
                status_label.setBackground(bg_color);
                status_label.setOpaque(true);
                status_label.addMouseListener(ml);
                fields.add(status_label);
            }

            // pack() runs before positioning so the window has its real size when centered.
            pack();

            Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();
            Dimension labelSize = label.getPreferredSize();
            // Placed 150 pixels above the vertical center, but never above the top of the screen.
            int locy = (screenSize.height-labelSize.height)/2 - 150;
            if (locy < 0)
                locy = 0;
            setLocation((screenSize.width-labelSize.width)/2,
            locy);
            // this creates a runner which waits 30 seconds and
            // then closes the splash screen
            Runnable waitRunner = getWaitRunner(30000);
        
            // show the splash screen
            setVisible(true);
        
            // The splash closes itself after 30 seconds even if status(null) is never called. A
            // mouse click closes it sooner.
            new Thread(waitRunner, "SplashThread").start();
        }

        private Runnable getWaitRunner(final int pause) {
            final Runnable closerRunner = new Runnable() {
                public void run() {
                    // Runs on the event dispatch thread through invokeAndWait in the wait runner.
                    setVisible(false); //invoked from EDT
                    dispose();
                }
            };

            final Runnable waitRunner = new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(pause);
                        // close the splash screen
                        SwingUtilities.invokeAndWait(closerRunner);
                    }
                    catch(Exception e) {
                        // do nothing
                    }
                }
            };
            return waitRunner;
        }

        static Splash showSplash(JFrame frame, String splash_name) {
            if (splash_name != null) {
                File file = new File(splash_name);
                if (! file.isAbsolute()) {
                    // Resolved like the frame icon; guieDefDir is only set after _reload() has
                    // run.
                    splash_name = guieDefDir + "/" + splash_name;
                }
                try {
                    ImageIcon icon = new ImageIcon(splash_name);
                    return new Splash(icon, null, frame);
                }
                catch (Exception ex) {
                    System.err.println("GuiE: warning: cannot load icon: " + splash_name);
                }
            }
            return null;
        }
    } // class Splash
}

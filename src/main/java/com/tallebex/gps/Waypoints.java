/*
 * A GPS waypoint tool's main window and settings holder. It checks the JVM version, then builds
 * one Swing frame whose content is a scrolling log pane. The user's input, output, founds,
 * MapSource and BaseCamp choices are kept as directory/name pairs in one Properties object, filled
 * by Utils.restoreDefaults at construction and written by Utils.storeDefaults when the window
 * closes. join() asks the user to confirm the output and founds files before passing this frame to
 * GPX.join, while runMapSource and runBaseCamp start an external program with the output file as
 * argument and echo what it prints.
 */
package com.tallebex.gps;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Singleton frame: getInstance creates it lazily, and the constructor already packs and shows it,
 * so the first call opens the window.
 */
public class Waypoints extends JFrame implements WindowListener {
	private static final long serialVersionUID = 6147718818814766511L;

	public final static String VERSION                        = "1.2";

	/**
	 * These start as message keys and are overwritten in the constructor with Logger.tran's
	 * result, hence non-final; before the first instance exists they still hold the raw key. Some
	 * texts carry an [OUTPUT] or [FILE] placeholder that join and the run methods replace.
	 */
	private static String NO_OUTPUT_SELECTED                  = "NO_OUTPUT_SELECTED";
	private static String NO_FOUNDS_SELECTED                  = "NO_FOUNDS_SELECTED";
	private static String DATA_WILL_BE_STORED                 = "DATA_WILL_BE_STORED";
	private static String NO_FOUNDS_ACCEPTED                  = "NO_FOUNDS_ACCEPTED";
	private static String YOU_WANT_TO_USE_FILE                = "YOU_WANT_TO_USE_FILE";
	private static String FILE_NOT_FOUND                      = "FILE_NOT_FOUND";
	private static String FILE_NOT_DEFINED                    = "FILE_NOT_DEFINED";
	private static String MAP_SOURCE_UNDEFINED                = "MAP_SOURCE_UNDEFINED";
	private static String MAP_SOURCE_NOT_FOUND                = "MAP_SOURCE_NOT_FOUND";
	private static String MAP_SOURCE_INPUT_NOT_DEFINED        = "MAP_SOURCE_INPUT_NOT_DEFINED";
	private static String MAP_SOURCE_INPUT_NOT_FOUND          = "MAP_SOURCE_INPUT_NOT_FOUND";
	private static String MAP_SOURCE_INPUT_LOADED             = "MAP_SOURCE_INPUT_LOADED";
	private static String MAP_SOURCE_FILE                     = "MAP_SOURCE_FILE";
	private static String BASE_CAMP_UNDEFINED                 = "BASE_CAMP_UNDEFINED";
	private static String BASE_CAMP_NOT_FOUND                 = "BASE_CAMP_NOT_FOUND";
	private static String BASE_CAMP_INPUT_NOT_DEFINED         = "BASE_CAMP_INPUT_NOT_DEFINED";
	private static String BASE_CAMP_INPUT_NOT_FOUND           = "BASE_CAMP_INPUT_NOT_FOUND";
	private static String BASE_CAMP_INPUT_LOADED              = "BASE_CAMP_INPUT_LOADED";
	private static String BASE_CAMP_FILE                      = "BASE_CAMP_FILE";
	private static String CANCELED_BY_USER                    = "CANCELED_BY_USER";
	private static String YES                                 = "YES";
	private static String NO                                  = "NO";

	/**
	 * Set once by getInstance and never cleared.
	 */
	private static Waypoints waypoints = null;

	/**
	 * Every persistent setting lives here under keys such as inputDir, outputDir/outputFile and
	 * foundsCoding; each getter below returns null or a default when its key is absent.
	 */
	private Properties       prop                             = new Properties();
	/**
	 * Starts empty, is replaced by setInputFiles and is set to null after each join; checkJoin
	 * treats null and empty the same.
	 */
	private File[]           inputFiles                       = new File[0];
	/**
	 * Set from outside this class; join resets both flags to false, so they hold for one join
	 * only.
	 */
	private boolean          outFileSelected                  = false;
	private boolean          foundsFileSelected               = false;
	private String[]         definedLanguages                 = null;

	/**
	 * The frame is only built when the version check passes; otherwise checkJavaVersion has opened
	 * a notice window whose close ends the JVM. Construction runs on the Swing event thread via
	 * invokeLater.
	 */
	public static void main(String[] args) {
		if (checkJavaVersion(1.6f)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Waypoints.getInstance();
				}
			});
		}
	}

	/**
	 * Steps run in a fixed order: stored settings, logger, language list, translation of the
	 * message keys, and only then are the window parts built and shown by pack and setVisible.
	 */
	private Waypoints () {
		super();

		// Default variables
		Utils.restoreDefaults (this);

		// Logger
		Logger.getInstance (this);
		
		// Defined languages
		definedLanguages = Utils.getDefinedLanguages ();
		
		// Translate Persistent variables
		NO_OUTPUT_SELECTED                  = Logger.tran (NO_OUTPUT_SELECTED);
		// Each static key is translated in place; getInstance builds only one instance, so no key
		// is translated twice.
		NO_FOUNDS_SELECTED                  = Logger.tran (NO_FOUNDS_SELECTED);
		DATA_WILL_BE_STORED                 = Logger.tran (DATA_WILL_BE_STORED);
		NO_FOUNDS_ACCEPTED                  = Logger.tran (NO_FOUNDS_ACCEPTED);
		YOU_WANT_TO_USE_FILE                = Logger.tran (YOU_WANT_TO_USE_FILE);
		FILE_NOT_FOUND                      = Logger.tran (FILE_NOT_FOUND);
		FILE_NOT_DEFINED                    = Logger.tran (FILE_NOT_DEFINED);
		MAP_SOURCE_UNDEFINED                = Logger.tran (MAP_SOURCE_UNDEFINED);
		MAP_SOURCE_NOT_FOUND                = Logger.tran (MAP_SOURCE_NOT_FOUND);
		MAP_SOURCE_INPUT_NOT_DEFINED        = Logger.tran (MAP_SOURCE_INPUT_NOT_DEFINED);
		MAP_SOURCE_INPUT_NOT_FOUND          = Logger.tran (MAP_SOURCE_INPUT_NOT_FOUND);
		MAP_SOURCE_INPUT_LOADED             = Logger.tran (MAP_SOURCE_INPUT_LOADED);
		BASE_CAMP_UNDEFINED                 = Logger.tran (BASE_CAMP_UNDEFINED);
		BASE_CAMP_NOT_FOUND                 = Logger.tran (BASE_CAMP_NOT_FOUND);
		BASE_CAMP_INPUT_NOT_DEFINED         = Logger.tran (BASE_CAMP_INPUT_NOT_DEFINED);
		BASE_CAMP_INPUT_NOT_FOUND           = Logger.tran (BASE_CAMP_INPUT_NOT_FOUND);
		BASE_CAMP_INPUT_LOADED              = Logger.tran (BASE_CAMP_INPUT_LOADED);
		MAP_SOURCE_FILE                     = Logger.tran (MAP_SOURCE_FILE);
		BASE_CAMP_FILE                      = Logger.tran (BASE_CAMP_FILE);
		CANCELED_BY_USER                    = Logger.tran (CANCELED_BY_USER);
		YES                                 = Logger.tran (YES);
		NO                                  = Logger.tran (NO);

		
		// GUI definitions
		setTitle (getClass().getSimpleName());
		// A failed icon read is printed and ignored, leaving the frame without an icon.
		try { setIconImage (ImageIO.read (Waypoints.class.getResource("/waypoints_16.png"))); } catch (IOException e) { e.printStackTrace(); };
		// DISPOSE_ON_CLOSE makes windowClosed fire, which saves the settings and exits.
		setDefaultCloseOperation (DISPOSE_ON_CLOSE);
		setJMenuBar (new Menu (this));
		addWindowListener(this);

		// GUI Dimensions
		setBounds (new Rectangle (Utils.getLastDimension (this)));
		// The saved position overrides the location from setBounds, and the preferred size makes
		// pack keep the saved dimension.
		setLocation (Utils.getLastPosition(this));
		setPreferredSize (Utils.getLastDimension(this));

		// Messages Slot
		JScrollPane scrollPane = new JScrollPane (Logger.getTextPane());
		// The vertical bar is always shown, so the layout does not shift as log text grows.
		scrollPane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add (scrollPane);

		// GUI launch
		pack();
		setVisible (true);
	}

	/**
	 * Synchronized lazy creation; main calls it on the event thread.
	 */
	public static synchronized Waypoints getInstance() {
		if (waypoints==null) {
			waypoints = new Waypoints ();
		}

		return waypoints;
	}

	/**
	 * Keeps the leading digits and at most one dot of java.version and compares them as a float.
	 * For "1.6.0_45" it copies "1.6" and stops at the second dot; 1.6 >= 1.6 gives true. For
	 * "11.0.2" it keeps "11.0", which is 11.0.
	 */
	public static boolean checkJavaVersion (float wantedVersion) {
		String version = System.getProperty ("java.version");

		// Keep only the "major.minor" part of the version string
		char[] input = version.toCharArray ();
		char[] output = new char[version.length ()];
		boolean foundDot = false;

		for (int i=0; i < input.length; i++) {
			// Stops at any character that is neither digit nor dot, such as a "-ea" or "_" suffix.
			if (input[i] != '.' && !Character.isDigit (input[i])) break;
			if (input[i] == '.') {
				if (foundDot) break;
				foundDot = true;
			}

			output[i] = input[i];
		}
		version = new String (output);

		float currentVersion = Float.valueOf (version.trim ());
		if (currentVersion >= wantedVersion) {
			return true;
		}

		// On a too-old JVM a plain AWT frame shows the notice and false is returned, so main
		// builds nothing.
		version = "This application requires to run Java Virtual Machine version 1.6 or higher.To resolve this issue, download and install the latest version of the JVM.";
		TextArea textArea = new TextArea (version, 1, 1, TextArea.SCROLLBARS_NONE);
		textArea.setBackground (Color.DARK_GRAY);
		textArea.setForeground (Color.WHITE);
		textArea.setEditable (false);
		textArea.setFocusable (false);

		Frame frame = new Frame ();
		frame.setLayout (new GridLayout (1, 1));
		frame.setTitle ("Waypoints");
		frame.setSize (265, 98);
		frame.setPreferredSize (frame.getSize ());
		frame.setResizable (false);

		// Centres the frame: half the leftover screen space on each axis. On a 1920x1080 screen
		// the frame lands at x=(1920-265)/2=827, y=(1080-98)/2=491.
		int height = (frame.getToolkit().getScreenSize().height - frame.size().height) / 2;
		int width = (frame.getToolkit().getScreenSize().width - frame.size().width) / 2;

		frame.setLocation (width, height);
		frame.add (textArea);
		frame.addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent we) {
				System.exit (0);
			}
		});

		frame.pack ();
		frame.setVisible (true);

		return false;
	}

	protected static String getApplicationVersion () {
		return VERSION;
	}

	/*************************************************************************
	 * Language Support *******************************************************
	 *************************************************************************/
	public String[] getDefinedLanguages () {
		// Returns the array held by the frame, not a copy.
		return definedLanguages;
	}

	/**
	 * Uses the JVM's user.language unless a userLang setting is stored, then falls back to "en"
	 * when no /messages_<lang>.properties resource exists on the classpath. Example: "de" with no
	 * messages_de file stores and returns "en". The result is always written back to prop.
	 */
	public String getUserLang () {
		String lang = System.getProperty ("user.language");
		if (prop.containsKey ("userLang")) lang = prop.getProperty ("userLang");

		String res = "/messages_" + lang + ".properties";
		if (getClass().getResource (res) == null) {
			prop.put ("userLang", "en");
		} else {
			prop.put ("userLang", lang);
		}

		return prop.getProperty ("userLang");
	}

	/**
	 * Stores the choice, shows a notice in the chosen language, then disposes the frame; that
	 * fires windowClosed, which saves settings and exits. The message keys are only translated in
	 * the constructor, so the new language applies on the next start.
	 */
	public void setUserLang (String userLang) {
		prop.put ("userLang", userLang);

		messageAlert (Logger.tran ("LANGUAGE_CHANGE1_" + userLang), Logger.tran ("LANGUAGE_CHANGE2_" + userLang));
		dispose();
	}

	/*************************************************************************
	 * Input Support **********************************************************
	 *************************************************************************/
	protected void setInputFiles (File[] files) {
		// Only a non-empty array updates inputDir, taken from the first file's parent; null or
		// empty still replaces inputFiles.
		if (files!=null && files.length>0) {
			prop.put ("inputDir", files[0].getParent());
		}

		inputFiles = files;
	}

	protected File getInputDir () {
		// Null when no input directory has been stored.
		if (prop.get ("inputDir")!=null) {
			return new File ((String)prop.get("inputDir"));
		}
		return null;
	}

	protected File[] getInputFiles () {
		return inputFiles;
	}

	/*************************************************************************
	 * Output Support **********************************************************
	 *************************************************************************/
	protected void setOutputFile (File file) {
		// A null file is ignored and the earlier output choice stays stored.
		if (file!=null) {
			prop.put ("outputDir", file.getParent());
			prop.put ("outputFile", file.getName());
		}
	}

	protected File getOutputDir () {
		if (prop.get ("outputDir")!=null) {
			return new File ((String)prop.get("outputDir"));
		}
		return null;
	}

	/**
	 * Needs both the directory and the name; either missing gives null.
	 */
	protected File getOutputFile () {
		if (prop.get ("outputDir")!=null && prop.get ("outputFile")!=null) {
			return new File ((String)prop.get("outputDir"), (String)prop.get("outputFile"));
		}
		return null;
	}

	/*************************************************************************
	 * Founds File Support ****************************************************
	 *************************************************************************/
	protected void setFoundsFile (File file) {
		if (file!=null) {
			prop.put ("foundsDir", file.getParent());
			prop.put ("foundsFile", file.getName());
		}
	}

	protected File getFoundsDir () {
		if (prop.get ("foundsDir")!=null) {
			return new File ((String)prop.get("foundsDir"));
		}
		return null;
	}

	protected File getFoundsFile () {
		if (prop.get ("foundsDir")!=null && prop.get ("foundsFile")!=null) {
			return new File ((String)prop.get("foundsDir"), (String)prop.get("foundsFile"));
		}

		return null;
	}

	protected void setFoundsCoding (String coding) {
		// "UnicodeLittle" is Java's charset name for UTF-16 little-endian with a byte-order mark;
		// it is also the read default below.
		if (coding==null) coding = "UnicodeLittle";
		prop.put ("foundsCoding", coding);
	}

	protected String getFoundsCoding () {
		return prop.get ("foundsCoding")==null ? "UnicodeLittle" : (String)prop.get("foundsCoding");
	}

	/*************************************************************************
	 * MapSource File Support *************************************************
	 *************************************************************************/
	protected void setMapSourceFile (File file) {
		// Stored as a directory/name pair, like the output and founds files; null is ignored.
		if (file!=null) {
			prop.put ("mapSourceDir", file.getParent());
			prop.put ("mapSourceFile", file.getName());
		}
	}

	/*************************************************************************
	 * BaseCamp File Support **************************************************
	 *************************************************************************/
	protected void setBaseCampFile (File file) {
		if (file!=null) {
			prop.put ("baseCampDir", file.getParent());
			prop.put ("baseCampFile", file.getName());
		}
	}

	protected File getMapSourceDir () {
		if (prop.get ("mapSourceDir")!=null) {
			return new File ((String)prop.get("mapSourceDir"));
		}
		return null;
	}

	protected File getBaseCampDir () {
		if (prop.get ("baseCampDir")!=null) {
			return new File ((String)prop.get("baseCampDir"));
		}
		return null;
	}

	/**
	 * Null unless both parts of the pair are stored.
	 */
	protected File getMapSourceFile () {
		if (prop.get ("mapSourceDir")!=null && prop.get ("mapSourceFile")!=null) {
			return new File ((String)prop.get("mapSourceDir"), (String)prop.get("mapSourceFile"));
		}
		return null;
	}

	protected File getBaseCampFile () {
		if (prop.get ("baseCampDir")!=null && prop.get ("baseCampFile")!=null) {
			return new File ((String)prop.get("baseCampDir"), (String)prop.get("baseCampFile"));
		}
		return null;
	}

	/*************************************************************************
	 * General Support ********************************************************
	 *************************************************************************/
	protected String getExtension () {
		// Defaults to ".gpx" when no inputExtension setting exists.
		return prop.get ("inputExtension")==null ? ".gpx" : (String)prop.get("inputExtension");
	}

	protected String getExtension (File file) {
		// Returns the part from the last dot on, dot included: "track.gpx" gives ".gpx". The name
		// must contain a dot, since lastIndexOf returns -1 otherwise and substring throws.
		return file.getName().substring(file.getName().lastIndexOf('.'));
	}

	protected String getName (File file) {
		// The counterpart of getExtension: "a.b.gpx" gives "a.b". The name must likewise contain a
		// dot.
		return file.getName().substring(0, file.getName().lastIndexOf('.'));
	}

	public boolean isOutFileSelected() {
		return outFileSelected;
	}

	public void setOutFileSelected(boolean outFileSelected) {
		this.outFileSelected = outFileSelected;
	}

	public boolean isFoundsFileSelected() {
		return foundsFileSelected;
	}

	public void setFoundsFileSelected(boolean foundsFileSelected) {
		this.foundsFileSelected = foundsFileSelected;
	}

	/**
	 * True only with at least one input file and a complete output pair; whether the files exist
	 * is not checked.
	 */
	protected boolean checkJoin () {
		if (inputFiles==null) return false;
		if (inputFiles.length < 1) return false;
		if (getOutputFile()==null) return false;

		return true;
	}

	/**
	 * Returns the translated problem text, or null when the file is defined and exists; callers
	 * test for null.
	 */
	protected String checkMapSource () {
		if (getMapSourceFile()==null) {
			return MAP_SOURCE_UNDEFINED;
		}
		if (!getMapSourceFile().exists()) {
			return MAP_SOURCE_NOT_FOUND;
		}

		return null;
	}

	protected String checkBaseCamp () {
		if (getBaseCampFile()==null) {
			return BASE_CAMP_UNDEFINED;
		}
		if (!getBaseCampFile().exists()) {
			return BASE_CAMP_NOT_FOUND;
		}

		return null;
	}

	/**
	 * Runs the confirmation steps in order; a No on the output or the missing-founds question
	 * stops the join, while a No on a known founds file only drops it for this run.
	 */
	protected void join () {
		boolean continueExecution = true;

		Logger.clean ();

		// If the user has not selected da destination file through the dialog box,
		// we will ask him/her if really want to use the default.
		if (!isOutFileSelected()) {
			// Requires a stored output file, as checkJoin checks; otherwise getOutputFile() is
			// null here.
			Logger.message (DATA_WILL_BE_STORED.replace("[OUTPUT]", getOutputFile().getAbsolutePath()));
			continueExecution = yesNoAlert (NO_OUTPUT_SELECTED, DATA_WILL_BE_STORED.replace("[OUTPUT]", getOutputFile().getAbsolutePath()));
			if (continueExecution) {
				Logger.message (YES);
			} else {
				Logger.error (CANCELED_BY_USER);
				return;
			}
		}

		// Cleared at once, so the next join asks again unless the user picks an output file anew.
		setOutFileSelected (false);

		// If no founds file is known, we will ask whether to continue without one.
		// If a founds file is known but has not been selected for this run,
		// we will ask him/her whether to use it.
		if (getFoundsFile()==null) {
			// With no founds file known, No cancels the whole join.
			Logger.message (NO_FOUNDS_SELECTED + " " + NO_FOUNDS_ACCEPTED);
			continueExecution = yesNoAlert (NO_FOUNDS_SELECTED, NO_FOUNDS_ACCEPTED);
			if (continueExecution) {
				Logger.message (YES);
			} else {
				Logger.error (CANCELED_BY_USER);
				return;
			}
		} else if (!isFoundsFileSelected()) {
			// A founds file is known but not picked for this run: Yes uses it, No continues
			// without it.
			Logger.message (NO_FOUNDS_SELECTED + " " + YOU_WANT_TO_USE_FILE.replace("[FILE]", getFoundsFile().getAbsolutePath()));
			continueExecution = yesNoAlert (NO_FOUNDS_SELECTED, YOU_WANT_TO_USE_FILE.replace("[FILE]", getFoundsFile().getAbsolutePath()));
			if (continueExecution) {
				Logger.message (YES);
			} else {
				Logger.message (NO);
			}

			if (continueExecution) {
				// Only after Yes is existence checked; a missing file shows an alert and ends the
				// join.
				if (!getFoundsFile().exists()) {
					messageAlert (FILE_NOT_FOUND, getFoundsFile().getAbsolutePath());
					return;
				}
			}
		}

		// After No the remembered founds file stays stored, but this join runs without it.
		setFoundsFileSelected (continueExecution);

		// The founds flag is set just before this call and cleared right after, so it holds only
		// for this join.
		GPX.join (this);
		setFoundsFileSelected (false);

		// Inputs are dropped after every join, so checkJoin fails until new input files are set.
		inputFiles = null;
	}

	/*************************************************************************
	 * Execution Support ******************************************************
	 *************************************************************************/
	public void runMapSource () {
		File file = null;
		String appPath = null;
		String outPath = null;
		ProcessBuilder builder = null;
		Process process = null;
		BufferedReader reader = null;
		String line = null;
		int exitValue = 0;

		try {
			// Checking wether we know where is the file to execute or not
			file = getMapSourceFile();
			if (file==null) {
				messageAlert (FILE_NOT_DEFINED, MAP_SOURCE_FILE +".exe");
				return;
			}

			// Checking wether the file to execute exists or not
			if (!file.exists()) {
				messageAlert (FILE_NOT_FOUND, file.getAbsolutePath());
				return;
			}
			appPath = file.getAbsolutePath();

			// Checking wether we have or no the output file to send it as parameter
			file = getOutputFile();
			outPath = "";
			if (file==null) {
				Logger.message (MAP_SOURCE_INPUT_NOT_DEFINED);
			} else {
				if (!file.exists()) {
					Logger.message (MAP_SOURCE_INPUT_NOT_FOUND.replace("[FILE]", file.getName()));
				} else {
					outPath = file.getAbsolutePath();
					Logger.message (MAP_SOURCE_INPUT_LOADED.replace("[FILE]", file.getName()));
				}
			}

			// Running the executable
			builder = new ProcessBuilder (appPath.trim(), outPath.trim());
			// Merging stderr into stdout lets the one reader drain both, so the child cannot stall
			// on a full error pipe.
			builder = builder.redirectErrorStream(true);
			process = builder.start();
			reader = new BufferedReader (new InputStreamReader(process.getInputStream()));
			while ((line = reader.readLine()) != null) {
				System.out.println (line);
			}
			reader.close();
			// waitFor is called after the stream ends, so it returns right after the exit.
			exitValue = process.waitFor();
			System.out.println ("MapSource exited with code (" + exitValue + ")");

		} catch (Exception e) {
			Logger.error (e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as runMapSource; only the settings pair and the message texts differ.
	 */
	public void runBaseCamp () {
		File file = null;
		String appPath = null;
		String outPath = null;
		ProcessBuilder builder = null;
		Process process = null;
		BufferedReader reader = null;
		String line = null;
		int exitValue = 0;

		try {
			// Checking wether we know where is the file to execute or not
			file = getBaseCampFile();
			if (file==null) {
				messageAlert (FILE_NOT_DEFINED, BASE_CAMP_FILE +".exe");
				return;
			}

			// Checking wether the file to execute exists or not
			if (!file.exists()) {
				messageAlert (FILE_NOT_FOUND, file.getAbsolutePath());
				return;
			}
			appPath = file.getAbsolutePath();

			// Checking wether we have or no the output file to send it as parameter
			file = getOutputFile();
			outPath = "";
			if (file==null) {
				Logger.message (BASE_CAMP_INPUT_NOT_DEFINED);
			} else {
				if (!file.exists()) {
					Logger.message (BASE_CAMP_INPUT_NOT_FOUND.replace("[FILE]", file.getName()));
				} else {
					outPath = file.getAbsolutePath();
					Logger.message (BASE_CAMP_INPUT_LOADED.replace("[FILE]", file.getName()));
				}
			}

			// Running the executable
			builder = new ProcessBuilder (appPath.trim(), outPath.trim());
			builder = builder.redirectErrorStream(true);
			process = builder.start();
			reader = new BufferedReader (new InputStreamReader(process.getInputStream()));
			while ((line = reader.readLine()) != null) {
				System.out.println (line);
			}
			reader.close();
			exitValue = process.waitFor();
			System.out.println ("BaseCamp exited with code (" + exitValue + ")");

		} catch (Exception e) {
			Logger.error (e.getMessage());
			e.printStackTrace();
		}
	}

	/*************************************************************************
	 * Dialogs and Properties Support *****************************************
	 *************************************************************************/
	private boolean yesNoAlert (String title, String msg) {
		// Only YES_OPTION counts; closing the dialog returns CLOSED_OPTION and is treated as No.
		if (JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Every alert uses the error icon and has no parent, so it is centred on the screen.
	 */
	private void messageAlert (String title, String msg) {
		JOptionPane.showMessageDialog (null, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the live object, so any changes callers make are kept and saved on close.
	 */
	public Properties getProperties () {
		return prop;
	}

	// WindowListener Implementation
	public void windowActivated (WindowEvent arg0) {}

	/**
	 * Position and size are recorded before storeDefaults runs, then the JVM exits.
	 */
	public void windowClosed (WindowEvent e) {
		Utils.setLastPosition (this);
		Utils.setLastDimension (this);
		Utils.storeDefaults (this);

		System.exit (0);
	}

	/**
	 * Empty because DISPOSE_ON_CLOSE already disposes the frame, which leads to windowClosed.
	 */
	public void windowClosing (WindowEvent e) {}

	public void windowDeactivated (WindowEvent arg0) {}

	public void windowDeiconified (WindowEvent arg0) {}

	public void windowIconified (WindowEvent arg0) {}

	public void windowOpened (WindowEvent arg0) {}
}

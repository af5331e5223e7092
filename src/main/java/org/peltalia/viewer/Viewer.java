/*
 * Converts an .xhtml file into an .html file next to it and then opens the result in a browser.
 * QuickFusion does the conversion: it passes the reader and writer to a Fuser that has a
 * FacHandler. The Fuser must first be created by formView or initView. The output path is kept in
 * target, and callBrowser picks a launcher by OS name and reads target. On Mac and Unix the
 * browser command comes from a properties file in the user's home folder. If launching fails, the
 * user picks a browser with a file chooser and the choice is saved.
 */
package org.peltalia.viewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.peltalia.factory.FacHandler;
import org.peltalia.fuser.Fuser;
import org.xml.sax.SAXException;

public class Viewer {
	MZQView mzq;
	Fuser fuser;
	File propsFile, outFile;
	BufferedReader reader;
	PrintWriter writer;
	FileInputStream propsStream;
	Properties props;
	boolean propsLoaded;
	/**
	 * target holds the output .html path that every browser launcher opens; callBrowser(String)
	 * can also set it.
	 */
	String currentPath, fallbackCmd, cmd, target, fullPath, tmp, dir;
	/**
	 * converted becomes 1 after a conversion. standalone set to 1 makes QuickFusion end the
	 * process once the browser call returns.
	 */
	public int converted, standalone;
	public String mpath, SEP1, SEP2, SEP4;
	public char SEPc1;
	public DtdFm dtd;
	/**
	 * Holds the file paths as Strings, taken from MZQView, that initView converts one by one.
	 */
	Vector params;
	Thread dtdThread;

	/**
	 * For use from other code: mpath is given directly and standalone stays 0, so conversions
	 * never exit. start() runs before DtdFm is built so the separator fields are set, and DtdFm
	 * then runs on its own thread.
	 */
	public Viewer(String s) {
		cmd = "";
		target = "";
		SEP1 = "";
		SEP2 = "";
		SEP4 = "";
		propsLoaded = false;
		mpath = s;
		standalone = 0;
		start();
		dtd = new DtdFm(this);
		dtdThread = new Thread(dtd);
		dtdThread.start();
	}

	/**
	 * params must be copied from MZQView before initView reads it. standalone is set to 1 before
	 * initView, so the first converted file ends the program after its browser call. Here DtdFm is
	 * created but not started on a thread.
	 */
	public Viewer(MZQView mzqview) {
		cmd = "";
		target = "";
		SEP1 = "";
		SEP2 = "";
		SEP4 = "";
		propsLoaded = false;
		mzq = mzqview;
		params = MZQView.params;
		start();
		standalone = 1;
		initView(1);
		dtd = new DtdFm(this);
	}

	public void QuickFusion(File file)
			throws FileNotFoundException, IOException, SAXException {
		try {
			// A new FacHandler bound to this viewer is installed on every call, before buildjs
			// runs.
			fuser.setHandler(new FacHandler(this));
			char separatorChar;
			// Only a backslash separator maps to '\\'; every other platform uses '/'.
			if (System.getProperty("file.separator").equals("\\")) {
				separatorChar = '\\';
			} else {
				separatorChar = '/';
			}
			// The parent path gets a trailing '/', and every '/' is then turned into the platform
			// separator. On Windows, a parent of "C:\docs" gives "C:\docs\" plus the file name. A
			// name without a folder is taken in the working folder.
			fullPath = cleanPath(file.getAbsoluteFile().getParent() + "/", '/', separatorChar) + file.getName();
			// The test finds ".xhtml" anywhere in the path, and the substring then cuts the last
			// five characters. For example, "/home/a/page.xhtml" becomes "/home/a/page.html".
			if (fullPath.indexOf(".xhtml") != -1) {
				// replace the "xhtml" extension with "html"
				target = fullPath.substring(0, fullPath.length() - 5) + "html";
				outFile = new File(target);
				reader = new BufferedReader(new FileReader(file));
				writer = new PrintWriter(new FileWriter(outFile));
				// buildjs reads the xhtml from reader and writes the html through writer. The
				// streams stay open until the block below flushes and closes them.
				fuser.buildjs(reader, writer, target, true);
				converted = 1;
			}
		} catch (IOException _ex) {
			// On an IOException both streams are closed here, and the error goes to the log with
			// the prefix "4:".
			pf("4:" + _ex.getMessage());
			if (writer != null) writer.close();
			if (reader != null) reader.close();
		}
		if (converted == 1) {
			writer.flush();
			writer.close();
			reader.close();
			callBrowser();
			if (standalone == 1) {
				System.exit(0);
			}
		}
	}

	public void callBrowser() {
		String s = System.getProperty("os.name");
		// The OS name is matched by substring: "Win" goes to rundll32, "Mac" to the prefs
		// launcher, and anything else to the Unix launcher.
		if (s.indexOf("Win") != -1) {
			callDosBrowser();
		} else if (s.indexOf("Mac") != -1) {
			callMacBrowser();
		} else {
			callUnixBrowser();
		}
	}

	public void callBrowser(String s) {
		target = s;
		callBrowser();
	}

	public void callDosBrowser() {
		// cmd keeps a printable form of the command. The array form passes target as one argument,
		// so spaces in the path survive.
		cmd = "rundll32.exe url.dll,FileProtocolHandler " + target;
		try {
			Runtime.getRuntime().exec(new String[] {"rundll32.exe", "url.dll,FileProtocolHandler", target});
		} catch (Exception exception) {
			pf("CB:" + exception.getMessage());
		}
	}

	public void callMacBrowser() {
		String s = System.getProperty("user.home")
				+ System.getProperty("file.separator")
				+ "BrowseHelper.prefs";
		Properties properties = new Properties();
		// The key is set to "browser" before loading, so a missing prefs file still leaves a
		// command name to try.
		properties.put("browser", "browser");
		try {
			FileInputStream fileinputstream = new FileInputStream(s);
			properties.load(fileinputstream);
			fileinputstream.close();
		} catch (Exception exception) {
			System.out.println("BrowseHelper: Exception on getPrefs");
			System.out.println("BrowseHelper: " + exception.getMessage());
		}

		try {
			Runtime.getRuntime().exec(new String[] {
					properties.getProperty("browser"),
					"file://" + target});
		} catch (IOException ex) {
			pf("browser in prefs could not be accessed, browser='"
					+ properties.getProperty("browser") + "'");
			pf("Exception='" + ex.getMessage() + "'");
			// If the browser cannot be started, the user is asked to locate one; cancelling or an
			// empty pick returns without launching.
			JFileChooser jfilechooser = new JFileChooser();
			jfilechooser.setDialogType(JFileChooser.OPEN_DIALOG);
			jfilechooser.setDialogTitle("Please find Netscape for Peltalia:");
			int i = jfilechooser.showOpenDialog(null);
			if (i != JFileChooser.APPROVE_OPTION) {
				return;
			}
			String s1 = jfilechooser.getSelectedFile().getPath();

			if (s1 == null || s1.length() == 0) {
				return;
			}

			// The chosen path is written back to the prefs file so later runs use it directly,
			// then launched once more.
			properties.put("browser", s1);
			try {
				FileOutputStream fileoutputstream = new FileOutputStream(s);
				properties.save(fileoutputstream, "Preferences for BrowseHelper, part of the Peltalia Factory");
				fileoutputstream.close();
			} catch (Exception exception1) {
				System.out.println("BrowseHelper: Exception on getBrowser. saving prefs failed");
				System.out.println("BrowseHelper: " + exception1.getMessage());
			}
			pf("new browser selected, browser='" + properties.getProperty("browser")
					+ "'");
			try {
				Runtime.getRuntime().exec(new String[] {
						properties.getProperty("browser"),
						"file://" + target});
			} catch (IOException ex1) {
				pf("Browser not found,");
			}

		}
	}

	public void callUnixBrowser() {
		String s = System.getProperty("user.home")
				+ System.getProperty("file.separator")
				+ ".BrowseHelper.cfg";
		Properties properties = new Properties();
		properties.put("browser", "browser");
		try {
			FileInputStream fileinputstream = new FileInputStream(s);
			properties.load(fileinputstream);
			fileinputstream.close();
		} catch (Exception exception) {
			System.out.println("BrowseHelper: Exception on getPrefs");
			System.out.println("BrowseHelper: " + exception.getMessage());
		}
		try {
			// remoteCmd is built only for the log line; the exec below uses the array form.
			String remoteCmd = properties.getProperty("browser") + " -remote 'openURL(file://" + target + ")'";
			pf(remoteCmd);
			Process process = Runtime.getRuntime().exec(new String[] {properties.getProperty("browser"), "-remote", "openURL(file://" + target + ")"});
			// waitFor blocks until the remote-control process exits, and its exit code decides
			// whether a new browser is started.
			if (process.waitFor() != 0) {
				// no running browser to take the remote command, start a new one; target is one
				// argument, spaces and all
				process = Runtime.getRuntime().exec(new String[] {properties.getProperty("browser"), target});
			}
		} catch (InterruptedException interruptedexception) {
			pf("Error bringing up browser, cmd='" + cmd + "'");
			pf("Caught: " + interruptedexception);

		} catch (IOException ex) {
			pf("browser in prefs could not be accessed, browser='"
					+ properties.getProperty("browser") + "'");
			pf("Exception='" + ex.getMessage() + "'");
			JFileChooser jfilechooser = new JFileChooser();
			jfilechooser.setDialogType(JFileChooser.OPEN_DIALOG);
			jfilechooser.setDialogTitle("Please choose a browser for Peltalia:");
			int i = jfilechooser.showOpenDialog(null);
			if (i != JFileChooser.APPROVE_OPTION) {
				return;
			}
			String s1 = jfilechooser.getSelectedFile().getPath();

			if (s1 == null || s1.length() == 0) {
				return;
			}

			// The chosen browser is saved to .BrowseHelper.cfg and then tried with the same
			// remote-then-direct sequence as above.
			properties.put("browser", s1);
			try {
				FileOutputStream fileoutputstream = new FileOutputStream(s);
				properties.save(fileoutputstream, "Preferences for BrowseHelper, part of the Peltalia Factory");
				fileoutputstream.close();
			} catch (Exception exception1) {
				System.out.println("BrowseHelper: Exception on getBrowser. saving prefs failed");
				System.out.println("BrowseHelper: " + exception1.getMessage());
			}
			pf("new browser selected, browser='" + properties.getProperty("browser")
					+ "'");
			try {
				String remoteCmd = properties.getProperty("browser") + " -remote 'openURL(file://" + target + ")'";
				pf(remoteCmd);
				Process process = Runtime.getRuntime().exec(new String[] {properties.getProperty("browser"), "-remote", "openURL(file://" + target + ")"});
				if (process.waitFor() != 0) {
					process = Runtime.getRuntime().exec(new String[] {properties.getProperty("browser"), target});
				}
			} catch (InterruptedException interruptedexception1) {
				pf("Error bringing up browser, cmd='" + cmd + "'");
				pf("Caught: " + interruptedexception1);

			} catch (IOException ex1) {
				pf("Browser not found,");
			}

		}
	}

	/**
	 * Replaces every occurrence of c with c1, and the length stays the same. For example, "a/b/"
	 * with '/' and '\\' gives "a\b\".
	 */
	public String cleanPath(String s, char c, char c1) {
		StringBuffer stringbuffer = new StringBuffer(s);
		int i = s.length();
		for (int j = 0; j < i; j++)
			if (s.charAt(j) == c) {
				stringbuffer.setCharAt(j, c1);
			}
		return stringbuffer.toString();
	}

	public void formView(File file, boolean flag) {
		try {
			// A fresh Fuser is built with mpath and flag for each call, so QuickFusion always has
			// one. Errors are logged with a prefix naming their type.
			fuser = new Fuser(mpath, flag);
			QuickFusion(file);
		} catch (SAXException _ex) {
			pf("fVSx:" + _ex.getMessage());
		} catch (FileNotFoundException _ex) {
			pf("fVFn:" + _ex.getMessage());
		} catch (IOException _ex) {
			pf("fVIO:" + _ex.getMessage());
		}
	}

	public void initView(int i) {
		try {
			// Opened in append mode, and it receives both stdout and stderr, so all later pf
			// output goes to peltalia.log.
			PrintStream printstream = new PrintStream(new FileOutputStream(
					"peltalia.log", true));
			System.setErr(printstream);
			System.setOut(printstream);
		} catch (Exception exception) {
			pf("Print Stream Exception");
		}
		// Mode 1 loads settings and converts params. Mode 2 converts propsFile, which is set only
		// by mode 1. Other values do nothing.
		switch (i) {

			case 1:
				try {
					props = new Properties();
					propsFile = new File("user.properties");
					propsStream = new FileInputStream(propsFile);
					props.load(propsStream);
					propsStream.close();
					// If user.properties cannot be read, mpath keeps its previous value and
					// propsLoaded stays false; the Fuser below gets both.
					mpath = props.getProperty("homepath");
					propsLoaded = true;
				} catch (Exception _ex) {
					pf("A:" + _ex.getMessage());
					try { if (propsStream != null) propsStream.close(); } catch (IOException e) {}
				}
				fuser = new Fuser(mpath, propsLoaded);
				int j;
				if (params.size() > 0) {
					for (j = 0; j < params.size(); j++) {
						try {
							currentPath = (String) params.elementAt(j);
							// Each path is converted in turn, and a failure is logged so the loop
							// goes on. When standalone is 1, the first successful conversion exits
							// inside QuickFusion.
							QuickFusion(new File(currentPath));
						} catch (IOException _ex) {
							pf("2:" + _ex.getMessage());
						} catch (SAXException _ex) {
							pf("3:" + _ex.getMessage());
						}
					}

				}
				break;

			case 2:
				try {
					QuickFusion(propsFile);
				} catch (Exception _ex) {
					pf("b:" + _ex.getMessage());
				}
				break;
		}
	}

	/**
	 * Writes to System.out, which after initView is the log file.
	 */
	public void pf(String s) {
		System.out.println("Viewer Log: " + s);
	}

	/**
	 * SEPc1 is set only for '/' or '\\'; any other separator leaves it at its default. SEP2 is the
	 * path-list separator, such as ':' or ';'.
	 */
	public void start() {
		SEP1 = System.getProperty("file.separator");
		if (SEP1.equals("/")) {
			SEPc1 = '/';
		}
		if (SEP1.equals("\\")) {
			SEPc1 = '\\';
		}
		SEP2 = System.getProperty("path.separator");
		SEP4 = System.getProperty("line.separator");
	}
}

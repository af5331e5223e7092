package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * Starts the Factory as MZQFAC does, in the test home (the working folder), passes the
 * registration window through its trial-days button, and answers dialogs by their buttons.
 */
public class Run {
	static File home = new File(System.getProperty("user.dir"));
	static File repo = new File(home, "../..");
	static Throwable mainEnd;

	/** The program's System.exit becomes an exception, so a test can go on after Exit. */
	static class NoExit extends SecurityManager {
		public void checkPermission(Permission p) {
		}

		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@AfterAll
	static void done() {
		System.setSecurityManager(null);
	}

	/** A fresh home: no profile, last files, logs or backups; keys and DTD access as shipped. */
	static void clean() throws Exception {
		for (String f : new String[] { "user.properties", "lastfiles.cfg", "browser.log", "peltalia.log" })
			new File(home, f).delete();
		for (File f : new File(home, "backup").listFiles())
			f.delete();
		for (File f : new File(home, "examples").listFiles())
			if (f.getName().endsWith(".html"))
				f.delete();
		for (String f : new String[] { "key.properties", "dtd.properties" })
			Files.copy(new File(repo, "home/" + f).toPath(), new File(home, f).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(new File(home, ".BrowseHelper.cfg").toPath(),
				"browser=" + new File(repo, "stubs/browser").getCanonicalPath() + "\n");
		System.setSecurityManager(new NoExit());
	}

	/** A folder of the test home, emptied. */
	static File folder(String name) {
		File d = new File(home, name);
		d.mkdir();
		for (File x : d.listFiles())
			x.delete();
		return d;
	}

	/** Runs MZQFAC.main on its own thread, as a user starts the program. */
	static Thread launch(final String... args) {
		mainEnd = null;
		Thread t = new Thread() {
			public void run() {
				try {
					MZQFAC.main(args);
				} catch (Throwable e) {
					mainEnd = e;
				}
			}
		};
		t.start();
		return t;
	}

	/** Starts and passes the registration window through its trial-days button. */
	static Factory start(String... args) throws Exception {
		launch(args);
		click(trialButton());
		waitFor(() -> MZQFAC.fac != null && MZQFAC.fac.fmenu != null && MZQFAC.fac.isShowing());
		Factory f = MZQFAC.fac;
		waitFor(() -> f.tool != null && f.listerr.jl != null);
		return f;
	}

	static AbstractButton trialButton() {
		return button(" left", "Last trial day");
	}

	/** Waits for a showing button whose text ends with one of the given texts. */
	static AbstractButton button(String... ends) {
		final AbstractButton[] b = new AbstractButton[1];
		waitFor(() -> (b[0] = find(ends)) != null);
		return b[0];
	}

	/** The same, inside one window. */
	static AbstractButton in(Container c, String... ends) {
		final AbstractButton[] b = new AbstractButton[1];
		waitFor(() -> (b[0] = find(c, ends)) != null);
		return b[0];
	}

	static AbstractButton find(String... ends) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				AbstractButton b = find(w, ends);
				if (b != null)
					return b;
			}
		return null;
	}

	static AbstractButton find(Container c, String... ends) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && !(k instanceof JMenuItem) && k.isShowing()) {
				String t = ((AbstractButton) k).getText();
				for (String e : ends)
					if (t != null && t.endsWith(e))
						return (AbstractButton) k;
			}
			if (k instanceof Container) {
				AbstractButton b = find((Container) k, ends);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Clicks later on the event thread, so a modal dialog it opens does not hold the test. */
	static void click(final AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** Answers the dialog that is showing, or about to show, with the button of that text. */
	static void answer(String text) {
		click(button(text));
	}

	/** The menu item of that text in the menu bar, in submenus too. */
	static JMenuItem item(Factory f, String text) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenuItem m = item(f.getJMenuBar().getMenu(i), text);
			if (m != null)
				return m;
		}
		fail("no menu item " + text);
		return null;
	}

	static JMenuItem item(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem m = menu.getItem(i);
			if (m == null)
				continue;
			if (text.equals(m.getText()))
				return m;
			if (m instanceof JMenu) {
				m = item((JMenu) m, text);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	static void menu(Factory f, String text) {
		click(item(f, text));
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Waits until the editor with that name is open and loaded, and returns it. */
	static FxEd editor(Factory f, String name) {
		final FxEd[] e = new FxEd[1];
		waitFor(() -> {
			for (Object o : f.edwin.toArray())
				if (name.equals(((FxEd) o).filename) && ((FxEd) o).justBuilding == 0
						&& ((FxEd) o).ta.getText().length() > 0)
					e[0] = (FxEd) o;
			return e[0] != null;
		});
		return e[0];
	}

	/** The rows of the list below the editor. */
	static String rows(Factory f) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < f.listerr.jl.getModel().getSize(); i++)
			s.append(f.listerr.jl.getModel().getElementAt(i)).append('\n');
		return s.toString();
	}

	static String read(String name) {
		try {
			return Files.readString(new File(home, name).toPath());
		} catch (Exception e) {
			return "";
		}
	}

	/** Exit as File > Exit does it; the program's exit is caught. Dialogs are answered after. */
	static void exit(Factory f) {
		SwingUtilities.invokeLater(() -> {
			try {
				f.End(0);
			} catch (SecurityException e) {
			}
		});
	}

	static void closed(Factory f) {
		waitFor(() -> !f.isDisplayable());
	}

	/** The components of that class inside c, in their order. */
	static <T> java.util.List<T> all(Container c, Class<T> k) {
		java.util.List<T> l = new java.util.ArrayList<T>();
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				l.add(k.cast(x));
			if (x instanceof Container)
				l.addAll(all((Container) x, k));
		}
		return l;
	}

	/** In the Options' Keyboard tab, selects the entry and presses the key in its key field. */
	static void pressKey(Factory f, int entry, int code, char c) throws Exception {
		JTextField key = all(f.opt.getContentPane(), JTextField.class).stream().filter(t -> t.getColumns() == 3)
				.findFirst().get();
		edt(() -> {
			all(f.opt.getContentPane(), JList.class).get(0).setSelectedIndex(entry);
			for (KeyListener l : key.getKeyListeners())
				l.keyPressed(new KeyEvent(key, KeyEvent.KEY_PRESSED, 0, 0, code, c));
		});
	}

	/** The showing frame or dialog of that title. */
	static Window dialog(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && (w instanceof JFrame && title.equals(((JFrame) w).getTitle())
					|| w instanceof javax.swing.JDialog && title.equals(((javax.swing.JDialog) w).getTitle())))
				return w;
		return null;
	}
}

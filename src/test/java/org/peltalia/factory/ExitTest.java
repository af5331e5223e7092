/*
 * Starts the program with two files named on the command line, then changes the options, a key, a
 * DTD's access, the look and feel and the window position. It exits without saving an edit and
 * checks the files written for the next start. A second start in the same JVM must read back the
 * window place, the tab side, the backup timer, the key and the DTD access, and reopen both files.
 * Close all on that second instance then checks that each save question saves the document it
 * names.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * Job 1 with files named on the command line, and job 6: Exit asks to save unsaved text and
 * keeps the window's place, the options, the keys, the DTD access and the last files for the
 * next start.
 */
public class ExitTest extends Run {

	@Test
	public void exitKeepsWhatTheNextStartUses() throws Exception {
		clean();
		File dir = folder("last");
		File a = new File(dir, "a.xhtml"), b = new File(dir, "b.xhtml");
		Files.writeString(a.toPath(), "<p>a</p>\n");
		Files.writeString(b.toPath(), "<p>b</p>\n");
		Factory f = start(a.getPath(), b.getPath());
		FxEd ea = editor(f, "a.xhtml");
		editor(f, "b.xhtml");
		// Two editors, one per file named on the command line.
		assertEquals(2, f.edwin.size());

		menu(f, "Options");
		waitFor(() -> f.opt.isShowing());
		JTabbedPane tabs = all(f.opt.getContentPane(), JTabbedPane.class).get(0);
		click(in(f.opt, "Load last open files at startup"));
		click(in(f.opt, "Editor tabs at top"));
		click(in(f.opt, "Automatic backup every"));
		// The backup combo box is found by its action command "auto", not by its position.
		edt(() -> all(f.opt.getContentPane(), JComboBox.class).stream().filter(c -> c.getActionCommand().equals("auto"))
				.findFirst().get().setSelectedItem("15"));
		// Index 2 is the tab of the Options dialog that holds the key list.
		edt(() -> tabs.setSelectedIndex(2));
		// Entry 0 gets the key B; the two toggles that follow turn its modifier from CTRL to ALT,
		// giving the stored "ALT+B".
		pressKey(f, 0, KeyEvent.VK_B, 'b');
		click(in(f.opt, "CTRL"));
		click(in(f.opt, "ALT"));
		click(in(f.opt, "Ok"));
		answer("OK");
		// Ok is posted, so this waits until the stored options show the change before the next
		// menu.
		waitFor(() -> f.prop.cbset[3] == 1);

		menu(f, "DTD Manager");
		waitFor(() -> f.vi.dtd.isShowing());
		JList dtds = all(f.vi.dtd.getContentPane(), JList.class).get(0);
		edt(() -> dtds.setSelectedValue("xhtml1-strict.dtd", true));
		click(in(f.vi.dtd, "Server"));
		click(in(f.vi.dtd, "Ok"));

		menu(f, "Motif");
		edt(() -> f.setLocation(40, 30));
		edt(() -> ea.ta.setText("<p>changed</p>\n"));
		// Exit runs on the event thread; NoExit turns the program's System.exit into a
		// SecurityException, which is caught there.
		exit(f);
		// No answers the save question for the edited a.xhtml, so the file keeps its first text.
		answer("No");
		closed(f);
		assertEquals("<p>a</p>\n", read("last/a.xhtml"));
		// The last files are stored one path per line, in the order they were opened.
		assertEquals(a.getPath() + "\n" + b.getPath() + "\n", read("lastfiles.cfg"));
		assertTrue(read("key.properties").contains("NEW = ALT+B\n"));
		assertTrue(read("dtd.properties").contains("xhtml1-strict.dtd = SERVER\n"));

		Factory g = start();
		editor(g, "a.xhtml");
		editor(g, "b.xhtml");
		assertEquals(new Point(40, 30), g.getLocation());
		assertEquals(JTabbedPane.TOP, g.tabs.getTabPlacement());
		assertTrue(g.tim.isRunning());
		// 15 minutes is 900000 milliseconds.
		assertEquals(15 * 60000, g.tim.getDelay());
		// The key stored for NEW is the accelerator of the first template menu item.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK),
				item(g, g.prop.mtmp[1]).getAccelerator());
		assertEquals(1, g.vi.dtd.checkDTD("xhtml1-strict.dtd"));

		assertEquals("Motif", UIManager.getLookAndFeel().getID());

		// each Yes saves the document it asks about, not the current one
		FxEd ga = editor(g, "a.xhtml"), gb = editor(g, "b.xhtml");
		edt(() -> ga.ta.setText("<p>closed</p>\n"));
		edt(() -> gb.ta.setText("<p>closed b</p>\n"));
		edt(() -> g.setActEd(ga));
		menu(g, "Close all");
		answer("Yes");
		// b is saved first although a is the current editor, so the first Yes is about b.
		waitFor(() -> read("last/b.xhtml").equals("<p>closed b</p>\n"));
		answer("Yes");
		// Once no editor is left, the tab pane is removed and the field becomes null, while the
		// main window stays up.
		waitFor(() -> g.edwin.isEmpty() && g.tabs == null);
		assertEquals("<p>closed</p>\n", read("last/a.xhtml"));
		assertFalse(read("peltalia.log").contains("Exception"));
		assertTrue(g.isShowing());
	}
}

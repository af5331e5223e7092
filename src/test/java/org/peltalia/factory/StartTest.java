/*
 * Runs a first start from a clean setup, then a later start, through the launcher's trial button.
 * The first run checks that the button shows 30 days, that filling the name and key fields leaves
 * Ok disabled, and that the trial opens template one in a "NewFile 0" tab with the start help page
 * and no logged exception. On exit, the date in f.prop.stset[6] must be saved under hlppathx in
 * user.properties. The second run rewrites that date to ten days from today and drops the NEW and
 * SAVE lines from key.properties. It then checks the countdown and which menu items keep their
 * accelerators.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * Job 1, the first start, and job 23, the trial: its date is stored on Exit and later starts
 * count down from it.
 */
public class StartTest extends Run {

	@Test
	public void firstStartOpensTemplateOneAndGettingStartedThenLaterStartsCountDown() throws Exception {
		clean();
		launch();
		AbstractButton trial = trialButton();
		assertEquals("30 trial days left", trial.getText());
		AbstractButton ok = button("Ok");
		// MZQFAC.fac is set asynchronously, so the test waits for it before touching t1 and t2 on
		// the event thread.
		waitFor(() -> MZQFAC.fac != null);
		edt(() -> {
			MZQFAC.fac.t1.setText("Some User");
			MZQFAC.fac.t2.setText("0123456789abcdef");
		});
		// Even with both fields filled, Ok stays disabled, so the trial button is the only way on.
		assertFalse(ok.isEnabled());
		click(trial);
		Factory f = MZQFAC.fac;
		waitFor(() -> f.fmenu != null && f.isShowing());
		FxEd ed = editor(f, "NewFile 0");
		assertEquals(Files.readString(Path.of("templates/template1.xhtml")), ed.ta.getText());
		assertEquals("NewFile 0", f.tabs.getTitleAt(0));
		waitFor(() -> f.help.hf.isShowing() && f.help.html.getPage() != null);
		assertTrue(f.help.html.getPage().toString().endsWith("help/start.html"));
		assertFalse(read("peltalia.log").contains("Exception"));

		exit(f);
		closed(f);
		String stored = f.prop.stset[6];
		assertTrue(read("user.properties").contains("hlppathx=" + stored));

		// ten days left: the next start counts down from the stored date
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 10);
		// c2s is called with year, day of month and month in that order. Its result replaces the
		// stored date string, so the relaunch sees a date ten days ahead.
		String date = f.c2s(c.get(Calendar.YEAR), c.get(Calendar.DATE), c.get(Calendar.MONTH));
		Files.writeString(Path.of("user.properties"), read("user.properties").replace(stored, date));
		// and a key file without the first key and one further on: those actions have none
		Files.writeString(Path.of("key.properties"),
				read("key.properties").replace("NEW = CTRL+N\n", "").replace("SAVE = CTRL+S\n", ""));
		launch();
		assertEquals("10 trial days left", trialButton().getText());
		click(trialButton());
		// Waiting for a Factory different from f makes sure g is the new window, not the closed
		// one.
		waitFor(() -> MZQFAC.fac != f && MZQFAC.fac.fmenu != null && MZQFAC.fac.isShowing());
		Factory g = MZQFAC.fac;
		// Removed key lines leave their items with a null accelerator, while untouched lines such
		// as Open and Display keep CTRL bindings.
		assertNull(item(g, g.prop.mtmp[1]).getAccelerator());
		assertNull(item(g, "Save").getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), item(g, "Open").getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK),
				item(g, "Display in Default Browser").getAccelerator());
	}
}

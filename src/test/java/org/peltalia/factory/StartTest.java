package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.swing.AbstractButton;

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
		waitFor(() -> MZQFAC.fac != null);
		edt(() -> {
			MZQFAC.fac.t1.setText("Some User");
			MZQFAC.fac.t2.setText("0123456789abcdef");
		});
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
		String date = f.c2s(c.get(Calendar.YEAR), c.get(Calendar.DATE), c.get(Calendar.MONTH));
		Files.writeString(Path.of("user.properties"), read("user.properties").replace(stored, date));
		launch();
		assertEquals("10 trial days left", trialButton().getText());
	}
}

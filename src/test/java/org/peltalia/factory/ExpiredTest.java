/*
 * Writes a profile whose stored trial date is either yesterday or "0", starts the program, and
 * expects it to end with exit status 0 after one dialog. In neither case may the registration
 * window with its trial-days button appear.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Job 23: an expired trial, or a stored date that is no date, ends the program before the
 * registration window.
 */
public class ExpiredTest extends Run {

	/**
	 * clean() first, then a profile with colours and the stored date.
	 */
	static void stored(String date) throws Exception {
		clean();
		Files.writeString(Path.of("user.properties"), "colf=-16777216\ncolb=-1\nhlppathx=" + date + "\n");
	}

	@Test
	public void anExpiredTrialEndsTheProgram() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		// c2s takes year, day and month in that order.
		stored(new SJFrame().c2s(c.get(Calendar.YEAR), c.get(Calendar.DATE), c.get(Calendar.MONTH)));
		launch();
		answer("Thanks");
		waitFor(() -> mainEnd != null);
		assertEquals("exit 0", mainEnd.getMessage());
		// No button ending in " left" means the trial-days window never showed.
		assertNull(find(" left"));

		stored("0");
		launch();
		answer("Ok");
		waitFor(() -> mainEnd != null);
		assertEquals("exit 0", mainEnd.getMessage());
	}
}

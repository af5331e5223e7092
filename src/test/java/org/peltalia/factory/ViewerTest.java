package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.peltalia.viewer.MZQView;

/**
 * Job 22: the Viewer makes the first document into a page beside it, hands it to the browser
 * and exits.
 */
public class ViewerTest extends Run {

	@Test
	public void viewerMakesTheFirstDocumentIntoAPageAndExits() throws Exception {
		clean();
		Files.writeString(new File(home, "user.properties").toPath(), "homepath=" + home.getPath() + "\n");
		// a browser that takes the remote command, and records each argument it is given
		File browser = new File(home, "remote-browser");
		Files.writeString(browser.toPath(), "#!/bin/sh\nfor a in \"$@\"; do echo \"[$a]\"; done >> browser.log\n");
		browser.setExecutable(true);
		Files.writeString(new File(home, ".BrowseHelper.cfg").toPath(), "browser=" + browser.getPath() + "\n");
		File dir = folder("my view");
		File one = new File(dir, "one.xhtml"), two = new File(dir, "two.xhtml");
		String doc = read("templates/template1.xhtml").replace("<p></p>", "<p>Viewed</p>");
		Files.writeString(one.toPath(), doc);
		Files.writeString(two.toPath(), doc);
		Throwable end = assertThrows(SecurityException.class,
				() -> MZQView.main(new String[] { one.getPath(), two.getPath() }));
		assertEquals("exit 0", end.getMessage());
		String page = read("my view/one.html");
		assertTrue(page.contains("Viewed") && page.contains("function _panel()"));
		waitFor(() -> read("browser.log").contains(new File(dir, "one.html").getPath()));
		assertTrue(read("browser.log").contains("[openURL(file://" + new File(dir, "one.html").getPath() + ")]"));
		assertFalse(new File(dir, "two.html").exists());

		// as the README starts it, from its home folder, on a document named without a folder
		Files.writeString(new File(home, "bare.xhtml").toPath(), doc);
		new File(home, "bare.html").delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home.getPath(),
				"-cp", new File(repo, "target/classes").getPath(), "org.peltalia.viewer.MZQView", "bare.xhtml")
				.directory(home).start();
		boolean ended = p.waitFor(20, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0);
		assertTrue(read("bare.html").contains("Viewed"));
	}
}

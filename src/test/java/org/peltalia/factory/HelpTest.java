/*
 * Checks the Help menu's pages and links against a browser stub that logs each page it is given,
 * and checks that every shipped example and template passes the validator. The Factory is started
 * once and shared by all tests; made() is the common check that a page was handed to the browser
 * and built.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.CharArrayWriter;
import java.io.File;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 21, the Help menu and the Getting started page, and the shipped documents.
 */
public class HelpTest extends Run {
	static Factory f;

	@BeforeAll
	static void startFactory() throws Exception {
		clean();
		f = start();
		editor(f, "NewFile 0");
		waitFor(() -> f.help.hf.isShowing());
	}

	/**
	 * Waits for the browser log to name the generated page, then checks the page holds the
	 * template script.
	 */
	static void made(String form) {
		File page = new File(home, "examples/" + form + ".html");
		waitFor(() -> read("browser.log").contains(page.getPath()));
		assertTrue(read("examples/" + form + ".html").contains("new _Template("));
	}

	@Test
	public void helpFormsAreMadeIntoPagesForTheBrowser() throws Exception {
		menu(f, "Register Form");
		made("purchase");
		waitFor(() -> rows(f).contains("Opening Register Form in browser..."));
		menu(f, "10 Step Tutorial");
		made("10steps");
		menu(f, "XHTML-FML Reference");
		made("reference");
	}

	@Test
	public void gettingStartedLinksAndButtonsLaunchTutorialAndReference() throws Exception {
		// The log is deleted so entries from earlier tests cannot satisfy the wait in made().
		new File(home, "browser.log").delete();
		// Fires the link as activated, as a click on it in the Getting started page does.
		edt(() -> f.help.html.fireHyperlinkUpdate(
				new HyperlinkEvent(f.help.html, HyperlinkEvent.EventType.ACTIVATED, null, "mzq://launch_guide")));
		made("reference");
		new File(home, "browser.log").delete();
		click(button("Tutorial"));
		made("10steps");
	}

	@Test
	public void bugReportYesOpensTheFeedbackFormAndNoTheTips() throws Exception {
		menu(f, "Bug Report");
		answer("Yes");
		made("feedback");
		menu(f, "Bug Report");
		answer("No");
		waitFor(() -> f.tips.isShowing());
	}

	@Test
	public void aboutShowsTheSplash() throws Exception {
		menu(f, "About");
		waitFor(() -> f.help.jf.isShowing());
	}

	@Test
	public void everyShippedDocumentIsValid() throws Exception {
		File[] docs = new File(home, "examples").listFiles((d, n) -> n.endsWith(".xhtml"));
		File[] tpls = new File(home, "templates").listFiles((d, n) -> n.endsWith(".xhtml"));
		// The shipped set holds 12 examples and 4 templates; any other count fails here.
		assertTrue(docs.length == 12 && tpls.length == 4);
		for (File[] l : new File[][] { docs, tpls })
			for (File d : l) {
				CharArrayWriter w = new CharArrayWriter();
				w.write(read(d.getParentFile().getName() + "/" + d.getName()));
				// A document counts as valid when the result begins with "#" and verr stays empty.
				assertTrue(f.xml.IBMvalidateXML(w, true).startsWith("#"), d.getName());
				assertTrue(f.xml.verr.isEmpty(), d.getName() + f.xml.verr);
			}
	}
}

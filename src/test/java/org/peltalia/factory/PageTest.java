/*
 * Builds pages from documents through the Display in Default Browser and Export menus and reads
 * back the HTML written beside the document. The Factory is shared, and every file lives in a
 * folder whose name holds a space. open() loads a file and makes it current, fml() fills template
 * 1, and export() saves through the chooser and waits until the page is written out. Ill-formed
 * documents, and invalid ones once the export option is on, must give the error page instead.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * Jobs 13 and 14: the document made into a page by the FML engine, for the browser and as an
 * exported file, and the error page.
 */
public class PageTest extends Run {
	static Factory f;
	static File work;

	@BeforeAll
	static void startFactory() throws Exception {
		clean();
		// A folder name with a space, so every page path below has one.
		work = folder("my pages");
		f = start();
		editor(f, "NewFile 0");
	}

	/**
	 * Opens without the chooser, makes the editor current and waits for ste, since the Export menu
	 * depends on the current document.
	 */
	static FxEd open(String name, String text) throws Exception {
		File file = new File(work, name);
		Files.writeString(file.toPath(), text);
		edt(() -> f.newOpen(file));
		FxEd ed = editor(f, name);
		edt(() -> f.setActEd(ed));
		waitFor(() -> f.ste == ed);
		return ed;
	}

	/**
	 * Template 1 with its empty paragraph replaced by the given content.
	 */
	static String fml(String inside) {
		return read("templates/template1.xhtml").replace("<p></p>", inside);
	}

	static String export(String name) throws Exception {
		waitFor(() -> item(f, "Export").isEnabled());
		menu(f, "Export");
		waitFor(() -> f.fc.isShowing());
		edt(() -> {
			f.fc.setSelectedFile(new File(work, name));
			f.fc.approveSelection();
		});
		// Waits for the closing tag so a page that is still being written is not read.
		waitFor(() -> read("my pages/" + name + ".html").contains("</html>"));
		return read("my pages/" + name + ".html");
	}

	@Test
	public void displayInDefaultBrowserHandsTheTempPageToTheBrowser() throws Exception {
		open("show.xhtml", fml("<p>Shown text</p>"));
		menu(f, "Display in Default Browser");
		// The temporary page is written in the document's own folder and its path is handed to the
		// browser stub.
		File temp = new File(work, "_temp.html");
		waitFor(() -> read("browser.log").contains(temp.getPath()));
		assertTrue(read("my pages/_temp.html").contains("Shown text"));

		// an XHTML document: an empty element is closed, a br stays a start tag alone
		open("plain.xhtml", read("templates/template2.xhtml").replace("<p></p>", "<div></div><p>After<br /></p>"));
		menu(f, "Display in Default Browser");
		waitFor(() -> read("my pages/_temp.html").contains("After"));
		String page = read("my pages/_temp.html");
		// The div must keep its own end tag before the next paragraph.
		assertTrue(page.indexOf("<div>") < page.indexOf("</div>") && page.indexOf("</div>") < page.indexOf("<p>"));
		assertFalse(page.contains("</br>"));
	}

	@Test
	public void exportWritesTheStandAlonePageWithTemplateAndPanel() throws Exception {
		// a long first line, and a title the parser hands on in pieces
		open("export.xhtml", fml("<p>Order 'now'</p>").replace("</template>",
				"</template>\n<template name=\"more\" title=\"Side by side\">\n<p>More</p>\n</template>")
				.replace("fml1.dtd\">", "fml1.dtd\"><!--" + "x".repeat(9000) + "-->")
				.replace("New XHTML-FML document", "Fish &amp; Chips"));
		String page = export("export");
		// The title entity is kept as written and followed by " - Peltalia".
		assertTrue(page.contains("<title>Fish &amp; Chips - Peltalia</title>"));
		assertTrue(page.contains("new _Template('main','New template',new Array("));
		assertTrue(page.contains("new _Template('more','Side by side',new Array("));
		// Each apostrophe reaches the page as three backslashes and then the quote.
		assertTrue(page.contains("Order \\\\\\'now\\\\\\'"));
		assertTrue(page.contains("function _Template(") && page.contains("function _panel()"));
		assertTrue(page.contains("mainbody = '<body>';"));
	}

	@Test
	public void exportIsOfferedForFmlDocumentsOnly() throws Exception {
		open("strict.xhtml", read("templates/template2.xhtml"));
		// A strict document, not an FML one, disables Export.
		waitFor(() -> !item(f, "Export").isEnabled());
		open("fml.xhtml", fml("<p/>"));
		waitFor(() -> item(f, "Export").isEnabled());
	}

	@Test
	public void illFormedOrWithTheOptionInvalidDocumentsGiveTheErrorPage() throws Exception {
		open("broken.xhtml", fml("<p>open"));
		String page = export("broken");
		assertTrue(page.contains("The following errors occurred in the document"));
		assertTrue(page.contains("<tr><td class=\"left\">fatal</td><td class=\"left\">11</td><td class=\"left\">3</td>"));

		open("invalid.xhtml", fml("<pp>x</pp>"));
		// Without the option, an invalid but well-formed document exports as a normal page.
		assertFalse(export("invalid").contains("The following errors occurred"));
		menu(f, "Options");
		click(in(f.opt, "Check validity on export"));
		click(in(f.opt, "Ok"));
		waitFor(() -> f.prop.cbset[22] == 1);
		// The editor is selected again before the second export.
		edt(() -> f.setActEd(f.getRealEd("invalid.xhtml")));
		// The old page must go, or export()'s wait would accept it already.
		new File(work, "invalid.html").delete();
		String page2 = export("invalid");
		assertTrue(page2.contains("<tr><td class=\"left\">error</td><td class=\"left\">10</td>"));
		// Either escaped or plain quotes are accepted.
		assertTrue(page2.contains("Element type &quot;pp&quot; must be declared") || page2.contains("Element type \"pp\" must be declared"));
	}
}

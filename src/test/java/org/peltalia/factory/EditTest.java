/*
 * Drives one running editor through its menus and dialogs the way a user does: opening, saving,
 * closing, undo, clipboard, find and replace, the checks, and switching documents. Every test
 * shares the Factory started once in startFactory and the emptied work folder, so each test opens
 * its own file under a unique name and makes its editor current before acting. Menu clicks are
 * posted to the event thread and return at once, so each effect is awaited with waitFor rather
 * than checked right away. The helpers open, chooser and row wrap the steps that tests repeat:
 * writing a file and opening it, approving the chooser, and waiting for a row in the list below
 * the editor.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.peltalia.factory.Frames.ListFm;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * The editor's jobs, through the menus as a user reaches them, on one started Factory.
 */
public class EditTest extends Run {
	/**
	 * Shared by all tests in this class; open editors and tabs left by one test are still there
	 * for the next.
	 */
	static Factory f;
	/**
	 * Emptied at start; every file a test opens or saves lives here.
	 */
	static File work;

	@BeforeAll
	static void startFactory() throws Exception {
		// The profile is removed first, so the start below behaves like a first start and shows
		// the help window.
		clean();
		work = folder("work");
		f = start();
		// "NewFile 0" is the editor the program opens by itself; waiting for it means startup has
		// finished loading.
		editor(f, "NewFile 0");
		waitFor(() -> f.help.hf.isShowing());
		// The help window is closed because button searches look through every showing window, and
		// a leftover window could supply a match for a later search by text.
		click(button("Ok"));
	}

	/**
	 * Writes the text to work/name and opens it through the Open menu and chooser. It returns once
	 * editor() sees the file loaded, which needs non-empty text, so an empty text would time out.
	 */
	static FxEd open(String name, String text) throws Exception {
		File file = new File(work, name);
		Files.writeString(file.toPath(), text);
		menu(f, "Open");
		chooser(file);
		return editor(f, name);
	}

	/** Picks the file in the open file dialog, as its approve button does. */
	static void chooser(File file) throws Exception {
		// The Open menu click is only posted, so the chooser may not be up yet.
		waitFor(() -> f.fc.isShowing());
		// Both calls run in one event-thread task, and approveSelection closes the dialog as its
		// button would.
		edt(() -> {
			f.fc.setSelectedFile(file);
			f.fc.approveSelection();
		});
	}

	/**
	 * Matches a substring of all rows joined by newlines, so a prefix such as "Fatal:3:12:" is
	 * enough.
	 */
	static void row(String text) {
		waitFor(() -> rows(f).contains(text));
	}

	@Test
	public void newOpensEachTemplateAndEachIsValid() throws Exception {
		// Template menu entries are indexed 1 to 4 in f.prop.mtmp.
		for (int t = 1; t <= 4; t++) {
			// The count is taken before the click so the new editor is recognised by the size
			// going up by one; lastElement assumes it was appended.
			int n = f.edwin.size();
			menu(f, f.prop.mtmp[t]);
			waitFor(() -> f.edwin.size() == n + 1);
			FxEd ed = (FxEd) f.edwin.lastElement();
			editor(f, ed.filename);
			// The editor must hold exactly the shipped template file from the test home.
			assertEquals(Files.readString(new File(home, "templates/template" + t + ".xhtml").toPath()),
					ed.ta.getText());
			menu(f, "Check wellformedness and validity");
			row("Document \"" + ed.filename + "\" is valid.");
		}
	}

	/**
	 * The flag sits in a one-element array so the listener can set it. Any tab added off the event
	 * thread turns it true for good.
	 */
	@Test
	public void examplesOpenEachInItsOwnTab() throws Exception {
		// tabs are added on the event thread, or painting them fails
		boolean[] off = new boolean[1];
		f.tabs.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				off[0] |= !SwingUtilities.isEventDispatchThread();
			}
		});
		// Examples are indexed 1 to 9; mexp holds the menu texts and mexpp the file names that
		// become the tab titles.
		for (int e = 1; e <= 9; e++) {
			menu(f, f.prop.mexp[e]);
			FxEd ed = editor(f, f.prop.mexpp[e]);
			assertEquals(f.prop.mexpp[e], f.tabs.getTitleAt(f.getRealEd(ed)));
			// The newly opened example's tab must also become the selected one.
			waitFor(() -> f.tabs.getSelectedComponent() == ed.jp);
		}
		assertFalse(off[0]);
		// Painting failures off the event thread would show up as exceptions in the program's log.
		assertFalse(read("peltalia.log").contains("Exception"));
	}

	@Test
	public void openShowsTheFileInATabUnderItsName() throws Exception {
		FxEd ed = open("opened.xhtml", "<p>opened</p>\n");
		assertEquals("<p>opened</p>\n", ed.ta.getText());
		assertTrue(f.tabs.indexOfTab("opened.xhtml") >= 0);
		assertTrue(Arrays.asList(f.fc.getChoosableFileFilters()).contains(f.flt1));
		// The file need not exist: isDirectory is false for it, so only the ".ext" name test
		// decides.
		assertTrue(f.flt1.accept(new File("a.xhtml")));
		assertFalse(f.flt1.accept(new File("a.html")));
	}

	@Test
	public void saveWritesTheTextAndSaveAsAddsXhtmlAndAsksBeforeOverwriting() throws Exception {
		FxEd ed = open("save.xhtml", "<p>one</p>\n");
		edt(() -> ed.ta.setText("<p>two</p>\n"));
		// An unsaved change shows as " *" after the name in the tab title.
		assertEquals("save.xhtml *", f.tabs.getTitleAt(f.getRealEd(ed)));
		menu(f, "Save");
		File file = new File(work, "save.xhtml");
		waitFor(() -> read("work/save.xhtml").equals("<p>two</p>\n"));
		waitFor(() -> f.tabs.getTitleAt(f.getRealEd(ed)).equals("save.xhtml"));

		// Save as is given "copy" with no extension; the program must add ".xhtml" and rename the
		// editor.
		menu(f, "Save as..");
		chooser(new File(work, "copy"));
		waitFor(() -> read("work/copy.xhtml").equals("<p>two</p>\n"));
		assertEquals("copy.xhtml", ed.filename);

		edt(() -> ed.ta.setText("<p>three</p>\n"));
		menu(f, "Save as..");
		// Saving onto the existing save.xhtml brings up an overwrite question; No must leave both
		// that file and the editor's name alone, so the following Save still writes copy.xhtml.
		chooser(file);
		answer("No");
		menu(f, "Save");
		waitFor(() -> read("work/copy.xhtml").equals("<p>three</p>\n"));
		assertEquals("<p>two</p>\n", read("work/save.xhtml"));
		assertEquals("copy.xhtml", ed.filename);
		menu(f, "Save as..");
		chooser(file);
		answer("Yes");
		waitFor(() -> read("work/save.xhtml").equals("<p>three</p>\n"));

		// the Save as key, typed in the editor, adds nothing to the text
		KeyStroke k = item(f, "Save as..").getAccelerator();
		// The typed character is the control code of the accelerator's letter: letter key codes
		// equal the uppercase character, so A (65) gives 65-65+1 = 1. The editor must not insert
		// it.
		edt(() -> ed.ta.dispatchEvent(new KeyEvent(ed.ta, KeyEvent.KEY_TYPED, 0, k.getModifiers(),
				KeyEvent.VK_UNDEFINED, (char) (k.getKeyCode() - 'A' + 1))));
		assertEquals("<p>three</p>\n", ed.ta.getText());
	}

	@Test
	public void closeAsksToSaveUnsavedText() throws Exception {
		FxEd ed = open("close.xhtml", "<p>x</p>\n");
		edt(() -> ed.ta.setText("<p>y</p>\n"));
		edt(() -> f.setActEd(ed));
		menu(f, "Close");
		answer("Cancel");
		// Cancel changes nothing, so there is no event to wait for; a short sleep gives a close
		// time to happen before checking it did not.
		Thread.sleep(300);
		assertTrue(f.edwin.contains(ed));
		menu(f, "Close");
		answer("No");
		// No closes the editor without saving, so the file on disk keeps its first text.
		waitFor(() -> !f.edwin.contains(ed));
		assertEquals("<p>x</p>\n", read("work/close.xhtml"));
	}

	@Test
	public void undoAndRedo() throws Exception {
		FxEd ed = open("undo.xhtml", "<p>a</p>\n");
		edt(() -> f.setActEd(ed));
		// Each replaceSelection at the caret is a separate edit, so the text grows X, XY, XYZ in
		// front of the paragraph.
		edt(() -> ed.ta.setCaretPosition(0));
		for (String c : new String[] { "X", "Y", "Z" })
			edt(() -> ed.ta.replaceSelection(c));
		for (String t : new String[] { "XY", "X", "" }) {
			// The menu item's enabled state follows the undo history, so each click waits until
			// the item is enabled again.
			waitFor(() -> item(f, "Undo").isEnabled());
			menu(f, "Undo");
			waitFor(() -> ed.ta.getText().equals(t + "<p>a</p>\n"));
		}
		// After three undos there is nothing left to undo.
		waitFor(() -> !item(f, "Undo").isEnabled());
		for (String t : new String[] { "X", "XY", "XYZ" }) {
			waitFor(() -> item(f, "Redo").isEnabled());
			menu(f, "Redo");
			waitFor(() -> ed.ta.getText().equals(t + "<p>a</p>\n"));
		}
	}

	@Test
	public void cutCopyPasteAndSelectAll() throws Exception {
		FxEd ed = open("clip.xhtml", "<p>clip</p>\n");
		edt(() -> f.setActEd(ed));
		edt(() -> ed.ta.requestFocus());
		// requestFocus returns before focus arrives, so focus is awaited before the menu actions.
		waitFor(() -> ed.ta.hasFocus());
		menu(f, "Select all");
		waitFor(() -> "<p>clip</p>\n".equals(ed.ta.getSelectedText()));
		menu(f, "Copy");
		waitFor(() -> "<p>clip</p>\n".equals(clipboard()));
		menu(f, "Cut");
		// With everything selected, Cut leaves the text area empty.
		waitFor(() -> ed.ta.getText().isEmpty());
		menu(f, "Paste");
		waitFor(() -> ed.ta.getText().equals("<p>clip</p>\n"));
	}

	/**
	 * Returns null when the clipboard holds no string or cannot be read, so a waitFor comparing it
	 * keeps polling instead of failing.
	 */
	static String clipboard() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void findReplaceAndReplaceAll() throws Exception {
		FxEd ed = open("find.xhtml", "<p>cat cat cat</p>\n");
		edt(() -> f.setActEd(ed));
		menu(f, "Find");
		waitFor(() -> f.help.fsr != null && f.help.fsr.isShowing());
		edt(() -> f.help.tf1.setText("cat"));
		click(button("Search"));
		// "<p>" takes offsets 0 to 2, so the first "cat" is selected from 3 to 6.
		waitFor(() -> ed.ta.getSelectionStart() == 3 && ed.ta.getSelectionEnd() == 6);
		click(button("Done"));

		menu(f, "Replace");
		// The replace window adds tf2, so the wait checks that field exists as well.
		waitFor(() -> f.help.tf2 != null && f.help.fsr.isShowing());
		edt(() -> {
			f.help.tf1.setText("cat");
			f.help.tf2.setText("dog");
		});
		click(button("Search"));
		// Search selects the first match and Replace replaces only that one.
		click(button("Replace"));
		waitFor(() -> ed.ta.getText().equals("<p>dog cat cat</p>\n"));
		// With rjc checked, the next Replace replaces the remaining matches.
		edt(() -> f.help.rjc.setSelected(true));
		click(button("Replace"));
		waitFor(() -> ed.ta.getText().equals("<p>dog dog dog</p>\n"));
		click(button("Done"));
		waitFor(() -> ed.message.getText().equals("Replaced \"cat\" with \"dog\" 3 times."));

		// Replace all goes on after the text it put in; a search window closed by its frame comes back
		edt(() -> ed.ta.setText("<p>cat cat cat</p>\n"));
		menu(f, "Replace");
		waitFor(() -> f.help.fsr.isShowing());
		edt(() -> {
			f.help.tf1.setText("cat");
			f.help.tf2.setText("c");
			f.help.rjc.setSelected(true);
		});
		click(button("Replace"));
		waitFor(() -> ed.ta.getText().equals("<p>c c c</p>\n"));
		// Sends the same event as the window's close box.
		edt(() -> f.help.fsr.dispatchEvent(new WindowEvent(f.help.fsr, WindowEvent.WINDOW_CLOSING)));
		menu(f, "Replace");
		waitFor(() -> f.help.fsr.isShowing());
		click(button("Done"));
	}

	@Test
	public void wellformednessErrorsMoveTheCaretToTheirLineAndColumn() throws Exception {
		FxEd ed = open("broken.xhtml", "<html>\n<body>\n  <p>text</b>\n</body>\n</html>\n");
		edt(() -> f.setActEd(ed));
		menu(f, "Check wellformedness");
		row("Fatal:3:12:");
		clickRow();
		int at = ed.ta.getText().indexOf("\n  <p>") + 1 + 11;
		waitFor(() -> ed.ta.getCaretPosition() == at);

		// The corrected paragraph must now pass the same check.
		edt(() -> ed.ta.setText("<html>\n<body>\n  <p>text</p>\n</body>\n</html>\n"));
		menu(f, "Check wellformedness");
		row("Document \"broken.xhtml\" is wellformed.");
	}

	@Test
	public void validityErrorsNameLineAndColumn() throws Exception {
		// The empty paragraph of template 2 is replaced by an undeclared element.
		String t = read("templates/template2.xhtml").replace("<p></p>", "<pp></pp>");
		FxEd ed = open("invalid.xhtml", t);
		edt(() -> f.setActEd(ed));
		menu(f, "Check wellformedness and validity");
		row("Error:9:5: Element type \"pp\" must be declared.");

		// a template directly inside a template is not valid
		FxEd n = open("nested.xhtml", read("templates/template1.xhtml").replace("<p></p>", "<template></template>"));
		edt(() -> f.setActEd(n));
		menu(f, "Check wellformedness and validity");
		row("Error:11:12: The content of element type \"template\" must match");
	}

	@Test
	public void windowsMenuAndTabsSwitchDocuments() throws Exception {
		FxEd a = open("first.xhtml", "<p>1</p>\n");
		FxEd b = open("second.xhtml", "<p>2</p>\n");
		// ste is the program's current editor; the last opened file becomes current.
		waitFor(() -> f.ste == b);
		// The Windows menu lists each open document by its file name.
		menu(f, "first.xhtml");
		waitFor(() -> f.tabs.getSelectedIndex() == f.getRealEd(a) && f.ste == a);
		// Selecting a tab directly must make its editor current as well.
		edt(() -> f.tabs.setSelectedIndex(f.getRealEd(b)));
		waitFor(() -> f.ste == b);
	}

	/** Clicks the last row of the list below the editor. */
	static void clickRow() throws Exception {
		// split drops the trailing empty piece, so a list of n rows gives n-1, the last index; an
		// empty list gives one empty piece and index 0.
		int r = rows(f).split("\n").length - 1;
		edt(() -> {
			// The row is selected first and then the list's own click handler is called with a
			// single left click at 5,5, as a real click would reach it.
			f.listerr.jl.setSelectedIndex(r);
			f.listerr.mouseClicked(new MouseEvent(f.listerr.jl, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false,
					MouseEvent.BUTTON1));
		});
	}

	@Test
	public void errorListClearAndCopy() throws Exception {
		// a list made just now keeps the first row; a row that is no error moves no caret
		ListFm l = new ListFm(0, 0, 0, 0, f);
		l.AddItem("first");
		assertEquals(1, l.jl.getModel().getSize());
		// The file name holds a colon. Clicking this row must not be read as an error position or
		// throw.
		edt(() -> f.errcon("Document \"a:b.xhtml\" is valid."));
		row("a:b.xhtml");
		clickRow();

		edt(() -> f.errcon("Error:1:2: copied"));
		row("Error:1:2: copied");
		int r = rows(f).split("\n").length - 1;
		edt(() -> {
			f.listerr.jl.setSelectedIndex(r);
			// copyList puts the selected row on the system clipboard.
			f.listerr.copyList();
		});
		waitFor(() -> "Error:1:2: copied".equals(clipboard()));
		edt(() -> f.listerr.clrList());
		// After clrList the list has no rows, so rows() gives the empty string.
		assertEquals("", rows(f));
	}
}

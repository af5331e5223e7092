/*
 * Covers the Options dialog, the look and feel, automatic backup, reloading a file changed on
 * disk, and the DTD Manager, all on one shared Factory and its first editor. The DTD access file
 * is written at start, so the manager starts with four known entries. Options changes apply only
 * on Ok and are read back through f.prop and the editor's own components. Tests find controls by
 * text, action command or column count instead of keeping references, since the dialog's content
 * is looked up each time.
 */
package org.peltalia.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.peltalia.factory.FxEdit.FxEd;

/**
 * Jobs 12, 15, 16, 18 and 19: the DTD Manager, Options, Look&Feel, automatic backup and the
 * reload of a document changed on disk.
 */
public class OptionsTest extends Run {
	/**
	 * Shared by all tests; options set by one test stay set for the next.
	 */
	static Factory f;
	/**
	 * The program's first editor, "NewFile 0", which shows the colour, font and backup changes.
	 */
	static FxEd ed;

	@BeforeAll
	static void startFactory() throws Exception {
		clean();
		// A DTD left by an earlier run would make the manager list five entries instead of four.
		new File(home, "dtd/extra.dtd").delete();
		Files.writeString(new File(home, "dtd.properties").toPath(), "xhtml-fml1.dtd = SERVER\n"
				+ "xhtml1-frameset.dtd = ASK\nxhtml1-strict.dtd = LOCAL\nxhtml1-transitional.dtd = SERVER\n");
		f = start();
		ed = editor(f, "NewFile 0");
		waitFor(() -> f.help.hf.isShowing());
		click(in(f.help.hf, "Ok"));
	}

	/**
	 * Returns null when no combo box has that action command.
	 */
	static JComboBox combo(String command) {
		for (JComboBox c : all(f.opt.getContentPane(), JComboBox.class))
			if (command.equals(c.getActionCommand()))
				return c;
		return null;
	}

	/** Options, at the tab of that index. */
	static void options(int tab) throws Exception {
		// The dialog is posted by the menu, so this waits for it before choosing the tab.
		menu(f, "Options");
		waitFor(() -> f.opt.isShowing());
		edt(() -> all(f.opt.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(tab));
	}

	/** The proxy name and port fields. */
	static java.util.List<JTextField> proxy() {
		java.util.List<JTextField> l = all(f.opt.getContentPane(), JTextField.class);
		// The proxy fields are the only text fields with 30 columns; their order, name then port,
		// is the component order.
		l.removeIf(t -> t.getColumns() != 30);
		return l;
	}

	@Test
	public void optionsOkAppliesAndCancelDiscards() throws Exception {
		options(0);
		click(in(f.opt, "Editor tabs at top"));
		edt(() -> combo("size").setSelectedItem("16"));
		// Index 3 holds the proxy settings.
		edt(() -> all(f.opt.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(3));
		click(in(f.opt, "Activate Proxy"));
		edt(() -> {
			proxy().get(0).setText("127.0.0.1");
			proxy().get(1).setText("3128");
		});
		edt(() -> all(f.opt.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(1));
		// The button with action command "5" opens the foreground colour chooser.
		click(all(f.opt.getContentPane(), JButton.class).stream().filter(b -> b.getActionCommand().equals("5"))
				.findFirst().get());
		waitFor(() -> dialog("Choose foreground color") != null);
		edt(() -> all(dialog("Choose foreground color"), JColorChooser.class).get(0)
				.setColor(Color.RED));
		click(in(dialog("Choose foreground color"), "OK"));
		click(in(f.opt, "Ok"));
		waitFor(() -> !f.opt.isShowing());
		assertEquals(Color.RED, ed.ta.getForeground());
		assertEquals(JTabbedPane.TOP, f.tabs.getTabPlacement());
		assertEquals(16, ed.ta.getFont().getSize());
		// Ok writes the proxy into the JVM-wide system properties.
		assertEquals("127.0.0.1", System.getProperty("proxyHost"));
		assertEquals("3128", System.getProperty("proxyPort"));

		options(0);
		click(in(f.opt, "Editor tabs at top"));
		edt(() -> combo("size").setSelectedItem("9"));
		click(in(f.opt, "Cancel"));
		waitFor(() -> !f.opt.isShowing());
		// Cancel must keep the values set by the earlier Ok: tabs at top still on and size still
		// 16.
		assertEquals(1, f.prop.cbset[14]);
		assertEquals(16, f.prop.cbset[9]);

		// toggling ALT keeps the selected entry's own key, also after a key that is not taken
		options(2);
		// Shift alone sets no key, so OPEN keeps its own letter O when ALT is added to CTRL.
		pressKey(f, 1, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		click(in(f.opt, "ALT"));
		waitFor(() -> KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.ALT_MASK)
				.equals(f.prop.getKS("OPEN")));
		click(in(f.opt, "Ok"));
		// The dialog shown after Ok on the keys tab is answered before going on.
		answer("OK");
		options(0);
		assertTrue(in(f.opt, "Editor tabs at top").isSelected());
		// Only the host changes; proxy stays active from before, so Ok must apply the new host.
		edt(() -> proxy().get(0).setText("localhost"));
		click(in(f.opt, "Ok"));
		waitFor(() -> "localhost".equals(System.getProperty("proxyHost")));
	}

	@Test
	public void lookAndFeelMotifAndMetal() throws Exception {
		menu(f, "Motif");
		waitFor(() -> UIManager.getLookAndFeel().getID().equals("Motif"));
		menu(f, "Metal");
		waitFor(() -> UIManager.getLookAndFeel().getID().equals("Metal"));
	}

	@Test
	public void automaticBackupWritesEachDocumentIntoBackup() throws Exception {
		options(0);
		click(in(f.opt, "Automatic backup every"));
		click(in(f.opt, "Ok"));
		waitFor(() -> f.tim.isRunning());
		// The timer's delay is the selected number of minutes times 60000.
		assertEquals(Integer.parseInt((String) combo("auto").getSelectedItem()) * 60000, f.tim.getDelay());
		options(0);
		edt(() -> combo("auto").setSelectedItem("15"));
		click(in(f.opt, "Ok"));
		waitFor(() -> f.tim.isRunning() && f.tim.getDelay() == 15 * 60000);
		// Calls the backup directly instead of waiting 15 minutes.
		edt(() -> f.autoSave());
		// Each document is backed up under its own name in the backup folder.
		waitFor(() -> read("backup/NewFile 0").equals(ed.ta.getText()));
	}

	@Test
	public void aDocumentChangedOnDiskIsReloadedOnRequest() throws Exception {
		File file = new File(home, "reload.xhtml");
		Files.writeString(file.toPath(), "<p>old</p>\n");
		// newOpen is called directly, without the chooser.
		edt(() -> f.newOpen(file));
		FxEd r = editor(f, "reload.xhtml");
		options(0);
		click(in(f.opt, "Check for external document changes"));
		click(in(f.opt, "Ok"));
		waitFor(() -> f.prop.cbset[11] == 1);
		Files.writeString(file.toPath(), "<p>new</p>\n");
		// Moves the modification time 5 seconds ahead, so it differs from the time seen at open
		// even if both writes fall in the same clock tick.
		file.setLastModified(file.lastModified() + 5000);
		// Calls the handler the editor runs when it gets focus, which is where the disk check
		// happens.
		edt(() -> r.focusGained(null));
		answer("Reload");
		waitFor(() -> r.ta.getText().equals("<p>new</p>\n"));
	}

	@Test
	public void dtdManagerShowsTheLocalDtdsAndUpdatesAndDeletes() throws Exception {
		menu(f, "DTD Manager");
		waitFor(() -> f.vi.dtd.isShowing());
		JList l = all(f.vi.dtd.getContentPane(), JList.class).get(0);
		// Four entries, those written to dtd.properties at start.
		assertEquals(4, l.getModel().getSize());
		edt(() -> l.setSelectedValue("xhtml1-frameset.dtd", true));
		// Selecting an entry sets the radio buttons from its stored access.
		assertTrue(in(f.vi.dtd, "Ask").isSelected());
		edt(() -> l.setSelectedValue("xhtml1-strict.dtd", true));
		// The labels show the selected DTD's public identifier and system address.
		String shown = all(f.vi.dtd.getContentPane(), javax.swing.JLabel.class).toString();
		assertTrue(shown.contains("text=-//W3C//DTD XHTML 1.0 Strict//EN,"));
		assertTrue(shown.contains("text=http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd,"));
		click(in(f.vi.dtd, "Server"));
		// Server is stored as access 1.
		waitFor(() -> f.vi.dtd.checkDTDAccess("xhtml1-strict.dtd") == 1);

		// a small DTD, with no entry in dtd.properties, beside the others
		Files.writeString(new File(home, "dtd/extra.dtd").toPath(), "<!ELEMENT extra EMPTY>\n");
		// Update reads the dtd folder again and must add the new file to the list.
		click(in(f.vi.dtd, "Update"));
		waitFor(() -> l.getModel().getSize() == 5);
		// Update must keep the access already set for the other entries.
		assertEquals(1, f.vi.dtd.checkDTDAccess("xhtml1-strict.dtd"));
		edt(() -> l.setSelectedValue("xhtml-fml1.dtd", true));
		click(in(f.vi.dtd, "Server"));
		edt(() -> l.setSelectedValue("extra.dtd", true));
		// The new DTD declares no public identifier, so its label reads "- Not found -".
		assertTrue(all(f.vi.dtd.getContentPane(), javax.swing.JLabel.class).toString().contains("text=- Not found -,"));
		// processDTD(1) must write an entry for the new file as LOCAL without logging an
		// exception.
		edt(() -> f.vi.dtd.processDTD(1));
		assertTrue(read("dtd.properties").contains("extra.dtd = LOCAL\n"));
		assertFalse(read("peltalia.log").contains("Exception"));
		click(in(f.vi.dtd, "Delete"));
		answer("Yes");
		// The list goes back to four once the file is gone.
		waitFor(() -> l.getModel().getSize() == 4 && !new File(home, "dtd/extra.dtd").exists());
	}
}

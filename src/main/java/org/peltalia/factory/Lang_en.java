/*
 * Supplies the English user-interface strings as a ListResourceBundle: each row of the static
 * table pairs a lookup key such as "MFILE" or "SAVE" with its display text, and getContents hands
 * the table to the ResourceBundle machinery that answers getString calls.
 */
package org.peltalia.factory;

import java.util.ListResourceBundle;

public class Lang_en extends ListResourceBundle {
/**
 * The key "REMOTE" appears twice; ListResourceBundle puts the rows into its lookup map in order,
 * so the later "Remote" replaces "Remote..." and getString("REMOTE") returns "Remote".
 */
static Object[][] contents = {
		{ "YES", "Yes" },
		{ "NO","No" },
		{ "OK","Ok" },
		{ "CANCEL","Cancel" }, 
		{ "CLR","Clear" },
		{ "COPY", "Copy" },
		{ "CUT","Cut" },
		{ "PASTE", "Paste" },
		{ "EMPTY", "" },
		{ "MFILE", "File" },
		{ "MEDIT", "Edit" },
		{ "MACTO", "Actions" },
		{ "MLOOK", "Look&Feel" },
		{ "MWIND", "Windows" },
		{ "MHELP", "Help" },
		{ "NEW", "New" },
		{ "EXMPL", "Examples" },
		{ "OPEN", "Open" },
		{ "SAVE", "Save" },
		{ "SAVEAS", "Save as.." },
		{ "EXPORT", "Export" },
		{ "CLOSE","Close" },
		{ "CLOSEA", "Close all" },
		{ "REMOTE", "Remote..." },
		{ "PRINT", "Print" },
		{ "QUIT", "Quit" },
		{ "UNDO", "Undo" },
		{ "REDO", "Redo" },
		{ "MARKALL", "Select all" },
		{ "FIND","Find" },
		{ "REPLACE", "Replace" },
		{ "OPTIONS", "Options" },
		{ "OPTFM", "Options & Settings" },
		{ "IVALW", "Check wellformedness" },
		{ "IVALD", "Check wellformedness and validity" },
		{ "DTDMAN", "DTD Manager" },
		{ "NEXT", ">>" },
		{ "PREV", "<<" },
		{ "EXIT", "Exit" },
		{ "WINV", "Vertical" },
		{ "WINH", "Horizontal" },
		{ "REFRESH", "Refresh" },
		{ "UPDATE", "Update" },
		{ "ERASE",  "Erase" },
		{ "IMPORT", "Import" },
		{ "HELPERR", "Errorhelp" },
		{ "IWIND", "Windows" },		
		{ "IMOTIF", "Motif" },
		{ "IMETAL", "Metal" },
		{ "IMAC", "Mac" },
		{ "IEN", "English" },
		{ "ABOUT", "About" },
		{ "BUGS", "Bug Report" },
		{ "TIPS","Tips..." },
		{ "FTIPS", "Tips and Information" },
		{ "PNAME" , "Name" },
		{ "PVALUE", "Value" },
		{ "PPRE", "Defaultvalue" },
		{ "PHALIGN", "X-Alignment" },
		{ "PVALIGN", "Y-Alignment" },
		{ "ASK", "Ask" },
		{ "LOCAL", "Local" },
		{ "REMOTE", "Remote" },
		{ "ACCESS", "Access" },
		{ "NAME", "Name" },
		{ "URL", "URL" },
		{ "LASTURL", "Last Location" },
		{ "TPK", "Don't show this message again" },
		{ "TP1", "Please send bug reports to: bugs@vendor.example" + "# #" +
		"For anything else (suggestions, comments, FML questions, etc.)" + "#" +
		"please send a mail to: team@vendor.example" + "# #" +
		"Thank you very much for your help!" + "# #" +
        "- The Development Team" },
		{ "TP2", "This window will inform you about tips, news and updates" + "#" + "from time to time..." },
		{ "TP3", "" },
		{ "TP4", "" },
		{ "TP5", "" },
		{ "TP6", "" },
		{ "TP7", "" },
		{ "TP8", "" },
		{ "TP9", "" },
		{ "TP10", "10" },
		
};

/**
 * Returns the static array itself rather than a copy, so every instance of this bundle reads the
 * same rows; ListResourceBundle calls this when it first needs a lookup and builds its own key map
 * from it.
 */
public Object[][] getContents() {
	return contents;
}
}

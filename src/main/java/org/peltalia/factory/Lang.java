/*
 * Supplies English labels and messages, keyed by short names such as "OK" and "CANCEL", for menus,
 * dialogs, options tabs and tip texts. ListResourceBundle reads the key and value pairs from
 * getContents and answers getString and getObject from them.
 */
package org.peltalia.factory;

import java.util.ListResourceBundle;

public class Lang extends ListResourceBundle
{
  /**
   * "REMOTE" appears twice. ListResourceBundle loads the pairs into a map in array order, so the
   * later value "Remote" is the one looked up.
   */
  static Object[][] contents={
{ "YES",		"Yes" },
{ "NO",		"No" },
{ "OK",			"Ok" },
{ "CANCEL", "Cancel" },
{ "CLR",		"Clear" },
{ "COPY",		"Copy" },
{ "CUT",		"Cut" },
{ "PASTE",		"Paste" },
{ "EMPTY",		"" },
{ "MFILE",	"File" },
{ "MEDIT",	"Edit" },
{ "MACTO",	"Actions" },
{ "MLOOK",	"Look&Feel" },
{ "MWIND",	"Windows" },
{ "MHELP",	"Help" },
{ "NEW",		"New" },
{ "EXMPL",		"Examples" },
{ "OPEN",		"Open" },
{ "SAVE",		"Save" },
{ "SAVEAS",	"Save as.." },
{ "EXPORT",	"Export" },
{ "CLOSE",		"Close" },
{ "CLOSEA",	"Close all" },
{ "REMOTE",		"Remote..." },
{ "PRINT",		"Print" },
{ "QUIT",		"Quit" },
{ "UNDO",		"Undo" },
{ "REDO",		"Redo" },
{ "MARKALL",	"Select all" },
{ "FIND",		"Find" },
{ "REPLACE",		"Replace" },
{ "OPTIONS","Options" },
{ "IVALW",		"Check wellformedness" },
{ "IVALD",		"Check wellformedness and validity" },
{ "DTDMAN",	"DTD Manager" },
{ "NEXT",		">>" },
{ "PREV",		"<<" },
{ "EXIT",		"Exit" },
{ "WINV",		"Vertical" },
{ "WINH", 		"Horizontal" },
{ "REFRESH",		"Refresh" },
{ "UPDATE",		"Update" },
{ "DELETE",		"Delete" },
{ "IMPORT", "Import" },
{ "HELP",		"Help" },
{ "HELPERR", "Errorhelp" },
{ "REGI",		"Register Form" },
{ "IWIND",		"Windows" },
{ "IMOTIF",	"Motif" },
{ "IMETAL",		"Metal" },
{ "IMAC",		"Mac" },
{ "IEN",		"English" },
{ "ABOUT",		"About" },
{ "BUGS",		"Bug Report" },
{ "TIPS",		"Tips..." },
{ "STARTED",		"Getting started..." },
{ "TUTORIAL",	"10 Step Tutorial" },
{ "GUIDE",		"XHTML-FML Reference" },
{ "FTIPS",		"Tips and Information" },

{ "PREVIEW",		"Display in Default Browser" },
{ "PREVIEW2",		"Display in Second Browser" },
{ "OPTFM",		"Options" },
{ "OTAB1",		"Settings" },
{ "OTAB2",		"Visuals" },
{ "OTAB3",		"Keyboard" },
{ "OTAB4",		"Proxy" },
{ "OTAB5",		"Browser" },
{ "PNAME", 		"Name" },
{ "PVALUE", 	"Value"  },
{ "PPRE", 		"Defaultvalue" },
{ "PHALIGN", 	"X-Alignment" },
{ "PVALIGN", 	"Y-Alignment" },
{ "ASK", 		"Ask" },
{ "LOCAL", 		"Local" },
{ "REMOTE", 	"Remote"  },
{ "ACCESS", 	"Access"  },
{ "NAME", 		"Name" },
{ "URL", 		"URL" },  
{ "LASTURL", 	"Last Location" },

{ "BUGTXT",		"Open bug reply form and launch browser ?" },
{ "TPK",		"Don't show this message again" },
{ "TP1",		"Please send bug reports to: bugs@larkspur.example# #For anything else (suggestions, comments, FML questions, etc.)#please send a mail to: team@larkspur.example# #Thank you very much for your help!# #- The Larkspur Team" },
{ "TP2",		"This window will inform you about tips, news and updates#from time to time..." },
{ "TP3",		"" },
{ "TP4",		"" },
{ "TP5",		"" },
{ "TP6",		"" },
{ "TP7",		"" },
{ "TP8",		"" },
{ "TP9",		"" },
{ "TP10",		"10" }

};


/**
 * Returns the static array itself. Every call and every instance gets the same contents.
 */
public Object[][] getContents() 
{
	return contents;
}

}

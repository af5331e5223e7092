/*
 * Registers named Swing actions in a table and turns menu command strings into calls on them or on
 * Factory. makeActions fills gact with the file, validate, preview and export actions, and
 * hashDefaultActions adds the text component's clipboard and selection actions once. func routes
 * each command; anything it does not match goes through callAction to gact. Most actions first
 * point fxc at the active editor (fac.ste, or fac.ste2 for New and Open) and then start an FxAct
 * job on a new thread. All actions share one file chooser fc and the scratch fields ac, thd, ret
 * and zu.
 */
package org.peltalia.factory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.peltalia.factory.FxEdit.FxAct;
import org.peltalia.factory.FxEdit.FxEd;

public class Actions {
	Factory fac;
	Property prop;
	Helper help;
	InOutput io;
	ResourceBundle rss;
	Dimension dd;
	String url;
	JFileChooser fc;
	public Thread thd;
	/**
	 * Maps command keys such as "SAVE" or "CUT" to the Action that carries them out.
	 */
	public Hashtable gact;
	/**
	 * Maps the text component's own action names, such as "page-up", to its actions; it is filled
	 * only by hashDefaultActions.
	 */
	public Hashtable actionHash;
	public Action ac;
	public FxEd fxc;
	public Actions acti;
	public Rectangle rec;
	/**
	 * cho holds the two button labels of the changed-on-disk dialog, and checkTouched reads the
	 * chosen button as an index into it.
	 */
	public int u1;String[]cho={"Ignore","Reload"};
	/**
	 * actiset turns from 0 to 1 after the editor actions have been hashed, so later calls do
	 * nothing.
	 */
	int n1,n2,k,actiset=0,zu,ret,i;
	
/**
 * Copies prop, help, fc, rss and io from the factory once, so these must already be set on fct
 * when this runs.
 */
public Actions(Factory fct)
{
	fac = fct; prop = fac.prop; help = fac.help; fc=fac.fc;rss=fac.rss;io=fac.io;
	acti = this;
	actionHash = new Hashtable();
	gact = new Hashtable();
	u1=prop.fyy;
}
public void addAction(Action x, String y)
{
	gact.put(y, x);
}
/**
 * The name must have been registered with addAction, because the result of the lookup is used
 * without a null check.
 */
public void callAction(ActionEvent e,String name)
{
	if(fxc!=null)fxc.setMessage("Done.");
	ac=(Action)(gact.get(name));
	ac.actionPerformed(e);
}
/**
 * Always returns 0; its only effect is the reload dialog and the reload it may start.
 */
public synchronized int checkTouched(FxEd ed)
{
	   // Editors with no file are skipped. File.lastModified gives 0 for a missing file, so
	   // deleting the file also counts as a change: lacc 1000 against lcurr 0 opens the dialog.
	   if(ed.fi!=null){		   
		ed.lcurr=ed.fi.lastModified();
		if(ed.lcurr!=ed.lacc)
			{
			// Accepting the current stamp before asking keeps the same change from being reported
			// again, also by focus events while the dialog is open. k is an index into cho.
			// Closing the dialog gives -1, which takes the same path as Ignore.
			ed.lacc=ed.lcurr;
			k=JOptionPane.showOptionDialog(null,"    File changed on disk","Peltalia",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE ,null,cho,null);	
				if(k==1)
				{
					// The reload runs as FxAct job 7 on its own thread. After starting it, the
					// stamp is read again so that the reload does not count as a new change.
					ed.justBuilding=1;
		    		thd=new Thread(new FxAct(ed,ed.fi,7));thd.start();
		    		ed.setMessage("File reloaded.");
		    		ed.lacc=ed.fi.lastModified();
		    		ed.justBuilding=0;
				}
			}
		}
		return 0;
}

/**
 * Swaps every sep1 for sep2 one character at a time, so the length stays the same. For example,
 * "a\b\c" with '\\' and '/' gives "a/b/c".
 */
public String cleanPath(String path,char sep1,char sep2)
{
	StringBuffer sb = new StringBuffer(path);
	int l=path.length();
	for(int i=0;i<l;i++){
		if(path.charAt(i)==sep1) {sb.setCharAt(i,sep2);}
	}
	return sb.toString();
}
/**
 * Yes maps to 1 and No to 0. Cancel, closing the window or any other result maps to 10, and
 * callers go ahead only on 1.
 */
public  int doDialog(String s)
{
	i=JOptionPane.showConfirmDialog(null,s,"",JOptionPane.YES_NO_CANCEL_OPTION);
	if(i==JOptionPane.YES_OPTION)return 1;
	else if(i==JOptionPane.NO_OPTION)return 0;
	else if(i==JOptionPane.CANCEL_OPTION)return 10;
	else if (i==JOptionPane.CLOSED_OPTION)return 10;
	return 10;
}
public  void func(ActionEvent e,String a)
{
	fxc=fac.ste; u1=prop.fyy;
	// Commands are compared with ==, which compares references, so a must be the same interned
	// string, such as a literal, that is tested here.
	if (a=="HELP"){
		fac.JHelpSize(0);
		help.JHtmlShow(fac.hxy,"file:///"+prop.mpath+"/help/index.html","Peltalia Factory Help",1);}
	else if(a=="STARTED"){fac.JHelpSize(1);
	help.JHtmlShow(fac.hxy,"file:///"+prop.mpath+"/help/start.html","Getting started...",0);
	}
	else if(a=="PREVIEW"){if(fac.ste!=null)callAction(e,a);}
	else if(a=="OPTIONS")
	{if(fac.oca!=1){fac.opt.setVisible(true);}else{fac.opt.init(1);fac.opt.setVisible(true);}}
	else if (a=="DTDMAN")
		{if(fac.vi.dtd!=null)fac.vi.dtd.setActive();}
	else if (a=="CLOSEA")
	{fac.End(1);}
	else if (a=="FIND") {if(fac.ste!=null)help.Search(0);}
	else if (a=="REPLACE") {if(fac.ste!=null)help.Search(1);}
	else if (a=="OPEN")  {fac.newDoc(0,null);callAction(e,a);}
	else if (a=="CLOSE")
	{
		   fac.ste.setClosed(true);	
	}
	else if(a=="EXIT" || a=="QUIT")	{	  fac.End(0);}
	else if (a=="ABOUT") {dd=fac.getSize();help.Splash(1,fac.Build,dd.width,dd.height);	help.SplashFront();	}
	else if (a=="IWIND") {fac.SwitchUI(1);}
	else if (a=="IMETAL") {fac.SwitchUI(2);}
	else if (a=="IMAC") {fac.SwitchUI(3);}
	else if (a=="IMOTIF") {fac.SwitchUI(4);}
	else if (a=="UNDO") { fxc.uac.actionPerformed(e);}
	else if (a=="REDO") { fxc.rac.actionPerformed(e);}
	else 
	{ if(fac.ste!=null)callAction(e,a);}
}
/**
 * Both lookups return null for a name that is not in their table.
 */
public Action getAction(String n) {return (Action)(gact.get(n));}
public Action getHashedAction(String n) {return (Action)(actionHash.get(n));}
public void hashDefaultActions(FxEd e)
{
	u1=prop.fyy;
if (actiset==0)
	{
	// Actions are keyed by their "Name" value, the Action.NAME key, which is how the standard
	// names below are found.
	Action[] acts=e.ta.getActions();
	for(int j=0;j<acts.length;j++){
	String x=(String)acts[j].getValue("Name");
	actionHash.put(x,acts[j]);
	}
	ac = getHashedAction("cut-to-clipboard");addAction(ac, "CUT");
	ac = getHashedAction("copy-to-clipboard");addAction(ac, "COPY");
	ac = getHashedAction("paste-from-clipboard");addAction(ac, "PASTE");
	ac = getHashedAction("select-all");addAction(ac, "MARKALL");
	ac = getHashedAction("selection-begin");addAction(ac, "SELBEG");
	ac = getHashedAction("selection-end");addAction(ac, "SELEND");
	actiset=1;
	return;}
}
/**
 * Must run before func can send these keys to callAction; PREVIEW, for example, only works once
 * FuserPv is registered here.
 */
public void makeActions()
{
	ac= new NewAc(this);
	addAction(ac, "NEW");
	ac= new ValiAc(this);
	addAction(ac, "IVALW");
	ac= new ValiAc2(this);
	addAction(ac, "IVALD");
	ac= new OpenAc(this);
	addAction(ac, "OPEN");
	ac= new SaveAc(this);
	addAction(ac, "SAVE");
	ac= new SaveAs(this);
	addAction(ac, "SAVEAS");
	ac= new UpMark(this);
	addAction(ac, "UPMARK");
	ac= new DownMark(this);
	addAction(ac, "DOWNMARK");
	ac= new FuserPv(this);
	addAction(ac, "PREVIEW");
	ac= new Export(this);
	addAction(ac, "EXPORT");
}
public void pf(String s)
{
	System.out.println(s);
}
public void viewThing(int z)
{
	// Only 17, 18 and 19 set a message; any other z adds an empty line to the list. The factory
	// itself is marked busy and passed to FxAct job 6 together with z.
	String m="";
	switch(z)
	{
	case 17:{m="Opening Register Form in browser...";break;}
	case 18:{m="Opening XHTML-FML Tutorial in browser...";break;}
	case 19:{m="Opening XHTML-FML Reference in browser...";break;}
	}
	fac.setBusy(fac);
	thd=new Thread(new FxAct(fac,6,z));thd.start();
	fac.listerr.AddItem(m);
}

//-----action classes
static class UpMark extends AbstractAction {
	private final Actions outer;
	public UpMark(Actions o) {
		  super("UpMark");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
		if(outer.fxc.ta!=null)
		{
			// The caret position is taken as the anchor, the text component's page-up action moves
			// the caret, and the new caret becomes the selection end. "page-up" comes from
			// actionHash, so hashDefaultActions must have run first.
			outer.fxc.ta.setSelectionStart(outer.fxc.ta.getCaretPosition());
			outer.ac = outer.getHashedAction("page-up");outer.ac.actionPerformed(e); 
			outer.fxc.ta.setSelectionEnd(outer.fxc.ta.getCaretPosition());
			outer.fxc.ta.validate();
		}
}}
static class DownMark extends AbstractAction {
	private final Actions outer;
	public DownMark(Actions o) {
		  super("DownMark");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
}}
static class Export extends AbstractAction {
	private final Actions outer;
	public Export(Actions o) {
		  super("Export");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
	// The chooser is set up again on every call because OpenAc, SaveAc and SaveAs reconfigure the
	// same shared fc.
	try{outer.fc.setDialogType(JFileChooser.SAVE_DIALOG);outer.fc.setDialogTitle("Export file");outer.fc.setApproveButtonText("Export");outer.fc.resetChoosableFileFilters();
	outer.fc.addChoosableFileFilter(outer.fac.flt2);outer.fc.setCurrentDirectory(new File(outer.prop.defaultDir));
	outer.ret=outer.fc.showSaveDialog(outer.fac);if (outer.ret!=JFileChooser.APPROVE_OPTION)return;}
	catch(Exception fn){}
	// defaultDir takes the parent folder before the extension is added. A name without ".html"
	// anywhere in it gets the extension: "report" becomes "report.html", while "a.html.bak" stays
	// as it is.
	outer.fxc.ex=outer.fc.getSelectedFile();String str=outer.fxc.ex.getName();outer.prop.defaultDir=outer.fxc.ex.getParent();
	if(str.indexOf(".html")==-1){String expfil=outer.fxc.ex.getParent()+outer.prop.SEP1+outer.fxc.ex.getName()+".html";
	outer.fxc.ex=new File(expfil);}
	if(outer.fxc.ex.exists()){outer.zu=outer.doDialog("File exists. Overwrite ?");if(outer.zu!=1) return;}
	outer.fac.setBusy(outer.fxc);
	// Export runs job 3 with a target file, while FuserPv runs job 3 with null, which sends the
	// document to the browser instead.
	outer.thd=new Thread(new FxAct(outer.fxc,outer.fxc.ex,3));
	outer.thd.start();
	outer.fac.listerr.AddItem("Generating stand-alone Peltalia File for document \""+outer.fxc.filename+"\".");
}}
static class FuserPv extends AbstractAction {
	private final Actions outer;
	public FuserPv(Actions o) {
		  super("FuserPv");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
	outer.fac.setBusy(outer.fxc);
	outer.thd=new Thread(new FxAct(outer.fxc,null,3));
	outer.thd.start();
	outer.fac.listerr.AddItem("Sending document \""+outer.fxc.filename+"\" to browser.");
}}
static class ValiAc extends AbstractAction {
	private final Actions outer;
	public ValiAc(Actions o) {
		  super("Validate");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
		outer.fac.setBusy(outer.fxc);

		// IVALW runs job 4 and IVALD (ValiAc2) runs job 5; both mark the editor busy first.
		outer.thd=new Thread(new FxAct(outer.fxc,null,4));outer.thd.start();
	
}}
static class ValiAc2 extends AbstractAction {
	private final Actions outer;
	public ValiAc2(Actions o) {
		  super("Validate2");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste;
		outer.fac.setBusy(outer.fxc);
		
		outer.thd=new Thread(new FxAct(outer.fxc,null,5));outer.thd.start();		

		
}}
static class OpenAc extends AbstractAction{
	private final Actions outer;
	public OpenAc(Actions o) {
		  super("Open");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		outer.fxc=outer.fac.ste2;
		try{
		if(outer.fac.lastfi!=null)outer.fc.setCurrentDirectory(outer.fac.lastfi);
	else{
		if(outer.prop.stset[0]!=null)outer.fc.setCurrentDirectory(new File(outer.prop.stset[0]));}
		outer.fc.setDialogType(JFileChooser.OPEN_DIALOG);outer.fc.setDialogTitle("Load file");outer.fc.setApproveButtonText("Load");
		outer.fc.resetChoosableFileFilters();
		outer.fc.addChoosableFileFilter(outer.fac.flt1);
		// This folder is set last, so the dialog opens in prop.defaultDir whatever the two lines
		// above chose.
		outer.fc.setCurrentDirectory(new File(outer.prop.defaultDir));		
		outer.ret=outer.fc.showOpenDialog(outer.fac);
		// On cancel, a document in slot 0 switches the active editor back to steo.
		if(outer.ret!=JFileChooser.APPROVE_OPTION){if(outer.fxc.slot==0){outer.fac.ste=outer.fac.steo;}return;}
		outer.fxc.fi=outer.fc.getSelectedFile();
		// A chosen name that does not exist is ignored; only an existing file updates defaultDir
		// and lastfi and is opened through newOpen.
		if(outer.fxc.fi.exists()){				
		outer.prop.defaultDir=outer.fxc.fi.getParent();outer.fac.lastfi=outer.fxc.fi;outer.fac.newOpen(outer.fxc.fi);}
		}
	catch(Exception an){outer.pf("Open Error:"+an.getMessage());}
}}
static class NewAc extends AbstractAction{
	private final Actions outer;
	public NewAc(Actions o) {
		  super("New");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		try{
		    outer.fxc=outer.fac.ste2;
		    switch (outer.fxc.slot)
		    {case 1:{ //a template
		    	        // For templ 2 this gives mpath, SEP1, Tplpath, SEP1, then
		    	        // "template2.xhtml"; the file is loaded by job 9.
		    	        String s= outer.prop.mpath+outer.prop.SEP1+outer.fac.Tplpath+outer.prop.SEP1+"template"+outer.fxc.templ+".xhtml";
			    		File f=new File(s);
			    		outer.thd=new Thread(new FxAct(outer.fxc,f,9));outer.thd.start();
			    		outer.fxc.ta.setCaretPosition(0);
			    		outer.fxc.setMessage("Template loaded.");break;}
		     // Any slot other than 1 or 2 does nothing.
		     case 2:
		     {  
		    	 	// tin indexes prop.mexpp, and the example's name also becomes the editor's
		    	 	// filename before job 8 loads it.
		    	 	String s= outer.prop.mpath+outer.prop.SEP1+"examples"+outer.prop.SEP1+outer.prop.mexpp[outer.fxc.tin];
		    	 	outer.fxc.filename=outer.prop.mexpp[outer.fxc.tin];
		    	 	File mdoc=new File(s);
		    	 	outer.thd=new Thread(new FxAct(outer.fxc,mdoc,8));outer.thd.start();
		    	 	outer.fxc.setMessage("Example loaded.");break;
		     }
		    }//switch  
	}catch(Exception an){outer.pf("New Error:"+an.getMessage());}
}}
static class SaveAc extends AbstractAction{
	private final Actions outer;
	public SaveAc(Actions o) {
		  super("Save");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		 outer.fxc=outer.fac.ste;
		// A file is asked for when the editor has none or when its job is 9, the code NewAc uses
		// for templates. The write itself is job 2.
		try{if(outer.fxc.fi==null || outer.fxc.job==9 )
			{
		outer.fc.setDialogType(JFileChooser.SAVE_DIALOG);outer.fc.setDialogTitle("Save file");outer.fc.setApproveButtonText("Save");outer.fc.resetChoosableFileFilters();
			outer.fc.addChoosableFileFilter(outer.fac.flt1);outer.fc.setCurrentDirectory(new File(outer.prop.defaultDir));
			outer.ret=outer.fc.showSaveDialog(outer.fac);if (outer.ret!=JFileChooser.APPROVE_OPTION)return;outer.fxc.fi=outer.fc.getSelectedFile();outer.prop.defaultDir=outer.fxc.fi.getParent();
			}}
		catch(Exception an){outer.pf("FileDialogError:"+an.getMessage());}
		outer.thd=new Thread(new FxAct(outer.fxc,outer.fxc.fi,2));
		outer.thd.start();
}}
static class SaveAs extends AbstractAction{
	private final Actions outer;
	public SaveAs(Actions o) {
		  super("SaveAs");outer=o;
	}
	public void actionPerformed(ActionEvent e) {
		
		outer.fxc=outer.fac.ste;
		try{
		if(outer.fac.lastfi!=null)outer.fc.setCurrentDirectory(outer.fac.lastfi);
		else{
		outer.fc.setCurrentDirectory(new File(outer.fxc.filename));
		}outer.fc.setDialogType(JFileChooser.SAVE_DIALOG);outer.fc.setDialogTitle("Save file as");outer.fc.setApproveButtonText("Save");outer.fc.resetChoosableFileFilters();
		outer.fc.addChoosableFileFilter(outer.fac.flt1);outer.fc.setCurrentDirectory(new File(outer.prop.defaultDir));
		outer.ret=outer.fc.showSaveDialog(outer.fac);if (outer.ret!=JFileChooser.APPROVE_OPTION) return;
		}catch(Exception an){outer.pf("Save error:"+an.getMessage());}
		// lastfi takes the chosen file even if the overwrite question that follows is not answered
		// Yes.
		File f=outer.fc.getSelectedFile();outer.fac.lastfi=f;
		// Writing goes ahead only on an explicit Yes; otherwise the editor keeps its file.
		if(f.exists()){outer.zu=outer.doDialog("File "+f.getName()+" exists. Overwrite ?");if(outer.zu!=1) return;}
		outer.fxc.fi=f;
		outer.thd=new Thread(new FxAct(outer.fxc,outer.fxc.fi,2));
		outer.thd.start();
	}}
}

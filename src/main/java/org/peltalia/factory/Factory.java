/*
 * Builds and runs the editor's main window. The constructor redirects console output to a log
 * file, loads the profile, sets up the autobackup timer, then runs the registration and trial
 * check, which either continues start-up through xh.cont or exits. Init builds the menus, toolbar
 * and split pane, and Init2 then shows the window and opens files. Open editors are kept in edwin,
 * in the same order as the tabs, so list indexes and tab indexes match. The fields ste, ste2, stev
 * and sted are shared scratch slots that many methods read and overwrite.
 */
package org.peltalia.factory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

import org.peltalia.factory.Frames.ListFm;
import org.peltalia.factory.Frames.OptFm;
import org.peltalia.factory.Frames.TipsFm;
import org.peltalia.factory.FxEdit.FxAct;
import org.peltalia.factory.FxEdit.FxEd;
import org.peltalia.viewer.Viewer;

/**
 * Creates the window
 */
public class Factory extends SJFrame  {

	public String Version = 		"Version 1.2";
	/**
	 * Passed to the splash screen in the constructor.
	 */
	public String Build = 			"600";

	public String Imgpath = 		"img";
	public String Tplpath = 		"templates";
	public String Bkpath = 			"backup";
	
	JLabel jlab;

	String actUS, ss, sn, ko;

	/**
	 * fcc counts editors added so far and numbers the "NewFile" names made by newDoc.
	 */
	int tsel, ifmc, nUI, start = 0, fcc, xf = 0, kk, ti, tt, n, i1, i2, i3;

	public int actUI, dx, dy;
	/**
	 * Read by addEd, delEd, setDesk and the lookup methods to pick between internal frames on the
	 * desk and tabs.
	 */
	public int kind = 2;			// 1 = internal frames, 2 = JTabbedPane, default Tabs
	public int eddc=0; 

	Thread trp, trd, tdt;

	BackLogo desk;
	JSplitPane split;
	JPanel jip, ptab, ejp;
	public JFileChooser fc;
	public JTabbedPane tabs=null;
	File fis; 
	public File lastfi;
	public MZQFAC xh;
	public MenuBar fmenu;
	Factory fac;
	public InOutput io;
	public Xml xml;
	public Timer tim;
	boolean bo, bn=false;
	public FxEd ste;
	public FxEd ste2;
	public FxEd sted;
	public FxEd stev;
	public FxEd steo;
	/**
	 * ste is the active editor, ste2 the editor newDoc made most recently, stev the last editor a
	 * lookup matched, and sted a loop slot reused by several methods.
	 */
	public FxEd fxx;
	Thread thd, thw; 
	Vector edwin, parm;
	Enumeration en;

	Container cp;
	Image im;
	Object ino;     

	String ss1, ss2;
	Action action;
	Point po;
	Dimension di;
	public Calendar calr, caol, celr;
	
	public Helper help;
	public ToolBar tool;
	public Actions acto;
	public ListFm listerr;
	public TipsFm tips;
	public FCFilter flt1, flt2, flt3;
	public OptFm opt;
	public Viewer vi;   
	/**
	 * fxy holds the window's x, y, width and height, with the split divider location in slot 4.
	 */
	public int[] fxy, hxy, dxy, sys;
	public Property prop;
	public ResourceBundle rss;
	public int mn, j, i, k, ax, ay;
	/**
	 * ddn is today's day of the year and ddu the number of trial days left, both set during
	 * start-up.
	 */
	public int oca=0, ddn=0, ddl=0, ddu=0;

	Dimension[] mdim; 
	Image[] mimg;
	Cursor ce, cw;

	public Factory(MZQFAC xh) throws CloneNotSupportedException {

		this.xh = xh; 

		fac = this;
		mdim = new Dimension[20]; 
		mimg = new Image[20];  
		edwin = new Vector();
		desk = new BackLogo(this);    
		ce = Cursor.getDefaultCursor();
		cw = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		fxy = new int[5];
		hxy = new int[5];
		dxy = new int[5];
		flt1 = new FCFilter("xhtml","XHTML Files");    
		flt2 = new FCFilter("html","HTML Files");    
		flt3 = new FCFilter("exe","Executables");
		
		rss = 		ResourceBundle.getBundle("org.peltalia.factory.Lang");

		calr =		Calendar.getInstance();
		ddn =		calr.get(Calendar.DAY_OF_YEAR);

		try {
			// Opened in append mode, so each run adds to the log rather than replacing it.
			PrintStream ps2 = new PrintStream(new FileOutputStream("peltalia.log", true));
			System.setErr(ps2);
			System.setOut(ps2);
			System.out.println("# Factory Start: " + calr.getTime().toString());
		} catch (Exception e) {
			pf("Print Stream Exception");
		}

		prop = 		new Property(this);
		prop.checkOs();
		prop.readProfile("user");
		// Once more, now that the profile has given the saved UI.
		prop.checkOs();
		prop.readKeys();
		
		checkSize();
		help =		new Helper(this);

		// set AutoBackup
		tim = new Timer(60000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				autoSave();
			}
		});

		tim.stop();
		if (prop.cbset[prop.docas] != 0) setTimer(prop.cbset[prop.docas]);

		vi =	new Viewer(prop.mpath);
		
		
		help.Splash(0, Build, prop.ww, prop.wh);
		help.SplashFront();

		// A missing key, a missing stored value or a first run starts a new trial; otherwise the
		// key made from stset[4] must match stset[5].
		if (prop.stset[5] == "" || prop.stset[4] == "" || prop.firstrun==1) {
			for(i=0;i<7000000;i++);  
			secade(0);
			i = showBlue(prop.ww, prop.wh, this, 0);
		} else {

			if (!makekey(prop.stset[4]).equals(prop.stset[5])) {
				for(i=0;i<7000000;i++); 
				secade(1);
				i = showBlue(prop.ww, prop.wh, this, 0);
			} else {

				// Matching key: marked as registered, so Init2 calls fmenu.setReg(false), and
				// start-up goes on without a trial check.
				prop.lastme = 1;

				xh.cont(this);
			}
		}
	}

	/**
	 * ut == 0 is a full exit from the window's close event. Editors are closed from the last to
	 * the first, and when the "reopen last files" option is on their paths are collected for the
	 * profile. Editors with job 9 are left out of that list. The profile is written and the
	 * program exits only if edwin is empty after all the setClosed calls.
	 */
	public void End(int ut) {


		int j;

		Vector vlinp;
		vlinp = new Vector();
		String tstr;

		int lopen = prop.cbset[prop.lopen];
		j = edwin.size();

		for (int i = j; i > 0; i--) {

			sted = (FxEd) edwin.elementAt(i - 1);

			if (lopen == 1) {
				tstr = sted.fi.getParent()+prop.SEP1+ sted.filename;

				if (sted.job != 9 && ut == 0) {
					vlinp.addElement(cleanPath(tstr, '/', prop.SEPc1));
				}
			}

			sted.setClosed(true);
		}

		if (ut == 0 && edwin.size() == 0) {

			if (lopen == 1) {
				prop.processLastFiles(vlinp, 1);
			}

			prop.writeProfile("user");
			prop.writeKeys();
			vi.dtd.processDTD(1);
			System.out.println("# Factory End: " + calr.getTime().toString());
			dispose(); 
			System.exit(0);

		}
	}

	/**
	 * First stage of start-up, building components without showing them. SwitchLang(0) runs while
	 * start is still 0, which skips its cursor refresh; start is set to 1 afterwards. The split
	 * pane must exist before setDesk, which puts either the desk or the tabs on its left side.
	 */
	public void Init(String titl) {

		thd = new Thread(help.hsp);
		thd.start();
		opt = (new OptFm(1, this));
		setIconImage(miniIcon().getImage());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WHandler(Factory.this));
		getContentPane().setLayout(new BorderLayout());
		setTitle(titl);
		xml = new Xml(this);
		fc = new JFileChooser();
		tips = new TipsFm(this);
		io = new InOutput(this.fac);
		acto = new Actions(this);   
		opt.niceIt();
		vi.dtd.getLocalDTD();

		this.listerr = new ListFm(0, this.prop.wh-210, this.prop.ww-10, 100, this);
		this.SwitchLang(0);
		start = 1;  
		fmenu = new MenuBar(fac, rss, help);
		fmenu.Init(0); 
		fmenu.addLook();
		fmenu.SetMenu();
		fmenu.addUndoRedo();		
		fmenu.setState(0);

		tool = new ToolBar(fac);
		tool.init();
		tool.setState(0);
		help.JHtml(0);

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setRightComponent(this.listerr);
		setDesk();

		getContentPane().add(tool, BorderLayout.NORTH);
		repaint();

	}

	/**
	 * Second stage, which shows the window. Files given as parameters take priority over the
	 * last-open list prop.vlx. An empty document is made only when neither list has entries and
	 * the option is set. The guide starts through invokeLater so that it runs after the window is
	 * on screen.
	 */
	public void Init2(Vector allpars) {
		desk.loadShow();
		getContentPane().add(split);
		setVisible(true);
		repaint();

		if (allpars.size() > 0) {
			this.startWithFiles(allpars);
		} else if (prop.vlx.size() > 0) {
			this.startWithFiles(prop.vlx);
		}

		help.SplashEnd();

		if (prop.lastme == 1) {
			fmenu.setReg(false);
		}

		if (allpars.size() <= 0 && prop.vlx.size() <= 0 && prop.cbset[prop.empt] == 1) {
			newDoc(1, "1");
		}

		if (prop.cbset[prop.noguide] == 0) {			

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					acto.func(null, "STARTED");  
					help.hf.toFront();
				}
			});
		}

		fac.requestFocus();
	}

	/**
	 * sc 0 saves the help frame's current bounds; sc 1 sets a 400 by 420 frame near the middle of
	 * the main window. For a window at (100,100) sized 1000 by 800, it gives (390,290).
	 */
	public void JHelpSize(int sc) {

		po = help.hf.getLocation();
		di = help.hf.getSize();

		if (sc == 0) {
			hxy[0] = po.x; 
			hxy[1] = po.y;
			hxy[2] = di.width;
			hxy[3] = di.height;  
		} else if (sc == 1) {
			di = fac.getSize();
			po = fac.getLocation();

			hxy[0] = po.x + di.width / 2 - 210;
			hxy[1] = po.y + di.height / 2 - 210; 
			hxy[2] = 400;
			hxy[3] = 420;
		}
	}   

	/**
	 * 0 selects English and 1 German; any other value keeps the current bundle.
	 */
	public void SwitchLang(int lan) {

		switch (lan) {

		case 0:
			rss = ResourceBundle.getBundle("org.peltalia.factory.Lang", Locale.ENGLISH);
			break;

		case 1:
			rss = ResourceBundle.getBundle("org.peltalia.factory.Lang", Locale.GERMAN);
			break;
		}

		if (this.start != 0) {
			setCursor(cw);
			setCursor(ce);
		}
	}

	/**
	 * Values outside 1 to 4 fall back to 1, and asking for the active look and feel returns at
	 * once. Each case sets actUI and the actUS key, swaps the look and feel and recolours the
	 * desk. Look-and-feel failures are swallowed. Afterwards the dependent windows are refreshed
	 * and the divider is put back at fxy[4]. The method returns the value it applied.
	 */
	public int SwitchUI(int ui) {

		setCursor(cw);
		Color co;

		if (ui == this.actUI) {
			setCursor(ce);
			return ui;
		}

		if (ui < 1 || ui > 4) {
			ui = 1;
		}
		try {


			switch (ui) {
			case 1:

				this.actUI = 1;
				this.actUS = "IWIND";
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				SwingUtilities.updateComponentTreeUI(this);

				if (desk != null) {     
					co = new Color(192, 192, 192);
					desk.setCol(co);
					desk.repaint();
				}
				break;

			case 2: 

				this.actUI = 2;
				this.actUS = "IMETAL";
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				SwingUtilities.updateComponentTreeUI(this);

				if (desk != null) {
					co = new Color(153, 153, 203);
					desk.setCol(co);
					desk.repaint();
				}
				break;

			case 3:

				this.actUI = 3;
				this.actUS = "IMAC";  
				UIManager.setLookAndFeel("it.unitn.ing.swing.plaf.macos.MacOSLookAndFeel");
				SwingUtilities.updateComponentTreeUI(this);

				if (desk != null) {
					co = new Color(221, 221, 221);
					desk.setCol(co);
					desk.repaint();
				}
				break;

			case 4:
				this.actUI = 4;
				this.actUS = "IMOTIF";
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
				SwingUtilities.updateComponentTreeUI(this);

				if (desk != null) {
					co = new Color(0, 128, 128);
					desk.setCol(co);
					desk.repaint();
				}
				break;

			}
		} catch (InstantiationException ie) {
		} catch (ClassNotFoundException nfe) {
		} catch (UnsupportedLookAndFeelException uae) {
		} catch (IllegalAccessException ae) {
		}	   	


		try {
			if (listerr != null) listerr.changeUI();
			if (opt != null) opt.changeUI();
			if (vi.dtd != null) vi.dtd.changeUI();
			if (split != null) split.setDividerLocation(fxy[4]);
			if (fc != null) SwingUtilities.updateComponentTreeUI(fc);
			if (help != null) help.changeUI();
		} catch (Exception se) {
		}

		setCursor(ce);

		return ui;
	}

	/**
	 * Kind 1 puts the editor's internal frame on the desk. Kind 2 creates the tab pane on the
	 * first add, then places it and swaps it into the split. The tab's panel is taken from ste2,
	 * the editor that newDoc created just before. The editor is then appended to edwin, so its
	 * index matches its new tab.
	 */
	public void addEd(FxEd ed) {

		if (kind == 1) {
			desk.add(ed.ji, JLayeredPane.DEFAULT_LAYER);
		}

		if (kind == 2) {

			if (tabs==null) {
				tabs = new JTabbedPane();
				setTabPos();
				setDesk();
			}
			ejp = (JPanel) ste2.getEd();
			tabs.addTab(ed.filename, ejp);

			// One listener serves the tab pane, added with its first tab.
			if (tabs.getTabCount() == 1) tabs.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent cevt) {
					ti = tabs.getSelectedIndex();

					if (ti >= 0) {
						ino = tabs.getComponentAt(ti);
						// getRealTab sets stev to the editor that owns the selected panel, and
						// that editor becomes active.
						i = getRealTab((JPanel) ino);

						ste = stev;
						if (ste != null) ste.ta.requestFocus();
					}
				}
			});
		}  
		ste = ed;

		edwin.addElement(ste);
		fmenu.addWin(ste);

		tool.setState(1);
		fmenu.setState(1);

		setCursor(ce); 
		fcc = fcc + 1; 
		setActEd(ste);
		repaint();
	}

	/**
	 * Returns the index of the chosen button, 0 for the first; JOptionPane gives -1 when the
	 * dialog is closed. Any ty other than 2, 3 or 4 returns 0 with no dialog.
	 */
	public int askSomething(String txt, int ty) {

		int i1=0;
		String[] options = {"Register Online", "Thanks"};
		String[] options2 = {"Launch Bugform", "Ok"};
		String[] options3 = {"Register Form", "Thanks"};

		switch (ty) {

		case 2:
			i1 = JOptionPane.showOptionDialog(null, "The installation is invalid. \nPlease reinstall Peltalia Factory.", 
					"Runtime Error", JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.INFORMATION_MESSAGE, null, options2, null);
			break;

		case 3:
			i1 = JOptionPane.showOptionDialog(null, "Your 30 days trial period has expired. \nPlease visit our homepage for more information.", 
					"Peltalia", JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.INFORMATION_MESSAGE, null, options, null);                   
			
			break;

		case 4:
			i1 = JOptionPane.showOptionDialog(null, "This feature is only available in the registered version.", 
					"Peltalia", JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.INFORMATION_MESSAGE, null, options3, null);				
			
			break;
		}
		return i1;
	}

	/**
	 * For each open editor, starts its own FxAct thread (mode 10) that targets
	 * mpath/backup/filename. Separators in that path are converted with cleanPath.
	 */
	public void autoSave() {  

		int size=edwin.size();
		File fs;
		String tst;

		if (size > 0) {

			errcon("Autobackup.");  

			for (int i = size; i > 0; i--) { 

				sted = (FxEd) edwin.elementAt(i-1); 
				tst = cleanPath( prop.mpath+prop.SEP1+Bkpath+prop.SEP1+sted.filename, '/', prop.SEPc1);
				fs = new File(tst);

				thd =			new Thread( new FxAct( sted, fs, 10 ) );
				thd.start();
			}
		}
	}

	// Check export validity
	public void checkExport(String name) {

		bo = false;

		// True only when "fml" occurs after the first character: "a.fml" enables export, while
		// "fml.txt" (index 0) does not.
		if (name.indexOf("fml") > 0) {
			bo = true;
		} else {
			bo = false;
		}

		fmenu.setEx(bo);
		tool.setEx(bo);
	}

	/**
	 * Negative years are shifted by one (-1 gives 0, a leap year). Years before 1582 use the
	 * every-fourth-year rule, and later years use the century rule: 1900 is not a leap year and
	 * 2000 is.
	 */
	public boolean checkLeap(int year) {

		if (year < 0) {
			return (year + 1) % 4 == 0;
		}

		if (year < 1582) {
			return year % 4 == 0;
		}

		if (year % 4 != 0) {
			return false;
		} else if (year % 100 != 0) {
			return true;
		} else if (year % 400 != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A zero saved height means no saved bounds. The window is then placed 80 pixels in and made
	 * 160 smaller than the screen, and the divider is set to seven tenths of the height. For
	 * example, wh 1000 gives height 840 and divider 84*7 = 588.
	 */
	public void checkSize() {

		if (fxy[3] != 0) {
			fac.setLocation(fxy[0], fxy[1]);
			fac.setSize(fxy[2], fxy[3]);
		} else {
			fac.setLocation(fxy[0] + 80, fxy[1] + 80);
			fxy[2] = prop.ww - 160;
			fxy[3] = prop.wh - 160;
			fac.setSize(fxy[2], fxy[3]);
			fxy[4] = fxy[3] / 10 * 7;
		}
	}

	/**
	 * Replaces every s1 with s2 and keeps the length, so "a/b" with '\\' becomes "a\\b".
	 */
	public String cleanPath(String si, char s1, char s2) {

		StringBuffer s = new StringBuffer(si);
		char ch;
		int len = si.length();

		for (int ist = 0; ist < len; ist++) {
			ch = si.charAt(ist);
			if (ch == s1) {
				s.setCharAt(ist, s2);
			}
		}
		return s.toString();
	}

	public void cont() {
		xh.cont(this);
	}

	/**
	 * The index has to be found before removal, because one index addresses edwin, the menu list
	 * and the tab pane alike. After removal the last remaining editor becomes active. With none
	 * left, tabs is reset to null so the next addEd builds a fresh pane with its own listener.
	 */
	public void delEd(FxEd ed) {

		n = getRealEd(ed);

		this.fmenu.remWin(ed.smi);
		edwin.removeElementAt(n);

		if (kind == 1) {
			ed.ji.dispose();
		}

		if (kind == 2) {
			tabs.removeTabAt(n);
		}

		j = edwin.size();

		if (j > 0) {
			ste = (FxEd) edwin.elementAt(j - 1);
			setActEd(ste.filename);
			repaint();
		} else {
			tabs = null;
			setDesk();
			ste = null;
			ste2 = null;
			fmenu.setEx(false);
			tool.setEx(false);
			tool.setState(0);
			fmenu.setState(0);
		}
	}

	public void deskSize() {
		di = desk.getSize();
		dx = di.width;
		dy = di.height;
	}

	public void errcon(String why) {
		listerr.AddItem(why);
	}

	public void errcon2(String why) {
		listerr.LastChg(why);
	}

	public void finite() {
		dispose(); 
		System.exit(0);
	}

	/**
	 * Kind 1 matches on the editor's filename; kind 2 matches on tab titles. When several match,
	 * the last one wins, and with no match n keeps its previous value.
	 */
	public int getRealEd(String fn) {

		if (kind == 1) {

			j = edwin.size();

			for (i = 0; i < j; i++) {
				sted = (FxEd) edwin.elementAt(i);

				if (fn == sted.filename) {
					stev = sted;
					n = i;
				}
			}
			return n;
		}

		if (kind == 2) {

			j = tabs.getTabCount();

			for (i = 0; i < j; i++) {
				ss = tabs.getTitleAt(i);
				// titleChg marks unsaved tabs by appending " *", so removing the last two
				// characters gives the bare filename back.
				if (ss.indexOf("*") > 0) {
					ss = ss.substring(0, ss.length() - 2);
				}

				if (fn.compareTo(ss) == 0) {
					n = i;
				}
			}
			return n;
		}
		return 0;
	}

	/**
	 * Kind 2 matches by identity of the editor's panel with each tab component.
	 */
	public int getRealEd(FxEd fe) {

		if (kind == 1) {
			j = edwin.size();
			for (i = 0; i < j; i++) {
				sted = (FxEd) edwin.elementAt(i);
				if (fe.filename == sted.filename) {
					stev = sted;
					n = i;
				}        		 
			}
			return n;

		}

		if (kind == 2) {
			j = tabs.getTabCount();
			for (i = 0; i < j; i++) {
				if(fe.jp == (JPanel) tabs.getComponentAt(i)) {              	
					n = i;
				}      	  
			}
			return n;
		}
		return 0;
	}

	/**
	 * Returns the edwin index whose panel is tp and sets stev; returns 1000 when tabs are not in
	 * use.
	 */
	public int getRealTab(JPanel tp) {                                        

		if (kind == 2) {

			j = edwin.size();

			for (i = 0; i < j; i++) {
				sted = (FxEd) edwin.elementAt(i);
				if (sted.jp == tp) {
					stev = sted;
					n = i;
				}
			}
			return n;  
		}
		return 1000;
	}

	public ImageIcon loadIcon(String ptr) {

		return new ImageIcon(prop.mpath + prop.SEP1 + Imgpath + prop.SEP1 + ptr);
	}

	public ImageIcon miniIcon() {

		return new ImageIcon(prop.mpath + prop.SEP1 + Imgpath + prop.SEP1 + "minilogo.gif");
	}

	/**
	 * tp 0 makes the new editor current and keeps the previous one in steo. A positive tp loads a
	 * template using str instead. Adding the editor to the window is left to callers such as
	 * newOpen.
	 */
	public void newDoc(int tp, String str) {

		setCursor(cw);
		ste2 = new FxEd("NewFile " + Integer.toString(fcc), fac, tp, str, kind);
		ste2.refocus();

		if (tp == 0) { 
			steo = ste; 
			ste = ste2; 
		}
		if (tp > 0) {
			ste2.loadTemplate();
		}
	}

	/**
	 * The filename is set before the load thread starts and before addEd, which uses it as the tab
	 * title.
	 */
	public void newOpen(File f) {

		newDoc(0, null);
		ste.filename = f.getName();

		thd = new Thread(new FxAct(ste, f, 1));
		thd.start();

		fac.addEd(ste);
		fac.setActEd(ste);

		// Deferred to the event thread so the caret is shown after the tab has been selected.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(ste!= null) ste.ta.getCaret().setVisible(true);
			}
		});
	}

	public void pf(String s) {
		System.err.println("Fac:"+s);
	}

	/**
	 * t 0 starts a trial ending 30 days from now, stored through c2s. Otherwise the stored end
	 * date is read back, and the program exits unless the current time lies between the end date
	 * minus 30 days and the end date. A stored value of 8 characters or fewer also ends the
	 * program, after an optional FxAct action.
	 */
	public void secade(int t) {
		bn = false;

		caol = Calendar.getInstance();

		if (t ==0) {

			caol.add(Calendar.DATE, 30);
			i1 = caol.get(Calendar.DATE);
			i2 = caol.get(Calendar.MONTH);
			i3 = caol.get(Calendar.YEAR);
			prop.stsav[6] = c2s(i3, i1, i2);
			prop.stset[6] = prop.stsav[6];   
			bn = false;
			ddu = 30;

		} else {

			String se = prop.stsav[6];
			if (se != null && se.length() > 8) {
				s2c(se);
				celr = (Calendar) cal.clone();
				celr.add(Calendar.DATE, -30);
				// The first trial day counts from its start, not from the time cal was read.
				celr.set(Calendar.HOUR_OF_DAY, 0);
				celr.set(Calendar.MINUTE, 0);
				celr.set(Calendar.SECOND, 0);
				celr.set(Calendar.MILLISECOND, 0);

				if (!caol.after(cal) && !caol.before(celr)) {

					ddl=cal.get(Calendar.DAY_OF_YEAR);
					// Days left is the difference in day-of-year values, wrapped by a year length
					// when negative. For example, an end on day 10 and today on day 350 gives -340
					// + 365 = 25.
					ddu = ddl - ddn;

					while (ddu < 0) {
						mn = 365;

						if (checkLeap(caol.get(Calendar.YEAR))) {
							mn = 366;
						}
						ddu=ddu+mn;
					}
				} else {
					bn=true;
				}
			} else {

				i = askSomething(null, 2);

				if (i == 0) {

					thd = new Thread(new FxAct(fac, 6, 5));
					thd.start();

					finite();

				} else {
					finite();
				}
			}

			if (bn) {

				i = askSomething(null, 3);

				if (i == 0) {
					vi.callBrowser("http://www.shop.example/purchase.html");
					this.finite();
				} else {
					this.finite();    					
				}
			}
		}
	}

	/**
	 * Kind 2 selects the tab by index; kind 1 ignores the index and brings the current ste's frame
	 * to the front.
	 */
	public void setActEd(int da) {

		try {

			if (kind == 1) {
				ste.ji.moveToFront();
				ste.ji.setSelected(true);
			}

			if (kind == 2) {
				tabs.setSelectedIndex(da); 
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setActEd(String na) {

		tt = getRealEd(na);
		setActEd(tt);
	}

	public void setActEd(FxEd he) {

		tt = getRealEd(he);
		setActEd(tt);
	}

	/**
	 * With tabs in use but none open, the desk is shown in place of the tab pane.
	 */
	public void setDesk() {

		if (kind == 1) {

			desk.setOpaque(true);
			desk.setDoubleBuffered(true);
			split.setLeftComponent(desk);
		}

		if (kind == 2) {

			if (tabs != null) {
				split.setLeftComponent(tabs);
			} else split.setLeftComponent(desk);

			desk.setBackground(new Color(221, 221, 221));
		}

		split.setDividerLocation(fxy[4]);
	}

	public void setSave(boolean pr) {

		fac.tool.setSv(!pr);
		fac.fmenu.setSv(!pr);
	}

	public void setTabPos() {

		if (tabs != null) {

			if (prop.cbset[prop.tabs] == 1) {
				tabs.setTabPlacement(JTabbedPane.TOP);
			} else {
				tabs.setTabPlacement(JTabbedPane.BOTTOM);
			}
		}
	}

	/**
	 * The interval is in minutes, so 5 gives a delay of 300000 ms; 0 stops the timer.
	 */
	public void setTimer(int end) {

		if (end == 0 && tim != null) {
			tim.stop();
		} else {
			tim.setDelay(end * 60000);
			tim.start();
		}
	}

	/**
	 * k becomes 2 when the font name, size or bold setting differs from the stored old values; a
	 * new font is then built, and each editor receives k.
	 */
	public void setVisuals() {

		k = 1;

		if (!prop.oldfon.equals(prop.stset[prop.fontn])) {
			prop.newFont(prop.cbset[prop.fonth]);
			k = 2;
		}

		if (prop.oldfonh != prop.cbset[prop.fonth] || prop.oldfonb != prop.cbset[prop.fontb]) {
			prop.newFont(prop.cbset[prop.fonth]);
			k = 2;
		}

		j = edwin.size();

		for (i = 0; i < j; i++) {
			sted = (FxEd) edwin.elementAt(i);
			sted.setVisuals(k);
		}
	}

	/**
	 * Paths that do not exist produce an error dialog and are skipped; each existing file is
	 * opened the same way newOpen does it.
	 */
	public void startWithFiles(Vector vt) {

		for (int x = 0; x < vt.size(); x++) {

			ko = (String) vt.elementAt(x);

			fis = new File(ko);

			if (!fis.exists()) {
				JOptionPane.showMessageDialog(null, "File " + 
						fis.getName() + " not found.", "ERROR", JOptionPane.ERROR_MESSAGE);
			} else {

				newDoc(0, null);

				ste.filename = fis.getName();

				thd = new Thread(new FxAct(ste, fis, 1));
				thd.start();

				fac.addEd(ste);
				fac.setActEd(ste);
			}
		}
	}

	/**
	 * how true means saved and shows the plain filename; false appends " *". The title, the window
	 * menu item, the editor's sav flag and the save buttons are all updated together.
	 */
	public void titleChg(FxEd sted, boolean how) {

		int n;
		sted.mod = "";

		if (how) {
			sted.mod = sted.filename;
		}

		if (!how) {
			sted.mod = sted.filename + " *";
		}     

		if (kind == 1) {
			sted.ji.setTitle(sted.mod);
		}

		if (kind == 2) {
			n = fac.getRealEd(sted);
			fac.tabs.setTitleAt(n, sted.mod);
			fac.tabs.repaint();
		}

		sted.smi.setText(sted.mod);
		sted.smi.repaint();
		sted.sav = how; 
		setSave(how);     
	}

	/**
	 * The new keymap has the editor's current keymap as its parent, so keys not bound here still
	 * resolve there. Ctrl+Left and Ctrl+Right move by word, adding Shift extends the selection,
	 * and PgUp, PgDn, Home and End are also bound. The false flag binds key presses.
	 */
	public void updateKeymap(FxEd fxx) {

		Keymap map;

		KeyStroke key;

		map = JTextComponent.addKeymap("NextPrevMap",
				fxx.ta.getKeymap());
		this.fxx = fxx;

		// set key
		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
					KeyEvent.CTRL_MASK,
					false); 

		map.addActionForKeyStroke(
				key, 
				acto.getHashedAction("caret-next-word"));


		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
					KeyEvent.CTRL_MASK,
					false); 

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("caret-previous-word"));


		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
					KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("selection-next-word"));

		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
					KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("selection-previous-word"));



		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
					0,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("page-up"));

		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
					0,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("page-down"));


		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_HOME,
					0,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("caret-begin-line"));


		key = 
			KeyStroke.getKeyStroke(KeyEvent.VK_END,
					0,
					false);

		map.addActionForKeyStroke(
				key,
				acto.getHashedAction("caret-end-line"));



		// install the extended keymap
		fxx.ta.setKeymap(map);
	}



	static class WHandler extends WindowAdapter {

		private final Factory factory;

		WHandler(Factory fac) {
			this.factory = fac;
		}

		/**
		 * The frame is set to DO_NOTHING_ON_CLOSE, so closing goes through End(0) and the profile
		 * is saved first.
		 */
		public void windowClosing(WindowEvent e) {
			factory.End(0);
		}

		public void windowIconified (WindowEvent e){
		}
	}

	static class WEditHandler extends WindowAdapter {

		private final Factory factory;

		WEditHandler(Factory fac) {
			this.factory = fac;
		}

		/**
		 * Closes whichever editor is current in ste, not necessarily the window that sent the
		 * event.
		 */
		public void windowClosing(WindowEvent e) {
			factory.delEd(factory.ste);
		}

		public void windowIconified (WindowEvent e){
		}
	}


	public static class BackLogo extends JPanel {

		private final Factory factory;

		public BackLogo(Factory fac) {
			this.factory = fac;
		}

		private ImageIcon ic;
		private Container cp;
		private Dimension di;
		private int left, top;
		private Color col;

		public void loadShow() {
			ic = factory.fac.loadIcon("relief.gif");
		}

		/**
		 * The background is set from col, which SwitchUI assigns. The offsets of 159 and 118
		 * centre an image of 318 by 236 pixels.
		 */
		public void paintComponent(Graphics g) {

			super.paintComponent(g); 
			setBackground(col);

			if (ic != null) {			
				di = getSize();
				left = di.width / 2 - 159;
				top = di.height / 2 - 118;

				ic.paintIcon(this, g, left, top);
			}
		}

		public void setCol(Color col) {
			this.col = col;
		}
	}

	static class WinHA extends AbstractAction {

		private final Factory factory;

		public WinHA(Factory fac)  {
			super("WinH");
			this.factory = fac;
		}

		/**
		 * Only writes a log line.
		 */
		public void actionPerformed(ActionEvent e){
			factory.pf("Winh!");
		}
	}

	static class WinVA extends AbstractAction {

		private final Factory factory;

		public WinVA(Factory fac)  {
			super("WinV");
			this.factory = fac;
		}

		public void actionPerformed(ActionEvent e){
			factory.pf("Winv!");
		}
	}
}

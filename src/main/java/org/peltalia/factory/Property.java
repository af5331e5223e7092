/*
 * Loads, holds and saves the editor's settings and keyboard shortcuts. The ps table maps each
 * property name to a slot in an int or String array, or to a plain field, on this object or on the
 * Factory. readProfile and writeProfile walk that table by reflection to move values between those
 * fields and name.properties, or name.prefs in the home directory when osy is 3. readKeys parses
 * key.properties into keys/keyn and copies them into the editable keyss/keyns; newkeys copies
 * edits back and writeKeys saves keys. readProfile reads osy and mfon, which only checkOs sets, so
 * checkOs must run before it.
 */
package org.peltalia.factory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class Property {
	public int[] mset = new int[4];
	/**
	 * i is a shared field used as the loop counter by most methods, so none of them may be called
	 * from inside another's loop. ww and wh hold the screen size read in the constructor.
	 */
	public int n, ai, mexmax, ww, wh, i, osy, prefont;
	public int[] iia;
	public String mpath = "";
	public String st = "";
	public String[] mprop, mtmp, mmos, mexp, mexpp, mfon, mfonw, stset, stsav;
	/**
	 * cbset holds int settings at the indices named by the constants below; cbsav is a copy of it
	 * taken at the end of readProfile.
	 */
	public int firstrun = 0, SavedUI, cbset[], cbsav[], fxx, fyy;
	public int oldfonh, oldfonb;
	public String oldfon = "", os, pp, si, si2;
	public String browser = "", defaultDir = "";
	/**
	 * SEP1 to SEP4 hold the file separator, path separator, home directory and line separator from
	 * the system properties.
	 */
	public String SEP1,SEP2,SEP3 = "", SEP4, kact[], keyn[], keyns[], sc1, sc2;
	/**
	 * keynami is the number of action names in keynam that readKeys looks up; kus is one past the
	 * highest action index that got a key.
	 */
	public int kus, mtxt, kmax = 19, lastme = 0, keynami = 17;
	public char SEPc1;
	public KeyStroke[] keys, keyss;
	/**
	 * An action's position here is its index in kact, keys, keyn, keyss and keyns.
	 */
	public String keynam[]={"NEW","OPEN","SAVE","SAVEAS","EXPORT","EXIT","UNDO","REDO","CUT","COPY","PASTE","MARKALL","FIND","REPLACE","IVALW","IVALD","PREVIEW"};
	public Font fon;
	FontMetrics fm;
	JComponent jmc;
	public pstruct[] ps;
	File fi;
	FileInputStream propi = null;
	FileOutputStream propo = null;
	
	Class ffac, fopt, fprp, cls;
	Field cfi;
	Array car;
	Object ref;
	Properties prop;
	Factory fac;
	public Enumeration en;
	public pstruct sp;
	public Integer ii;
	public KeyStroke cc;
	public Vector vlx;
	
	/**
	 * propcount is the number of filled ps entries, 0 to 37, that the profile loops visit.
	 */
	public final int propcount = 38;
	public final int noguide = 1;
	public final int empt = 2;
	public final int lopen = 3;
	public final int curs = 4;
	public final int colf = 5;
	public final int colb = 6;
	public final int colm = 8;
	public final int fonth = 9;
	public final int fontb = 10;
	public final int docch = 11;
	public final int docas = 12;
	public final int doceol = 13;
	public final int tabs = 14;
	public final int mozpan = 20;
	public final int chval = 22;
	public final int proxy = 23;
	public final int parserr = 25;

	/**
	 * Indices into stset; a String entry's type minus 30 gives this index, so "fontn" with type 37
	 * lands in stset[7].
	 */
	public final int mozpath = 0;
	public final int proxn = 2;
	public final int proxp = 3;
	public final int puser = 4;
	public final int ppass = 5;
	public final int psecu = 6;
	public final int fontn = 7;
	public final int brow1 = 8;
	public final int brow2 = 9;
	
	
	/**
	 * A profile entry: name is the property key, type selects the target as described in the
	 * constructor, cls picks this object or the Factory, and var names a public field found with
	 * getField, so a non-public field would raise NoSuchFieldException.
	 */
	public class pstruct {
		String name;
		int type;
		int cls;
		String var;
		public pstruct (String name, int type, int cls, String var) {
			this.name = name;
			this.type = type;
			this.cls = cls;
			this.var = var;
		}
	};
	
	public Property (Factory fac) {
		this.fac = fac;
		this.jmc = new JButton();
		ps = new pstruct[40];
		vlx = new Vector();
		cbsav = new int[40];
		cbset = new int[40];
		stsav = new String[10];
		stset = new String[10];
		keyn = new String[20];
		keyns = new String[20];
		kact = new String[20];
		// type < 30: index into an int array, 30..58: index + 30 into a String array,
		// 50: String field, 60: int field; cls 0 = this, 1 = the Factory
		ps [ 0] = new pstruct ("homepath", 30,0,"stset");
		ps [ 1] = new pstruct ("username", 34,0,"stset");
		ps [ 2] = new pstruct ("password", 35,0,"stset");
		ps [ 3] = new pstruct ("hlppathx", 36,0,"stset");
		// The cls 1 entries write into the Factory's fxy and hxy int arrays at the index given by
		// type.
		ps [ 4] = new pstruct ("fposy",1,1,"fxy");
		ps [ 5] = new pstruct ("fposw",2,1,"fxy");
		ps [ 6] = new pstruct ("fposh",3,1,"fxy");
		ps [ 7] = new pstruct ("fposdiv",4,1,"fxy");
		ps [ 8] = new pstruct ("fhlpx",0,1,"hxy");
		ps [ 9] = new pstruct ("fhlpy",1,1,"hxy");
		ps [10] = new pstruct ("fhlph",2,1,"hxy");
		ps [11] = new pstruct ("fhlpw",3,1,"hxy");
		ps [12] = new pstruct ("shelp",1,0,"cbset");
		ps [13] = new pstruct ("colf",5, 0,"cbset");
		ps [14] = new pstruct ("colb",6,0,"cbset");
		ps [15] = new pstruct ("curs",4,0,"cbset");
		ps [16] = new pstruct ("colm",8,0,"cbset");
		ps [17] = new pstruct ("fonty",9,0,"cbset");
		ps [18] = new pstruct ("fontn",37,0,"stset");
		ps [19] = new pstruct ("fontb",10,0,"cbset");
		ps [20] = new pstruct ("empt",2,0,"cbset");
		ps [21] = new pstruct ("proxyset",23,0,"cbset");
		ps [22] = new pstruct ("proxyserv",32,0,"stset");
		ps [23] = new pstruct ("proxyport",33,0,"stset");
		ps [24] = new pstruct ("gui",60,0,"SavedUI");
		ps [25] = new pstruct ("docchange",11,0,"cbset");
		ps [26] = new pstruct ("doceolcare",13,0,"cbset");
		ps [27] = new pstruct ("docautosav",12,0,"cbset");
		ps [28] = new pstruct ("mozpanel",20,0,"cbset");
		ps [29] = new pstruct ("exportval",22,0,"cbset");
		ps [30] = new pstruct ("parserrors",25,0,"cbset");
		ps [31] = new pstruct ("lopen",3, 0,"cbset");
		ps [32] = new pstruct ("browser",50,0,"browser");
		ps [33] = new pstruct ("tabs",14,0,"cbset");
		ps [34] = new pstruct ("defaultDir",50,0,"defaultDir");
		ps [35] = new pstruct ("browser1",38,0,"stset");
		ps [36] = new pstruct ("browser2",39,0,"stset");
		// fposx comes last in the table but targets fxy[0].
		ps [37] = new pstruct ("fposx",0,1,"fxy");

		mpath = "";
		mprop = new String[10];
		mtmp = new String[6];
		mexp = new String[20];
		mexpp = new String[20];
		// mtmp[0] stays null; mexp and mexpp use indices 1 to mexmax, and mexpp also has entries
		// 17 to 19 with no matching mexp name.
		mtmp[1] = "XHTML-FML 1.0";
		mtmp[2] = "XHTML 1.0 Strict";
		mtmp[3] = "XHTML 1.0 Transitional";
		mtmp[4] = "XHTML 1.0 Frameset";

		mexmax = 9;

		mexp[1] = "Basic Quiz";
		mexp[2] = "1-2-3";
		mexp[3] = "Tram Network";
		mexp[4] = "ACME's snacks";
		mexp[5] = "Feedback Form";
		mexp[6] = "Asian Cities";
		mexp[7] = "Buying Socks";
		mexp[8] = "Sushi Order";
		mexp[9] = "Sushi Order 2";

		mexpp[1] = "basicquiz.xhtml";
		mexpp[2] = "1-2-3.xhtml";
		mexpp[3] = "tram.xhtml";
		mexpp[4] = "xform.xhtml";
		mexpp[5] = "feedback.xhtml";
		mexpp[6] = "cities.xhtml";
		mexpp[7] = "socks.xhtml";
		mexpp[8] = "sushi.xhtml";
		mexpp[9] = "sushi2.xhtml";

		mexpp [17] = "purchase.xhtml";
		mexpp [18] = "10steps.xhtml";
		mexpp [19] = "reference.xhtml";
 
		// If the separator is neither "/" nor "\\", SEPc1 keeps the char default '\0'.
		SEP1 = System.getProperty("file.separator");
		if(SEP1.equals("/"))
			SEPc1='/';
		if(SEP1.equals("\\"))
			SEPc1='\\';
		SEP2 = System.getProperty("path.separator");
		SEP3 = System.getProperty("user.home");
		SEP4 = System.getProperty("line.separator");
		ww = Toolkit.getDefaultToolkit().getScreenSize().width;
		wh = Toolkit.getDefaultToolkit().getScreenSize().height;
	}

	public void checkOs () {
		mfon = new String[3];
		mfon[0]="Monospaced"; 
		mfon[1]="SansSerif"; 
		mfon[2]="Serif"; 
		os  = System.getProperty("os.name");
		// Windows gives osy 1, Mac 3 and anything else 2; only Windows also fills mfonw.
		if(os.indexOf("Win")!=-1) {
			mmos = new String[3];
			mmos[0]="IWIND";
			mmos[1]="IMETAL";
			mmos[2]="IMOTIF";
			mfonw = new String[3];
			mfonw[0]="Courier New"; 
			mfonw[1]="Arial";
			mfonw[2]="Times Roman";
			osy = 1;
		} else
		if(os.indexOf("Mac")!=-1) {
			mmos = new String[3];
			mmos[0]="IMAC";
			mmos[1]="IMETAL";
			mmos[2]="IMOTIF";
			osy = 3;
		} else {
			mmos = new String[2]; 
			mmos[0]="IMETAL";
			mmos[1]="IMOTIF";
			osy = 2;
		}
		// A nonzero SavedUI, loaded by readProfile or set by writeProfile, is applied once and
		// then cleared, so a later call falls back to osy unless SavedUI is set again.
		if(SavedUI != 0){
			fac.SwitchUI (SavedUI);
			SavedUI = 0;
		} else {
	    	fac.SwitchUI (osy);
		}	    
	}

	/**
	 * Scans the first kus actions; the last match wins and "" is returned when none matches. Slots
	 * without a key hold null in kact, which equals() simply skips.
	 */
	public String getKN(String st) {
		String ret = "";
		
		for(i=0;i<kus;i++) {
			if(st.equals(kact[i]))
				ret = keyns[i];
		}
		return ret;
	}

	/**
	 * Same scan as getKN but returns the edited keystroke, or null when the action has none.
	 */
	public KeyStroke getKS(String st) {
		cc = null;
		for(i=0;i<kus;i++) {
			if(st.equals(kact[i]))
				cc = keyss[i];
		}
		return cc;
	}

	/**
	 * Only the default font name assignment depends on the first if; the bold or plain choice
	 * always runs. For example, fon_h 12 with cbset[fontb] 1 gives a bold 12-point font. fxx is
	 * the width of "a" and fyy the line height, measured through a JButton's metrics, and the
	 * oldfon fields record what was applied.
	 */
	public void newFont (int fon_h) {
		if(stset[fontn]==null || stset[fontn].equals("0"))
			stset[fontn]="Monospaced";
			if(cbset[fontb] == 1) {
				fon = new Font(stset[fontn],Font.BOLD, fon_h);
			} else {
				fon = new Font(stset[fontn], Font.PLAIN, fon_h);
			}
		fm =  jmc.getFontMetrics (fon);
		fxx = fm.stringWidth("a");
		fyy = fm.getHeight();
		cbset [fonth] = fon_h;
		oldfon = stset[fontn];
		oldfonh = fon_h;
		oldfonb = cbset[fontb];
	}

	/**
	 * Copies the edited keyss/keyns into keys/keyn, rebuilding each stroke from its code and
	 * modifiers. A null slot is skipped and its old keys entry stays. The arrays are allocated by
	 * readKeys, so it must run first.
	 */
	public void newkeys () {
		for (i = 0; i < kus; i++) {
			KeyStroke stroke = keyss[i];
			if (stroke == null) continue;
			keys[i] = KeyStroke.getKeyStroke(stroke.getKeyCode(), stroke.getModifiers());
			keyn[i] = keyns[i];
		}
	}

	/**
	 * Reverse of newkeys: copies the active keys into the editable arrays.
	 */
	public void oldkeys () {
		for (i = 0; i < kus; i++) {
			KeyStroke stroke = keys[i];
			if (stroke == null) continue;
			keyss[i] = KeyStroke.getKeyStroke(stroke.getKeyCode(), stroke.getModifiers());
			keyns[i] = keyn[i];
		}
	}

	public void pf (String msg) {
		System.out.println("Prop:"+msg);
	}

	/**
	 * Mode 0 reads each line of lastfiles.cfg in the working directory. Mode 1 writes vlx last
	 * element first, so [a, b, c] is stored as c, b, a. Other modes do nothing. Any error is
	 * swallowed and an empty vector is returned, as it always is for mode 1.
	 */
	public Vector processLastFiles (Vector vlx, int mode) {
		File fil = new File ("lastfiles.cfg");
		Vector tmpv = new Vector();
		try {
			if(mode==0) {
				BufferedReader din = new BufferedReader(new FileReader(fil));
				while(din.ready()) {
					tmpv.addElement(din.readLine());
				}
				din.close();
				return tmpv;
			} else
			if(mode>0 && mode<2) {
				BufferedWriter dout = new BufferedWriter(new FileWriter(fil));
				for(int k=vlx.size(); k>0; k--) {
					dout.write( (String) vlx.elementAt(k-1) + SEP4);
				}
				dout.close();
			}
		} catch (Exception kkx) {;}
		return tmpv;
	}

	/**
	 * A missing or unreadable key.properties leaves prop empty, so every lookup returns null, no
	 * key is set and kus stays 0.
	 */
	public void readKeys () {
		int px = 0, mods = 0;
		String key, pr, spx = "x";
		kus = 0;
		keys = new KeyStroke[20];
		keyss = new KeyStroke[20];
		try {
			prop = new Properties();
			fi = new File("key.properties");
			propi = new FileInputStream(fi);
			prop.load(propi);
			propi.close();
		} catch (Exception ff) {;}
		for(int k=0; k<keynami; k++) {
			spx = "x";
			px = 0;
			key = keynam[k];
			pr = prop.getProperty(key);
			try {
				// Example: "CTRL+S" has no "ALT+", so substring(5) gives "S", getKeyStroke("S")
				// yields its key code and the key gets the CTRL mask. If the rest does not parse,
				// getKeyCode on null throws and px falls back to 0. A value with none of the
				// prefixes also leaves px 0, so that action gets no key.
				if(pr!=null) { 
					// "ALT+CTRL+" is tested first because it also contains "ALT+" and "CTRL+". The
					// substring offsets are the prefix lengths 9, 4 and 5.
					if(pr.indexOf("ALT+CTRL+")!=-1) {
						mods = InputEvent.ALT_MASK | InputEvent.CTRL_MASK;
						spx = pr.substring(9,pr.length());
						cc = KeyStroke.getKeyStroke (spx);
						px = cc.getKeyCode();
					} else if(pr.indexOf("ALT+")!=-1) {
						mods = InputEvent.ALT_MASK;
						spx = pr.substring(4,pr.length());
						cc = KeyStroke.getKeyStroke (spx);
						px = cc.getKeyCode();
					} else if(pr.indexOf("CTRL+")!=-1) {
						mods = InputEvent.CTRL_MASK;
						spx = pr.substring(5,pr.length());
						cc = KeyStroke.getKeyStroke (spx);
						px = cc.getKeyCode();
					}
				}
			} catch (Exception pp) {px = 0;}
			if(px!=0) {
				kact[k] = key;
				keys[k] = KeyStroke.getKeyStroke(px,mods);
				keyn[k] = spx;
				// Keys stay at their action's index, so kus runs past the last one; the slots of
				// actions without a key stay null.
				kus = k+1;
			}
		}
		// Starts the editable copies equal to the keys just read.
		oldkeys();
	}

	public void readProfile (String name) throws CloneNotSupportedException {
		try {
			prop = new Properties();  // Create the properties list.
			try {
				if(osy == 3) {
				    fi = new File(System.getProperty("user.home")+System.getProperty("file.separator")+name+".prefs");
				} else {
				    fi = new File(name+".properties");
				}
				propi = new FileInputStream(fi);
				prop.load(propi);
				propi.close();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex1) {
			}

			// For each entry the stored text is converted and stored into the field the entry
			// names; a missing value becomes "0".
			for (i = 0; i < propcount; i++) {  // Do this for all propcount properties of Peltalia
				sp = ps[i];
				n = sp.type;
				pp = prop.getProperty(sp.name);
				if(pp == null || pp == "")
					pp = "0";
				switch (sp.cls) {
					case 0:
						cls = this.getClass();
						ref = this;
						break;
					case 1:
				    	cls = fac.getClass();
						ref = fac;
						break;
				}
				// A NoSuchFieldException here ends the loop, and the catch below skips the
				// defaults that follow.
				cfi = cls.getField(sp.var);
				if (n == 50) {
					cfi.set(ref,pp);
				} else if (n == 60) {
					// A value that is not a number throws NumberFormatException, which is an
					// IllegalArgumentException, so it also ends the loop through the first catch.
					cfi.set(ref,new Integer(Integer.parseInt(pp)));
				} else if (n < 30) {
					// Example: "colf" with type 5 and cls 0 sets cbset[5]; "fposy" with type 1 and
					// cls 1 sets the Factory's fxy[1].
					Array.set ((int[]) cfi.get(ref),n, new Integer(pp));
				} else if (n >= 30 && n < 59) {
					Array.set ((String[]) cfi.get(ref),n-30, new String(pp));
				}
			}

			// Parse-error setting defaults to 3 when absent.
			if (cbset[parserr] == 0)
				cbset[parserr] = 3;

			// Both colours being 0 marks a profile without saved colours. A saved black gives
			// Color.getRGB() 0xFF000000, which is not 0, so it does not trigger this. This block
			// fills default colours and sets firstrun.
			if (cbset[colf] == 0 && cbset[colb] == 0) {
				cbset[empt] = 1;
				cbset[curs] = new Color(0,0,0).getRGB();
				cbset[colf] = new Color(0,0,0).getRGB();
				cbset[colb] = new Color(255,255,255).getRGB();
				cbset[colm] = new Color(0,185,255).getRGB();
				cbset[mozpan] = 1;
				firstrun = 1;
			}
			if (stset[puser].equals("") || stset[puser].equals("0"))
				stset[puser]="Unregistered Evaluation";
			if (stset[ppass].equals("")) {
				stset[ppass]="0";
				stset[puser]="Unregistred Evaluation";
			}
			if (stset[psecu] == "")
				stset[psecu]="0";
			// mpath takes the loaded homepath before the non-Windows override further down.
			mpath = stset[0];
		} catch (IllegalArgumentException ex) {
			pf("RIAE: "+ex.getMessage());
			ex.printStackTrace();
		} catch (NoSuchFieldException ex) {
			pf("RNSF: "+ex.getMessage());
		} catch (IllegalAccessException ex) {
			pf("RIAC: "+ex.getMessage());
		}
		// A font height of 0 or missing falls back to 12.
		if(cbset[fonth]==0)
			newFont(12);
		else
			newFont(cbset[fonth]);
		// prefont becomes the index of the font name in mfon, or keeps its earlier value if the
		// name is not one of the three.
		for(i=0; i<3; i++) {
		    if(stset[fontn].equals (mfon[i])) {
				prefont = i;
		    }
		}
		// The recent-files list is loaded only when the lopen setting is 1.
		if (cbset[lopen] == 1)
			vlx = processLastFiles(null, 0);
		// On any system but Windows, the home path is replaced by the working directory.
		if(osy!=1) { 
			stset[0] = mpath = System.getProperty("user.dir");
		}
		// Array clones hold their own elements, so later edits to cbset and stset do not change
		// these snapshots.
		cbsav = (int[])cbset.clone();
		stsav = (String[])stset.clone();
	}

	public void setKN (int num, String st) {
		keyns[num] = st;
	}

	public void setKS (int num, KeyStroke stroke) {
		keyss[num] = stroke;
	}

	/**
	 * Writes lines such as "SAVE = CTRL+S", the form readKeys parses. Only the active keys are
	 * saved, so newkeys must run first for edits to persist. Modifiers other than ALT and CTRL are
	 * dropped, and errors are swallowed.
	 */
	public void writeKeys () {
		StringBuffer mod = new StringBuffer();
		int ku;
		try {
			fi = new File("key.properties");
			BufferedWriter dox = new BufferedWriter(new FileWriter(fi));
			dox.write("# Peltalia Key Properties File"+SEP4);
			for(i = 0; i < kus; i++) {
				cc = keys[i];
				if (cc == null) continue;
				ku = cc.getModifiers() & (InputEvent.ALT_MASK | InputEvent.CTRL_MASK);
				mod = new StringBuffer();
				mod.append(kact[i]+" = ");
				if(ku==(InputEvent.ALT_MASK | InputEvent.CTRL_MASK))
					mod.append("ALT+CTRL+");
				else if(ku==InputEvent.ALT_MASK)
					mod.append("ALT+");
				else if(ku==InputEvent.CTRL_MASK)
					mod.append("CTRL+");
				mod.append(keyn[i]);
				dox.write(mod.toString()+SEP4);
			}
			dox.close();
		} catch (Exception kkx) {;}
  	}

  	/**
  	 * Copies the frame's position, size and divider location into the Factory's fxy first, so the
  	 * cls 1 entries save the current layout. SavedUI takes the current look so that the "gui"
  	 * entry records it.
  	 */
  	public void writeProfile (String name) {
		Point location = fac.getLocation();
		Dimension dd = fac.getSize();
		fac.fxy[0] = location.x;
		fac.fxy[1] = location.y;
		fac.fxy[2] = dd.width;
		fac.fxy[3] = dd.height;
		fac.fxy[4] = fac.split.getDividerLocation();
		fac.JHelpSize (0);
		prop = new Properties();
		try {
			SavedUI = fac.actUI;
			if(osy == 3) {
				fi = new File(System.getProperty("user.home")+System.getProperty("file.separator")+name+".prefs");
			} else {
				fi = new File(name+".properties");
			}
			propo = new FileOutputStream(fi);
			try {
				for (n = 0, i = 0; i < propcount; i++) {
					sp =  ps[i];
					switch (sp.cls) {
						case 0:
							cls = this.getClass();
							ref = this;
							break;
						case 1:
							cls = fac.getClass();
							ref = fac;
							break;
					}
					cfi = cls.getField(sp.var);
					n = sp.type;
					pp = sp.name + " = ";   // Put name and value as property
					if( n == 50 ) {
						// A null String field is saved as "", while a null array slot below is
						// saved as "0".
						st = (String) cfi.get(ref);
						if (st == null)
							st = "";
						pp += st;
						prop.put(sp.name,st);
					} else if (n == 60) {
						ii = (Integer) cfi.get(ref);
						pp += ii.toString();
						prop.put(sp.name,ii.toString());
					} else if( n < 30 ) {
						// Array.get boxes the int element into an Integer.
						ii = (Integer) Array.get ((int[])cfi.get(ref),n);
						pp += ii.toString();
						prop.put(sp.name,ii.toString());
					} else if( n >= 30 && n < 59) {
						st = (String) Array.get ((String[])cfi.get(ref),n-30);
						if (st == null)
							st = "0";
						pp += st;
						prop.put(sp.name,st);
					}
					pp += "\r\n";
				} // i-for
				prop.save(propo, "Peltalia Factory User Properties");
			} catch (IllegalArgumentException ex) {
				pf("IAE: "+ex.getMessage());
				ex.printStackTrace();
			} catch (NoSuchFieldException ex) {
				pf("NSF: "+ex.getMessage());
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				pf("IAC: "+ex.getMessage());
				ex.printStackTrace();
			}
			propo.flush();
		} catch (IOException ex) {
			pf("IO: "+ex.getMessage());
		} finally {
			try {
				if(propo != null) propo.close();
			} catch (IOException ex) {;}
		}
	}

}// class

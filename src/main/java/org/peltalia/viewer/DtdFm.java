/*
 * Shows a Swing window that lists the .dtd files in the application's dtd folder and lets the user
 * give each one of three access codes: Local, Server or Ask. The constructor loads the saved codes
 * from dtd.properties into dvec2 through processDTD(0). getLocalDTD scans the folder, takes a
 * public identifier and an http location from the head of each file, and adds one dtdstruct per
 * file to dvec and one row to the list. Each entry gets its saved code, or 5 when none is saved.
 * run must build the widgets before setActive, since the list model and the list are created
 * there; selecting a row fills the labels and radio buttons from dvec, the buttons change the code
 * in both vectors, and processDTD(1) writes dvec back.
 */
package org.peltalia.viewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DtdFm extends JFrame implements ListSelectionListener, Runnable {

  DtdFm dtf; 
  Viewer view; 
   Object mo; 
   Dimension di; 
   Container cp; 
   /**
    * dvec holds one entry per .dtd file found by the last scan; dvec2 holds the entries read from
    * dtd.properties, whose fpi and loc are "#".
    */
   Vector vx, trv, dvec, dvec2; 
   String[] jst; 
   JLabel[] jlab; 
   JList jl;
   JScrollPane lfpane; 
   JButton[] jub; 
   JButton bu; 
   JRadioButton[] jrb; 
   ButtonGroup bg; 
   long flen; 
   /**
    * ds is a shared cursor: addDTD, checkDTD, checkDTDAccess, setDTDLabels and setDTDPara all
    * overwrite it, so after any of them it holds the last entry they touched.
    */
   public dtdstruct ds, dscurr; 
   Container jp; 
   Thread th, th2; 
   File dfi, fid ;
   URL url; 
   URLConnection   uc; 
   String dtx, fpi, loc, ss, st, line, htp; 
   String[] files; 
   StringBuffer sbf; 

   DefaultListModel dm; 
   /**
    * Scratch values shared across methods; getLocalDTD uses z1 to z4 and set as search state, and
    * err to mark a failed read of the current file.
    */
   int k, lc, cap, fc, j, i, n, set, z1, z2, z3, z4, err, savacc ; 
   BufferedReader bf, br; 

   public DtdFm (Viewer v) {
     view = v; 
  dtf = this; 
    setIconImage (miniIcon().getImage());  
     setLocation (140,140); 
     setSize (480,250); 
     setResizable (true);
      setTitle("DTD Manager");
 jrb = new JRadioButton[5]; 
  dvec = new Vector(); 
  dvec2 = new Vector(); 
  // Saved codes are loaded first, so checkDTD can find them when a scan builds dvec.
  processDTD (0); 
  
// dm does not exist until run, so in this early scan each AddItem fails inside its catch and only
// dvec is filled.
if (view.standalone==1) getLocalDTD (); 

   } 
 
   public void AddItem (String nxt) { 
     try { 
           // Any failure, such as dm or jl not yet built by run, is swallowed; otherwise the list
           // scrolls so that the newest row, at cap-1, is visible.
           dm.addElement (nxt);
         cap = dm.getSize (); 
         jl.ensureIndexIsVisible (cap-1); 
          jl.repaint (); 
     } catch (Exception E) {}
   }

  /**
   * Returns null when the location cannot be read. endURL closes the reader.
   */
  public BufferedReader InURL (String ftp) {
    // br is a field, so endURL can reach it; a second call before endURL replaces it, and only the
    // newer reader gets closed.
    try {
      url = new URL (ftp);
      uc = url.openConnection ();
      uc.setDoInput (true); 
      uc.setUseCaches (false); 
      br = new BufferedReader (new InputStreamReader (uc.getInputStream ()));
    } catch (Exception E) { br = null; pf ("3:"+E.getMessage ()); }

    return br; 
  } 

   public void addDTD (String x, String y, String z, int u, int w) { 
     // u is the access code (0 Local, 1 Server, 2 Ask, 5 no saved entry); w selects the list, 0
     // for the scanned files in dvec and any other value for dvec2.
     ds = new dtdstruct (x, y,
                             z, u); 
   if (w==0) dvec.addElement (ds); 
      else dvec2.addElement (ds); 
   }

   public int askForAction (String dt) { 
     String [] optarr = { "Get local copy" , "Stop action" } ; 
     // Returns 0 for "Get local copy", 1 for "Stop action", or JOptionPane.CLOSED_OPTION (-1) when
     // the dialog is closed; with a null parent it is not placed over this window.
     return JOptionPane.showOptionDialog (null, dt+" not found local.",
                 "DTD Error", JOptionPane.OK_CANCEL_OPTION, 
                 JOptionPane.INFORMATION_MESSAGE, null, optarr, null); 
  } 

  public int askdtd (int cd, String dq) { 
    String[] optarr2 = { "Download a copy" , "Return to text" } ; 
    // Returns 0 for "Download a copy", 1 for "Return to text", or -1 when closed; the dialog is
    // placed over this window.
    return JOptionPane.showOptionDialog (dtf, dq+" is not locally available. \n" +
				                 "What should I do ?" , "DTD Access Problem", 
             JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
             null, optarr2, null); 
  } 

   public void changeUI () { 
    SwingUtilities.updateComponentTreeUI (this); 
   } 

  public void changeVis () { 
    lc = jl.getSelectedIndex (); 
    i = setDTDLabels (jlab, jl); 
       // Code 5, a DTD with no saved entry, maps to the Local button, the same way processDTD(1)
       // writes it; only buttons 0 to 2 exist, so 5 cannot be used as an index.
       if (i==5) i=0; 
    jrb[i].setSelected (true);
        validate ();
   } 

   public int checkDTD (String s) { 
     int w=5; 
    // The loop does not stop at a match, so the last entry with that name wins; 5 means
    // dtd.properties has no entry.
    for (int q=0; q<dvec2.size(); q++) { 
    ds = (dtdstruct)dvec2.elementAt (q);
    if (ds.nam.equals (s)) w=ds.acc; 
    }
    return w; 
   } 

   public int checkDTDAccess (String s) { 
     int w=5; 
    for (int q=0; q<dvec.size(); q++) { 
    ds = (dtdstruct)dvec.elementAt (q);
    if (ds.nam.equals (s)) w=ds.acc; 
    }
    pf ("A"+Integer.toString (w));
    return w; 
   } 

   public void delDTD (String dt) { 
     // The result of delete is ignored, so bdel removes the row either way.
     String s = view.mpath+"/dtd"+view.SEP1+dt;
     s=view.cleanPath (s, '/', view.SEPc1); 
     new File (s).delete (); 
   }

   public void endURL () {
     try {
       // Null when InURL failed or was never called.
       if (br!=null) br.close (); 
     } catch (Exception E) {}
   } 
 
   public void getLocalDTD () { 
     ss=view.mpath+"/dtd"; 
      dfi = new File (ss); 
      files = dfi.list ();
      fc = files.length; 
    for (int i=0; i<fc; i++) { 
      // Any name that contains ".dtd" counts, not only one that ends with it.
      if (files[i].indexOf (".dtd")>-1) { 
       try {
	 err=0; k=0; 
	 String fn =view.cleanPath (ss+view.SEP1+files[i], '/', view.SEPc1); 
       fid = new File (fn); 
       flen = fid.length (); 
     // Only files over 1000 bytes are read, and only their first 50 lines. readLine drops line
     // ends, so the lines are joined with no separator; a smaller file shows nothing found.
       sbf = new StringBuffer (5000); 
     if (flen>1000) {
        bf = new BufferedReader (new FileReader (fid));
       while (k<50 && bf.ready()) { 
       sbf.append (bf.readLine()); 
              k++; 
          } 
        bf.close (); 
       } 
      } catch (Exception E) {err=1; }
        finally {
        try {
          // This close also covers a failed read; bf may still hold the previous file's reader, or
          // null, and either exception is swallowed.
          bf.close ();
      } catch (Exception E) {}
        
      }
         if (err!=1) { 
      fpi = "- Not found -"; 
      dtx = sbf.toString(); 
      z4=0; set=0; 
                // The loop runs until a PUBLIC followed by a quoted "-//" identifier is found, or
                // indexOf returns -1. The first one, the DTD's own, is kept.
                while (set==0) { 
       z1 = dtx.indexOf ("PUBLIC",z4); 
          // z1>0 means a keyword at position 0 is not taken; the searches for -// and for the
          // quote are not limited to this keyword's own declaration.
          if (z1>0) {  
            z2 = dtx.indexOf ("-//",z1); 
                 if (z2>0) { 
                   z3 = dtx.indexOf ('"',z2);
                   if (z3>0) { 
                     // For dtx = x PUBLIC "-//A//B", z1 is 2, z2 is 10 and z3 is 17, so fpi
                     // becomes -//A//B without its quotes.
                     fpi = dtx.substring (z2,z3); 
                   set=1; 
                 } 
                 } 
         } 
       // The search resumes past the six letters of the keyword; when indexOf returns -1, set 2
       // ends the loop.
       z4=z1+6; 
           if (z1==-1) set=2; 
  } 
       loc = "- Not found -"; 
      dtx = sbf.toString(); 
      z4=0; set=0; z1=0; 
                while (set==0) { 
       z1 = dtx.indexOf ("SYSTEM",z4); 
          if (z1>0) {  
            // This finds the text http anywhere after SYSTEM, so with a non-http location the next
            // http in the text is taken, if there is one.
            z2 = dtx.indexOf ("http",z1); 
                 if (z2>0) { 
                   z3 = dtx.indexOf ('"',z2);
                   if (z3>0) { 
                     // The location is the text from "http" up to the next double quote. As above,
                     // the first match after a SYSTEM keyword is kept.
                     loc = dtx.substring (z2,z3); 
                   set=1; 
                 } 
                 } 
         } 
       z4=z1+6; 
           if (z1==-1) set=2; 
  } 
        // checkDTD supplies the saved code, or 5 when dtd.properties has no entry for this file.
        addDTD (files[i], fpi, loc, checkDTD (files[i]), 0); 
        AddItem (files[i]); 
                } // < no error
        } // end if .dtd
     } // end for
   } 

  public int getSel () { 
    return 0; 
  } 

   public ImageIcon miniIcon() { 
    return new
        ImageIcon(view.mpath+view.SEP1+"img"+view.SEP1+"minilogo.gif");
   } 

   /**
    * Diagnostics go to standard error with the prefix DtdList:; callers add 1:, 2: or 3: for the
    * failing step and A for an access lookup.
    */
   public void pf (String s) { 
    System.err.println ("DtdList:"+s); 
   } 

  public void processDTD (int mode) { 
	int a;
    BufferedReader bf; 
    BufferedWriter bw;
    String exp;
      exp = view.mpath+view.SEP1+"dtd.properties"; 
    File dfi = new File (view.cleanPath (exp, '/', view.SEPc1)); 
    try { 
      if (mode ==0) { 
      // Saved entries are replaced, not merged, on each read.
      if (dvec2!=null) dvec2.removeAllElements(); 
         bf = new BufferedReader (new FileReader (dfi));
   while (bf.ready ()) { 
  int acc = 0; 

   String dtdname="#"; 
    String acs = bf.readLine (); 

   int p=acs.indexOf (".dtd"); 

   // The name runs up to and including the first .dtd; a line without it, or one that starts with
   // it, keeps # and is skipped.
   if (p>0) dtdname = acs.substring (0,p+4); 
   // The checks run in order, so a line with several keywords takes the last one: ASK over SERVER
   // over LOCAL. With none, acc stays 0.
   if (acs.indexOf ("LOCAL") >0) acc = 0; 
   if (acs.indexOf ("SERVER")>0) acc = 1; 
   if (acs.indexOf ("ASK")>0) acc = 2; 
    if (!dtdname.equals ("#")) addDTD (dtdname, "#", "#", acc, 1); 
  } // end while
     bf.close (); 
 } // <0
    } catch (Exception E) { pf ("1:"+E.getMessage ()); } 

  try { 
    if (mode ==1) { 
      String acs = ""; 
      bw = new BufferedWriter (new FileWriter (dfi));
      // Only the scanned files in dvec are written, so names held only in dvec2 drop out of the
      // file; each line has the form name = KEYWORD followed by view.SEP4.
      for (a=0; a<dvec.size(); a++) { 
	ds = (dtdstruct) dvec.elementAt (a); 
           String dtdname = ds.nam; 
	     // A DTD without an entry (5) is shown as Local, and written so.
	     if (ds.acc==0 || ds.acc==5) acs=" = LOCAL"; 
	       if (ds.acc==1) acs=" = SERVER"; 
	     if (ds.acc==2) acs=" = ASK"; 
	     bw.write ((dtdname+acs+view.SEP4));
      } // end for
      bw.close (); 
    } // = 1
    } catch (Exception E) { pf ("2:"+E.getMessage ()); } 
  } // end

  public void run () { 
    jp = getContentPane ();
    jp.setLayout (null);
    di = new Dimension (); 
    dm = new DefaultListModel ();
  jub = new JButton[4]; 
     jub[0] = new JButton ("Update"); 
   jub[0].addActionListener (bupd); 
    jub[1] = new JButton ("Delete"); 
   jub[1].addActionListener (bdel); 
     jub[2] = new JButton ("Ok"); 
   jub[2].addActionListener (bok); 
    for (int i=0; i<3; i++) { 
       jub[i].setEnabled (true); 
       // Buttons sit 90 pixels apart, at x 170, 260 and 350.
       jub[i].setBounds (170+(i*90),180,80,30);
       jp.add (jub[i]); 
    } // end for
    
  jst= new String[6]; 
   jst[0] = "Public-ID (FPI)"; 
    jst[1] = ""; 
    jst[2] = "System-ID (Location)"; 
   jst[3] = ""; 
    jst[4] = "Access Method"; 
   jlab = new JLabel[5]; 
    // Labels 0, 2 and 4 are raised captions; 1 and 3, in blue, are the value fields that
    // setDTDLabels fills with the FPI and the location.
    for (int i=0; i<5; i++) { 
      jlab[i] = new JLabel (jst[i]); 
      if (i!=1 && i!=3) { 
          jlab[i].setForeground (Color.black); 
         jlab[i].setBorder (new SoftBevelBorder (BevelBorder.RAISED)); } 
         else jlab[i].setForeground (Color.blue); 
         jlab[i].setBounds (170,10+(i*25),290,20);
         jp.add (jlab[i]); 
     } // end for
  
  jrb[0]= new JRadioButton ("Local"); 
   jrb[0].setBounds (170,135,80,20);
    jrb[0].addActionListener (bsel); 
    // bsel maps the commands l, s and a to codes 0, 1 and 2, in the same order as the buttons.
    jrb[0].setActionCommand ("l");
   jrb[1]= new JRadioButton ("Server"); 
   jrb[1].setBounds (260,135,80,20);
    jrb[1].addActionListener (bsel); 
    jrb[1].setActionCommand ("s"); 
   jrb[2]= new JRadioButton ("Ask"); 
   jrb[2].setBounds (350,135,80,20);
    jrb[2].addActionListener (bsel); 
    jrb[2].setActionCommand ("a"); 
  bg = new ButtonGroup (); 
 for (i=0; i<3; i++) { 
     jp.add (jrb[i]); 
  bg.add (jrb[i]); 

 }
     
  jl = new JList (dm);
  jl.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
  jl.addListSelectionListener (this); 
  lfpane = new JScrollPane (jl, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  lfpane.setBounds (10,10,150,200); 
  jp.add (lfpane); 
      // The window stays hidden until setActive shows it.
      setVisible (false);
} 


    public void setActive () { 
    // dvec and dm are emptied so the rescan does not duplicate rows; dm is used below without a
    // null check, so run must have been called.
    dvec.removeAllElements ();
  if (dm!=null) dm.clear (); 
  getLocalDTD (); 
        setVisible (true); 
     if (dtf.dm.size()>0) { 
       dtf.jl.setSelectedIndex (0); 
       dtf.changeVis (); 
     } 
     toFront (); 
    } 

  public void setClosed (boolean a) { 
    if (a==true) setVisible (false); 
  } 

  public int setDTDLabels (JLabel[] jlab, JList jl) { 
    for (int q=0; q<dvec.size(); q++) { 
    ds = (dtdstruct)dvec.elementAt (q);
    // With nothing selected, no name equals null, so the method returns 0 and leaves the labels
    // unchanged.
    if (ds.nam.equals(jl.getSelectedValue())) { 
       jlab[1].setText (ds.fpi); 
       jlab[3].setText (ds.loc); 
       return ds.acc; 
      } 
    } // end for
    return 0; 
  } 

  public void setDTDPara (JList jl, int f) { 
    // The code changes in memory only; it reaches dtd.properties when processDTD(1) writes dvec.
    String dn = (String)jl.getSelectedValue(); 
   for (int q=0; q<dvec.size(); q++) { 
    ds = (dtdstruct)dvec.elementAt (q);
    if (ds.nam.equals (dn)) ds.acc = f; 
    }
   for (int q=0; q<dvec2.size(); q++) { 
    ds = (dtdstruct)dvec2.elementAt (q);
    if (ds.nam.equals (dn)) ds.acc = f; 
    }
   } 
       
   public void valueChanged (ListSelectionEvent le) { 
    changeVis (); 
   }
  
   /**
    * nam is the file name, fpi and loc the identifiers found in it (or "#" for saved entries), and
    * acc the access code 0, 1, 2 or 5.
    */
   public class dtdstruct { 
    String nam, fpi, loc; 
    int acc; 
    public dtdstruct (String d,String e,String f, int g) { 
      nam = d; fpi = e; loc = f; acc = g; 
   }}

 ActionListener bsel = new ActionListener () { 
   public void actionPerformed (ActionEvent e) {
    int i=0; 
     String action = e.getActionCommand (); 
     if (action.equals ("l")) i=0; 
    if (action.equals ("s")) i=1; 
    if (action.equals ("a")) i=2;  
   setDTDPara (jl, i);  
   jrb[i].setSelected (true);
     } 
}; 

ActionListener bupd = new ActionListener () { 
   public void actionPerformed (ActionEvent e) {
     // Same rescan as setActive, but here dvec is replaced by a new Vector instead of being
     // cleared.
     dtf.dvec = new Vector (); 
     dtf.dm.removeAllElements (); 
   dtf.getLocalDTD(); 
    if (dtf.dm.size()>0) { 
     dtf.jl.setSelectedIndex (0); 
     dtf.changeVis (); 
    } 
   } 
}; 

ActionListener bdel = new ActionListener () { 
   public void actionPerformed (ActionEvent e) { 
     int ind = dtf.jl.getSelectedIndex (); 
     // With nothing selected the index is -1 and nothing is deleted.
     if (ind<0) return; 
     String dn = (String)dtf.jl.getSelectedValue (); 
    if (JOptionPane.showConfirmDialog (dtf, "Really delete \""+dn+"\" ?",
                                         "Delete Warning", 
                                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { 
      dtf.delDTD (dn); 
      // The row leaves the list, but dvec keeps its entry until the next rescan.
      dtf.dm.removeElementAt (ind); 
      dtf.jl.validate (); 
    } 
   } 
}; 

ActionListener bok = new ActionListener () { 
   // Ok only hides the window; it does not call processDTD(1).
   public void actionPerformed (ActionEvent e) { dtf.setVisible (false); }
};
 
}

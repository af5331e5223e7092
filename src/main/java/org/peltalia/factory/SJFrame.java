/*
 * Provides a Swing frame with three jobs: a glass-pane input lock, a split-pane divider that keeps
 * its proportion when a Factory window is resized, and a username/serial registration dialog.
 * setBusy and setGo work as a pair: setBusy shows the blocking glass pane and remembers an object,
 * and setGo hides the pane and may return focus to that object. In the dialog, each edit calls
 * okbu, which compares the serial with makekey(username) to enable Ok. c2s and s2c turn a date
 * into a string of letters and back, using the hx alphabet and the html offsets. The loop counters
 * i, j and q are shared fields, so these methods must not run at the same time.
 */
package org.peltalia.factory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.peltalia.factory.FxEdit.FxEd;

public class SJFrame extends JFrame implements ComponentListener {
  
/**
 * Alphabet used by c2s and s2c; a digit plus its offset is looked up as an index into this string.
 */
String hx = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
private JPanel gpane;
private Object oj;
/**
 * Offsets that c2s adds to each digit and s2c subtracts; both index it as html[position + marker
 * index], so its length limits the usable marker indices.
 */
int html[] = {6,4,8,3,2,7,9,2,5,1,4,2,7,3,8,1,9,3,6,1,7,3,4,2,9,9,3,4,2,3,4,1,7,6,1,0,5,3,2,0,2,9,7,4,2,3,4,1,7,0,5,6,2,7,8,2};
/**
 * sph keeps the split-pane height from the previous resize and is the base for the divider ratio.
 */
Integer sph, spl, spll, hd, si, dvo;
double mult = 0;
Factory f;
Dimension di;
JSplitPane sp;
/**
 * busy is 1 while the glass pane blocks input and 0 otherwise.
 */
int fdv, aaa, busy;
int i=0;
int j=0;
int q=0;
int h;
String reg = "Peltalia Factory Registration";
String s1,s2,s3,kk="";
JTextField t1,t2;
JFrame jf;
JLabel l1,l2;
JButton b1;
public  Calendar cal;
/**
 * One listener is shared by both text fields, so each insertion or removal in either field
 * rechecks the serial.
 */
DocumentListener tippLi;

public SJFrame() {
  tippLi = new DocumentListener() {
    public void changedUpdate(DocumentEvent e) {}
	public void insertUpdate(DocumentEvent e) {okbu();}
	public void removeUpdate(DocumentEvent e) {okbu();}
  };
  addComponentListener(this);
  initSJ();
}

public SJFrame(String str) {
  super(str);
  tippLi = new DocumentListener() {
    public void changedUpdate(DocumentEvent e) {}
	public void insertUpdate(DocumentEvent e) {okbu();}
	public void removeUpdate(DocumentEvent e) {okbu();}
  };
  addComponentListener(this);
  initSJ();
}

public void componentHidden(ComponentEvent e) {
}
public void componentMoved(ComponentEvent e) {
}
/**
 * Reacts only when the resized component is a Factory whose split pane exists.
 */
public void componentResized(ComponentEvent e) {
  if(e.getComponent() instanceof Factory) {
    f = (Factory)e.getComponent();
	fdv = f.fxy[4];
	sp = f.split;
	if(sp != null) {
	hd = new Integer(sp.getSize().height);
	// On the first resize the baseline is the current height, which gives a ratio of 1.
	if(sph == null) {
	  sph = hd;
	  }
	spl = new Integer(sp.getDividerLocation());
	spll = new Integer(sp.getLastDividerLocation());
	if(hd.intValue() <= spl.intValue() + 10) {
	  fdv = spll;
	  } else {
	  fdv = spl;
	  }
	// Scales f.fdv by newHeight/previousHeight; for example, f.fdv 300, previous height 600 and
	// new height 800 give mult 0.5 and a divider at 400.
	mult = new Integer(f.fdv).doubleValue() / sph.doubleValue();
	fdv = (int)Math.round(mult*hd.doubleValue());
    // Keeps at least 30 px under the divider: at height 400 a computed 390 becomes 370.
    if(hd.intValue() - fdv < 30) {
	  fdv = hd.intValue() - 30;
	  }
	// Stores the new height as the base for the next resize.
	sph = hd;
	sp.setDividerLocation(fdv);
	f.fxy[4] = fdv;
	
    }
  }
}
public void componentShown(ComponentEvent e) {
}
protected void initSJ() {
  gpane = new JPanel() {
	  public boolean isManagingFocus() {return true;}
	  };
  // An empty mouse listener is still needed: with a listener attached, the glass pane takes mouse
  // events so they never reach the components beneath it.
  gpane.addMouseListener(new MouseAdapter() {});
  gpane.addKeyListener(new KeyAdapter() {public void keyPressed(KeyEvent e) {e.consume();}});
  gpane.setOpaque(false);
  setGlassPane(gpane);
}


//Encodes a date (YYYYMMDD digits) into a key string, framed by a leading and a trailing marker character
public String c2s(int y, int m, int d) {
  
  StringBuffer js = new StringBuffer(10);
  String xs, ys, zs, tem;
  int ck = m;
  
  ys = Integer.toString(y);
  xs = Integer.toString(m);
  zs = Integer.toString(d);

  js.append(ys);
   // Pads month and day to two digits, so m=3 and d=7 add "03" and "07".
   if (m < 10)
	 js.append("0");
  js.append(xs);
   if (d < 10)
	 js.append("0");
  js.append(zs);
  
  tem = js.toString();
  js = new StringBuffer();
  
  // Each digit at 1-based position i is shifted by html[i+m] and replaced by the hx letter at the
  // resulting index.
  i=1;
  while(i < tem.length()+1) {   
	j = Integer.parseInt(tem.substring(i-1,i));
	j = j + html[i+ck];
	js.append(hx.substring(j,j+1));
	// The leading marker is the hx letter at index m; the trailing marker is always hx[30].
	if(i == 2)
	  xs = hx.substring(ck,ck+1);
	if(i == 6)
	  zs = hx.substring(30,31);
    i++;
  }
  xs = xs+js.toString()+zs;
  
  return xs;
}

public String makekey(String p) {
  try {
	// Round-trips the text through ASCII, so any non-ASCII character becomes the encoder's
	// replacement character before hashing.
	byte[] b = p.getBytes("ASCII");
	p = new String(b,"ASCII");
    } catch (Exception e) {}
  // hashCode can be negative, which puts a minus sign in the digit string.
  Integer kkk = p.hashCode();
  String ss = kkk.toString();
  // Doubles the text until it has at least ten characters so that charAt(8) exists; "12345"
  // becomes "1234512345".
  while(ss.length() < 10)
	ss = ss + ss;
  String st = "";
  // Reads the characters at indices 8 down to 1, subtracts 17*k*k from each code and appends two
  // hex digits, giving a 16-character key.
  for(int k = 8; k >= 1; k--) {
	st = st + tohex(ss.charAt(k)-17*k*k);
  }
  return st;
}

public void okbu() {
  s1 = t1.getText();
  s2 = t2.getText();
  s3 = makekey(s1);
  
  // The comparison is exact and case-sensitive; t1, t2 and b1 must already exist, which showBlue
  // ensures before attaching the listener.
  if (s3.equals(s2)) {
	b1.setEnabled((true)); b1.validate();
  } else {
	b1.setEnabled((false)); b1.validate();
  }
}

public void pe(String x) {
  System.out.println(x);
}
public void pff(float x) {
  System.out.print(Float.toString(x) +" ");
}
public void pff(int z) {
	System.out.print(Integer.toString(z)+ " ");
	}

//Decodes a key string into the date, month and year of cal
public void s2c(String s) {
  // The result goes into a fresh Calendar, so the fields not set here keep the current time.
  cal = Calendar.getInstance();
 
  // Removes the two marker characters; the index of the leading marker in hx selects the same
  // offsets that c2s used for the month.
  String sku = s.substring(1,s.length()-1);
  String aks = s.substring(0,1);
  Integer xb = new Integer(hx.indexOf(aks));
  StringBuffer crun = new StringBuffer(20);
  i = 1;
  while(i < sku.length()+1) {
	String ch = sku.substring(i-1,i);
	q = hx.indexOf(ch);
   	j = q - html[i+xb];
	crun.append(Integer.toString(j));
	i++;
  }

  String z = crun.toString() +" ";
  String mu = z.substring(4,6);
  cal.set(Calendar.DATE,Integer.parseInt(mu));
  mu = z.substring(6,8);
  cal.set(Calendar.MONTH,Integer.parseInt(mu));
  mu = z.substring(0,4);
  cal.set(Calendar.YEAR,Integer.parseInt(mu));
}

public static String tohex(int j) {
  String hex = "0123456789abcdef";
  // Reduces the absolute value modulo 256 by repeated subtraction, then splits it into nibbles,
  // low nibble first; 300 becomes 44, and 44 gives "c2".
  int fil = 0, csl = 0, dil = Math.abs(j); 
  while(dil > 255) {
	dil = dil-256;
  }  
  while(dil > 15) {
	csl++;
	dil = dil-16;
  }
 
 return hex.substring(dil,dil+1)+hex.substring(csl,csl+1);
  
}

public synchronized void setBusy(Object t) {
  // Only the first call takes effect until setGo runs; later calls keep the first object.
  if(busy != 1) {
	busy = 1;
	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    gpane.setVisible(true) ; 
    gpane.requestFocus();
    gpane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	oj = t;
  }
}

public synchronized void setGo() {
  if(busy == 1) {
	busy = 0;
    gpane.setCursor(Cursor.getDefaultCursor());
    gpane.setVisible(false) ;
	// Focus returns to the stored object's ta field only if that object is an FxEd.
	if(oj instanceof FxEd) {
	  ((FxEd)oj).ta.requestFocus();
	}
	this.setCursor(Cursor.getDefaultCursor());
  }
}

public int showBlue(int wi, int he, final Factory factory, final int run) {
  aaa = 0;
  
  jf = new JFrame(reg);
  jf.setResizable(false);
  // The close button does nothing, so the user must pick one of the dialog buttons.
  jf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  jf.setIconImage(factory.miniIcon().getImage());
  jf.setLocation((wi/2)-175,(he/2)-100);
  jf.setSize(370,200);
  Container c = jf.getContentPane();
  c.setLayout(null);
  
  l1 = new JLabel("Username");
  l1.setForeground(Color.black);
  l1.setBounds(100,20,100,20);
  t1 = new JTextField(20);
  t1.setBounds(100,40,250,20);
  t1.getDocument().addDocumentListener(tippLi);
  
  l2 = new JLabel("Serial");
  l2.setForeground(Color.black);
  l2.setBounds(100,65,100,20);
  t2 = new JTextField(20);
  t2.setBounds(100,85,250,20);
  t2.getDocument().addDocumentListener(tippLi);
  
  b1 = new JButton("Ok");
  b1.setEnabled(false);
  b1.setBounds(260,140,90,30);
  // Ok saves the username and serial in both stset and stsav at slots 4 and 5, sets lastme, closes
  // the dialog and calls cont.
  b1.addActionListener(new ActionListener(){
	                   public void actionPerformed(ActionEvent a) {
					  factory.prop.stset[4] = t1.getText();
    				  factory.prop.stset[5] = t2.getText();
					  factory.prop.stsav[4] = t1.getText();
					  factory.prop.stsav[5] = t2.getText();
					  factory.prop.lastme = 1;
					  jf.dispose();
					  factory.cont();
					  }
  					});
  JButton b2 = new JButton("Cancel");
  b2.setEnabled(true);
  b2.setBounds(170,140,80,30);
  b2.addActionListener(new ActionListener(){
	                   public void actionPerformed(ActionEvent a) {
					  if(run == 0) {
					  jf.dispose();
					  factory.finite();
					  }
  					}});
  // The trial button appears only when run is 0; if ddu is negative, the label keeps the earlier
  // value of kk, which starts empty.
  if(run == 0) {
    if(factory.ddu > 1) {
	kk = Integer.toString(factory.ddu) + " trial days left";
	}
    else if(factory.ddu == 1) {
	kk = Integer.toString(factory.ddu) + " trial day left";
	}
    else if(factory.ddu == 0) {
	kk = "Last trial day";
	}
    JButton b3 = new JButton(kk);
    b3.setEnabled(true);
    b3.setBounds(10,140,150,30);
    b3.addActionListener(new ActionListener(){
						 public void actionPerformed(ActionEvent a) {
		 				if(run == 0) {		  
						jf.dispose();
						factory.cont();
						}
  					}});
    c.add(b3);
    }

  c.add(l1);
  c.add(t1);
  c.add(l2);
  c.add(t2);
  c.add(b1);
  c.add(b2);
  // When osy is 3, the splash is ended before the dialog is shown.
  if(factory.prop.osy == 3)
  {
    factory.help.SplashEnd();
  }
  jf.setVisible(true);
  t1.requestFocus();
  return aaa;
}
}

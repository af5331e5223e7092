/*
 * Runs the editor's auxiliary windows for one Factory: a find and replace frame that steps through
 * matches in fac.ste, a modal text box, an HTML help frame with guide links, and a start-up splash
 * window. Nearly all state sits in package fields on this one Helper, so the nested panels and
 * listeners read and write the same tf1, tf2, ei, rc, hf and jf. The search position lives in ei:
 * searcher moves it past each match and sets it to 0 on a miss, and replacer sets it from the
 * caret. JHtml must run before JHtmlShow, and Splash before hsp, SplashFront or SplashEnd, because
 * those use hf and jf.
 */
package org.peltalia.factory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class Helper
{
  Factory fac;
  Property prop;
  Helper hlp;	
  JSplash jsp;
  /**
   * more is put into the miss message: " more " after a hit, so a later miss reads "No more
   * occurence found", and one space after a miss.
   */
  String sr,sre,more=" ";
  String uu;
  public String ssr="",ssr2="";
  /**
   * rc counts replacements since the last Done, which reports the count and clears it.
   */
  public int rc=0;
  Object mo;
  Container cp;
  ResourceBundle rs;
  Cursor ce,ch;
  /**
   * splash is true from Splash until SplashEnd or a click on the window; showSplash and
   * SplashFront do nothing while it is false. rse mirrors the Replace all checkbox.
   */
  boolean splash,rse;
  JWindow jf;
  JButton ok,cn,ba1,ba2,ba3,jb2;
  JTextField tf,tf1,tf2;
  JPanel jp,jp1,jep;
  JLabel ssl1,el,sl1,sl2,sic,jl1,jl2;
  ImageIcon ic;
  JFrame hf;
  JTextPane html;
  Thread thd;
  JFrame fsr;
  JCheckBox rjc;
  public showSplash hsp;
  Font fon;
  Point po;
  /**
   * ei is the offset where the next search starts. isearch is 1 while a search window exists.
   * whatlast is that window's mode: 0 for search, 1 for replace.
   */
  int x=0,ei=0,ll,cx,cy,wyy,isearch,whatlast;

	public Helper(Factory fac)
	{
		this.fac=fac;
		prop=fac.prop;
		hlp=this;
		hsp=new showSplash();
		ce=Cursor.getDefaultCursor();
		ch=Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		fon=new Font("SansSerif",Font.PLAIN,10);
	}
	
    /**
     * Shows jf when run. Once splash is false it does nothing, so a run after SplashEnd or after a
     * click on the window does not bring the splash back.
     */
    public class showSplash implements Runnable 
    {
   		public void run() 
    	{
    	if(splash==false) return;
    	jf.toFront();
    	jf.setVisible(true);
    	jf.validate();
    	jf.repaint();
    }
    }


  ActionListener src = new ActionListener()
  {
   	public void actionPerformed(ActionEvent e) 
		{
    	searcher();
    }
  };

  /**
   * With Replace all, the search restarts at 0 and replace and search alternate until a miss sets
   * ei back to 0. For example, in "a a" with "a" replaced by "b", the hits at 0 and 2 are
   * replaced, the third search misses, and rc rises by 2. Without Replace all, one selection is
   * replaced and the next match is selected.
   */
  ActionListener repl = new ActionListener()
  {
   	public void actionPerformed(ActionEvent e) 
		{
    	if(rse)
    	{
    		ei=0;
    		searcher();
    		
    		// A hit at offset 0 leaves ei at ll, not 0, so only a miss ends this loop.
    		while(ei!=0)
    		{
    			replacer();
    			searcher();
    		}
    		return;
    	}
      replacer();
    	searcher();
    }
  };
 
 /**
  * Replaces the selected text with the replace field and counts it in rc, which Done reports and
  * clears. The next search starts after the text put in.
  */
 public void replacer()
 {
 	ssr2=tf2.getText();
 	fac.ste.replace(ssr2);
 	ei=fac.ste.ta.getCaretPosition();
 	rc++;
 }
 	
 /**
  * Empty search text leaves ei and the message unchanged. fac.ste.search returns the start of a
  * match or -1. For example, "cat" found at 7 selects 7 to 10, and the next search starts at 10. A
  * miss resets ei to 0, so the next search wraps to the top.
  */
 public void searcher()
 {
   ssr=tf1.getText();
   ll=ssr.length();
   if (ll != 0)
   {
   	ei=fac.ste.search(ssr, ei, 0);
    if (ei == -1) 
    {
			fac.ste.setMessage("No"+more+"occurence found: "+ssr+".");
			ei=0;
			more=" ";
    }
    else
    {
    	fac.ste.setMessage("Ok.");
      fac.ste.sel(ei, ei+ll);
      ei=ei+ll;
      more=" more ";
    }
   }
 }

 /**
  * Shows the dialog over the Factory and returns its text once OK, Enter or Cancel has closed it.
  */
 public String DBox(String che)
 {
   final IDBox box=new IDBox(this, che);
   // The secondary loop blocks this call but keeps events flowing, so the box's buttons still
   // work. Closing the box removes it from the layered pane and exits the loop, which lets enter
   // return.
   final SecondaryLoop loop=Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
   box.addInternalFrameListener(new InternalFrameAdapter()
   {
     public void internalFrameClosed(InternalFrameEvent e)
     {
       fac.getLayeredPane().remove(box);
       loop.exit();
     }
   });
   fac.getLayeredPane().add(box,JLayeredPane.MODAL_LAYER);
   box.setVisible(true);
   loop.enter();
   return box.actText();
 }

 /**
  * Builds the help frame hf, still hidden, with a read-only HTML pane in a scroll pane. Links in
  * it go through SimLinkLi.
  */
 public void JHtml(int mode)
	{
   hf=new JFrame();
   hf.setIconImage(fac.miniIcon().getImage());	
   html=new JTextPane();
   html.setEditable(false);
   html.setContentType("text/html");
 	 html.addHyperlinkListener(new SimLinkLi(html));
	 JScrollPane scr=new JScrollPane();
	 JViewport vp=scr.getViewport();
	 vp.setBackingStoreEnabled(true);
	 vp.add(html,BorderLayout.CENTER);
	 hf.getContentPane().add(scr,BorderLayout.CENTER);
	}
	
	/**
	 * ok holds x, y, width and height in that order. topbot 1 adds a TopPanel at the top, 0 adds a
	 * LowPanel at the bottom, and any other value adds neither. Any exception is printed through
	 * pf with a "Help: " prefix.
	 */
	public void JHtmlShow(int [] ok,String url,String title,int topbot)
	{
			if(topbot==1)hf.getContentPane().add(new TopPanel(this),BorderLayout.NORTH);		
			if(topbot==0)hf.getContentPane().add(new LowPanel(this),BorderLayout.SOUTH);

			try
			{
				hf.setTitle(title);
				hf.setLocation(ok[0],ok[1]);
				hf.setSize(ok[2],ok[3]);
				// setPage runs before setVisible, so a page that fails to load leaves the frame
				// hidden; the failure goes to the log.
				html.setPage(url);
 				hf.setVisible(true);
 				hf.validate();
 				hf.repaint();
			}catch(Exception el){pf("Help: "+el);}
	}

 /**
  * Puts its widgets into the Helper's shared fields cp, jp, tf, ok, el and cn, so those fields
  * name the controls of the latest box. OK or Enter stores the field text in tt, and Cancel stores
  * "-". Each choice disposes the box, which closes it and ends the loop in DBox.
  */
 static class IDBox extends JInternalFrame implements ActionListener
 {
	private final Helper helper;
	String tt;

  public IDBox(Helper mh,String title)
  {
	  helper=mh;
    helper.cp=getContentPane();
    setSize(250,100);
    setResizable(true);
    setTitle(title);
    setLocation(100, 50);
    setFrameIcon(helper.fac.miniIcon());

    helper.jp=new JPanel(true);
    helper.cp.add(helper.jp);

    helper.tf=new JTextField("First",20);
    helper.tf.addActionListener(this);
    helper.jp.add(helper.tf);

    helper.ok=new JButton(helper.fac.rss.getString("OK"));
    helper.ok.addActionListener(this);
    helper.jp.add(helper.ok);

    helper.el=new JLabel("                              ");
    helper.jp.add(helper.el);

    helper.cn=new JButton(helper.fac.rss.getString("CANCEL"));
    helper.cn.addActionListener(this);
    helper.jp.add(helper.cn);

    helper.tf.setSelectionStart(0);
    helper.tf.setSelectionEnd(5);
    helper.tf.setCaretPosition(0);
    helper.tf.requestFocus();
  }

  public String actText()
  {
    return tt;
  }

  public void actionPerformed(ActionEvent e)
  {
		// Enter in the text field arrives with the JTextField as its source, so it takes the same
		// path as OK.
		helper.mo=e.getSource();
    if(helper.mo instanceof JButton)
    {
      if(helper.mo==helper.ok)
      {
        tt=helper.tf.getText();
        dispose();
      }
      if(helper.mo==helper.cn)
      {
        tt="-";
        dispose();
      }
    }
    if(helper.mo instanceof JTextField)
    {
      tt=helper.tf.getText();
      dispose();
    }
	}
 }
 
 /**
  * Bottom bar of the help frame. The checkbox mirrors prop.cbset[noguide] and cbsav[noguide]: 1 for
  * checked, 0 for unchecked.
  */
 public static class LowPanel extends JPanel
 {
	final Helper helper;
	JCheckBox jc;
	int st=0;
	JButton jb;
	
	/**
	 * Tutorial opens form 18 and Reference opens form 19 through launchForm. helper.jb2 is
	 * assigned twice, so afterwards it names the Reference button. Ok disposes hf.
	 */
	public LowPanel(final Helper helper)
	{
		this.helper=helper;
		setLayout(new BorderLayout());
		helper.jep=new JPanel ();
		helper.jb2 = new JButton("Tutorial");
		helper.jb2.addActionListener(new ActionListener()
		{
    	public void actionPerformed(ActionEvent ae)
    	{
      	helper.launchForm(18);
    	}
  	});
   	helper.jep.add(helper.jb2);

   	helper.jb2 = new JButton("Reference");
   	helper.jb2.addActionListener(new ActionListener()
		{
    	public void actionPerformed(ActionEvent ae)
    	{
      	helper.launchForm(19);
    	}
  	});

   	helper.jep.add(helper.jb2);
   	jb = new JButton("Ok");
   	jb.addActionListener(new ActionListener()
   	{
    	public void actionPerformed(ActionEvent ae)
    	{
      	helper.hf.dispose();
    	}
  	});
   	helper.jep.add(jb);
   	jc=new JCheckBox("Don't show this again");
   	if(helper.prop.cbset[helper.prop.noguide]==1)jc.setSelected(true);
   	jc.addItemListener(new ItemListener()							
		{
    	public void itemStateChanged(ItemEvent es)
    	{
      	if(es.getStateChange()==ItemEvent.DESELECTED)
      	{
        				helper.prop.cbsav[helper.prop.noguide]=0;
        				helper.prop.cbset[helper.prop.noguide]=0;
      	}
      	else if(es.getStateChange()==ItemEvent.SELECTED)
      	{
        				helper.prop.cbsav[helper.prop.noguide]=1;
        				helper.prop.cbset[helper.prop.noguide]=1;
      	}
    	}
		});
		add(jc,BorderLayout.WEST);
		add(helper.jep,BorderLayout.EAST);
	}
 }


 	public static class TopPanel extends JPanel
 	{
		private final Helper helper;
  	
  	/**
  	 * The local tf2 is a separate field from the search window's helper.tf2.
  	 */
  	public TopPanel(Helper mh)
  	{
			helper=mh;
			JTextField tf2=new JTextField();
			add(new JButton("Back"));
			add(tf2);
  	}
 	}

 	public static class JSplash extends JPanel
 	{	
		private ImageIcon ic;
		private final Helper helper;
	
		public JSplash(Helper mh)
		{
			helper=mh;
			ic=mh.fac.loadIcon("splash.gif");
		}
		
		/**
		 * Paints splash.gif at the top left. Nothing is painted when loadIcon gave null.
		 */
		public void paintComponent(Graphics g)
		{
		if(ic!=null)ic.paintIcon(this,g,0,0);
		}
 	}	

 	public class SimLinkLi implements HyperlinkListener 
	{
		private JEditorPane pane;
		private JLabel statusBar;

  	public SimLinkLi(JEditorPane pane)
  	{
		this.pane = pane;
	}

  	public void hyperlinkUpdate(HyperlinkEvent e)
  	{
    	HyperlinkEvent.EventType type = e.getEventType();
    	try
    	{
      	if(type == HyperlinkEvent.EventType.ACTIVATED)
      	{
        				if(e.getDescription().indexOf("mzq://launch_guide")!= -1) launchForm(19);
        				else if(e.getDescription().indexOf("mzq://launch_10steps")!= -1) launchForm(18);
        				else pane.setPage(e.getURL());
      	}
      	// The hand cursor is set for every event type, and EXITED then restores the default.
      	// Entering or clicking a link therefore leaves the hand showing.
      	pane.setCursor(ch);
      	if(type == HyperlinkEvent.EventType.EXITED)
      	{
					pane.setCursor(ce);
      	}
    	}catch(Exception ex) { ex.printStackTrace(); }
  	}
	}
 	/**
 	 * Reapplies the current look and feel to the help and search frames, skipping any frame not
 	 * yet built.
 	 */
 	public void changeUI()
 	{
		rs=fac.rss;
		if(hf!=null)SwingUtilities.updateComponentTreeUI(hf);
		if(fsr!=null)SwingUtilities.updateComponentTreeUI(fsr);
 	}
 
  public void launchForm(final int win)
   {
		 fac.acto.viewThing(win);
   }


 	public void Search(int whatla)
 	{
  // The same mode shows the window again, also one closed by its frame, and brings it forward.
  // Another mode closes it and recurses once; isearch is 0 by then, so the second call opens a new
  // window.
  if (isearch==1) //search window is open
	{
		if (whatlast==whatla)
		{
  		fsr.setVisible(true);
  		fsr.toFront();
  		fsr.requestFocus();
  		return;
  	}
  	else
  	{
    	isearch=0;
    	fsr.dispose();
    	Search(whatla);
  	}
	}
	
	else //open searchwindow
	{
		// whatla 0 builds a search-only window. 1 adds the replace field, the Replace button and
		// the Replace all checkbox. The null layout puts every widget at fixed bounds in a 380 by
		// 120 window that cannot be resized.
		isearch=1;
		whatlast=whatla;
		if(whatla==0) sr="Search";
		else sr="Replace";

		fsr=new JFrame(sr);
		fsr.getContentPane().setLayout(null);
		fsr.setLocation(200,100);
		fsr.setSize(380,120);
		fsr.setResizable(false);
		fsr.setIconImage(fac.miniIcon().getImage());

		jl1=new JLabel("Search");
		jl1.setForeground(Color.black);
    jl1.setBounds(10,5,250,20);
    // The field starts with the last search text, and focusLost keeps ssr current even without a
    // search.
    tf1=new JTextField(ssr);
    tf1.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {}

      public void focusLost(FocusEvent e)
      {
        ssr=tf1.getText();
      }
    });
	
    tf1.setBounds(10,25,250,20);
    tf1.addActionListener(src);

    fsr.getContentPane().add(jl1);
    fsr.getContentPane().add(tf1);

    if(whatla==1)
    {
      jl2=new JLabel("Replace");
      jl2.setBounds(10,45,250,20);
    	jl2.setForeground(Color.black);
			tf2=new JTextField("");
      tf2.setBounds(10,65,250,20);
      // Enter in the replace field runs a search, not a replace.
      tf2.addActionListener(src);
     	tf2.addFocusListener(new FocusListener()
      {
        public void focusGained(FocusEvent e)
        {
        }

        public void focusLost(FocusEvent e)
        {
          sre=tf2.getText();
        }
      });
      fsr.getContentPane().add(jl2);
      fsr.getContentPane().add(tf2);
		}

		ba1=new JButton("Search");
    ba1.setBounds(270,25,80,20);
    ba1.addActionListener(src);
   	if(whatla==1)
    {
    	ba3=new JButton("Replace");
      ba3.setBounds(270,45,80,20);
      ba3.addActionListener(repl);
      fsr.getContentPane().add(ba3);

	   	rjc=new JCheckBox("Replace all");
   		rjc.setBounds(160,45,80,20);
   		rjc.addItemListener(new ItemListener()
   		{
      		public void itemStateChanged(ItemEvent es)
      		{
         		if(es.getStateChange()==ItemEvent.DESELECTED)
         		{
			    		rse=false;
         		}
         		if(es.getStateChange()==ItemEvent.SELECTED)
         		{
			    		rse=true;
         		}
      		}
   		});
 	  	fsr.getContentPane().add(rjc);
    }

		ba2=new JButton("Done");
		ba2.setBounds(270,65,80,20);
		ba2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
        // Done resets ei and ll, so the next window searches from the top. When rc is nonzero it
        // reports, for example, Replaced "a" with "b" 2 times., then clears rc. Setting isearch to
        // 0 makes the next Search build a new window.
        ei=0;
        ll=0;
        fac.validate();
        if(rc!=0)
        {
            fac.ste.setMessage("Replaced \""+ssr+"\" with \""+ssr2+"\" "+Integer.toString(rc)+" times.");
            rc=0;
        }
        isearch=0;
        fsr.dispose();
      }
		});

		fsr.getContentPane().add(ba1);
		fsr.getContentPane().add(ba2);
		fsr.setVisible(true);
		tf1.requestFocus();
		tf1.selectAll();
	}
 }

 	/**
 	 * Centres the 412 by 312 window: cx is wxx/2-206 and cy is wyy/2-156. For example, 1024 by 768
 	 * gives 306, 228. With locat 1 the Factory's location is added to both, and a mouse press
 	 * dismisses the splash. The window ends up hidden until hsp or SplashFront shows it.
 	 */
 	public void Splash(int locat,String ver,int wxx,int wyy)
 	{
	 this.wyy=wyy;
	 splash=true;
	 jf=new JWindow(fac);
	 jf.requestFocus();
	 jsp=new JSplash(this);
	 jsp.setLayout(null);
	 cx=(wxx/2-206);
	 cy=(wyy/2-156);
	 jf.getContentPane().add(jsp);
	 jf.setSize(412,312);

	 sl1=new JLabel("");
	 sl1.setFont(fon);
	 sl1.setOpaque(false);
	 sl1.setText(ver);
	 sl1.setBounds(112,239,200,20);

	 jsp.add(sl1);

	 ssl1=new JLabel(prop.stset[4]);
	 ssl1.setBounds(238,134,200,20);
	 ssl1.setForeground(new Color(0,0,0));
	 ssl1.setFont(fon);

	 jsp.add(ssl1);

	 if(locat==1)//start center of form
	 {
				po=fac.getLocation();
				cx=cx+po.x;
				cy=cy+po.y;
				jf.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
							splash=false;
							jf.dispose();
			  	}
				});
   }
   jf.setLocation(cx,cy);
   jf.getContentPane().add(jsp);
  	jf.validate();

		jf.setVisible(false);
 }

 
 	/**
 	 * Acts only while splash is true, so a second call does nothing.
 	 */
 	public void SplashEnd()
 	{
 	if(splash)
 	{
		 jf.setVisible(false);
		 jf.dispose();
		 splash=false;
	}
 	}

 	/**
 	 * Shows the splash only while it is hidden and still active.
 	 */
 	public void SplashFront()
 	{
	if(jf.isVisible()) return;
	if(splash==false) return;
	jf.toFront();
	jf.setVisible(true);
	jf.repaint();
  }


 /**
  * Writes to standard output, where JHtmlShow sends its load failures.
  */
 public void pf(String m)
 {
	 System.out.println(m);
 }


}

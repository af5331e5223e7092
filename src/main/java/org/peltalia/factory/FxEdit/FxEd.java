/*
 * Builds one text editor inside a Factory: an FxArea in a scroll pane, a status bar with two
 * coordinate labels and a message label, and a right-click popup menu, placed either in an
 * internal frame (kind 1) or in a plain panel. The constructor attaches document listeners that
 * mark the editor as unsaved and feed an UndoManager, whose Undo and Redo actions switch the
 * matching menu items on and off. When the editor gains focus it becomes the Factory's current
 * editor, and the export, save and undo/redo state is refreshed. Closing asks whether to save,
 * runs SAVE and waits for it, then removes the editor. Fields such as sav, filename and fyy are
 * shared between these listeners and the Factory.
 */
package org.peltalia.factory.FxEdit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Caret;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.peltalia.factory.Actions;
import org.peltalia.factory.Factory;
import org.peltalia.factory.MenuBar;
import org.peltalia.factory.Property;

/**
	<h4> Basic <em> PeltaLia Factory </em> editor element.</h4>

		This class implements a versatile editor basic element.
		It resides within the instance of <em> Factory </em>,
		desktop or tab oriented.
	
		Some state variables allow specifics to be implemented to
		isolate object to due a relatively close couple to Factory.
*/

public class FxEd implements KeyListener, FocusListener,MouseListener {
	
	public FxEd fx;
	public Factory fac;
	public Property prop;
	public Object mo;
	public Rectangle rec;
	public Caret cr;
	public DecimalFormat df;
	public MenuBar fmenu;

	public Color col;
	
	GridBagLayout gbl;
	GridBagConstraints gbc;	
	JComponent jmc;
	Thread thm;
	Image im;

	public File fi=null,ftemp=null,ex=null;
	CharArrayWriter fwri;
	ResourceBundle rs;	
	Font fon;
	FontMetrics fm;
	KeyStroke kk;	
	Cursor ce,cw;
	Container content;
	public FxArea ta;
	FxAct fct;
	public Actions actio;
	public JFrame jff;
	public UndoManager unm;
	public RedoAction rac;
	public UndoAction uac;
	public JMenuItem smi;
	
	public String filename,oldnam,tnam,fn,dir;
	public String tbuf,templ,temp,res,rr = "";
	public String mod = "",savs = "";	
	public String st;
	public int km,kc,sj;
	Border bevel;
	public JLabel message,xco,yco;
	public JPanel jp, jstat,jsrl;

	public int justBuilding = 0;
	public int slot,job,fxx,fyy,pos,ret,xc,yc,kind,load = 0;
	public int i = 0, i2 = 0,tin = 0;
	public boolean sav = false;
	public JInternalFrame ji;
	public long lacc,lcurr;
	StyleContext sc;
	MutableAttributeSet mas;
	PrintWriter prw;
	
	String [] pm = {"CLOSE","CUT","COPY","PASTE"};
	JPopupMenu pop;
	JMenuItem mi1,mi2;
	private String SEP1,mpath;


	/**
	 * create FxEd
	 * 
	 * @param tnam
	 * @param fac
	 * @param slot
	 * @param templ
	 * @param kind
	 */
	public FxEd(String tnam, Factory fac,int slot, String templ,int kind) {

			// When templ is not null it must parse as an integer, or parseInt throws
			// NumberFormatException and construction stops here.
			this.templ = templ;
			if(this.templ != null){
				tin = Integer.parseInt(this.templ);
			}
			
			this.tnam = tnam;		
			this.fac = fac;
			prop = this.fac.prop;
			fmenu = this.fac.fmenu;
			rs = this.fac.rss;		
			this.slot = slot;		
			this.kind = kind;
			actio = this.fac.acto;	
			mpath = prop.mpath;
			SEP1 = prop.SEP1;
			
			// kinds of editor

		this.fx = this;
		// Kind 1 gets a resizable internal frame whose close button does nothing by itself
		// (DO_NOTHING_ON_CLOSE). jmc holds the frame here and the panel otherwise.
		if(this.kind == 1){
			ji = new JInternalFrame();
			ji.setDoubleBuffered(true);			
			ji.setResizable(true);
			ji.setMaximizable(true);		
			ji.setClosable(true);
			ji.setIconifiable(true);			
			ji.setFrameIcon(this.fac.miniIcon());		
			ji.setDefaultCloseOperation(
				WindowConstants.DO_NOTHING_ON_CLOSE);			
			jmc = ji;}
			
			//create editor element
			
			jp = new JPanel();
			if(this.kind != 1)jmc = jp;

			ce = Cursor.getDefaultCursor();
			cw = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);		

			// unm is replaced again before attachUndo. UndoAction and RedoAction read ed.unm on
			// each call, so they follow whichever instance is current.
			unm = new UndoManager();
			
			// editor component
			
			ta = new FxArea(this);	
			// Level 2 also applies the font and sets fxx and fyy, which setCursor needs. It must
			// come after ta is created.
			setVisuals(2);
		
			attachSaveWatch();	

			actio.hashDefaultActions(this);
			actio.makeActions();

			// undo operations
			
			uac = new UndoAction(this);
			rac = new RedoAction(this);
			
			ta.addKeyListener(this);
			ta.addMouseListener(this);
						
			// The focus manager is set globally, not per editor, so each new FxEd installs its own
			// CFM in place of the previous one.
			FocusManager.setCurrentManager(new CFM(this));		
			this.fac.updateKeymap(this);
			
			unm = new UndoManager();
			attachUndo();
		
			// The "0000" pattern pads to four digits, so 7 is formatted as "0007", the same width
			// as the label placeholders.
			df=(DecimalFormat)NumberFormat.getInstance();
			df.applyPattern("0000");

			// build status display
			
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;		
			gbc.gridy = 0;		
			jstat = new JPanel(true);
			jstat.setLayout(gbl);
	
			// gbc is reused for all three labels. GridBagLayout.setConstraints stores a copy, so
			// later changes to gbc do not touch labels that are already set.
			gbc.gridx = 1; 
			gbc.weightx = 1.0;
			yco = new JLabel("0000");
			yco.setMinimumSize(new Dimension(33,19));
			gbl.setConstraints(yco,gbc);
			gbc.gridx = 2; 
			xco = new JLabel("0000");		
			xco.setMinimumSize(new Dimension(33,19));
			gbl.setConstraints(xco,gbc);
			message = new JLabel("Ready.");
			gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
			gbc.gridx = 3;		
			// The large weight gives almost all extra width to the message label, and REMAINDER
			// ends the row.
			gbc.weightx = 200.0;
			gbl.setConstraints(message,gbc);
			
			bevel = new EtchedBorder(EtchedBorder.RAISED);
			xco.setBorder(bevel);
			yco.setBorder(bevel);
			message.setBorder(bevel);
			xco.setForeground(Color.black);
			yco.setForeground(Color.black);
			message.setForeground(Color.black);		
			
			// Columns come from gridx, not from the order of adding, so yco (column 1) appears
			// left of xco (column 2).
			jstat.add(xco);
			jstat.add(yco);
			jstat.add(message);		
			// Only the panel needs BorderLayout here. For kind 1, jmc is switched below to the
			// frame's content pane, which already uses BorderLayout, so the CENTER and SOUTH adds
			// work in both cases.
			if(jmc instanceof JPanel){
			jp.setLayout(new BorderLayout());}

			// update editor

			if(jmc instanceof JInternalFrame){
			jmc = (JComponent)ji.getContentPane();}
	
			JScrollPane pane = new JScrollPane(ta,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pane.getViewport().putClientProperty("EnableWindowBlit",Boolean.TRUE);
			jmc.add(pane,BorderLayout.CENTER);
			jmc.add(jstat,BorderLayout.SOUTH);
				
			// pop up menu
			
			this.fac.deskSize();
			rec = new Rectangle();
			ta.addFocusListener(this);
			
			pop = new JPopupMenu();			
			// Each popup item is labelled from the resource bundle under its key, and the same key
			// is used as its action command. A separator follows the first item, CLOSE. The loop
			// uses the field i as its counter.
			for(i = 0; i < pm.length; i++){
			mi1 = new JMenuItem(rs.getString(pm[i]));
			mi1.setActionCommand(pm[i]);
			mi1.addActionListener(rpop);
			mi1.setEnabled(true);	
			pop.add(mi1);
			if(i == 0){
			pop.add(new JPopupMenu.Separator());}
			}

			rec = new Rectangle();
			ta.addFocusListener(this);
			// jmc also gets the focus listener, so focus on the container makes this editor
			// current as well.
			jmc.addFocusListener(this);
	}
	
	public void attachSaveWatch(){
			ta.getDocument().addDocumentListener(new DocHl());
	}
	
	public void attachUndo(){
			ta.getDocument().addUndoableEditListener(
			new undoHandler());
			fac.fmenu.setUndo(false);
			fac.fmenu.setRedo(false);
	}
	
	/**
	 *if changes from last save ...do dialog
	 * @param msg
	 * @return 1 to save, 0 to go on without saving, 10 to cancel
	 */
	public int checkSaved(String msg){
	
		// sav false means there are unsaved changes, and the dialog's answer (1, 0 or 10) is
		// returned. sav true means there is nothing to save, so 0 is returned and the caller goes
		// on.
		if(sav == false){
			i2 = doDialog(msg);
			return i2;}

		if(sav == true){
			return 0;}
		return 10;				 
	}
	
	/**
	 * Replaces every c1 with c2 and keeps the length, so indexes line up with the input. For
	 * example, cleanPath("a\\b", '\\', '/') gives "a/b". An empty path gives "".
	 */
	public String cleanPath(String path,char c1,char c2){
		StringBuffer sp = new StringBuffer(path);
		int slen = path.length();
		
		for(int li = 0; li < slen; li++){
			
		if(path.charAt(li) == c1)
			sp.setCharAt(li,c2);
		}
		return sp.toString();
	}
	
	public int doDialog(String msg){
	
		// A null parent centres the dialog on the screen. Yes maps to 1, No to 0, and Cancel or
		// closing the window to 10.
		i = JOptionPane.showConfirmDialog(null,msg,"",
			JOptionPane.YES_NO_CANCEL_OPTION);
		
		if(i == JOptionPane.YES_OPTION)return 1;
  		if(i == JOptionPane.NO_OPTION)return 0;
		if(i == JOptionPane.CANCEL_OPTION)return 10;	
  		if(i == JOptionPane.CLOSED_OPTION)return 10;	 
		return 10;	 
	}

	// listeners
	
    public void focusGained(FocusEvent ev){
	
		// fac.ste is set before the try block, so this editor becomes current even if a later step
		// throws.
		fac.ste = this;
	
		try{
			fac.ste = this;
			st = ta.getText();
			// The export check, save state and undo/redo menus follow this editor; only the first
			// 200 characters are passed to the export check. Any exception is dropped so focus
			// handling goes on.
			if(st.length() > 200){
				st = st.substring(0,200);}
			fac.checkExport(st);
			fac.setSave(sav);
			fac.ste = this;
			rac.update();
			uac.update();
		}catch(Exception ef){}
	
		// When the docch option is 1, checkTouched is queued on the event thread so it runs after
		// the focus change has been handled.
		if(prop.cbset[prop.docch] == 1){
				SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					fx.actio.checkTouched(fx);
					}});
			}
		// A popup left open from an earlier right click is hidden when focus returns.
		if(pop.isVisible()){
			pop.setVisible(false);}
		return;
	}
	
    public void focusLost(FocusEvent ev){return;}
	public JComponent getEd(){return jmc;}

	public String getName(){
		// If dir or filename is null, string concatenation puts "null" into the result.
		return dir + SEP1 + filename;
	}
	public String getTemp(){return temp;}
	
	// not used
	public void keyPressed(KeyEvent ev){return;}
	
	public void keyReleased(KeyEvent ev){return;}
	
    public void keyTyped(KeyEvent ev){
	
		km = ev.getModifiers();
		kc = ev.getKeyCode();
		// With both CTRL and ALT held, the typed character is inserted directly.
		if(km == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK))
		ta.replaceSelection(String.valueOf(ev.getKeyChar()));
		// Only an editor that counts as saved has its title changed through the Factory, which
		// receives this editor.
		if(sav == true){
			if(km != InputEvent.CTRL_MASK && kc != KeyEvent.VK_C)
				fac.titleChg(this,false);	}
		return;
	}
	
	public void loadTemplate(){		
		// Runs the NEW action with this editor as the event source.
		actio.callAction(new ActionEvent(this,0,"NEW"),"NEW");
	}
	
    public void mouseClicked(MouseEvent ev){
		
		// Exact equality means a right click with a key held does not open the menu. The menu
		// appears 10 pixels right of the pointer. Both press and click open it.
		if(ev.getModifiers() == InputEvent.BUTTON3_MASK){
			pop.show(ta,ev.getX()+10,ev.getY());}
		return;
	}
	
	public void mouseEntered(MouseEvent ev){return;}
	public void mouseExited(MouseEvent ev){return;}
	
    public void mousePressed(MouseEvent ev){
		
		if(ev.getModifiers() == InputEvent.BUTTON3_MASK){
			pop.show(ta,ev.getX()+10,ev.getY());}
		return;
	}
	
    public void mouseReleased(MouseEvent ev){return;}

	public void pf(String m){System.out.println("FxEd:"+m);}

	public void refocus(){
		jmc.addFocusListener(this);
		ta.addFocusListener(this);
		return;
	}

    public void refresh(){
	
		// Kinds 1 and 2 are handled the same way; any other kind is not revalidated.
		if(kind == 1){
				jmc.validate();
				jmc.repaint();
		}
		if(kind == 2){
				jmc.validate();
				jmc.repaint();
		}
		return;
	}

	public void replace(String text){ta.replaceSelection(text);}
	
	public void saveMenu(JMenuItem jm){smi = jm;}

    public int search(String token,int pos,int casing){
	
		sj=0;	
		// Case-sensitive String.indexOf over the whole text, with a copy kept in tbuf. Returns -1
		// when the token is not found; a negative pos is treated as 0.
		tbuf = ta.getText();	
		sj = tbuf.indexOf(token,pos);
		return sj;	
	}

    public void sel(int a1,int a2){
		ta.select(a1,a2);
		ta.validate();
		return;
	}
	
    public void setClosed(boolean closing){
	
		if(closing == true){
		// The dialog returns 1 (save), 0 (close without saving) or 10 (keep the editor open).
		i = checkSaved("Save "+'"'+filename+'"'+" ?");
		if(i == 1){
			// SAVE saves the current editor, which the dialog's focus events may have changed.
			fac.ste = this;
			actio.callAction(new ActionEvent(this,0,"SAVE"),"SAVE");
			// The editor is removed, or the program ends, only once its text is written.
			try{actio.thd.join();}catch(Exception ej){}
			// Setting i to 0 lets a saved editor go on to removal in the next block.
			i = 0;}
		
		// Removes this editor from the Factory and clears sav. With a result of 10 nothing happens
		// and the editor stays open.
		if(i == 0){		
			fac.delEd(this);
			sav = false;
		}
		return;
		}	
	}

    public void setCursor(int coln,int row){
	
		int move;
		// row and coln are 1-based, and the row is turned into a pixel height using fyy. For
		// example, with fyy 16, row 3 and coln 5, the point (0, 32) maps to the offset where that
		// line starts, and 4 is added.
		Point pa = new Point(0,((row - 1) * fyy));	
		move = (coln - 1);

		try{
			// An offset outside the text throws, and the exception is dropped, so the caret stays
			// where it was.
			ta.setCaretPosition(ta.viewToModel(pa) + move);
		}
		catch(Exception ex){}

		// Repainting and requesting focus are queued so they run after the current event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				ta.validate();
				ta.repaint();
				ta.requestFocus();
		}});		
		return;
	}

	// update message on status bar
	public void setMessage(String msg){
			message.setText(msg);
	}
	
	/**
	 * update visuals
	 * a level above 1 also applies the font and its metrics.
	 * 
	 * @param level
	 */
	public void setVisuals(int level){
	
		// Each colour is read from prop.cbset as an RGB int, using the index stored in the
		// matching prop field.
		col = new Color(prop.cbset[prop.colf]);
		ta.setForeground(col);	
		ta.setBackground(new Color(prop.cbset[prop.colb]));	
		ta.setCaretColor(new Color(prop.cbset[prop.curs]));
		ta.setSelectionColor(new Color(prop.cbset[prop.colm]));	
		ta.setSelectedTextColor(col);
		// Level 1 changes only the colours. Higher levels also set the font and the line and
		// column pixel sizes.
		if(level > 1){
				ta.setFont(prop.fon);
				fxx = prop.fxx;
				fyy = prop.fyy;
		}
		// A zero size is replaced by 1 so that setCursor's row-to-pixel arithmetic does not
		// collapse every row to y = 0.
		if(fxx == 0)fxx = 1;
		if(fyy == 0)fyy = 1;
		ta.validate();
		ta.repaint();
	}
	
	/**
	 * buffers the editor text
	 */
	private void startsr(){
			tbuf = ta.getText();
	}
	
	/**
	 * State 'true' displays unchanged, 'false' displays
	 * changed. Sets the tab title in tab mode, 
	 * else the internal frame title.
	 * 
	 * @param saved
	 */
	public void titleChg(boolean saved){
			
	   mod = "";
			
		// For example, filename "a.txt" becomes the title "a.txt" when saved and "a.txt *" when
		// changed.
		if(saved == true)mod = filename;
			
		if(saved == false)mod =filename+" *";
		if(kind == 1)ji.setTitle(mod);
		if(kind == 2){
			// In tab mode the tab index comes from the Factory's lookup of this editor.
			fac.tabs.setTitleAt(fac.getRealEd(fx),mod);
			fac.tabs.repaint();
		}
		// smi must have been set through saveMenu before the first call, or this line throws
		// NullPointerException.
		smi.setText(mod);
		smi.repaint();
		sav = saved;
		// Save buttons and menu items are enabled only while the text has unsaved changes.
		fac.tool.setSv(!saved);
		fac.fmenu.setSv(!saved);
	}

	/**
	 * Swallows Ctrl+I before default focus handling.
	 *
	 */
	static class CFM extends DefaultFocusManager {
	
	    private final FxEd ed;
	   
	    CFM(FxEd ed) {
	  
	        this.ed = ed;
	    }
	    
	    public void
	    processKeyEvent(Component focusedComponent,KeyEvent e) {

	        int keyCode = e.getKeyCode();
	        int mod = e.getModifiers();
	        if(keyCode == KeyEvent.VK_I && (mod & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)return; 
	
	        super.processKeyEvent(focusedComponent, e);
	   }
	   
	}
	
	/*
	 * 
	 * Listeners
	 * 
	 */

	/**
	 * undo action
	 *
	 */
	public static class UndoAction extends AbstractAction {
	  
	    private final FxEd ed;
	    
	    public UndoAction(FxEd ed) 
	    {
	       super("Undo");
	       this.ed = ed;
	       setEnabled(false);
	    }
	    
	    public void actionPerformed(ActionEvent ev) 
	    {
	       try 
	       {
	          // After an undo, both menus are refreshed, because undoing makes a redo possible.
	          ed.unm.undo();
	       } 
	       catch (CannotUndoException e) 
	       {
	          System.out.println("Unable to undo: " + e);
	       }
	       update();
	       ed.rac.update();
	    }
	    /*
	     * Turn on/off undo menu
	     */
	    public void update() {
	    	
	    	if(ed.unm.canUndo() == true){
	    		ed.fmenu.setUndo(true);}
	    	else{ed.fmenu.setUndo(false);}
	    }
	 }

	public static class RedoAction extends AbstractAction {
		
		private final FxEd ed;
		
		public RedoAction(FxEd ed) {
		       super("Redo");
		       this.ed = ed;
		       setEnabled(false);
		}

		public void actionPerformed(ActionEvent ev) {
		
		       try {
		          // A failed redo is printed and the menus are still refreshed.
		          ed.unm.redo();
		       } catch (CannotRedoException e) {
		          System.out.println("Unable to redo: " + e);
		       }
		       update();
		       ed.uac.update();
		       ed.rac.update();
		}

		public void update() {
			
			if(ed.unm.canRedo() == true){
	    		ed.fmenu.setRedo(true);}
	    	else{ed.fmenu.setRedo(false);}
		}
	}

	/*
	 * Listen for undo events
	 */ 
	
	class undoHandler implements UndoableEditListener {
		
       public void undoableEditHappened(UndoableEditEvent ev) {
          //Remember the edit and update the menus
          unm.addEdit(ev.getEdit());
          
          uac.update();
          rac.update();
       }
    }	
	
	/*
	 * 
	 * check if and update save symbol and menu item.
	 * 
	 */
	
	public class DocHl implements DocumentListener{
		
		public DocHl(){}
	
		public void changedUpdate(DocumentEvent e){return;}
	       
		public void insertUpdate(DocumentEvent e){
			// Insertions made while justBuilding is not 0 do not mark the editor as changed.
			// Removals always do.
			if(justBuilding == 0){
				fac.titleChg(fx,false);
			}
		}
	       
		public void removeUpdate(DocumentEvent e){
			fac.titleChg(fx,false);
		}
	}

	ActionListener rpop = new ActionListener(){
		
		public void actionPerformed(ActionEvent ev){
			
		// CLOSE goes through setClosed so that the save prompt runs. The other commands (CUT,
		// COPY, PASTE) are passed to Actions by name, with this listener as the event source.
		mo = ev.getSource();
			
		if(mo instanceof JMenuItem){
		mi2 = (JMenuItem)mo;
		st = mi2.getActionCommand();
			
		if(st == "CLOSE")
		fx.setClosed(true);
			else{
				actio.callAction(new ActionEvent(this,0,st),st);}
		}	
		return;
		}
	};
	
}

/*
 * Shows text rows in a scrolling single-selection list, with a right-click popup that clears the
 * list or copies the selected row to the system clipboard. AddItem appends a row and scrolls to
 * it, and LastChg extends the last row. Mouse events other than a plain right click call
 * jumpError, which reads line and column from the selected row and moves the editor cursor through
 * fac.ste. The constructor must finish run() first: every other method uses the model, list and
 * menu items that run() creates.
 */
package org.peltalia.factory.Frames;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.peltalia.factory.Factory;

/**
 * Panel listing messages, one string per row. All child components are built in run(), which the
 * constructor calls.
 */
public class ListFm extends JPanel implements ActionListener,ListSelectionListener,MouseListener,Runnable {
Factory fac;
Object mo;
Dimension di;
Container cp;
Vector vx;
ClipboardOwner oClip;
Clipboard clip;
public JList jl;
JPanel pl;
public JScrollPane lfpane=null;
JPopupMenu pop;
JMenuItem mm,mi1,mi2,hr;
public Point p;
ResourceBundle rs;
DefaultListModel dm;
DefaultListCellRenderer dcl;
/**
 * lc holds the last selected index. copyList resets it to 0 afterwards.
 */
int lc=-1,size,count,firstColon,secondColon,thirdColon;
/**
 * erlin and ercol keep the last line and column parsed by jumpError, so a later jump can reuse
 * them.
 */
public int erlin,ercol,in,in2,in3;
String ll;

public ListFm(int x, int y, int w, int h, Factory fac)
{
this.fac=fac;
rs=this.fac.rss;
// The x, y, w and h arguments are not used. The list is built before the constructor returns, so
// no row added right after it is lost.
run();
}

/**
 * Owner passed with each copied string; losing clipboard ownership does nothing.
 */
class CObserv implements ClipboardOwner
	{
	public void lostOwnership(Clipboard clip, Transferable content)
		{
		}
	}

/**
 * Enables Clear and Copy again after clrList, appends the row and scrolls to its index size-1.
 * Validation and repaint are queued on the event thread. Any exception is swallowed.
 */
public void AddItem(String ti)
{
 try
{
mi1.setEnabled(true);
mi2.setEnabled(true);
dm.addElement(ti);
size=dm.getSize();
jl.ensureIndexIsVisible(size-1);
SwingUtilities.invokeLater(new Runnable(){public void run(){jl.validate();
jl.repaint();
}});
}
catch(Exception e){}
}

/**
 * Appends to the last row by removing it and re-adding the longer string at the same index:
 * "Parsing" plus "... done" becomes "Parsing... done". An empty list is left unchanged.
 */
public void LastChg(String ti)
{
try
{
count=dm.getSize();
if (count<=0) return;
ll=(String) dm.elementAt(count-1);
ll=ll+ti;
dm.removeElementAt(count-1);
dm.addElement(ll);
jl.ensureIndexIsVisible(count-1);
jl.repaint();
}
catch(Exception e){}
}

/**
 * Only the stored bundle changes; the menu labels keep the text read in run().
 */
public void Slang(ResourceBundle rs)
  {
  this.rs=rs;
  validate();
  }


public void actionPerformed(ActionEvent e)
  {
  }

/**
 * Re-reads the bundle from fac and reapplies the current look and feel to the whole panel.
 */
public void changeUI()
  {
  rs=fac.rss;
  SwingUtilities.updateComponentTreeUI(this);
  }

/**
 * Clear and Copy stay disabled until AddItem adds a row.
 */
public void clrList()
{
dm.clear();
mi2.setEnabled(false);
mi1.setEnabled(false);
jl.repaint();
}

/**
 * Copies the text of the selected row; with no selection the clipboard is left as it was.
 */
public void copyList()
{
lc=jl.getSelectedIndex();
  if(lc != -1)
    {
    StringSelection stringSelection=new StringSelection((String)dm.elementAt(lc));
    clip.setContents(stringSelection,oClip);
    }
    lc=0;
}
public int getSel()
{
return jl.getSelectedIndex();
}
public void jumpError()
{
// Rows are read as "source:line:column:message". For "a.xml:12:5:msg", erlin becomes 12 and ercol
// becomes 5.
int isSel=getSel();
if(dm!=null && isSel>=0)
	{
	String entry=(String)dm.elementAt(isSel);
    // entries look like "source:line:column:message"
    firstColon=entry.indexOf(':');
	// If there is no colon after index 0, erlin and ercol keep the values from the previous jump.
	if(firstColon>0)
		{
		// A row that does not carry a line and a column, such as a message, moves nothing.
		try
			{
			secondColon=entry.indexOf(':',firstColon+1);
			// With no second or third colon, indexOf returns -1 and substring throws, and the
			// catch below leaves the cursor where it is.
			String lin=entry.substring(firstColon+1,secondColon);
			erlin=Integer.parseInt(lin);
			thirdColon=entry.indexOf(':',secondColon+1);
			String col=entry.substring(secondColon+1,thirdColon);
			ercol=Integer.parseInt(col);
			}
		catch(RuntimeException e){return;}
		}
	fac.ste.setCursor(ercol,erlin);
	}
}

public void mouseClicked(MouseEvent e)
	{
	// The equality test matches only a right-button event with no modifier keys. Shift plus right
	// click goes to jumpError. The popup opens 10 pixels right of the pointer.
	if (e.getModifiers()==InputEvent.BUTTON3_MASK)
		{
		p=e.getPoint();
		pop.show(jl,p.x+10,p.y);
  		}
	else
		{
		jumpError();
		}
	}
public void mouseEntered(MouseEvent e)
  {
  mo=e.getSource();
  }
public void mouseExited(MouseEvent e)
  {
  }

/**
 * Press, release and click each call jumpError, so one left click can move the cursor up to three
 * times.
 */
public void mousePressed(MouseEvent e)
	{
	if (e.getModifiers()==InputEvent.BUTTON3_MASK)
		{
		p=e.getPoint();
		pop.show(jl,p.x+10,p.y);
  		}
	else
		{
		jumpError();
		}
	}

public void mouseReleased(MouseEvent e)
{
if (e.getModifiers()==InputEvent.BUTTON3_MASK)
	{
	  p=e.getPoint();
	  pop.show(jl,p.x+10,p.y);
  	}
	else
		{
		jumpError();
		}
}

public void pf(String s)
	{
	System.err.println("ListFm:"+s);
	}

public void run()
  {
oClip = new CObserv();
clip = Toolkit.getDefaultToolkit().getSystemClipboard();
// Minimum height 25 pixels, width 0.
setMinimumSize(new Dimension(0,25));
setLayout(new BorderLayout());
cp=this;
dm=new DefaultListModel();
di=new Dimension();
dcl=new DefaultListCellRenderer();
pop=new JPopupMenu();
// The menu labels come from the bundle keys CLR, COPY and HELP; rs must be set before this line.
mi1=new JMenuItem(rs.getString("CLR"));
mi1.setActionCommand("CLR");
mi1.addActionListener(rpop);
mi1.setEnabled(true);
pop.add(mi1);
mi2=new JMenuItem(rs.getString("COPY"));
mi2.setActionCommand("COPY");
mi2.addActionListener(rpop);
mi2.setEnabled(true);
pop.add(mi2);
hr=new JMenuItem(rs.getString("HELP"));
hr.setActionCommand("HELPERR");
hr.addActionListener(rpop);
hr.setEnabled(false);
pop.add(hr);
jl=new JList(dm);
jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
jl.addListSelectionListener(this);
jl.addMouseListener(this);
jl.setCellRenderer(dcl);
lfpane=new JScrollPane(jl,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
add(lfpane,BorderLayout.CENTER);
setVisible(true);
  }

  /**
   * Finds the clicked menu item by identity and calls clrList or copyList. Any other source is
   * ignored.
   */
  ActionListener rpop = new ActionListener()
  {
  public void actionPerformed(ActionEvent e)
    {
    mo=e.getSource();
    if(mo instanceof JMenuItem)
      {
      mm=(JMenuItem)mo;
      if(mm==mi1) clrList();
      if(mm==mi2) copyList();
      }
    }
  };

/**
 * Selecting from code also fires valueChanged, which updates lc.
 */
public void setActItem(int actual)
{
jl.setSelectedIndex(actual);
cp.validate();
repaint();
}

public void valueChanged(final ListSelectionEvent e)
{
lc=jl.getSelectedIndex();
jl.revalidate();
}
}

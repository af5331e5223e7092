/*
 * Plain-text editor pane whose kit gives every element a PlainView. On each caret move it writes
 * the caret's 1-based row and column into its FxEd's xc and yc fields and their labels. The row
 * comes from the pixel y divided by fyy. The column is the dot minus the offset at the start of
 * its visual line, plus one.
 */
package org.peltalia.factory.FxEdit;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JEditorPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class FxArea extends JEditorPane implements FocusListener, CaretListener
{
public FxEd ed;
public FxArea fxa;
public Rectangle rec;
int wu;
boolean ki;

public FxArea(FxEd fxe)
{
ed=fxe;
addCaretListener(this);
fxa=this;
setBorder(null);
setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
setEditorKit(new DDK(this));
if(!ki)
  {
  JTextComponent.getKeymap("default");
  ki=true;
  }
}

public void caretUpdate(CaretEvent e)
{
try
	{
	rec=fxa.modelToView(e.getDot());
	ed.yc=(rec.y/ed.fyy)+1;
	// Moving the point to x=0 makes viewToModel return the line's first offset: dot 47 with line
	// start 40 gives column 8.
	rec.x=0;
	Point p=new Point(rec.x,rec.y);
	ed.xc=e.getDot()-fxa.viewToModel(p)+1;
	}
 catch(Exception exc){}
// If mapping fails, the labels show the previous xc and yc.
ed.xco.setText(ed.df.format(ed.xc));
ed.yco.setText(ed.df.format(ed.yc));
}

public void focusGained(FocusEvent e)
{
setVisible(true);
}

public void focusLost(FocusEvent e)
{
}

/**
 * Fills the clip area with the background before Swing paints, so areas the view leaves untouched
 * show the background.
 */
public void paint(Graphics g)
{
Rectangle clip=g.getClipBounds();
g.setColor(getBackground());
g.fillRect(clip.x,clip.y,clip.width,clip.height);
super.paint(g);
}

static class DDK extends DefaultEditorKit implements ViewFactory
    {
    private final FxArea area;
    DDK(FxArea fxa) {area=fxa;}
    public View create(Element el) {return new PlainView(el);}
    public ViewFactory getViewFactory() {return this;}
    }

/**
 * Caret whose change events go to a CaretChangeListener, which updates the same editor fields.
 */
static class FxCaret extends DefaultCaret
  {
  final FxArea area;
  Caret cr;
  public FxCaret(FxArea fxa)
    {
    area=fxa;
    addChangeListener(new CaretChangeListener(this));
    }
   }
}
// class FxArea

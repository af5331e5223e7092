/*
 * Whenever the caret it watches changes, stores that caret on the FxCaret, maps its dot to view
 * pixels and writes the 1-based column and row into the editor's fields, using the pixel x divided
 * by fxx and the pixel y divided by fyy. For example, y=32 with fyy=16 gives row 3.
 */
package org.peltalia.factory.FxEdit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;

final class CaretChangeListener implements ChangeListener
  {
  private final FxArea.FxCaret caret;
  CaretChangeListener(FxArea.FxCaret c)
    {
    caret=c;
    }

  public void stateChanged(ChangeEvent e)
    {
    Object src = e.getSource();
    if (src instanceof Caret)
      {
      caret.cr=(Caret)src;
      // If modelToView fails, rec keeps its previous rectangle.
      try {caret.area.rec=caret.area.fxa.modelToView(caret.cr.getDot());}
      catch (Exception exx){}
      caret.area.ed.xc=(caret.area.rec.x/caret.area.ed.fxx)+1;
      caret.area.ed.yc=(caret.area.rec.y/caret.area.ed.fyy)+1;
      caret.area.ed.xco.setText(caret.area.ed.df.format(caret.area.ed.xc));
      caret.area.ed.yco.setText(caret.area.ed.df.format(caret.area.ed.yc));
      }
    }
  }

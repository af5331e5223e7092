/*
 * Builds a Swing toolbar for a Factory. The constructor prepares a four-item template popup and
 * the borders, and init must then run to add the buttons, since setEx and setSv use the save and
 * export buttons it creates. Button clicks pass their action command to fac.acto.func, and
 * template items call fac.newDoc(1, command). A shared RollListener swaps the borders, and
 * MyBorder draws thin one-pixel bevels.
 */
package org.peltalia.factory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ToolBar extends JToolBar implements ActionListener {

	JToolBar bar;
	ResourceBundle rs;
	Object mo;
	JButton bn, bu, bk, bsv, bex;
	JPopupMenu pop;
	Factory fac;
	Property prop;
	String cs, km;
	int template, i, j, l;
	JMenuItem mi, mi2;
	Border br, be, bl;
	Vector vbon, vbut;
	Integer to;
	KeyStroke kk;

	public ToolBar(Factory f) {
		fac = f;
		prop = fac.prop;
		rs = fac.rss;

		// templ and rollListener are field initializers, so they already exist when this body runs
		// and registers them.
		pop = new JPopupMenu();
		vbon = new Vector();
		vbut = new Vector();
		mi = new JMenuItem(prop.mtmp[1]);
		mi.setActionCommand("1");
		// Only the first template item gets a shortcut, and only if a NEW key stroke is defined.
		kk = prop.getKS("NEW");
		if (kk != null)
			mi.setAccelerator(kk);
		mi.addActionListener(templ);
		pop.add(mi);
		mi = new JMenuItem(prop.mtmp[2]);
		mi.setActionCommand("2");
		mi.addActionListener(templ);
		pop.add(mi);
		mi = new JMenuItem(prop.mtmp[3]);
		mi.setActionCommand("3");
		mi.addActionListener(templ);
		pop.add(mi);
		mi = new JMenuItem(prop.mtmp[4]);
		mi.setActionCommand("4");
		mi.addActionListener(templ);
		pop.add(mi);

		this.setMinimumSize(new Dimension(100, 60));

		br = new MyBorder(this, BevelBorder.RAISED);
		bl = new MyBorder(this, BevelBorder.LOWERED);
		be = new EmptyBorder(2, 2, 2, 2);
		setBorderPainted(false);

	}

	public void actionPerformed(ActionEvent e) {

		mo = e.getSource();
		if (mo instanceof JButton) {
			bu = (JButton) mo;
			cs = bu.getActionCommand();
			// Only buttons made by myButton register this listener; bk does not, so it only opens
			// the popup.
			fac.acto.func(e, cs);

		}

	}

	public int getPos() {
		return this.getOrientation();
	}

	public void init() {
		km = rs.getString("NEW");
		bk = new JButton(fac.loadIcon("new.gif"));
		bk.setBorder(be);
		// The command is the localized NEW text, which RollListener compares with km to decide
		// when to show the popup.
		bk.setActionCommand(km);
		bk.addMouseListener(rollListener);
		bk.setToolTipText(km + " ");
		add(bk);
		add(myButton("OPEN", "open.gif", 0, 0));
		add(myButton("SAVE", "save.gif", 0, 1));
		add(myButton("EXPORT", "export.gif", 1, 0));
		addSeparator();
		add(myButton("CUT", "cut.gif", 0, 1));
		add(myButton("COPY", "copy.gif", 0, 1));
		add(myButton("PASTE", "paste.gif", 0, 1));
		addSeparator();
		add(myButton("FIND", "search.gif", 0, 1));
		addSeparator();
		add(myButton("IVALW", "validate.gif", 0, 1));		
		add(myButton("IVALD", "validate2.gif", 0, 1));
		addSeparator();
		add(myButton("PREVIEW", "preview.gif", 0, 1));

	}

	/**
	 * When s is 1 the button starts disabled; when a is 1 it joins the group that setState
	 * switches. Example: EXPORT is (1, 0), so it starts disabled and setState never touches it.
	 */
	public JButton myButton(String action, String icon, int s, int a) {
		bn = new JButton(fac.loadIcon(icon));
		bn.setBorder(be);
		bn.addActionListener(this);
		bn.addMouseListener(rollListener);
		bn.setActionCommand(action);
		bn.setToolTipText(rs.getString(action) + " ");
		// Identity comparison finds these buttons because init passes string literals, which are
		// interned.
		if (action == "EXPORT")
			bex = bn;
		if (action == "SAVE")
			bsv = bn;
		vbut.addElement(bn);
		// vbon is kept parallel to vbut, index for index, so setState can read each button's flag.
		vbon.addElement(new Integer(a));
		if (s == 1)
			bn.setEnabled(false);

		return bn;
	}

	public void pf(String s) {
		System.out.println("Tool:" + s);
	}

	public void setEx(boolean b) {
		bex.setEnabled(b);
		validate();
	}

	public void setPos(int p, int b) {
		setOrientation(p);
	}

	public void setState(int a) {
		j = vbut.size();
		// With init's buttons this switches SAVE, CUT, COPY, PASTE, FIND, IVALW, IVALD and
		// PREVIEW; OPEN and EXPORT have flag 0, and bk is not in vbut.
		for (i = 0; i < j; i++) {
			to = (Integer) vbon.elementAt(i);
			l = to.intValue();
			if (l == 1) {
				bn = (JButton) vbut.elementAt(i);
				if (a == 1)
					bn.setEnabled(true);
				else
					bn.setEnabled(false);
			}
		}
	}

	public void setSv(boolean b) {
		// RollListener skips disabled buttons, so without this reset a raised or lowered border
		// would stay on the save button.
		if (!b)
			bsv.setBorder(be);
		bsv.setEnabled(b);
		validate();
	}

	ActionListener templ = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			mo = e.getSource();
			if (mo instanceof JMenuItem) {
				mi2 = (JMenuItem) mo;
				cs = mi2.getActionCommand();
				// The item's command is its template number, "1" to "4".
				fac.newDoc(1, cs);
			}
		}
	};

	MouseListener rollListener = new RollListener(this);

	static class MyBorder extends BevelBorder {
		public MyBorder(ToolBar toolBar, int type) {
			super(type);
			this.toolBar = toolBar;
		}

		protected void paintRaisedBevel(Component c, Graphics g, int x,
				int y, int w, int h) {
			Color oldColor = g.getColor();
			// The origin moves to the border's corner; the translation and color are restored at
			// the end, so later painting is unaffected.
			g.translate(x, y);

			// Outer highlight goes on the left and top, outer shadow on the bottom and right; the
			// line ends are offset so that no corner pixel is drawn twice.
			g.setColor(getHighlightOuterColor(c));
			g.drawLine(0, 0, 0, h - 1);
			g.drawLine(1, 0, w - 1, 0);

			g.setColor(getShadowOuterColor(c));
			g.drawLine(1, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 1, w - 1, h - 2);

			g.translate(-x, -y);
			g.setColor(oldColor);
		}

		protected void paintLoweredBevel(Component c, Graphics g, int x,
				int y, int w, int h) {

			Color oldColor = g.getColor();

			g.translate(x, y);

			// Lowered reverses the light: inner shadow on the left and top, outer highlight on the
			// bottom and right.
			g.setColor(getShadowInnerColor(c));
			g.drawLine(0, 0, 0, h - 1);
			g.drawLine(1, 0, w - 1, 0);

			g.setColor(getHighlightOuterColor(c));
			g.drawLine(1, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 1, w - 1, h - 2);

			g.translate(-x, -y);
			g.setColor(oldColor);
		}

		final ToolBar toolBar;
		int bevel, x, y, w, h;
		Color b, wh;
		Rectangle rc;
	}
}

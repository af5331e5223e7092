/*
 * Shows tips one at a time in a fixed-size window of absolutely placed labels. Each tip is a
 * bundle key in tti. showTips fills the labels through fillData and then shows the window, and OK
 * hides it again. fillData splits the tip text at '#' and puts each piece on the next label.
 */
package org.peltalia.factory.Frames;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.peltalia.factory.Factory;

public class TipsFm extends JFrame implements ActionListener
{
/**
 * maxtxt is 2, so prev and next cycle only through TP1 and TP2.
 */
int maxlen=50,maxtxt=2;
Factory fac;
Container cp;
Object mo;
JButton ok,prev,next,jb;
JLabel jlx,jl2,jl3,jl4,jl5;
JCheckBox jc;
/**
 * maxlabel labels, 20 pixels apart from y=10, so the tenth sits at y=190, just above the OK button
 * at 200.
 */
int i,j,curr=0,n=0,k=0,sl=0,maxlabel=10;
Vector tl;
ResourceBundle rs;
/**
 * Index 0 is OK, so tip numbers start at 1 and curr indexes tti directly.
 */
String tti[]=
	{
	"OK",
	"TP1",
	"TP2",
	"TP3",
	"TP4",
	"TP5",
	"TP6",
	"TP7",
	"TP8",
	"TP9",
	"TP10",
	};
String er,sav;


public TipsFm(Factory fac)
  {
  this.fac=fac;
  cp=getContentPane();
  rs=this.fac.rss;
  setResizable(false);
  setTitle(rs.getString("FTIPS"));
  setLocation(200,100);
  setSize(450,250);
  setIconImage(this.fac.miniIcon().getImage());
  cp.setLayout(null);
  cp.setBackground(new Color(0xff,0x8c,0x00));
  tl=new Vector();
  for (i=0;i<maxlabel;i++)
	{
	jlx=new JLabel("");
	jlx.setForeground(Color.black);
	jlx.setBounds(20,10+(i*20),370,20);
	tl.addElement(jlx);
	cp.add(jlx);
	}
  ok=new JButton(rs.getString("OK"));
  ok.setBounds(235,200,80,20);
  ok.addActionListener(this);
  cp.add(ok);
  }

public void actionPerformed(ActionEvent e)
  {
  mo=e.getSource();
  if(mo instanceof JButton) 
	{
	jb=(JButton) mo;
	if (jb==prev)
		{
		curr--;
		// Stepping back from tip 1 wraps to maxtxt (2). Stepping forward past 2 wraps to 1.
		if (curr<1) curr=maxtxt;
		fillData(curr);
		}
	if (jb==next)
		{
		curr++;
		if (curr>maxtxt) curr=1;
		fillData(curr);
		}
	if (jb==ok)
		{
		setVisible(false);
		}
	}
  }

/**
 * "A#B#C" fills labels 0 to 2 with A, B and C and leaves the rest cleared. A tip must split into
 * at most maxlabel pieces; one more piece has no label, and elementAt throws.
 */
public void fillData(int curr)
  {
  n=0;k=0;sl=0;this.curr=curr;
  rs=fac.rss;
  er=rs.getString(tti[this.curr]);

  for (j=0;j<maxlabel;j++)
	{
	jlx=(JLabel) tl.elementAt(j);
	jlx.setText("");
	}

  // '#' separates the lines of a tip
  for (j=0;j<er.length();j++) 
	{
	k++;
	if (er.charAt(j)=='#') 
		{
		sav=er.substring(sl,j);
		jlx=(JLabel) tl.elementAt(n);
		jlx.setText(sav);
		sl=j+1;
		n++;
		k=0;
		}
	}
  sav=er.substring(sl,er.length());
  jlx=(JLabel) tl.elementAt(n);
  jlx.setText(sav);
  cp.validate();
  }

public void showTips(int tip)
  {
  fillData(tip);
  setVisible(true);
  }
}

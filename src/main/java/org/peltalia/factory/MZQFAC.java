/*
 * Starts the program: main turns the command-line arguments into a list of file names, then the
 * constructor creates the Factory with this frame; cont initialises that Factory, passes it the
 * list through Init2 and makes it visible.
 */
package org.peltalia.factory;

import java.awt.Image;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * MZQFAC is a class that starts the program
 */
public class MZQFAC extends JFrame {
	static Factory fac;
	static MZQFAC mfac;
	static JFrame frame;
	static Image icon;
	static int argCount;
	static int argIdx;
	static int foundAt;
	static int start=0;
    static int searchFrom=0;
    static int done=0;
	static Vector params;
	static String joined="";
	static String part;
	static String spare;
	public MZQFAC() throws CloneNotSupportedException
	{
     fac=new Factory(this);
	}
	  public void cont(Factory f)
	  { fac=f;
	    fac.Init("Peltalia Factory 1.2");

		fac.repaint();
		fac.Init2(params);
		fac.validate();
		fac.repaint();
        fac.setVisible(true);
		
	  }
     public static void main(String args[]) throws CloneNotSupportedException
	 {
		 params=new Vector();
		 argCount=args.length;
		if(argCount>0)
	   {
	     for(argIdx=0; argIdx<argCount; argIdx++)
		 {
		   if(argIdx>0) joined+=" ";
		   joined+=args[argIdx];
		 }

       // split the joined arguments into file names ending in "xhtml"
       while(done==0)
	   {
	     // Each piece runs from start to just past an "xhtml", and start then skips the separating
	     // space; "a b.xhtml c.xhtml" yields "a b.xhtml" then "c.xhtml", and any text after the
	     // last "xhtml" is dropped.
	     foundAt=joined.indexOf("xhtml", searchFrom);
         if(foundAt!=-1)
		 {
	       searchFrom=foundAt+5;
		   part=joined.substring(start,searchFrom);
		   params.addElement(part);
		   start=++searchFrom;
		 } else done=1;
	   }
	  }
	 mfac=new MZQFAC();
	 }
}

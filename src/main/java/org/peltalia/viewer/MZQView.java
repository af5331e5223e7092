package org.peltalia.viewer;

import java.util.Vector;

/**
 * MZQview is the main peltalia application.
 * Main joins the command line arguments, splits them into
 * xhtml-document names and creates the main Viewer-object.
 */



public class MZQView {
  static int argCount, index, found; 
  static int segmentStart = 0;
  static int searchFrom = 0;
  static int finished = 0;
   static String joined = ""; 
   static String piece; 
   static String spare; 
   static Vector params; 
   static Viewer view; 
   static MZQView mzq; 

  /** Constructor creates the main Viewer-object
   */
  
  public MZQView () { 
   // mzq is still null here when called from main, which assigns it only after this constructor
   // returns.
   view = new Viewer (mzq); 
  } 

  /**
   * Arguments are joined with spaces and split again after each "xhtml", so file names containing
   * spaces survive. For example, a b.xhtml c.xhtml gives "a b.xhtml" and "c.xhtml". Text after the
   * last "xhtml" is dropped.
   */
  public static void main (String[] args) { 
    params = new Vector (); 
    argCount = args.length;
    if (argCount >0) {
    for (index=0; index<argCount;index++) { 
      if (index >0) joined = joined+" ";
      joined = joined+args[index]; 
     } // end for
  // each piece ends with "xhtml"; the following separator is skipped
  while (finished == 0) { 
    found = joined.indexOf ("xhtml",searchFrom); 
    if (found!=-1) { 
      searchFrom= found+5; 
      piece = joined.substring (segmentStart,searchFrom);
      params.addElement (piece); 
      // Skips one character, the separating space.
      segmentStart=++searchFrom; 
    }
    else finished = 1; 
  } 
}
  mzq = new MZQView (); 
}
} /* end class */

package org.peltalia.factory;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.peltalia.fuser.Fuser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.ParserFactory;

/**
 * Runs the Fuser transformation and SAX validation of editor text.
 */
public class Xml {

InputSource input=null;
CharArrayWriter cwri=null;
PipedWriter wri;
Object oob;
InputStream stream=null;
BufferedReader bfr=null;
PrintWriter pwr=null;

File fil;
Fuser fuz;
Factory fac;
public Property prop;
public HandlerBase xmx;
public Parser parser;
public Xml xml;
String error, nm,s1,s2,s3,ppa,sk,res;
boolean bb=false;
public Vector verr;

 public Xml(Factory f) {
    	fac=f;
   	prop=fac.prop;
    	xml=this;
		verr=new Vector();
		bb=false;
		// Any nonzero cbset[mozpan] turns the Fuser flag on. An IOException from setHandler is only
		// printed.
		if (prop.cbset[prop.mozpan]!=0) bb=true;
		fuz=new Fuser(prop.mpath,bb);
		
	try {
     fuz.setHandler(new FacHandler(fac.vi));
 		} catch(IOException e) {
			pf("IO");
			}    
	}
	
	
	/*
	 * IBMvalidateXML
	 * 
Call the IBM-Parser and return the Errormessage
	 * param d CharArrayWriter 
	 * param b Boolean if true validation else Wellformed-Check
	 * return String = # or Errormessage
	 */

	public String IBMvalidateXML(CharArrayWriter d, boolean b) {
		 // verr is renewed on each call and gathers every error and fatal message from IBMHandler.
		 // "#" in error means nothing was reported.
		 verr=new Vector();
           xmx=new IBMHandler(xml);
          error="#";
         try {
           // b picks the validating parser class; otherwise only well-formedness is checked. A
           // parser class that cannot be loaded is reported as an error, since nothing was checked.
           if(b==false) {ppa="com.ibm.xml.parsers.SAXParser"; }else{ ppa="com.ibm.xml.parsers.ValidatingSAXParser";}         
           input=new InputSource(new CharArrayReader(d.toCharArray()));
		   parser=ParserFactory.makeParser(ppa);
           parser.setEntityResolver(xmx);
           parser.setDTDHandler(xmx);
           parser.setErrorHandler(xmx);
           parser.parse(input);
     	   } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e){
     	   	    error="Error with Parser("+ppa+"): "+e;
     	   	    verr.addElement(error);
     	   	} catch (SAXParseException e){
     	    	    ln = e.getLineNumber();
     	    	    cn = e.getColumnNumber();
     	    	    error= "Error "+Integer.toString(ln)+": "+e.getMessage();
     	    	} catch (SAXException e) {
     			Exception  ex = null;
     	    	if(( ex = e.getException()) == null)
     	   			 ex = e;
     	    	ex.printStackTrace();
     	   	} catch (IOException e) {
     	   	   error="Error with File(location): "+e.getMessage();
     	   		}
     	   		
		// Success returns "#" plus res, the DTD name last resolved locally. res persists across
		// calls, and before any resolution it is null, giving "#null".
		if(error=="#") return "#"+res; else return error;
             }



// Start the transformation engine
	
public void MrFusion(CharArrayWriter d, PrintWriter pw, String page) throws FileNotFoundException, IOException, SAXException {
	try {
		// Fuser is rebuilt each time, so the current cbset[mozpan] and mpath apply.
		bb=false;
		if (prop.cbset[prop.mozpan]!=0) bb=true;
		fuz=new Fuser(prop.mpath,bb);
		fuz.setHandler(new FacHandler(fac.vi));
 		} catch(IOException e) {
			pf("IO");
			}	

		bb=false;
		// Unlike cbset[mozpan], cbset[chval] must be exactly 1.
		if (prop.cbset[prop.chval]==1) bb=true;
		bfr=new BufferedReader( new CharArrayReader(d.toCharArray()));
		fuz.buildjs(bfr,pw,page,bb);
}
	
	
public void addDoc(String st, String en) {
 try { 
	 // Appends at the end of sdoc; any exception is ignored.
	 sdoc.insertString(sdoc.getLength(),st+en,null);
   } catch (Exception e) {}
}

StyledDocument sdoc;
Document doc;  
Element em,e1,e2;
Node n1,n2;
NodeList nl, nl2;
NamedNodeMap nmap;
DefaultTreeModel tree;
TreeNode tn;
javax.swing.text.Element[] relm;
javax.swing.text.Element el1, el2;
Position pos;

/**
 * Errors and fatal errors raise owner.err and are added to verr. fatalError does not throw.
 */
public static class IBMHandler extends HandlerBase {
			private final Xml owner;  
	
			public IBMHandler(Xml x) { owner=x;}
			 
			public void IBMHandler() {
		}
		public void error(SAXParseException e) {
                owner.error="Error"+owner.getLocationString(e)+ ": "+ e.getMessage();
                owner.err++;
				owner.verr.addElement(owner.error);
			}
		public void fatalError(SAXParseException e) throws SAXException  {
				owner.error="Fatal"+owner.getLocationString(e)+ ": "+ e.getMessage();
				owner.err++;
				owner.verr.addElement(owner.error);
		    }

		public void notationDecl (String name, String publicId,String systemId) {
		}
		
		public InputSource resolveEntity(String s1,String s2) 
		 throws SAXException {
			String hs="";
			int i,cnt;
			// For s2 "a/b/doc.dtd", hs becomes "doc.dtd" and mpath + "/dtd/doc.dtd" is tried. If
			// there is no '/' past index 0, hs stays empty and null is returned. A null s2 throws.
			int len = s2.length()-1;
  			cnt=0;

  			// look up the file name after the last '/' in the local dtd directory
  			for(i=len;i>0;i--){  			
  			if (s2.charAt(i)=='/' && cnt==0) { hs=s2.substring(i+1,len+1);cnt=1;}
			File f1=new File(owner.prop.mpath+"/dtd/"+hs); 
			if(f1.exists() && f1.isFile()) {
			   try {
       		owner.res=hs;
			InputSource input1;
						FileReader fread = new FileReader(f1);
              	        input1 = new InputSource(fread);
              	        return input1;
              	        } catch (Exception e) {
                        return null;
                        }
			}
			}
			return null;	
		  }
		public void unparsedEntityDecl (String name,String publicId, String systemId, String notationName) {
			
			} 
		public void warning(SAXParseException e) {
                 // A warning is no error: it clears error only while no error has been reported.
                 if(owner.verr.isEmpty()) owner.error= "#";
             
			}   
	
	}				

// Prints the text of each top-level element of the component's document
public void parseXML(JTextComponent component) {
tree=new DefaultTreeModel(new DefaultMutableTreeNode("root"));
doc= component.getDocument();
relm=doc.getRootElements();
// Only children of the first root element are printed; any exception ends the loop silently.
el1=relm[0];


try {
  i=0;
  while(i<el1.getElementCount()){
         el2=el1.getElement(i);
         pf(doc.getText(el2.getStartOffset(),el2.getEndOffset()-el2.getStartOffset()));
         i++;
        }
   } catch (Exception ex){}

 }

public void pf (String s) {
	System.out.println("XML:"+s);
	}

	/*
	 * Builds "file:line:column" for a parse exception
	 */
	private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
		
		// For "a/b/doc.xml" at line 3, column 7 this gives "doc.xml:3:7"; with no system id it
		// gives ":3:7".
		String systemId = ex.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1) 
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(':');
		str.append(ex.getLineNumber());
		str.append(':');
		str.append(ex.getColumnNumber());
		
		return str.toString();
	
	} // end getLocationString(SAXParseException):String
	
	int indent=4;
	int i,n,inc,ln,cn,err;
}

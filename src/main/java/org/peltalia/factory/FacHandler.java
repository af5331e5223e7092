/*
 * Resolves the external entities met while a Viewer parses a document. On the first call it builds
 * a DOCTYPE line from the public and system ids and passes it to fuser.xmlhandler; the inherited
 * fent flag keeps this from happening again. For a DTD, unless the viewer is standalone, the DTD
 * manager's verdict decides whether a local copy under mpath/dtd is read. Every other case returns
 * null, which SAX takes to mean that the parser resolves the system id itself.
 */
package org.peltalia.factory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.peltalia.fuser.EntityHandler;
import org.peltalia.viewer.Viewer;
import org.xml.sax.DTDHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FacHandler extends EntityHandler implements DTDHandler
{
	private Viewer view;
	private int access;
	private BufferedReader br;
	private BufferedWriter bw;
	   
	public FacHandler() throws IOException, FileNotFoundException
	{
	}
	public FacHandler(Viewer v) throws IOException, FileNotFoundException
	{
	view=v;access=0;
	}
	public InputSource resolveEntity(String name, String systemId) throws SAXException
	{
		File uf;
		StringBuffer doctype=new StringBuffer(1000);
		if(!fent)
		{
			// With public id "-//A//DTD B//EN" and system id "b.dtd", this gives <!DOCTYPE html
			// PUBLIC "-//A//DTD B//EN" "b.dtd">.
			doctype.append("<!DOCTYPE html ");
			if (name != null)
			doctype.append("PUBLIC \""+name+"\"");

			else
			doctype.append("SYSTEM");

			if (systemId != null)
			doctype.append(" \""+systemId+"\"");

			doctype.append(">");
			fuser.xmlhandler.addhtml(doctype.toString());
			fent = true;
		}//if
		// Keeps only the part after the last '/': "dtds/page.dtd" becomes "/page.dtd" and then
		// "page.dtd".
		String ur=systemId.substring(systemId.lastIndexOf("/"));
		ur=ur.substring(1,ur.length());
		if(view.standalone!=1 && ur.indexOf(".dtd")>0)// ask the DTD manager whether this DTD may be used
		{
		access=view.dtd.checkDTDAccess(ur);
		}
		// access stays in a field between calls. Code 5 is treated like 0, and in standalone mode
		// the last value, 0 from the constructor, is reused.
		if(access==5)
			access=0;
		if(access==0)
		{
			uf=new File(view.mpath+"/dtd"+"/"+ur);
			if (uf.exists() && uf.isFile())
			try {FileReader fr = new FileReader(uf); return new InputSource(fr);} catch(Exception de){}
		}
		else
			if(access==1) return null;
		return null;
	}
}

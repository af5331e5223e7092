/*
 * Runs one file or document job for an editor, chosen by job in run(). Jobs 1, 7, 8 and 9 open a
 * file, 2 saves, 3 exports through fac.xml.MrFusion, 4 and 5 check the text for being well formed
 * or valid, 6 opens an example in the viewer and 10 writes a backup. The editor constructor takes
 * the text area, file names and editor from FxEd. The other constructor holds only fac, job and
 * arg. After any job, run queues fac.setGo on the event thread.
 */
package org.peltalia.factory.FxEdit;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.peltalia.factory.Actions;
import org.peltalia.factory.Factory;
import org.peltalia.factory.Property;
import org.peltalia.viewer.Viewer;

public class FxAct implements Runnable
{
FxArea ta;
FxEd fx;
Factory fac;
File fi,fex;
/**
 * n is 1 only from the editor constructor; openfile then records the file as fx.fi.
 */
int job,arg,n=0;
Viewer vi;
Actions acto;
String dir,res,name,ss,s2;
PrintWriter prw;
CharArrayWriter fwri;
public Property prop;
StringBuffer sb;
BufferedReader bread;
// setGo runs on the event thread, which holds the tree lock while it paints.
Runnable go=new Runnable(){public void run(){fac.setGo();}};


public FxAct(Factory fac, int job, int arg)
	{
	this.fac=fac;
	prop=this.fac.prop;
	this.job=job;
	this.arg=arg;
	vi=this.fac.vi;
	}


public FxAct(FxEd fx, File fi, int job)
	{
	this.job=job;
	this.fx=fx;
	fac=this.fx.fac;
	prop=fac.prop;
	ta=this.fx.ta;
	this.fi=fi;
	fex=this.fx.fi;
	name=this.fx.filename;
	vi=fac.vi;
	n=1;
	}



/**
 * Swaps every repl for with and keeps the length: "a/b/c" with '/' to '\\' gives "a\\b\\c".
 */
public String cleanPath(String dd, char repl, char with)
	{
	int j;
	StringBuffer bec=new StringBuffer(dd);
	int len=dd.length();
	for (j=0;j<len;j++)
		{
		if (dd.charAt(j)==repl)
			{
			bec.setCharAt(j,with);
			}
		}
	return bec.toString();
	}


/**
 * With no target, writes "_temp.html" in the folder of the editor's file, or in stset[0] when
 * there is none, and then opens it in the browser. With a given target it only writes the file.
 */
public void export(File temp)
	{
	int useMrFusion=1,callBrws=0;
	String pa,sav="";
	if (temp==null)
		{
		callBrws=1;
		if (fex!=null)
			dir=cleanPath(fex.getParent(),'/',prop.SEPc1);
		else 
			dir=cleanPath(prop.stset[0],'/',prop.SEPc1);
		temp=new File(dir+prop.SEP1+"_temp.html");
		}
	else 
		dir=temp.getParent();
	pa=temp.getParent();
	sav=temp.getName();
	// A bare name with no parent is kept alone in fx.temp, except for job 6.
	if ((pa==null) && (job!=6))
		{
		fx.temp=sav;
		}
	else fx.temp=pa+prop.SEP1+sav;

	fwri=new CharArrayWriter();
if (useMrFusion==1)
	{
	try
		{
		prw=new PrintWriter(new FileWriter(temp));
		// The text is buffered in fwri, then MrFusion converts it into the file, given the path
		// with forward slashes.
		ta.write(fwri);
		fwri.flush();
		fwri.close();
		fac.xml.MrFusion(fwri,prw,cleanPath(fx.temp,'\\','/'));
		prw.flush();
		prw.close();
		if (callBrws==1) fac.io.callBrowser(fx.temp);
		}
	catch(Exception e) {pf("1:"+e.toString());if (prw!=null) prw.close();}
	}
else
	{
	try
		{
		prw=new PrintWriter(new FileWriter(temp));
		ta.write(prw);
		fwri.close();
		prw.flush();
		prw.close();
		if (callBrws==1) fac.io.callBrowser(fx.temp);
		}
	catch(Exception e) {pf("1:"+e.toString());}
	}
	SwingUtilities.invokeLater(go);
	}


/**
 * Opens mpath/examples/mexpp[n] in the viewer. It is shown in the panel when cbset[mozpan] is
 * nonzero.
 */
public void formview(int n)
{
prop=fac.prop;
boolean panel=false;
if (prop.cbset[prop.mozpan]!=0) panel=true;
s2=prop.SEP1+prop.mexpp[n];
ss=prop.mpath+prop.SEP1+"examples"+s2;
File example=new File(ss);
vi.formView(example,panel);
}

public void openfile(File file)
  {
  dir=file.getParent();
  // justBuilding stays at 1 from here until loading finishes in the finally block, or fails.
  fx.justBuilding=1;
  // Job 1 keeps the current filename. The other open jobs save it as oldnam and take the new
  // file's name.
  if(job!=1)
    {
    fx.oldnam=fx.filename;
    fx.filename=file.getName();
	}
   FileReader fr=null;
   try
    {
	ta.getCaret().setVisible(false);
	ta.setCaretPosition(0);
    fr=new FileReader(file);
	sb=new StringBuffer();
	bread=new BufferedReader(fr);
	String line;
	while (bread.ready())
		{
		line=bread.readLine();
		// Each line gets '\n', so line endings become '\n' and a last line gains one.
		sb.append(line);
		sb.append('\n');
		}
	bread.close();
    }
  catch(IOException ioe)
    {
    JOptionPane.showMessageDialog(null,"File "+fx.filename+" not found.","ERROR",JOptionPane.ERROR_MESSAGE);
    // Nothing of a file that could not be read to its end is loaded, and the editor takes edits
    // again.
    try{if(fr!=null)fr.close();}catch(IOException ce){}
    fr=null;
    fx.justBuilding=0;
    }
  finally
    {
    // Runs only when the whole file was read.
    if(fr != null){
      try
		{
		bread.close();
		// Only jobs below 6 show "File loaded.". Job 9 takes its name from tnam.
		if (job<6) fx.message.setText("File loaded.");
		if (job==9)
			{
			fx.filename=fx.tnam;
			fx.job=9;
			}
		final String cont=sb.toString();
		// The tab is added and the text set on the event thread, whose painting takes the
		// document's lock.
		SwingUtilities.invokeAndWait(new Runnable(){public void run(){if (job>7) fac.addEd(fx);ta.setText(cont);ta.setCaretPosition(0);}});
		// An editor in slot 1 becomes the active one.
		if (fx.slot==1)
			{
			fac.setActEd(fx);
			}
		fac.checkExport(cont);
		// The editor's undo listener took the loaded text; it is not to be undone.
		fx.unm.discardAllEdits();
		fx.uac.update();
		fx.rac.update();
		// Job 7 leaves the recorded modification time unchanged.
		if (job!=7) fx.lacc=file.lastModified();
		if (n==1) fx.fi=file;
		fx.job=job;
			fx.sav=true;
			fac.setSave(true);
			fx.justBuilding=0;
		}
      catch(Exception ioe){}
      }
    }
  }


public void pf(String s)
{
System.out.println("FxAct:"+s);
}

public void run()
{
switch(job)
	{
	case 1:openfile(fi);break;
	case 2:savefile(fi);break;
	case 3:export(fi);break;
	case 4:validate();break;
	case 5:validate2();break;
	case 6:formview(arg);break;
	case 7:openfile(fi);break;
	case 8:openfile(fi);break;
	case 9:openfile(fi);break;
	case 10:savebk(fi);break;
	default:break;
	}
// Queued even when the job failed.
SwingUtilities.invokeLater(go);
}

/**
 * Writes the text unchanged to the given file. A failure is only logged.
 */
public void savebk(File fi)
{
OutputStreamWriter osw=null;
try
	{
	osw=new FileWriter(fi);
	ta.write(osw);
	osw.close();
	}
catch(IOException ioe)
	{
	pf("10:"+ioe.getMessage());
	try{if(osw!=null)osw.close();}catch(IOException ce){}
	}
}

public void savefile(File file)
	{
	OutputStreamWriter osw=null;
	dir=file.getParent();
	fx.oldnam=fx.filename;
	fx.filename=file.getName();
	// A name with no dot, or with its first dot at index 0, gets ".xhtml": "page" becomes
	// "page.xhtml".
	if (fx.filename.indexOf(".")<1) fx.filename=fx.filename+".xhtml";
	try
		{
		osw=new FileWriter(dir+prop.SEP1+fx.filename);
		ta.write(osw);
		}
	catch(IOException ioe)
		{
		JOptionPane.showMessageDialog(null,"File Not Saved","ERROR",JOptionPane.ERROR_MESSAGE);
		// A writer that failed is closed here, and the editor is not reported saved.
		try{if(osw!=null)osw.close();}catch(IOException ce){}
		osw=null;
		}
	finally
		{
		if (osw!=null)
			try
				{
				osw.close();
				fx.message.setText("File saved.");
				fac.titleChg(fx,true);
				fx.lacc=file.lastModified();
				fx.job=job;
				}
			catch(IOException ioe){}
		}
	}
	
/**
 * A result starting with '#' counts as success. Otherwise the messages collected in fac.xml.verr
 * are sent to fac.errcon.
 */
public void validate()
	{
	String msg;
	fwri=new CharArrayWriter();
	try
		{
		ta.write(fwri);
		fwri.flush();
		fwri.close();
		res=fac.xml.IBMvalidateXML(fwri,false);
		if (res.startsWith("#"))
			{
			msg="Document "+"\""+fx.filename+"\""+" is wellformed.";
			fac.errcon(msg);
			}
		else
			{
			if (fac.xml.verr.size()>0)
				{
				// Prints at most the first cbset[parserr] errors.
				for (int ie=0;ie<prop.cbset[prop.parserr] && ie<fac.xml.verr.size();ie++)
					{
					fac.errcon((String)fac.xml.verr.elementAt(ie));
					}
				}
			}
		}
	catch(Exception e) {pf("8:"+e.getMessage());}
	}
	
/**
 * Same as validate, but passes true to the parser and reports the document as valid.
 */
public void validate2()
	{
	String msg;
	fwri=new CharArrayWriter();
	try
		{
		ta.write(fwri);
		fwri.flush();
		fwri.close();
		res=fac.xml.IBMvalidateXML(fwri,true);
		if (res.startsWith("#"))
			{
			msg="Document "+"\""+fx.filename+"\""+" is valid.";
			fac.errcon(msg);
			}
		else
			{
			if (fac.xml.verr.size()>0)
				{
				// Same cap on reported errors as in validate.
				for (int ie=0;ie<prop.cbset[prop.parserr] && ie<fac.xml.verr.size();ie++)
					{
					fac.errcon((String)fac.xml.verr.elementAt(ie));
					}
				}
			}
		}
	catch(Exception e) {pf("9:"+e.getMessage());}
	}
}

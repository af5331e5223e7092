/*
 * Turns an XML or XHTML document into a single HTML page that inlines the engine's JavaScript, or
 * into an HTML report of the parse errors. The constructors load script and attribute tables from
 * files under engpath. buildjs resets the per-run inclusion flags, picks a document handler by
 * sniffing the input header, and parses with an EntityHandler collecting errors. It then writes
 * the output: fixed header text, engine scripts with marker lines swapped for generated content,
 * or the error tables. setfiles marks scripts for inclusion during a run, and makefiles emits the
 * marked ones in files.js order.
 */
package org.peltalia.fuser;

import com.ibm.xml.parsers.ValidatingSAXParser;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;

public class Fuser extends ValidatingSAXParser
{
  /**
   * Maps each script id from files.js to {file, dependency id, default flag, stripped script}.
   */
  Hashtable files=new Hashtable();
  /**
   * Ids in file order; a Hashtable keeps no order, so makefiles and resetfiles walk this list to
   * emit scripts in that order.
   */
  Vector filesvec=new Vector();
  /**
   * Per-run inclusion flag for each id, stored as the strings "true" or "false"; resetfiles seeds
   * it and setfiles raises entries.
   */
  Hashtable filesinc=new Hashtable();
  /**
   * attr ids mapped to Vectors of their quoted values, filled by getattr.
   */
  Hashtable attrs=new Hashtable();
  public String rootpath;
  public  String engpath;
  public FuserHandler xmlhandler=null;
  EntityHandler enthandler=null;
  boolean panel=true;
  /**
   * When false, the lines kept from a script are joined with no separator.
   */
  boolean lines=false;

  public Fuser(String path)
  {
    rootpath=path;
    // engpath must be set before getfiles and getattr, which read files beneath it; their
    // exceptions are only printed, which can leave the tables partly or wholly empty.
    engpath=rootpath+"/engine";
    try{
      getfiles(new File(engpath+"/base/files.js"));
    }catch (Exception e){System.err.println("Fuser: "+e);}
    try{
    getattr(new File(engpath+"/base/attr.js"));
    }catch (Exception e){System.err.println("Fuser: "+e);}
  }

  public Fuser(String path, boolean parm)
  {
    rootpath=path;
    engpath=rootpath+"/engine";
    try{
      getfiles(new File(engpath+"/base/files.js"));
    }catch (Exception e){System.err.println("Fuser: "+e);}
    try{
    getattr(new File(engpath+"/base/attr.js"));
    }catch (Exception e){System.err.println("Fuser: "+e);}
    // parm decides whether panel.js is inlined at the panel marker.
    panel=parm;
  }

  /**
   * Parses the input, then writes either the assembled page or an error report to out and closes
   * out. errord makes validation errors block the page, while fatal errors always do. Returns true
   * only if no fatal row was collected, regardless of errord.
   */
  public boolean buildjs(BufferedReader in,PrintWriter out,String localpathdes, boolean errord)throws java.io.IOException,org.xml.sax.SAXException
  {
    String line="";
    String panel2="";
    reset();
    // Inclusion flags go back to the files.js defaults so that marks made during a previous run
    // don't carry over.
    resetfiles();

    // Runs before the InputSource wraps the reader, because checkfml rewinds the reader to its
    // mark and the parser must see the input from the start.
    boolean fml=checkfml(in);
    InputSource input=new InputSource(in);

    // An XHTML-FML document gets FuserHandler; any other document gets HTMLHandler, and a
    // successful run then writes only its restr text.
    if (fml)
      xmlhandler=new FuserHandler();
    else
      xmlhandler=new HTMLHandler();

    if (enthandler==null){
      enthandler=new EntityHandler();
    }
    xmlhandler.setFuser(this);
    // setFuser clears the error rows and the doctype flag, so a reused EntityHandler starts each
    // run empty.
    enthandler.setFuser(this);

    setDocumentHandler(xmlhandler);
    setDTDHandler(xmlhandler);
    setErrorHandler(enthandler);
    setEntityResolver(enthandler);
    useDefaultValidationHandler();

    parse(input);
    line="";


    // Written in every branch, ahead of the peltalia.txt text.
    out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\" \"http://www.w3.org/TR/REC-html40/loose.dtd\">");

    File engfile=new File(engpath+"/peltalia.txt");
    BufferedReader bufr=new BufferedReader(new FileReader(engfile));
    while (bufr.ready()) {
      out.println(bufr.readLine());
    }
    bufr.close();

    // The page is built when no fatal row was appended and either no error row was appended or
    // errord is false; otherwise the report below lists the rows.
    if (enthandler.fatalerr=="" & (enthandler.errorerr=="" | !errord)) {
      if (fml) {
      out.println("<html>");
      out.println("<head>");
      out.println(xmlhandler.filtags.get("title"));
      out.println(xmlhandler.filtags.get("meta"));
      out.println("</head>");
      out.println("<script language='JavaScript1.2'>");
      out.println("<!--");
      out.println("var orgPath = 'file://"+localpathdes+"/';");
      out.println("var localImgPath = 'file://"+engpath+"/images/';");
      out.println("var serverImgPath = 'http://www.webforms.example/engine/images/';");

      //copy panel
      if (panel) {
        engfile=new File(engpath+"/panel.js");
        bufr=new BufferedReader(new FileReader(engfile));

        while (bufr.ready()) {
          line=bufr.readLine().trim();
          // Drops blank lines and lines that start with // after trimming; a // later in a line is
          // kept.
          if (!line.startsWith("//") & !line.equals("")) {
            panel2+=line;
            if (lines) panel2+="\n";
          }
        }
        bufr.close();
      }

      engfile=new File(engpath+"/peltalia.js");
      bufr=new BufferedReader(new FileReader(engfile));

      while (bufr.ready()) {
        line=bufr.readLine().trim();

        // Marker lines are replaced rather than copied. The datasheet marker becomes the included
        // file scripts, the handler's restr text and the mainstyle/mainbody assignments. The panel
        // marker becomes panel2, which is empty when panel is false.
        if (line.indexOf("//--con-datasheet--//")>-1) {
          out.println(makefiles()+xmlhandler.restr());
          out.println("mainstyle = '"+xmlhandler.filtags.get("style")+"';");
          out.println("mainbody = '"+xmlhandler.filtags.get("body")+"';");
        } else if (line.indexOf("//--panel--//")>-1) {
          out.println(panel2);
        } else {
          if (!line.startsWith("//") & !line.equals("")) {
            out.println(line);
          }
        }

      }
      bufr.close();

      out.println("//-->");
      out.println("</script>");
      out.println("<noscript>");

      engfile=new File(engpath+"/noscript.html");
      bufr=new BufferedReader(new FileReader(engfile));

      while (bufr.ready()) {
        out.println(bufr.readLine().trim());
      }
      bufr.close();

      out.println("</noscript>");
      out.println("</html>");
      } else {
        out.println(xmlhandler.restr());
      }
    } else {
      out.println("<html xmlns=\"http://www.w3.org/TR/xhtml1/transitional\">");
      out.println("  <head><title>Webforms XHTML Validation Message</title>             ");
      out.println("    <style type=\"text/css\">");
      out.println("      DIV {margin-left:30}");
      out.println("      H1,H2 {font-family:Verdana, Arial, Helvetica, sans-serif; font-weight:600; color:#990000}");
      out.println("      P {font-family:Verdana, Arial, Helvetica, sans-serif; font-weight:300; text-align:left}");
      out.println("      TH {font-family:Verdana, Arial, Helvetica, sans-serif; font-weight:600; color:#DDDDDD; text-align:left; background-color:#990000; margin-left:10; }");
      out.println("      TD {font-family:Verdana, Arial, Helvetica, sans-serif; font-weight:300; background-color:#DDDDDD; margin-left:10}");
      out.println("      TD.left {text-align:center}");
      out.println("      TH.left {text-align:center}");
      out.println("      P.copy {font-size:0.7em; text-align:center}");
      out.println("      .b {font-size:0.7em;  font-weight:600; text-align:center}");
      out.println("      .l {font-size:0.7em;  font-weight:300; text-align:left}");
      out.println("    </style></head>");
      out.println("  <body><div><h1 align=\"center\">The following errors occurred in the document</h1>");
      out.println("    <p>To get valid XHTML, you will have to fix the errors prompted within the next lines.<br /> For further information on XHTML, please visit <span style=\"font-weight:600\">WEBFORMS.EXAMPLE</span> (<a href=\"http://www.webforms.example/index.html\">http://www.webforms.example</a>).</p>");
      // Each table appears only when its rows string is non-empty.
      if (enthandler.fatalerr!="") {
        out.println("    <table width=\"98%\" border=\"0\">");
        out.println("      <tr>");
        out.println("        <th width=\"50\" class=\"left\">type</th>");
        out.println("        <th width=\"20\" class=\"left\">line</th>");
        out.println("        <th width=\"20\" class=\"left\">col</th>");
        out.println("        <th width=\"100%\">message</th>");
        out.println("      </tr>");
        out.println(enthandler.fatalerr);
        out.println("    </table>");
      }
      out.println("    <p>");
      if (enthandler.errorerr!="") {
        out.println("    <table width=\"98%\" border=\"0\">");
        out.println("      <tr>");
        out.println("        <th width=\"50\" class=\"left\">type</th>");
        out.println("        <th width=\"20\" class=\"left\">line</th>");
        out.println("        <th width=\"20\" class=\"left\">col</th>");
        out.println("        <th width=\"100%\">message</th>");
        out.println("      </tr>");
        out.println(enthandler.errorerr);
        out.println("    </table>");
      }
      out.println("    <table width=\"98%\" border=\"0\" style=\"margin-top:25\">");
      out.println("      <tr>");
      out.println("        <td class=\"b\">fatal</td>");
      out.println("        <td class=\"l\">");
      out.println("          Fatal errors must be fixed. As soon as you have fixed all \"fatal\" messages, your document is <em>wellformed</em>.");
      out.println("        </td>");
      out.println("      </tr>");
      out.println("      <tr>");
      out.println("        <td class=\"b\">error</td>");
      out.println("        <td class=\"l\">");
      out.println("          After fixing all errors, your document is a <em>valid</em> document instance as specified in the DTD (Document Type Definition).");
      out.println("        </td>");
      out.println("      </tr>");
      out.println("    </table>");
      out.println("    <p class=\"copy\">");
      out.println("      copyright &copy; 1999 <a class=\"nav2\" href=\"http://www.examplesoftware.example\">Example Software Ltd</a> all rights reserved<br />");
      out.println("      feedback to <a class=\"nav2\" href=\"http://www.webforms.example/feedback/index.xhtml\">The Webforms Team</a><br />");
      out.println("    </p>");
      out.println("    </div>");
      out.println("  </body>");
      out.println("</html>");
    }

    out.flush();
    out.close();

    if (enthandler.fatalerr=="")
      return true;
    else
      return false;
  }

  //looks for the FML doctype within the first three lines
  private boolean checkfml(BufferedReader br)throws java.io.IOException
  {
    // The parser later reads from the mark, so everything read here must stay within the
    // 2048-character read-ahead limit.
    br.mark(2048);
    // The lines are read from the first 2048 characters alone, so reset stays within the mark.
    char[] head=new char[2048];
    // read returns -1 at end of input, and Math.max turns that into an empty reader instead of a
    // negative length.
    BufferedReader hr=new BufferedReader(new CharArrayReader(head,0,Math.max(br.read(head),0)));
    String tmp=hr.readLine();
    // A missing line comes back null and concatenates as the text "null"; empty input gives
    // "nullnullnull", which lacks the marker and yields false.
    tmp+=hr.readLine();
    tmp+=hr.readLine();
    br.reset();

    if (tmp.indexOf("XHTML-FML")!=-1)
      return true;
    else
      return false;
  }

  //reads attr["name"] = ["...", ...]; entries into attrs
  private void getattr(File tmpf) throws FileNotFoundException,IOException
  {
    String tmp="";
    String ident="";
    Vector vec=new Vector();
    int ab=0;
    int ae=0;
    BufferedReader bufr=new BufferedReader(new FileReader(tmpf));
    while (bufr.ready()) {
      tmp=bufr.readLine();
      ab=0;
      ae=0;
      // Only lines containing a quote count, and each contributes one value; for attr["align"] =
      // ["left", the id is align and the value is left.
      if (tmp.indexOf('\"')!=-1) {
        ab=0;
        if (tmp.startsWith("attr[")) {
          ab=tmp.indexOf('\"')+1;
          ae=tmp.indexOf('\"',ab);
          ident=tmp.substring(ab,ae);
        }
        ab=tmp.indexOf('\"',ae+1)+1;
        vec.addElement(tmp.substring(ab,tmp.indexOf('\"',ab)));

        // A line containing "];" closes the entry: the values so far are stored under the last id
        // seen, and a fresh Vector starts the next entry.
        if (tmp.indexOf("];")>0) {
          attrs.put(ident,vec);
          vec=new Vector();
        }
      }
    }
    bufr.close();
  }

  //reads files["id"] entries: file, dependency, default inclusion; [3] holds the stripped script
  private void getfiles(File tmpf) throws FileNotFoundException,IOException {
    String tmp="";
    String ident="";
    String[] info=new String[5];
    int ab=0;
    int ae=0;
    BufferedReader bufr=new BufferedReader(new FileReader(tmpf));
    while (bufr.ready()) {
      tmp=bufr.readLine();
      // Reads four quoted strings: id, file path under engpath, dependency id and default flag.
      // For example, files["b"] = ["b.js","a","false"] gives id b, which depends on a and is off
      // by default.
      if (tmp.startsWith("files[")) {
        ab=tmp.indexOf('\"')+1;
        ae=tmp.indexOf('\"',ab);
        ident=tmp.substring(ab,ae);
        ab=tmp.indexOf('\"',ae+1)+1;
        ae=tmp.indexOf('\"',ab);
        info[0]=tmp.substring(ab,ae);
        ab=tmp.indexOf('\"',ae+1)+1;
        ae=tmp.indexOf('\"',ab);
        info[1]=tmp.substring(ab,ae);
        ab=tmp.indexOf('\"',ae+1)+1;
        ae=tmp.indexOf('\"',ab);
        info[2]=tmp.substring(ab,ae);
        info[3]="";

        File engfile=new File(engpath+"/"+info[0]);
        // A listed file that can't be opened throws out of getfiles, so the constructor loads no
        // entries after that one.
        BufferedReader bufr2=new BufferedReader(new FileReader(engfile));
        while (bufr2.ready()) {
          tmp=bufr2.readLine().trim();
          if (!tmp.startsWith("//") & !tmp.equals("")) {
            info[3]+=tmp;
            if (lines) info[3]+="\n";
          }
        }
        bufr2.close();

        // info is reused for every line, so it is cloned; storing it directly would leave every id
        // sharing the last entry's values.
        files.put(ident,info.clone());
        filesvec.addElement(ident);
      }
    }
    bufr.close();
  }

  private String makefiles() {
    String vname="";
    String tmp="";
    StringBuffer sb=new StringBuffer();
    String[] info=new String[5];
    Enumeration tmpenum=null;
    tmpenum=filesvec.elements();
    while (tmpenum.hasMoreElements()) {
      vname=(String)tmpenum.nextElement();
      tmp=(String)filesinc.get(vname);
      // resetfiles puts a flag for every id in filesvec, so once buildjs has called it, get
      // returns a string here.
      if (tmp.equals("true")) {
        info=(String[])files.get(vname);
        sb.append(info[3]+"\n");
      }
    }
    return sb.toString();
  }

  private void resetfiles() {
    String vname="";
    String[] info=new String[5];
    Enumeration tmpenum=null;
    tmpenum=filesvec.elements();
    while (tmpenum.hasMoreElements()) {
      vname=(String)tmpenum.nextElement();

      info=(String[])files.get(vname);
      filesinc.put(vname,info[2]);
    }
  }

  public void setHandler(HandlerBase eh) {
    // The cast requires an EntityHandler; buildjs only creates its own when none is set, so a
    // handler given here is reused.
    enthandler=(EntityHandler)eh;
  }

  //marks a file and its dependencies as included
  public void setfiles(String rel) {
    String[] info=new String[5];


    // An empty dependency id ends the recursion. Only ids whose files.js default is "false" are
    // touched, and their dependency is marked first: with b depending on a and a depending on "",
    // setfiles("b") marks a, then b.
    if (!rel.equals("")) {
      info=(String[])files.get(rel);

      if (info[2].equals("false")) {
        setfiles(info[1]);
        filesinc.put(rel,"true");
      }
    }
  }

}

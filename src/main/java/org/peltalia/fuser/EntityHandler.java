/*
 * Collects SAX parse errors as HTML table rows and resolves external DTDs from a local directory
 * during a Fuser parse. Fuser registers one instance as both error handler and entity resolver. It
 * calls setFuser before each parse, which clears the collected rows and the doctype flag. The
 * first entity lookup also writes a doctype line into the Fuser's xmlhandler, so that handler must
 * be set before parsing starts.
 */
package org.peltalia.fuser;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Array;

import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EntityHandler extends HandlerBase
{
  /**
   * Rows appended by fatalError and error, each a <tr> built by makeerr; Fuser treats any appended
   * fatal row as a failed build.
   */
  public String fatalerr="";
  public String errorerr="";
  public Fuser fuser;
  /**
   * Set once the doctype has been written, so later entity lookups in the same parse don't emit it
   * again.
   */
  public boolean fent=false;

  boolean logfatal=true;
  boolean logerror=true;

  public EntityHandler()
  {
  }

    //**SAX ERROR HANDLING
    public void error(SAXParseException e) throws SAXException
    {
        if (logerror) errorerr+=makeerr(e,"error");
    }

    //**SAX ERROR HANDLING
    public void warning(SAXParseException e) throws SAXException
    {
    }

    //**SAX ERROR HANDLING
    public void fatalError(SAXParseException e) throws SAXException
    {
        if (logfatal) fatalerr+=makeerr(e,"fatal");
    }

    //**SAX ERROR HANDLING
    public String makeerr(SAXParseException e,String type)
    {
      String error="";
      error="<tr><td class=\"left\">"+type+"</td>";
      error+="<td class=\"left\">"+e.getLineNumber()+"</td>";
      error+="<td class=\"left\">"+e.getColumnNumber()+"</td>";
      error+="<td><pre>"+replt(e.toString())+"</pre></td></tr>\n";

      return error;
    }

    //**SAX ERROR HANDLING
    //escapes '<' as &lt;
    public String replt(String text)
    {
        char[] a=text.toCharArray();
        // Each '<' grows to four characters, so four times the input length covers the worst case;
        // for "a<b", k ends at 6 and the result is "a&lt;b".
        char[] b=new char[Array.getLength(a)*4];
        int k=0;
        for (int i=0;i<Array.getLength(a);i++) {
          if (a[i]!='<') {
            b[k++]=a[i];
          } else {
            b[k++]='&';
            b[k++]='l';
            b[k++]='t';
            b[k++]=';';
          }
        }
        return new String(b,0,k);
    }

    //**SAX ERROR HANDLING
    //emits the doctype once, then loads the DTD from the local /www/dtd copy
    public InputSource resolveEntity(String publicid, String systemid)
                    throws SAXException
    {
      FileReader inputstream;
      String dtd="";

      //doctype
      if (!fent) {
        dtd="<!DOCTYPE html ";
        if (publicid!=null) dtd+="PUBLIC \""+publicid+"\"";
        else dtd+="SYSTEM";

        if (systemid!=null) dtd+=" \""+systemid+"\"";
        dtd+=">";
        fuser.xmlhandler.addhtml(dtd);
        fent=true;
      }

      // Keeps the last path segment with its slash, so ".../loose.dtd" becomes "/loose.dtd" and is
      // looked up as "/www/dtd/loose.dtd".
      dtd=systemid.substring(systemid.lastIndexOf("/"));

      File file1 = new File("/www/dtd"+dtd);
      if (file1.exists() & file1.isFile()) {
        try {
          inputstream = new FileReader(file1);
          return (new InputSource(inputstream));
        } catch (Exception exception) {

        }
      }
      // Null when the local file is missing or can't be opened, which under SAX leaves the parser
      // to resolve the system id itself.
      return null;
    }

    public void setFuser(Fuser fuser1)
    {
      fuser = fuser1;
      errorerr="";
      fatalerr="";
      fent=false;
    }
}

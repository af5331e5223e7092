/*
 * Turns a SAX parse of an XML page into script source that rebuilds the page as nested constructor
 * calls inside a groups array. Tags listed in fmltags become calls like new _Box('attr',new
 * Array(...)), and all other markup and text goes out as quoted strings grouped in new _Html( new
 * Array(...)) runs. Each line is built in strline and moved to str by newline(), while stripl and
 * stripline trim trailing separators when a group closes. setFuser must run before parsing, since
 * it creates both buffers and loads fmltags.
 */
package org.peltalia.fuser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class FuserHandler extends HandlerBase {

	/**
	 * Finished output; newline() appends each completed line here.
	 */
	public StringBuffer		str;
	StringBuffer			strline;
	String					indent		= "";
	String					filkey		= "";

	/**
	 * True while a new _Html( new Array( run is open in strline and still needs its closing )),.
	 */
	boolean					html		= false;
	boolean					ftempl		= false;
	/**
	 * Inside a template element newline() writes each line as a quoted, escaped string; ftempl
	 * lets the template's own opening line out unquoted once.
	 */
	boolean					templ		= false;
	public boolean			fml			= false;
	/**
	 * fil means text is being appended to filtags under filkey; kill keeps text written through
	 * addhtml out of the output, though collection into filtags still happens.
	 */
	public boolean			fil			= false;
	public boolean			kill		= false;

	/**
	 * setFuser replaces this with fuser.attrs; each value is cast to a Vector of attribute names
	 * whose values become constructor arguments in that order.
	 */
	public Hashtable fmltags = new Hashtable();
	public Hashtable filtags = new Hashtable();
	public Hashtable killtags = new Hashtable();
	public Hashtable singlehtml = new Hashtable();


	public Fuser				fuser;

	public FuserHandler() throws FileNotFoundException, IOException {

		singlehtml.put("br", "br");
		singlehtml.put("hr", "hr");
		killtags.put("script", "");
		killtags.put("object", "");
		killtags.put("applet", "");
	}


	private void add(String add) {
		strline.append(add);
	}


	public void addfml(String name, AttributeList a) {

		fuser.setfiles(name);

		StringBuffer conbuf = new StringBuffer(100);

		String val = "";
		Vector vec = (Vector) fmltags.get(name);

		// For name box, vec [title, color] and only title="Hi" set, this builds new
		// _Box('Hi','',new Array(  with two trailing spaces.
		conbuf.append("new _" + name.substring(0, 1).toUpperCase() + name.substring(1, name.length())
				+ "(");

		for (int i = 0; i < vec.size(); i++) {

			val = a.getValue((String) vec.elementAt(i));

			if (val == null) {
				val = "";
			}

			conbuf.append("'" + convline(val) + "',");
		}

		conbuf.append("new Array(  ");

		chind(true);

		if (html) {
			closehtml();
		}

		// The call starts on its own line, after any open text run is closed.
		newline();
		add(indent + conbuf.toString());

		if (name.equals("template")) {
			templ = true;
			ftempl = true;
		}
	}

	public void addhtml(String str) {

		String text = str.replace('\n', ' ');

		// Whitespace-only text keeps one space so it still separates words.
		if (text.trim().length() == 0) {
			text = " ";
		}

		if (fil) {
			filtags.put(filkey, filtags.get(filkey) + convline(text));
		}

		if ((text.length() > 0) & !kill) {

			// Past 200 characters the run is closed and the next text opens a fresh _Html group on
			// a new line.
			if ((html)&(strline.length() > 200)) {
				closehtml();
			}

			if (!html) {
				openhtml();
			}

			add("'" + convline(text) + "',");
		}
	}

	public void characters(char[] chars, int start, int end) throws SAXException {

		String ret = new String(chars, start, end);

		addhtml(replt(ret));
	}

	private void chind(boolean open) {

	}

	private void closefml(String name) {

		if (html) {
			closehtml();
		}

		if (templ) {
			stripline();
		}

		newline();
		// Removes the comma after the last child, or for a childless element one of the two spaces
		// after new Array(, so the list ends cleanly before )),.
		stripl();
		add(indent + ")),");

		if (name.equals("template")) {
			templ = false;
			stripl();
		}

		chind(false);
	}

	private void closehtml() {

		// 'a','b', loses its final comma before the run is closed.
		stripline();
		add(")),");
		chind(false);
		html = false;
	}

	/** Escapes backslashes and single quotes for use inside a single-quoted script string. */
	private String convline(String str) {

		String ret = "";

		if (str.indexOf('\'') >= 0 || str.indexOf('\\') >= 0) {
			for (int i = 0; i < str.length(); i++) {

				if (str.charAt(i) == '\\') {
					ret = ret + "\\\\";
				} else if (str.charAt(i) == '\'') {
					ret = ret + "\\'";
				} else {
					ret = ret + str.charAt(i);
				}
			}

			return ret;
		}

		return str;
	}

	public void endDocument() throws SAXException {

		if (html) {
			closehtml();
		}

		// Flushes the last line, drops its trailing comma and closes the groups array with );.
		newline();
		stripl();
		add(");");
		newline();
	}

	public void endElement(String name) throws SAXException {

		String name2 = name.toLowerCase();

		// A name containing x: loses its first two characters, so x:box is handled as box.
		if (name2.indexOf("x:")>-1) {
			name2 = name2.substring(2,name2.length());
		}
		
		// The title gets its suffix once, after all of its text.
		if (fil && filkey.equals("title") && name2.equals("title")) {
			addhtml(" - Peltalia");
		}

		// br and hr get no end tag, because their start tag was already written self-closing.
		if (!fmltags.containsKey(name2)) {

			if (!singlehtml.containsKey(name2)) {
				addhtml(makehtml("/" + name2));
			}

		} else {
			closefml(name2);
		}

		if (filtags.containsKey(name2)) {
			fil = false;
		}

		if (killtags.containsKey(name2)) {
			kill = false;
		}
	}

	private String makehtml(String name) {
		String ret;

		ret = "<" + name;

		if (singlehtml.containsKey(name)) {
			ret = ret + " /";
		}

		ret = ret + ">";

		return ret;
	}

	private String makehtml(String name, AttributeList list) {

		String ret;

		ret = "<" + name;

		if (list.getLength() > 0) {
			for (int i = 0; i < list.getLength(); i++) {
				ret = ret + " " + list.getName(i) + "=\"" + attrval(list.getValue(i))
						+ "\"";
			}
		}

		if (singlehtml.containsKey(name)) {
			ret = ret + " /";
		}

		ret = ret + ">";

		return ret;
	}

	/** Encodes an attribute value for use inside a double-quoted HTML attribute. */
	private String attrval(String val) {

		if (val == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer(val.length());

		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);

			if (c == '&') {
				buf.append("&amp;");
			} else if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '"') {
				buf.append("&quot;");
			} else {
				buf.append(c);
			}
		}

		return buf.toString();
	}

	private void newline() {

		// Template lines are escaped and quoted so the whole template body becomes string
		// arguments.
		if ((!templ) | ftempl) {
			str.append(strline.toString());
		} else {
			str.append("'" + convline(strline.toString()) + "', ");
		}

		if (ftempl) {
			ftempl = false;
		}

		str.append("\n");

		strline = new StringBuffer(100);
	}

	public void notationDecl(String n, String v, String s) {
	}

	private void openhtml() {

		newline();
		chind(true);
		add(indent + "new _Html( new Array(");
		html = true;
	}

	public void processingInstruction(String target, String data) {
	}

	public String replt(String tagtext) {
		// Only a chunk that is exactly one of these characters is replaced; longer text containing
		// them passes unchanged.
		if (tagtext.equals("<")) {
			return "&lt;";
		} else if (tagtext.equals("\u00A0")) {
			return "&nbsp;";
		} else if (tagtext.equals("&")) {
			return "&amp;";
		} else {
		    return tagtext;
		}
	}

	public String restr() {
		return str.toString();
	}

	public void setFuser(Fuser fuser) {

		this.fuser = fuser;
		fmltags = this.fuser.attrs;

		// Empties the four collection slots and resets every buffer and flag, so one handler can
		// parse another document.
		filtags.put("style", "");
		filtags.put("meta", "");
		filtags.put("body", "");
		filtags.put("title", "");

		str = new StringBuffer(100);
		strline = new StringBuffer(100);
		indent = "";
		filkey = "";

		html = false;
		ftempl = false;
		templ = false;

		fml = false;
		fil = false;
		kill = false;
	}

	public void startDocument() throws SAXException {

		// Opens the groups array, then emits the XML declaration as the first text run.
		add("groups = new Array(");
		newline();
		addhtml("<?xml version=\"1.0\"?>");
		newline();

	}

	public void startElement(String name, AttributeList a) throws SAXException {

		String name2 = name.toLowerCase();

		if (name2.indexOf("x:")>-1) {
			name2 = name2.substring(2,name2.length());
		}
		
		if (killtags.containsKey(name2)) {
			kill = true;
		}

		if (filtags.containsKey(name2)) {

			fil = true;
			filkey = name2;
		}

		if (!fmltags.containsKey(name2)) {
			addhtml(makehtml(name2, a));
		} else {
			addfml(name2, a);
		}

		// For body only the start tag itself is collected, not its content.
		if (fil && filkey.equals("body")) {
			fil = false;
		}

	}

	private void stripl() {
		// Drops the last two characters, the final separator and the newline, then restores the
		// newline.
		if (str.length() > 2) {
			str = new StringBuffer(str.toString().substring(0,
					str.length() - 2) + "\n");
		}
	}

	private void stripline() {

		if (strline.length() > 1) {
			strline = new StringBuffer(strline.toString().substring(0, strline.length() - 1));
		}
	}

}

/*
 * Re-serializes the parsed document as indented HTML, one tag per line, indenting four more spaces
 * per nesting level. It overrides FuserHandler's SAX callbacks and addhtml, and its str, indent
 * and fuser fields hide the parent's, so none of the parent's script output is produced.
 * Consecutive text chunks are joined without line breaks through the cdata flag.
 */
package org.peltalia.fuser;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class HTMLHandler extends FuserHandler {

	public String				str	= "";

	private String				indent	= "";
	private String				last	= "";
	private boolean				cdata	= false;
	// HTML elements that have no end tag
	private String				voids	= " area base basefont br col frame hr img input isindex link meta param ";

	public Fuser				fuser;

	public HTMLHandler() throws FileNotFoundException, IOException {
	}

	public void addhtml(String text) {

		// Tag callbacks clear cdata first, so only text following text is joined; <p>Hi</p>
		// becomes a newline, <p>, a newline, four spaces and Hi, a newline, then </p>.
		if (cdata) {
			str = str + text;
		} else {
			str = str + "\n" + indent + text;
		}
	}

	public void characters(char[] chars, int start, int end) throws SAXException {

		// Clearing last makes an element that holds text always get its end tag.
		last = "";
		
		addhtml(replt(new String(chars, start, end)));

		cdata = true;
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String name) throws SAXException {

		cdata = false;

		String name2 = name.toLowerCase();

		// Each end must follow a matching start; with fewer than four spaces of indent this
		// throws.
		indent = indent.substring(0, indent.length() - 4);

		// last still names this element only when nothing came between its start and end, so an
		// empty element that HTML leaves without an end tag is written as its start tag alone.
		if (!last.equals(name2) || voids.indexOf(" " + name2 + " ") < 0) {
			addhtml(makehtml("/" + name2));
		}

		last = "";
	}

	private String makehtml(String name) {
		String ret;

		ret = "<" + name;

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

	public void notationDecl(String n, String v, String s) {
	}

	public void processingInstruction(String target, String data) {
	}

	public String restr() {
		return str;
	}

	/**
	 * Only str is reset; balanced start and end calls leave indent empty again.
	 */
	public void setFuser(Fuser fuser) {
		this.fuser = fuser;
		str = "";
	}

	/**
	 * Empty so the parent's groups wrapper is not written.
	 */
	public void startDocument() throws SAXException {
	}

	public void startElement(String name, AttributeList a) throws SAXException {

		cdata = false;

		String name2 = name.toLowerCase();

		last = name2;

		addhtml(makehtml(name2, a));

		indent = indent + "    ";
	}

}

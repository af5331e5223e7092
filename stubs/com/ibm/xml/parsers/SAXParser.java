/*
 * Stand-in for the IBM XML parser's non-validating SAX parser: a SAX1 Parser that hands the work
 * to the JDK's own SAX parser (JAXP). It checks well-formedness; the ValidatingSAXParser beside
 * it also validates against the document's DTD.
 */
package com.ibm.xml.parsers;

import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXParser extends XMLReaderAdapter {

	public SAXParser() {
		this(false);
	}

	SAXParser(boolean validating) {
		super(reader(validating));
	}

	static XMLReader reader(boolean validating) {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setValidating(validating);
			return f.newSAXParser().getXMLReader();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A fatal error has already gone to the ErrorHandler; parse then returns normally.
	 */
	public void parse(InputSource input) throws IOException, SAXException {
		try {
			super.parse(input);
		} catch (SAXParseException e) {
		}
	}

	public void reset() {
	}
}

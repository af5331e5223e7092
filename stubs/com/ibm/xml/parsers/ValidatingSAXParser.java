/*
 * Stand-in for the IBM XML parser's validating SAX parser: the SAXParser stand-in with the
 * JDK's DTD validation switched on.
 */
package com.ibm.xml.parsers;

public class ValidatingSAXParser extends SAXParser {

	public ValidatingSAXParser() {
		super(true);
	}

	public void useDefaultValidationHandler() {
	}
}

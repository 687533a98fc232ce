/*
 * Collects the character data that a SAX parse reports inside p elements. It appends each chunk to
 * one string, which getText returns after parsing. startElement and endElement switch the single
 * flag that characters checks.
 */
package com.solvalio.pdf.annotation.xfa;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CompositeBox extends DefaultHandler {
	
	private boolean inParagraph = false;
	private String text = "";
	
	public String getText() {
		return text;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		if( localName.equals("p")) {
			inParagraph = true;
		}
	}
	

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if( localName.equals("p")) {
			inParagraph = false;
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String( ch, start, length );
		// only text inside <p> elements is collected
		if( inParagraph ) {
			// A SAX parser may split one run of text across several characters calls, so each
			// chunk is appended to the text rather than replacing it.
			text += s;
		}
	}

}

package com.solvalio.pdf.annotation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a flat text dump of the parsed elements; attribute values and text are copied without
 * escaping.
 */
public class XmlDumpHandler extends DefaultHandler {
	private String xml = ""; //$NON-NLS-1$

	public String getXml() {
		return xml;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qname, Attributes atts) throws SAXException {
		// Each start tag is written as an open tag and the matching end tag is added in
		// endElement.
		xml += String.format("<%s ", localName); //$NON-NLS-1$
		if (atts.getLength() > 0) {
			for (int i = 0; i < atts.getLength(); i++) {
				xml += String.format("%s=\"%s\" ", atts.getLocalName(i), atts //$NON-NLS-1$
						.getValue(i));
			}
		}
		xml += ">"; //$NON-NLS-1$

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qname)
			throws SAXException {
		xml += String.format("</%s>", localName); //$NON-NLS-1$
	}


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String chars = new String(ch, start, length);
		// Text may arrive in several chunks per element, and each chunk is appended in order.
		xml += chars;
	}
}

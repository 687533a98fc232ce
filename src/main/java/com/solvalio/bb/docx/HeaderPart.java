package com.solvalio.bb.docx;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.HdrDocument;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.xmlbeans.XmlBeans;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;

/**
 * This class represents a header part of a word document.
 */
public class HeaderPart extends HeaderFooterPart2 {
	/**
	 * Constructor taking in the parent part and the Package Part.
	 * 
	 * @param parent
	 *            Part this part is related from.
	 * @param part
	 *            Package part to read in.
	 * 
	 * @throws StyleParseException
	 */
	public HeaderPart(POIXMLDocumentPart parent, PackagePart part) throws StyleParseException {
		super(parent, part);
	}

	/**
	 * This method reads in the XML and loads the CTHdrFtr object.
	 * 
	 * @param is
	 *            XML InputStream to read in.
	 * @return the CTHdrFtr that represents the header part. If the XML is
	 *         invalid, an empty CTHdrFtr is returned.
	 * 
	 * @throws XmlException
	 * @throws IOException
	 * 
	 * @see com.solvalio.bb.docx.HeaderFooterPart2#readHeaderFooter(java.io.InputStream)
	 */
	@Override
	protected CTHdrFtr readHeaderFooter(InputStream is) throws XmlException, IOException {
		// A malformed header does not stop the load; an empty header is used unless the
		// development check rethrows.
		try {
			HdrDocument doc = (HdrDocument) XmlBeans.getContextTypeLoader().parse(is, HdrDocument.type, null);
			return doc.getHdr();
		} catch (XmlException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));

			// Just return empty hdr object instead of crashing out
			return CTHdrFtr.Factory.newInstance();
		}
	}

	/**
	 * @return always null for headers.
	 */
	@Override
	public Color getBackgroundColor() {
		return null;
	}
}

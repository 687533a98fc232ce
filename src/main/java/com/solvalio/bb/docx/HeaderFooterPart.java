/*
 * Header or footer part that parses its stream as a footer document and reports no background
 * color.
 */
package com.solvalio.bb.docx;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHdrFtr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FtrDocument;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.xmlbeans.XmlBeans;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;

public class HeaderFooterPart extends HeaderFooterPart2 {

	public HeaderFooterPart(POIXMLDocumentPart parent, PackagePart packagePart) throws StyleParseException {
		super(parent, packagePart);
	}

	@Override
	protected CTHdrFtr readHeaderFooter(InputStream is) throws XmlException, IOException {
		// Malformed XML is wrapped and passed to LicenseValidator.rethrowIfDev; if that call
		// returns, an empty CTHdrFtr is used instead, so loading goes on with no content for this
		// part.
		try {
			return ((FtrDocument) XmlBeans.getContextTypeLoader().parse(is, FtrDocument.type, null)).getFtr();
		} catch (XmlException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			return CTHdrFtr.Factory.newInstance();
		}
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}
}

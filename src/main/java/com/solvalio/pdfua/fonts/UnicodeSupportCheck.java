/*
 * Decides whether a form field's font gives enough information to map its character codes to
 * Unicode, and reports when it does not. hasUnicodeInfo tries the sources in order: a ToUnicode
 * CMap, then, for fonts that are not Type0, a standard encoding or resolvable glyph names, and for
 * Type0 fonts an Adobe CJK character collection.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfa.font.CidSystemInfo;
import com.solvalio.tb.pdfa.font.FontEncodingChecker;

public class UnicodeSupportCheck extends FontCheck {
	
	private static final UnicodeSupportCheck INSTANCE = new UnicodeSupportCheck();
	
	public static UnicodeSupportCheck getInstance() {
		return INSTANCE;
	}
	
	
	@Override
	public void check(FormFieldAnnotation form)
			throws ConformanceException, PDFException {
		
		if (!hasUnicodeInfo(form)) {
			report("Unicode info not available for font", form);
		}
		
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-027: Unicode Support";
	}
	

	private boolean hasUnicodeInfo(FormFieldAnnotation form) throws PDFException {
		PdfDictionary fd = form.getFontProgram();
		// A ToUnicode CMap settles the question before the Subtype is read.
		if (com.solvalio.pdf.font3.PdfFontFactory.getToUnicodeCMap(fd) != null)
			return true;		
		
		if (isNotType0(fd)) {
			FontEncodingChecker fec = new FontEncodingChecker(form);
			// Either a standard encoding or glyph names that resolve is enough for a font that is
			// not Type0.
			if (fec.hasStandardEncoding() || fec.hasResolvableGlyphs())
				return true;
		} else {
			// Type 0, check for cjk
			try {
				// If building or reading the CID system info throws a PDFException, the exception
				// is swallowed and the method falls through to false.
				CidSystemInfo csi = new CidSystemInfo(fd);
				if (csi.isAdobeCjk())
					return true;
			} catch (PDFException x) {
				
			}
		}
		return false;
	}
	
	/**
	 * Returns true when Subtype is missing, is any name other than Type0, or cannot be resolved.
	 * Only a resolved Type0 name gives false.
	 */
	private boolean isNotType0(PdfDictionary fd) {
		try {
			PdfObject subtype = fd.getResolved("Subtype");
			if (subtype == null || !subtype.isNameEqual("Type0"))
				return true;
		} catch (PDFException x) {
			return true;
		}
		
		return false;
	}

	@Override
	public String getConformanceLevel() {
		return "Fonts must support Unicode encoding for referenced character codes";
	}

}

package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

/**
 * This class examines a font to determine, based on its encoding and document Lang,
 * if embedding can be expected to occur instead of falling back to the standard-14.
 * This will be used mainly be checks like the ToUnicode Check or the font supports
 * Unicode check see if they need to shunt out processing for ideal scenarios.
 *
 */
public class EmbeddableCheck {
	private PdfDictionary fontDict;
	private FormFieldAnnotation context;

	/**
	 * Constructor
	 */
	public EmbeddableCheck(PdfDictionary fd, FormFieldAnnotation ctxt) {
		fontDict = fd;
		context = ctxt;
	}
	
	/**
	 * Determines if the given font will need embedding.
	 * @return true if the font needs to be embedded, false if not
	 */
	public boolean needsEmbedding() {
		// Having a ToUnicode CMap alone is enough to need embedding.
		if (PdfFontFactory.getToUnicodeCMap(fontDict) != null)
			return true;
		
		if (!isSimpleFont()) {
			try {
				// Composite fonts need embedding only for Adobe CJK system info. If the info can't
				// be read, the answer is false.
				CidSystemInfo cinfo = new CidSystemInfo(fontDict);
				if (cinfo.isAdobeCjk())
					return true;
				else
					return false;
			} catch (PDFException e) {
				return false;
			}
		} else {
			FontEncodingChecker fec = new FontEncodingChecker(context);

			// Fonts whose encoding can be resolved to a standard latin encoding
			if (fec.hasStandardEncoding() || fec.hasResolvableGlyphs())
				return true;
			
			// For symbolic true type fonts that are not Symbol, ZapfDingBats
			FontBase2 f2 = context.getFontObject();
			if (f2 instanceof SymbolicFontSettings) {
				SymbolicFontSettings sfs = (SymbolicFontSettings) f2;
				if (!sfs.isSymbolic()) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * @return false if this is a composite (Type0) font, true otherwise
	 */
	private boolean isSimpleFont() {
		try {
			PdfObject po = fontDict.getResolved("Subtype");
			if (po != null && po.isNameEqual("Type0"))
				return false;
		} catch (PDFException e) {
			// the subtype can't be read; treat the font as simple
		}
		return true;
	}
}

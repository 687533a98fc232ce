/*
 * Wraps a font resource so that it can act as a hash key. hashCode hashes a string built from the
 * font dictionary's BaseFont, Subtype and Encoding entries. equals instead compares the two font
 * dictionaries through FontEmbedder.fontsMatch.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

public class FontKey {
	private PdfFontResource stream;

	public FontKey(PdfFontResource pdfFontFileStream) {
		stream = pdfFontFileStream;
	}
	
	public PdfFontResource getStream() {
		return stream;
	}

	@Override
	public int hashCode() {
		// Starting empty means that absent entries, or a PDFException partway through, still give
		// the hash of whatever text was gathered.
		String tohash = ""; 
		try {
			PdfDictionary sdict = stream.getDictionary();
			PdfObject obj;
			obj = sdict.getResolved("BaseFont");
			if (obj != null) {
				tohash = obj.getText();
			}
			
			obj = sdict.getResolved("Subtype");
			if (obj != null) {
				tohash += obj.getText();
			}

			obj = sdict.getResolved("Encoding");
			if (obj != null) {
				tohash += getEncodingName(obj);
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		
		return tohash.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof FontKey) {
			try {
				// Any exception from either dictionary or from the match makes the keys unequal
				// rather than propagating.
				return FontEmbedder.fontsMatch(stream.getDictionary(), ((FontKey)o).stream.getDictionary());
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
				return false;
			}
		}
		return false;
	}


	/**
	 * A name encoding gives its name. A dictionary encoding gives its BaseEncoding name, followed
	 * by the first name in Differences and the array's size. For example, a base name B with
	 * Differences [32 X Y] yields "B" + "X" + "3". Any other object, or a PDFException, gives "".
	 */
	private static String getEncodingName(PdfObject eobj) {
		if (eobj instanceof PdfName) {
			return ((PdfName)eobj).getName();
		}
		if (eobj instanceof PdfDictionary) {
			PdfDictionary encDict = (PdfDictionary)eobj;
			try {
				String s = "";
				PdfName baseEnc = (PdfName)encDict.getResolved("BaseEncoding");
				if (baseEnc != null) {
					s += baseEnc.getName();
				}
				PdfArray diffs = (PdfArray)encDict.getResolved("Differences");
				
				if (diffs != null) {
					// Only the first name in Differences counts, because the loop returns on it.
					// Without any name, only the base encoding is used.
					for (int i = 0; i < diffs.size(); i++) {
						PdfObject dobj = diffs.getResolved(i);
						if (dobj instanceof PdfName) {
							return s + ((PdfName)dobj).getName() + diffs.size();
						}
					}
				}
				return s;
			} catch (PDFException e) {
				return "";
			}
		}
		return "";
	}
}

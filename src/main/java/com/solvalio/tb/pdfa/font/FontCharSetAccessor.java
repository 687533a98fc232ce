/*
 * Reads, writes and removes the CharSet string of a font dictionary's FontDescriptor as a set of
 * glyph names, and supplies a map key tied to that descriptor. A CharSet of "/A/B/space" reads as
 * {A, B, space}, and writing joins each name with a leading slash in the set's iteration order.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Set;

/**
 * Gets/sets the CharSet entry of a font's font descriptor.
 */
public class FontCharSetAccessor implements FontKeySource {

	private PdfDictionary fontDict;

	public FontCharSetAccessor(PdfDictionary fontDict) {
		this.fontDict = fontDict;
	}

	/**
	 * Returns null, not an empty set, when there is no descriptor dictionary or no CharSet string.
	 * Empty pieces from the leading slash or from doubled slashes are dropped.
	 */
	public Set<String> getCharSet() throws PDFException {
		PdfObject shat = fontDict.getResolved("FontDescriptor");
		if (shat instanceof PdfDictionary) {
			PdfObject fd = ((PdfDictionary)shat).getResolved("CharSet");
			if (fd instanceof PdfString) {
				Set<String> res = new HashSet<String>();
				for (String s : ((PdfString)fd).getStringValue().split("/")) {
					if (s.length() > 0) {
						res.add(s);
					}
				}
				return res;
			}
		}
		return null;
	}

	/**
	 * When the font has no descriptor dictionary, a new one is added as an indirect FontDescriptor
	 * entry before the CharSet is written. An empty set writes an empty string.
	 */
	public void setCharSet(Set<String> charset) throws PDFException {
		PdfDictionary fd = null;
		PdfObject fobj = fontDict.getResolved("FontDescriptor");
		if (!(fobj instanceof PdfDictionary)) {
			fd = new PdfDictionary();
			fontDict.addIndirect("FontDescriptor", fd);
		} else {
			fd = (PdfDictionary)fobj;
		}

		StringBuilder cs = new StringBuilder();
		for (String glyphName : charset) {
			cs.append('/');
			cs.append(glyphName);
		}
		fd.putEntry("CharSet", new PdfString(cs.toString()));
	}

	public void clearCharSet() throws PDFException {
		PdfObject fobj = fontDict.getResolved("FontDescriptor");
		if (fobj instanceof PdfDictionary) {
			((PdfDictionary)fobj).removeEntry("CharSet");
		}
	}

	@Override
	public GlyphKey getFontKey() {
		return new DescriptorKey();
	}

	/**
	 * Provides a CharSet map key that uses the font descriptor object.
	 */
	private class DescriptorKey implements GlyphKey {

		@Override
		public int hashCode() {
			try {
				// Hashes the resolved descriptor when there is one and the font dictionary
				// otherwise, so fonts sharing one descriptor get the same key.
				PdfObject fobj = fontDict.getResolved("FontDescriptor");
				if (fobj instanceof PdfDictionary) {
					return fobj.hashCode();
				} else {
					return fontDict.hashCode();
				}
			} catch (PDFException pe) {
				LicenseValidator.rethrowIfDev(new RuntimeException("unexpected error: " + pe.getMessage(), pe));
				// Fall back on font dict.
				return fontDict.hashCode();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DescriptorKey)) {
				return false;
			}
			// Equality is decided by hash code alone.
			if (hashCode() == obj.hashCode()) {
				return true;
			}
			return false;
		}
	}
}

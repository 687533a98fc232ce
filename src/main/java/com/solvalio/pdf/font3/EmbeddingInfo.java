package com.solvalio.pdf.font3;

import com.solvalio.font3.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

/**
 * Which font program a PDF font descriptor embeds, if any.
 */
public class EmbeddingInfo {
	/** No font program is embedded. */
	public static final int NONE = -1;
	/** A TrueType or OpenType program (FontFile2, or FontFile3 of Subtype OpenType). */
	public static final int TRUETYPE = 0;
	/** A Type 1 program (FontFile). */
	public static final int TYPE1 = 1;
	/** A bare CFF program (FontFile3 of Subtype Type1C or CIDFontType0C). */
	public static final int CFF = 2;

	private final int fontType;

	private EmbeddingInfo(int fontType) {
		this.fontType = fontType;
	}

	/**
	 * Reads the font file entries of a descriptor; a null descriptor embeds nothing.
	 */
	public static EmbeddingInfo forDescriptor(FontDescriptor desc) throws PDFException {
		if (desc == null)
			return new EmbeddingInfo(NONE);
		// Order matters when a descriptor has more than one entry: FontFile2 wins over FontFile3,
		// and both win over FontFile.
		if (desc.getFontFile2() != null)
			return new EmbeddingInfo(TRUETYPE);
		PdfStream ff3 = desc.getFontFile3();
		if (ff3 != null) {
			PdfObject subtype = ff3.getResolved("Subtype");
			if (subtype != null && subtype.isNameEqual("OpenType"))
				return new EmbeddingInfo(TRUETYPE);
			// Any FontFile3 that is not OpenType counts as CFF, including one with no Subtype at
			// all.
			return new EmbeddingInfo(CFF);
		}
		if (desc.getFontFile() != null)
			return new EmbeddingInfo(TYPE1);
		return new EmbeddingInfo(NONE);
	}

	public boolean isEmbedded() {
		return fontType != NONE;
	}

	/**
	 * One of TRUETYPE, TYPE1, CFF or NONE.
	 */
	public int getFontType() {
		return fontType;
	}
}

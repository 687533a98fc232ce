/*
 * Converts an embedded font program stored in PFB segment form into a plain Type 1 program for a
 * form field's font. fixFont finds the font file stream through the descriptor. stripPfbHeaders
 * removes the segment headers and joins the clear-text and binary parts. The stream is then
 * rewritten with Length1, Length2 and Length3 entries to match, and PDF errors surface as
 * ConformanceException.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontDescriptor;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

public class PfbFontFixer implements FontFixer {

	@Override
	public void fixFont(FormFieldAnnotation annot) throws ConformanceException {
		FontBase2 font = annot.getField().getFont();
		if (!(font instanceof EmbeddedFont) || !font.isEmbedded()) {
			return;
		}
		try {
			PdfDictionary descFont = annot.getFontProgram();
			PdfDictionary descriptorDic = descFont.getAs("FontDescriptor", PdfDictionary.class);
			if (descriptorDic == null) {
				return;
			}
			// FontFile2 is tried first, then FontFile, then FontFile3; the first stream present is
			// the one rewritten.
			FontDescriptor descriptor = new FontDescriptor(descriptorDic);
			PdfStream fontData = descriptor.getFontFile2();
			if (fontData == null) {
				fontData = descriptor.getFontFile();
			}
			if (fontData == null) {
				fontData = descriptor.getFontFile3();
			}
			if (fontData == null) {
				return;
			}
			byte[] program = fontData.getData();
			int[] lengths = new int[3];
			program = stripPfbHeaders(program, lengths);

			// Length1, Length2 and Length3 take the byte counts that stripPfbHeaders returned: the
			// clear text, the binary part, and 0 for the trailer.
			fontData.putEntry("Filter", new PdfName("FlateDecode"));
			fontData.setData(program);
			fontData.putEntry("Length1", new PdfNumber2(lengths[0]));
			fontData.putEntry("Length2", new PdfNumber2(lengths[1]));
			fontData.putEntry("Length3", new PdfNumber2(lengths[2]));
		} catch (PDFException e) {
			throw new ConformanceException(e);
		} catch (InvalidPdfObjectException e) {
			throw new ConformanceException(e);
		}

	}

	/**
	 * Each PFB segment starts with 0x80, a type byte (1 for clear text, 2 for binary) and a
	 * four-byte little-endian length, so the first segment's data starts at offset 6. For example,
	 * clearTextLength 100 puts the second marker at 106, its length at 108 to 111 and the binary
	 * data at 112. Any trailing segment is dropped, and lengths[2] is set to 0.
	 */
	private byte[] stripPfbHeaders(byte[] pfbData, int[] lengths) throws PDFException {
		if ((pfbData[0] & 0xFF) != 0x80 || (pfbData[1] & 0xFF) != 0x01) {
			throw new PDFException("byte content does not confrom to PFB file standard");
		}

		int clearTextLength = readIntLE(pfbData, 2);
		int eexecOffset = clearTextLength + 12;
		// eexecOffset is where the binary data starts. The check keeps the second header's bytes,
		// at clearTextLength + 6 to + 11, inside pfbData.
		if ((clearTextLength < 0) || (eexecOffset > pfbData.length)) {
			throw new PDFException("invalid clear text section length in PFB file: " + clearTextLength);
		}

		if ((pfbData[clearTextLength + 6] & 0xFF) != 0x80 || (pfbData[clearTextLength + 7] & 0xFF) != 0x02) {
			throw new PDFException("byte content does not confrom to PFB file standard");
		}

		int eexecLength = readIntLE(pfbData, clearTextLength + 6 + 2);
		if (eexecLength < 0 || (clearTextLength + eexecLength + 12) > pfbData.length) {
			throw new PDFException("invalid eexec section length in PFB file: " + eexecLength);
		}

		// build a combined font program from the clear text and eexec sections
		byte[] fontProgram = new byte[clearTextLength + eexecLength];
		System.arraycopy(pfbData, 6, fontProgram, 0, clearTextLength);
		System.arraycopy(pfbData, 12 + clearTextLength, fontProgram, clearTextLength, eexecLength);

		lengths[0] = clearTextLength;
		lengths[1] = eexecLength;
		lengths[2] = 0;

		return fontProgram;
	}

	/**
	 * Reads a little-endian 32-bit value from offset to offset + 3; for example, 0x10 0x27 0x00
	 * 0x00 gives 10000. A set top bit gives a negative value, which both callers reject.
	 */
	private static int readIntLE(byte[] bytes, int offset) {

		return (((bytes[offset + 3] & 0xFF) << 24) + ((bytes[offset + 2] & 0xFF) << 16)
				+ ((bytes[offset + 1] & 0xFF) << 8) + ((bytes[offset] & 0xFF) << 0));
	}

}

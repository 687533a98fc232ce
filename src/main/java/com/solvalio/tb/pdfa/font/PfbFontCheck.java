package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontDescriptor;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.util.LicenseValidator;

/**
 * This class is responsible for scanning for Type1 fonts that are stored in PFB binary
 * format.  PDFA does not specifically support these fonts, and will require the extraction of
 * the pure font data for conversion to PDFA.  This check will identify any fonts that are
 * eligible for conversion.
 *
 */
public class PfbFontCheck extends Check implements OperatorVisitor {
	private FontFixer fontFixer;
	
	public PfbFontCheck(FontFixer fFixer) {
		fontFixer = fFixer;
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public void visit(FormFieldAnnotation a) throws ConformanceException, PDFException {
		if (isPfbFile(a)) {
			fontFixer.fixFont(a);
		}
	}
	
	/**
	 * Finds out if an embedded Type 1 font program is stored in PFB (segmented) format.  A PFB
	 * file starts with a segment header (0x80 followed by segment type 1) and a little-endian
	 * segment length, and a second segment header (0x80, type 2) follows the first segment.
	 * 
	 * @param a The annotation the font belongs to.
	 * @return True if the fonts programs data is in PFB format (segmented data)  False otherwise.
	 * @throws PDFException Unable to get access to a font program
	 */
	private boolean isPfbFile(FormFieldAnnotation a) throws PDFException {
		FontBase2 font = a.getField().getFont();
		if (font instanceof EmbeddedFont && font.isEmbedded()) {
			PdfDictionary fdict = a.getFontProgram();
			PdfDictionary desc;
			try {
				desc = fdict.getAs("FontDescriptor", PdfDictionary.class);
				if (desc == null)
					return false;
				FontDescriptor fontDesc = new FontDescriptor(desc );
				PdfStream fontFileStr = fontDesc.getFontFile();
				if (fontFileStr == null)
					fontFileStr = fontDesc.getFontFile2();
				if (fontFileStr == null)
					fontFileStr = fontDesc.getFontFile3();
				if (fontFileStr == null) {
					return false;
				}
				
				byte[] fontData = fontFileStr.getData();
				// At least 7 bytes are needed before the first segment header and length are read.
				if (fontData == null || fontData.length <= 6)
					return false;
				
				// 128=0x80
				// 1 = type segment id
				// Check for presence of first segment, type 1
				if ((fontData[0] & 0x000000FF) != 128)
					return false;
				if ((fontData[1] & 0x000000FF) != 1)
					return false;

				// The first segment spans 6 header bytes plus len1 bytes, so the second header
				// starts at len1 + 6.
				int len1 = readIntLe(fontData, 2);

				// Check for presence of second segment, type 2
				if (len1 < 0 || len1 >= fontData.length - 12)
					return false;
				if ((fontData[len1 + 6] & 0x000000FF) != 128)
					return false;
				if ((fontData[len1 + 7] & 0x000000FF) != 2)
					return false;
				int len2 = readIntLe(fontData, len1 + 8);

				// Check that third segment is present
				if (len1 + len2 + 12 > fontData.length)
					return false;

				return true;
			} catch (InvalidPdfObjectException p_) {
				LicenseValidator.rethrowIfDev(new RuntimeException(p_));
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Reads the little-endian 32-bit integer that starts at the given offset.
	 * @param data The byte array to read from
	 * @param offset The offset of the input at which to start forming the integer
	 * @return An integer value of the four bytes at the offset specified.
	 */
	private static int readIntLe(byte[] data, int offset) {
		// Byte 0 is least significant. For example, bytes 10 00 00 00 read as 16.
		int val = ((data[offset+3] & 0x000000FF) << 24) +
		((data[offset+2] & 0x000000FF) << 16) +
		((data[offset+1] & 0x000000FF) << 8) +
		((data[offset] & 0x000000FF));
		return val;
	}
	
	@Override
	public String getTitle() {
		return "PFB Font Files";
	}


	@Override
	public String getCheckpointName() {
		return "PFB Font File Format";
	}
}

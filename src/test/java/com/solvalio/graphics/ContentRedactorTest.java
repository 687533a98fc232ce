package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Taking text out of page content under redaction areas, as the SSN and text redaction samples
 * need.
 */
public class ContentRedactorTest {

	private static String redact(String content, Rectangle2D area) throws Exception {
		// With no page resources every glyph counts as half an em, 500 thousandths, as the widths
		// worked out below assume.
		ContentRedactor r = new ContentRedactor(content.getBytes(StandardCharsets.ISO_8859_1), new Area(area), null);
		return new String(r.redact(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void textInsideTheAreaIsReplacedByAMove() throws Exception {
		// The area spans x 90..190 and y 695..715, covering "Secret" at 100,700 but not "Public",
		// which sits 20 points lower at y 680.
		String out = redact("BT /F1 12 Tf 100 700 Td (Secret) Tj 0 -20 Td (Public) Tj ET",
				new Rectangle2D.Double(90, 695, 100, 20));
		assertFalse(out.contains("Secret"), out);
		assertTrue(out.contains("(Public) Tj"), out);
		// six glyphs of half an em at 12 points: a move of 3000 thousandths
		assertTrue(out.contains("[-3000] TJ"), out);
	}

	@Test
	public void textOutsideTheAreasIsKeptByteForByte() throws Exception {
		String content = "q 1 0 0 1 50 50 cm BT /F1 10 Tf 0 0 Td [(A) -250 (B)] TJ ET Q";
		// The output must equal the input exactly, not a rewritten form of it.
		assertTrue(redact(content, new Rectangle2D.Double(400, 400, 10, 10)).equals(content));
	}

	@Test
	public void onlyTheStringsOfAnArrayInTheAreaAreTakenOut() throws Exception {
		// "AAAA" covers x 0..20 and "BBBB" starts after a move of 10, at x 30.
		String out = redact("BT /F1 10 Tf 0 0 Td [(AAAA) -1000 (BBBB)] TJ ET", new Rectangle2D.Double(25, -2, 30, 10));
		assertTrue(out.contains("(AAAA)"), out);
		assertFalse(out.contains("BBBB"), out);
	}

	@Test
	public void transformsMoveTheTextIntoTheArea() throws Exception {
		// The text is drawn at 0,0 in a space moved to 300,300.
		String out = redact("q 1 0 0 1 300 300 cm BT /F1 10 Tf (Hidden) Tj ET Q (x) Tj",
				new Rectangle2D.Double(295, 295, 50, 20));
		assertFalse(out.contains("Hidden"), out);
	}

	@Test
	public void glyphsOfATypeZeroFontTakeTheirWidthsFromTheDescendantFont() throws Exception {
		// /F1: a Type0 font whose CIDs 1, 2, 3 are 500, 1000 and 250 units wide (W array)
		PdfArray widths = new PdfArray();
		widths.add(new PdfNumber(500));
		widths.add(new PdfNumber(1000));
		widths.add(new PdfNumber(250));
		PdfArray w = new PdfArray();
		w.add(new PdfNumber(1));
		w.add(widths);
		PdfDictionary descendant = new PdfDictionary();
		descendant.putEntry("W", w);
		PdfArray kids = new PdfArray();
		kids.add(descendant);
		PdfDictionary font = new PdfDictionary();
		font.putEntry("Subtype", new PdfName("Type0"));
		font.putEntry("DescendantFonts", kids);
		PdfDictionary fonts = new PdfDictionary();
		fonts.putEntry("F1", font);
		PdfDictionary resources = new PdfDictionary();
		resources.putEntry("Font", fonts);
		PdfDictionary page = new PdfDictionary();
		page.putEntry("Resources", resources);
		// At 10 points glyph 2 covers x 5..15: only it lies in the area.
		ContentRedactor r = new ContentRedactor("BT /F1 10 Tf <000100020003> Tj ET".getBytes(StandardCharsets.ISO_8859_1),
				new Area(new Rectangle2D.Double(6, -2, 8, 10)), new PageResources(page));
		String out = new String(r.redact(), StandardCharsets.ISO_8859_1);
		// Glyph 2 becomes a move of -1000, its own width in thousandths, and the two-byte codes
		// left over are written as octal escapes.
		assertTrue(out.contains("[(\\000\\001) -1000 (\\000\\003)] TJ"), out);
	}

	@Test
	public void onlyTheGlyphsInTheAreaAreTakenOut() throws Exception {
		// Half an em at 10 points: "First " covers x 0..30, "abcd" x 30..50, " last" x 50..75.
		String out = redact("BT /F1 10 Tf 0 0 Td (First abcd last) Tj ET", new Rectangle2D.Double(31, -2, 18, 10));
		// Four glyphs of 500 each give the move of -2000.
		assertTrue(out.contains("[(First ) -2000 ( last)] TJ"), out);
	}
}

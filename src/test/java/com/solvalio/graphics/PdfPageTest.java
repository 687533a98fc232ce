package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

/**
 * Drawing on pages, as the stamp, text-to-PDF and grid layout samples do.
 */
public class PdfPageTest {

	private static String content(PdfPage page) throws Exception {
		page.commitContent();
		return new String(page.readContentBytes(), "ISO-8859-1");
	}

	@Test
	public void textInALogicalFontIsWrittenWithAStandardFont() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		page.drawText("Hello (world)", new Font(Font.SANS_SERIF, Font.BOLD, 12), Color.black, 72, 72, null);
		String text = content(page);
		assertTrue(text.contains("(Hello \\(world\\)) Tj"), text);

		PdfDictionary fonts = (PdfDictionary) page.getResourceDictionary().getResolved("Font");
		Enumeration<String> keys = fonts.getKeys();
		PdfDictionary font = (PdfDictionary) fonts.getResolved(keys.nextElement());
		assertEquals("Helvetica-Bold", ((PdfName) font.getResolved("BaseFont")).getName());
	}

	@Test
	public void graphicsDrawingGoesToThePageContent() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(200, 100);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.red);
		g.fill(new Rectangle2D.Double(10, 10, 50, 20));
		g.dispose();
		String text = content(page);
		// red fill colour, and the display space is flipped into PDF space
		assertTrue(text.contains("1 0 0 rg") || text.contains("1.0 0.0 0.0 rg"), text);
		assertTrue(text.contains("cm"), text);
		assertTrue(text.contains(" f"), text);
	}

	@Test
	public void otherPageIsPlacedAsAScaledForm() throws Exception {
		ProcessDocument source = new ProcessDocument();
		PdfPage from = source.addBlankPage(612, 792);
		from.drawText("cell", new Font(Font.SERIF, Font.PLAIN, 10), Color.blue, 20, 20, null);
		ProcessDocument grid = new ProcessDocument();
		PdfPage to = grid.addBlankPage(612, 792);
		to.appendPageContent(from, 306, 0, 0.5, 0.5, null);
		String text = content(to);
		assertTrue(text.contains("Do"), text);
		PdfDictionary xobjects = (PdfDictionary) to.getResourceDictionary().getResolved("XObject");
		assertEquals(1, xobjects.size());
	}

	@Test
	public void rotationIsNormalisedToQuarterTurns() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(100, 100);
		page.setRotation(-90);
		assertEquals(270, page.getPageRotation());
		page.setRotation(450);
		assertEquals(90, page.getPageRotation());
	}
}

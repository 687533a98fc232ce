/*
 * Exercises PdfPage's drawing paths by inspecting the content stream and resources they produce:
 * drawText with a Java logical font, Graphics2D from createGraphics, appendPageContent with
 * another document's page, rotation, annotation flattening, and FDF export and import of
 * annotations. The content helper commits pending drawing before reading the stream bytes, so text
 * assertions see what would be saved. addSquare builds a Square annotation by hand, with a form
 * XObject appearance and a chosen /F value, so flattening and export can be tested on a known
 * annotation.
 */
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
		// Committing comes first; drawing still held by the page could otherwise be missing from
		// the bytes read.
		page.commitContent();
		// ISO-8859-1 maps each byte to one char, so escapes such as \351 compare byte for byte.
		return new String(page.readContentBytes(), "ISO-8859-1");
	}

	@Test
	public void textInALogicalFontIsWrittenWithAStandardFont() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		page.drawText("Hello (world)", new Font(Font.SANS_SERIF, Font.BOLD, 12), Color.black, 72, 72, null);
		page.drawText("caf\u00e9", new Font(Font.SANS_SERIF, Font.BOLD, 12), Color.black, 72, 90, null);
		String text = content(page);
		assertTrue(text.contains("(Hello \\(world\\)) Tj"), text);
		// characters outside ASCII are written as three octal digits of their WinAnsi code
		assertTrue(text.contains("(caf\\351) Tj"), text);

		// Both drawText calls use the same bold sans-serif Font, so the first font resource found
		// must be Helvetica-Bold.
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
		// the fill operator stands on its own after the path (operators are separated by white space)
		assertTrue(text.matches("(?s).*\\sf\\s.*"), text);
	}

	@Test
	public void otherPageIsPlacedAsAScaledForm() throws Exception {
		ProcessDocument source = new ProcessDocument();
		PdfPage from = source.addBlankPage(612, 792);
		from.drawText("cell", new Font(Font.SERIF, Font.PLAIN, 10), Color.blue, 20, 20, null);
		ProcessDocument grid = new ProcessDocument();
		PdfPage to = grid.addBlankPage(612, 792);
		// The other page is placed at x 306, y 0 at half scale, so its 612x792 box covers 306x396:
		// the lower right quarter of the target.
		to.appendPageContent(from, 306, 0, 0.5, 0.5, null);
		String text = content(to);
		// One Do operator and exactly one XObject resource show the page went in as a single form,
		// not as copied operators.
		assertTrue(text.contains("Do"), text);
		PdfDictionary xobjects = (PdfDictionary) to.getResourceDictionary().getResolved("XObject");
		assertEquals(1, xobjects.size());
	}

	@Test
	public void rotationIsNormalisedToQuarterTurns() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(100, 100);
		// Angles are reduced modulo 360 into 0 to 270: -90 + 360 = 270, and 450 - 360 = 90.
		page.setRotation(-90);
		assertEquals(270, page.getPageRotation());
		page.setRotation(450);
		assertEquals(90, page.getPageRotation());
	}

	private static void addSquare(ProcessDocument doc, PdfPage page, int flags) throws Exception {
		// The appearance is a form XObject whose BBox 0 0 20 20 is filled by its content, while
		// the annotation Rect is that square shifted by 10 to 10 10 30 30.
		com.solvalio.pdf.objects.PdfStream ap = new com.solvalio.pdf.objects.PdfStream(new PdfDictionary());
		ap.putEntry("Type", new PdfName("XObject"));
		ap.putEntry("Subtype", new PdfName("Form"));
		com.solvalio.pdf.objects.PdfArray bbox = new com.solvalio.pdf.objects.PdfArray();
		com.solvalio.pdf.objects.PdfArray rect = new com.solvalio.pdf.objects.PdfArray();
		for (int v : new int[] { 0, 0, 20, 20 }) {
			bbox.add(new com.solvalio.pdf.objects.PdfNumber2(v));
			rect.add(new com.solvalio.pdf.objects.PdfNumber2(v + 10));
		}
		ap.putEntry("BBox", bbox);
		ap.setData("0 0 20 20 re f".getBytes("US-ASCII"));
		PdfDictionary apDict = new PdfDictionary();
		// The appearance stream is added as an indirect object through the writer, and /N holds
		// the reference to it.
		apDict.putEntry("N", doc.getWriter().addObject(ap));
		PdfDictionary annot = new PdfDictionary();
		annot.putEntry("Type", new PdfName("Annot"));
		annot.putEntry("Subtype", new PdfName("Square"));
		annot.putEntry("Rect", rect);
		// In the PDF annotation flags 4 is the Print bit; the tests pass 0 to make a non-printing
		// annotation and 4 for a printing one.
		annot.putEntry("F", new com.solvalio.pdf.objects.PdfNumber2(flags));
		annot.putEntry("AP", apDict);
		com.solvalio.pdf.objects.PdfArray annots = new com.solvalio.pdf.objects.PdfArray();
		annots.add(doc.getWriter().addObject(annot));
		// This replaces any /Annots the page had, so after the call the page has exactly one
		// annotation.
		page.getPageDictionary().putEntry("Annots", annots);
	}

	@Test
	public void nonPrintingAnnotationsStayUnlessAskedFor() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(100, 100);
		addSquare(doc, page, 0);
		// With flags 0 the square does not print, so flattening with false as the second argument
		// leaves it and returns 0; with true it is drawn into the content via Do, counted as 1 and
		// removed from /Annots.
		assertEquals(0, page.flattenAnnotations(true, false));
		assertEquals(1, ((com.solvalio.pdf.objects.PdfArray) page.getPageDictionary().getResolved("Annots")).size());
		assertEquals(1, page.flattenAnnotations(true, true));
		assertEquals(0, ((com.solvalio.pdf.objects.PdfArray) page.getPageDictionary().getResolved("Annots")).size());
		assertTrue(content(page).contains("Do"));
	}

	@Test
	public void annotationsAreExportedAsFdfWithTheirPageIndex() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		// An empty first page puts the square on page index 1, so the exported /Page value checks
		// that the index is zero-based.
		doc.addBlankPage(100, 100);
		PdfPage page = doc.addBlankPage(100, 100);
		addSquare(doc, page, 4);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		doc.exportFdf(out, "source.pdf", null);
		com.solvalio.pdf.io2.FdfDocument fdf = new com.solvalio.pdf.io2.FdfDocument(new java.io.ByteArrayInputStream(out.toByteArray()));
		PdfDictionary fdfDict = (PdfDictionary) ((PdfDictionary) fdf.getTrailer().getResolved("Root")).getResolved("FDF");
		com.solvalio.pdf.objects.PdfArray annots = (com.solvalio.pdf.objects.PdfArray) fdfDict.getResolved("Annots");
		assertEquals(1, annots.size());
		PdfDictionary annot = (PdfDictionary) annots.getResolved(0);
		assertEquals(1, ((com.solvalio.pdf.objects.PdfNumber2) annot.getResolved("Page")).getIntValue());
		assertEquals(null, annot.getResolved("P"));
		// the appearance came along, and the source annotation still points at its own one
		PdfDictionary ap = (PdfDictionary) annot.getResolved("AP");
		assertTrue(ap.getResolved("N") instanceof com.solvalio.pdf.objects.PdfStream);
		PdfDictionary source = (PdfDictionary) ((com.solvalio.pdf.objects.PdfArray) page.getPageDictionary().getResolved("Annots")).getResolved(0);
		// The raw /N reference in the source annotation still belongs to doc's parser, so
		// exporting left the source's objects where they were.
		assertTrue(((com.solvalio.pdf.objects.PdfReference) ((PdfDictionary) source.getResolved("AP")).getRaw("N")).getParser() == doc.getParser());
	}

	@Test
	public void exportedAnnotationWithoutANameIsImportedIntoAnotherDocument() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(100, 100);
		// addSquare sets no /NM entry, which is the case this test covers: import must place the
		// square on the target's page 0 anyway.
		addSquare(doc, page, 4);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		doc.exportFdf(out, "source.pdf", null);
		ProcessDocument target = new ProcessDocument();
		target.addBlankPage(100, 100);
		target.importAnnotations(new java.io.ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, target.getPage(0).getAnnotations().size());
	}

	@Test
	public void mirroredImageRegionIsDrawn() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(200, 100);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		// source corners given right to left, which mirrors the image
		g.drawImage(img, 10, 10, 30, 30, 10, 0, 0, 10, null);
		g.dispose();
		assertTrue(content(page).contains("Do"));
	}
}

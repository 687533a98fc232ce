/*
 * Tests ProcessDocument's page tree operations end to end: building from blank pages, copying in
 * one page or a whole document, reordering and deleting, and reading a hand-built file whose page
 * inherits attributes from its parent Pages node. Most results are checked after reload, which
 * saves to memory, checks the %PDF- header and parses the bytes again, so the assertions cover
 * what the writer produced. Document info and XMP changes made through PdfDocumentInfo are checked
 * the same way; the xpacket test checks header attribute handling without saving.
 */
package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Creating, copying (split / merge) and saving documents, as the page copier, splitter and merge
 * samples do.
 */
public class ProcessDocumentTest {

	private static ProcessDocument reload(ProcessDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		byte[] bytes = out.toByteArray();
		// Only the first five bytes are decoded; the output must start with the PDF header.
		assertTrue(new String(bytes, 0, 5, "US-ASCII").startsWith("%PDF-"));
		return new ProcessDocument(new ByteArrayInputStream(bytes), null);
	}

	/**
	 * Three different sizes let each page be recognised by its width: 612, 300 and 595.
	 */
	private static ProcessDocument threePages() throws PDFException {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		doc.addBlankPage(300, 400);
		doc.addBlankPage(595, 842);
		return doc;
	}

	@Test
	public void newDocumentIsSavedAndReadBack() throws Exception {
		ProcessDocument reread = reload(threePages());
		assertEquals(3, reread.getPageCount());
		Rectangle2D box = reread.getPage(1).getMediaBox();
		assertEquals(300, box.getWidth(), 0.001);
		assertEquals(400, box.getHeight(), 0.001);
	}

	@Test
	public void pageCopiedIntoAnotherDocumentKeepsItsSize() throws Exception {
		ProcessDocument source = reload(threePages());
		ProcessDocument split = new ProcessDocument();
		// Page 2 is the 595x842 one.
		split.addPage(source.getPage(2));
		ProcessDocument reread = reload(split);
		assertEquals(1, reread.getPageCount());
		assertEquals(595, reread.getPage(0).getDisplayWidth(), 0.001);
		assertEquals(842, reread.getPage(0).getDisplayHeight(), 0.001);
		// the source is left as it was
		assertEquals(3, source.getPageCount());
	}

	@Test
	public void appendedDocumentFollowsTheOwnPages() throws Exception {
		ProcessDocument merged = new ProcessDocument();
		merged.addBlankPage(100, 100);
		// Appended pages follow the existing 100x100 page: 1 + 3 = 4 pages, and index 1 is the
		// first appended page, 612 wide.
		merged.appendDocument(reload(threePages()), false);
		ProcessDocument reread = reload(merged);
		assertEquals(4, reread.getPageCount());
		assertEquals(100, reread.getPage(0).getDisplayWidth(), 0.001);
		assertEquals(612, reread.getPage(1).getDisplayWidth(), 0.001);
	}

	@Test
	public void pagesKeepWhatTheyInheritFromThePageTreeWhenSaved() throws Exception {
		String text = "BT /F1 20 Tf 100 300 Td (Hello) Tj ET";
		// The file is assembled by hand so that MediaBox, Rotate and Resources exist only on the
		// Pages node, and the Page object has none of its own.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 400 500] /Rotate 90 /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Type /Page /Parent 2 0 R /Contents 4 0 R >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			// Each xref entry records the object's offset as the builder's length before the
			// object is appended; the format makes every entry exactly 20 bytes.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		// startxref must give the offset of the xref keyword, which comes right after the last
		// object.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		// ISO-8859-1 gives one byte per char, so offsets counted in chars are the byte offsets.
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(pdf.toString().getBytes("ISO-8859-1")), null);
		PdfPage page = reload(doc).getPage(0);
		// After save and reload the page must still find height 500, rotation 90 and the font for
		// its text, all of which came only from the parent.
		assertEquals(500, page.getMediaBox().getHeight(), 0.001);
		assertEquals(90, page.getPageRotation());
		assertTrue(page.getTextLayer().getPlainText().contains("Hello"));
	}

	@Test
	public void reorderAndDeleteChangeThePageTree() throws Exception {
		ProcessDocument doc = threePages();
		// Only pages 2 and 0 are kept, in that order, so the count drops to 2 and the 595-wide
		// page comes first.
		doc.reorderPages(new int[] { 2, 0 });
		assertEquals(2, doc.getPageCount());
		assertEquals(595, doc.getPage(0).getDisplayWidth(), 0.001);
		// The range 0 to 0 removes one page, leaving the 612-wide page.
		doc.deletePages(0, 0);
		ProcessDocument reread = reload(doc);
		assertEquals(1, reread.getPageCount());
		assertEquals(612, reread.getPage(0).getDisplayWidth(), 0.001);
	}

	@Test
	public void invalidRangesAreRejected() throws Exception {
		ProcessDocument doc = threePages();
		// A start after its end is rejected, and index 3 is past the last of three pages.
		assertThrows(PDFException.class, () -> doc.deletePages(2, 1));
		assertThrows(PDFException.class, () -> doc.reorderPages(new int[] { 3 }));
		// removePage answers an out-of-range index with false rather than an exception, and
		// removes nothing.
		assertFalse(doc.removePage(5, true, true, false));
		assertEquals(3, doc.getPageCount());
	}

	@Test
	public void changedDocumentInfoAndXmpAreSaved() throws Exception {
		ProcessDocument doc = threePages();
		com.solvalio.rb.document.PdfDocumentInfo info = (com.solvalio.rb.document.PdfDocumentInfo) doc.getDocumentInfo();
		info.setTitle("Report");
		info.setTrapped("False");
		info.setPdfxVersion("PDF/X-1:2001");
		info.setPdfaPart("1");
		info.setPdfaConformance("B");
		ProcessDocument reread = reload(doc);
		com.solvalio.rb.document.PdfDocumentInfo again = (com.solvalio.rb.document.PdfDocumentInfo) reread.getDocumentInfo();
		assertEquals("Report", again.getTitle());
		assertEquals("False", again.getTrapped());
		// PDF/A part and conformance set through the info object must appear as pdfaid properties
		// in the XMP, and the title as dc:title.
		assertEquals("1", again.getXmpValue("http://www.aiim.org/pdfa/ns/id/", "pdfaid", "part"));
		assertEquals("B", again.getXmpValue("http://www.aiim.org/pdfa/ns/id/", "pdfaid", "conformance"));
		assertEquals("Report", again.getXmpValue("http://purl.org/dc/elements/1.1/", "dc", "title"));
	}

	@Test
	public void xpacketHeaderAttributesAreRemoved() throws Exception {
		ProcessDocument doc = threePages();
		com.solvalio.rb.document.PdfDocumentInfo info = (com.solvalio.rb.document.PdfDocumentInfo) doc.getDocumentInfo();
		// The xpacket begin header carries bytes and encoding attributes; getXMPMetadata must
		// return it without them but keep the id.
		info.setXMPMetadata("<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\" bytes=\"1024\" encoding=\"UTF-8\"?>"
				+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
				+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" pdfaid:part=\"2\"/>"
				+ "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>", "UTF-8");
		info.clearHeaderWarnings();
		String xmp = info.getXMPMetadata("UTF-8");
		assertFalse(xmp.contains("bytes="));
		assertFalse(xmp.contains("encoding="));
		assertTrue(xmp.contains("id=\"W5M0MpCehiHzreSzNTczkc9d\""));
		// an attribute property is replaced in place
		info.setPdfaPart("3");
		assertEquals("3", info.getXmpValue("http://www.aiim.org/pdfa/ns/id/", "pdfaid", "part"));
	}
}

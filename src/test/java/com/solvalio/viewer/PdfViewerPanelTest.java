/*
 * Tests PdfViewerPanel headlessly against small PDFs built in memory or on disk. A three-page file
 * is written once for the class into a shared temporary folder. Most tests then build their own
 * panel, give it an 800 x 600 size, open a document from a file or a stream, and drive it through
 * its public methods or through actionPerformed with the panel's command strings. Each test checks
 * state the panel reports back: page numbers, listener events, zoom and scale, page visibility,
 * search tinting, refused form submission and selected text.
 */
package com.solvalio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.rb.document.BasePage;
import com.solvalio.viewer.listener.ViewerListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer job: open a PDF, show it and page through it (what ViewerFrame does with the bean).
 */
class PdfViewerPanelTest {

	@TempDir
	static File tempDir;

	/**
	 * Written once in writePdf and opened afresh by several tests, each with its own panel.
	 */
	static File threePages;

	@BeforeAll
	static void writePdf() throws Exception {
		// Set before any panel is built in this class, so AWT components can be created without a
		// display.
		System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		threePages = new File(tempDir, "three.pdf"); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(threePages)) {
			out.write(makePdf(3));
		}
	}

	/**
	 * A small valid PDF with the given number of letter-size pages, each saying "Page n".
	 */
	static byte[] makePdf(int pages) throws Exception {
		// Objects are numbered by list position plus one: 1 is the catalog, 2 the page tree, 3 the
		// font, then page i takes 4 + 2i and its content stream 5 + 2i; for three pages that gives
		// pages 4, 6, 8 and contents 5, 7, 9.
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		// For three pages this builds "4 0 R 6 0 R 8 0 R ", matching the page numbering used in
		// the loop below.
		for (int i = 0; i < pages; i++)
			kids.append(4 + 2 * i).append(" 0 R "); //$NON-NLS-1$
		objects.add("<< /Type /Catalog /Pages 2 0 R >>"); //$NON-NLS-1$
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"); //$NON-NLS-1$
		for (int i = 0; i < pages; i++) {
			// Draws "Page n" in 36 pt Helvetica at x 72, y 650 in PDF points, near the top of a
			// 792 pt high page.
			String content = "BT /F1 36 Tf 72 650 Td (Page " + (i + 1) + ") Tj ET"; //$NON-NLS-1$ //$NON-NLS-2$
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " //$NON-NLS-1$
					+ (5 + 2 * i) + " 0 R >>"); //$NON-NLS-1$
			// The length counts chars, which equals bytes here because the content is ASCII and is
			// written as ISO-8859-1.
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		// Byte offset of each "n 0 obj" line, needed for the cross-reference table.
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			// out.size() is the number of bytes written so far, which is exactly where the next
			// object starts.
			offsets[i] = out.size();
			out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Recorded before the table is written so startxref can point at the word "xref".
		int xref = out.size();
		StringBuilder sb = new StringBuilder();
		// One entry per object plus the free entry for object 0; for three pages objects.size() is
		// 9, so the subsection reads "0 10".
		sb.append("xref\n0 ").append(objects.size() + 1).append('\n'); //$NON-NLS-1$
		sb.append("0000000000 65535 f \n"); //$NON-NLS-1$
		for (int off : offsets)
			sb.append(String.format("%010d 00000 n \n", off)); //$NON-NLS-1$
		// /Size matches the entry count above, and /Root names object 1, the catalog.
		sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	@Test
	void opensAPdfAndPagesThroughIt() throws Exception {
		PdfViewerPanel viewer = new PdfViewerPanel();
		final List<String> events = new ArrayList<String>();
		// Only open, close and page-change events are recorded; zoom and layout callbacks are left
		// empty.
		viewer.addViewerListener(new ViewerListener() {
			public void onPageChanged(PdfViewerPanel v, boolean byUserAction) {
				events.add("page " + v.getPageNumber()); //$NON-NLS-1$
			}

			public void onDocumentOpened(PdfViewerPanel v) {
				events.add("opened"); //$NON-NLS-1$
			}

			public void onDocumentClosed(PdfViewerPanel v) {
				events.add("closed"); //$NON-NLS-1$
			}

			public void onZoomChanged(PdfViewerPanel v) {
			}

			public void onLayoutChanged(PdfViewerPanel v) {
			}
		});
		viewer.setSize(800, 600);

		viewer.openFile(threePages.getAbsolutePath());

		assertEquals(3, viewer.getPageCount());
		assertEquals(1, viewer.getPageNumber());
		assertEquals(3, viewer.getPageViewCount());
		// Page views are looked up one-based, so 4 lies past the three pages and yields null.
		assertNotNull(viewer.getPageView(1));
		assertNull(viewer.getPageView(4));
		assertTrue(events.contains("opened")); //$NON-NLS-1$

		// the same steps ViewerFrame's folder walk makes
		for (int p = 1; p < viewer.getPageCount(); p++)
			viewer.goToPage(p + 1);
		// The loop ran for p = 1 and 2, stepping to pages 2 and 3.
		assertEquals(3, viewer.getPageNumber());
		assertTrue(events.contains("page 2")); //$NON-NLS-1$
		assertTrue(events.contains("page 3")); //$NON-NLS-1$

		// the toolbar buttons go through actionPerformed
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_FIRST_PAGE));
		assertEquals(1, viewer.getPageNumber());
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_NEXT_PAGE));
		assertEquals(2, viewer.getPageNumber());
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_LAST_PAGE));
		assertEquals(3, viewer.getPageNumber());

		// page numbers beyond the document are clamped to it
		viewer.goToPage(10);
		assertEquals(3, viewer.getPageNumber());
		viewer.goToPage(0);
		assertEquals(1, viewer.getPageNumber());

		// Closing resets both the count and the current page to 0 and fires the closed event.
		viewer.closeDocument();
		assertEquals(0, viewer.getPageCount());
		assertEquals(0, viewer.getPageNumber());
		assertTrue(events.contains("closed")); //$NON-NLS-1$
	}

	@Test
	void zoomScalesThePageViews() throws Exception {
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		viewer.openFile(threePages.getAbsolutePath());

		// Zoom is given in percent, so 200 maps to a PageView scale of 2.0.
		viewer.setZoom(200.0);
		assertEquals(200.0, viewer.getZoom(), 1e-9);
		PageView pv = viewer.getPageView(1);
		assertEquals(2.0, pv.getScale(), 1e-9);
		// a 612 pt wide page at 200 % is twice as wide as at 100 %
		int wide = pv.getWidth();
		viewer.setZoom(100.0);
		// The two-pixel tolerance allows for rounding when the scaled width is made whole.
		assertEquals(wide / 2.0, pv.getWidth(), 2.0);

		// zoom in steps to the next level above 100 %
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_ZOOM_IN));
		assertEquals(125.0, viewer.getZoom(), 1e-9);
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_ZOOM_OUT));
		assertEquals(100.0, viewer.getZoom(), 1e-9);
	}

	@Test
	void singlePageModeShowsOnlyTheCurrentPage() throws Exception {
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		viewer.openFile(threePages.getAbsolutePath());

		// The mode is set first, so only the page reached by goToPage is visible, one page across.
		viewer.setPageMode(PdfViewerPanel.MODE_SINGLE_PAGE);
		viewer.goToPage(2);
		assertEquals(2, viewer.getPageNumber());
		assertTrue(viewer.getPageView(2).isVisible());
		assertTrue(!viewer.getPageView(1).isVisible());
		assertEquals(1, viewer.getPagesAcross());
	}

	@Test
	void nextPageInCoverModeShowsTheNextSpread() throws Exception {
		// cover mode shows page 1 alone, then 2-3, then 4-5
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		// Loads a five-page PDF straight from bytes rather than a file, passing the panel's own
		// password.
		viewer.setDocument(new com.solvalio.rb.document.PdfDocumentLoader(new java.io.ByteArrayInputStream(makePdf(5)), viewer.getPassword()));
		viewer.setPageMode(PdfViewerPanel.MODE_COVER);
		// Two next-page steps go from the cover to spread 2-3 and then to 4-5, so page 4 must be
		// showing.
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_NEXT_PAGE));
		viewer.actionPerformed(new ActionEvent(this, 0, PdfViewerPanel.CMD_NEXT_PAGE));
		assertTrue(viewer.getPageView(4).isVisible());
	}

	@Test
	void opensTheShippedSampleDocument() throws Exception {
		// what SampleViewerFrame (and the showcase's viewer card) opens when no file is given
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		// Read from the classpath root; the stream is closed only after setDocument has returned.
		try (java.io.InputStream in = PdfViewerPanel.class.getResourceAsStream("/blurb.pdf")) {
			viewer.setDocument(new com.solvalio.rb.document.PdfDocumentLoader(in, viewer.getPassword()));
		}
		assertTrue(viewer.getPageCount() > 1);
		assertEquals(1, viewer.getPageNumber());
	}

	@Test
	void searchMarksTheHitsOnThePage() throws Exception {
		// what Edit > Search in SampleViewerFrame does: the page with the word is shown, its hits tinted
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		viewer.openFile(threePages.getAbsolutePath());
		// Pattern.quote makes the space and digit match literally.
		Pattern pattern = Pattern.compile(Pattern.quote("Page 2")); //$NON-NLS-1$
		// Only page 2 contains "Page 2", so one hit is reported and the view moves there.
		assertEquals(1, viewer.search(pattern));
		assertEquals(2, viewer.getPageNumber());

		PageView pv = viewer.getPageView(2);
		// The view is painted off screen into an image of its own size, so pixels can be
		// inspected.
		BufferedImage img = new BufferedImage(pv.getWidth(), pv.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		pv.paint(g);
		g.dispose();
		TextPosition hit = ((BasePage) pv.getPdfPage()).findTextByPattern(pattern).get(0);
		// The hit's selection shape is in page space; the page transform maps it into the view's
		// pixel space so its bounds line up with the painted image.
		Rectangle r = pv.getPageTransform().createTransformedShape(hit.getViewSelectionShape()).getBounds();
		int tinted = 0;
		for (int y = r.y; y < r.y + r.height; y++)
			for (int x = r.x; x < r.x + r.width; x++) {
				Color c = new Color(img.getRGB(x, y));
				// A pixel counts as tinted when its blue exceeds its red by more than 20.
				if (c.getBlue() - c.getRed() > 20)
					tinted++;
			}
		// More than a quarter of the hit's box must be tinted; the message reports the count and
		// the box.
		assertTrue(tinted > r.width * r.height / 4, tinted + " of " + r); //$NON-NLS-1$
	}

	@Test
	void submitIsRefusedWhileARequiredFieldIsEmpty() throws Exception {
		// a form whose only text field is empty and has Ff 2 (Required in the PDF spec)
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R] >>", //$NON-NLS-1$
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /Ff 2 /Rect [100 700 300 720] /P 3 0 R >>" }; //$NON-NLS-1$
		// Offsets are taken from the builder length, which equals byte position because every char
		// is ASCII and written as ISO-8859-1; "0 5" covers four objects plus the free entry.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length())); //$NON-NLS-1$
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// By the time indexOf runs, the table has been appended, and "xref" appears nowhere
		// earlier, so this is the table's start.
		pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(pdf.indexOf("xref")).append("\n%%EOF\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final List<String> requests = new ArrayList<String>(), errors = new ArrayList<String>();
		// Bound to loopback on port 0 so a free port is picked; each request's method is recorded.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/", ex -> { requests.add(ex.getRequestMethod()); ex.sendResponseHeaders(200, -1); ex.close(); }); //$NON-NLS-1$
		server.start();
		// Errors are collected into the list, so the refusal can be counted.
		PdfViewerPanel viewer = new PdfViewerPanel() {
			@Override
			public void showError(String message, Throwable cause) {
				errors.add(message);
			}
		};
		// The server is stopped even if loading or the action throws.
		try {
			viewer.setDocument(new com.solvalio.rb.document.PdfDocumentLoader(new java.io.ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), null));
			// what the viewer does when a Submit push button is clicked
			viewer.performAction(new com.solvalio.pdf.actions.SubmitFormAction(new java.net.URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), //$NON-NLS-1$ //$NON-NLS-2$
					com.solvalio.pdf.form.field.FormSubmitter.FLAG_HTML));
		} finally {
			server.stop(0);
		}
		// Because the required field is empty, no request reaches the server and exactly one error
		// is reported.
		assertEquals(0, requests.size());
		assertEquals(1, errors.size());
	}

	@Test
	void selectionInVerticalTextEndsAtThePointer() throws Exception {
		// "ABCDEFGH" written top to bottom in an Identity-V font, 20 pt a glyph from y 700
		File pdf = new File(tempDir, "vertical.pdf"); //$NON-NLS-1$
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			try (org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page)) {
				cs.beginText();
				// Needs the DejaVu Sans font file at this path on the machine running the test.
				cs.setFont(org.apache.pdfbox.pdmodel.font.PDType0Font.loadVertical(doc, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")), 20); //$NON-NLS-1$
				// The column starts at x 300, y 700 in PDF space, each glyph placed 20 pt below
				// the one before.
				cs.newLineAtOffset(300, 700);
				cs.showText("ABCDEFGH"); //$NON-NLS-1$
				cs.endText();
			}
			doc.save(pdf);
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setSize(800, 600);
		viewer.openFile(pdf.getAbsolutePath());
		// what the text select tool does on a drag down the column from above it to past its third glyph
		String text = viewer.getPageView(1).getPageObjects().selectText(new java.awt.geom.Point2D.Double(300, 90),
				new java.awt.geom.Point2D.Double(300, 155)).getText();
		// Trimmed, so whitespace around the selected glyphs does not count.
		assertEquals("ABC", text.trim()); //$NON-NLS-1$
	}

	@Test
	void rejectsInvalidZoomAndPageMode() {
		PdfViewerPanel viewer = new PdfViewerPanel();
		// A zoom of 0 and a page mode of 9 are both rejected.
		assertThrows(IllegalArgumentException.class, () -> viewer.setZoom(0.0));
		assertThrows(IllegalArgumentException.class, () -> viewer.setPageMode(9));
		// without a document, paging does nothing
		viewer.goToPage(2);
		// With no document loaded, the page number stays 0.
		assertEquals(0, viewer.getPageNumber());
	}
}

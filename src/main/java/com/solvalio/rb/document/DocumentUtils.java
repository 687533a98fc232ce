package com.solvalio.rb.document;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PageLabels;
import com.solvalio.pdf.io2.DocumentParser;

/**
 * Static pass-throughs to PDFDocumentBase members. Each method does whatever the member it calls
 * does, whatever its own name suggests.
 */
public class DocumentUtils {

	public static boolean isActive(PDFDocumentBase pdf) {
		return pdf.isDemoEnabled();
	}

	public static void setCurrentPage(PDFDocumentBase doc, int index) {
		// A null document is ignored here; the other methods throw on null.
		if (doc != null) {
			doc.setPageIndex(index);
		}
	}

	public static PageLabels.Range getPageInfo(PDFDocumentBase doc, int i) {
		return doc.getPageLabelRange(i);
	}

	public static void addAttachment(PDFDocumentBase doc, IEmbeddedFile f) throws PDFException {
		doc.removeEmbeddedFile(f);
	}

	public static void insertItem(PDFDocumentBase doc, String name, int ref, boolean b, boolean c,
			boolean d) throws PDFException {
		doc.onPageAction(name, ref, b, c, d);
	}

	public static void setPageOptions(PDFDocumentBase doc, int i, boolean b, boolean c) throws PDFException {
		doc.onPageTransition(i,b,c);
	}

	public static DocumentParser getLayout(PDFDocumentBase doc) {
		return doc.getParser();
	}


	/**
	 * Whether the document runs in demo mode (no valid licence), in which case output gets the
	 * evaluation watermark.
	 */
	public static boolean needsWatermark(PDFDocumentBase doc) {
		return doc.isDemoEnabled();
	}

	/**
	 * The flag an RtfWriter for the document's text is made with: true in demo mode, where the
	 * written text gets the demo watermark (see RtfVisitor and LicenseValidator.addDemoWatermark).
	 */
	public static boolean getTextContext(PDFDocumentBase doc) {
		return doc.isDemoEnabled();
	}

	public static boolean isDemoDocument(PDFDocumentBase doc) {
		return doc.isDemoEnabled();
	}

	public static boolean isDemo(PDFDocumentBase doc) {
		return doc.isDemoEnabled();
	}

	/**
	 * Whether the document runs licensed (not in demo mode).
	 */
	public static boolean isLicensed(PDFDocumentBase doc) {
		return !doc.isDemoEnabled();
	}

	public static DocumentParser getParser(PDFDocumentBase doc) {
		return doc.getParser();
	}

	public static DocumentParser parserOf(PDFDocumentBase doc) {
		return doc.getParser();
	}

	public static DocumentParser getInternalDocument(PDFDocumentBase doc) {
		return doc.getParser();
	}

	/**
	 * Hands the licence state (the session token of a valid licence, else another value) to the
	 * document; the document works in demo mode while it differs from the session token. The
	 * following methods are the same pass-through under the names their callers use.
	 */
	public static void applyRenderMode(PDFDocumentBase doc, int state) {
		setCurrentPage(doc, state);
	}

	public static void applyMode(PDFDocumentBase doc, int state) {
		setCurrentPage(doc, state);
	}

	public static void applySessionToken(PDFDocumentBase doc, int state) {
		setCurrentPage(doc, state);
	}

	public static void register(PDFDocumentBase doc, int state) {
		setCurrentPage(doc, state);
	}

	public static void configure(PDFDocumentBase doc, int state) {
		setCurrentPage(doc, state);
	}

	/**
	 * Whether inconsistencies found while checking the document are thrown as errors rather than
	 * logged: so in the developer mode of the licence validator.
	 */
	public static boolean isStrictMode(PDFDocumentBase doc) {
		return com.solvalio.util.LicenseValidator.isDevEnabled();
	}

	/**
	 * Writes the changed description of an embedded file into the document.
	 */
	public static void updateEmbeddedFile(PDFDocumentBase doc, IEmbeddedFile f) throws PDFException {
		doc.updateEmbeddedFileDescription(f);
	}

	/**
	 * Flattens the annotations of one page of a processing document into its content (form
	 * widgets too when includeWidgets is set); annotations that are not printed are flattened
	 * only when flattenNonPrinting is set, else they stay on the page.
	 */
	public static void flattenPage(PDFDocumentBase doc, int pageIndex, boolean includeWidgets, boolean flattenNonPrinting)
			throws PDFException {
		if (doc instanceof com.solvalio.graphics.ProcessDocument) {
			com.solvalio.graphics.ProcessDocument pdoc = (com.solvalio.graphics.ProcessDocument) doc;
			pdoc.getPage(pageIndex).flattenAnnotations(includeWidgets, flattenNonPrinting);
			// committed at once, so what reads the page dictionary (as StampAnnotation.resetPage
			// building its form from the page) sees the flattened appearances
			pdoc.getPage(pageIndex).commitContent();
			pdoc.setModified();
		}
	}

	/**
	 * Spawns a page from the named page template at the index (see ProcessDocument.spawnPage):
	 * overlaid on the page there, or inserted as a new page. The copied form fields keep their
	 * names whatever rename asks; the last flag is not used.
	 */
	public static void spawnPage(PDFDocumentBase doc, String template, int index, boolean rename, boolean overlay,
			boolean notify) throws PDFException {
		if (doc instanceof com.solvalio.graphics.ProcessDocument) {
			((com.solvalio.graphics.ProcessDocument) doc).spawnPage(template, index, overlay);
		}
	}
}

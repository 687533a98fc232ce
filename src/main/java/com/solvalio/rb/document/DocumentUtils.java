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

}

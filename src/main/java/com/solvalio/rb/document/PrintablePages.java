package com.solvalio.rb.document;

import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * This class implements the Java print Pageable interface, allowing an IPDFDocument to be printed.
 *
 */
public class PrintablePages implements Pageable {
	private IPDFDocument document;
	private PrinterJob printerJob;

	public PrintablePages(PrinterJob pj, IPDFDocument doc) {
		printerJob = pj;
		document = doc;
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) {
		PageFormat pf = printerJob.defaultPage();
		// Make imageable area fill the whole paper
		Paper p = pf.getPaper();
		// The origin and size come from the paper itself, and validatePage may still shrink the
		// area to what the printer supports.
		p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
		pf.setPaper(p);
		return printerJob.validatePage(pf);
	}

	@Override
	public int getNumberOfPages() {
		return document.getPageCount();
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// The same document serves every page index; the index is not checked here.
		return document;
	}

}

package com.solvalio.b;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A printer job that prints into a PDF document instead of on paper. Programs that print through
 * the Java printing API (a Printable or a Pageable) get a PDF file by taking their job from
 * {@link #getPrinterJob()}. Each printed page becomes a PDF page of the page format's size, and
 * the graphics the printable draws with write PDF content.
 * <p>
 * The output file is the one set with {@link #setOutputFile(String)}; otherwise print() asks for
 * it with a file chooser, or, without a display, writes "{job name}.pdf" in the working
 * directory.
 */
public class PDFPrinterJob extends PrinterJob {

	/** Safety limit for printables that never answer NO_SUCH_PAGE. */
	public static final int MAX_PAGES = 100000;

	/**
	 * At most one of printable and pageable is set: each setter clears the other, and print()
	 * refuses to run when both are null.
	 */
	private Printable printable;
	private PageFormat printableFormat;
	private Pageable pageable;
	private String jobName = "document";
	private String outputFile;
	private int copies = 1;
	private boolean cancelled;
	private int pagesPrinted;

	/**
	 * A new PDF printer job.
	 */
	public static PrinterJob getPrinterJob() {
		return new PDFPrinterJob();
	}

	public PDFPrinterJob() {
	}

	/**
	 * The file the next print() writes; null lets print() ask for it.
	 */
	public void setOutputFile(String fileName) {
		this.outputFile = fileName;
	}

	public String getOutputFile() {
		return outputFile;
	}

	/**
	 * The number of pages the last print() wrote.
	 */
	public int getPagesPrinted() {
		return pagesPrinted;
	}

	@Override
	public void setPrintable(Printable painter) {
		// PrinterJob.defaultPage() asks defaultPage(new PageFormat()), so the painter gets a
		// portrait format on the default paper.
		setPrintable(painter, defaultPage());
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format) {
		this.printable = painter;
		this.printableFormat = format;
		this.pageable = null;
	}

	@Override
	public void setPageable(Pageable document) throws NullPointerException {
		if (document == null) {
			throw new NullPointerException("Pageable is null");
		}
		this.pageable = document;
		this.printable = null;
	}

	/**
	 * There is no printer to choose; the dialog is always accepted.
	 */
	@Override
	public boolean printDialog() {
		return true;
	}

	/**
	 * The page format is kept as given.
	 */
	@Override
	public PageFormat pageDialog(PageFormat page) {
		return page;
	}

	/**
	 * A copy of the page format, with the paper of the default page.
	 */
	@Override
	public PageFormat defaultPage(PageFormat page) {
		PageFormat copy = (PageFormat) page.clone();
		// new Paper() is US Letter with one-inch margins, so only the orientation of the given
		// format survives.
		copy.setPaper(new Paper());
		return copy;
	}

	/**
	 * Any paper size is valid for a PDF page.
	 */
	@Override
	public PageFormat validatePage(PageFormat page) {
		// A copy, so later edits to the result leave the caller's format unchanged.
		return (PageFormat) page.clone();
	}

	/**
	 * Prints all pages into the PDF document and saves it.
	 */
	@Override
	public void print() throws PrinterException {
		if (printable == null && pageable == null) {
			throw new PrinterException("Nothing to print: no Printable or Pageable was set.");
		}
		// Reset on every call: a cancel() made before print() is forgotten, and getPagesPrinted
		// counts only this run.
		cancelled = false;
		pagesPrinted = 0;
		// The file is chosen before any page is drawn, so declining the chooser aborts with
		// PrinterAbortException and nothing is printed.
		String fileName = outputFile != null ? outputFile : chooseOutputFile();
		try {
			ProcessDocument doc = new ProcessDocument();
			if (pageable != null) {
				int count = pageable.getNumberOfPages();
				// With UNKNOWN_NUMBER_OF_PAGES the loop runs until a printable answers
				// NO_SUCH_PAGE; MAX_PAGES caps both cases, e.g. a count of 200000 still stops
				// after 100000 pages.
				for (int i = 0; (count == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < count) && i < MAX_PAGES; i++) {
					checkCancelled();
					if (!printPage(doc, pageable.getPrintable(i), pageable.getPageFormat(i), i)) {
						break;
					}
				}
			} else {
				for (int i = 0; i < MAX_PAGES; i++) {
					checkCancelled();
					if (!printPage(doc, printable, printableFormat, i)) {
						break;
					}
				}
			}
			// The document is written only once all pages are drawn; an exception while drawing
			// leaves nothing written by this call.
			doc.saveDocument(fileName);
		} catch (PrinterException e) {
			// PrinterExceptions, including the aborts from checkCancelled and the chooser, pass
			// through unchanged; any other failure is wrapped with the file name.
			throw e;
		} catch (Exception e) {
			PrinterException pe = new PrinterException("Cannot write " + fileName + ": " + e.getMessage());
			pe.initCause(e);
			throw pe;
		}
	}

	/**
	 * Draws one page on a new PDF page. The page is added only when the printable has it; returns
	 * false at the end of the document.
	 */
	private boolean printPage(ProcessDocument doc, Printable painter, PageFormat format, int index) throws Exception {
		// The page must exist before the painter is asked, because print() needs graphics to
		// answer; a page that turns out not to exist is dropped.
		PdfPage page = new PdfPage(doc, format.getWidth(), format.getHeight());
		Graphics2D g = page.getGraphics();
		int result;
		try {
			result = painter.print(g, format, index);
		} finally {
			// Disposed even when the painter throws.
			g.dispose();
		}
		// Any result other than PAGE_EXISTS ends the document, and that page is not added.
		if (result != Printable.PAGE_EXISTS) {
			return false;
		}
		doc.addPage(page);
		pagesPrinted++;
		return true;
	}

	private void checkCancelled() throws PrinterAbortException {
		if (cancelled) {
			throw new PrinterAbortException("The print job was cancelled.");
		}
	}

	private String chooseOutputFile() throws PrinterException {
		String defaultName = jobName + ".pdf";
		if (GraphicsEnvironment.isHeadless()) {
			return new File(defaultName).getAbsolutePath();
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Print to PDF");
		chooser.setFileFilter(new FileNameExtensionFilter("PDF documents", "pdf"));
		chooser.setSelectedFile(new File(defaultName));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			throw new PrinterAbortException("No output file was chosen.");
		}
		String name = chooser.getSelectedFile().getAbsolutePath();
		// The extension test ignores case: "Report.PDF" is kept as chosen, while "report" becomes
		// "report.pdf".
		return name.toLowerCase().endsWith(".pdf") ? name : name + ".pdf";
	}

	@Override
	public void setCopies(int copies) {
		this.copies = copies;
	}

	@Override
	public int getCopies() {
		return copies;
	}

	@Override
	public String getUserName() {
		return System.getProperty("user.name");
	}

	@Override
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public String getJobName() {
		return jobName;
	}

	@Override
	public void cancel() {
		// Checked only before each page, so a page already being drawn is finished before the job
		// aborts.
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}

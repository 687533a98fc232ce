/*
 * Drives PDFPrinterJob the way a java.awt.print PrinterJob is driven: set an output file and a
 * Printable, call print, then read the PDF back with ProcessDocument to compare page count and
 * width. The second test expects PrinterException when print is called with no Printable set.
 */
package com.solvalio.b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.printing.TextPrinter;

import com.solvalio.graphics.ProcessDocument;

import java.awt.print.PrinterException;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printing through the Java printing API into a PDF document, as TextPrinter, RowPrinter and
 * TablePrinter do.
 */
public class PDFPrinterJobTest {

	@TempDir
	Path dir;

	@Test
	public void textPrinterPagesBecomePdfPages() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= 150; i++) {
			text.append("Line ").append(i).append('\n');
		}
		// getPrinterJob returns the base type, so the cast is needed to reach setOutputFile and
		// getPagesPrinted.
		PDFPrinterJob job = (PDFPrinterJob) PDFPrinterJob.getPrinterJob();
		File out = dir.resolve("text.pdf").toFile();
		job.setOutputFile(out.getAbsolutePath());
		job.setPrintable(new TextPrinter(text));
		job.print();

		assertTrue(out.isFile());
		// 150 lines do not fit on one letter page
		assertTrue(job.getPagesPrinted() > 1);
		ProcessDocument doc = new ProcessDocument(out, null);
		// Each page the job reports as printed must be a page in the file.
		assertEquals(job.getPagesPrinted(), doc.getPageCount());
		// 612 points is the width of a US Letter page.
		assertEquals(612, doc.getPage(0).getDisplayWidth(), 0.001);
	}

	@Test
	public void printWithoutPrintableFails() {
		PDFPrinterJob job = new PDFPrinterJob();
		job.setOutputFile(dir.resolve("none.pdf").toString());
		assertThrows(PrinterException.class, job::print);
	}
}

package com.solvalio.printing;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.version.ProductVersionPrinter4;

import java.awt.print.PrinterException;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A document printed without a dialog to a named printer (the print command line,
 * cli2.PrintCli); a null printer name prints to the default printer.
 */
public class PdfPrinter extends ProcessDocument {
	/**
	 * Built once from the product version, so getProductInfo returns the same text on every call.
	 */
	private static final String PRODUCT_INFO = "Solvalio PDF Print " + ProductVersionPrinter4.FULL_VERSION; //$NON-NLS-1$

	public PdfPrinter(String fileName, IPassword password) throws PDFException {
		super(fileName, password);
	}

	public static String getProductInfo() {
		return PRODUCT_INFO;
	}

	public void print(String printerName, PrintSettings settings) throws PDFException, PrinterException {
		printTo(printerName, settings);
	}

	/**
	 * Same as print, but also passes the print request attributes on to printTo.
	 */
	public void printWithAttributes(String printerName, PrintSettings settings, PrintRequestAttributeSet attributes)
			throws PDFException, PrinterException {
		printTo(printerName, settings, attributes);
	}
}

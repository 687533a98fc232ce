package com.solvalio.pdf.io;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Selects printers by name for a printer job.
 */
public final class PrinterUtil {
	private PrinterUtil() {
	}

	/** The installed print service with the given name (case ignored), or null. */
	public static PrintService findPrintService(String name) {
		if (name == null)
			return null;
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService service : services) {
			if (name.equalsIgnoreCase(service.getName()))
				return service;
		}
		return null;
	}

	/**
	 * Points the job at the print service with the given name.
	 * @throws PrinterException when no such service is installed, or the job does not accept it
	 */
	public static void setPrintService(PrinterJob job, String name) throws PrinterException {
		PrintService service = findPrintService(name);
		if (service == null)
			throw new PrinterException("Print service not found: " + name); //$NON-NLS-1$
		job.setPrintService(service);
	}
}

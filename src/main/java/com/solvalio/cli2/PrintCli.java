/*
 * Command-line entry point that prints one or more PDF files through Java print services, or
 * instead reports license status, printers or paper trays. main hands the arguments to run, which
 * calls parseArgs to fill a PrintOptions. For each resolved file, run then builds a print-request
 * attribute set and passes it with the settings to PdfPrinter. License state lives in the static
 * licenseStatus, set by applyKey from either -key or the -status path. Several paths end the JVM
 * through System.exit, and run's outer catch turns any uncaught Throwable into a message and exit
 * code -1.
 */
package com.solvalio.cli2;

import com.solvalio.jb.graphics.PdfFileFinder;
import com.solvalio.printing.PdfPrinter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPassword;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.PrinterName;

public class PrintCli {
	
	/**
	 * Holds LicenseValidator.sessionToken once a key validates; reportStatus treats any other
	 * value as demo mode.
	 */
	private static int licenseStatus = -1; // not licensed
	
	/**
	 * Handles -status only when it is the first argument. A key is applied only when the arguments
	 * are exactly "-status -key <key>"; one word is then printed and the JVM exits with 0, so
	 * parseArgs never continues past this call.
	 */
	private static void reportStatus(String[] args) {
   		 if (args.length == 3 && "-key".equals(args[1])) {
   			String licenseKey = args[2];
   			applyKey(licenseKey);
 		 }
   		 
		 if (licenseStatus != LicenseValidator.sessionToken) 
		     System.out.println("Demo"); 
		 else 
			 System.out.println("Licensed");
 		 
		 System.exit(0);		
	}
	
	private static boolean applyKey(String licenseKey) {
		// On success the session token is copied into licenseStatus, which is the value
		// reportStatus compares against.
		if (LicenseValidator.validateKey(licenseKey, (byte) 28)) {
    		licenseStatus = LicenseValidator.sessionToken;
    		return true;
		}
		
		return false;
	}

	public static void main(String[] args) {
		run(args);
	}

	public static void run(String[] args) {
		try {
			// parseArgs can exit the JVM itself (no arguments, -status, -listprinters) or throw a
			// RuntimeException, which the outer catch reports.
			PrintCli.PrintOptions po = parseArgs(args);
			
			// If a license key was provided, then activate it.
			if (po.licenseKey != null) {
				// The key is applied before any printing, so the whole run uses the resulting
				// license state; a key that fails validation is not reported here.
				applyKey(po.licenseKey);
			}

			// -listtrays skips file printing entirely; parseArgs does not require input files in
			// this mode, so resolvedFiles is null.
			if (po.listTraysOnly) { // they asked for the trays in the printer
				printTrays(po);
				return;
			}
			
			for (int i = 0; i < po.resolvedFiles.size(); i++) {
				String inputFile = StringUtil.asString(po.resolvedFiles.get(i));
				try {
					if (!po.silent) {
						System.out.println("processing " + inputFile);
					}
					
					// A new printer and attribute set are created for each file, so attributes
					// from one file's job never carry over to the next.
					PdfPrinter printer = new PdfPrinter(inputFile, po.password);
					
					HashPrintRequestAttributeSet atts = new HashPrintRequestAttributeSet();
					if (po.outputFile != null && po.outputFile.length() > 0) {
						File out = new File(po.outputFile);
						// The output path is turned into a file URI for the Destination attribute.
						atts.add(new Destination(out.toURI()));
					}
	
					if (po.jobName != null && po.jobName.length() > 0) {
						// A null locale makes JobName use the default locale.
						atts.add(new JobName(po.jobName, null));
					}
	
					// One copy is the default, so only counts above 1 add a Copies attribute; 0 or
					// negative values are left out.
					if (po.copies > 1) {
						atts.add(new Copies(po.copies));
					}
					
					if (po.trayName != null) {
						
						// The tray is looked up again for every file; if it is not found, return
						// ends the whole run rather than just this file, and the process ends
						// normally.
						Media med = findMedia(po);
						if (med == null) {
							// we were unable to find the named tray
							System.out.println("Did not find media tray: " + po.trayName);
							return;
						}
						
						atts.add(med);
					}
					
					// With no attributes the plain print call is used instead of
					// printWithAttributes.
					if (atts.size() > 0) {
						printer.printWithAttributes(po.printerName, po.settings, atts);
					} else {
						printer.print(po.printerName, po.settings);
					}
				} catch (PDFException ex) {
					// -switch sets exitOnError, so the first failing file stops the process with
					// code -2.
					if (po.exitOnError) {
						System.out.println("PDFException:" + ex.getMessage());
						System.exit(-2); // exit without any pause
					} else {
						// In silent mode a failing file is skipped with no output and the loop
						// moves on.
						if (!po.silent) {
							System.out.println("Error processing " + inputFile + " ...");
							System.out.println(ex.getMessage());
							
							// Prompting happens only when more than one file was resolved; with a
							// single file the error is shown and the loop ends.
							if (po.resolvedFiles.size() > 1) {
								System.out.println("Continue (Y/N)?");
								String read = new BufferedReader(new InputStreamReader(System.in)).readLine();
								// Only y or yes, in any case, continues; any other answer,
								// including null from readLine at end of input, exits with 0.
								if (!"y".equalsIgnoreCase(read) && !"yes".equalsIgnoreCase(read)) {
									System.exit(0);
								}
							}
						}
					}
				}
			}
	
		} catch (Throwable ex) {
			// Messages such as those of parseArgs' RuntimeExceptions are shown as is; a Throwable
			// without a message gets a stack trace instead.
			if (!StringUtil.isEmpty(ex.getMessage())) {
				System.out.println(ex.getMessage());
			} else {
				ex.printStackTrace();
			}
			
			System.exit(-1);
			
		}
	}

	/**
	 * Walks the arguments with a manual index: options that take a value advance by 2 and flags by
	 * 1. A value-taking option given last reads past the array, and the resulting exception
	 * reaches run's catch. Repeating an option overwrites the earlier value, except input files,
	 * which accumulate.
	 */
	private static PrintOptions parseArgs(String[] args) {
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		} else if ("-status".equals(args[0])) {
			reportStatus(args);
		}
		
		int i = 0;
		PrintOptions po = new PrintOptions();
		for (; i < args.length; /* increment i in each branch */) {
			if ("-printer".equalsIgnoreCase(args[i])) {
				po.printerName = args[i + 1];
				i += 2;
			} else if ("-switch".equalsIgnoreCase(args[i])) {
				po.exitOnError = true;
				++i;
			} else if ("-shrink".equalsIgnoreCase(args[i])) {
				// Shrink, center and autorotate can only be turned off: only f or false changes
				// the setting, and any other value leaves what PrintSettings already holds. For
				// example, -shrink no keeps the shrink setting as it is.
				if (args[i + 1].toLowerCase().equals("f") ||
					args[i + 1].toLowerCase().equals("false")) {
					po.settings.m_ShrinkToMargins = false;
				}
				i += 2;
			} else if ("-expand".equalsIgnoreCase(args[i])) {
				// Expand works the other way round: only t or true sets it, and any other value
				// leaves it unchanged.
				if (args[i + 1].toLowerCase().equals("t") ||
					args[i + 1].toLowerCase().equals("true")) {
					po.settings.m_ExpandToMargins = true;
				}
				i += 2;
			} else if ("-center".equalsIgnoreCase(args[i])) {
				if (args[i + 1].toLowerCase().equals("f") ||
					args[i + 1].toLowerCase().equals("false")) {
					po.settings.m_CenterInPage = false;
				}
				i += 2;
			} else if ("-autorotate".equalsIgnoreCase(args[i])) {
				if (args[i + 1].toLowerCase().equals("f") ||
					args[i + 1].toLowerCase().equals("false")) {
					po.settings.m_AutoRotate = false;
				}
				i += 2;
			} else if ("-pwd".equalsIgnoreCase(args[i])) {
				po.password = new PDFPassword(args[i + 1]);
				i += 2;
			} else if ("-silent".equalsIgnoreCase(args[i])) {
				po.silent = true;
				++i;
			} else if ("-jobname".equalsIgnoreCase(args[i])) {
				po.jobName = args[i + 1];
				i += 2;				
			} else if ("-outfile".equalsIgnoreCase(args[i])) {
				po.outputFile = args[i + 1];
				i += 2;				
			} else if ("-key".equalsIgnoreCase(args[i])) {
				po.licenseKey = args[i + 1];
				i += 2;
			} else if ("-tray".equalsIgnoreCase(args[i])) { 
				po.trayName = args[i + 1];
				i += 2;
			} else if ("-listprinters".equalsIgnoreCase(args[i])) {
				// -listprinters ends the process at once, so arguments after it are never parsed
				// and no input file is needed.
				listPrinters();
				System.exit(0); // exit without any pause
			} else if ("-listtrays".equalsIgnoreCase(args[i])) {
				po.listTraysOnly = true;
				++i;
			} else if (args[i].equalsIgnoreCase("-copies")) {
				try {
					po.copies = Integer.parseInt(args[i + 1]);
					i += 2;
				} catch (NumberFormatException e) {
					// The index is not advanced; the exception ends parsing, e.g. -copies two
					// reports "Invalid copies argument: two".
					throw new RuntimeException("Invalid copies argument: " + args[i + 1]);
				} 
			} else if (args[i].startsWith("-")) {
				printUsage();
				throw new RuntimeException("Unrecognized command line option: " + args[i]);
			} else {
				po.inputFiles.add(args[i]);
				++i;
			}
		}
		
		if (!po.listTraysOnly) {
			if (po.inputFiles == null || po.inputFiles.isEmpty()) {
				throw new RuntimeException("Missing input file.");
			} else {
				// Input names are expanded by PdfFileFinder into the list run iterates; an empty
				// result fails even when names were given.
				po.resolvedFiles = PdfFileFinder.findFiles(po.inputFiles);
				if (po.resolvedFiles.isEmpty()) {
					throw new RuntimeException("No PDF file(s) found with " + po.inputFiles);
				}
			}
		}
		
		return po;
	}

	private static void printUsage() {
		System.out.println(PdfPrinter.getProductInfo());
		System.out.println("Usage:   jPDFPrintCLI [options...] [files...]");		
		System.out.println("         jPDFPrintCLI -listprinters");
		System.out.println("         jPDFPrintCLI -listtrays -printer <printer>");
		System.out.println();		
		System.out.println("Options: ");
		System.out.println("-printer <printer> Name of the printer to print the file to,");
		System.out.println("                   default printer if missing, case sensitive");
		System.out.println("-pwd <pwd>         Password to open the PDF file");
		System.out.println("-shrink <t/f>      Shrink to fit within printer margins, default true");
		System.out.println("-expand <t/f>      Expand to fill printer margins, default false");
		System.out.println("-center <t/f>      Center on the page, default true");
		System.out.println("-autorotate <t/f>  Rotate to landscape or portrait for best fit, default true");
		System.out.println("-silent            Do not print progress information to the console and");
		System.out.println("                   do not prompt to continue on error");
		System.out.println("-jobname <name>    The name of the printer job");
		System.out.println("-outfile < file>    Redirect output to a file");
		System.out.println("-copies <n>        The number of copies to print");
		System.out.println("-tray <name, id>   The output tray to use for the print job.  This can be the");
		System.out.println("                   the name or the ID of the tray, as listed by -listtrays");
		System.out.println();
		System.out.println("-listprinters      Lists all the printers that jPDFPrint CLI can see in the OS");
		System.out.println();
		System.out.println("-listtrays         Lists the paper trays in a printer");
		System.out.println();
		System.out.println("-key <key>         License key to run in production mode");
	}
	
	private static void listPrinters() {
		System.out.println("Printers: ");
		PrintService[] services = PrinterJob.lookupPrintServices();
		// The default service is compared by reference, so ", default" is appended only to the
		// entry that is the same object as the print job's service.
		PrintService defaultService = PrinterJob.getPrinterJob().getPrintService();
		
		for (int i = 0; i < services.length; i++)
			System.out.println(services[i].getName() + ((services[i] == defaultService)?", default":""));
		
		if (services.length == 0) 
			System.out.println("<No Printers>");
		
		System.out.println();	
	}
	
	/**
	 * Option holder filled by parseArgs and read by run, findMedia and printTrays; resolvedFiles
	 * stays null unless input files are resolved, which is skipped for -listtrays.
	 */
	private static class PrintOptions {
		private Vector<String> inputFiles = new Vector<String>();
		private Vector<String> resolvedFiles;
		private String printerName;
		private PrintSettings settings = new PrintSettings();
		private PDFPassword password;
		private boolean silent = false;
		private int copies = 1;
		private String trayName;
		private String outputFile; 
		private String jobName;
		private boolean exitOnError = false;
		private boolean listTraysOnly = false;
		private String licenseKey;
	}

	/**
	 * Returns the tray Media matching trayName on the named printer, or null after printing why. A
	 * tray matches by name ignoring case or by its numeric ID as text, e.g. a trayName of "3"
	 * matches a tray whose getValue() is 3. Media that are not trays are skipped.
	 */
	private static Media findMedia(PrintOptions po) throws PDFException {
		if (po.printerName == null) {
			System.out.println("Printer name is required.");
			return null;
		}
		
		PrintService service = findPrintService(po.printerName);
		if (service == null) {
			System.out.println("Unable to find printer: " + po.printerName);
			return null;
		}
		
		// A null flavor and null attributes ask for every Media value the service supports, which
		// can mix trays with other media kinds.
		Media[] supportedMedia = (Media[])service.getSupportedAttributeValues(Media.class, null, null);

		for (int i = 0; i < supportedMedia.length; i++) {
			if (supportedMedia[i] instanceof MediaTray) {
				if (po.trayName.equalsIgnoreCase(supportedMedia[i].toString())
					|| po.trayName.equals(Integer.toString(supportedMedia[i].getValue()))) {
					return supportedMedia[i];
				}
			}
		}
		
		return null;
	}
	
	private static void printTrays(PrintOptions po) {
		if (po.printerName == null) {
			System.out.println("Printer name is required.");
			return;
		}
		
		PrintService service = findPrintService(po.printerName);
		if (service == null) {
			System.out.println("Unable to find printer: " + po.printerName);
			return;
		}
		
		System.out.println("Trays for " + po.printerName);
		System.out.println();
		
		// Stays true until at least one tray is printed, so a printer that reports only non-tray
		// media gets the no-trays message.
		boolean error = true;
		Media[] supportedMedia = (Media[])service.getSupportedAttributeValues(Media.class, null, null);
		for (int i = 0; i < supportedMedia.length; i++) {
			if (supportedMedia[i] instanceof MediaTray) {
				System.out.println("Name: " + supportedMedia[i] + ", ID: " + supportedMedia[i].getValue());
				error = false;
			}
		}
		
		if (error) {
			System.out.println("Printer reports no trays");
		}
	}
	
	/**
	 * Find a service for the printer requested.
	 */
	private static PrintService findPrintService(String printerName) {
		
		// Build a set of attributes to search with.
		PrintServiceAttributeSet psas = new HashPrintServiceAttributeSet();
		psas.add(new PrinterName(printerName, null));
		
		// Find a supported print service corresponding to the printer.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, psas);
		// When several services share the name only the first is used; a null or empty result
		// means no printer by that name.
		if (services == null || services.length <= 0)
			return null;
			
		return services[0];
	}
}

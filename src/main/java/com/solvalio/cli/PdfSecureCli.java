/*
 * Command-line tool that applies or removes PDF password security on one or more files. run has
 * parseArguments turn the argument array into an Options holder, lets Options settle the output
 * directory and optionally validates a license key. It then opens each resolved file as a
 * SecurableDocument, sets or clears its security, picks an output path and saves once
 * confirmOverwrite agrees. The static licenseStatus is shared by validateKey and printStatus. No
 * arguments, a '-status' query, a declined prompt and fatal failures all end the process through
 * System.exit, with codes 0, -2 or -1.
 */
package com.solvalio.cli;

import com.solvalio.jb.graphics.PdfFileFinder;
import com.solvalio.secure.SecurableDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPassword;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.util.LicenseValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class PdfSecureCli {
	/**
	 * Stays -1 until validateKey accepts a key, after which it holds
	 * LicenseValidator.sessionToken; printStatus reports Licensed only when the two match.
	 */
	private static int licenseStatus = -1;
	
	/**
	 * Handles 'prog -status [-key <key>]'. A key given as the second and third arguments is
	 * checked first so that the report reflects it, then Demo or Licensed is printed and the
	 * process exits with 0, so parseArguments never continues past this call.
	 */
	private static void printStatus(String[] args) {
		if (args.length == 3 && "-key".equals(args[1])) {
			validateKey(args[2]);
		}
		if (licenseStatus != LicenseValidator.sessionToken) {
			System.out.println ("Demo");
		} else {
			System.out.println ("Licensed");
		}
		
		System.exit(0);
	}

	/**
	 * Returns true and records the session token in licenseStatus when LicenseValidator accepts
	 * the key; a rejected key leaves licenseStatus unchanged and returns false, and both callers
	 * ignore the result.
	 */
	private static boolean validateKey(String key) {
		if (LicenseValidator.validateKey(key, (byte) 29)) {
			licenseStatus = LicenseValidator.sessionToken;
			return true;
		}
		
		return false;
	}

	public static void main(String[] args) {
		run(args);
	}

	/**
	 * Files are processed in the order PdfFileFinder returned them. Only PDFException is handled
	 * per file; exceptions from parsing, from reading console replies or from building output
	 * paths reach the outer Throwable handler and stop the whole run.
	 */
	public static void run(String[] args) {
		try {
			
			Options options = parseArguments(args);
			// Must run before the loop: it creates the -dir directory if needed and always sets
			// outputDirFile, falling back to the working directory, so every output lands in one
			// directory.
			options.resolveOutputDir();
			
			// The key is checked before any document is opened, so the licensing state applies to
			// every file in this run.
			if (options.licenseKey != null) {
				validateKey(options.licenseKey);
			}
			
			for (int i = 0; i < options.resolvedFiles.size(); i++) {
				String inputFile = StringUtil.asString(options.resolvedFiles.get(i));
				try {
					if (!options.silent) {
						System.out.println("processing " + inputFile);
					}
					
					// The current open password is needed to read an already encrypted input;
					// clearing or changing security then goes through the current permissions
					// password.
					SecurableDocument document = new SecurableDocument (inputFile, new PDFPassword(options.currentOpenPassword));
		            if (options.clearSecurity) {
		            	document.clearSecurity(options.currentPermPassword);
		            } else {
		            	document.setSecurity(options.newPermPassword, options.newOpenPassword, options.permissions, options.currentPermPassword, 1);
		            }
	
					String outputFile = null;
					// -outputfilename is honoured only when exactly one file was resolved; with
					// several files each output keeps its input's name.
					if (options.outputFileName != null && options.resolvedFiles.size() == 1) {
						outputFile = options.outputFileName;
					} else {
						outputFile = inputFile;
					}
					
					if (options.outputDirFile != null) {
						int lastPathSep = outputFile.lastIndexOf(File.separator);
						// Only the file name survives: for example 'in/report.pdf' with '-dir out'
						// becomes the canonical path of 'out/report.pdf'.
						if (lastPathSep > 0) {
							outputFile = outputFile.substring(lastPathSep + 1, outputFile.length());
						}
						
						outputFile = new File(options.outputDirFile, outputFile).getCanonicalPath();
					}
					
					// When the user declines, this document is not saved and the loop moves on to
					// the next file.
					if (confirmOverwrite(new File(outputFile), options.overwrite)) {
						document.save(outputFile);
					}
				} catch (PDFException e) {
					// The -switch option turns the first PDF error into exit code -2.
					if (options.stopOnError) {
						System.out.println("PDFException:" + e.getMessage());
						System.exit(-2);
					} else if (!options.silent) {
						System.out.println("Error processing " + inputFile + " ...");
						System.out.println(e.getMessage());
						// only ask to continue if we're dealing with multiple files
						if (options.resolvedFiles.size() > 1) {
							System.out.println("Continue (Y/N)?");
							// A null reply at end of input counts as no and ends the run with exit
							// code 0.
							String response = new BufferedReader(new InputStreamReader(System.in)).readLine();
							if (!("y".equalsIgnoreCase(response) || "yes".equalsIgnoreCase(response))) {
								System.exit(0);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			// A blank message falls back to a stack trace so the cause is still shown; either way
			// the exit code is -1.
			if (!StringUtil.isNullOrEmpty(t.getMessage())) {
				System.out.println(t.getMessage());
			} else {
				t.printStackTrace();
			}
			System.exit(-1);
		}
		
	}

	/**
	 * Returns true without asking when the file is absent or -overwrite was given; otherwise only
	 * a 'y' or 'yes' reply, in any letter case, allows saving, and a console read failure counts
	 * as refusal.
	 */
	private static boolean confirmOverwrite(File file, boolean overwrite) {
		if (file.exists() && !overwrite) {
			try {
				System.out.println("Overwrite " + file.getAbsolutePath() + " (Y/N)?");
				
				String response = new BufferedReader(new InputStreamReader(System.in)).readLine();
				return "y".equalsIgnoreCase(response) || "yes".equalsIgnoreCase(response);
			} catch (IOException e) {
				System.err.println (e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans the arguments left to right, matching option names without regard to case; '-status'
	 * is recognised only as the first argument and exactly as written. Options that take a value
	 * read the next argument, so one given last raises an index exception that run reports before
	 * exiting with -1.
	 */
	private static Options parseArguments(String[] args) {
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		} else if ("-status".equals(args[0])) {
			printStatus(args);
		}
		
		Options options = new Options();
		
		int a = 0;
		while (a < args.length) {
			if ("-dir".equalsIgnoreCase(args[a])) {
				options.outputDir = args[a + 1];
				
				a += 2;
			} else  if ("-overwrite".equalsIgnoreCase(args[a])) {
				options.overwrite = true;
				
				a++;
			} else  if ("-switch".equalsIgnoreCase(args[a])) {
				options.stopOnError = true;
				
				a++;
			} else if ("-security".equalsIgnoreCase(args[a])) {
				// Any value other than 'clear' or 'undefined' leaves set mode, so '-security set'
				// and any other word behave alike.
				if ("clear".equalsIgnoreCase(args[a+1]) || "undefined".equalsIgnoreCase(args[a+1])) {
					options.clearSecurity = true;
				}
				a += 2;
			} else if ("-setopenpwd".equalsIgnoreCase(args[a])) {
				options.newOpenPassword = args[a + 1];
				a += 2;
			} else if ("-setpermpwd".equalsIgnoreCase(args[a])) {
				options.newPermPassword = args[a + 1];	
				a += 2;
			} else if ("-curropenpwd".equalsIgnoreCase(args[a])) {
				options.currentOpenPassword = args[a + 1];	
				a += 2;
			} else if ("-currpermpwd".equalsIgnoreCase(args[a])) {
				options.currentPermPassword = args[a + 1];	
				a += 2;
			} else  if ("-ap".equalsIgnoreCase(args[a])) {
				options.permissions.setPrintAllowed(true);
				
				a++;
			} else  if ("-aphr".equalsIgnoreCase(args[a])) {
				options.permissions.setPrintHighResAllowed(true);
				
				a++;
			} else  if ("-am".equalsIgnoreCase(args[a])) {
				options.permissions.setChangeDocumentAllowed(true);
				
				a++;
			} else  if ("-aa".equalsIgnoreCase(args[a])) {
				options.permissions.setAssembleDocumentAllowed(true);
				
				a++;
			} else  if ("-aec".equalsIgnoreCase(args[a])) {
				options.permissions.setExtractTextGraphicsAllowed(true);
				
				a++;
			} else  if ("-aeca".equalsIgnoreCase(args[a])) {
				options.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);
				
				a++;
			} else  if ("-ama".equalsIgnoreCase(args[a])) {
				options.permissions.setModifyAnnotsAllowed(true);
				
				a++;
			} else  if ("-aff".equalsIgnoreCase(args[a])) {
				options.permissions.setFillFormFieldsAllowed(true);
				
				a++;
			} else  if ("-all".equalsIgnoreCase(args[a])) {
				options.allPermissions = true;
				
				a++;
			} else if ("-silent".equalsIgnoreCase(args[a])) {
				options.silent = true;
				
				a++;
			} else if ("-key".equalsIgnoreCase(args[a])) {
				options.licenseKey = args[a + 1];
				
				a += 2;
			} else if ("-outputfilename".equalsIgnoreCase(args[a])) {
				options.outputFileName = args[a + 1];
				
				a += 2;
			} else {
				// Unknown dash options print usage and abort; every other argument is kept as an
				// input argument for PdfFileFinder.
				if (args[a].startsWith("-")) {
					printUsage();
					throw new RuntimeException("Unrecognized command line option: " + args[a]);
				} else {
					options.inputFiles.add(args[a]); // an input file
					a++;
				}
			}
		}
		
		// there is a blending order used where each permission enables a set of other permission
		if (options.allPermissions) {
			// -all replaces the whole set, discarding any individual flags, before the
			// implications below are applied.
			options.permissions = new PasswordPermissions(true); // init all permissions
		}
		// The implications run in this order: for example '-am' alone yields change, assembly,
		// form filling and annotation rights, and '-aphr' also grants plain printing.
		if (options.permissions.isPrintHighResAllowed()) {
			options.permissions.setPrintAllowed(true);
		}
		if (options.permissions.isExtractTextGraphicsAllowed()) {
			options.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);
		}
		if (options.permissions.isModifyAnnotsAllowed()) {
			options.permissions.setFillFormFieldsAllowed(true);
		}
		if (options.permissions.isChangeDocumentAllowed()) {
			options.permissions.setAssembleDocumentAllowed(true);
			options.permissions.setFillFormFieldsAllowed(true);
			options.permissions.setModifyAnnotsAllowed(true);
		}

		if (options.inputFiles == null) {
			throw new RuntimeException("Missing input file.");
		} else {
			// An argument list with options only fails here; arguments that match no PDF fail
			// after resolution, naming the inputs in the message.
			if (options.inputFiles.isEmpty()) {
				throw new RuntimeException ("Missing input file.");
			}
			options.resolvedFiles = PdfFileFinder.findFiles(options.inputFiles);
			
			if (options.resolvedFiles.isEmpty()) {
				throw new RuntimeException ("No PDF file(s) found with " + options.inputFiles);
			}
		}
		
		
		return options;
	}

	/**
	 * The help text lists the same flag implications that parseArguments applies after scanning.
	 */
	private static void printUsage() {
		System.out.println (SecurableDocument.getVersionInfo());
		System.out.println ("Usage:   jPDFSecureCLI [options...] [files...]");
		System.out.println ();
		System.out.println ("Options: ");
		System.out.println ("-dir <dir>                 Directory for output file(s)");
		System.out.println ("-overwrite                 Do not prompt before overwriting output files");
		System.out.println ("-silent                    Do not print progress information to the console and");
		System.out.println ("                           do not prompt to continue on error");
		System.out.println ("-security <value>          Valid values are: set, clear");
		System.out.println ("                           Use 'set' with setopenpwd and setpermpwd and");
		System.out.println ("                           permission options. Use 'clear' with curropenpwd and");
		System.out.println ("                           currpermpwd to remove all security. Default is 'set'");
		System.out.println ("-setopenpwd <pwd>          Set the document's open password");
		System.out.println ("-setpermpwd <pwd>          Set the document's permissions password");
		System.out.println ("-curropenpwd <pwd>         Current password to open the PDF file, use if the");
		System.out.println ("                           document is already encrypted");
		System.out.println ("-currpermpwd <pwd>         Current permissions password to modify the permissions");
		System.out.println();
		System.out.println ("Permissions: No permissions will be granted unless explicity given");
		System.out.println ("-ap          Allow printing of the document");
		System.out.println ("-aphr        Allow printing of the document at high resolution");
		System.out.println ("                 this flag enables the following flag(s):");
		System.out.println ("                 -ap");
		System.out.println ("-am          Allow modification of the document");
		System.out.println ("                 this flag enables the following flag(s):");
		System.out.println ("                 -aa");
		System.out.println ("                 -aff");
		System.out.println ("                 -ama");
		System.out.println ("-aa          Allow document assembly");
		System.out.println ("-aeca        Allow extraction of content for accessibility");
		System.out.println ("-aec         Allow extraction of content");
		System.out.println ("                 this flag enables the following flag(s):");
		System.out.println ("                 -aeca");
		System.out.println ("-aff         Allow filling of form fields");
		System.out.println ("-ama         Allow modification of annotations");
		System.out.println ("                 this flag enables the following flag(s):");
		System.out.println ("                 -aff");
		System.out.println ("-all         Allow all permissions");
		System.out.println ();
		System.out.println ("-key <key>   License key to run in production mode");
	}

	/**
	 * Mutable holder filled by parseArguments and read by run; resolvedFiles stays null until
	 * parsing ends, and outputDirFile until resolveOutputDir runs.
	 */
	private static class Options {
		private Vector<String> inputFiles = new Vector<String>();
		private Vector<String> resolvedFiles;

		private String currentOpenPassword;
		private String currentPermPassword;
		
		private boolean silent = false;
		private String outputDir;
		private File  outputDirFile;
		private String outputFileName;
		private boolean overwrite = false;
		private boolean allPermissions = false;
		private String newOpenPassword;
		private String newPermPassword;
		/**
		 * Starts with no rights, so only the flags given on the command line, plus their
		 * implications, are granted.
		 */
		private PasswordPermissions permissions = new PasswordPermissions(false);
		private boolean clearSecurity = false;
		private boolean stopOnError = false;
		private String licenseKey;
		
		/**
		 * mkdirs is attempted when the path is missing or is not a directory; with no -dir the
		 * JVM's working directory from user.dir is used.
		 */
		private void resolveOutputDir() {
			if (outputDir != null) {
				File outDir = new File(outputDir);

				if (!outDir.exists() || !outDir.isDirectory()) {
					outDir.mkdirs();
				}
				outputDirFile = outDir;
			} else {
				outputDirFile = new File(System.getProperty("user.dir"));
			}
		}
	}
}

/*
 * Converts one Word document to PDF from the command line. Arguments are parsed into a CliOptions
 * holder and checked by validate. Any optional license key and font directories are then applied
 * before the document is opened with a fallback font and saved. Every exception, from parsing
 * onward, is caught in main and printed.
 */
package selroria;

import com.solvalio.office.WordConvertOptions;
import com.solvalio.office.WordDocument;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

public class WordCli {

	public static void main(String[] args) {
		try {
			CliOptions options = parseArguments(args);

			options.validate();

			// The key and font directories are set before the document is opened, and only when
			// given.
			if (options.licenseKey != null) {
				WordDocument.setKey(options.licenseKey);
			}

			if (options.fontDirectories != null) {
				FontSettings.setUserFontDirectories(options.fontDirectories);
			}

			WordConvertOptions convertionOptions = new WordConvertOptions();
			convertionOptions.setFallbackFontPath("DroidSansFallbackFull.ttf");
			
			new WordDocument(options.inputFile, convertionOptions).saveAsPDF(options.outputFile);
		} catch (PDFException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static CliOptions parseArguments(String[] args) throws Exception {

		// With fewer than two arguments, the usage text is printed and the process exits with
		// status 0.
		if (args.length < 2) {
			printUsage();
			System.exit(0);
		}

		CliOptions options = new CliOptions();

		// Each option takes its own value, so i advances by two. For example, "-input a.docx
		// -output a.pdf" fills both fields in two passes. Matching ignores case, and a repeated
		// -input keeps the last value.
		for (int i = 0; i < args.length;) {
			if ("-input".equalsIgnoreCase(args[i])) {
				if (args.length <= i + 1) {
					throw new Exception("Not enough arguments");
				}

				options.inputFile = args[i + 1];

				i += 2;
			} else if ("-output".equalsIgnoreCase(args[i])) {
				options.outputFile = args[i + 1];
				i += 2;
			} else if ("-fonts".equalsIgnoreCase(args[i])) {
				// Each -fonts adds one folder. The list stays null when none is given.
				if (options.fontDirectories == null) {
					options.fontDirectories = new ArrayList<String>();
				}

				options.fontDirectories.add(args[i + 1]);
				i += 2;
			} else if ("-lickey".equalsIgnoreCase(args[i])) {
				options.licenseKey = args[i + 1];
				i += 2;
			} else {
				throw new Exception("Unrecognized command line option: " + args[i]);
			}
		}

		return options;
	}

	private static void printUsage() {
		System.out.println();
		System.out.println("Usage: WordCLI -input <filename> -output <filename> -lickey <key>");
		System.out.println();
		System.out.println("Required arguments:");
		System.out.println("-input <filename>           Input file name.");
		System.out.println("-output <filename>          Output file name.");
		System.out.println("-fonts <folder path>        Path to a folder holding font files.");
		System.out.println();
		System.out.println("-lickey <key>               License key to run in production mode");
	}

	private static class CliOptions {
		public String licenseKey;
		public String inputFile;
		public String outputFile;
		public List<String> fontDirectories;

		/**
		 * A missing input or output file ends the run here.
		 */
		public void validate() throws Exception {
			if (this.inputFile == null) {
				throw new Exception("Missing input file.");
			}

			if (this.outputFile == null) {
				throw new Exception("Missing output file.");
			}
		}
	}
}

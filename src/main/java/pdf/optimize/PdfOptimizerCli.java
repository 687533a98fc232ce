package pdf.optimize;

import com.solvalio.optimizer.b_2;
import com.solvalio.optimizer.d_2;
import com.solvalio.optimizer.e_2;
import com.solvalio.optimizer.i_2;
import com.solvalio.optimizer.k_2;
import com.solvalio.pdf.PDFPassword;

import java.io.File;

/**
 * This sample application optimizes PDF documents.
 * 
 * Syntax:
 * 
 *  PdfOptimizerCli input.pdf [option1 ... optionN]
 *  
 *  	-output <output.pdf> - Specify the output file name.
 *  	
 *  	-pwd <password> - The password to access the PDF file.
 *  	
 *  	-key <license key> - License key to run the product in production mode.
 *  
 */

public class PdfOptimizerCli implements i_2 {
	public static void main(String[] args) {

		try {
			// Parse the input arguments.
			OptimizerArgs sa = parseArgs(args);
			// Register the license key, if any.
			if (sa.licenseKey != null) e_2.d(sa.licenseKey);
			
			// Create a pdf optimizer to process the input file.
			// Pass the password, if any.
			e_2 optimizer = new e_2(sa.inputPath, sa.password);			
						
			// Set the optimization options
			d_2 options = new d_2();
			options.v(true);
			options.n(true);
			options.y(true);
			options.u(true);
			options.q(true);
			options.m(true);
			options.l(true);	
			// An instance of this class is handed to options.b; see b(k_2) below.
			options.b(new PdfOptimizerCli());
			
			// Write the PDF to the output file.
			optimizer.b(options, sa.outputPath);

		} catch (Throwable t) {
			// Every failure, argument errors included, prints only the message and exits with -1.
			System.out.println(t.getMessage());
			System.exit(-1);
		}
	}


	private static OptimizerArgs parseArgs(String[] args) {
		// No arguments prints usage and exits with status 0.
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		}
		
		OptimizerArgs ua = new OptimizerArgs();

		int ix = 0;
		while (ix < args.length) {
			// Option names ignore case. An option given as the last argument makes args[ix + 1]
			// throw ArrayIndexOutOfBoundsException, which main reports.
			if ("-output".equalsIgnoreCase(args[ix])) {
				ua.outputPath = args[ix + 1];
				ix += 2;
			} else if ("-pwd".equalsIgnoreCase(args[ix])) {
				ua.password = new PDFPassword(args[ix + 1]);
				ix += 2;
			} else if ("-key".equalsIgnoreCase(args[ix])) {
				ua.licenseKey = args[ix + 1];
				ix += 2;
			} else if (args[ix].startsWith("-")) {
				throw new RuntimeException("Unrecognized command line option: " + args[ix]);
			} else {
				// Only the last bare argument is kept as the input path.
				ua.inputPath = args[ix++];
			}
		}

		if (ua.inputPath == null) {
			throw new RuntimeException("Missing input file.");
		} else if (ua.outputPath == null) {
			throw new RuntimeException("Missing output file.");
		} else {
			// Only the input path is checked on disk.
			File f = new File(ua.inputPath);
			if (!f.exists()) {
				throw new RuntimeException("Invalid input file: " + ua.inputPath);
			} else if (f.isDirectory()) {
				throw new RuntimeException("Input file can not be a folder.");
			}
		}

		return ua;
	}

	private static void printUsage() {
		System.out.println("Usage:");
		System.out.println("\tOptimizerCLI [options...] file");
		System.out.println();
		System.out.println("Where:");
		System.out.println("\tfile is the path to a PDF file to optimize.");
		System.out.println();
		System.out.println("Options: ");
		System.out.println("\t-output <output file name> - Name of the output file.");
		System.out.println("\t-pwd <password> - Password to open the PDF file.");
		System.out.println();
		System.out.println("\t-key <license key> - License key to run the product in production mode.");
		System.out.println();
	}
	
	private static class OptimizerArgs {
		public String inputPath;
		private PDFPassword password;
		public String outputPath;
		private String licenseKey;		
	}

	@Override
	public b_2 b(k_2 info) {
		b_2 result = new b_2(0, 0, info.b(), info.h());
		if (info.f()) {
			result.c(3);
			result.d(4);
		} else if (info.k()) {
			result.c(1);
			result.b(0.8f);
		} else if (info.e()) {
			result.c(1);
			result.b(0.8f);
		}		
		
		//Scale down when either value exceeds 200.
		if (info.i() > 200f || info.c() > 200f) {
			
			// Rounds to nearest. Example: i() = 300, c() = 400 gives scale = min(0.667, 0.5) =
			// 0.5, so b() = 1000 becomes 500 and h() = 800 becomes 400.
			float scale = Math.min(200f / info.i(), 200f / info.c());
			int scaledWidth =  (int) (info.b() * scale + 0.5);
			int scaledHeight = (int) (info.h() * scale + 0.5);
			
			result.e(scaledWidth);
			result.b(scaledHeight);
		}		
		
		return result;
	}
}

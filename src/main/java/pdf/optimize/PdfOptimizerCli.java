package pdf.optimize;

import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;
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

public class PdfOptimizerCli implements ImageOptionsFactory {
	public static void main(String[] args) {

		try {
			// Parse the input arguments.
			OptimizerArgs sa = parseArgs(args);
			// Register the license key, if any.
			if (sa.licenseKey != null) PDFOptimizer.registerLicense(sa.licenseKey);
			
			// Create a pdf optimizer to process the input file.
			// Pass the password, if any.
			PDFOptimizer optimizer = new PDFOptimizer(sa.inputPath, sa.password);			
						
			// Set the optimization options
			OptimizeOptions options = new OptimizeOptions();
			options.setDiscardAltImages(true);
			options.setRemoveComments(true);
			options.setRemoveThumbnails(true);
			options.setDiscardLinks(true);
			options.setMergeDupImages(true);
			options.setMergeDupFonts(true);
			options.setCompressStreams(true);	
			// An instance of this class is handed to options.b; see b(ImageInfo) below.
			options.setImageFilter(new PdfOptimizerCli());
			
			// Write the PDF to the output file.
			optimizer.optimize(options, sa.outputPath);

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
	public ImageOutputOptions createOptions(ImageInfo info) {
		ImageOutputOptions result = new ImageOutputOptions(0, 0, info.getWidth(), info.getHeight());
		if (info.isBw()) {
			result.setCompression(3);
			result.setColorType(4);
		} else if (info.isGray()) {
			result.setCompression(1);
			result.setQuality(0.8f);
		} else if (info.isColor()) {
			result.setCompression(1);
			result.setQuality(0.8f);
		}		
		
		//Scale down when either value exceeds 200.
		if (info.getHorizontalResolution() > 200f || info.getVerticalResolution() > 200f) {
			
			// Rounds to nearest. Example: i() = 300, c() = 400 gives scale = min(0.667, 0.5) =
			// 0.5, so b() = 1000 becomes 500 and h() = 800 becomes 400.
			float scale = Math.min(200f / info.getHorizontalResolution(), 200f / info.getVerticalResolution());
			int scaledWidth =  (int) (info.getWidth() * scale + 0.5);
			int scaledHeight = (int) (info.getHeight() * scale + 0.5);
			
			result.setWidth(scaledWidth);
			result.setHeight(scaledHeight);
		}		
		
		return result;
	}
}

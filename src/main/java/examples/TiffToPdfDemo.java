package examples;

// How To Convert a TIF file to PDF With Java
public class TiffToPdfDemo {
	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		convert(args);
	}

	public static void convert(String[] args) {
		// Convert TIFF to PDF
		try {
			com.solvalio.w.PDFImages pdfConverter = new com.solvalio.w.PDFImages();
			pdfConverter.appendTIFFAsPages("input.tif");
			pdfConverter.saveDocument("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

package examples;

// How to Convert PDF to Jpeg in Java
public class PdfToJpegDemo {
	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		convert(args);
	}

	public static void convert(String[] args) {
		try {
			com.solvalio.w.PDFImages pdfConverter = new com.solvalio.w.PDFImages("input.pdf", null);
			// Page indexes start at 0, so the first page is written to output_0.jpg.
			for (int pageNumber = 0; pageNumber < pdfConverter.getPageCount(); ++pageNumber) {
				pdfConverter.saveAsJPEG(pageNumber, "output_" + pageNumber + ".jpg", 150, .8f);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}
}

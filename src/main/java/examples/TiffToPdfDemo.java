package examples;

// How To Convert a TIF file to PDF With Java
public class TiffToPdfDemo {
	public static void convert(String[] args) {
		// Convert TIFF to PDF
		try {
			com.solvalio.w.b_2 pdfConverter = new com.solvalio.w.b_2();
			pdfConverter.e("input.tif");
			pdfConverter.g("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

/*
 * Opens input.pdf, exports its form data to output.fdf, and prints the stack trace of any failure.
 */
package app.examples;

import com.solvalio.graphics.ProcessDocument;

public class FdfExporter {

	public static void main(String[] args) {
		try {
			ProcessDocument doc = new ProcessDocument("input.pdf", null);
			doc.getAcroForm().exportFdfFile("output.fdf", true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}

/*
 * Minimal example that opens a PDF and saves the whole document as SVG to mydoc.svg in the working
 * directory, then prints its absolute path.
 */
package solvono;

import com.solvalio.pdfWeb.PDFWeb;

import java.io.File;

public class SvgExample {

	public static void main(String[] args) {
		try {

			PDFWeb doc = new PDFWeb("C:\\mydoc.pdf", null);
			
			File f = new File("mydoc.svg");
			
			doc.saveDocumentAsSVG(f.getAbsolutePath());
			System.out.println("Done! Look at file "+f.getAbsolutePath());
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

package app.examples;

import com.solvalio.graphics.c_2;

/**
 * Any Throwable, errors included, is only printed, so the program still returns normally after a
 * failed copy.
 */
public class PdfPageCopier {

	public static void main(String[] args) {
		try {
			// We need a source document
			c_2	srcdoc = new c_2("C:/test/input.pdf", null);
			
			// We need a destination document
			c_2	dstdoc = new c_2();

			// Add each page of the source document to the end of the destination document
			for (int i = 0; i < srcdoc.getPageCount(); i++) {
				dstdoc.b(srcdoc.i(i));
			}
			
			// Save the new document to disk
			dstdoc.q("C:/test/output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}

package app.examples;

import com.solvalio.graphics.ProcessDocument;

/**
 * Any Throwable, errors included, is only printed, so the program still returns normally after a
 * failed copy.
 */
public class PdfPageCopier {

	public static void main(String[] args) {
		try {
			// We need a source document
			ProcessDocument	srcdoc = new ProcessDocument("C:/test/input.pdf", null);
			
			// We need a destination document
			ProcessDocument	dstdoc = new ProcessDocument();

			// Add each page of the source document to the end of the destination document
			for (int i = 0; i < srcdoc.getPageCount(); i++) {
				dstdoc.addPage(srcdoc.getPage(i));
			}
			
			// Save the new document to disk
			dstdoc.saveDocument("C:/test/output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}

package app.examples;

import com.solvalio.graphics.ProcessDocument;

public class PageSplitter extends PdfPrinter {

	public static void main(String[] args) {
		try {
			// We need a source document
			ProcessDocument	srcdoc = new ProcessDocument("input.pdf", null);
			
			// Each page goes to its own file, numbered from one, so index 0 becomes
			// output_page_1.pdf.
			for (int i = 0; i < srcdoc.getPageCount(); i++) {
				// We need a destination document, one per page
				ProcessDocument	dstdoc = new ProcessDocument();
				
				// Add the current page of the source document to the destination document
				dstdoc.addPage(srcdoc.getPage(i));
					
				// Save the new document to disk
				dstdoc.saveDocument("output_page_" + (i + 1) + ".pdf");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
}

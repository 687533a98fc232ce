package app.examples;

import com.solvalio.graphics.c_2;

public class PageSplitter extends PdfPrinter {

	public static void main(String[] args) {
		try {
			// We need a source document
			c_2	srcdoc = new c_2("input.pdf", null);
			
			// Each page goes to its own file, numbered from one, so index 0 becomes
			// output_page_1.pdf.
			for (int i = 0; i < srcdoc.getPageCount(); i++) {
				// We need a destination document, one per page
				c_2	dstdoc = new c_2();
				
				// Add the current page of the source document to the destination document
				dstdoc.b(srcdoc.i(i));
					
				// Save the new document to disk
				dstdoc.q("output_page_" + (i + 1) + ".pdf");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
}

/*
 * Opens a PDF, passes page indices 0, 1 and 2 to setPageLabels with the prefix "page ", and saves
 * it to a new file.
 */
package app.examples;

import com.solvalio.graphics.ProcessDocument;

public class PageNumberStamper {
	public static void main(String[] args) {

		try {			
			ProcessDocument doc = new ProcessDocument("C:/test/myfile.pdf", null);
			doc.setPageLabels(new int[]{0, 1, 2}, "page ", "R", 1);			
			doc.saveDocument("C:/test/out.pdf");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

package app.examples;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.GotoAction;

public class BookmarkCreator {
	
	public static void main(String[] args) {
		try {
			ProcessDocument doc = new ProcessDocument("input.pdf", null);

			// Get or create the root bookmark
			Bookmark rootBm = doc.getRootBookmark();
			// The root must not be null before the loop, because addChildBookmark is called on it
			// once per page.
			if (rootBm == null) {
				rootBm = doc.createRootBookmark();
			}
			
			// Add one bookmark item per page
			for (int p = 0; p < doc.getPageCount(); p++) {
				// Titles are one-based, so page index 0 is titled "Page 1".
				Bookmark pageBm = rootBm.addChildBookmark("Page " + (p + 1));
				pageBm.addAction(new GotoAction(doc.getIPage(p)));
			}
			
			// Save the output document
			doc.saveDocument("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}

}

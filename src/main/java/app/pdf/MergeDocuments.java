package app.pdf;

public class MergeDocuments {

	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		mergeDocuments(args);
	}

	public static void mergeDocuments(String[] args) {

		try {
			// Open the first PDF document and append the second one to it
			com.solvalio.graphics.ProcessDocument doc1 = new com.solvalio.graphics.ProcessDocument("doc1.pdf", null);
			doc1.appendDocument(new com.solvalio.graphics.ProcessDocument("doc2.pdf", null), false);
			
			// Save the merged document
			doc1.saveDocument("merged.pdf");

		} catch (Throwable e) {
			// Any failure is only printed, so callers cannot tell whether the merged file was
			// written.
			e.printStackTrace();
		}
	}
}

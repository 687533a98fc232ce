package app.pdf;

public class MergeDocuments {

	public static void mergeDocuments(String[] args) {

		try {
			// Open the first PDF document and append the second one to it
			com.solvalio.t.b_2 doc1 = new com.solvalio.t.b_2("doc1.pdf", null);
			doc1.b(new com.solvalio.t.b_2("doc2.pdf", null));
			
			// Save the merged document
			doc1.e("merged.pdf");

		} catch (Throwable e) {
			// Any failure is only printed, so callers cannot tell whether the merged file was
			// written.
			e.printStackTrace();
		}
	}
}

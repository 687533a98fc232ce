package app.pdf;

public class SplitDocument {

	public static void splitDocument(String[] args) {

		try {
			// Open the source PDF document for reading and parsing
			com.solvalio.t.b_2 doc1 = new com.solvalio.t.b_2("doc1.pdf", null);
			com.solvalio.t.b_2 splitter1 = new com.solvalio.t.b_2();
			com.solvalio.t.b_2 splitter2 = new com.solvalio.t.b_2();
			
			splitter1.b(doc1, 0);
			splitter1.b(doc1, 1);
			splitter2.b(doc1, 2);
			splitter2.b(doc1, 3);
			
			// Save the split documents
			splitter1.e("split1.pdf");
			splitter2.e("split2.pdf");

		} catch (Throwable e) {
			// Any failure, including errors, is caught here and only printed, so the method never
			// throws to its caller and no output may be written.
			e.printStackTrace();
		}
	}
}

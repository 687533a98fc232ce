package app.pdf;

public class SplitDocument {

	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		splitDocument(args);
	}

	public static void splitDocument(String[] args) {

		try {
			// Open the source PDF document for reading and parsing
			com.solvalio.graphics.ProcessDocument doc1 = new com.solvalio.graphics.ProcessDocument("doc1.pdf", null);
			com.solvalio.graphics.ProcessDocument splitter1 = new com.solvalio.graphics.ProcessDocument();
			com.solvalio.graphics.ProcessDocument splitter2 = new com.solvalio.graphics.ProcessDocument();
			
			splitter1.addPage(doc1.getPage(0));
			splitter1.addPage(doc1.getPage(1));
			splitter2.addPage(doc1.getPage(2));
			splitter2.addPage(doc1.getPage(3));
			
			// Save the split documents
			splitter1.saveDocument("split1.pdf");
			splitter2.saveDocument("split2.pdf");

		} catch (Throwable e) {
			// Any failure, including errors, is caught here and only printed, so the method never
			// throws to its caller and no output may be written.
			e.printStackTrace();
		}
	}
}

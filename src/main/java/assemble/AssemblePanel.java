package assemble;

import com.solvalio.graphics.ProcessDocument;

import pdf.ui.ProductSamplePanel;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Showcase panel of the assemble library. A single document is split into one file per page; in
 * directory mode all PDF documents of the directory are merged into one, in name order.
 */
public class AssemblePanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	/** Name of the merged document written into the chosen directory. */
	public static final String MERGED_NAME = "merged.pdf";

	public AssemblePanel() {
		this(null);
	}

	public AssemblePanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFAssemble";
	}

	@Override
	public String getSaveButtonText() {
		return "Split / Merge";
	}

	@Override
	public String getOutputExtension() {
		return ".pdf";
	}

	/**
	 * Splits the input: page i (0-based) goes to "output_page_{i+1}.pdf" beside the output file.
	 */
	@Override
	public void processDocument(File input, File output) throws Exception {
		// The panel itself is passed as the password source for an encrypted input.
		split(input, output, this);
	}

	/**
	 * Writes each page of the input into its own document. Returns the files written.
	 */
	public static Vector<File> split(File input, File output, com.solvalio.pdf.IPassword password) throws Exception {
		Vector<File> written = new Vector<File>();
		ProcessDocument srcdoc = new ProcessDocument(input, password);
		String base = output.getAbsolutePath();
		// The extension is stripped whatever its case, so output "Out.PDF" gives "Out_page_1.pdf",
		// "Out_page_2.pdf" and so on.
		if (base.toLowerCase().endsWith(".pdf")) {
			base = base.substring(0, base.length() - 4);
		}
		// A document without pages writes no file and returns an empty vector.
		for (int i = 0; i < srcdoc.getPageCount(); i++) {
			// Each page goes into a fresh document, so every file written holds exactly one page.
			ProcessDocument dstdoc = new ProcessDocument();
			dstdoc.addPage(srcdoc.getPage(i));
			File pageFile = new File(base + "_page_" + (i + 1) + ".pdf");
			dstdoc.saveDocument(pageFile.getAbsolutePath());
			written.add(pageFile);
		}
		return written;
	}

	/**
	 * Appends all pages of the inputs, in the order given, to one document saved as output.
	 */
	public static void merge(File[] inputs, File output, com.solvalio.pdf.IPassword password) throws Exception {
		ProcessDocument merged = new ProcessDocument();
		for (File input : inputs) {
			merged.appendDocument(new ProcessDocument(input, password), false);
		}
		merged.saveDocument(output.getAbsolutePath());
	}

	/**
	 * In directory mode the directory's documents are merged into one file instead of being
	 * processed one by one.
	 */
	@Override
	protected void processDirectory(File dir) {
		// The output of an earlier merge is not an input.
		Vector<File> files = new Vector<File>();
		// Files are merged in the order listPdfFiles returns them.
		for (File f : listPdfFiles(dir)) {
			// The name is compared exactly, so only a file named merged.pdf with that exact case
			// is left out.
			if (!f.getName().equals(MERGED_NAME)) {
				files.add(f);
			}
		}
		File[] inputs = files.toArray(new File[0]);
		// With nothing to merge, the user is told and no output file is written.
		if (inputs.length == 0) {
			JOptionPane.showMessageDialog(this, "No PDF documents in " + dir.getAbsolutePath());
			return;
		}
		File output = new File(dir, MERGED_NAME);
		try {
			merge(inputs, output, this);
			JOptionPane.showMessageDialog(this, inputs.length + " documents merged into " + output.getAbsolutePath());
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
		}
	}
}

package fields;

import com.solvalio.forms.FormFields;

import pdf.ui.ProductSamplePanel;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Showcase panel of the form fields library: exports the field values of interactive forms as
 * XFDF or FDF data.
 */
public class FieldsPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	private String extension = ".xfdf";

	public FieldsPanel() {
		this(null);
	}

	public FieldsPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFFields";
	}

	@Override
	public String getSaveButtonText() {
		return "Export Data";
	}

	@Override
	public String getOutputExtension() {
		return extension;
	}

	@Override
	public void configureOptions() {
		Object choice = JOptionPane.showInputDialog(this, "Export format:", "Options", JOptionPane.QUESTION_MESSAGE, null,
				new String[] { ".xfdf", ".fdf" }, extension);
		// Cancelling keeps the previous format.
		if (choice != null) {
			extension = choice.toString();
		}
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		export(input, output, this);
	}

	/**
	 * Writes the form data of the input document; the output's extension picks FDF or XFDF. A
	 * document without a form gives an error.
	 */
	public static void export(File input, File output, com.solvalio.pdf.IPassword password) throws Exception {
		FormFields fields = new FormFields(input.getAbsolutePath(), password);
		try {
			// A document without fields is rejected before anything is written, so no empty data
			// file is left.
			if (fields.getFormFields() == null || fields.getFormFields().isEmpty()) {
				throw new Exception(input.getName() + " has no form fields.");
			}
			// Only a name ending in .fdf, in any case, gives FDF. Every other name, including one
			// without an extension, gets XFDF.
			if (output.getName().toLowerCase().endsWith(".fdf")) {
				fields.exportFormDataToFile(output.getAbsolutePath(), false);
			} else {
				fields.exportXfdfToFile(output.getAbsolutePath());
			}
		} finally {
			// Runs also when the form check or the export throws.
			fields.close();
		}
	}
}

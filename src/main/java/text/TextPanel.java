package text;

import com.solvalio.graphics.ProcessDocument;

import pdf.ui.ProductSamplePanel;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.printing.UiScale;

/**
 * Showcase panel of the text library: extracts the text of PDF documents into text files. A
 * sample document from the class path can be loaded to show its text in the panel.
 */
public class TextPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	private String sampleFile;
	private JTextArea sampleTextArea;

	public TextPanel() {
		this(null);
	}

	public TextPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFText";
	}

	@Override
	public String getSaveButtonText() {
		return "Extract Text";
	}

	@Override
	public String getOutputExtension() {
		return ".txt";
	}

	/**
	 * The class path resource of the sample document, such as "/jpdftext.pdf".
	 */
	public void setSampleFile(String resourcePath) {
		this.sampleFile = resourcePath;
	}

	public String getSampleFile() {
		return sampleFile;
	}

	/**
	 * Reads the sample document and shows its text under the panel. Returns the text, or null
	 * when there is no sample document or it cannot be read (the failure is printed).
	 */
	public String loadSample() {
		if (sampleFile == null) {
			return null;
		}
		InputStream in = getClass().getResourceAsStream(sampleFile);
		if (in == null) {
			return null;
		}
		// The outer catch also covers a failing close. The inner finally closes the stream whether
		// reading succeeds or not.
		try {
			try {
				String text = new ProcessDocument(in, this).getText();
				getSampleTextArea().setText(text);
				// setText leaves the caret at the end, so it is moved back to show the beginning
				// of the text.
				getSampleTextArea().setCaretPosition(0);
				return text;
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	private JTextArea getSampleTextArea() {
		// The text area is created and added to the panel only once, on the first sample load.
		if (sampleTextArea == null) {
			sampleTextArea = new JTextArea();
			sampleTextArea.setEditable(false);
			JScrollPane scroll = new JScrollPane(sampleTextArea);
			// 681 by 120 at scale 1 becomes 1021 by 180 at 1.5, with fractions cut off.
			scroll.setPreferredSize(new Dimension((int) (681 * UiScale.getScale()), (int) (120 * UiScale.getScale())));
			add(scroll);
		}
		return sampleTextArea;
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		extract(input, output, this);
	}

	/**
	 * Writes the text of all pages of the input into output, in UTF-8.
	 */
	public static void extract(File input, File output, com.solvalio.pdf.IPassword password) throws Exception {
		ProcessDocument doc = new ProcessDocument(input, password);
		// UTF-8 is named so the file does not depend on the platform's default encoding.
		Writer w = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
		try {
			w.write(doc.getText());
		} finally {
			// Closing also flushes the text still held by the writer into the file.
			w.close();
		}
	}
}

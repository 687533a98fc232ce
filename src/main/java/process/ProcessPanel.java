package process;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.StringUtil;

import pdf.ui.ProductSamplePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Showcase panel of the processing library: stamps a text and page numbers ("Page 1 of 3") on
 * every page of PDF documents and saves them.
 */
public class ProcessPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	private String stampText = "Processed";

	public ProcessPanel() {
		this(null);
	}

	public ProcessPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFProcess";
	}

	@Override
	public String getSaveButtonText() {
		return "Stamp";
	}

	@Override
	public String getOutputExtension() {
		return ".pdf";
	}

	@Override
	public void configureOptions() {
		String text = JOptionPane.showInputDialog(this, "Text stamped at the top of each page:", stampText);
		if (text != null) {
			stampText = text;
		}
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		stamp(input, output, stampText, this);
	}

	/**
	 * Draws the text near the top left corner and "Page n of m" near the bottom of every page,
	 * then saves the document as output.
	 */
	public static void stamp(File input, File output, String text, com.solvalio.pdf.IPassword password) throws Exception {
		ProcessDocument doc = new ProcessDocument(input, password);
		Font font = PdfGraphics2D.PLAIN_FONT.deriveFont(12.0f);
		// The count is read once and serves as m in every "Page n of m".
		int count = doc.getPageCount();
		for (int i = 0; i < count; i++) {
			PdfPage page = doc.getPage(i);
			// The places are measured on the page as it is shown, turned by its rotation.
			AffineTransformHolder shown = StringUtil.rotationTransform(Math.toRadians(page.getPageRotation()),
					page.getDisplayWidth(), page.getDisplayHeight());
			// Positions below are given in shown coordinates, and this inverse maps them onto the
			// page itself.
			AffineTransform toPage = shown.transform.createInverse();
			// A null or empty text skips the stamp, but page numbers are still drawn.
			if (text != null && text.length() > 0) {
				page.drawText(text, font, Color.RED, 36.0, 24.0, toPage);
			}
			// x is half the shown width less 30, and y the shown height less 24. A 612 by 792 page
			// gives 276, 768.
			page.drawText("Page " + (i + 1) + " of " + count, font, Color.BLUE, Math.abs(shown.size.getX()) / 2 - 30,
					Math.abs(shown.size.getY()) - 24.0, toPage);
		}
		doc.saveDocument(output.getAbsolutePath());
	}
}

package writer;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

import pdf.ui.ProductSamplePanel;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JPanel;

/**
 * Showcase panel of the writer library: generates PDF documents directly, here from the lines of
 * text files (letter pages, 1 inch margins, 11 point Courier). Long lines are cut at the right
 * margin and continue on the next line.
 */
public class WriterPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	public static final double PAGE_WIDTH = 612;
	public static final double PAGE_HEIGHT = 792;
	public static final double MARGIN = 72;
	public static final float FONT_SIZE = 11;

	public WriterPanel() {
		this(null);
	}

	public WriterPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFWriter";
	}

	@Override
	public String getSaveButtonText() {
		return "Create PDF";
	}

	@Override
	public String getOutputExtension() {
		return ".pdf";
	}

	/**
	 * Directory mode takes the text files of the directory.
	 */
	@Override
	public String getInputExtension() {
		return ".txt";
	}

	@Override
	public String deriveOutputName(String absolutePath) {
		// A text file "notes.txt" gives "notes.pdf"; a PDF input gives "doc_out.pdf".
		return absolutePath.toLowerCase().endsWith(".pdf") ? super.deriveOutputName(absolutePath)
				: (absolutePath.lastIndexOf('.') > absolutePath.lastIndexOf(File.separatorChar)
						? absolutePath.substring(0, absolutePath.lastIndexOf('.')) : absolutePath) + ".pdf";
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		write(input, output);
	}

	/**
	 * Writes the lines of the text file onto as many pages as they need and saves the PDF.
	 * Returns the number of pages.
	 */
	public static int write(File input, File output) throws Exception {
		ProcessDocument doc = new ProcessDocument();
		Font font = new com.solvalio.graphics.graphics.StandardFont(Font.PLAIN,
				com.solvalio.graphics.graphics.StandardFont.COURIER, (int) FONT_SIZE);
		// Lines are 13.2 points apart. The 72 point margins leave 468 points of width, and 468 /
		// 6.6 gives 70 characters per line.
		double lineHeight = FONT_SIZE * 1.2;
		// Courier glyphs are 0.6 em wide.
		int charsPerLine = (int) ((PAGE_WIDTH - 2 * MARGIN) / (FONT_SIZE * 0.6));
		PdfPage page = null;
		double y = 0;
		// The file is read as UTF-8, and the finally block closes it even when drawing fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Tabs are expanded before the line is cut, so each cut counts the same characters
				// that are drawn.
				line = line.replace("\t", "    ");
				// A do-while runs at least once, so an empty line still takes one line height and
				// blank lines push the text down.
				do {
					String part = line.length() > charsPerLine ? line.substring(0, charsPerLine) : line;
					line = line.substring(part.length());
					// The first page is made on the first line. A new page starts when the next
					// baseline would pass 720 (792 - 72). From y = 72 that gives 49 lines per
					// page, since 72 + 49 * 13.2 = 718.8.
					if (page == null || y + lineHeight > PAGE_HEIGHT - MARGIN) {
						page = doc.addBlankPage(PAGE_WIDTH, PAGE_HEIGHT);
						y = MARGIN;
					}
					// y moves down before the text is drawn, because y is the baseline. The first
					// line sits at 85.2, one line height under the top margin.
					y += lineHeight;
					page.drawText(part, font, Color.BLACK, MARGIN, y, null);
				} while (line.length() > 0);
			}
		} finally {
			reader.close();
		}
		if (page == null) {
			// An empty text file still gives a (blank) page.
			doc.addBlankPage(PAGE_WIDTH, PAGE_HEIGHT);
		}
		doc.saveDocument(output.getAbsolutePath());
		// The returned count includes the blank page added for an empty file.
		return doc.getPageCount();
	}
}

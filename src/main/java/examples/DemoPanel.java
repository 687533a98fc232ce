package examples;

import app.printing.UiScale;

import com.solvalio.graphics.ProcessDocument;

import pdf.ui.ProductSamplePanel;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Showcase panel of the images library: renders every page of a PDF document into an image file
 * (PNG or JPEG) at a chosen resolution.
 */
public class DemoPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	private String extension = ".png";
	private int dpi = 150;

	/**
	 * Prepares the environment before the panel is built: the scale factor is handed on to the
	 * library's components.
	 */
	public static void initEnvironment() {
		UiScale.init(ProcessDocument.class);
	}

	public DemoPanel() {
		this(null);
	}

	public DemoPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	/**
	 * The part of the panel that only makes sense in a standalone program: the jar and sample
	 * locations with the View API button.
	 */
	public Component getStandaloneComponent() {
		return getApiPanel();
	}

	@Override
	public String getProductName() {
		return "jPDFImages";
	}

	@Override
	public String getSaveButtonText() {
		return "Convert";
	}

	@Override
	public String getOutputExtension() {
		return extension;
	}

	@Override
	public void configureOptions() {
		Object choice = JOptionPane.showInputDialog(this, "Image format:", "Options", JOptionPane.QUESTION_MESSAGE, null,
				new String[] { ".png", ".jpg" }, extension);
		if (choice == null) {
			return;
		}
		String res = JOptionPane.showInputDialog(this, "Resolution (DPI):", Integer.toString(dpi));
		if (res == null) {
			return;
		}
		try {
			int value = Integer.parseInt(res.trim());
			// A zero or negative value keeps the old resolution, but the format choice still
			// applies.
			if (value > 0) {
				dpi = value;
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Not a number: " + res);
			return;
		}
		// The format is stored last, so cancelling the resolution dialog or typing a non-number
		// leaves both options unchanged.
		extension = choice.toString();
	}

	@Override
	public void processDocument(File input, File output) throws Exception {
		convert(input, output, dpi, this);
	}

	/**
	 * Writes page i (0-based) of the input to "{output name}_{i}{extension}" beside the output,
	 * as JPEG when the output ends in .jpg, else as PNG. Returns the files written.
	 */
	public static Vector<File> convert(File input, File output, int dpi, com.solvalio.pdf.IPassword password) throws Exception {
		Vector<File> written = new Vector<File>();
		String path = output.getAbsolutePath();
		int dot = path.lastIndexOf('.');
		// A dot counts only after the last separator. "/a/out.jpg" gives base "/a/out" and page
		// files "/a/out_0.jpg", "/a/out_1.jpg". "/a.b/out" keeps ".png" and the whole path as
		// base.
		String ext = dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot) : ".png";
		String base = dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
		// Any extension other than .jpg or .jpeg gets PNG data, so ".gif" gives PNG content in
		// "_0.gif" files.
		boolean jpeg = ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg");

		ProcessDocument doc = new ProcessDocument(input, password);
		for (int pageNumber = 0; pageNumber < doc.getPageCount(); ++pageNumber) {
			File pageFile = new File(base + "_" + pageNumber + ext);
			OutputStream out = new BufferedOutputStream(new FileOutputStream(pageFile));
			try {
				if (jpeg) {
					doc.getPage(pageNumber).writeJPEG(out, dpi, .8f);
				} else {
					doc.getPage(pageNumber).writePNG(out, dpi);
				}
			} finally {
				// Each page's stream is closed before the next page. If a page throws, its file is
				// still released, and earlier page files stay on disk.
				out.close();
			}
			written.add(pageFile);
		}
		return written;
	}
}

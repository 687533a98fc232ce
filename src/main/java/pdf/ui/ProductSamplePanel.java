package pdf.ui;

import app.printing.UiScale;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * A sample panel of the showcase that turns one PDF document into one output file. In single file
 * mode the opened document goes to the chosen output file; in directory mode every PDF of the
 * directory goes to a file next to it, named by deriveOutputName, and the results are summed up in
 * the batch result dialog.
 */
public abstract class ProductSamplePanel extends SampleBasePanel {
	private static final long serialVersionUID = 1L;

	public ProductSamplePanel(JPanel apiPanel) {
		super(apiPanel);
	}

	/**
	 * Does the panel's job on one input document and writes the result to the output file.
	 */
	public abstract void processDocument(File input, File output) throws Exception;

	@Override
	public void processFile(File file) {
		if (file.isDirectory()) {
			processDirectory(file);
			return;
		}
		try {
			// In single file mode the input is the opened document and file is the chosen output.
			processDocument(getSelectedFile(), file);
			JOptionPane.showMessageDialog(this, getSucceededText(1));
		} catch (Throwable t) {
			// Any failure is shown to the user and printed, never passed on.
			JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
		}
	}

	/**
	 * Processes every PDF file of the directory, in name order. The result vector holds file name
	 * and error pairs for the failures, and the success count last, as BatchResultListener wants.
	 */
	protected void processDirectory(File dir) {
		Vector<Object> results = new Vector<Object>();
		int succeeded = 0;
		// An empty directory is reported at once, and no result dialog is shown.
		if (listFiles(dir, getInputExtension()).length == 0) {
			JOptionPane.showMessageDialog(this, "No PDF documents in " + dir.getAbsolutePath());
			return;
		}
		for (File input : listFiles(dir, getInputExtension())) {
			try {
				// Outputs go beside each input. With a ".pdf" output extension, the "_out" suffix
				// keeps the input from being overwritten.
				processDocument(input, new File(deriveOutputName(input.getAbsolutePath())));
				succeeded++;
			} catch (Throwable t) {
				results.add(input.getName());
				results.add(t.getMessage());
			}
		}
		// The count goes last, after the pairs. For example, [a.pdf, message, 3] means one failure
		// and three successes.
		results.add(Integer.valueOf(succeeded));
		new BatchResultListener().showResults(results);
	}

	/**
	 * The extension of the files that directory mode takes as inputs.
	 */
	public String getInputExtension() {
		return ".pdf";
	}

	/**
	 * The PDF files directly in the directory, sorted by name.
	 */
	public static File[] listPdfFiles(File dir) {
		return listFiles(dir, ".pdf");
	}

	/**
	 * The files directly in the directory whose names end in the extension, sorted by name.
	 */
	public static File[] listFiles(File dir, final String extension) {
		File[] files = dir.listFiles(new java.io.FileFilter() {
			public boolean accept(File f) {
				// The extension is compared with the lower-cased name, so it must be given in
				// lower case to match "DOC.PDF".
				return f.isFile() && f.getName().toLowerCase().endsWith(extension);
			}
		});
		// File.listFiles gives null when dir is not a directory or cannot be read. An empty array
		// spares every caller that check.
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	@Override
	public void onFileOpened() {
	}

	@Override
	public void configureOptions() {
		JOptionPane.showMessageDialog(this, "This sample has no options.");
	}

	@Override
	public String getDocumentPath() {
		return getProductName() + ".jar";
	}

	@Override
	public String getSamplePath() {
		return getProductName() + "Samples";
	}

	@Override
	public String getResourcePath() {
		return "/" + getProductName() + ".html";
	}

	@Override
	public String getTitle() {
		return getProductName() + " Sample";
	}

	/**
	 * The product name, such as "jPDFAssemble"; the jar, sample folder, description resource and
	 * title are named after it.
	 */
	public abstract String getProductName();

	@Override
	public String getSucceededText(int num) {
		return num + " files successfully processed.";
	}

	@Override
	public String getFailedText(int num) {
		return num + " files failed.";
	}

	@Override
	public String getDefaultOutputName() {
		return "output" + getOutputExtension();
	}

	@Override
	public String deriveOutputName(String absolutePath) {
		// "/a/doc.pdf" becomes "/a/doc_out.pdf" for a ".pdf" extension, "/a/doc.txt" for ".txt".
		int posOfDot = absolutePath.lastIndexOf('.');
		// A dot before the last separator belongs to a directory name, so "/a.b/doc" keeps its
		// whole path as base.
		if (posOfDot == -1 || posOfDot < absolutePath.lastIndexOf(File.separatorChar)) {
			posOfDot = absolutePath.length();
		}
		String base = absolutePath.substring(0, posOfDot);
		return base + (".pdf".equalsIgnoreCase(getOutputExtension()) ? "_out" : "") + getOutputExtension();
	}

	@Override
	public FileFilter getSaveFileFilter() {
		final String ext = getOutputExtension();
		return new FileFilter() {
			public boolean accept(File f) {
				// Directories are accepted so the chooser can still be navigated.
				return f.isDirectory() || f.getName().toLowerCase().endsWith(ext);
			}

			public String getDescription() {
				return "*" + ext;
			}
		};
	}

	@Override
	public int getWatermarkWidth() {
		// Sizes are given for scale 1 and multiplied by the UI scale. For example, 200 becomes 300
		// at 1.5.
		return (int) (200 * UiScale.getScale());
	}

	@Override
	public int getWatermarkX() {
		return (int) (190 * UiScale.getScale());
	}

	@Override
	public int getLayoutHeight() {
		return (int) (200 * UiScale.getScale());
	}

	@Override
	public int getLabelGap() {
		return (int) (275 * UiScale.getScale());
	}
}

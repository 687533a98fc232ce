/*
 * Fills in the SampleBasePanel hooks for this converter. Processing, option editing, output naming
 * and the save filter all go to one ConversionController, which keeps a reference back to this
 * panel for its dialogs and selected file. The other hooks return fixed texts and paths, or sizes
 * scaled by UiScale.
 */
package solvono;

import app.printing.UiScale;

import com.solvalio.pdfWeb.PDFWeb;
import pdf.ui.SampleBasePanel;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class ConvertPanel extends SampleBasePanel {
	private static final long serialVersionUID2 = 1L;

	private ConversionController converter;

	public ConvertPanel() {
		this(null);
	}
	
	public ConvertPanel(JPanel apiPanel) {
		super(apiPanel);
		// Created after super so the panel can hand itself to the controller, whose dialogs are
		// then placed relative to it.
		this.converter = new ConversionController(this);
	}

	@Override
	public String getSaveButtonText() {
		return "Convert";
	}

	@Override
	public void processFile(File f) {
		try {
			converter.convert(f);
		} catch (Throwable t) {
			// Only errors raised while setting up the conversion reach here; the worker threads
			// report their own failures.
			JOptionPane.showMessageDialog(this, t.getMessage(), "Error Saving", JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
		}
	}

	@Override
	public void onFileOpened() {
		converter.reset();
	}

	@Override
	public void configureOptions() {
		converter.editOptions();
	}

	@Override
	public String getTitle() {
		return PDFWeb.getVersion();
	}

	@Override
	public String getDocumentPath() {
		return "jPDFWeb.jar";
	}

	@Override
	public String getSamplePath() {
		return "jPDFWebSamples";
	}

	@Override
	public String getResourcePath() {
		return "/jPDFWeb.html";
	}

	@Override
	public String getSucceededText(int num) {
		return num + " files successfully converted.";
	}

	@Override
	public String getFailedText(int num) {
		return num + " files failed to convert.";
	}

	@Override
	public String getDefaultOutputName() {
		return "";
	}

	@Override
	public String getOutputExtension() {
		return "";
	}

	@Override
	public int getWatermarkWidth() {
		// Scaled pixel values, e.g. a scale of 1.5 gives 300.
		return (int)(200*UiScale.getScale());
	}

	@Override
	public int getWatermarkX() {
		return (int)(190*UiScale.getScale());
	}

	@Override
	public int getLayoutHeight() {
		return (int)(200*UiScale.getScale());
	}

	@Override
	public String deriveOutputName(String absolutePath) {
		// "/in/report.pdf" with HTML output gives "/in/report.html"; a name without a dot keeps
		// the whole path, so "/in/report" gives "/in/report.html".
		int posOfDot = absolutePath.lastIndexOf(".");
		if (posOfDot == -1) {
			posOfDot = absolutePath.length();
		}
		return absolutePath.substring(0, posOfDot) + converter.getExtension();
	}

	@Override
	public FileFilter getSaveFileFilter() {
		return converter.getFileFilter();
	}

	@Override
	public int getLabelGap() {
		return (int)(275*UiScale.getScale());
	}

}

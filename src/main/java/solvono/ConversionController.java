/*
 * Runs PDF conversions for the panel. convert attaches a listener to a progress dialog and then
 * shows it; when the dialog appears, a background thread converts either every .pdf in the
 * selected directory or the single selected file. convertFile picks the output file, opens the PDF
 * with PDFWeb and writes SVG or HTML depending on the current ConversionSettings. editOptions
 * swaps in a new settings object, and getFileFilter and getExtension read the field on each call,
 * so they follow the latest choice.
 */
package solvono;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;
import pdf.ui.ProgressDialog;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ConversionController {

	/**
	 * Replaced as a whole by editOptions and read at each conversion and filter call, so changes
	 * only affect later work.
	 */
	private ConversionSettings settings;
	private ConvertPanel panel;

	public ConversionController(ConvertPanel sampleSvgPanel) {
		this.panel = sampleSvgPanel;
		this.settings = new ConversionSettings();
	}

	/**
	 * The listener must be attached before setVisible at the end, because the worker thread is
	 * started only from componentShown; a listener added after showing could miss that event.
	 */
	public void convert(final File f) throws Throwable {
		final ProgressDialog p = new ProgressDialog((Frame) SwingUtilities.windowForComponent(panel), "Converting...");

		p.setLocationRelativeTo(panel);

		try {

			if (panel.getDirectoryButton().isSelected()) {

				// It is a directory. Convert all PDF files in the directory.
				final File[] files = panel.getSelectedFile().listFiles();

				p.addComponentListener(new ComponentAdapter() {

					public void componentShown(ComponentEvent e) {

						new Thread() {

							public void run() {

								int num = 0;
								int numFailedFiles = 0;
								// Pairs of failed path and error message, followed by the success count
								Vector<Object> failedFiles = new Vector<Object>();
								
								// Iterates the listing taken on the calling thread, so files added
								// to the directory during conversion are not seen.
								for (int i = 0; i < files.length; i++) {

									String name = files[i].getAbsolutePath();
									// The match ignores case, so "Report.PDF" qualifies; other
									// entries count neither as successes nor failures.
									if (name.toLowerCase().endsWith(".pdf")) {
										try {
											p.setMessage("Converting " + files[i].getName() + "...");
											// A null target makes convertFile derive the output
											// next to the source, e.g. "a.pdf" becomes "a.html" or
											// "a.svg".
											convertFile(files[i].getAbsolutePath(), null);
											num++;
										} catch (Throwable t) {
											t.printStackTrace();
											// Each failure adds two entries, the path then the
											// message, and the loop continues with the next file.
											failedFiles.add(name);
											failedFiles.add(t.getMessage());
											numFailedFiles++;
										}
									}
								}

								p.dispose();
								
								// The success count goes last, after all pairs: two failures and
								// three successes give [p1, m1, p2, m2, 3].
								failedFiles.add(new Integer(num));
								
								// Results are shown only if at least one PDF was attempted; a
								// directory with none just closes the dialog.
								if (num + numFailedFiles > 0) {
									panel.new BatchResultListener().showResults(failedFiles);
								}
							}
						}.start();
					}
				});
			} else {
				p.addComponentListener(new ComponentAdapter() {

					public void componentShown(ComponentEvent e) {

						new Thread() {

							public void run() {

								try {
									// Single-file mode writes to f, the destination chosen by the
									// caller, so no overwrite prompt is shown.
									convertFile(panel.getSelectedFile().getAbsolutePath(), f);
									JOptionPane.showMessageDialog(p, "Document converted and saved at:\n" + f.getAbsolutePath());
								} catch (Throwable t) {
									JOptionPane.showMessageDialog(null, "Error saving file: " + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
								}
								// Runs only after the message box is closed, since
								// showMessageDialog blocks until it is dismissed.
								p.dispose();
							}
						}.start();
					}
				});
			}

			p.setVisible(true);
		} catch (Throwable t) {
			p.setVisible(false);
			throw t;
		}
	}

	private void convertFile(String path, File out) throws Exception {

		System.out.println("Converting " + path);

		if (out == null) {
			// outputPath cuts at the last dot, so the path needs one; otherwise substring(0, -1)
			// throws.
			out = new File(outputPath(path, settings.isHtmlOutput()));
			// Declining the overwrite returns without creating or changing any file.
			if (out != null && out.exists() && JOptionPane.showConfirmDialog(panel, "Overwrite " + out.getName() + "?", "Overwrite", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// The PrintWriter creates or truncates the output before the PDF is opened.
		PrintWriter w = new PrintWriter(out, "UTF-8");
		try {
			// Open the PDF document
			PDFWeb doc = new PDFWeb(path, panel);

			if (settings.isHtmlOutput()) {
				writeHtml(doc, w);
			} else {
				writeSvg(doc, w);
			}
			
		} catch (Exception e) {
			w.close();
			// On failure the partial output is deleted before rethrowing, so a failed file leaves
			// nothing behind.
			out.delete();
			throw e;
		
		} finally {
			w.flush();
			w.close();
		}
	}

	private void writeSvg(PDFWeb doc, PrintWriter w) throws PDFException, IOException {
		doc.saveDocumentAsSVG(w, settings.getOptions());
	}

	/**
	 * Writes a fixed HTML head, then every page as inline SVG followed by a break, then the
	 * closing tags.
	 */
	private void writeHtml(PDFWeb doc, PrintWriter w) throws PDFException, IOException {

		w.println("<!DOCTYPE html>\n" +
			"<!-- Created by Example Software's jPDFWeb (http://www.vendor.example) -->\n" +
			"<html>\n" +
			"\t<head>\n" +
			"\t\t<meta name=\"generator\" content=\"jPDFWeb : Java PDF to HTML5 Conversion\">\n" +
			"\t\t<meta name=\"author\" content=\"Example Software\">\n" +
			"\t\t<meta name=\"website\" content=\"http://www.vendor.example\">\n" +
			"\t\t<meta charset=\"utf-8\">\n" +
			"\t\t<style type=\"text/css\">\n" +
			"\t\t\tbody {background-color:lightgray; text-align:center;}\n" +
			"\t\t\t.solvalio_pageborder {fill:white;}\n" +
			"\t\t\t#solvalio_document {padding:5px; margin:auto;}\n" +
			"\t\t</style>\n" +
			"\t</head>\n" +
			"\t<body>");
		
		SVGOptions options = settings.getOptions();
		// Pages are zero-based, from 0 to getPageCount() - 1.
		for (int i = 0; i < doc.getPageCount(); i++) {
			doc.savePageAsSVG(i, options, w);
			w.println("<br>");
		}
		
		w.println("</body>");
		w.println("</html>");
		
	}

	
	private String outputPath(String pdf, boolean html) {
		// Only the last extension is replaced: "/docs/a.b.pdf" becomes "/docs/a.b.html".
		return pdf.substring(0, pdf.lastIndexOf(".")) + (html ? ".html" : ".svg");
	}

	public void reset() {

	}

	public void editOptions() {
		OptionsDialog d = new OptionsDialog();
		d.show(settings, panel);
		// Taken right after show; it is a new object only if OK had been pressed by then,
		// otherwise it is the one passed in.
		settings = d.getSettings();
	}

	/**
	 * Reads settings on every call, so the filter tracks the current format; directories always
	 * pass so the chooser can navigate.
	 */
	public FileFilter getFileFilter() {
		return new FileFilter() {

			@Override
			public String getDescription() {
				return settings.isHtmlOutput() ? "*.html" : "*.svg";
			}

			@Override
			public boolean accept(File f) {

				if (f.isDirectory()) {
					return true;

				} else if (f != null) {

					String filename = f.getAbsolutePath();
					String extension = getExtension();
					// Case-sensitive suffix test: "a.HTML" is rejected when the extension is
					// ".html".
					if (filename.endsWith(extension)) {
						return true;
					}
				}

				return false;
			}
		};
	}

	public String getExtension() {
		return settings.isHtmlOutput() ? ".html" : ".svg";
	}

}

package print;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PrintSettings;

import pdf.ui.ProductSamplePanel;

import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Showcase panel of the print library: prints PDF documents. When the machine has a printer, the
 * document goes to the default printer; otherwise it is printed into a PostScript file through
 * the Java stream print service.
 */
public class PrintPanel extends ProductSamplePanel {
	private static final long serialVersionUID = 1L;

	private static final String POSTSCRIPT = "application/postscript";

	private boolean shrinkToMargins = true;

	public PrintPanel() {
		this(null);
	}

	public PrintPanel(JPanel apiPanel) {
		super(apiPanel);
	}

	@Override
	public String getProductName() {
		return "jPDFPrint";
	}

	@Override
	public String getSaveButtonText() {
		return "Print";
	}

	@Override
	public String getOutputExtension() {
		return ".ps";
	}

	@Override
	public void configureOptions() {
		shrinkToMargins = JOptionPane.showConfirmDialog(this, "Shrink pages to the printer margins?", "Print Options",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * With a printer at hand, the documents are printed directly and no output file is asked for.
	 */
	@Override
	public void save() {
		if (getSelectedFile() != null && PrintServiceLookup.lookupDefaultPrintService() != null) {
			if (getSelectedFile().isDirectory()) {
				processDirectory(getSelectedFile());
			} else {
				// processFile passes the selected file as both input and output, which
				// processDocument reads as "no file given" and prints.
				processFile(getSelectedFile());
			}
			return;
		}
		// Without a selected document or a default printer, the base class's save path runs.
		super.save();
	}

	/**
	 * With a printer at hand the output is ignored, so directory mode prints too. The input itself
	 * handed in as the output means: no file given.
	 */
	@Override
	public void processDocument(File input, File output) throws Exception {
		// A default printer wins over the output, so directory mode with a printer writes no .ps
		// files.
		boolean toPrinter = input.equals(output) || PrintServiceLookup.lookupDefaultPrintService() != null;
		print(input, toPrinter ? null : output, new PrintSettings(true, shrinkToMargins, false, true), this);
	}

	/**
	 * Prints the document on the default printer, or, when output is given or there is no printer,
	 * into the output file (PostScript) through a stream print service.
	 */
	public static void print(File input, File output, PrintSettings settings, com.solvalio.pdf.IPassword password) throws Exception {
		ProcessDocument doc = new ProcessDocument(input, password);
		// A given output always goes to a file, even when a printer exists.
		if (output == null && PrintServiceLookup.lookupDefaultPrintService() != null) {
			doc.print(settings);
			return;
		}
		if (output == null) {
			// With no printer and no output, the file goes beside the input, so "/a/doc.pdf" gives
			// "/a/doc.pdf.ps".
			output = new File(input.getAbsolutePath() + ".ps");
		}
		StreamPrintServiceFactory[] factories = PrinterJob.lookupStreamPrintServices(POSTSCRIPT);
		if (factories.length == 0) {
			throw new Exception("No printer and no PostScript print service available.");
		}
		// The stream is opened only after a service was found, so a missing service leaves no
		// empty file.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(output));
		try {
			StreamPrintService service = factories[0].getPrintService(out);
			doc.setPrintSettings(settings);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService((PrintService) service);
			job.setPageable(doc.getPageable(job));
			job.print();
			service.dispose();
		} finally {
			// The service writes into this stream, so it is closed only after job.print() has
			// returned or failed.
			out.close();
		}
	}
}

package app.printing;

import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The printing samples. Printers and the servlet container are the stand-ins the code uses:
 * PdfPrinter prints by name to hosts.PrinterHost (PostScript into a file), the Printable samples
 * print through com.solvalio.b.PDFPrinterJob (headless: document.pdf in the working directory),
 * the servlet runs in hosts.ServletHost. (TextPrinter's calls are those of
 * com.solvalio.b.PDFPrinterJobTest.)
 */
public class PrintJobsTest {

	@TempDir
	Path dir;

	/** All the text of a PDF's pages. */
	private static String text(File pdf) throws Exception {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < new ProcessDocument(pdf.getAbsolutePath(), null).getPageCount(); i++) {
			all.append(pageText(pdf, i)).append('\n');
		}
		return all.toString();
	}

	@Test
	public void pdfPrinterPrintsEveryPageToTheNamedPrinter() throws Exception {
		textPdf(dir.resolve("input.pdf").toFile(), "one", "two", "three");
		// Host arguments: the printer name, the PostScript file it writes, then the sample to run.
		String out = main(dir, "hosts.PrinterHost", "my printer", "out.ps", "app.examples.PdfPrinter");
		String ps = new String(Files.readAllBytes(dir.resolve("out.ps")), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"), out);
		// Pages are counted by "%%Page: " lines. With limit -1, split keeps trailing pieces, so
		// the pieces minus one equal the number of markers.
		assertEquals(3, ps.split("\n%%Page: ", -1).length - 1, out);
	}

	@Test
	public void rowPrinterPrintsEveryRowOnce() throws Exception {
		String out = main(dir, "app.printing.RowPrinter");
		File pdf = dir.resolve("document.pdf").toFile();
		assertTrue(new ProcessDocument(pdf.getAbsolutePath(), null).getPageCount() > 1, out);
		String text = text(pdf);
		for (int row = 0; row < 100; row++) {
			// Matching first and last positions mean the cell appears at most once. The contains
			// check below makes it exactly once.
			assertEquals(text.indexOf("Cell " + row + ", 4"), text.lastIndexOf("Cell " + row + ", 4"), "row " + row);
			assertTrue(text.contains("Cell " + row + ", 4"), "row " + row + "\n" + out);
		}
	}

	/**
	 * The Print button of ReportPanel (the content of ReportApplet and its window): the panel laid
	 * out at the window's size, then printed through TablePrinter.
	 */
	public static class ReportPrint {
		/**
		 * No window validates this tree, so every container is laid out by hand. Parents go before
		 * their children so the children get their sizes first.
		 */
		private static void layout(Component c) {
			if (c instanceof Container) {
				((Container) c).doLayout();
				for (Component child : ((Container) c).getComponents()) {
					layout(child);
				}
			}
		}

		public static void main(String[] args) {
			ReportPanel.initialize();
			ReportPanel panel = new ReportPanel();
			panel.setSize(700, 700);
			// as when the window shows it: the table puts its header into the scroll pane
			panel.addNotify();
			layout(panel);
			panel.print(true);
		}
	}

	@Test
	public void tablePrinterPrintsTheReportTableOverPages() throws Exception {
		String out = main(dir, ReportPrint.class.getName());
		File pdf = dir.resolve("document.pdf").toFile();
		assertTrue(new ProcessDocument(pdf.getAbsolutePath(), null).getPageCount() > 1, out);
		String text = text(pdf);
		assertTrue(text.contains("Customer"), text);
		assertTrue(text.contains("1001") && text.contains("1120"), text);
	}

	/** ReportPanel printed without fitting to the width, after the user widened a column past the page. */
	public static class WideColumnPrint {
		public static void main(String[] args) {
			ReportPanel.initialize();
			ReportPanel panel = new ReportPanel();
			panel.setSize(700, 700);
			panel.addNotify();
			// The widened width is set before layout so that layout applies it.
			panel.getTable().getColumnModel().getColumn(1).setPreferredWidth(600);
			ReportPrint.layout(panel);
			panel.print(false);
		}
	}

	@Test
	public void tablePrinterPrintsAColumnWiderThanThePage() throws Exception {
		String out = main(dir, WideColumnPrint.class.getName());
		String text = text(dir.resolve("document.pdf").toFile());
		// Both the first and last headers must print even though a column is wider than the page.
		assertTrue(text.contains("Customer") && text.contains("Total"), out);
	}

	@Test
	public void pdfServletAnswersWithALandscapePdf() throws Exception {
		String out = main(dir, "hosts.ServletHost", "app.printing.PdfServlet", "report.pdf");
		assertTrue(out.contains("application/pdf"), out);
		File pdf = dir.resolve("report.pdf").toFile();
		// A width of 792 is letter size turned to landscape.
		assertEquals(792, new ProcessDocument(pdf.getAbsolutePath(), null).getPage(0).getDisplayWidth(), 0.001, out);
		assertTrue(pageText(pdf, 0).contains("created from a servlet"), out);
	}
}

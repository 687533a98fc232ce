/*
 * Builds an input.pdf with JobRun's helpers in a temporary directory, runs one sample's main there
 * through JobRun.main, and checks the file the sample leaves behind: an FDF export, a flattened
 * copy or a redacted copy. The string main returns serves only as the assertion message, so a
 * failing check shows it.
 */
package app.examples;

import static jobs.JobRun.formPdf;
import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.objects.PdfArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The form data and redaction samples, each run by its main on PDFs made by the library. (The
 * TextRedactor's calls are those of graphics.RedactionJobTest.)
 */
public class FormRedactJobsTest {

	/**
	 * JUnit gives each test method a fresh directory, so one sample's output never feeds another
	 * test.
	 */
	@TempDir
	Path dir;

	private File file(String name) {
		return dir.resolve(name).toFile();
	}

	@Test
	public void fdfExporterWritesTheFieldValuesAndTheSourceFile() throws Exception {
		formPdf(file("input.pdf"));
		String out = main(dir, "app.examples.FdfExporter");
		// ISO-8859-1 maps each byte to one char, so the FDF can be searched as text whatever bytes
		// it holds.
		String fdf = new String(Files.readAllBytes(file("output.fdf").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(fdf.startsWith("%FDF-"), out + fdf);
		assertTrue(fdf.contains("/T(name)/V(John Smith)"), out + fdf);
		assertTrue(fdf.contains("(input.pdf)"), out + fdf);
	}

	@Test
	public void pdfOptionsSampleFlattensTheFormFields() throws Exception {
		formPdf(file("input.pdf"));
		String out = main(dir, "app.examples.PdfOptionsSample");
		PdfPage page = new ProcessDocument(file("output.pdf").getAbsolutePath(), null).getPage(0);
		PdfArray annots = (PdfArray) page.getPageDictionary().getResolved("Annots");
		// Flattening may drop the Annots entry or leave it empty; either passes, but any widget
		// still listed fails.
		assertTrue(annots == null || annots.size() == 0, out);
		// The value must survive as page text, so a flatten that simply drops the fields fails
		// here.
		assertTrue(page.getTextLayer().getPlainText().contains("John Smith"), out);
	}

	@Test
	public void ssnRedactorTakesOutAPageThatIsASocialSecurityNumber() throws Exception {
		textPdf(file("input.pdf"), "123-45-6789", "no number here");
		String out = main(dir, "app.examples.SsnRedactor");
		// Page 0 held only the number, so its whole text must be gone; page 1 has no match and
		// keeps its text.
		assertEquals("", pageText(file("output.pdf"), 0).trim(), out);
		assertTrue(pageText(file("output.pdf"), 1).contains("no number here"), out);
	}
}

/*
 * Runs the optimizer samples in their own JVMs through JobRun.main, with dir as the working
 * directory, and calls PDFOptimizer directly for the panel and options dialog cases. Inputs are
 * made by the library (photoPdf, textPdf, formPdf) or by PDFBox; results are read back through
 * ProcessDocument as the first image's dictionary, the page's annotations, the form's fields and
 * the page text, or searched as XML report text for description and count attributes. On a system
 * where a backslash is an ordinary file-name character, a name such as "C:\\test\\test.pdf" is one
 * file directly inside dir.
 */
package pdf.optimize;

import static jobs.JobRun.formPdf;
import static jobs.JobRun.main;
import static jobs.JobRun.pageText;
import static jobs.JobRun.textPdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.w.PDFImages;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The optimizer samples, each run by its main on PDFs made by the library. The sample window and
 * applet (SampleFrame, SampleApplet: OptimizerPanel) are tested through what their Optimize button
 * runs: PDFOptimizer with the panel's default options and image filters.
 */
public class OptimizerJobsTest {

	@TempDir
	Path dir;

	private File file(String name) {
		return dir.resolve(name).toFile();
	}

	/** A one-page PDF holding a 600 x 600 photo-like RGB image at 300 DPI. */
	private File photoPdf(String name) throws Exception {
		BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int y = 0; y < 600; y++) {
			for (int x = 0; x < 600; x++) {
				// Red is x/3 and green is y/3 (0 to 199), blue is random noise from 0 to 63; the
				// fixed seed 1 makes the image the same on every run.
				image.setRGB(x, y, ((x / 3) << 16) | ((y / 3) << 8) | random.nextInt(64));
			}
		}
		PDFImages images = new PDFImages();
		// 600 pixels at 300 DPI make a 2-inch page, so scaling to 200 DPI gives 400 pixels across
		// and 150 DPI gives 300.
		images.appendImageAsPage(image, 300, 300);
		File f = file(name);
		f.getParentFile().mkdirs();
		images.saveDocument(f.getAbsolutePath());
		return f;
	}

	/** The dictionary of the first image drawn on the first page. */
	private static PdfDictionary image(File pdf) throws Exception {
		// Opens with a null password handler and resolves the page's XObject resource dictionary.
		PdfDictionary xobjects = (PdfDictionary) new ProcessDocument(pdf.getAbsolutePath(), null).getPage(0)
				.getResourceDictionary().getResolved("XObject");
		// Takes whichever key the enumeration gives first; photoPdf draws a single image, so that
		// is the photo.
		return (PdfDictionary) xobjects.getResolved(xobjects.getKeys().nextElement());
	}

	private static int width(PdfDictionary image) throws Exception {
		return ((PdfNumber2) image.getResolved("Width")).getIntValue();
	}

	private static String text(File f) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so binary PDF content is kept and the
		// text length equals the file length.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void pdfOptimizerCliScalesImagesTo200DpiJpeg() throws Exception {
		File in = photoPdf("in.pdf");
		// The file arguments are relative names, resolved against dir as the job's working
		// directory.
		String out = main(dir, "pdf.optimize.PdfOptimizerCli", "in.pdf", "-output", "out.pdf");
		File result = file("out.pdf");
		// The output size is added to the message so a failure shows how large the result was.
		assertTrue(result.length() < in.length(), out + result.length());
		PdfDictionary image = image(result);
		// 2 inches at 200 DPI is 400 pixels, down from 600.
		assertEquals(400, width(image), out);
		assertEquals("DCTDecode", ((PdfName) image.getResolved("Filter")).getName(), out);
	}

	@Test
	public void optimizerDemoReportsProgressAndWritesItsResults() throws Exception {
		photoPdf("C:\\test\\test.pdf");
		String out = main(dir, "pdf.optimize.OptimizerDemo");
		assertTrue(out.contains("IN PROGRESS Writing Document...") && out.contains("Done!"), out);
		// the photo is scaled to 200 DPI and stored as JPEG 2000
		PdfDictionary image = image(file("C:\\test\\test_opt.pdf"));
		assertEquals(400, width(image), out);
		assertEquals("JPXDecode", ((PdfName) image.getResolved("Filter")).getName(), out);
		// The report name begins with a lower-case c, unlike the upper-case input and PDF output
		// names.
		assertTrue(text(file("c:\\test\\test_opt.xml")).contains("description=\"ColorImages\" count=\"1\""), out);
	}

	@Test
	public void demoMainRemovesTheFormFieldsAndComments() throws Exception {
		// the form PDF with a comment (a square annotation) added
		ProcessDocument input = new ProcessDocument(formPdf(file("form.pdf")).getAbsolutePath(), null);
		// The comment is added to page 0 and the document is saved as input.pdf in dir, next to
		// form.pdf.
		SquareAnnotation comment = new SquareAnnotation(792, input.getResourceManager());
		comment.setBounds(new Rectangle2D.Double(100, 100, 50, 50));
		input.getPage(0).addAnnotation(comment);
		input.saveDocument(file("input.pdf").getAbsolutePath());
		String out = main(dir, "pdf.optimize.DemoMain");
		ProcessDocument doc = new ProcessDocument(file("output.pdf").getAbsolutePath(), null);
		PdfArray annots = (PdfArray) doc.getPage(0).getPageDictionary().getResolved("Annots");
		// Either a missing Annots array or an empty one passes, since both mean nothing is left on
		// the page.
		assertTrue(annots == null || annots.size() == 0, out);
		// A missing AcroForm and one with an empty field list are both accepted.
		assertTrue(doc.getAcroForm() == null || ((AcroForm) doc.getAcroForm()).getFieldList().isEmpty(), out);
		// removed, not flattened: the field's value is not left on the page
		assertFalse(pageText(file("output.pdf"), 0).contains("John Smith"), out);
	}

	@Test
	public void flattenedFormFieldsStayOnThePage() throws Exception {
		// the options dialog's "Flatten All Fields" box, with "Comments" (which leaves the fields be)
		OptimizeOptions options = new OptimizeOptions();
		options.setFlattenFields(true);
		options.setRemoveComments(true);
		// Runs in this JVM: the source is opened with a null password handler and the result
		// written to out.pdf.
		new PDFOptimizer(formPdf(file("form.pdf")).getAbsolutePath(), null).optimize(options, file("out.pdf").getAbsolutePath());
		assertTrue(pageText(file("out.pdf"), 0).contains("John Smith"));
	}

	@Test
	public void auditExampleWritesTheAudit() throws Exception {
		// Two pages, one text each, give the expected counts of 2 for fonts and content streams in
		// the audit.
		textPdf(file("C:\\test\\myfile.pdf"), "a", "b");
		String out = main(dir, "pdf.optimize.AuditExample");
		String audit = text(file("C:\\test\\myfile_audit.xml"));
		assertTrue(audit.contains("description=\"Fonts\" count=\"2\""), out + audit);
		assertTrue(audit.contains("description=\"ContentStreams\" count=\"2\""), out + audit);
	}

	/** Objects stored in an object stream are measured too (the document info of a PDFBox file). */
	@Test
	public void auditMeasuresObjectsInObjectStreams() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setTitle("Audit");
			// DEFAULT_COMPRESSION makes PDFBox write objects such as the document information
			// inside a compressed object stream.
			doc.save(file("objstm.pdf"), CompressParameters.DEFAULT_COMPRESSION);
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new PDFOptimizer(file("objstm.pdf").getAbsolutePath(), null).analyze().writeTo(xml);
		// The pattern requires the byte count to start with a digit from 1 to 9, so a size of zero
		// fails the test.
		assertTrue(xml.toString("ISO-8859-1").matches(".*description=\"DocumentInfo\" count=\"1\" bytes=\"[1-9].*"), xml.toString());
	}

	@Test
	public void auditReportsJavaScriptActions() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentCatalog().setOpenAction(new PDActionJavaScript("app.alert('hi');"));
			// Saved without compression, so the JavaScript open action is a plain object in the
			// file.
			doc.save(file("js.pdf"));
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new PDFOptimizer(file("js.pdf").getAbsolutePath(), null).analyze().writeTo(xml);
		// The catalog's open action is the single JavaScript action, hence the count of 1.
		assertTrue(xml.toString("ISO-8859-1").contains("description=\"JavaScript Actions\" count=\"1\""), xml.toString());
	}

	@Test
	public void optimizeExampleDiscardsBookmarksAndMergesFonts() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		Bookmark root = doc.createRootBookmark();
		for (int i = 0; i < 3; i++) {
			// Each of the three pages draws text in the same derived font, and each gets a child
			// bookmark under the root.
			doc.addBlankPage(612, 792).drawText("page " + i, com.solvalio.graphics.PdfGraphics2D.PLAIN_FONT.deriveFont(12f), java.awt.Color.black, 72, 72, null);
			root.addChildBookmark("Page " + i);
		}
		file("C:\\test").mkdirs();
		doc.saveDocument(file("C:\\test\\myfile.pdf").getAbsolutePath());
		String out = main(dir, "pdf.optimize.OptimizeExample");
		// The 3 matches the three child bookmarks added above; the same count must appear in both
		// the printed output and the XML results.
		assertTrue(out.contains("BookmarksDiscarded 3") && out.contains("DuplicateFontsMerged 2"), out);
		assertTrue(text(file("c:\\test\\myfile_opt_results.xml")).contains("description=\"BookmarksDiscarded\" count=\"3\""), out);
		ProcessDocument result = new ProcessDocument(file("C:\\test\\myfile_opt.pdf").getAbsolutePath(), null);
		assertEquals(3, result.getPageCount(), out);
		// A missing root bookmark and one with no children both pass.
		assertTrue(result.getRootBookmark() == null || result.getRootBookmark().getChildCount() == 0, out);
	}

	@Test
	public void scalingDemoStoresTheImagesAsFlateGray() throws Exception {
		// Forward slashes make nested directories under dir, which photoPdf creates before saving.
		photoPdf("c:/pdfs/auto/test27.pdf");
		// the key is not valid: the optimizer runs in demo mode
		String out = main(dir, "com.solvalio.resize.ScalingDemo");
		PdfDictionary image = image(file("c:/pdfs/auto/test27-opt.pdf"));
		// Width stays 600 because the job does not rescale; only colour space and compression are
		// checked.
		assertEquals(600, width(image), out);
		assertEquals("DeviceGray", ((PdfName) image.getResolved("ColorSpace")).getName(), out);
		assertEquals("FlateDecode", ((PdfName) image.getResolved("Filter")).getName(), out);
	}

	@Test
	public void optimizerPanelDefaultsScaleColorImagesTo150Dpi() throws Exception {
		File in = photoPdf("in.pdf");
		// OptimizerPanel's default options, then its optimizeFile
		OptimizeOptions options = new OptimizeOptions();
		options.setDiscardAltImages(true);
		options.setRemoveThumbnails(true);
		options.setFlattenAnnots(true);
		options.setLinearize(true);
		Vector<ImageSetting> settings = new Vector<ImageSetting>();
		// Colour and gray images are set to 150 DPI, black and white to 300, as the panel's
		// defaults.
		settings.add(new ImageSetting(ImageSetting.COLOR_MODE, 150, 0, 1, 0.5));
		settings.add(new ImageSetting(ImageSetting.GRAY_MODE, 150, 0, 1, 0.5));
		settings.add(new ImageSetting(ImageSetting.BW_MODE, 300, 0, 3, null));
		options.setImageFilter(new ImageFilterChain(settings));
		new PDFOptimizer(in.getAbsolutePath(), null).optimize(options, file("out.pdf").getAbsolutePath());
		// Linearize: the file opens with the linearization dictionary, /L its length, /N its pages
		String lin = text(file("out.pdf")).split("endobj")[0];
		// /L must equal the file's byte length and be followed by a newline, so a stale or padded
		// length fails.
		assertTrue(lin.contains("/Linearized 1") && lin.contains("/L " + file("out.pdf").length() + "\n") && lin.contains("/N 1\n"), lin);
		PdfDictionary image = image(file("out.pdf"));
		// 2 inches at 150 DPI is 300 pixels.
		assertEquals(300, width(image));
		assertEquals("DCTDecode", ((PdfName) image.getResolved("Filter")).getName());
	}

	@Test
	public void clearedOtherSizeKeepsTheImageSize() {
		// the options dialog's color images: JPEG, and Other with its size field cleared, which passes validation
		ImageSettingsPanel panel = new ImageSettingsPanel(null, new CompressionOptionsPanel("Color Images", true),
				new Vector<String>(List.of("No Change", "JPEG")), new Vector<String>(List.of("No Change", "Gray")));
		panel.getUi().getCompressionCombo().setSelectedItem("JPEG");
		panel.getUi().getDpiCombo().setSelectedItem("Other");
		panel.getUi().getDpiField().setText("");
		// An empty size field under Other still counts as valid input for the panel.
		assertTrue(panel.isValid());
		ImageSetting setting = (ImageSetting) panel.createSetting(ImageSetting.COLOR_MODE);
		// A null maximum dimension leaves the image size as it is.
		assertNull(setting.getMaxDimension());
	}
}

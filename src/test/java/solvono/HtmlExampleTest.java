/*
 * Builds small PDFs in the JUnit temp directory, either by drawing through ProcessDocument's
 * Graphics2D pages or directly with PDFBox, then converts them with PDFWeb and checks substrings
 * of the output. The output is SVG for one page or the whole document, or HTML through
 * HtmlExample.writeHtml. SVGOptions extra options switch on fonts written by reference, the hidden
 * text layer and the split between annotations and form fields. Each test creates its own input
 * and reads back only what it wrote.
 */
package solvono;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF to SVG and HTML (SvgExporter, SvgExample, HtmlExample; ConvertPanel runs the same calls
 * behind its dialogs, which need a display and are not run here).
 */
public class HtmlExampleTest {

	/**
	 * JUnit fills this with a new empty directory for each test, so file names can repeat across
	 * tests.
	 */
	@TempDir
	File dir;

	@Test
	public void pagesAreWrittenAsSvgWithTheirTextAndPaths() throws Exception {
		File pdf = new File(dir, "in.pdf");
		ProcessDocument source = new ProcessDocument();
		for (int i = 1; i <= 2; i++) {
			// 612 by 792 points is US Letter; the later assertions use 792 to flip y into SVG
			// space.
			PdfPage page = source.addBlankPage(612, 792);
			Graphics2D g = page.getGraphics();
			g.setFont(PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 24));
			g.drawString("Hello " + i, 72, 100);
			g.draw(new Rectangle2D.Double(72, 200, 300, 100));
			// Only the second page gets the extra content, so the page-1 SVG checks it while the
			// document SVG checks both pages.
			if (i == 2) {
				// a filled shape, and a second run in the same text object, scaled by Tz and raised by Ts
				g.setColor(Color.RED);
				g.fill(new Rectangle2D.Double(72, 400, 50, 50));
				g.dispose();
				// ISO-8859-1 maps every byte to one char and back, so the rewritten stream keeps
				// all other bytes unchanged.
				String content = new String(page.getContentStream().openContentStream().readAllBytes(), StandardCharsets.ISO_8859_1);
				// The replace depends on the exact operator text "(Hello 2) Tj"; if the writer
				// encodes the string differently, nothing changes and the "Up" assertion fails.
				page.getContentStream().setContent(content.replace("(Hello 2) Tj", "(Hello 2) Tj 200 Tz 5 Ts (Up) Tj")
						.getBytes(StandardCharsets.ISO_8859_1));
				LinkAnnotation link = new LinkAnnotation(792, source.getResourceManager());
				link.setBounds(72, 152, 128, 40);
				link.setColor(Color.RED);
				page.addAnnotation(link);
			}
		}
		source.saveDocument(pdf.getAbsolutePath());

		PDFWeb web = new PDFWeb(pdf.getAbsolutePath(), null);
		File page = new File(dir, "page.svg");
		// Index 1 is the second page, as the Hello 2 and not Hello 1 assertion confirms.
		web.savePageAsSVG(1, page.getAbsolutePath());
		String svg = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(svg.contains("<svg"), svg);
		assertTrue(svg.contains("<path"), svg);
		assertTrue(svg.contains("Hello 2") && !svg.contains("Hello 1"), svg);
		// the stroked rectangle is outlined, the filled one filled (page space is flipped: y 792 - y)
		assertTrue(svg.contains("fill=\"none\" stroke=\"#000\" stroke-width=\"1\" d=\"M 72 592 "), svg);
		assertTrue(svg.contains("fill=\"#F00\" stroke=\"none\" d=\"M 72 392 "), svg);
		// "Up" starts where "Hello 2" ends (74.688 wide at 24 pt), twice as wide and 5 higher
		assertTrue(svg.contains("transform=\"matrix(2 0 0 -1 146.688 697)\" x=\"0 17.328\">Up<"), svg);
		// the link's border is drawn in the link's colour
		assertTrue(svg.contains("stroke=\"#F00\" fill=\"black\" fill-opacity=\"0\""), svg);

		File all = new File(dir, "doc.svg");
		web.saveDocumentAsSVG(all.getAbsolutePath());
		String doc = new String(Files.readAllBytes(all.toPath()), StandardCharsets.UTF_8);
		assertTrue(doc.contains("Hello 1") && doc.contains("Hello 2"), doc);

		StringWriter html = new StringWriter();
		HtmlExample.writeHtml(web, new PrintWriter(html));
		String text = html.toString();
		// trim() lets a trailing line break after the closing tag pass.
		assertTrue(text.startsWith("<!DOCTYPE html>") && text.trim().endsWith("</html>"), text);
		assertTrue(text.contains("<svg") && text.contains("Hello 1") && text.contains("Hello 2"), text);
	}

	@Test
	public void fontsByReferenceAreWrittenIntoTheFontDirectory() throws Exception {
		File fonts = new File(dir, "fonts");
		// The directory starts empty, so any file listed afterwards was written by the export.
		fonts.mkdir();
		SVGOptions options = new SVGOptions();
		options.setExtraOption("FontsByReference", "true");
		options.setExtraOption("FontDir", fonts.getAbsolutePath());
		File pdf = new File(dir, "text.pdf");
		ProcessDocument source = new ProcessDocument();
		Graphics2D g = source.addBlankPage(612, 792).getGraphics();
		g.setFont(PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 24));
		g.drawString("Hello", 72, 200);
		g.dispose();
		source.saveDocument(pdf.getAbsolutePath());
		// The SVG text goes to a throwaway StringWriter; only the font files matter here.
		new PDFWeb(pdf.getAbsolutePath(), null).savePageAsSVG(0, options, new StringWriter());
		assertTrue(fonts.list().length > 0);
	}

	/** The hidden text layer repeats only the text: a form XObject's shapes are not painted again. */
	@Test
	public void hiddenTextLayerDoesNotPaintFormContentAgain() throws Exception {
		File pdf = new File(dir, "form.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			// The appearance stream serves as a form XObject with a 200 by 100 box.
			PDAppearanceStream form = new PDAppearanceStream(doc);
			form.setBBox(new PDRectangle(0, 0, 200, 100));
			form.setResources(new PDResources());
			try (PDPageContentStream fs = new PDPageContentStream(doc, form)) {
				// A 50-point square at (10, 10), so its path runs from 10 to 60 along x.
				fs.addRect(10, 10, 50, 50);
				fs.fill();
			}
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.drawForm(form);
			}
			doc.save(pdf);
		}
		SVGOptions options = new SVGOptions();
		options.setExtraOption("OutputHiddenText", "true");
		StringWriter svg = new StringWriter();
		new PDFWeb(pdf.getAbsolutePath(), null).savePageAsSVG(0, options, svg);
		String s = svg.toString();
		// indexOf gives -1 when the marker is missing, so hidden > 0 also proves the layer exists.
		int hidden = s.indexOf("solvalio_hiddentext");
		// The square must appear once before the hidden layer, and the next line requires that it
		// never appears after it.
		assertTrue(hidden > 0 && s.indexOf("d=\"M 10 10 L 60 10") < hidden, s);
		assertTrue(!s.substring(hidden).contains("d=\"M 10 10 L 60 10"), s);
	}

	/** With annotations off and form fields on, a text field's appearance is still written. */
	@Test
	public void fieldsAreWrittenWhenOnlyFieldsAreDisplayed() throws Exception {
		File pdf = new File(dir, "field.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			// Registering Helvetica as Helv lets the default appearance "/Helv 12 Tf 0 g" resolve.
			dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 12 Tf 0 g");
			PDTextField field = new PDTextField(form);
			field.setPartialName("name");
			PDAnnotationWidget widget = field.getWidgets().get(0);
			// The arguments are x, y, width and height, so the field spans 72 to 272 across and
			// 600 to 624 up.
			widget.setRectangle(new PDRectangle(72, 600, 200, 24));
			widget.setPage(page);
			widget.setPrinted(true);
			page.getAnnotations().add(widget);
			form.getFields().add(field);
			// The value is set last because PDFBox builds the widget appearance from the default
			// appearance and resources set above.
			field.setValue("Filled in");
			doc.save(pdf);
		}
		SVGOptions options = new SVGOptions();
		options.setDisplayAnnotations(false);
		options.setDisplayFields(true);
		StringWriter svg = new StringWriter();
		new PDFWeb(pdf.getAbsolutePath(), null).savePageAsSVG(0, options, svg);
		String s = svg.toString();
		// If either marker is missing, the comparison fails: -1 is never greater than a found
		// index, and -1 > -1 is false.
		assertTrue(s.indexOf(">Filled in<") > s.indexOf("class=\"solvalio_annotations\""), s);
	}
}

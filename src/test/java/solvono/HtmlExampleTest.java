package solvono;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdfWeb.PDFWeb;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF to SVG and HTML (SvgExporter, SvgExample, HtmlExample; ConvertPanel runs the same calls
 * behind its dialogs, which need a display and are not run here).
 */
public class HtmlExampleTest {

	@TempDir
	File dir;

	@Test
	public void pagesAreWrittenAsSvgWithTheirTextAndPaths() throws Exception {
		File pdf = new File(dir, "in.pdf");
		ProcessDocument source = new ProcessDocument();
		for (int i = 1; i <= 2; i++) {
			Graphics2D g = source.addBlankPage(612, 792).getGraphics();
			g.setFont(PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 24));
			g.drawString("Hello " + i, 72, 100);
			g.draw(new Rectangle2D.Double(72, 200, 300, 100));
		}
		source.saveDocument(pdf.getAbsolutePath());

		PDFWeb web = new PDFWeb(pdf.getAbsolutePath(), null);
		File page = new File(dir, "page.svg");
		web.savePageAsSVG(1, page.getAbsolutePath());
		String svg = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(svg.contains("<svg"), svg);
		assertTrue(svg.contains("<path"), svg);
		assertTrue(svg.contains("Hello 2") && !svg.contains("Hello 1"), svg);

		File all = new File(dir, "doc.svg");
		web.saveDocumentAsSVG(all.getAbsolutePath());
		String doc = new String(Files.readAllBytes(all.toPath()), StandardCharsets.UTF_8);
		assertTrue(doc.contains("Hello 1") && doc.contains("Hello 2"), doc);

		StringWriter html = new StringWriter();
		HtmlExample.writeHtml(web, new PrintWriter(html));
		String text = html.toString();
		assertTrue(text.startsWith("<!DOCTYPE html>") && text.trim().endsWith("</html>"), text);
		assertTrue(text.contains("<svg") && text.contains("Hello 1") && text.contains("Hello 2"), text);
	}
}

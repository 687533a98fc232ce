package com.solvalio.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;

/**
 * A converted Word document printed as a PrinterJob prints it (WordDocument as the Printable,
 * as SampleConverterPanel hands it to its job), drawn into an image.
 */
public class WordDocumentPrintTest {

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	public void printedPageShowsTheConvertedText() throws Exception {
		File docx = dir.resolve("input.docx").toFile();
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
			// The run sets no font of its own, so it takes this document default for ASCII and
			// high-ANSI text.
			CTFonts fonts = CTFonts.Factory.newInstance();
			fonts.setAscii("DejaVu Sans");
			fonts.setHAnsi("DejaVu Sans");
			doc.createStyles().setDefaultFonts(fonts);
			XWPFRun run = doc.createParagraph().createRun();
			// Text at 28 points covers enough pixels to clear the 200-pixel threshold below.
			run.setFontSize(28);
			run.setText("PRINTED TEXT");
			doc.write(out);
		}
		WordDocument word = new WordDocument(docx.getPath(), new WordConvertOptions());

		PageFormat format = new PageFormat();
		// One pixel per point; a default PageFormat is Letter size, so the image is 612 x 792.
		BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// A TYPE_INT_RGB image starts black, so without this fill every pixel the page leaves
		// unpainted would count as dark.
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		assertEquals(Printable.PAGE_EXISTS, word.print(g, format, 0));
		g.dispose();

		// The text is black; the demo watermark and header are light grey and light blue.
		int dark = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y));
				// All three channels must be under 96, so only near-black pixels count.
				if (c.getRed() < 96 && c.getGreen() < 96 && c.getBlue() < 96)
					dark++;
			}
		assertTrue(dark > 200, dark + " dark pixels");
	}
}

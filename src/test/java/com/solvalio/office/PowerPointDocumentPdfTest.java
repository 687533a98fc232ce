package com.solvalio.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import selroria.SampleConverterPanel;

/**
 * PowerPoint to PDF as PowerPointToPdfSample runs it: the slide's title and body text are drawn
 * on the page, the title in the master's (larger) title style. The options come from the sample
 * (fallback font /fonts/DroidSansFallbackFull.ttf for the theme font Calibri and the Arial bullet).
 */
public class PowerPointDocumentPdfTest {

	@Test
	public void slideTextIsOnThePage(@TempDir Path dir) throws Exception {
		File pptx = dir.resolve("input.pptx").toFile();
		try (XMLSlideShow ppt = new XMLSlideShow()) {
			XSLFSlide slide = ppt.createSlide(ppt.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
			slide.getPlaceholder(0).setText("Title").setFontFamily("DejaVu Sans");
			slide.getPlaceholder(1).setText("Body").setFontFamily("DejaVu Sans");
			try (FileOutputStream out = new FileOutputStream(pptx)) {
				ppt.write(out);
			}
		}
		File pdf = dir.resolve("output.pdf").toFile();
		new PowerPointDocument(pptx.getPath(), SampleConverterPanel.createPowerPointOptions()).saveAsPDF(pdf.getPath());

		List<TextPosition> glyphs = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String s, List<TextPosition> positions) throws java.io.IOException {
					glyphs.addAll(positions);
					super.writeString(s, positions);
				}
			};
			String text = stripper.getText(doc);
			assertTrue(text.contains("Title") && text.contains("Body"), text);
		}
		float titleSize = 0, bodySize = 0;
		for (TextPosition g : glyphs) {
			assertTrue(g.getXDirAdj() >= 0 && g.getXDirAdj() < g.getPageWidth()
					&& g.getYDirAdj() > 0 && g.getYDirAdj() <= g.getPageHeight(), "glyph off the page: " + g);
			if (g.getUnicode().equals("T")) titleSize = g.getFontSizeInPt();
			if (g.getUnicode().equals("B")) bodySize = g.getFontSizeInPt();
		}
		assertTrue(titleSize > bodySize, "title " + titleSize + " pt, body " + bodySize + " pt");
	}
}

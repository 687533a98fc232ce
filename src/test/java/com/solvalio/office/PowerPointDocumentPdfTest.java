package com.solvalio.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.poi.sl.usermodel.TableCell.BorderEdge;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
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

	/**
	 * A table's cell text is drawn inside the table's frame, not shifted by the table width; the
	 * first row's bottom border is drawn although the row below sets no top line (noFill).
	 */
	@Test
	public void tableTextStaysInItsFrame(@TempDir Path dir) throws Exception {
		File pptx = dir.resolve("table.pptx").toFile();
		try (XMLSlideShow ppt = new XMLSlideShow()) {
			XSLFTable table = ppt.createSlide().createTable(2, 2);
			table.setAnchor(new Rectangle2D.Double(100, 100, 300, 40));
			table.setColumnWidth(0, 150);
			table.setColumnWidth(1, 150);
			table.getRows().get(0).getCells().get(0).setText("Left").setFontFamily("DejaVu Sans");
			table.getRows().get(0).getCells().get(1).setText("Right").setFontFamily("DejaVu Sans");
			table.getRows().get(0).getCells().get(0).setBorderColor(BorderEdge.bottom, Color.RED);
			// A preset rectangle, drawn from the preset shape definitions.
			XSLFAutoShape box = table.getSheet().createAutoShape();
			box.setShapeType(ShapeType.RECT);
			box.setAnchor(new Rectangle2D.Double(450, 350, 100, 50));
			box.setFillColor(Color.GREEN);
			try (FileOutputStream out = new FileOutputStream(pptx)) {
				ppt.write(out);
			}
		}
		File pdf = dir.resolve("table.pdf").toFile();
		new PowerPointDocument(pptx.getPath(), SampleConverterPanel.createPowerPointOptions()).saveAsPDF(pdf.getPath());

		List<TextPosition> glyphs = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			new PDFTextStripper() {
				@Override
				protected void writeString(String s, List<TextPosition> positions) throws java.io.IOException {
					glyphs.addAll(positions);
				}
			}.getText(doc);
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			boolean red = false;
			for (int y = 100; y < 300; y++) {
				Color c = new Color(page.getRGB(175, y));
				red |= c.getRed() > 200 && c.getGreen() < 150 && c.getBlue() < 150;
			}
			assertTrue(red, "no border between the rows");
			Color fill = new Color(page.getRGB(500, 375));
			assertTrue(fill.getGreen() > 200 && fill.getRed() < 100, "rectangle fill " + fill);
		}
		for (TextPosition g : glyphs) {
			if (g.getUnicode().equals("L")) assertTrue(g.getXDirAdj() >= 100 && g.getXDirAdj() < 250, "Left at x=" + g.getXDirAdj());
			if (g.getUnicode().equals("R")) assertTrue(g.getXDirAdj() >= 250 && g.getXDirAdj() < 400, "Right at x=" + g.getXDirAdj());
		}
		assertEquals(9, glyphs.size());
	}

	/** A preset shape turned a quarter keeps its outline width (10 pt), as an unturned one does. */
	@Test
	public void quarterTurnedShapeKeepsItsOutlineWidth(@TempDir Path dir) throws Exception {
		File pptx = dir.resolve("turned.pptx").toFile();
		try (XMLSlideShow ppt = new XMLSlideShow()) {
			XSLFAutoShape box = ppt.createSlide().createAutoShape();
			box.setShapeType(ShapeType.RECT);
			box.setAnchor(new Rectangle2D.Double(200, 200, 100, 100));
			box.setLineColor(Color.RED);
			box.setLineWidth(10);
			box.setRotation(90);
			try (FileOutputStream out = new FileOutputStream(pptx)) {
				ppt.write(out);
			}
		}
		File pdf = dir.resolve("turned.pdf").toFile();
		new PowerPointDocument(pptx.getPath(), SampleConverterPanel.createPowerPointOptions()).saveAsPDF(pdf.getPath());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			// the left side of the square (x = 200) is drawn from x = 195 to 205
			for (int x : new int[] { 197, 203 }) {
				Color c = new Color(page.getRGB(x, 250));
				assertTrue(c.getRed() > 200 && c.getGreen() < 100, "outline at x=" + x + ": " + c);
			}
		}
	}
	/** A bold run is drawn with the bold face, not the italic one. */
	@Test
	public void boldRunIsDrawnBold(@TempDir Path dir) throws Exception {
		File pptx = dir.resolve("bold.pptx").toFile();
		try (XMLSlideShow ppt = new XMLSlideShow()) {
			XSLFTextBox box = ppt.createSlide().createTextBox();
			box.setAnchor(new Rectangle2D.Double(100, 100, 300, 50));
			XSLFTextRun run = box.setText("Bold");
			run.setFontFamily("DejaVu Sans");
			run.setBold(true);
			try (FileOutputStream out = new FileOutputStream(pptx)) {
				ppt.write(out);
			}
		}
		File pdf = dir.resolve("bold.pdf").toFile();
		new PowerPointDocument(pptx.getPath(), SampleConverterPanel.createPowerPointOptions()).saveAsPDF(pdf.getPath());
		List<String> fonts = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			new PDFTextStripper() {
				@Override
				protected void writeString(String s, List<TextPosition> positions) throws java.io.IOException {
					for (TextPosition g : positions)
						fonts.add(g.getFont().getName());
				}
			}.getText(doc);
		}
		assertEquals(4, fonts.size(), fonts.toString());
		for (String font : fonts)
			assertTrue(font.contains("Bold") && !font.contains("Oblique"), font);
	}
}

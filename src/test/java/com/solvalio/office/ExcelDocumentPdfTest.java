/*
 * Checks Excel-to-PDF conversion with ExcelDocument and default ExcelConvertOptions. Each test
 * builds a workbook with Apache POI, writes it to a temporary .xlsx, converts it, and reloads the
 * PDF with PDFBox. The result is judged by extracted text, glyph positions and fonts, fill
 * operators in the content stream, and pixel colours of the rendered page. The cases cover
 * margins, theme text colour, bold, borders, pictures, page order, fit-to-page headers, tinted
 * fills, print areas and shape colours.
 */
package com.solvalio.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.PageOrder;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCellStyle;

/**
 * Excel to PDF as ExcelConvertExamples runs it: the cells of a small sheet land on the page,
 * starting at the left margin (0.7 in by default), in the dark theme text colour.
 */
public class ExcelDocumentPdfTest {

	@Test
	public void cellsStartAtTheLeftMargin(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("input.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			// DejaVu Sans is set on the default font so the text has a named font to be drawn
			// with.
			wb.getFontAt(0).setFontName("DejaVu Sans");
			// Excel writes the default text colour as theme colour 1 (dark 1).
			wb.getFontAt(0).getCTFont().getColorArray(0).unsetIndexed();
			// Theme index 1 is the dark text colour named above; with the indexed colour removed
			// first, only the theme reference is left for the converter to resolve.
			wb.getFontAt(0).getCTFont().getColorArray(0).setTheme(1);
			// A named "Normal" cell style pointing at cell format 0, as a workbook saved by Excel
			// has.
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			normal.setBuiltinId(0);
			XSSFSheet sheet = wb.createSheet("Data");
			for (int r = 0; r < 3; r++) {
				sheet.createRow(r).createCell(0).setCellValue("Cell" + r);
				// Column B holds 0, 10 and 20; the text check further down looks for "20".
				sheet.getRow(r).createCell(1).setCellValue(r * 10);
			}
			// A bold cell, and a cell with a red top border only (drawn as a horizontal rule).
			XSSFFont bold = wb.createFont();
			bold.setFontName("DejaVu Sans");
			bold.setBold(true);
			XSSFCellStyle boldStyle = wb.createCellStyle();
			boldStyle.setFont(bold);
			sheet.createRow(3).createCell(0).setCellValue("Heavy");
			sheet.getRow(3).getCell(0).setCellStyle(boldStyle);
			XSSFCellStyle topRed = wb.createCellStyle();
			topRed.setBorderTop(BorderStyle.THICK);
			// Pure red as RGB bytes; the rendered page is later searched for strongly red pixels.
			topRed.setTopBorderColor(new XSSFColor(new byte[] { (byte) 255, 0, 0 }));
			sheet.createRow(5).createCell(1).setCellValue("Top");
			sheet.getRow(5).getCell(1).setCellStyle(topRed);
			// An orange picture anchored from cell C8 to E10.
			BufferedImage orange = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
			// Walks all 400 pixels of the 20×20 image: i % 20 is the column and i / 20 the row.
			for (int i = 0; i < 400; i++) orange.setRGB(i % 20, i / 20, 0xFF8000);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(orange, "png", png);
			int picture = wb.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
			// Zero-based columns 2 to 4 and rows 7 to 9, which is C8 to E10.
			sheet.createDrawingPatriarch().createPicture(new XSSFClientAnchor(0, 0, 0, 0, 2, 7, 4, 9), picture);
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		File pdf = dir.resolve("workbook.pdf").toFile();
		new ExcelDocument(xlsx.getPath(), new ExcelConvertOptions()).saveAsPDF(pdf.getPath());

		List<TextPosition> glyphs = new ArrayList<>();
		String text;
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			// Collects every glyph position while the text is extracted, so coordinates and font
			// names can be checked later.
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String s, List<TextPosition> positions) throws java.io.IOException {
					glyphs.addAll(positions);
					super.writeString(s, positions);
				}
			};
			text = stripper.getText(doc);
			// The text is drawn in a dark colour: the last fill colour set before each text
			// operator.
			float fill = 0;
			PDFStreamParser parser = new PDFStreamParser(doc.getPage(0));
			List<Object> operands = new ArrayList<>();
			// Operands come before their operator, so they pile up until an operator appears and
			// are cleared after it.
			for (Object token = parser.parseNextToken(); token != null; token = parser.parseNextToken()) {
				if (!(token instanceof Operator)) {
					operands.add(token);
					continue;
				}
				String op = ((Operator) token).getName();
				// Only the red part of rg is kept; dark text has a small red value, while a light
				// colour would exceed 0.5.
				if (op.equals("rg")) fill = ((COSNumber) operands.get(0)).floatValue();
				if (op.equals("Tj") || op.equals("TJ")) assertTrue(fill < 0.5f, "text colour " + fill);
				operands.clear();
			}
			// The red rule is wider than high (a top border, not a right one).
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					Color c = new Color(page.getRGB(x, y));
					// Strongly red pixels are taken as the top border and their bounding box is
					// measured.
					if (c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100) {
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
				}
			}
			// A top border on one cell is a wide, thin line, so its width must be over three times
			// its height.
			assertTrue(maxX - minX > 3 * (maxY - minY), "red border " + minX + "," + minY + " to " + maxX + "," + maxY);
			// The picture's top left corner lies at C8: two default columns and seven rows in.
			int picX = Integer.MAX_VALUE, picY = Integer.MAX_VALUE;
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					// Only exact orange pixels count, and the smallest x and y give the picture's
					// top left corner.
					if ((page.getRGB(x, y) & 0xFFFFFF) == 0xFF8000) {
						picX = Math.min(picX, x);
						picY = Math.min(picY, y);
					}
				}
			}
			// The windows of 170–190 and 140–165 points leave room for differences in how column
			// widths and row heights are measured.
			assertTrue(picX > 170 && picX < 190 && picY > 140 && picY < 165, "picture at " + picX + "," + picY);
		}
		assertTrue(text.contains("Cell0") && text.contains("Cell2") && text.contains("20"), text);
		float left = Float.MAX_VALUE;
		for (TextPosition g : glyphs) {
			// "C" appears only as the first letter of "Cell0" to "Cell2" in column A, so the
			// smallest x is where the first column starts.
			if (g.getUnicode().equals("C")) left = Math.min(left, g.getXDirAdj());
		}
		// 0.7 in × 72 = 50.4 points, which lies inside the 45–60 window.
		assertTrue(left > 45 && left < 60, "first column starts at x=" + left);
		for (TextPosition g : glyphs) {
			// "H" comes only from "Heavy", whose font must be bold and not oblique.
			if (g.getUnicode().equals("H")) assertTrue(g.getFont().getName().contains("Bold") && !g.getFont().getName().contains("Oblique"), g.getFont().getName());
		}
	}

	/**
	 * A sheet wider and longer than one page, printed "over, then down": the second page holds
	 * the first rows' next columns, not the next rows.
	 */
	@Test
	public void pagesGoOverThenDown(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("wide.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			wb.getFontAt(0).setFontName("DejaVu Sans");
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			// Excel writes a theme part into every workbook.
			wb.getStylesSource().ensureThemesTable();
			XSSFSheet sheet = wb.createSheet("Wide");
			// 80 rows and 12 columns of labels such as "R5C3", too many to fit on one page either
			// way.
			for (int r = 0; r < 80; r++) {
				XSSFRow row = sheet.createRow(r);
				for (int c = 0; c < 12; c++) {
					row.createCell(c).setCellValue("R" + r + "C" + c);
				}
			}
			// Over then down: all column strips of the top rows are printed before the next rows.
			sheet.getPrintSetup().setPageOrder(PageOrder.OVER_THEN_DOWN);
			// The same cells fitted to one page, numbered "n of n" in its header.
			XSSFSheet fit = wb.cloneSheet(0, "Fit");
			fit.setFitToPage(true);
			// &P and &N are the Excel header codes for the page number and the page count.
			fit.getHeader().setCenter("&P of &N");
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		File pdf = dir.resolve("wide.pdf").toFile();
		new ExcelDocument(xlsx.getPath(), new ExcelConvertOptions()).saveAsPDF(pdf.getPath());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			// Both sheets need more than two pages in total, since the wide sheet alone fills more
			// than one.
			assertTrue(doc.getNumberOfPages() > 2, "pages: " + doc.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			String second = stripper.getText(doc);
			// Page 2 should hold row 0's last column and neither row 0's first column nor any cell
			// of row 79, which proves the column strip came before the rows further down.
			assertTrue(second.contains("R0C11") && !second.contains("R0C0") && !second.contains("R79C"), second);
			int n = doc.getNumberOfPages();
			stripper.setStartPage(n);
			stripper.setEndPage(n);
			// The header must show the last page as n of n, with n the page count of the whole
			// PDF.
			assertTrue(stripper.getText(doc).contains(n + " of " + n), "header of the fitted sheet");
		}
	}

	/**
	 * A magenta cell fill lightened by a tint is drawn light magenta.
	 */
	@Test
	public void tintedMagentaFillIsDrawn(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("tint.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			wb.getFontAt(0).setFontName("DejaVu Sans");
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			XSSFColor magenta = new XSSFColor(new byte[] { (byte) 255, 0, (byte) 255 });
			// A tint of 0.4 lightens magenta: red and blue stay at 255, and green rises from 0 to
			// about 0.4 × 255 ≈ 102, which lies inside the 80–130 window below.
			magenta.setTint(0.4);
			XSSFCellStyle fill = wb.createCellStyle();
			fill.setFillForegroundColor(magenta);
			fill.setFillPattern(org.apache.poi.ss.usermodel.FillPatternType.SOLID_FOREGROUND);
			XSSFSheet sheet = wb.createSheet("Tint");
			sheet.createRow(1).createCell(1).setCellValue("Pink");
			sheet.getRow(1).getCell(1).setCellStyle(fill);
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		File pdf = dir.resolve("tint.pdf").toFile();
		new ExcelDocument(xlsx.getPath(), new ExcelConvertOptions()).saveAsPDF(pdf.getPath());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			int pink = 0;
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					Color c = new Color(page.getRGB(x, y));
					// Pixels within that light-magenta range are counted.
					if (c.getRed() > 240 && c.getBlue() > 240 && c.getGreen() > 80 && c.getGreen() < 130) pink++;
				}
			}
			// More than 100 such pixels shows the filled cell was drawn, not just its text.
			assertTrue(pink > 100, "light magenta pixels: " + pink);
		}
	}

	/** A print area on a sheet whose name needs quotes: only the area's cells are printed. */
	@Test
	public void printAreaOfQuotedSheetName(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("area.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			wb.getFontAt(0).setFontName("DejaVu Sans");
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			// The space in "My Data" means the sheet must be quoted when the print area refers to
			// it.
			XSSFSheet sheet = wb.createSheet("My Data");
			for (int r = 0; r < 4; r++) {
				XSSFRow row = sheet.createRow(r);
				for (int c = 0; c < 4; c++) {
					row.createCell(c).setCellValue("R" + r + "C" + c);
				}
			}
			// A1:B2 covers only R0C0, R0C1, R1C0 and R1C1.
			wb.setPrintArea(0, "$A$1:$B$2");
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		File pdf = dir.resolve("area.pdf").toFile();
		new ExcelDocument(xlsx.getPath(), new ExcelConvertOptions()).saveAsPDF(pdf.getPath());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			// R1C1 is the corner inside the area; R3C3 is outside in both directions and R0C2 is
			// one column past it.
			assertTrue(text.contains("R1C1") && !text.contains("R3C3") && !text.contains("R0C2"), text);
		}
	}

	/** A sheet rectangle with a green fill and a thick red outline: the inside is green. */
	@Test
	public void shapeFillAndOutlineColours(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("shape.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			wb.getFontAt(0).setFontName("DejaVu Sans");
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			XSSFSheet sheet = wb.createSheet("Shape");
			sheet.createRow(0).createCell(0).setCellValue("Shape");
			// A rectangle anchored from column 1, row 2 to column 5, row 12 (zero-based), large
			// enough that its inside outweighs its outline.
			XSSFSimpleShape shape = sheet.createDrawingPatriarch().createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, 1, 2, 5, 12));
			shape.setShapeType(ShapeTypes.RECT);
			shape.setFillColor(0, 200, 0);
			shape.setLineStyleColor(255, 0, 0);
			// A thick outline, so some pure red pixels survive rendering.
			shape.setLineWidth(6);
			try (FileOutputStream out = new FileOutputStream(xlsx)) {
				wb.write(out);
			}
		}
		File pdf = dir.resolve("shape.pdf").toFile();
		new ExcelDocument(xlsx.getPath(), new ExcelConvertOptions()).saveAsPDF(pdf.getPath());
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			BufferedImage page = new PDFRenderer(doc).renderImage(0);
			int green = 0, red = 0;
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					int rgb = page.getRGB(x, y) & 0xFFFFFF;
					// Only exact fill and outline colours are counted.
					if (rgb == 0x00C800) green++;
					if (rgb == 0xFF0000) red++;
				}
			}
			// Red must be present, so the outline is drawn, but green must outnumber it more than
			// three times, so the inside uses the fill colour.
			assertTrue(green > 3 * red && red > 0, "green " + green + ", red " + red);
		}
	}
}

package com.solvalio.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.poi.xssf.usermodel.XSSFSheet;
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
			wb.getFontAt(0).setFontName("DejaVu Sans");
			// Excel writes the default text colour as theme colour 1 (dark 1).
			wb.getFontAt(0).getCTFont().getColorArray(0).unsetIndexed();
			wb.getFontAt(0).getCTFont().getColorArray(0).setTheme(1);
			CTCellStyle normal = wb.getStylesSource().getCTStylesheet().addNewCellStyles().addNewCellStyle();
			normal.setName("Normal");
			normal.setXfId(0);
			normal.setBuiltinId(0);
			XSSFSheet sheet = wb.createSheet("Data");
			for (int r = 0; r < 3; r++) {
				sheet.createRow(r).createCell(0).setCellValue("Cell" + r);
				sheet.getRow(r).createCell(1).setCellValue(r * 10);
			}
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
			for (Object token = parser.parseNextToken(); token != null; token = parser.parseNextToken()) {
				if (!(token instanceof Operator)) {
					operands.add(token);
					continue;
				}
				String op = ((Operator) token).getName();
				if (op.equals("rg")) fill = ((COSNumber) operands.get(0)).floatValue();
				if (op.equals("Tj") || op.equals("TJ")) assertTrue(fill < 0.5f, "text colour " + fill);
				operands.clear();
			}
		}
		assertTrue(text.contains("Cell0") && text.contains("Cell2") && text.contains("20"), text);
		float left = Float.MAX_VALUE;
		for (TextPosition g : glyphs) {
			if (g.getUnicode().equals("C")) left = Math.min(left, g.getXDirAdj());
		}
		assertTrue(left > 45 && left < 60, "first column starts at x=" + left);
	}
}

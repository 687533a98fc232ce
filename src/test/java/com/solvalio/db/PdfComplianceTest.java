package com.solvalio.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.db.compliance.PdfA2bVerifier;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.document.PageInfo;

class PdfComplianceTest {

	/**
	 * PdfComplianceSample's path: a page fills a rectangle in DeviceCMYK while its stroke colour
	 * is DeviceRGB. The PDF/A-1b report names the colour space that paints (CMYK), not the unused
	 * stroke space. A link drawn without a border (width 0, no CA entry) gives no CA finding.
	 */
	@Test
	void colourSpaceFindingNamesThePaintedSide(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("cmyk-fill.pdf");
		// "k" sets a CMYK fill and "RG" an RGB stroke, but "re f" only fills, so the RGB stroke
		// colour never paints. /Border [0 0 0] gives the link a zero-width border.
		writePdf(file, "", "0 0 0 1 k 1 0 0 RG 10 10 100 100 re f",
				"<< /Type /Annot /Subtype /Link /Rect [10 10 100 30] /Border [0 0 0] /F 4 >>");

		List<String> found = new ArrayList<String>();
		for (PageInfo pi : new Preflight(file.toString(), null).verify(new Pdfa1bVerifier(), null).getPages()) {
			found.add(pi.getDescription());
		}
		assertTrue(found.stream().anyMatch(s -> s.startsWith("Path object uses DeviceCMYK")), found.toString());
		assertFalse(found.stream().anyMatch(s -> s.startsWith("Path object uses DeviceRGB")), found.toString());
		// A link without a CA entry must not produce a CA finding.
		assertFalse(found.stream().anyMatch(s -> s.contains("CA value")), found.toString());
	}

	/** An escaped ')' inside nested parentheses of a literal string is no syntax error. */
	@Test
	void escapedParenInNestedStringIsNoSyntaxError(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("string.pdf");
		// In the file the string reads (a (b\) c) d). The escaped ')' does not close "(b", and the
		// string ends only at the last unescaped ')'.
		writePdf(file, "/PageLabels << /Nums [0 << /P (a (b\\) c) d) >>] >>", "");
		for (PageInfo pi : new Preflight(file.toString(), null).verify(new Pdfa1bVerifier(), null).getPages()) {
			assertFalse(pi.getDescription().contains("Illegal"), pi.getDescription());
		}
	}

	/** A font embedded from a plain TrueType file is not reported as taken from a collection (TTC). */
	@Test
	void embeddedTrueTypeIsNoCollection(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("ttf.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page);
			// The font is the TrueType file bundled with PDFBox, found through a PDFBox class.
			// PDType0Font.load embeds it into the document.
			try (java.io.InputStream ttf = org.apache.pdfbox.pdmodel.font.PDType1Font.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf");
					org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(org.apache.pdfbox.pdmodel.font.PDType0Font.load(doc, ttf), 14);
				cs.showText("Embedded");
				cs.endText();
			}
			doc.save(file.toFile());
		}
		for (PageInfo pi : new Preflight(file.toString(), null).verify(new Pdfa1bVerifier(), null).getPages()) {
			assertFalse(pi.getDescription().contains("TrueType Collection"), pi.getDescription());
		}
	}

	/** An annotation without Subtype (a stamp drawn from its AP) does not abort the PDF/A check. */
	@Test
	void annotationWithoutSubtypeIsChecked(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("no-subtype.pdf");
		// The annotation has neither Subtype nor F. /AP /N points to object 6, the second extra
		// object. /Length 11 is the length of "0 0 m 9 9 l".
		writePdf(file, "", "0 g 10 10 100 100 re f", "<< /Type /Annot /Rect [10 10 100 100] /AP << /N 6 0 R >> >>",
				"<< /Type /XObject /Subtype /Form /BBox [0 0 90 90] /Length 11 >>\nstream\n0 0 m 9 9 l\nendstream");

		List<String> found = new ArrayList<String>();
		for (PageInfo pi : new Preflight(file.toString(), null).verify(new Pdfa1bVerifier(), null).getPages()) {
			found.add(pi.getDescription());
		}
		// Reaching the F-key finding shows the check went on past the missing Subtype.
		assertTrue(found.contains("Annotation's F key is missing"), found.toString());
	}

	/** PDF/A-2 checks each optional content configuration of the Configs array: AS is not allowed. */
	@Test
	void optionalContentConfigsAreChecked(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("configs.pdf");
		// AS is placed in a Configs entry, not in /D, so only the check of each configuration can
		// find it.
		writePdf(file, "/OCProperties << /OCGs [] /D << /Name (Default) >> /Configs [ << /Name (Print)"
				+ " /AS [ << /Event /Print /Category [/Print] /OCGs [] >> ] >> ] >>", "0 g 10 10 100 100 re f");

		List<String> found = new ArrayList<String>();
		for (PageInfo pi : new Preflight(file.toString(), null).verify(new PdfA2bVerifier(), null).getPages()) {
			found.add(pi.getDescription());
		}
		assertTrue(found.contains("AS entry not allowed in optional content configuration dictionary"), found.toString());
	}

	/**
	 * Writes a one-page PDF: catalogExtra goes into the catalog, the page (object 3) shows content;
	 * extra objects are numbered from 5, and object 5 is then the page's one annotation.
	 */
	static void writePdf(Path file, String catalogExtra, String content, String... extra) throws IOException {
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R " + catalogExtra + " >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		// Only the first extra object is linked as an annotation. Later extras are reachable only
		// by reference.
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << >> /Contents 4 0 R"
				+ (extra.length > 0 ? " /Annots [5 0 R]" : "") + " >>");
		// Length counts chars. This equals the byte count because every char is written as one
		// ISO-8859-1 byte.
		objs.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		for (String e : extra) {
			objs.add(e);
		}
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++) {
			// Each xref entry must give the byte offset of its "N 0 obj" header. Object 1 starts
			// at 9, right after "%PDF-1.4\n".
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		// The subsection starts at object 0, so it has size + 1 entries. Entry 0 is the head of
		// the free list, with generation 65535.
		sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			// Every xref entry is exactly 20 bytes: 10 offset digits, space, 5 generation digits,
			// space, 'n', space, newline.
			sb.append(String.format("%010d 00000 n \n", off));
		}
		// startxref gives the offset of the "xref" keyword. Char offsets equal byte offsets here
		// because of the ISO-8859-1 encoding.
		sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		Files.write(file, sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}

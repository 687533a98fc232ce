/*
 * Writes a minimal one-page PDF by hand, with a Type 3 font whose Encoding has only a Differences
 * array that maps codes 65 and 66 to the same square glyph. It then renders the page to an image
 * and checks pixels inside each glyph and in the gap between them. Objects are numbered by their
 * array index plus one, and the cross-reference table is built from byte offsets recorded while
 * the objects are written.
 */
package com.solvalio.font3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.w.PDFImages;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Type 3 font whose Encoding has only Differences (no BaseEncoding), as most Type 3 fonts are
 * written, rendered to an image the way PdfToJpegDemo renders pages.
 */
public class Type3FontTest {

	@TempDir
	File dir;

	private static final String[] OBJECTS = {
		"<< /Type /Catalog /Pages 2 0 R >>",
		"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
		"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /Font << /T3 5 0 R >> >> >>",
		"<< /Length 34 >>\nstream\nBT /T3 40 Tf 20 100 Td (AB) Tj ET\nendstream",
		"<< /Type /Font /Subtype /Type3 /FontBBox [0 0 100 100] /FontMatrix [0.01 0 0 0.01 0 0]"
				+ " /CharProcs << /sq 6 0 R >> /Encoding << /Differences [65 /sq /sq] >>"
				+ " /FirstChar 65 /LastChar 66 /Widths [150 150] /Resources << >> >>",
		"<< /Length 37 >>\nstream\n100 0 0 0 100 100 d1 0 0 100 100 re f\nendstream",
	};

	@Test
	public void glyphsNamedByTheDifferencesAreDrawn() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		int[] offsets = new int[OBJECTS.length];
		for (int i = 0; i < OBJECTS.length; i++) {
			// The offset is taken before the "N 0 obj" header is written, because each xref entry
			// must point at that header.
			offsets[i] = pdf.size();
			pdf.write(((i + 1) + " 0 obj\n" + OBJECTS[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// Entry 0 is the free-list head, so Size is the object count plus one.
		StringBuilder xref = new StringBuilder("xref\n0 " + (OBJECTS.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			xref.append(String.format("%010d 00000 n \n", offset));
		// pdf.size() is read before the xref text is appended, so startxref holds the offset of
		// the xref section itself.
		xref.append("trailer\n<< /Size " + (OBJECTS.length + 1) + " /Root 1 0 R >>\nstartxref\n" + pdf.size() + "\n%%EOF\n");
		pdf.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
		File file = new File(dir, "type3.pdf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			pdf.writeTo(out);
		}

		// Page index 0 is rendered at 72 dpi, so one pixel is one point of the 200 by 200
		// MediaBox.
		BufferedImage page = new PDFImages(file.getPath(), null).getPageImage(0, 72);
		// "A" fills 20..60 and "B" 80..120 (advance 150 at size 40 is 60); y 100..140 is row 60..100
		assertEquals(0x000000, page.getRGB(40, 80) & 0xFFFFFF);
		// The mask drops the alpha byte, so only the RGB value is compared: black inside both
		// glyphs, white in the gap.
		assertEquals(0x000000, page.getRGB(100, 80) & 0xFFFFFF);
		assertEquals(0xFFFFFF, page.getRGB(70, 80) & 0xFFFFFF);
	}
}

/*
 * Writes a one-page PDF by hand, with a catalog, a page tree, a page and a content stream, and a
 * cross-reference table whose offsets are taken from the bytes already written. It then renders
 * the page and reads one pixel to check that sc after rg paints in DeviceRGB.
 */
package com.solvalio.pdf.content.operator;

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
 * rg sets the fill colour space to DeviceRGB, so a later sc gives three RGB components, as the
 * content editor writes a recoloured line.
 */
public class ColorOperatorRenderTest {

	@TempDir
	File dir;

	@Test
	public void scAfterRgPaintsInDeviceRgb() throws Exception {
		// rg sets black and selects DeviceRGB, then sc sets red, and re f fills a square as large
		// as the MediaBox.
		String content = "0 0 0 rg 1 0 0 sc 0 0 200 200 re f";
		// The Length can use content.length() because the content is ASCII, one byte for each
		// character.
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R >>",
			"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
		};
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		// Object 0 is the head of the free list, with generation 65535.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// Each entry records pdf.size() before its object is written, as a ten-digit byte
			// offset.
			xref.append(String.format("%010d 00000 n \n", pdf.size()));
			pdf.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// startxref is the current size, which is the offset where the xref table begins.
		xref.append("trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + pdf.size() + "\n%%EOF\n");
		pdf.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
		File file = new File(dir, "sc.pdf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			pdf.writeTo(out);
		}

		BufferedImage page = new PDFImages(file.getPath(), null).getPageImage(0, 72);
		// The point 20, 180 lies inside the red square, and the mask drops the alpha byte.
		assertEquals(0xFF0000, page.getRGB(20, 180) & 0xFFFFFF);
	}
}

/*
 * Prints a 200 x 200 all-black page through PdfPrinter onto a white 400 x 400 image at a user
 * scale of 0.5. Auto-rotation, shrinking, expanding and centring are turned off. One pixel inside
 * and one outside the area the scaled page should cover are then sampled.
 */
package com.solvalio.rb.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.ui.PrintRangeSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;

import jobs.JobRun;

import org.junit.jupiter.api.Test;

public class PdfPrinterTest {

	@Test
	public void userScaleShrinksThePrintedPage() throws Exception {
		// a 200 x 200 page painted black all over
		String c = "0 0 0 rg 0 0 200 200 re f";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R >>",
				"<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream" };
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(JobRun.pdfBytes(objs)), null);
		PrintRangeSettings settings = new PrintRangeSettings();
		// With these four off, the 0.5 scale is the only change of size and nothing moves the page
		// away from the sheet's origin.
		settings.m_AutoRotate = false;
		settings.m_ShrinkToMargins = false;
		settings.m_ExpandToMargins = false;
		settings.m_CenterInPage = false;
		settings.setScale(0.5);
		doc.setPrintSettings(settings);

		BufferedImage sheet = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 400);
		Paper paper = new Paper();
		paper.setSize(400, 400);
		// The imageable area is the whole paper, so no margin shifts the page.
		paper.setImageableArea(0, 0, 400, 400);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		new PdfPrinter(doc).print(g, format, 0);

		// at 50 % the page covers 100 x 100
		assertEquals(0x000000, sheet.getRGB(50, 50) & 0xFFFFFF);
		// (150, 150) lies outside 0 to 100 on both axes, so it is white at 50 %; at full size the
		// 200 x 200 page would cover it.
		assertEquals(0xFFFFFF, sheet.getRGB(150, 150) & 0xFFFFFF);
	}
}

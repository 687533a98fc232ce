package com.solvalio.pdfWeb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.io.File;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page turned by its /Rotate entry is written as an SVG of the size it is shown at.
 */
public class RotatedPageSvgTest {

	@TempDir
	File dir;

	@Test
	public void aPortraitPageTurnedAQuarterIsWrittenLandscape() throws Exception {
		ProcessDocument source = new ProcessDocument();
		// A 612 x 792 portrait page turned by 90 is shown 792 wide and 612 high, and the SVG must
		// use the shown size.
		source.addBlankPage(612, 792).setRotation(90);
		File pdf = new File(dir, "rotated.pdf");
		source.saveDocument(pdf.getAbsolutePath());

		StringWriter svg = new StringWriter();
		// Page index 0 is the only page of the document.
		new PDFWeb(pdf.getAbsolutePath(), null).savePageAsSVG(0, svg);
		String s = svg.toString();
		assertTrue(s.contains("width=\"792pt\" height=\"612pt\""));
		assertTrue(s.contains("viewBox=\"0 0 792 612\""));
	}
}

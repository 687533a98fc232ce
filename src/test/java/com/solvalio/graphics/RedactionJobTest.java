package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.RedactAnnotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Redacting found text as the TextRedactor and SsnRedactor samples do: a redaction annotation
 * over the text's quadrilaterals, then applyRedactions.
 */
public class RedactionJobTest {

	@Test
	public void foundWordIsTakenOutAndTheRestOfTheLineStays() throws Exception {
		ProcessDocument made = new ProcessDocument();
		Graphics2D g = made.addBlankPage(612, 792).createGraphics();
		g.setColor(Color.black);
		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		g.drawString("keep abcd keep", 72, 72);
		g.drawString("next line stays", 72, 86);
		g.dispose();
		// the samples work on a document read from a file
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		made.saveDocument(bytes);
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(bytes.toByteArray()), null);
		PdfPage page = doc.getPage(0);

		Vector<TextPosition> found = page.findText("abcd", false, false);
		assertEquals(1, found.size());
		RedactAnnotation redaction = (RedactAnnotation) ((AnnotationFactory) doc.getAnnotationFactory())
				.createRedact("Redaction", new Vector<Point2D[]>(found.get(0).getPDFQuadrilaterals()));
		page.addAnnotation(redaction);
		// before it is applied the mark is drawn (as the editor's widget paints it, in its own
		// origin): its appearance is made on first paint
		java.awt.image.BufferedImage shown = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		Graphics2D sg = shown.createGraphics();
		redaction.paint(sg);
		sg.dispose();
		int painted = 0;
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				painted += shown.getRGB(x, y) != 0 ? 1 : 0;
		assertTrue(painted > 0, "the mark draws nothing");
		assertTrue(page.applyRedactions());

		String text = page.getTextLayer().getPlainText();
		assertFalse(text.contains("abcd"), text);
		// exactly the four letters go (the SansSerif text is written in Helvetica, without Widths)
		assertTrue(text.contains("keep  keep"), text);
		assertTrue(text.contains("next line stays"), text);
	}
}

/*
 * Drives page content edits through ImagePlacer on blank pages of a ProcessDocument and checks the
 * content stream bytes that result. The usual order is: write content, commitContent,
 * ImagePlacer.prepare, change the operator list or the render objects, ImagePlacer.finishEditing,
 * then read the page through the content helper, which commits again. The tests remove text
 * operators, duplicate a path, undo an image scale, recolour a filled path for comparison, and
 * stamp the demo watermark.
 */
package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Page content as the content editor (sample.EditorFrame) and its compare export change it.
 */
public class ContentEditPageTest {

	/**
	 * Pending changes are committed before the bytes are read, so the returned text includes the
	 * latest edits.
	 */
	private static String content(PdfPage page) throws Exception {
		page.commitContent();
		return new String(page.readContentBytes(), "ISO-8859-1");
	}

	/**
	 * Serialises a single operator so that a test can tell by its text what the operator draws.
	 */
	private static String written(ContentOperator op) throws Exception {
		ContentStreamWriter out = new ContentStreamWriter();
		op.writeTo(out);
		return new String(out.getRawBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	public void editedOperatorsAreWrittenBackWhenEditingEnds() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		page.drawText("Keep", new Font(Font.SANS_SERIF, Font.PLAIN, 12), Color.black, 72, 72, null);
		page.drawText("Drop", new Font(Font.SANS_SERIF, Font.PLAIN, 12), Color.black, 72, 100, null);
		// The text is committed before prepare, so the operator list read afterwards contains both
		// strings.
		page.commitContent();

		ImagePlacer.prepare(page);
		// The test removes operators through this list's iterator and expects finishEditing to
		// write the shortened list back, dropping the "Drop" text.
		List<ContentOperator> ops = page.getContents(true);
		for (Iterator<ContentOperator> it = ops.iterator(); it.hasNext();) {
			if (written(it.next()).contains("Drop")) {
				it.remove();
			}
		}
		ImagePlacer.finishEditing(page);

		String text = content(page);
		assertTrue(text.contains("(Keep)"), text);
		assertFalse(text.contains("(Drop)"), text);
	}

	/** A path the editor duplicates keeps its red fill and blue stroke in the copy. */
	@Test
	public void aDuplicatedPathKeepsItsFillAndStrokeColours() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		ContentStream cs = ImagePlacer.getContentStream(page);
		// "rg" sets the fill colour to red and "RG" the stroke colour to blue; the "B" operator
		// fills and strokes the rectangle.
		cs.writeFloatsOperator("rg", new float[] { 1, 0, 0 });
		cs.writeFloatsOperator("RG", new float[] { 0, 0, 1 });
		cs.writeShapePath(new Rectangle(10, 10, 100, 100), "B");
		page.commitContent();

		ImagePlacer.prepare(page);
		List<AbstractRenderObject> objects = ImagePlacer.getRenderObjects(page);
		PathElement path = (PathElement) objects.stream().filter(o -> o instanceof PathElement).findFirst().get();
		// The test expects createContent to append the copy at the end of the content in its own
		// saved-state block, so the text after the last "q" is checked for both colour operators.
		path.getResource().createContent(page, new Vector<AbstractRenderObject>(objects), new ArrayList<>(), new ArrayList<>());
		ImagePlacer.finishEditing(page);

		String text = content(page);
		String copy = text.substring(text.lastIndexOf("q"));
		assertTrue(copy.contains("1 0 0 rg") && copy.contains("0 0 1 RG"), text);
	}

	/** An image the editor scales (EditSelection), then the undo: the page's operators are as before. */
	@Test
	public void undoingAnImageScaleGivesBackTheOperators() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		// The first drawing of the image; the hand-written block below draws "Img1" a second time,
		// followed by the blue square inside the same q/Q pair.
		page.drawImage(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), 72, 72, 40, 20, null, null, null);
		// the image drawn again, followed in its saved state by a blue square
		ContentStream cs = ImagePlacer.getContentStream(page);
		cs.saveState();
		// The matrix scales the image's unit square to 40 by 20 and places it at (300, 300).
		cs.concatMatrix(new AffineTransform(40, 0, 0, 20, 300, 300));
		cs.drawXObject("Img1");
		cs.writeFloatsOperator("rg", new float[] { 0, 0, 1 });
		cs.writeShapePath(new Rectangle(10, 10, 100, 100), "f");
		cs.restoreState();
		page.commitContent();

		ImagePlacer.prepare(page);
		List<String> before = new ArrayList<>();
		for (ContentOperator op : page.getContents(true))
			before.add(written(op));
		ImageElement image = (ImageElement) ImagePlacer.getRenderObjects(page).stream()
				.filter(o -> o instanceof ImageElement).reduce((first, second) -> second).get();
		Vector<com.solvalio.rb.command.Annotation> undo = new Vector<>();
		// The image is scaled by 2 in x and 1 in y, and the edit's undo commands are collected in
		// the vector.
		image.applyTransform(AffineTransform.TYPE_MASK_SCALE, 2, 1, undo, 0);
		// Undo commands run from last to first, reversing the order in which they were recorded,
		// so each one starts from the state its own command left.
		for (int i = undo.size() - 1; i >= 0; i--)
			undo.get(i).undo();

		List<String> after = new ArrayList<>();
		for (ContentOperator op : page.getContents(true))
			after.add(written(op));
		// Each operator is compared by its written text, so the undo must restore both the order
		// and the operands.
		assertEquals(before, after);
	}

	/** The compare colouring (DocumentComparer) recolours a filled path's fill, not its stroke. */
	@Test
	public void comparisonColourGoesToTheFillOfAFilledPath() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		ContentStream cs = ImagePlacer.getContentStream(page);
		cs.writeFloatsOperator("rg", new float[] { 1, 0, 0 });
		cs.writeShapePath(new Rectangle(10, 10, 100, 100), "f");
		page.commitContent();

		// The recolouring works on the committed page directly, without a prepare/finishEditing
		// pair.
		ImagePlacer.applyColor(page, Color.blue, null);
		String text = content(page);
		// " sc" sets the fill colour and "SC" the stroke colour; the path is only filled ("f"), so
		// the new colour is expected as a fill with no stroke-colour operator.
		assertTrue(text.contains(" sc") && !text.contains("SC"), text);
	}

	@Test
	public void compareExportPagesOfADemoDocumentGetTheEvaluationWatermark() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		// a document without a licence is in demo mode
		assertTrue(com.solvalio.rb.document.DocumentUtils.isActive(doc));

		ImagePlacer.stamp(page, DocumentUtils.getDictionary(doc));

		String text = content(page);
		// the watermark text is filled as outlines in its light grey
		assertTrue(text.contains("0.85 0.85 0.85"), text);
		// The moveto operator shows that the watermark is written as path construction, not as a
		// shown string.
		assertTrue(text.contains(" m\n"), text);
	}
}

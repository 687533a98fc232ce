package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Annotating a page (app.notes SampleFrame / UndoRedoFrame): the square and circle tools drag out
 * a new annotation, whose frame (getBounds/setBounds, the Rect) is apart from its shape box
 * (setLocalShapeBounds), and the page keeps the annotation object it was given.
 */
public class ShapeAnnotationBoundsTest {

	@Test
	public void aNewSquareHasAFrameAndSetBoundsWritesTheRect() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		// 792 is the page height used to flip y between screen space and PDF space.
		SquareAnnotation square = new SquareAnnotation(792, doc.getResourceManager());
		// the tool's view reads the frame as soon as it is made
		assertNotNull(square.getBounds());

		square.setBounds(new Rectangle2D.Double(100, 100, 150, 80));
		assertEquals(new Rectangle2D.Double(100, 100, 150, 80), square.getBounds());
		PdfArray rect = (PdfArray) square.getDictionary().getResolved("Rect");
		assertNotNull(rect);
		// flipped into PDF space: y from the bottom of the 792 pt page
		assertEquals(100.0, rect.get(0).getDoubleValue(), 1e-6);
		// The lower edge in PDF space is 792 - (100 + 80) = 612.
		assertEquals(792.0 - 180.0, rect.get(1).getDoubleValue(), 1e-6);

		// the shape box is set on its own and leaves the frame where it is
		square.setLocalShapeBounds(new Rectangle2D.Double(0, 0, 150, 80));
		assertEquals(100.0, square.getBounds().getX(), 1e-6);
		assertEquals(150.0, square.getLocalShapeBounds().getWidth(), 1e-6);
		// its outline is inset by half the line width, so the stroke stays inside the appearance box
		square.setBorderWidth(4);
		square.updateShape();
		// The outline is inset by 4 / 2 = 2 on each side: width 150 - 4 = 146 and height 80 - 4 =
		// 76.
		assertEquals(new Rectangle2D.Double(2, 2, 146, 76), square.pathShape.getBounds2D());

		page.addAnnotation(square);
		// the page's list holds the very object (its component and undo commands refer to it)
		assertTrue(page.getAnnotations().contains(square));
		assertSame(square, page.getAnnotations().get(0));
		// Returns true only when this exact object was found in the page's list.
		assertTrue(page.removeAnnotation(square));
		assertEquals(0, page.getAnnotations().size());
	}

	@Test
	public void aNewCircleHasAFrameToo() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		CircleAnnotation circle = new CircleAnnotation(792, doc.getResourceManager());
		assertNotNull(circle.getBounds());
		circle.setBounds(new Rectangle2D.Double(10, 20, 30, 40));
		assertEquals(new Rectangle2D.Double(10, 20, 30, 40), circle.getBounds());
		assertNotNull(circle.getDictionary().getResolved("Rect"));
	}

	@Test
	public void aFreeTextKeepsItsFillApartFromItsBorder() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		// as the free-text and callout tools and the page reader make it (no font or border yet)
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBorderColor(Color.blue);
		freeText.setFillColor(Color.yellow);
		assertEquals(Color.yellow, freeText.getFillColor());
		assertEquals(Color.blue, freeText.getBorderColor());
		// the fill is C (read back by every annotation), the border goes into DA
		assertNotNull(freeText.getDictionary().getResolved("C"));
		// The fill goes into C, so IC stays unset.
		assertNull(freeText.getDictionary().getResolved("IC"));
		freeText.setFillColor(null);
		assertNull(freeText.getDictionary().getResolved("C"));
		assertEquals(Color.blue, freeText.getBorderColor());
	}

	@Test
	public void aNewCircleTakesTheToolsLineWidthAndOpacity() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		CircleAnnotation circle = new CircleAnnotation(792, doc.getResourceManager());
		// as the circle tool of the annotating viewer does, with a 3 pt line and 40 % transparency
		com.solvalio.n.defaults.CaretDefaults.setLineWidth(3);
		com.solvalio.n.defaults.CaretDefaults.setOpacity(40);
		try {
			com.solvalio.n.defaults.CaretDefaults.apply(circle);
		} finally {
			com.solvalio.n.defaults.CaretDefaults.setLineWidth(1);
			com.solvalio.n.defaults.CaretDefaults.setOpacity(0);
		}
		assertEquals(3.0, circle.getBorderWidth(), 1e-6);
		// The opacity is read as percent transparency: CA = 1 - 40 / 100 = 0.6.
		assertEquals(0.6, circle.getDictionary().getResolved("CA").getDoubleValue(), 1e-6);
	}

	@Test
	public void aDrawnInkWritesItsInkListIntoItsOwnDictionary() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		InkAnnotation ink = new InkAnnotation(792, doc.getResourceManager());
		// the pencil tool adds a path and fills it while dragging
		PathPoints stroke = ink.getMeasurementPoints();
		stroke.addPoint(10, 20);
		stroke.addPoint(30, 40);
		// before saving, each annotation writes its pending entries; the argument is the root
		PdfDictionary root = new PdfDictionary();
		// A separate root is passed so the test can tell that InkList lands in the annotation's
		// own dictionary and not in the root.
		ink.updateActions(root);
		assertNotNull(ink.getDictionary().getResolved("InkList"));
		assertNull(root.getResolved("InkList"));
	}

	@Test
	public void anAttachmentMadeWithADescriptionWritesItAsContents() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		java.util.Date date = new java.util.Date();
		LinkAnnotation2 attachment = new LinkAnnotation2("attached text".getBytes(), "note.txt", date, date, "Meeting notes",
				doc.getResourceManager());
		assertEquals("Meeting notes", attachment.getFileDescription());
		assertNotNull(attachment.getDictionary().getResolved("Contents"));
		// The description is also written as the Contents text, so readers that show only Contents
		// still display it.
		assertEquals("Meeting notes", attachment.getDictionary().getResolved("Contents").getText());
	}
}

/*
 * Writes a PDF holding one shape annotation with PDFBox, loads it into a NotesViewer that is never
 * shown, and opens the shape properties dialog for that annotation. Each test polls the open
 * windows until the dialog is visible, presses OK on the event thread, and then inspects the
 * annotation model. A square with only a stroke colour must stay without interior colour, and a
 * polygon that measures an area must keep its measurement text. The finally blocks dispose all
 * windows so no dialog outlives its test.
 */
package com.solvalio.annotation.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * A red square without /IC shows no fill colour in its properties dialog, and OK leaves it
 * unfilled. The dialog is a window: this test runs in the surefire execution that has a display.
 */
@Tag("display")
class ShapeFillColorTest {

	@TempDir
	Path dir;

	@Test
	void unfilledSquareStaysUnfilled() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the properties dialog needs a display"); //$NON-NLS-1$
		// The annotation is added with PDFBox and saved to a second file, so the viewer reads the
		// square from storage like any other.
		File in = JobRun.textPdf(dir.resolve("text.pdf").toFile(), "Square"); //$NON-NLS-1$ //$NON-NLS-2$
		File square = dir.resolve("square.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(in)) {
			COSDictionary dict = new COSDictionary();
			dict.setName(COSName.TYPE, "Annot"); //$NON-NLS-1$
			dict.setName(COSName.SUBTYPE, "Square"); //$NON-NLS-1$
			COSArray red = new COSArray();
			red.add(new COSFloat(1));
			red.add(new COSFloat(0));
			red.add(new COSFloat(0));
			// Only /C is set, as red in RGB (1 0 0); with no /IC entry the square has no interior
			// colour.
			dict.setItem(COSName.C, red);
			// createAnnotation chooses the PDFBox annotation class from the /Subtype set above.
			PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
			// PDRectangle takes x, y, width and height, so the square spans 100 to 300 across and
			// 500 to 650 up.
			annotation.setRectangle(new PDRectangle(100, 500, 200, 150));
			doc.getPage(0).getAnnotations().add(annotation);
			doc.save(square);
		}
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(square.getPath(), null);
		SquareAnnotation ann = (SquareAnnotation) ((PdfPage) doc.getIPage(0)).getAnnotations().get(0);
		// The model must already report no fill before the dialog runs, or the check after OK
		// would prove nothing.
		assertNull(ann.getInteriorColor());
		try {
			// Posted with invokeLater: if the dialog is modal, the call returns only once the
			// dialog closes, so the test posts it and polls instead of waiting on it.
			SwingUtilities.invokeLater(() -> new ShapePropertiesDialog().editAnnotation(null, viewer, 0, true, ann, false, "Square")); //$NON-NLS-1$
			ToolDialog[] dialog = new ToolDialog[1];
			// Up to 100 polls at 100 ms each, about ten seconds. The one-element array lets the
			// event-thread lambda hand the dialog back.
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof ToolDialog && window.isVisible())
							dialog[0] = (ToolDialog) window;
				});
			}
			assertNotNull(dialog[0]);
			SwingUtilities.invokeAndWait(() -> {
				// Reading the button and clicking OK in one event-thread task makes sure the
				// colour is read before OK acts.
				assertNull(dialog[0].getFillColorButton().getColor());
				dialog[0].getOkButton().doClick();
			});
			// OK without a chosen fill must not write a fill colour back to the annotation.
			assertNull(ann.getInteriorColor());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	@Test
	void areaKeepsItsMeasurementOnOk() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the properties dialog needs a display"); //$NON-NLS-1$
		File in = JobRun.textPdf(dir.resolve("text.pdf").toFile(), "Area"); //$NON-NLS-1$ //$NON-NLS-2$
		File area = dir.resolve("area.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(in)) {
			COSDictionary dict = new COSDictionary();
			dict.setName(COSName.TYPE, "Annot"); //$NON-NLS-1$
			dict.setName(COSName.SUBTYPE, "Polygon"); //$NON-NLS-1$
			// The /IT value marks the polygon as an area measurement.
			dict.setName("IT", "PolygonDimension"); //$NON-NLS-1$ //$NON-NLS-2$
			COSArray vertices = new COSArray();
			// Four x,y pairs give a 200 by 150 rectangle that matches the /Rect set below.
			for (float v : new float[] { 100, 500, 300, 500, 300, 650, 100, 650 })
				vertices.add(new COSFloat(v));
			dict.setItem("Vertices", vertices); //$NON-NLS-1$
			// The first line of /Contents is the measurement and the rest is the comment;
			// getLeadingText is expected to return only the first line.
			dict.setString(COSName.CONTENTS, "12 sq in\nnote"); //$NON-NLS-1$
			PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
			annotation.setRectangle(new PDRectangle(100, 500, 200, 150));
			doc.getPage(0).getAnnotations().add(annotation);
			doc.save(area);
		}
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(area.getPath(), null);
		PolygonAnnotation ann = (PolygonAnnotation) ((PdfPage) doc.getIPage(0)).getAnnotations().get(0);
		assertEquals("12 sq in", ann.getLeadingText()); //$NON-NLS-1$
		try {
			SwingUtilities.invokeLater(() -> new ShapePropertiesDialog().editAnnotation(null, viewer, 0, true, ann, false, "Area")); //$NON-NLS-1$
			ToolDialog[] dialog = new ToolDialog[1];
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof ToolDialog && window.isVisible())
							dialog[0] = (ToolDialog) window;
				});
			}
			assertNotNull(dialog[0]);
			// OK is pressed with no change made, so any difference afterwards comes from the
			// dialog itself.
			SwingUtilities.invokeAndWait(() -> dialog[0].getOkButton().doClick());
			// OK without a change keeps the measurement line above the comment.
			assertEquals("12 sq in", ann.getLeadingText()); //$NON-NLS-1$
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}
}

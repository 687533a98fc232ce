/*
 * Writes a PDF with two text fields on one page, opens it in a PdfViewerPanel and waits until the
 * second widget has a component. It then drives SearchDialog2.showResult and clearActiveHighlight.
 * The private highlighted2 flag of WidgetComponent is read by reflection on each widget's
 * component to see whether its highlight is still on.
 */
package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * The highlight on a form field found by the search dialog is turned off when another result is
 * chosen or the highlight is cleared.
 */
@Tag("display")
class SearchFieldHighlightTest {

	@TempDir
	File dir;

	@Test
	void highlightIsTurnedOff() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File pdf = new File(dir, "form.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			for (int i = 0; i < 2; i++) {
				PDTextField field = new PDTextField(form);
				field.setPartialName("name" + i); //$NON-NLS-1$
				PDAnnotationWidget widget = field.getWidgets().get(0);
				// The widgets start at y 400 and 350 and are 24 high, so they are 50 points apart
				// and do not overlap.
				widget.setRectangle(new PDRectangle(100, 400 - 50 * i, 200, 24));
				doc.getPage(0).getAnnotations().add(widget);
				form.getFields().add(field);
			}
			doc.save(pdf);
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		JFrame frame = new JFrame();
		frame.add(viewer);
		frame.setSize(800, 600);
		frame.setVisible(true);
		viewer.openFile(pdf.getAbsolutePath());
		PdfAnnotation a = (PdfAnnotation) viewer.getDocument().getIPage(0).getAnnotations().get(0);
		PdfAnnotation b = (PdfAnnotation) viewer.getDocument().getIPage(0).getAnnotations().get(1);
		// Each round flushes the event queue and sleeps 100 ms; 50 rounds wait at most about five
		// seconds for the components to appear.
		for (int i = 0; i < 50 && b.getComponent() == null; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(100);
		}
		// The frame is disposed before the dialog is built; the widgets' components stay reachable
		// through their annotations.
		frame.dispose();
		SearchDialog2 dialog = new SearchDialog2(null, viewer);
		Field highlighted = WidgetComponent.class.getDeclaredField("highlighted2"); //$NON-NLS-1$
		highlighted.setAccessible(true);
		assertNotNull(a.getComponent());

		// Showing b right after a has to turn a's highlight off.
		dialog.showResult(dialog.new SearchResult(a, "", "", "", 1, null), viewer); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dialog.showResult(dialog.new SearchResult(b, "", "", "", 1, null), viewer); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(highlighted.getBoolean(a.getComponent()));

		// Clearing has to turn off the highlight of the result shown last, which is b.
		dialog.clearActiveHighlight();
		assertFalse(highlighted.getBoolean(b.getComponent()));
	}
}

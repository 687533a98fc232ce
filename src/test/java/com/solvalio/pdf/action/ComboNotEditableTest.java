/*
 * Builds a one-page form with PDFBox: a combo box field "colour" with two options and no Edit
 * flag. The test opens it in a NotesViewer inside a visible frame and waits until the page view
 * holds a ComboFieldComponent. It then checks that the overlay this component creates is a
 * JComboBox that cannot be edited. The test is skipped when there is no display.
 */
package com.solvalio.pdf.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;

/**
 * A combo box field without the Edit flag is edited through a drop-down that takes no typed text,
 * so a chosen item stays selected in it and is stored when the field loses focus.
 */
@Tag("display")
class ComboNotEditableTest {

	@TempDir
	File dir;

	@Test
	void comboWithoutEditFlagIsNotEditable() throws Exception {
		// A JFrame cannot be shown without a display, so the test is skipped rather than failed
		// when headless.
		assumeFalse(GraphicsEnvironment.isHeadless());
		File file = new File(dir, "combo.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			// The field's Edit flag is never set, so the saved combo box only allows picking from
			// its list.
			PDComboBox combo = new PDComboBox(form);
			combo.setPartialName("colour"); //$NON-NLS-1$
			combo.setOptions(Arrays.asList("Red", "Blue")); //$NON-NLS-1$ //$NON-NLS-2$
			// The widget gets a rectangle, is linked to its page and is listed in the page's
			// annotations, and the field is listed in the form. This lets the viewer find it both
			// as an annotation and as a field.
			combo.getWidgets().get(0).setRectangle(new PDRectangle(72, 600, 150, 20));
			combo.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(combo.getWidgets().get(0));
			form.getFields().add(combo);
			doc.save(file);
		}
		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		frame.add(viewer);
		frame.setSize(800, 600);
		frame.setVisible(true);
		viewer.openFile(file.getAbsolutePath());
		ComboFieldComponent widget = null;
		// Field components appear some time after openFile. The loop polls up to 50 times, 100 ms
		// apart, so about 5 seconds. Each pass first flushes pending Swing events with an empty
		// invokeAndWait.
		for (int i = 0; i < 50 && widget == null; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(100);
			for (Component c : viewer.getPageView(1).getComponents()) {
				if (c instanceof ComboFieldComponent) {
					widget = (ComboFieldComponent) c;
				}
			}
		}
		// The frame is disposed before the assertions, so a failure does not leave a window open.
		frame.dispose();
		assertNotNull(widget);
		// createOverlay is cast to JComboBox. Not editable means the drop-down takes no typed
		// text.
		assertFalse(((JComboBox<?>) widget.createOverlay()).isEditable());
	}
}

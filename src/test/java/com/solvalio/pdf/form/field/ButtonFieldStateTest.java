package com.solvalio.pdf.form.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.ui.AnnotationPropertyHandler;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.annotation.FlagSetter;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Filling a form (sample.EditorFrame / SampleFrame): a check box and a radio group show their new
 * value through their widgets' appearance state (AS), which is what is drawn and what the check
 * box component reads back as checked.
 */
public class ButtonFieldStateTest {

	/** A check box "agree" (on state Yes) and a radio group "color" (red, blue), all off. */
	private static byte[] formPdf() {
		// The check box is a field and its widget in one object (4). The radio field (5) has
		// separate kid widgets (6, 7). Every state uses the same empty appearance stream (8).
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R 5 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 6 0 R 7 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Btn /T (agree) /V /Off /AS /Off /AP << /N << /Yes 8 0 R /Off 8 0 R >> >> /Rect [100 650 115 665] /P 3 0 R /F 4 >>",
				"<< /FT /Btn /Ff 49152 /T (color) /V /Off /Kids [6 0 R 7 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /Parent 5 0 R /AS /Off /AP << /N << /red 8 0 R /Off 8 0 R >> >> /Rect [100 600 115 615] /P 3 0 R /F 4 >>",
				"<< /Type /Annot /Subtype /Widget /Parent 5 0 R /AS /Off /AP << /N << /blue 8 0 R /Off 8 0 R >> >> /Rect [130 600 145 615] /P 3 0 R /F 4 >>",
				"<< /Length 0 /BBox [0 0 15 15] /Subtype /Form >>\nstream\n\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// Offsets are taken before each object is written, and the xref table is built from
			// them.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		// ISO-8859-1 keeps one byte per char, so the string offsets are byte offsets.
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String shown(FormField field, int widget) {
		// The widget index follows the order of the field's Kids.
		return ((PdfAnnotation) field.getWidgets().get(widget)).getAppearanceState();
	}

	@Test
	public void checkBoxAndRadioWidgetsShowTheFieldValue() throws Exception {
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(formPdf()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
		ListField agree = (ListField) form.getField("agree");
		RadioButtonGroup color = (RadioButtonGroup) form.getField("color");

		agree.setValue("Yes");
		// A radio widget whose own on-state is not the value must show Off.
		color.setValue("blue");
		assertEquals("Yes", shown(agree, 0));
		assertEquals("Off", shown(color, 0));
		assertEquals("blue", shown(color, 1));

		// Setting a new value has to switch the other widgets off again, not only switch one on.
		agree.setValue("Off");
		color.setValue("red");
		assertEquals("Off", shown(agree, 0));
		assertEquals("red", shown(color, 0));
		assertEquals("Off", shown(color, 1));
	}

	/**
	 * The viewers hand the widgets' changes (check, select, commit) to the field through their
	 * handler; the annotating viewer's one records them for undo. (Widget components need a
	 * display, so clicking is not run here.)
	 */
	@Test
	public void theViewersGiveTheFormWidgetsTheirHandler() {
		// Headless is set before any viewer is built, so no display is needed.
		System.setProperty("java.awt.headless", "true");
		assertTrue(ClientProperties.getFontKey(new PdfViewerPanel()) instanceof FlagSetter);
		assertTrue(ClientProperties.getFontKey(new NotesViewer()) instanceof AnnotationPropertyHandler);
	}

	/** A reset-form action (as a Reset button runs it) turns the check box and the radio group off. */
	@Test
	public void aResetFormActionResetsTheButtons() throws Exception {
		System.setProperty("java.awt.headless", "true");
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(formPdf()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
		((ListField) form.getField("agree")).setValue("Yes");
		((RadioButtonGroup) form.getField("color")).setValue("blue");
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setDocument(doc);
		// The test expects both fields reset by this action.
		viewer.performAction(new ResetFormAction());
		assertEquals("Off", shown((FormField) form.getField("agree"), 0));
		// Widget 1 is checked because blue, its on-state, was the value before the reset.
		assertEquals("Off", shown((FormField) form.getField("color"), 1));
	}

	/** Tab goes down the page: from the check box to the left, then the right radio button. */
	@Tag("display")
	@Test
	public void tabGoesDownThePage() throws Exception {
		// Without a display the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "widgets need a display"); //$NON-NLS-1$
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(formPdf()), null);
		AcroForm form = (AcroForm) doc.getAcroForm();
		PdfViewerPanel viewer = new PdfViewerPanel();
		JFrame frame = new JFrame();
		try {
			// Swing components are built and shown on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				viewer.setDocument(doc);
				frame.add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			PageView page = viewer.getPageView(1);
			// Widget components appear only after the page paints, so up to 50 paint passes are
			// run until all three exist.
			for (int i = 0; i < 50 && page.getComponentCount() < 3; i++)
				SwingUtilities.invokeAndWait(() -> page.paintImmediately(page.getVisibleRect()));
			Component[] order = new Component[3];
			SwingUtilities.invokeAndWait(() -> {
				// Starting the search from the page itself gives the first component.
				order[0] = page.getFocusTraversalPolicy().getComponentAfter(page, page);
				order[1] = page.getFocusTraversalPolicy().getComponentAfter(page, order[0]);
				order[2] = page.getFocusTraversalPolicy().getComponentAfter(page, order[1]);
			});
			assertEquals(form.getField("agree").getWidgets().get(0), ((AbstractWidget) order[0]).getAnnotation());
			assertEquals(form.getField("color").getWidgets().get(0), ((AbstractWidget) order[1]).getAnnotation());
			assertEquals(form.getField("color").getWidgets().get(1), ((AbstractWidget) order[2]).getAnnotation());
		} finally {
			// The frame is disposed even when an assertion fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}

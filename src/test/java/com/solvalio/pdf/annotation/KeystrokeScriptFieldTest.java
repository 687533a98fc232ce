/*
 * Assembles a one-page PDF in memory holding a text field "amount" whose keystroke action (K in
 * AA) calls AFNumber_Keystroke. It opens the PDF as a ProcessDocument, gives the field's widget a
 * component inside a PdfViewerPanel, and ties an XfaFontDocument to that widget with limits
 * enforced. It then inserts "1234.5" one character at a time and expects every character kept.
 */
package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Typing into an empty text field with a keystroke script (sample.EditorFrame / SampleFrame) keeps
 * every typed character, the first one included.
 */
public class KeystrokeScriptFieldTest {

	/**
	 * Creating the widget's component needs a display, so the test is skipped when headless.
	 */
	@Tag("display")
	@Test
	public void firstKeystrokeIsKept() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "widgets need a display"); //$NON-NLS-1$
		// Object i in the array becomes object i + 1, which matches the references 1 0 R to 4 0 R.
		// The escaped parentheses keep the script's call inside the PDF literal string.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] /DA (/Helv 10 Tf 0 g) >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (amount) /Rect [100 700 300 720] /P 3 0 R /F 4"
						+ " /AA << /K << /S /JavaScript /JS (AFNumber_Keystroke\\(2, 0, 0, 0, \"\", true\\);) >> >> >>" };
		// The StringBuilder offset before each object is that object's byte offset, because every
		// character is ASCII and the bytes come out as ISO-8859-1, one byte per character.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The xref starts at object 0 with the free entry "0000000000 65535 f". Each object then
		// gets a 20-byte in-use line: a 10-digit offset, a 5-digit generation and "n". Size is 4 +
		// 1 = 5.
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		// startxref holds the offset where "xref" begins, recorded before the table was appended.
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), null);
		// The field is looked up by its T name "amount", and its first widget is the one on the
		// page.
		TextFieldWidget widget = (TextFieldWidget) ((FormField) ((AcroForm) doc.getAcroForm()).getField("amount")).getWidgets().get(0);
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.setDocument(doc);
		widget.setComponent(widget.createComponent(new Point(0, 0), viewer));

		// The text document is tied to the widget with limits enforced, so insertions are checked
		// against the field as typing would be.
		XfaFontDocument text = new XfaFontDocument(null);
		text.setXfaContext(widget);
		text.setEnforceLimits(true);
		// Each character is inserted at the end on its own, as a keystroke, starting with the
		// field empty.
		for (char c : "1234.5".toCharArray()) {
			text.insertString(text.getLength(), String.valueOf(c), null);
		}
		// All six characters must remain, including the first digit and the decimal point.
		assertEquals("1234.5", text.getText(0, text.getLength()));
	}
}

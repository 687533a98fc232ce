package com.solvalio.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.undo.SetFieldValueEdit;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.TextFieldWidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor jobs (sample.SampleFrame, sample.EditorFrame, the ContentEditor launcher): open a
 * form in the content editor, fill a field through the undo manager, undo / redo, save to the
 * opened file. Typing into the field's widget needs a display and is not run here.
 */
class ContentEditorTest {

	@TempDir
	File dir;

	/** A one-page PDF whose form has the text field "name" with the value "John". */
	private static byte[] formPdf() {
		// Object i of this array is written as object number i + 1, so 2 0 R, 3 0 R and 4 0 R
		// refer to the second, third and fourth entries.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (John) /Rect [100 700 300 720] /P 3 0 R /F 4 >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// A character count is a byte offset here only because every character is ASCII, and
			// ISO-8859-1 writes each one as a single byte.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// Xref entries start at object 0, the head of the free list, so there are objs.length + 1
		// of them. Each entry below is exactly 20 bytes, as the format requires.
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void filledFieldIsUndoneRedoneAndSaved() throws Exception {
		File file = new File(dir, "form.pdf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(formPdf());
		}
		ContentEditor editor = new ContentEditor();
		editor.openFile(file.getAbsolutePath());

		TextFieldWidget field = (TextFieldWidget) ((AcroForm) editor.getDocument().getAcroForm()).getField("name");
		// the page's widget is placed top-down like every annotation (Rect y 700-720 on a 792 pt page)
		FieldWidget widget = (FieldWidget) editor.getDocument().getPage(0).getAnnotations().get(0);
		// Top-down bounds: y = 792 - 720 = 72, width 300 - 100 = 200, height 720 - 700 = 20.
		assertEquals(new Rectangle2D.Double(100, 72, 200, 20), widget.getBounds());
		editor.getUndoManager().execute(new SetFieldValueEdit(field, "John", "Jane Doe"));
		assertEquals("Jane Doe", field.getValue());
		assertEquals("Set Field Value", editor.getUndoManager().getUndoCommand().getName());
		editor.getUndoManager().undo();
		assertEquals("John", field.getValue());
		// The redo puts "Jane Doe" back, so the value saved below comes from the redone edit.
		editor.getUndoManager().redo();

		assertEquals(true, editor.save());
		// The file is reopened so the checks see what save wrote, not the edited model.
		ProcessDocument saved = new ProcessDocument(file.getAbsolutePath(), null);
		assertEquals("Jane Doe", ((TextFieldWidget) ((AcroForm) saved.getAcroForm()).getField("name")).getValue());
		// the Rect stays where it was, and the new appearance shows the value, opaque
		PdfDictionary dict = ((TextFieldWidget) ((AcroForm) saved.getAcroForm()).getField("name")).getDict();
		PdfArray rect = (PdfArray) dict.getResolved("Rect");
		assertEquals(700.0, rect.get(1).getDoubleValue());
		assertEquals(720.0, rect.get(3).getDoubleValue());
		PdfStream ap = (PdfStream) ((PdfDictionary) dict.getResolved("AP")).getResolved("N");
		String content = new String(ap.getDecodedData(), StandardCharsets.ISO_8859_1);
		assertTrue(content.contains("(Jane Doe) Tj") && !content.contains(" gs"), content);
	}

	/** The jar's main checks a licence key for the editor product: a made-up key is invalid. */
	@Test
	void launcherRejectsAnInvalidKey() {
		// System.out is swapped for a buffer and restored in finally, so a throwing main does not
		// leave later tests writing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ContentEditor.Launcher.main(new String[] { "-validatekey", "NOT-A-KEY" });
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.contains("Product: jPDFEditor"), text);
		assertTrue(text.contains("Invalid Key"), text);
	}
}

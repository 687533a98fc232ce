/*
 * Builds small PDFs in memory from object source strings, opens them with ProcessDocument and
 * checks three form outputs: the FDF export of a text field and a check box, the name=value pairs
 * of a parent field whose kids include a push button, and a number picture with a null fallback.
 * Each test builds its own document, so no state is shared between tests.
 */
package com.solvalio.pdf.form.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Exporting form data as FDF, as the FdfExporter sample does.
 */
public class AcroFormFdfTest {

	/** A one-page PDF whose form has a text field "name" and a check box "agree". */
	private static byte[] formPdf() {
		// Object order matters: objs[0] becomes object 1, so the catalog is 1 0 R, the field
		// "name" is 4 0 R and "agree" is 5 0 R.
		return formPdf(
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R 5 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 5 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (John Smith) /Rect [100 700 300 720] /P 3 0 R >>",
				"<< /Type /Annot /Subtype /Widget /FT /Btn /T (agree) /V /Yes /AS /Yes /Rect [100 650 115 665] /P 3 0 R >>");
	}

	private static byte[] formPdf(String... objs) {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// The offset is taken before the "N 0 obj" header is written, because the xref entry
			// must point at the header itself; the first offset is 9, the length of "%PDF-1.4\n".
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The subsection starts at object 0 and counts objs.length + 1 entries, because entry 0 is
		// the free-list head with generation 65535.
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Each entry comes out at exactly 20 characters (10-digit offset, space, 5-digit
			// generation, space, n, space, newline), the fixed width the xref table needs.
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		// ISO-8859-1 turns each char into one byte, so the char offsets counted above match the
		// byte offsets a reader sees.
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void fieldValuesAreWrittenAsFdf() throws Exception {
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(formPdf()), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((AcroForm) doc.getAcroForm()).writeFdf(out, "input.pdf", true);
		String fdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(fdf.startsWith("%FDF-1.2"), fdf);
		assertTrue(fdf.contains("/T(name)/V(John Smith)"), fdf);
		assertTrue(fdf.contains("/T(agree)/V /Yes"), fdf);
	}

	/**
	 * A submit as HTML form data: a push button among the kids of a parent field "p" leaves no
	 * empty pair between its siblings.
	 */
	@Test
	public void htmlFormDataOfAParentHasNoEmptyPair() throws Exception {
		// Object 4 is the parent "p", which has no /FT; its kids are 5, 6 and 7, and /Ff 65536
		// sets the push-button flag on kid "b", which has no /V.
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(formPdf(
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [5 0 R 6 0 R 7 0 R] >>",
				"<< /T (p) /Kids [5 0 R 6 0 R 7 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /Parent 4 0 R /FT /Tx /T (a) /V (1) /Rect [100 700 300 720] /P 3 0 R >>",
				"<< /Type /Annot /Subtype /Widget /Parent 4 0 R /FT /Btn /Ff 65536 /T (b) /Rect [100 650 300 670] /P 3 0 R >>",
				"<< /Type /Annot /Subtype /Widget /Parent 4 0 R /FT /Tx /T (c) /V (3) /Rect [100 600 300 620] /P 3 0 R >>")), null);
		StringBuffer data = new StringBuffer();
		((FormField) ((AcroForm) doc.getAcroForm()).getField("p")).appendValueXml(data, false);
		// Kid names are qualified by the parent and joined by "&"; the push button adds nothing,
		// not even an empty "p.b=" pair.
		assertEquals("p.a=1&p.c=3", data.toString());
	}

	/** A number picture with a null fallback, as text fields with a picture format use it. */
	@Test
	public void nullFallbackIsNotPartOfTheNumberMask() {
		TextMaskFormatter mask = new TextMaskFormatter("num{zzz9}|null{N/A}");
		assertEquals("12", mask.format("12"));
		assertEquals("N/A", mask.format(null));
	}
}

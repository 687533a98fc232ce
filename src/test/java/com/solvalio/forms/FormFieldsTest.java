package com.solvalio.forms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FormFields product class: removing fields by their widgets' flags, exporting and importing
 * field data.
 */
public class FormFieldsTest {

	/** A one-page PDF with a visible text field "name" and a hidden (F 2) check box "agree". */
	private static byte[] formPdf() {
		// Objects are numbered from 1 in array order. Each field dictionary is also its widget. /F
		// 4 is the Print flag and /F 2 the Hidden flag.
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R 5 0 R] >> >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 5 0 R] >>",
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (name) /V (John) /Rect [100 700 300 720] /P 3 0 R /F 4 >>",
				"<< /Type /Annot /Subtype /Widget /FT /Btn /T (agree) /Rect [100 650 115 665] /P 3 0 R /F 2 >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// The offset is taken before "N 0 obj" is appended, so the xref entry points at the
			// start of the object.
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// Entry 0 is the head of the free list, with generation 65535.
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			// Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, "n" and a
			// space plus newline.
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		// /Size counts the free entry 0 as well: 5 objects give 6.
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		// ISO-8859-1 writes each char as one byte, so the char offsets counted above are also the
		// byte offsets.
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void hiddenOnlyRemovesTheHiddenFieldAndKeepsTheVisibleOne() throws Exception {
		FormFields ff = new FormFields(new ByteArrayInputStream(formPdf()), null);
		assertEquals(2, ff.getFormFields().size());
		// With these arguments only "agree", whose widget has the Hidden flag, is removed.
		ff.setFieldFlags(false, true);
		assertEquals(1, ff.getFormFields().size());
		assertEquals("name", ff.getFormFields().get(0).getFullName());
	}

	/**
	 * The showcase's Fields card exports XFDF and FDF files; the FDF file read back fills the
	 * field (FormFields points at the form's writers and readers, not the other way round).
	 */
	@Test
	public void exportsXfdfAndFdfAndImportsTheFdfBack(@TempDir Path dir) throws Exception {
		FormFields ff = new FormFields(new ByteArrayInputStream(formPdf()), null);
		Path xfdf = dir.resolve("out.xfdf");
		ff.exportXfdfToFile(xfdf.toString());
		String x = Files.readString(xfdf, StandardCharsets.UTF_8);
		assertTrue(x.contains("<field name=\"name\"><value>John</value></field>"), x);

		Path fdf = dir.resolve("out.fdf");
		ff.exportFormDataToFile(fdf.toString(), false);
		String f = Files.readString(fdf, StandardCharsets.ISO_8859_1);
		assertTrue(f.contains("/V(John)"), f);
		// Putting a new value into the FDF shows that the import really changes the field.
		Files.writeString(fdf, f.replace("/V(John)", "/V(Jane)"), StandardCharsets.ISO_8859_1);
		ff.importFormDataFromFile(fdf.toString(), true);
		assertEquals("Jane", ((com.solvalio.pdf.form.field.TextFieldWidget) ff.getFormField("name")).getValue());
	}

	/**
	 * The file IDs (here with a '>' byte and bytes above 127) are written into the FDF and XFDF as
	 * hex digits: the FDF reads back into the form, and PDFBox reads both files with the same IDs.
	 */
	@Test
	public void fdfAndXfdfCarryTheFileIdsAsHex(@TempDir Path dir) throws Exception {
		// The first ID is the bytes B3 3E 41, which both files must give back unchanged at the
		// end.
		byte[] pdf = new String(formPdf(), StandardCharsets.ISO_8859_1)
				.replace("/Root 1 0 R", "/Root 1 0 R /ID [<B33E41><3EFF12>]").getBytes(StandardCharsets.ISO_8859_1);
		FormFields ff = new FormFields(new ByteArrayInputStream(pdf), null);
		Path fdf = dir.resolve("out.fdf");
		ff.exportFormDataToFile(fdf.toString(), false);
		Files.writeString(fdf, Files.readString(fdf, StandardCharsets.ISO_8859_1).replace("/V(John)", "/V(Jane)"),
				StandardCharsets.ISO_8859_1);
		ff.importFormDataFromFile(fdf.toString(), true);
		assertEquals("Jane", ((com.solvalio.pdf.form.field.TextFieldWidget) ff.getFormField("name")).getValue());
		Path xfdf = dir.resolve("out.xfdf");
		ff.exportXfdfToFile(xfdf.toString());
		try (FDFDocument f = Loader.loadFDF(fdf.toFile()); FDFDocument x = Loader.loadXFDF(xfdf.toFile())) {
			for (FDFDocument d : new FDFDocument[] { f, x }) {
				// Both fields are exported, including the check box that has no value.
				assertEquals(2, d.getCatalog().getFDF().getFields().size());
				// Only the first ID is compared, in the FDF and in the XFDF alike.
				assertArrayEquals(new byte[] { (byte) 0xB3, 0x3E, 0x41 }, ((COSString) d.getCatalog().getFDF().getID().get(0)).getBytes());
			}
		}
	}

	/**
	 * The jar's main with -genkeyreq writes the key request of the forms product into the working
	 * directory: a header, then the gzip-compressed XML description of this machine.
	 */
	@Test
	public void launcherWritesAKeyRequest(@TempDir Path dir) throws Exception {
		// The text that is returned serves only as the failure message below.
		String out = jobs.JobRun.main(dir, FormFields.Launcher.class.getName(), "-genkeyreq");
		try (InputStream in = new FileInputStream(dir.resolve("jPDFFields.keyreq").toFile())) {
			// "SolvalioKeyInfo" is exactly 15 ASCII bytes. It has to be read first, because the
			// gzip data starts right after it in the same stream.
			assertEquals("SolvalioKeyInfo", new String(in.readNBytes(15), StandardCharsets.US_ASCII), out);
			String xml = new String(new GZIPInputStream(in).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml.contains("Product_Name=\"jPDFFields\""), xml);
		}
	}
}

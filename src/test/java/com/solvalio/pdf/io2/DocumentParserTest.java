/*
 * Builds a one-page PDF in memory with a Flate-compressed content stream and opens it with
 * DocumentParser. The trailer, catalog, page tree, media box and decoded contents must all
 * resolve. The same file is built a second time with every cross-reference offset pushed 7 bytes
 * too far, and the same checks must still pass.
 */
package com.solvalio.pdf.io2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFPassword;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.ByteArraySource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Opening a document: the parser reads the cross-reference table and the trailer,
 * resolves the page tree and decodes a Flate-compressed content stream. A document
 * whose table is broken is indexed again by scanning.
 */
class DocumentParserTest {

	private static byte[] buildPdf(boolean brokenXref) throws Exception {
		String content = "BT /F1 12 Tf 72 700 Td (Hello) Tj ET";
		byte[] deflated = PdfStream.deflate(content.getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Index 0 stays unused so that offsets[n] is the byte position of object n. Entry 0 of the
		// table is the free-list head.
		long[] offsets = new long[5];
		write(out, "%PDF-1.4\n");
		offsets[1] = out.size();
		write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		offsets[2] = out.size();
		write(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
		offsets[3] = out.size();
		write(out, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>\nendobj\n");
		offsets[4] = out.size();
		// Length must equal the compressed byte count, not the text length, so the parser reads
		// exactly the deflated data.
		write(out, "4 0 obj\n<< /Length " + deflated.length + " /Filter /FlateDecode >>\nstream\n");
		out.write(deflated);
		write(out, "\nendstream\nendobj\n");
		// startxref must give the byte where the xref keyword starts, so the position is taken
		// before the table is written.
		long xref = out.size();
		write(out, "xref\n0 5\n0000000000 65535 f \n");
		for (int i = 1; i < 5; i++)
			write(out, String.format("%010d 00000 n \n", brokenXref ? offsets[i] + 7 : offsets[i]));
		write(out, "trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		// ByteArrayOutputStream.write(byte[], int, int) declares no IOException, unlike
		// write(byte[]) from OutputStream.
		out.write(b, 0, b.length);
	}

	private static void checkDocument(DocumentParser parser) throws Exception {
		PdfDictionary trailer = parser.getTrailer();
		assertNotNull(trailer);
		PdfDictionary catalog = (PdfDictionary) trailer.getResolved("Root");
		assertTrue(catalog.getResolved("Type").isNameEqual("Catalog"));
		PdfDictionary pages = (PdfDictionary) catalog.getResolved("Pages");
		assertEquals(1, pages.getResolved("Count").getIntValue());
		PdfDictionary page = (PdfDictionary) ((PdfArray) pages.getResolved("Kids")).getResolved(0);
		PdfArray box = (PdfArray) page.getResolved("MediaBox");
		assertEquals(612.0, box.getResolved(2).getDoubleValue(), 1e-9);
		// getDecodedData applies the FlateDecode filter, so the result must equal the text that
		// was deflated.
		PdfStream contents = (PdfStream) page.getResolved("Contents");
		assertEquals("BT /F1 12 Tf 72 700 Td (Hello) Tj ET",
				new String(contents.getDecodedData(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void opensDocumentFromItsCrossReferenceTable() throws Exception {
		// The file has no encryption, so an empty password is given.
		DocumentParser parser = new DocumentParser(new ByteArraySource(buildPdf(false)), new PDFPassword(""));
		checkDocument(parser);
	}

	@Test
	void rebuildsTheIndexOfADocumentWithAWrongTable() throws Exception {
		DocumentParser parser = new DocumentParser(new ByteArraySource(buildPdf(true)), new PDFPassword(""));
		checkDocument(parser);
	}
}

package com.solvalio.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.db.compliance.ConvertToPdfa2b;
import com.solvalio.db.compliance.IccConversionProfile;
import com.solvalio.db.compliance.PdfA1bConversion;
import com.solvalio.db.compliance.Pdfa1bVerifier;
import com.solvalio.db.document.Document2;
import com.solvalio.graphics.PdfGraphics2D;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;

import jobs.JobRun;

class PdfaConversionTest {

	/**
	 * PdfaConversionSample's path: a text PDF in Helvetica (not embedded, DeviceRGB) is converted to
	 * PDF/A-1b and saved, and the PDF/A-1b checker passes the saved file. The text comes at two
	 * sizes, so the checker also sees the embedded font derived at a second size. Its Info entries
	 * must reach the XMP packet the conversion writes.
	 */
	@Test
	void textPdfIsConvertedAndThenPassesTheChecker(@TempDir Path dir) throws Exception {
		String input = dir.resolve("input.pdf").toString();
		String output = dir.resolve("output_pdfa.pdf").toString();
		ProcessDocument doc = new ProcessDocument();
		PdfPage page = doc.addBlankPage(612, 792);
		Graphics2D g2 = page.getGraphics();
		g2.setFont(PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 11));
		g2.drawString("The quick brown fox jumps over the lazy dog.", 72, 72);
		g2.setFont(PdfGraphics2D.PLAIN_FONT.deriveFont(Font.PLAIN, 16));
		g2.drawString("PDF/A conversion (0123456789)", 72, 100);
		doc.getDocumentInfo().setTitle("Quarterly report");
		doc.getDocumentInfo().setCreator("Report Writer 2.1");
		doc.saveDocument(input);

		Preflight original = new Preflight(input, null);
		assertFalse(original.verify(new Pdfa1bVerifier(), null).isClean());

		Preflight preflight = new Preflight(input, null);
		Document2 report = preflight.verifySigned(new PdfA1bConversion(), null);
		assertTrue(report.isClean(), () -> structure(report));
		preflight.saveAs(output);

		Document2 check = new Preflight(output, null).verify(new Pdfa1bVerifier(), null);
		assertTrue(check.isClean(), () -> structure(check));
	}

	/**
	 * A signed input is converted only when the profile allows signatures, and then its signature
	 * field is removed: the saved PDF/A file has none.
	 */
	@Test
	void signatureFieldIsRemovedWhenSignaturesAreAllowed(@TempDir Path dir) throws Exception {
		Path input = dir.resolve("signed.pdf");
		PdfComplianceTest.writePdf(input, "/AcroForm << /Fields [5 0 R] /SigFlags 3 >>", "0 g 10 10 100 100 re f",
				"<< /Type /Annot /Subtype /Widget /FT /Sig /T (Sig1) /Rect [0 0 0 0] /F 132 /P 3 0 R >>");
		assertTrue(new ProcessDocument(input.toString(), null).isSigning());

		PdfA1bConversion conversion = new PdfA1bConversion();
		conversion.getSignatureInfo().setEnabled(true);
		Preflight preflight = new Preflight(input.toString(), null);
		preflight.verifySigned(conversion, null);
		String output = dir.resolve("unsigned.pdf").toString();
		preflight.saveAs(output);
		assertFalse(new ProcessDocument(output, null).isSigning());
	}

	/**
	 * A path filled in DeviceRGB and stroked in DeviceCMYK: the conversion recolours the stroke,
	 * and the saved file re-checks clean (the fix is written to the page, in the stroke's slot).
	 */
	@Test
	void rgbFillAndCmykStrokeReCheckClean(@TempDir Path dir) throws Exception {
		Path input = dir.resolve("mixed.pdf");
		PdfComplianceTest.writePdf(input, "", "1 0 0 rg 0 1 0 0 K 4 w 10 10 100 100 re B 200 200 50 50 re B");
		Preflight preflight = new Preflight(input.toString(), null);
		assertTrue(preflight.verifySigned(new PdfA1bConversion(), null).isClean());
		String output = dir.resolve("mixed_pdfa.pdf").toString();
		preflight.saveAs(output);
		Document2 check = new Preflight(output, null).verify(new Pdfa1bVerifier(), null);
		assertTrue(check.isClean(), () -> structure(check));
	}

	/**
	 * PdfaConversionSample converts with the settings it sets: transparency option 1 reports an
	 * annotation opacity (CA) below 1.0 instead of changing it, so the file is not converted.
	 */
	@Test
	void conversionSampleUsesItsTransparencyOption(@TempDir Path dir) throws Exception {
		PdfComplianceTest.writePdf(dir.resolve("C:\\input.pdf"), "", "0 g 10 10 100 100 re f",
				"<< /Type /Annot /Subtype /Square /Rect [10 10 100 100] /CA 0.5 /F 4 >>");
		String out = JobRun.main(dir, "app.preflight.PdfaConversionSample");
		assertTrue(out.contains("PDF was not converted"), out);
	}

	/**
	 * The PDF/X-3 conversion (the preflight panel's ICC profile) of an inline DeviceRGB image
	 * painted under a transfer function: the inline image has no reference to redirect, and the
	 * conversion still ends and saves.
	 */
	@Test
	void inlineRgbImageUnderTransferFunctionIsConvertedToPdfx3(@TempDir Path dir) throws Exception {
		String content = "/GS0 gs q 100 0 0 100 10 10 cm BI /W 1 /H 1 /CS /RGB /BPC 8 ID \u00ff\u0000\u0000 EI Q";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R /Resources << /ExtGState << /GS0 << /TR << /FunctionType 2 /Domain [0 1] /C0 [1] /C1 [0] /N 1 >> >> >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" };
		Path input = dir.resolve("inline.pdf");
		java.nio.file.Files.write(input, JobRun.pdfBytes(objs));

		ICC_Profile cmyk = ICC_Profile.getInstance(getClass().getResourceAsStream("/iccprofiles/USWebCoatedSWOP.icc"));
		Preflight preflight = new Preflight(input.toString(), null);
		preflight.verifySigned(new IccConversionProfile(cmyk), null);
		String output = dir.resolve("inline_pdfx.pdf").toString();
		preflight.saveAs(output);
		assertEquals(1, new ProcessDocument(output, null).getPageCount());
	}

	private static String structure(Document2 report) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		report.printStructure(new PrintStream(out, true));
		return out.toString();
	}

	/**
	 * The PDF/A-2b conversion (the preflight panel's Convert) runs its own check pipeline; it
	 * converts a text PDF instead of failing on a check that is only visited.
	 */
	@Test
	void textPdfIsConvertedToPdfa2b(@TempDir Path dir) throws Exception {
		String input = JobRun.textPdf(dir.resolve("input.pdf").toFile(), "Two b").getPath();
		Preflight preflight = new Preflight(input, null);
		Document2 report = preflight.verifySigned(new ConvertToPdfa2b(), null);
		assertTrue(report.isClean(), () -> structure(report));
	}
}

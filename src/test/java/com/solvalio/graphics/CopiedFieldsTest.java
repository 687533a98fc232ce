/*
 * Checks, with PDFBox as an independent writer and reader, that ProcessDocument carries AcroForm
 * fields across when one page is copied in with addPage or a whole document with appendDocument.
 * formPdf builds the source: one page, one text field "name" whose widget sits in the page's
 * /Annots, a /DR holding Helvetica under /Helv, and a /DA naming that font. Each test copies into
 * a fresh ProcessDocument, saves into the temp dir and reads the file back, so the assertions see
 * what was written and not in-memory state.
 */
package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page copied into another document (PdfPageCopier, MergeDocuments) keeps its form fields: the
 * copied widgets' fields join the target's form, and its /DR the fonts they name.
 */
public class CopiedFieldsTest {

	@Test
	public void copiedPageKeepsItsFields(@TempDir Path dir) throws Exception {
		String in = formPdf(dir);
		String out = dir.resolve("out.pdf").toString();
		ProcessDocument target = new ProcessDocument();
		// Only page 0 is passed, never the source's form, so the field can reach the target only
		// through that page's widget annotation.
		target.addPage(new ProcessDocument(in, null).getPage(0));
		target.saveDocument(out);

		ProcessDocument reread = new ProcessDocument(out, null);
		assertNotNull(reread.getAcroForm().getField("name"));
		// A count of exactly 1 catches the field being added more than once.
		assertEquals(1, reread.getAcroForm().getFieldList().size());
	}

	@Test
	public void mergedFormHasTheFontsItsAppearanceNames(@TempDir Path dir) throws Exception {
		String out = dir.resolve("out.pdf").toString();
		ProcessDocument target = new ProcessDocument();
		target.appendDocument(new ProcessDocument(formPdf(dir), null), false);
		target.saveDocument(out);

		// PDFBox reads the saved file, so this check does not depend on ProcessDocument's own
		// reader.
		try (PDDocument saved = Loader.loadPDF(new File(out))) {
			PDAcroForm form = saved.getDocumentCatalog().getAcroForm(null); // null: no fix-up adding /Helv
			// The /DA must arrive unchanged and so still names /Helv; the next line requires the
			// merged /DR to define that name.
			assertEquals("/Helv 0 Tf 0 g", form.getDefaultAppearance());
			assertNotNull(form.getDefaultResources().getFont(COSName.getPDFName("Helv")));
		}
	}

	/** A one-page form with a text field; its /DA names the font /Helv of its /DR. */
	private static String formPdf(Path dir) throws Exception {
		String in = dir.resolve("form.pdf").toString();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			// An empty /DR is set first because the next line puts the font into whatever
			// getDefaultResources returns.
			form.setDefaultResources(new PDResources());
			form.getDefaultResources().put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			PDTextField field = new PDTextField(form);
			field.setPartialName("name");
			field.getWidgets().get(0).setRectangle(new PDRectangle(72, 650, 200, 20));
			// The widget is linked to its page and listed in the page's /Annots; these links are
			// how the copy finds the field.
			field.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(field.getWidgets().get(0));
			form.getFields().add(field);
			doc.save(in);
		}
		return in;
	}
}

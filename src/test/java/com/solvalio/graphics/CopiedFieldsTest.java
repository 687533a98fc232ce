package com.solvalio.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page copied into another document (PdfPageCopier, MergeDocuments) keeps its form fields: the
 * copied widgets' fields join the target's form.
 */
public class CopiedFieldsTest {

	@Test
	public void copiedPageKeepsItsFields(@TempDir Path dir) throws Exception {
		String in = dir.resolve("form.pdf").toString();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDTextField field = new PDTextField(form);
			field.setPartialName("name");
			field.getWidgets().get(0).setRectangle(new PDRectangle(72, 650, 200, 20));
			field.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(field.getWidgets().get(0));
			form.getFields().add(field);
			doc.save(in);
		}
		String out = dir.resolve("out.pdf").toString();
		ProcessDocument target = new ProcessDocument();
		target.addPage(new ProcessDocument(in, null).getPage(0));
		target.saveDocument(out);

		ProcessDocument reread = new ProcessDocument(out, null);
		assertNotNull(reread.getAcroForm().getField("name"));
		assertEquals(1, reread.getAcroForm().getFieldList().size());
	}
}

/*
 * Builds small AcroForm PDFs with PDFBox, changes a choice field through FormFields, saves the
 * result, and reloads it with PDFBox to check what was written. Two tests check that the widget's
 * normal appearance stream draws the expected text: one uses a value typed into an editable combo
 * box that is not an option, and one uses the display name of an export/display option pair. A
 * third test checks that a reset leaves a multi-select list box without an /I selection-index
 * entry. Each test writes its input and output files in the JUnit temporary directory.
 */
package com.solvalio.forms;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.form.field.ChoiceField;

/**
 * A value typed into an editable combo box, not one of its options, is drawn in the field's saved
 * appearance.
 */
class ChoiceFieldAppearanceTest {

	@TempDir
	Path dir;

	@Test
	void typedComboValueIsDrawn() throws Exception {
		File in = dir.resolve("combo.pdf").toFile(), out = dir.resolve("filled.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			// The resource name /Helv matches the font named in the default appearance string set
			// on the field below.
			resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			PDComboBox combo = new PDComboBox(form);
			combo.setPartialName("fruit");
			// The combo is made editable, the case in which a value outside the option list, such
			// as "Papaya", is allowed.
			combo.setEdit(true);
			combo.setDefaultAppearance("/Helv 10 Tf 0 g");
			combo.setOptions(Arrays.asList("Apple", "Banana"));
			// The field's single widget is placed on the page and added to the page's annotations
			// by hand, so that getPage(0).getAnnotations().get(0) finds it in the saved file.
			PDAnnotationWidget widget = combo.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(200, 460, 150, 20));
			widget.setPage(page);
			page.getAnnotations().add(widget);
			form.getFields().add(combo);
			// The try block closes the PDFBox document after saving, before FormFields opens the
			// same file.
			doc.save(in);
		}
		FormFields fields = new FormFields(in.getPath(), null);
		((ChoiceField) fields.getFormField("fruit")).setValue("Papaya", true, true);
		fields.saveToFile(out.getPath());
		fields.close();
		// The output is reopened with PDFBox rather than FormFields, and annotation 0 is the
		// combo's only widget.
		try (PDDocument saved = Loader.loadPDF(out)) {
			byte[] appearance = saved.getPage(0).getAnnotations().get(0).getNormalAppearanceStream().getContentStream().toByteArray();
			// The text appears as the PDF string literal "(Papaya)"; ISO-8859-1 maps each byte to
			// one char, so the search sees the bytes as written.
			assertTrue(new String(appearance, StandardCharsets.ISO_8859_1).contains("(Papaya)"));
		}
	}

	@Test
	void comboPairDrawsShownName() throws Exception {
		File in = dir.resolve("pairs.pdf").toFile(), out = dir.resolve("picked.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			PDComboBox combo = new PDComboBox(form);
			combo.setPartialName("fruit");
			combo.setDefaultAppearance("/Helv 10 Tf 0 g");
			// The first list holds the export values "a" and "b", and the second holds the display
			// names shown to the user.
			combo.setOptions(Arrays.asList("a", "b"), Arrays.asList("Apple", "Banana"));
			PDAnnotationWidget widget = combo.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(200, 460, 150, 20));
			widget.setPage(page);
			page.getAnnotations().add(widget);
			form.getFields().add(combo);
			doc.save(in);
		}
		// The field is given the export value "b", and the assertion expects its display name
		// "Banana" in the appearance rather than "b".
		FormFields fields = new FormFields(in.getPath(), null);
		((ChoiceField) fields.getFormField("fruit")).setValue("b", true, true);
		fields.saveToFile(out.getPath());
		fields.close();
		try (PDDocument saved = Loader.loadPDF(out)) {
			byte[] appearance = saved.getPage(0).getAnnotations().get(0).getNormalAppearanceStream().getContentStream().toByteArray();
			assertTrue(new String(appearance, StandardCharsets.ISO_8859_1).contains("(Banana)"));
		}
	}

	@Test
	void resetClearsListSelectionIndices() throws Exception {
		File in = dir.resolve("list.pdf").toFile(), out = dir.resolve("reset.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			PDListBox list = new PDListBox(form);
			list.setPartialName("langs");
			// Multi-select lets the field hold two selected values at once.
			list.setMultiSelect(true);
			list.setDefaultAppearance("/Helv 10 Tf 0 g");
			list.setOptions(Arrays.asList("Java", "C", "Python", "Go"));
			PDAnnotationWidget widget = list.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(200, 400, 150, 80));
			widget.setPage(page);
			page.getAnnotations().add(widget);
			form.getFields().add(list);
			doc.save(in);
		}
		// In option order, "C" and "Go" are at indices 1 and 3; the reset then has to remove the
		// selection, including any /I entry.
		FormFields fields = new FormFields(in.getPath(), null);
		((ChoiceField) fields.getFormField("langs")).setValues(new Vector<String>(Arrays.asList("C", "Go")));
		fields.resetFields();
		fields.saveToFile(out.getPath());
		fields.close();
		try (PDDocument saved = Loader.loadPDF(out)) {
			// PDFBox's getDictionaryObject returns null for an absent key, so the assertion
			// requires /I to be missing from the saved field.
			assertNull(saved.getDocumentCatalog().getAcroForm().getField("langs").getCOSObject().getDictionaryObject(COSName.I));
		}
	}
}

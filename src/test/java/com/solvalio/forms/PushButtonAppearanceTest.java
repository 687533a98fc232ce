/*
 * Builds a PDF with PDFBox holding one push button that has a caption in its MK dictionary and no
 * appearance stream. It opens the file and saves it through FormFields without changing any field,
 * then reloads the output. The test checks that the widget's normal appearance is a single stream
 * and that the stream contains the caption as a string literal.
 */
package com.solvalio.forms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceCharacteristicsDictionary;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A push button with a caption and no appearance is saved with one normal appearance stream that
 * draws its caption.
 */
class PushButtonAppearanceTest {

	@TempDir
	Path dir;

	@Test
	void captionIsDrawnInSingleNormalStream() throws Exception {
		File in = dir.resolve("button.pdf").toFile(), out = dir.resolve("saved.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(resources);
			PDPushButton button = new PDPushButton(form);
			button.setPartialName("reset");
			// The default appearance is put straight into the field dictionary under /DA, naming
			// the /Helv font added to the default resources above.
			button.getCOSObject().setString(COSName.DA, "/Helv 10 Tf 0 g");
			PDAnnotationWidget widget = button.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(150, 370, 80, 22));
			widget.setPage(page);
			// The caption exists only in the widget's appearance-characteristics dictionary and no
			// appearance stream is built here, so any drawn caption in the output has to come from
			// the FormFields save.
			PDAppearanceCharacteristicsDictionary mk = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
			mk.setNormalCaption("Reset");
			widget.setAppearanceCharacteristics(mk);
			page.getAnnotations().add(widget);
			form.getFields().add(button);
			doc.save(in);
		}
		FormFields fields = new FormFields(in.getPath(), null);
		// No field is changed, so the save alone has to produce the appearance.
		fields.saveToFile(out.getPath());
		fields.close();
		try (PDDocument saved = Loader.loadPDF(out)) {
			PDAnnotationWidget widget = (PDAnnotationWidget) saved.getPage(0).getAnnotations().get(0);
			// isStream fails when the normal appearance is a dictionary of named states instead of
			// one stream.
			assertTrue(widget.getAppearance().getNormalAppearance().isStream());
			byte[] appearance = widget.getNormalAppearanceStream().getContentStream().toByteArray();
			// ISO-8859-1 keeps one char per byte, so the literal "(Reset)" is found as written in
			// the content stream.
			assertTrue(new String(appearance, StandardCharsets.ISO_8859_1).contains("(Reset)"));
		}
	}
}

/*
 * Writes a two-page PDF with one text field on the second page and opens it in a PdfViewerPanel.
 * The field's annotation is handed to SearchDialog2.showResult, and the viewer is then expected to
 * be on page 2.
 */
package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Picking a form field found by the search dialog shows the field's page. The viewer's pages need
 * a display.
 */
@Tag("display")
class SearchFieldResultTest {

	@TempDir
	File dir;

	@Test
	void fieldResultShowsItsPage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File pdf = new File(dir, "form.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.addPage(new PDPage());
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDTextField field = new PDTextField(form);
			field.setPartialName("name"); //$NON-NLS-1$
			PDAnnotationWidget widget = field.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(300, 400, 200, 24));
			// Putting the widget on page index 1, the second page, means the viewer has to move
			// away from the first page to show it.
			doc.getPage(1).getAnnotations().add(widget);
			form.getFields().add(field);
			doc.save(pdf);
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.openFile(pdf.getAbsolutePath());
		// getIPage takes the zero-based index 1, while getPageNumber is compared with 2, the same
		// page as a one-based number.
		PdfAnnotation widget = (PdfAnnotation) viewer.getDocument().getIPage(1).getAnnotations().get(0);
		SearchDialog2 dialog = new SearchDialog2(null, viewer);

		dialog.showResult(dialog.new SearchResult(widget, "", "", "", 2, null), viewer); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		assertEquals(2, viewer.getPageNumber());
	}
}

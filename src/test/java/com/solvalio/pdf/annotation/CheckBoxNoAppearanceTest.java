/*
 * Writes check box PDFs with PDFBox that have no appearance streams and no value, then loads them
 * through NotesViewer.loadFromPath. The first test checks that the loaded widget's appearance
 * state is "Off", both through the accessor and in the raw AS entry. The second test sets the
 * state to its current name and checks that the normal appearance dictionary still has an entry
 * under that name.
 */
package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * An unchecked check box that comes without appearance streams gets them with the state "Off"
 * (/AS), so other viewers do not show it checked.
 */
class CheckBoxNoAppearanceTest {

	@TempDir
	File dir;

	@Test
	void builtAppearanceIsShownOff() throws Exception {
		// The check box gets a rectangle and is placed on the page, but no value, AS or AP is set,
		// so the appearance comes from the loader.
		File pdf = new File(dir, "box.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDCheckBox box = new PDCheckBox(form);
			box.setPartialName("agree"); //$NON-NLS-1$
			PDAnnotationWidget widget = box.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(300, 350, 20, 20));
			doc.getPage(0).getAnnotations().add(widget);
			form.getFields().add(box);
			doc.save(pdf);
		}
		// The appearance is built while the document loads, so no viewer window or display is
		// needed.
		ProcessDocument doc = new NotesViewer().loadFromPath(pdf.getPath(), null);
		PdfAnnotation widget = (PdfAnnotation) doc.getIPage(0).getAnnotations().get(0);
		assertEquals("Off", widget.getAppearanceState()); //$NON-NLS-1$
		// The stored AS entry is checked as well as the accessor, because the state other viewers
		// see is the one in the dictionary.
		assertEquals("Off", widget.getDictionary().getResolved("AS").getText()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Setting the on state to the name it already has keeps its appearance stream. */
	@Test
	void sameOnStateKeepsItsAppearance() throws Exception {
		// box() writes the same file as the first test, so the widget starts from the appearance
		// built at load.
		ProcessDocument doc = new NotesViewer().loadFromPath(box().getPath(), null);
		CheckBoxWidget widget = (CheckBoxWidget) doc.getIPage(0).getAnnotations().get(0);
		// Setting the state to the name it already has must not remove that state's stream from AP
		// /N.
		widget.setState(widget.getState());
		PdfDictionary ap = (PdfDictionary) widget.getDictionary().getResolved("AP"); //$NON-NLS-1$
		// The lookup key is the current state name, so the entry must survive under exactly that
		// name.
		assertNotNull(((PdfDictionary) ap.getResolved("N")).getResolved(widget.getState())); //$NON-NLS-1$
	}

	/**
	 * Writes a one-page form holding one check box "agree" without appearance streams to box.pdf
	 * in the temp directory, replacing any file there, and returns that file.
	 */
	private File box() throws Exception {
		File pdf = new File(dir, "box.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDCheckBox box = new PDCheckBox(form);
			box.setPartialName("agree"); //$NON-NLS-1$
			PDAnnotationWidget widget = box.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(300, 350, 20, 20));
			doc.getPage(0).getAnnotations().add(widget);
			form.getFields().add(box);
			doc.save(pdf);
		}
		return pdf;
	}
}

package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.Locale;

import javax.swing.text.StyleConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;

/**
 * Undo of a callout's or text box's text: the DA of an appearance drawn for
 * an empty text names a font of the appearance's /Resources /Font, instead of /null.
 */
public class FreeTextDefaultAppearanceTest {

	@TempDir
	File dir;

	@Test
	public void emptyTextDANamesAFontOfTheAppearance() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBounds(new Rectangle2D.Double(100, 100, 150, 40));
		freeText.setTextAndRefresh("", true);
		freeText.setNeedsAppearance(true);
		freeText.generateAppearance();

		String da = ((PdfString) freeText.getDictionary().getResolved("DA")).getString();
		String name = da.substring(da.indexOf('/') + 1, da.lastIndexOf(" Tf")).split(" ")[0];
		PdfDictionary ap = (PdfDictionary) ((PdfDictionary) freeText.getDictionary().getResolved("AP")).getResolved("N");
		PdfDictionary fonts = (PdfDictionary) ((PdfDictionary) ap.getResolved("Resources")).getResolved("Font");
		assertNotNull(fonts.getResolved(name), da);
	}

	/** A system font named for the empty text leaves the text typed later embedded. */
	@Test
	public void textTypedAfterAnEmptyTextEmbedsItsSystemFont() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		FontSource dejaVu = doc.getResourceManager().getPageSet().getConfig().findFont(null, "DejaVu Sans", false, false);
		assumeTrue(dejaVu != null && dejaVu.isLocal());
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBounds(new Rectangle2D.Double(100, 100, 150, 40));
		freeText.setFont(new FontFamilyUtil("DejaVu Sans", 12));
		for (String text : new String[] { "", "Direct" }) {
			freeText.setTextAndRefresh(text, true);
			freeText.setNeedsAppearance(true);
			freeText.generateAppearance();
		}

		PdfDictionary ap = (PdfDictionary) ((PdfDictionary) freeText.getDictionary().getResolved("AP")).getResolved("N");
		PdfDictionary fonts = (PdfDictionary) ((PdfDictionary) ap.getResolved("Resources")).getResolved("Font");
		PdfDictionary f1 = (PdfDictionary) fonts.getResolved("f1");
		assertNotNull(((PdfDictionary) f1.getResolved("FontDescriptor")).getResolved("FontFile2"), f1.toString());
	}

	/** DS, read back by the font pattern, keeps a point in the size under a comma locale. */
	@Test
	public void defaultStyleSizeHasAPointUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ProcessDocument doc = new ProcessDocument();
			doc.addBlankPage(612, 792);
			Annotation freeText = new Annotation(792, doc.getResourceManager());
			freeText.setFont(new FontFamilyUtil("Helvetica", 12)); //$NON-NLS-1$
			String ds = ((PdfString) freeText.getDictionary().getResolved("DS")).getString(); //$NON-NLS-1$
			assertTrue(ds.contains(" 12.0pt"), ds); //$NON-NLS-1$
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** RD is left, top, right, bottom: a callout's text box starts at the top margin. */
	@Test
	public void calloutTextBoxStartsAtTheTopMarginOfRD() throws Exception {
		File pdf = new File(dir, "callout.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.LETTER));
			PDAnnotationFreeText callout = new PDAnnotationFreeText();
			callout.setRectangle(new PDRectangle(50, 600, 200, 100));
			callout.setIntent("FreeTextCallout"); //$NON-NLS-1$
			callout.setCallout(new float[] { 55, 605, 60, 650 });
			callout.setRectDifferences(10, 5, 40, 15);
			callout.setDefaultAppearance("/Helv 12 Tf 0 g"); //$NON-NLS-1$
			callout.setContents("text"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().add(callout);
			doc.save(pdf);
		}
		ProcessDocument doc = new NotesViewer().loadFromPath(pdf.getPath(), null);
		CalloutAnnotation callout = (CalloutAnnotation) doc.getIPage(0).getAnnotations().get(0);
		assertEquals(5, callout.getBoundsRect().y - callout.getBounds().getY(), 0.5);
	}

	/**
	 * Rich text read from a Reader keeps its line breaks, as when read from a stream, and paragraph
	 * text after an unstyled span keeps the paragraph's style.
	 */
	@Test
	public void richTextKeepsItsLineBreaksAndParagraphStyle() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		PdfStyledEditorKit kit = new PdfStyledEditorKit(doc);
		XfaFontDocument text = (XfaFontDocument) kit.createDefaultDocument();
		kit.read(new StringReader("<body><p>one\ntwo</p></body>"), text, 0); //$NON-NLS-1$
		assertEquals("one\ntwo", text.getText(0, text.getLength())); //$NON-NLS-1$
		XfaFontDocument styled = (XfaFontDocument) kit.createDefaultDocument();
		kit.read(new ByteArrayInputStream("<body><p style=\"font-weight:bold\">a<span>b</span>c</p></body>".getBytes()), styled, 0); //$NON-NLS-1$
		assertEquals("abc", styled.getText(0, styled.getLength())); //$NON-NLS-1$
		assertTrue(StyleConstants.isBold(styled.getCharacterElement(2).getAttributes()));
	}

	/** The bold and italic defaults make a new free text bold and italic, not underlined and struck. */
	@Test
	public void boldAndItalicDefaultsSetTheFontStyles() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		com.solvalio.annotation.ui.FreeTextDefaults.setBold(true);
		com.solvalio.annotation.ui.FreeTextDefaults.setItalic(true);
		try {
			com.solvalio.annotation.ui.FreeTextDefaults.applyDefaults(freeText);
		} finally {
			com.solvalio.annotation.ui.FreeTextDefaults.setBold(false);
			com.solvalio.annotation.ui.FreeTextDefaults.setItalic(false);
		}
		assertTrue(freeText.isBold() && freeText.isItalic() && !freeText.isUnderline() && !freeText.isStrikethrough());
	}
}

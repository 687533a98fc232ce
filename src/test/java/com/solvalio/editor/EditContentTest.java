package com.solvalio.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.bookmarks.ui.TextBoxAnnotation;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.ContentTreeBuilder;
import com.solvalio.pdf.textflow.ContentElement;
import com.solvalio.pdf.textflow.Element2;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.TextBlock2;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit Content in the content editor frames (sample.SampleFrame, sample.EditorFrame, ViewerFrame):
 * the tool bars and the boxes of the text lines. Starting the tool, clicking, dragging, deleting,
 * redacting and what the screen shows need a display and are checked under Xvfb.
 */
class EditContentTest {

	@TempDir
	File dir;

	/** A tool bar narrower than its buttons is as tall as its rows, so no button is covered. */
	@Test
	void toolBarRowsAreAllInsideTheBar() {
		JToolBar bar = new ContentEditor().getToolbar();
		bar.setSize(500, 1);
		bar.setSize(500, bar.getPreferredSize().height);
		bar.doLayout();
		for (Component c : bar.getComponents())
			assertTrue(c.getY() + c.getHeight() <= bar.getHeight(), c.getName() + " is below the bar");
	}

	/** The boxes of the text lines, made as ContentEditTool.collectParagraphs makes them, lie top-down over their lines. */
	@Test
	void lineBoxesLieTopDown() throws Exception {
		File file = new File(dir, "lines.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage pdPage = new PDPage(PDRectangle.LETTER);
			doc.addPage(pdPage);
			try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
				for (int i = 0; i < 5; i++) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
					cs.newLineAtOffset(72, 700 - i * 40);
					cs.showText("Line " + (i + 1)); //$NON-NLS-1$
					cs.endText();
				}
			}
			doc.save(file);
		}
		ContentEditor editor = new ContentEditor();
		editor.openFile(file.getAbsolutePath());
		PdfPage page = editor.getDocument().getPage(0);
		PageText text = new PageText(new ContentTreeBuilder(page, page.getCropBox(), null).collectElements(page.getContents(false)),
				ImagePlacer.getPageTransform(page), page.getPageTransform());
		List<Integer> tops = new ArrayList<Integer>();
		// the page's lines: one group (angle), one paragraph of five lines
		for (ContentElement line : ((Element2) text.getLines().get(0).getLines().get(0)).getLines()) {
			TextBoxAnnotation box = new TextBoxAnnotation((TextBlock2) line);
			editor.getViewHelper().attachAnnotation(box, editor.getPageView(1));
			tops.add(box.getY());
		}
		assertEquals(5, tops.size());
		// the first line's box starts about 72 points below the page's top (its glyphs reach up to 719 of 792)
		assertEquals(72 * editor.getPageView(1).getTransform().getScaleY(), tops.get(0), 3);
		for (int i = 1; i < 5; i++)
			assertTrue(tops.get(i - 1) < tops.get(i), tops.toString());
	}
}

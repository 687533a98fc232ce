package com.solvalio.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.bookmarks.ui.AnnotationEditor;
import com.solvalio.bookmarks.ui.TextBoxAnnotation;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.ContentTreeBuilder;
import com.solvalio.pdf.annotation.StyledAttributes;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.textflow.ContentElement;
import com.solvalio.pdf.textflow.Element2;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit Content in the content editor frames (sample.SampleFrame, sample.EditorFrame, ViewerFrame):
 * the tool bars, the boxes of the text lines and a line's in-place editor. Starting the tool,
 * clicking, dragging, deleting, redacting and what the screen shows need a display and are checked
 * under Xvfb.
 */
class EditContentTest {

	@TempDir
	File dir;

	/** A tool bar narrower than its buttons is as tall as its rows, so no button is covered. */
	@Test
	void toolBarRowsAreAllInsideTheBar() {
		JToolBar bar = new ContentEditor().getToolbar();
		// The width is set first, so the preferred height read on the next line is the one for a
		// bar 500 pixels wide.
		bar.setSize(500, 1);
		bar.setSize(500, bar.getPreferredSize().height);
		// doLayout places the buttons at that size; their positions are then checked against the
		// bar.
		bar.doLayout();
		for (Component c : bar.getComponents())
			assertTrue(c.getY() + c.getHeight() <= bar.getHeight(), c.getName() + " is below the bar");
	}

	/** The boxes of the text lines, made as ContentEditTool.collectParagraphs makes them, lie top-down over their lines. */
	@Test
	void lineBoxesLieTopDown() throws Exception {
		ContentEditor editor = new ContentEditor();
		List<Integer> tops = new ArrayList<Integer>();
		for (TextBoxAnnotation box : lineBoxes(editor))
			tops.add(box.getY());
		// One box for each line written by lineBoxes.
		assertEquals(5, tops.size());
		// the first line's box starts about 72 points below the page's top (its glyphs reach up to 719 of 792)
		assertEquals(72 * editor.getPageView(1).getTransform().getScaleY(), tops.get(0), 3);
		// The lines are written at baselines 700, 660 and so on down to 540, so each top-down y
		// must be larger than the one before.
		for (int i = 1; i < 5; i++)
			assertTrue(tops.get(i - 1) < tops.get(i), tops.toString());
	}

	/**
	 * A line's in-place editor, given the line's rich text as RichTextView.refresh and
	 * PageEditor.beginEditing give it, holds the line's text, and hands the edited text on as rich
	 * text for the page content.
	 */
	@Test
	void lineEditorHoldsTheLineText() throws Exception {
		TextBoxAnnotation box = lineBoxes(new ContentEditor()).get(1);
		box.refresh();
		StyledDocument doc = (StyledDocument) box.getView().getDocument();
		assertEquals("Line 2", doc.getText(0, doc.getLength()));
		// The text is appended with the first character's attributes, so the added words carry the
		// line's own style.
		doc.insertString(doc.getLength(), " changed", doc.getCharacterElement(0).getAttributes());
		assertEquals("Line 2 changed", XfaConverter.xfaToFlat(box.getView().getText()).trim());
	}

	/** Text typed over the whole line takes the line's font, the one the page content is written with. */
	@Test
	void textTypedOverTheLineKeepsItsFont() throws Exception {
		TextBoxAnnotation box = lineBoxes(new ContentEditor()).get(1);
		box.refresh();
		// Text changes run on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			box.getView().selectAll();
			box.getView().replaceSelection("New");
		});
		assertTrue(box.getView().getText().contains("font-family:Helvetica;"), box.getView().getText());
	}

	/**
	 * The line's text, laid out as PageEditor.renderText lays it out for the page content (at the
	 * line's own width), stays on one row: standard fonts are measured with the widths they are
	 * written with.
	 */
	@Test
	void lineTextKeepsToItsLine() throws Exception {
		TextBoxAnnotation box = lineBoxes(new ContentEditor()).get(1);
		box.refresh();
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, box.getTextBounds().getWidth() + 1, box.getTextBounds().getHeight());
		View view = new StyledAttributes(box.getView().createStyleAttributes()).createView(
				(PDFDocumentBase) box.getDocumentModel().getDocument(), box.getView().getText(), bounds, bounds, box.getView());
		// The first paragraph must hold one row; a second row would mean the line wrapped.
		assertEquals(1, view.getView(0).getViewCount());
	}

	/**
	 * A line's in-place editor, given the line as RichTextView.refresh gives it and sized as
	 * PageEditor.beginEditing sizes it at the frame's zoom, lays the line out on one row.
	 */
	@Test
	void lineEditorKeepsTheLineOnOneRow() throws Exception {
		ContentEditor editor = new ContentEditor();
		TextBoxAnnotation box = lineBoxes(editor).get(1);
		AnnotationEditor view = box.getView();
		SwingUtilities.invokeAndWait(() -> {
			// The scale is set before refresh so the editor's text is sized for the frame's zoom,
			// a percentage turned into a factor (100 gives 1.0).
			box.setScale(editor.getZoom() / 100.0);
			box.refresh();
			view.onDocumentChanged();
			// Asking for the preferred size lays the text out, so the row count below reflects
			// this size.
			view.getPreferredSize();
		});
		assertEquals(1, view.getUI().getRootView(view).getView(0).getView(0).getViewCount());
	}

	/**
	 * A line box selected after its text was written (as PageEditor.applyEdit selects the new
	 * boxes) keeps its text on the page: the tool bars, refreshed for the selection, neither apply
	 * their settings to it nor find pending text to commit.
	 */
	@Test
	void selectedLineKeepsItsText() throws Exception {
		ContentEditor editor = new ContentEditor();
		TextBoxAnnotation box = lineBoxes(editor).get(1);
		box.refresh();
		// The content list is taken before the selection, and the line must still be one of its
		// elements afterwards.
		List<ContentOperator> contents = editor.getDocument().getPage(0).getContents(false);
		ContentOperator line = box.getAnnotation().getCurrentOperation();
		// the tool bars' manager joins the selection on the event thread
		editor.getToolHandler();
		SwingUtilities.invokeAndWait(() -> EditorUtils.getForm(editor).selectAnnotation(box, false));
		assertTrue(contents.contains(line), "the line's text was taken off the page");
	}

	/**
	 * A line moved as Edit Content moves it, written back as the tool does when its edit ends,
	 * then undone and redone through the viewer's undo manager: each Save writes the line where
	 * the last step put it.
	 */
	@Test
	void undoneAndRedoneMoveIsSaved() throws Exception {
		ContentEditor editor = new ContentEditor();
		TextBoxAnnotation box = lineBoxes(editor).get(1);
		PdfPage page = editor.getDocument().getPage(0);
		// Between prepare and finishEditing the move is a single step: one undo takes the line
		// back to 72.
		ImagePlacer.prepare(page);
		SwingUtilities.invokeAndWait(() -> {
			EditorUtils.getForm(editor).selectAnnotation(box, false);
			EditorUtils.getForm(editor).moveSelectionBy(100, 0);
		});
		ImagePlacer.finishEditing(page);
		editor.getUndoManager().undo();
		// save writes to the opened file, lines.pdf, which xOfLine2 reads back.
		editor.save();
		// The line was written at x 72 and the move adds 100, so after the redo it is saved at
		// 172, within one point.
		assertEquals(72, xOfLine2(), 1);
		editor.getUndoManager().redo();
		editor.save();
		assertEquals(172, xOfLine2(), 1);
	}

	/**
	 * Edit Content started from its tool bar button on the last page of a three-page file in the
	 * facing layout: the page has no facing page after it, and the tool starts.
	 */
	@Test
	@Tag("display")
	void editContentStartsOnTheLastOddPageOfFacingPages() throws Exception {
		File file = new File(dir, "three.pdf");
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++)
				doc.addPage(new PDPage(PDRectangle.LETTER));
			doc.save(file);
		}
		ContentEditor editor = new ContentEditor();
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(editor);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			editor.openFile(file.getAbsolutePath());
			SwingUtilities.invokeAndWait(() -> {
				editor.setPageMode(PdfViewerPanel.MODE_FACING);
				// In facing mode, page 3 of 3 is the odd last page and has no facing page.
				editor.goToPage(3);
				editor.actionPerformed(new ActionEvent(editor, 0, ContentEditor.CONTENT_EDIT_PREFIX + 15));
			});
			assertTrue(editor.getEditTool().isActive());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** Where the saved file's "Line 2" starts. */
	private float xOfLine2() throws Exception {
		float[] x = { Float.NaN };
		try (PDDocument doc = Loader.loadPDF(new File(dir, "lines.pdf"))) {
			new PDFTextStripper() {
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					// Only the first glyph's position is kept, because that is where the line
					// starts.
					if (text.startsWith("Line 2")) //$NON-NLS-1$
						x[0] = positions.get(0).getXDirAdj();
				}
			}.getText(doc);
		}
		return x[0];
	}

	/** The boxes of the five lines of page 1, attached to its page view as ContentEditTool.collectParagraphs does. */
	private List<TextBoxAnnotation> lineBoxes(ContentEditor editor) throws Exception {
		// Each call rewrites lines.pdf, the file the editor then opens and saves back to.
		File file = new File(dir, "lines.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage pdPage = new PDPage(PDRectangle.LETTER);
			doc.addPage(pdPage);
			try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
				for (int i = 0; i < 5; i++) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
					// Five lines of Helvetica 18 at x 72, with baselines 700, 660, 620, 580 and
					// 540.
					cs.newLineAtOffset(72, 700 - i * 40);
					cs.showText("Line " + (i + 1)); //$NON-NLS-1$
					cs.endText();
				}
			}
			doc.save(file);
		}
		editor.openFile(file.getAbsolutePath());
		PdfPage page = editor.getDocument().getPage(0);
		PageText text = new PageText(new ContentTreeBuilder(page, page.getCropBox(), null).collectElements(page.getContents(false)),
				ImagePlacer.getPageTransform(page), page.getPageTransform());
		List<TextBoxAnnotation> boxes = new ArrayList<TextBoxAnnotation>();
		// the page's lines: one group (angle), one paragraph of five lines
		for (ContentElement line : ((Element2) text.getLines().get(0).getLines().get(0)).getLines()) {
			TextBoxAnnotation box = new TextBoxAnnotation((TextBlock2) line);
			// The boxes are attached to page view 1, the first page, as the tool attaches them.
			editor.getViewHelper().attachAnnotation(box, editor.getPageView(1));
			boxes.add(box);
		}
		return boxes;
	}
}

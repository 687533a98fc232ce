/*
 * Writes a one-line Helvetica 18 PDF with PDFBox, opens it in a shown ContentEditor and starts
 * Edit Content, so the page view holds a TextBoxAnnotation for the line. It then opens that box's
 * properties dialog, picks size 24 and presses OK. After saving, PDFBox's text stripper collects
 * the font size at each "L" glyph, so a line left at 18 or written twice would add entries. All
 * Swing work runs on the event thread, and the dialog is found by polling the open windows.
 */
package com.solvalio.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solvalio.bookmarks.ui.BasePropertiesPanel;
import com.solvalio.bookmarks.ui.TextBoxAnnotation;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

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
 * Text Properties of a selected line (EditSelection.openItemEditor), its Text Size set from 18 to
 * 24 and OK pressed: the saved page holds the line once, at 24. The dialog is a window.
 */
@Tag("display")
class TextPropertiesSizeTest {

	@TempDir
	File dir;

	@Test
	void sizeChangeReplacesTheLine() throws Exception {
		// Skips the test rather than failing it on headless runs, because both the frame and the
		// dialog must be shown.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the properties dialog needs a display"); //$NON-NLS-1$
		File file = new File(dir, "lines.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			PDPage pdPage = new PDPage(PDRectangle.LETTER);
			doc.addPage(pdPage);
			try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
				cs.newLineAtOffset(72, 700);
				cs.showText("Line 1"); //$NON-NLS-1$
				cs.endText();
			}
			doc.save(file);
		}
		ContentEditor editor = new ContentEditor();
		JFrame frame = new JFrame();
		frame.add(editor);
		frame.setSize(1000, 900);
		editor.openFile(file.getAbsolutePath());
		// Edit Content, as its tool bar button starts it: the tool puts a box on the line
		List<TextBoxAnnotation> boxes = new ArrayList<TextBoxAnnotation>();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			// The boxes are read in the same event-thread task, right after the action has run.
			editor.actionPerformed(new ActionEvent(editor, 0, ContentEditor.CONTENT_EDIT_PREFIX + 15));
			for (Component c : editor.getPageView(1).getComponents())
				if (c instanceof TextBoxAnnotation)
					boxes.add((TextBoxAnnotation) c);
		});
		TextBoxAnnotation box = boxes.get(0);
		try {
			// invokeLater keeps the test thread free in case opening the dialog does not return
			// until it closes, as a modal dialog's show does.
			SwingUtilities.invokeLater(() -> {
				EditorUtils.getForm(editor).selectAnnotation(box, false);
				EditorUtils.getForm(editor).openItemEditor(box);
			});
			BasePropertiesPanel[] dialog = new BasePropertiesPanel[1];
			// Polls up to 100 times, 100 ms apart (about ten seconds), until a visible
			// BasePropertiesPanel appears; assertNotNull then reports a timeout.
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof BasePropertiesPanel && window.isVisible())
							dialog[0] = (BasePropertiesPanel) window;
				});
			}
			assertNotNull(dialog[0]);
			SwingUtilities.invokeAndWait(() -> {
				dialog[0].getTextSizeCombo().setSelectedItem("24"); //$NON-NLS-1$
				dialog[0].getOkButton().doClick();
			});
		} finally {
			// Disposes every window, dialog and frame alike, even if the dialog never showed, so
			// later display tests start without leftovers.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
		editor.save();
		// the size of each line in the saved page, read at its "L"
		List<Integer> sizes = new ArrayList<Integer>();
		try (PDDocument doc = Loader.loadPDF(file)) {
			new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> positions) {
					// Math.round turns a reported size such as 24.0 into the int 24 for the
					// comparison.
					for (TextPosition position : positions)
						if (position.getUnicode().equals("L")) //$NON-NLS-1$
							sizes.add(Math.round(position.getFontSizeInPt()));
				}
			}.getText(doc);
		}
		// Exactly one entry of 24: a single "L" means the line appears once, and no copy at 18
		// remains.
		assertEquals(List.of(24), sizes);
	}
}

package com.solvalio.editing;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.n.undo.AddAnnotationCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.ui.DocumentPanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * In-place text editor that grows the annotation's rectangle to fit its text, respecting page
 * rotation.
 */
public class TextAnnotationEditor2 extends TextAnnotationEditor {

	boolean deleting = false;

	public TextAnnotationEditor2(AbstractWidget annotation) {
		super(annotation);
		addFocusListener(this);
	}

	public void setDeleting(boolean b) {
		this.deleting = b;
	}

	public void onDocumentChanged() {
		// Runs twice, since the first pass changes bounds, which can alter the preferred size that
		// the second pass reads.
		positionBox();
		positionBox();
	}

	private void positionBox() {
		if (getEditorState().getPage() == null)
			return;

		// Get the current effective scale.
		double zoom = getEditorState().getEffectiveScale();

		double width;
		double height;

		// At 90 or 270 degrees of combined rotation, width and height swap. For example, a 200x50
		// editor at zoom 2 gives 25 by 100 page units.
		if (StringUtil.normalizeRotation(getEditorState().getPage().getPageRotation() + getEditorState().getDocumentModel().getViewRotation()) % 180 == 0) {
			width = getPreferredSize().getWidth() / zoom;
			height = getPreferredSize().getHeight() / zoom;
		} else {
			width = getPreferredSize().getHeight() / zoom;
			height = getPreferredSize().getWidth() / zoom;
		}

		// The box grows by one border on each side, so 2 * borderWidth is added to each dimension.
		// The width is rounded up to whole units, since the appearance lays the text out in the
		// box's width rounded down (Annotation.getTextBounds).
		height = height + 2 * getAnnotation().getBorderWidth();
		width = Math.ceil(width + 2 * getAnnotation().getBorderWidth());

		double pg_x;
		double pg_y;
		double pg_width;
		double pg_height;

		Rectangle2D bounds = getAnnotation().getRectangle();

		int rotation = StringUtil.normalizeRotation(getAnnotation().getRotation());
		if (rotation == 0) {
			pg_x = bounds.getX();
			pg_y = bounds.getY();
			pg_width = width;
			pg_height = height;

			// Never allow the text window to go beyond the right edge of the
			// page.
			pg_width = Math.min(pg_width, getEditorState().getPage().getDisplayWidth() - getAnnotation().getRectangle().getMinX());
		} else if (rotation == 180) {
			// At 180 degrees the box grows toward smaller x and y, so the annotation's far corner
			// stays fixed.
			pg_x = bounds.getX() - (width - bounds.getWidth());
			pg_y = bounds.getY() - (height - bounds.getHeight());
			pg_width = width;
			pg_height = height;

			// If the text window is too wide to fit on the page, keep the
			// annotation's own x and width.
			if (pg_x < 0) {
				pg_x = bounds.getX();
				pg_width = bounds.getWidth();
			}
		} else if (rotation == 270) {
			pg_x = bounds.getX() - (width - bounds.getWidth());
			pg_y = bounds.getY();
			pg_width = width;
			pg_height = height;

			// Never allow the text window to go beyond the edge of the page.
			pg_height = Math.min(pg_height, getEditorState().getPage().getDisplayHeight() - getAnnotation().getRectangle().getMinY());
		} else {
			pg_x = bounds.getX();
			pg_y = bounds.getY() - (height - bounds.getHeight());
			pg_width = width;
			pg_height = height;

			// If the text window is too tall to fit on the page, keep the
			// annotation's own y and height.
			if (pg_y < 0) {
				pg_y = bounds.getY();
				pg_height = bounds.getHeight();
			}
		}

		getAnnotation().setBounds(pg_x, pg_y, pg_width, pg_height);
		((AbstractWidget) getEditorState()).updateOffsets();
		updateBounds();
	}

	/*
	 * Only hiding is passed on here; showing the editor goes through
	 * setVisibleDirect.
	 */
	public void setVisible(boolean b) {
		if (!b)
			setVisibleDirect(b);
	}

	public void setVisibleDirect(boolean b) {
		super.setVisible(b);
	}

	// Places the editor inside the annotation's border.
	public void updateBounds() {
		double pad = getAnnotation().getBorderWidth() * getEditorState().getEffectiveScale();
		int roundPad = (int) Math.round(pad);
		// For example, a border of 1.5 at scale 2 gives pad 3, so x and y shift by 3 and the size
		// shrinks by 7.
		int fPad = (int) Math.floor(2 * pad) + 1; // add one extra pixel

		int width = getEditorState().getWidth() - fPad;
		int height = getEditorState().getHeight() - fPad;

		setLocation(getEditorState().getX() + roundPad, getEditorState().getY() + roundPad);
		setSize(new Dimension(width, height));
	}

	@Override
	public void onEditDone() {
		// Guards against re-entry, since a focus loss can arrive after editing has already ended.
		if (!isAutoSize()) // Return if not in edit mode
			return;

		setAutoSize(false);
		setEditorFocus(true);
		removeDocListener();

		String newText = getText();
		try {
			AddAnnotationCommand acmd = new AddAnnotationCommand(getAnnotation(), newText, originalText, originalBounds);
			acmd.setName(MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), getAnnotation().defaultSubject()));

			// Deleting or emptied content applies directly, bypassing the undo manager; only a
			// text change goes through undo.
			if (deleting || StringUtil.isEmpty((Object) getAnnotation().getContents())) {

				acmd.execute();

				if (deleting) {
					((NotesViewer) getEditorState().getDocumentModel()).getUndoManager().record(acmd);

					((NotesViewer) getEditorState().getDocumentModel()).getSidebar().refresh();

					// The flag is cleared only after the deletion has been recorded in the
					// sidebar.
					deleting = false;
				}
			} else if (newText != null && !newText.equals(originalText)) {
				((NotesViewer) getEditorState().getDocumentModel()).getUndoManager().execute(acmd);

			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		// Give the focus back to the document panel
		((DocumentPanel) getEditorState().getDocumentModel().getRootPane().getContentPane()).grabFocus();

		setVisible(false);

		// the typewriter hid itself behind its editor; it shows its text again
		((AbstractWidget) getEditorState()).getAnnotation().updateVisibility(true);
		((AbstractWidget) getEditorState()).getAnnotation().setModified(true);
		getEditorState().repaint();
	}

	// Builds the text attributes from the annotation's font settings.
	@Override
	public SimpleAttributeSet createAttributes() {
		SimpleAttributeSet sas = new SimpleAttributeSet();

		Annotation annot = (Annotation) ((AbstractWidget) getEditorState()).getAnnotation();

		FontFamilyUtil font = annot.getFontInfo();

		StyleConstants.setFontFamily(sas, font.getFamily());
		XfaStyleUtil.setFontSize(sas, font.getSize());
		StyleConstants.setBold(sas, font.isBold());
		StyleConstants.setItalic(sas, font.isItalic());
		StyleConstants.setStrikeThrough(sas, annot.isStrikethrough());
		StyleConstants.setUnderline(sas, annot.isUnderline());
		StyleConstants.setForeground(sas, annot.getTextColor());
		// Bidi level 0 forces left-to-right layout.
		StyleConstants.setBidiLevel(sas, 0);

		return sas;
	}

	@Override
	public void scrollRectToVisible(Rectangle rectangle) {
		// Hidden editors do not scroll ancestors.
		if (isVisible()) {
			super.scrollRectToVisible(rectangle);
		}
	}
}

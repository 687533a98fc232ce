/*
 * In-place rich-text editor for an annotation widget, with the text style supplied by subclasses
 * through createAttributes. beginEditing records the original text and bounds, takes focus and
 * turns on the auto-size flag. Editing ends through lost focus, Escape or stopEditing, all of
 * which reach onEditDone. onEditDone records an undo command, writes the text into the annotation,
 * hides the editor and turns the flag off.
 */
package com.solvalio.editing;

import com.solvalio.annotation.DocumentActions;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.AnnotationCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageTransformListener;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

import javax.swing.JPopupMenu;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public abstract class TextAnnotationEditor extends FormTextEditor implements FocusListener, KeyListener, PageTransformListener {
	/**
	 * Captured by beginEditing and passed to the undo command, so undoing restores the text and
	 * size from before the edit.
	 */
	protected String originalText;
	protected Rectangle2D originalBounds;

	public TextAnnotationEditor(AbstractWidget wid) {
		super(wid);
		setTextMode(0);
		// createAttributes runs here, before any subclass constructor body, so overrides must not
		// rely on subclass fields.
		initEditor(wid, createAttributes());

		addFocusListener(this);
		addKeyListener(this);
	}

	public abstract SimpleAttributeSet createAttributes();

	public Annotation getAnnotation() {
		AbstractWidget w = (AbstractWidget) getEditorState();
		return (Annotation) w.getAnnotation();
	}

	protected AffineTransform createScaleTransform() {
		return AffineTransform.getScaleInstance(getEditorState().getZoom(), getEditorState().getZoom());
	}

	/**
	 * Places the editor inside the widget, inset by the padding plus twice the border width plus
	 * four times the intensity, all scaled by zoom. For example, padding 2, border 1, intensity 0
	 * and zoom 1.5 give an inset of 6 and a total shrink of 13, so a 200x100 widget gets a 187x87
	 * editor at (6,6).
	 */
	public void updateBounds() {
		Annotation annot = getAnnotation();
		int bw = (int) Math.round((annot.getTextPadding() + annot.getBorderWidth() + annot.getBorderWidth()
				+ annot.getBorderIntensity() * 4.0) * getEditorState().getZoom());
		int tw = (int) Math.floor(2.0 * ((annot.getTextPadding() + annot.getBorderWidth() + annot.getBorderWidth()
				+ annot.getBorderIntensity() * 4.0) * getEditorState().getZoom())) + 1;
		int w = getEditorState().getWidth() - tw;
		int h = getEditorState().getHeight() - tw;
		Dimension d = new Dimension(w, h);
		setLocation(bw, bw);
		setSize(d);

	}

	/**
	 * The original text and bounds are captured before the editor is shown or resized.
	 * setAutoSize(true) marks the edit as active, which onEditDone requires.
	 */
	public void beginEditing() {
		setEditorFocus(false);
		originalText = getAnnotation().getContents();
		originalBounds = getParentBounds();

		updateCursor();

		setVisible(true);
		updateBounds();
		grabFocus();
		setAutoSize(true);
		getEditorState().repaint();
		requestFocus();
		firePropertyChange("isEditing", false, true);
	}

	public void setFontSize(float fontSz) {
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		XfaStyleUtil.setFontSize(attrSet, fontSz);

		StyledDocument doc = (StyledDocument) getDocument();
		// The range runs one past the length to cover the final paragraph. Updating the input
		// attributes as well gives newly typed text the same size.
		doc.setParagraphAttributes(0, doc.getLength() + 1, attrSet, false);
		doc.setCharacterAttributes(0, doc.getLength() + 1, attrSet, false);
		StyledEditorKit k = (StyledEditorKit) getEditorKit();
		k.getInputAttributes().addAttributes(attrSet);
	}

	/**
	 * false makes the main panel unfocusable and excludes this editor from the glass-pane overlay;
	 * true undoes both.
	 */
	protected void setEditorFocus(boolean focus) {
		DocumentActions.getClipboard((NotesViewer)getEditorState().getViewer()).getMainPanel().setFocusable(focus);
		if (!focus) {
			((OverlayPanel) getEditorState().getViewer().getRootPane().getGlassPane()).setExcludedComponent(this);
		}else{
			((OverlayPanel) getEditorState().getViewer().getRootPane().getGlassPane()).setExcludedComponent((FormTextEditor)null);
		}
	}

	protected Rectangle2D getParentBounds() {
		return getParent().getBounds();
	}

	/**
	 * Hook that lets subclasses supply their own undo command.
	 */
	protected AnnotationCommand createEditCommand(Annotation annot, String text, String originalText, Rectangle2D originalBounds) {
		return new AnnotationCommand(annot, text, originalText, originalBounds);
	}

	@Override
	public void onEditDone() {
		// The auto-size flag is cleared at the end, so a repeated call, such as Escape followed by
		// lost focus, does nothing.
		if (isAutoSize()) {
			setEditorFocus(true);

			// Detaching the document listener first stops further resize callbacks while the edit
			// is ending.
			removeDocListener();
			String text = getText();

			// No undo entry is made when the text is unchanged, or when both the old text and the
			// new text, once its XFA markup is flattened to plain text, are empty.
			if (text != null && !text.equals(originalText)
					&& !(StringUtil.isEmpty(originalText) && StringUtil.isEmpty(XfaConverter.xfaToFlat(text)))) {
				try {
					AnnotationCommand command = createEditCommand(getAnnotation(), text, originalText, originalBounds);
					command.setName(MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), getAnnotation().defaultSubject()));

					UndoManager u = ((NotesViewer) getEditorState().getViewer()).getUndoManager();
					u.execute(command);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}

			if (this != null) {
				((DocumentPanel) getEditorState().getViewer().getRootPane().getContentPane()).grabFocus();
				setVisible(false);

				// The annotation is still written on any text change, even when the undo entry was
				// skipped.
				if (text != null && !text.equals(originalText)) {
					try {
						applyText();
					} catch (PDFException e) {
						if (LicenseValidator.isDebugEnabled())
							e.printStackTrace();
					}
				}
			}
			setAutoSize(false);
			getEditorState().repaint();
			firePropertyChange("isEditing", true, false);
		}
	}

	protected void saveText(String text) {
		getAnnotation().setContents(text);
	}

	@Override
	public void focusGained(FocusEvent arg0) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// Temporary focus losses and events from other components are ignored; a permanent move to
		// another component ends the edit.
		if (fe.isTemporary() || (this != null && fe.getSource() != this)){
			return;
		}
		if (this != null && fe.getOppositeComponent() != this){
			onEditDone();
		}
	}

	/**
	 * saveText is the overridable step that stores the text; the widget repaints afterward.
	 */
	public void applyText() throws PDFException {
		saveText(getText());
		getEditorState().repaint();
	}

	public void stopEditing() {
		onEditDone();
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// Escape ends the edit, returns focus to the document panel and selects this annotation in
		// the sidebar.
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			onEditDone();
			((DocumentPanel) getEditorState().getViewer().getRootPane().getContentPane()).grabFocus();
			((NotesViewer) getEditorState().getViewer()).getSidebar().select((AnnotationWrapper) getEditorState());
		}
	}

	@Override
	public void keyReleased(KeyEvent ke) {
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	@Override
	public void scaleChanging(double oldz, AffineTransform oldxfm) {
	}

	/**
	 * Zoom and rotation changes repaint the views.
	 */
	@Override
	public void scaleChanged(double oldz, AffineTransform oldxfm) {
		repaintViews();
	}

	@Override
	public void transformChanged(double rotation, AffineTransform xfm) {
		repaintViews();
	}

	/**
	 * The shared popup menu appears only while sidebar editing is enabled.
	 */
	public void showPopupMenu(MouseEvent e) {
		JPopupMenu popup = DocumentActions.getClipboard((NotesViewer)getEditorState().getViewer()).getPopupMenu();
		if (((NotesViewer)getEditorState().getViewer()).getSidebar().isEditingEnabled()) {
			popup.show(this, e.getX(), e.getY());
		}
	}
}

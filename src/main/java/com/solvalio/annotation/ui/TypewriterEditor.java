/*
 * Presents a typewriter text annotation on a page and swaps itself for a lazily created
 * TextAnnotationEditor2 while the text is edited. A double-click or drag state 3 calls showEditor.
 * showEditor inserts the text editor into the same parent after this component, loads the text
 * through reset, gives the editor focus and hides this component on the event queue. Losing the
 * highlight or pressing Escape ends editing through the editor's onEditDone. Mouse and key events
 * from the editor come back here because this class registers itself as their listener, so the
 * handlers check the event source.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.editing.TextAnnotationEditor2;
import com.solvalio.graphics.PdfPage;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.n.defaults.FreeTextDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.DocumentPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

public class TypewriterEditor extends AnnotationComponent implements AnnotationCapable, KeyListener, AnnotationEditor, Refreshable {
	private TextAnnotationEditor2  textEditor;
	private DragHandler editorHelper;

	public TypewriterEditor(Annotation annotation, Point2D position, PdfViewerPanel pdfViewoerPanel) {
		super(annotation, position, pdfViewoerPanel);

		// Keyboard input goes to the text editor, which showEditor focuses, rather than to this
		// component.
		setFocusable(false);

		editorHelper = new DragHandler(this, pdfViewoerPanel);
		editorHelper.attachListeners();
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		// finish editing once the component loses its highlight
		if (!highlighted && getTextEditor().isVisible()) {
			getTextEditor().onEditDone();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// For a popup trigger on the editor, nothing happens when the platform check reports the
		// editor enabled; otherwise this class shows the editor's popup. For an auto-size editor,
		// other presses are consumed and the base press handling is skipped.
		if (e.getSource() == getTextEditor() && e.isPopupTrigger()) {
			if (PlatformUtils.isTextComponentEnabled(getTextEditor()))
				return;
			else
				getTextEditor().showPopupMenu(e);
		} else if (getTextEditor().isAutoSize()) {
			e.consume();
		} else {
			super.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getTextEditor() && e.isPopupTrigger()) {
			if (PlatformUtils.isTextComponentEnabled(getTextEditor()))
				return;
			else
				getTextEditor().showPopupMenu(e);
		} else {
			super.mouseReleased(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a primary-button double-click on this component opens editing. It is refused
		// without edit permission or when the annotation has replies.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
			if (e.getSource() == getTextEditor()) {
				return;
			} 
			
			if (!PermissionChecks.canEditAnnotation(annotation, viewerPanel.getDocument()) || annotation.hasReplies()) {
				return;
			} else {
				showEditor();

				// Converts the click into editor coordinates so the caret lands under the pointer.
				// viewToModel gives -1 when no text position matches.
				Point p = SwingUtilities.convertPoint(this, e.getPoint(), getTextEditor());
				int position = getTextEditor().viewToModel(p);
				// no model position: put the caret at the start
				if (position == -1) {
					position = 0;
				} 
				getTextEditor().setCaretPosition(position);
			}
		}
	}

	
	@Override
	public int showDialog(Window parent, boolean adjust) {
		return showProperties(parent, adjust, false);
	}


	/**
	 * An auto-size edit in progress is ended before the dialog opens. With showBehaviors the plain
	 * Properties title is used.
	 */
	public int showProperties(Window parent, boolean adjust, boolean showBehaviors) {
		if (getTextEditor().isAutoSize()) {
			getTextEditor().onEditDone();
		}
		PropertiesDialog3 dl = new PropertiesDialog3();
		int page = 0;
		PdfPage pdfPage = (PdfPage) getPage();
		if (pdfPage != null) {
			page = pdfPage.getPageIndex();
		}
		return dl.showForAnnotation(parent, viewerPanel, page, adjust, (Annotation) annotation, getTextEditor(), showBehaviors, 
				showBehaviors ? NoteLabels.translator.getString("Properties") : Messages.Localizer.getString("Typewriter") + " - " + NoteLabels.translator.getString("AnnotationProperties")); 
	}

	@Override
	public Dimension getDefaultSize() {
		return new Dimension(50, 50);
	}

	@Override
	public void movePoints(int dx, int dy) {
		moveBy(dx, dy);
	}

	@Override
	public boolean handleDrag(int dragState, Point2D startPos, Point2D lastPos, Point2D currPos) {
		if (dragState == 0) {
			
			setBoundsWithScale((int) (currPos.getX()), (int) (currPos.getY()), getWidth(), getHeight(), viewerPanel.getScale() / 100d);
		} else if (dragState == 3) {
			// The mini toolbar flag is turned off while selecting and opening the editor, then
			// restored to its earlier value so the global setting is unchanged.
			boolean miniToolbarEnabled = AnnotationDefaults.isMiniToolbarEnabled();
			AnnotationDefaults.setMiniToolbarEnabled(false);
			viewerPanel.getAnnotationSelection().select(this);
			showEditor();
			AnnotationDefaults.setMiniToolbarEnabled(miniToolbarEnabled);
			getTextEditor().repaintViews();
		}
		return true;
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer dest, PageView pageView) {
		// Returns null when the deep copy fails. The clone starts at the origin and takes the
		// destination's zoom percentage divided by 100.
		PdfAnnotation duplicate = getAnnotation().copyDeep();
		if (duplicate != null) {
			TypewriterEditor clone = new TypewriterEditor((Annotation)duplicate, new Point2D.Double(0,0), dest);
			clone.setScale(dest.getScale() / 100.0);
			return clone;
		}
		return null;
	}

	/**
	 * The text editor of this typewriter annotation.
	 */
	@Override
	public TextAnnotationEditor2 onEditDone() {
		return getTextEditor();
	}

	@Override
	public TextAnnotationEditor2 getTextEditor() {
		// Created on first access, so the listeners, scale listener and platform setup are
		// registered only once.
		if (textEditor == null) {
			textEditor = new TextAnnotationEditor2(this);

			textEditor.addMouseListener(this);
			textEditor.addKeyListener(this);

			addScaleListener(textEditor);
			
			PlatformUtils.configureTextComponent(textEditor, true, false, true);
		}

		return textEditor;
	}

	@Override
	public void onChanged(boolean deleting) {
		getTextEditor().setDeleting(deleting);
	}

	@Override
	public void setScale(double zoom) {
		super.setScale(zoom);

		// The editor bounds follow every zoom change. A focused editor is also moved to the
		// transformed model bounds and redrawn.
		getTextEditor().updateBounds();

		if (getTextEditor().hasFocus()) {
			Rectangle bounds = getTransform().createTransformedShape(getModelBounds()).getBounds();
			textEditor.setLocation(bounds.getLocation());
			textEditor.repaintViews();
		}
	}

	@Override
	public void updateOffsets() {
		super.updateOffsets();
		updateTransform();
	}

	private void showEditor() {
		// Added to the parent only once, right after this component, or appended when this
		// component is not found. Requires a parent.
		if (getTextEditor().getParent() == null) {
			int index = findEditorIndex();
			if (index == -1) {
				getParent().add(getTextEditor());
			} else {
				getParent().add(getTextEditor(), index + 1);
			}
		}

		reset();
		getTextEditor().addDocListener();
		getTextEditor().setVisibleDirect(true);
		getTextEditor().grabFocus();
		// Hiding is deferred to the event queue, after the editor has been added and focused.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// hide this component later, on the event queue
				TypewriterEditor.this.setVisible(false);
			}
		});
		getTextEditor().repaintViews();
		getTextEditor().beginEditing();
	}

	@Override
	public void reset() {		
		Annotation annot = (Annotation)getAnnotation();
		// Line breaks are normalised, so "a\r\nb" becomes "a\nb"; empty or missing text is passed
		// on as null.
		String text = StringUtil.asString((Object)annot.getPlainText());
		if (text != null && text.length() > 0) {
			// normalize line separators to "\n"
			text = text.replaceAll("\r\n", "\n");
		} else {
			text = null;
		}
		TextAnnotationEditor editor = getTextEditor();
		editor.setTemplate(annot);
		editor.setText(text);
	}

	/**
	 * Identity search of the parent's children; gives -1 when this component is absent.
	 */
	private int findEditorIndex() {
		for (int i = 0; i < getParent().getComponentCount(); i++) {
			if (getParent().getComponent(i) == this) { return i; }
		}
		return -1;
	}

	@Override
	protected void refreshAppearance() {
		// Reloads the text before repainting so the editor matches the annotation.
		reset();
		getTextEditor().repaintViews();
		super.refreshAppearance();
	}

	@Override
	public void keyPressed(KeyEvent ev) {
		// Escape ends editing and returns focus to the document panel. An annotation with empty
		// text is discarded; otherwise it stays selected.
		if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
			
			getTextEditor().onEditDone();
			((DocumentPanel)getDocumentModel().getRootPane().getContentPane()).grabFocus();
			
			if (StringUtil.isEmpty((Object) getTextEditor().getAnnotation().getPlainText()))
				getDocumentModel().getAnnotationSelection().discard(this);
			else
				getDocumentModel().getAnnotationSelection().select(this);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public int getType() {
		return FreeTextDefaults.getLayoutMode();
	}
	
	@Override
	public void setEditorFontSize(float fontSize){
		getTextEditor().setFontSize(fontSize);
	}
}

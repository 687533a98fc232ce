/*
 * Edits a form text field in place. On demand the widget builds an overlay, a scroll pane wrapping
 * a form text editor, and keeps it on the field's screen bounds. A press outside the overflow
 * triangle creates the overlay and passes a copy of the press on to the editor. activate registers
 * the widget with the editor as a listener whose document callbacks recompute text runs, and
 * deactivate removes it. onActivate loads the field's current value into the editor and
 * onDeactivate writes the editor text back. Losing focus outside the editor/overlay pair
 * deactivates, commits the field and runs focus-lost scripts; Tab and Shift-Tab move focus instead
 * of being typed.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.AnnotationShape;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.XfaFontDocument;
import com.solvalio.pdf.form.field.FieldListener;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class TextFieldWidget extends WidgetComponent implements FieldListener, DocumentListener {

	// Text field's text component
	private FormTextEditor editor;
	private Boolean lastValue = null;

	public TextFieldWidget(FieldWidget fw, Point2D screenOffsets,
			ActionVisitor pActionVisitor) {
		super(fw, screenOffsets, pActionVisitor);

		// Only editable fields get the text cursor; others keep the inherited one.
		if (getWidgetModel().isEditAllowed()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	@Override
	public Cursor getCursor() {
		// Hand-cursor mode shows the default arrow; otherwise editable fields show the text
		// cursor.
		if (isHandCursorActive()) {
			return createDefaultCursor();
		} else if (getWidgetModel().isEditAllowed()) {
			return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		} else {
			return super.getCursor();
		}
	}

	public void resetView() {
		// Clearing the overlay makes the next getOverlay build a fresh scroll pane and editor.
		overlayComponent = null;
	}

	/**
	 * Gets the edit component for a text field (scroll pane + text editor)
	 */
	@Override
	public JComponent getOverlay() {
		// The first call builds and attaches the overlay; later calls only move it to the current
		// screen bounds, for example after a zoom.
		if (overlayComponent == null) {
			JComponent overlayComponent = createOverlay();
			attachOverlay(overlayComponent);
			this.overlayComponent = overlayComponent;
		} else {
			Rectangle screenBounds = getScreenBounds();
			overlayComponent.setBounds(screenBounds);
		}
		// editor is assigned inside createOverlay, so it exists by this point.
		editor.updateCursor();

		return overlayComponent;
	}

	public FormTextEditor getEditor() {
		return editor;
	}

	/**
	 * Make sure caret is visible
	 */
	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		// Deferred so the caret bounds are current; the overlay is a scroll pane whose view is the
		// editor.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// make sure caret is visible
				JScrollPane scrollPane = (JScrollPane) getOverlay();
				JViewport viewPort = scrollPane.getViewport();
				JTextComponent c = (JTextComponent) viewPort.getView();
				DefaultCaret caret = (DefaultCaret) c.getCaret();
				viewPort.scrollRectToVisible(caret.getBounds());
			}
		});
	}

	@Override
	public JComponent createOverlay () {
		FormTextEditor fte = new FormTextEditor(this) {
			public void paint(Graphics g) {
				// Keep the overlay on the field's current screen bounds
				TextFieldWidget.this.getOverlay().setBounds(TextFieldWidget.this.getScreenBounds());
				super.paint(g);
			}

			@Override
			public void commitEdit() {
				((WidgetComponent)getEditorState()).deactivate();
				try {
					((WidgetComponent)getEditorState()).getFieldActionHandler().commitField(((WidgetComponent)getEditorState()));
				} catch (Throwable e) {
					LicenseValidator.logThrowable(e);
				}
			}

			@Override
			public void onDocumentChanged() {
			}

			@Override
			public void onEditDone() {
				TextFieldWidget.this.deactivate();
			}

			@Override
			public Point getLocation() {
				// A file-select field reports the origin as its location.
				if (((com.solvalio.pdf.annotation.TextFieldWidget)((WidgetComponent)getEditorState()).getWidgetModel()).isFileSelect()) {
					return new Point(0, 0);
				} else {
					return super.getLocation();
				}
			}

			
		};
		fte.setPopupMode(1);
		if (((com.solvalio.pdf.form.field.TextFieldWidget)getFormField()).isRichText()) {
			fte.setTextMode(0);
		} else {
			fte.setTextMode(1);
		}
		
		// The editor gets the model's text attributes before its listeners are attached.
		fte.initEditor(this, ((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).createTextAttributes());
		fte.addKeyListener(this);
		// With traversal keys disabled, Tab reaches keyPressed, which moves focus itself.
		fte.setFocusTraversalKeysEnabled(false);
		fte.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		fte.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		fte.addFocusListener(this);
		// Each createOverlay call replaces the editor that getEditor, getValue and the activation
		// methods use.
		editor = fte;
		
		editor.setTemplate((AnnotationShape)getWidgetModel());

		JScrollPane etscp = new JScrollPane() {
			public void paint(Graphics g) {
				try {
					// Paints the field's cached appearance under the widget transform, then
					// restores the transform so the editor paints in its own coordinates.
					Graphics2D g2d = (Graphics2D) g;
					AffineTransform preTrans = g2d.getTransform();
					g2d.transform(TextFieldWidget.this.getTransform());
					((com.solvalio.pdf.annotation.TextFieldWidget)annotation).paintCached(g2d);
					g2d.setTransform(preTrans);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				super.paint(g);
			}

			public void revalidate() {
				super.revalidate();
				// The insets are padding and outline width scaled by zoom. When the normalized sum
				// of the model's three angle values is not a multiple of 180, the horizontal and
				// vertical insets swap; a sum of 90 swaps them and 180 does not.
				int px = (int) (((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).getPaddingX() * TextFieldWidget.this.getZoom());
				int py = (int) (getWidgetModel().getOutlineWidth() * TextFieldWidget.this.getZoom());
				if (StringUtil.normalizeDegrees(((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).getJoinStyle() + ((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).getDashPhase() + ((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).getRotation()) % 180 != 0) {
					int t = px;
					px = py;
					py = t;
				}

				setBorder(BorderFactory.createEmptyBorder(py, px, py, px));
			}
		};
		// The custom viewport also scrolls the enclosing component when its view scrolls.
		etscp.setViewport(new ScrollViewport());
		etscp.setViewportView(editor);
		etscp.getViewport().setOpaque(false);
		etscp.getViewport().setFocusable(false);
		etscp.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());
		// File-select fields never show a vertical scroll bar.
		if (((com.solvalio.pdf.annotation.TextFieldWidget)getWidgetModel()).isFileSelect()) {
			etscp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}

		((com.solvalio.pdf.form.field.TextFieldWidget) getWidgetModel().getField()).addFieldListener((FieldListener) this);
		configureEditor(fte);
		return etscp;
	}

	public void refreshEditor() {
		if (editor != null) {
			configureEditor(editor);
		}
	}
	
	private void configureEditor(FormTextEditor editor) {
		// Spell-check-style setup applies unless the field opts out; refreshEditor reapplies this
		// to the existing editor.
		if (!((com.solvalio.pdf.form.field.TextFieldWidget)getFormField()).isDoNotSpellCheck()) {
			DesktopUtil.configureTextComponent(editor, true, false, true);
		} else {
			DesktopUtil.resetTextComponent(editor);
		}
	}

	@Override
	public void onDeactivate(boolean print) throws PDFException {
		((com.solvalio.pdf.form.field.TextFieldWidget) getWidgetModel().getField()).setTextValue((String) getValue());
		// The parent repaints so the field's static appearance shows the new value.
		getParent().repaint();
	}

	@Override
	public Object getValue () {
		// Needs an overlay, since editor is null until createOverlay runs.
		return editor.getText();
	}

	@Override
	public void mousePressed (MouseEvent me) {
		// A press on the overflow triangle opens the popup instead of starting an edit.
		if (!isHandCursorActive() && isOverTriangle(me)) {
			showPopupAt(me.getX(), me.getY());
		} else {
			// Makes sure the editor exists; the press is copied with the editor as source and
			// delivered later, once activation has run.
			getOverlay();
			super.mousePressed(me);
			final MouseEvent e = new MouseEvent(editor, me.getID(),
					me.getWhen(), me.getModifiers(), me.getX(), me.getY(),
					me.getClickCount(), me.isPopupTrigger());

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					editor.processMouseEvent(e);
				}
			});
		}
	}

	@Override
	public void mouseMoved (MouseEvent me) {
		// Only an overflowing field switches to the arrow cursor over the triangle.
		if (!isHandCursorActive() && ((com.solvalio.pdf.annotation.TextFieldWidget) getWidgetModel()).checkOverflow()) {
			this.setCursor((isOverTriangle(me)) ? createDefaultCursor() : getCursor());
		}
		
		super.mouseMoved(me);
	}

	/**
	 * When we tab out of text field, need to pop edit mode up to caller
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Shift-Tab is checked before plain Tab because both share VK_TAB.
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			e.consume();
			getOverlay().transferFocusBackward();

		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			e.consume();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();

		}
	}

	@Override
	public void onActivate() throws PDFException {
		com.solvalio.pdf.form.field.TextFieldWidget field = (com.solvalio.pdf.form.field.TextFieldWidget) getWidgetModel().getField();
		// The field's current value is converted to a string before loading it into the editor.
		String value = StringUtil.asString((Object) field.getCurrentValue());
		
		//Unify the newline characters.
		if (!field.isRichText()) {
			value = normalizeNewlines(value);
		}
		
		editor.setText(value);
	}
	
	/**
	 * Converts "\r\n" and "\r" line endings to "\n".
	 */
	private String normalizeNewlines(String val) {
		// Returns the input unchanged when it is null, empty or has no carriage return.
		if (val == null || val.length() == 0 || val.indexOf('\r') == -1) {
			return val;
		}
		
		// "\r\n" is replaced first so each pair becomes one newline; the reverse order would give
		// two. Example: "a\r\nb\rc" becomes "a\nb\nc".
		val = val.replaceAll("\r\n", "\n");
		val = val.replaceAll("\r", "\n");

		return val;
	}

	@Override
	public void activate(boolean haveFocus) {
		super.activate(haveFocus);
		// editor is null when activation comes before any overlay was built.
		if (editor != null) {
			editor.addListener(this);
			editor.requestFocus();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (editor != null) {
			editor.removeListener(this);
		}
		lastValue = null;
	}

	/**
	 * Every document change recomputes text runs; the document is cast to XfaFontDocument.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.changedUpdate()");
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.insertUpdate()");

	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		((XfaFontDocument) e.getDocument()).computeRuns("FTCE.docListen.removeUpdate()");
	}

	/**
	 * After scrolling itself, the viewport shifts the rectangle by how far its view moved and asks
	 * the parent to scroll it as well. Example: if the view moved down 20 px, a rectangle at y 100
	 * is passed on at y 80.
	 */
	private class ScrollViewport extends JViewport {
		@Override
		public void scrollRectToVisible(Rectangle contentRect) {
			Point2D viewPosition = getViewPosition();
			super.scrollRectToVisible(contentRect);
			contentRect.y -= getViewPosition().getY() - viewPosition.getY();
			((JComponent)getParent()).scrollRectToVisible(contentRect);
		}
	}

	// Screen bounds of the field, widened by the vertical scroll bar when it is visible
	@Override
	public Rectangle getScreenBounds () {
		Rectangle2D.Double r = new Rectangle2D.Double();
		r.setRect(annotation.getBounds());

		// Bounds are made relative to origin, then mapped by the parent's transform when the
		// parent is zoomable, and by the widget's own transform otherwise.
		r.x -= (origin.getX());
		r.y -= (origin.getY());

		Rectangle baseRes;
		if (getParent() instanceof ZoomableComponent) {
			baseRes = (((ZoomableComponent)getParent()).getTransform()).createTransformedShape(r).getBounds();
		} else {
			baseRes = (getTransform().createTransformedShape(r)).getBounds();
		}
		if (overlayComponent != null && ((JScrollPane) overlayComponent).getVerticalScrollBar().isVisible()) {
			baseRes.setSize(baseRes.width + ((JScrollPane) overlayComponent).getVerticalScrollBar().getWidth(), baseRes.height);
		}
		return (baseRes);
	}

	@Override
	public void focusLost (FocusEvent fe) {
		// Since && binds tighter than ||, this holds when the active editor, or a widget without
		// one, loses permanent focus to something other than the overlay, or when the overlay
		// loses focus to something other than the editor.
		if (isActive() && !fe.isTemporary() && (editor == null || fe.getSource() == editor)
				&& fe.getOppositeComponent() != getOverlay()
				|| fe.getSource() == getOverlay() && fe.getOppositeComponent() != editor) {
			
			// The order is deactivate, then commit, then focus-lost scripts, then the field event.
			deactivate();
			try {
				getFieldActionHandler().commitField(this);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			runFocusLostScripts();
			if (getFormField() != null) {
				getFormField().fireEvent(1);
			}
		}
	}

	@Override
	public void notifyFlagsChanged() {
		hasNoOverlay();
	}

	@Override
	public void notifyOptionsChanged() {
}
	
	@Override
	public void repaint() {
		super.repaint();
	}
	
	@Override
	public void setHighlighted(boolean highlighted) {
		// Stores the flag and repaints at once.
		this.highlighted = highlighted;
		super.repaint();
	}
	

}

/*
 * Shows a signature form field and turns a single left click into signing an unsigned field, or
 * hands the click to a SignHandler when signing is not available or the field is already signed.
 * In form edit mode a press instead sets the signing flag and enables the click handler's handles;
 * while that flag is set, clicks and hover changes are ignored until an unhighlight or unhover
 * clears it. The static signingHandler, shared by all instances, takes over unsigned-field clicks
 * when set.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.EnabledDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.action.SignHandler;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.ThumbnailHost;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SignatureWidget extends com.solvalio.pdf.action.SignatureWidget implements AnnotationCapable, DialogOpener {
	/**
	 * Static, so one host serves every signature widget; when null, unsigned clicks sign through
	 * NotesViewer.signField.
	 */
	public static ThumbnailHost signingHandler = null;

	private PdfViewerPanel viewer;
	private DragHandler dragHandler;
	/**
	 * True while handles are enabled for signing; blocks clicks and hover changes and is cleared
	 * by any unhighlight or unhover.
	 */
	private boolean signing = false;
	
	public static void setThumbnailHost(ThumbnailHost p_signingHandler) {
		signingHandler = p_signingHandler;
	}
	
	public SignatureWidget(WidgetAnnotation annot, Point2D anchor, com.solvalio.viewer.PdfViewerPanel viewer) {
		super((FieldWidget) annot, anchor, viewer);
		this.viewer = viewer;
		
		dragHandler = new ClickHandler(this, viewer);
		dragHandler.initialize();
		dragHandler.attachListeners();
		dragHandler.showHandles();
		dragHandler.setHandlesEnabled(false);
		
		setFocusable(true);
	}

	@Override
	public Dimension getDefaultSize() {
		// No default size, type 0, not draggable, no dialog since open returns 0, no drag handling
		// and no copy.
		return null;
	}

	public boolean isDraggable() {
		return false;
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public void movePoints(int deltaX, int deltaY) {
		moveBy(deltaX, deltaY);
	}

	@Override
	public int showDialog(Window owner, boolean select) {
		return open(owner, select, false);
	}

	@Override
	public int open(Window owner, boolean select, boolean hidePageField) {
		return 0;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a single left click acts; while signing or in form edit mode the click is dropped,
		// since the press already started signing.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 1) {
			if (signing) {
				return;
			}
			
			if (isSigningMode()) {
				return;
			}

			// An annotation that is not a SignatureField, or a field of another type, throws
			// ClassCastException here.
			com.solvalio.pdf.form.field.SignatureWidget sigField = (com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField();
			if (!sigField.isSigned()) {
				// Signing in place needs signing enabled and a NotesViewer; otherwise SignHandler
				// handles the click at its coordinates.
				if (EnabledDefaults.isEnabled() && viewer instanceof NotesViewer) {
					if (signingHandler != null) {
						signingHandler.showOptions(getParentFrame(), viewer, sigField, false, false);
					} else {
						try {
							((NotesViewer) viewer).signField(sigField);
						} catch (PDFException e1) {
							MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ApplySignature"), e1.getMessage(), e1);
						}
					}
				} else {
					SignHandler action = new SignHandler();
					action.handleClick(this, e.getX(), e.getY(), sigField);
				}
				
			} else {
				SignHandler action = new SignHandler();
				action.handleClick(this, e.getX(), e.getY(), sigField);
			}
		}
	}
	
	/**
	 * Signing mode is the viewer's form edit mode: a press activates the handles of an unsigned
	 * field instead of signing it.
	 */
	private boolean isSigningMode() {
		return ClientProperties.isFormEditMode(getDocumentModel());
	}

	private Frame getParentFrame() {
		Window win = SwingUtilities.windowForComponent(this);
		// Null when the view is in no window or its window is not a Frame; the host then receives
		// null.
		if (win != null && win instanceof Frame) {
			return (Frame) win;
		}
		
		return null;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if (isSigningMode()) {
			startSigning();
			Rectangle rc = getBounds();
			rc.translate(getParent().getX(), getParent().getY());
			// pressedInView records whether the widget, shifted by its parent's offset, lies
			// wholly inside the visible view rect: bounds (10,10,50,20) under a parent at
			// (100,200) are tested as (110,210,50,20).
			pressedInView = (getDocumentModel().getScrollPane().getViewport().getViewRect().contains(rc));
		} else {
			super.mousePressed(e);
		}
	}
	
	public void startSigning() {
		
		// Signed fields never get handles, and a second call while signing changes nothing.
		if (!signing && !((com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField()).isSigned()) {
			dragHandler.setHandlesEnabled(true);
			signing = true;
		}
	}

	@Override
	public void paint(Graphics g) {
		Stroke old = ((Graphics2D) g).getStroke();
		super.paint(g);

		((Graphics2D) g).setStroke(old);
		paintChildren(g);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setCursor(getCursor());
		
		if (!signing) {
			if (isSigningMode()) {
				// setHovered(true) calls the base highlight directly, skipping this class's
				// setHighlighted, so hovering alone never enables handles.
				setHovered(true);
			} else {
				super.mouseEntered(e);
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!signing) {
			if (isSigningMode()) {
				setHovered(false);
			} else {
				super.mouseExited(e);
			}
		}
	}

	public void setHovered(boolean hovered) {
		if (!hovered) {
			dragHandler.setHandlesEnabled(hovered);
			signing = hovered;
		}
		
		super.setHighlighted(hovered);
	}
	
	@Override
	public void setHighlighted(boolean highlight) {
		
		// Unhighlighting always ends signing; highlighting starts it only in form edit mode on an
		// unsigned field, and otherwise leaves signing as it was.
		if (!highlight) {
			dragHandler.setHandlesEnabled(highlight);
			signing = highlight;
		} else if (isSigningMode() && !((com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField()).isSigned()) {
			dragHandler.setHandlesEnabled(highlight);
			signing = highlight;
		}
		
		super.setHighlighted(highlight);
	}


	@Override
	public Cursor getCursor() {
		if(signing || isSigningMode()) {
		    return createDefaultCursor();
		}
		
		return createHandCursor();
	}
	
	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pageView) {
		return null;
	}
	
	@Override
	public boolean handleDrag(int handle, Point2D originPos, Point2D delta, Point2D current) {
		return false;
	}
	
	@Override
	protected String getTooltipPrefix() {
		// The click-to-sign prefix shows only for a field without signature info while signing is
		// enabled.
		if (((com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField()).getSignatureInfo() == null && EnabledDefaults.isEnabled()) {
			return NoteLabels.translator.getString("ClickToSign") + " - ";
		} else {
			return "";
		}
	}
}

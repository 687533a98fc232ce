/*
 * Tracks hover and press state for a toggle-style form widget and turns a completed left-button
 * click into a call to the subclass's activate. The mouse handlers change state only when the
 * widget model is a field that allows editing, and each change is followed by a repaint so the
 * appearance can follow. Subclasses supply the on/off appearance through applyState and isChecked.
 * Losing focus ends editing, runs the focus-lost scripts and notifies the form field.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotation.FieldWidget;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class AnnotationFlags extends WidgetComponent {
	private boolean pressed;
	private boolean hovered;
	private String label = null;
	
	protected AnnotationFlags(FieldWidget field, Point2D loc, ActionVisitor v) {
		super(field, loc, v);
		hovered = false;
		pressed = false;
	}
	
	@Override
	public void mouseClicked(MouseEvent mouseevent) {

	}

	@Override
	public void mouseEntered(MouseEvent mouseevent) {
		super.mouseEntered(mouseevent);
		
		if (getWidgetModel().isField() && (getWidgetModel().isEditAllowed())) {
			hovered = true;
			repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent mouseevent) {
		super.mouseExited(mouseevent);
		
		if (getWidgetModel().isField() && (getWidgetModel().isEditAllowed())) {
			hovered = false;
			repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent mouseevent) {
		super.mousePressed(mouseevent);

		// Popup triggers and buttons other than the left one leave the pressed state alone; the
		// superclass still sees the press because it was called first.
		if (mouseevent.isPopupTrigger() || (mouseevent.getButton() != MouseEvent.BUTTON1))
			return;

		if (getWidgetModel().isField() && (getWidgetModel().isEditAllowed())) {
			pressed = true;
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent mouseevent) {
		
		// Unlike in the press handler, this early return also skips super.mouseReleased.
		if (mouseevent.isPopupTrigger() || (mouseevent.getButton() != MouseEvent.BUTTON1))
			return;

		if (getWidgetModel().isField() && (getWidgetModel().isEditAllowed())) {
			pressed = false;

			Point p = mouseevent.getPoint();
			// The bounds are inclusive, so a release exactly on the right or bottom edge still
			// activates; dragging off the widget before release only clears the pressed look.
			boolean insideWidget = p.x >= 0 && p.x <= getWidth() && p.y >= 0 && p.y <= getHeight();
			if (insideWidget) {
				activate();
			}

			repaint();
		}
		
		// Runs after activate, so the subclass has already changed state when the superclass
		// handles the release.
		super.mouseReleased(mouseevent);
	}

	public abstract void activate();

	/** Sets the widget's appearance to its checked or unchecked state. */
	public abstract void applyState(boolean checked);

	/** True while the widget shows its on (checked) state. */
	public abstract boolean isChecked();

	/** Same as isChecked. */
	public boolean isFlagSet() {
		return isChecked();
	}

	public void setHovered(boolean b) {
		hovered = b;
	}

	public boolean isHovered() {
		return hovered;
	}

	public void setPressed(boolean b) {
		pressed = b;
	}

	public boolean isPressed() {
		return pressed;
	}
	
	@Override
	public void onDeactivate(boolean siblings) throws PDFException {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Temporary focus changes are ignored.
		if (e.isTemporary()) {
			return;
		}
		
		// Only react when there is no overlay or the event comes from the overlay.
		if (getOverlay() == null || e.getComponent() == getOverlay()) {
			deactivate();
			
			runFocusLostScripts();
			
			if (getFormField() != null) {
				getFormField().fireEvent(1);		
			}
		}
	}

	public void setEditable(boolean b) {
	}

	public boolean isActive() {
		return false;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String s) {
		label = s;
	}
	
}

package com.solvalio.pdf.annotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * A small handle placed at a {@link CalloutAnnotation}'s anchor point that
 * tracks the mouse position in screen coordinates while it is dragged.
 * Paints itself as a small XOR rectangle.
 */
public class DragHandle extends JComponent implements MouseListener, MouseMotionListener
{
	/**
	 * The handle keeps this page view but never reads it itself; it is left for subclasses.
	 */
	protected com.solvalio.viewer.PdfViewerPanel page;

	/** Side length of the handle rectangle in pixels. */
	public final static int HANDLE_SIZE = 6; 
	/**
	 * Screen coordinates of the latest press or drag. It stays null until the first mousePressed,
	 * so dragTo must not run before a press.
	 */
	protected java.awt.Point dragOrigin;

	private CalloutAnnotation annotation;

	/**
	 * Creates a new drag handle for the given callout annotation.
	 *
	 * @param annot      The callout annotation the handle is attached to.
	 * @param nCursorId  The AWT cursor constant for this handle (e.g. Cursor.HAND_CURSOR).
	 * @param page       The page view containing the annotation.
	 */
	public DragHandle(CalloutAnnotation annot, int nCursorId, com.solvalio.viewer.PdfViewerPanel page)
	{
		this.annotation = annot;
		this.page = page;
		// The size is fixed at HANDLE_SIZE square, and the handle starts hidden so it paints
		// nothing until a caller shows it.
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(Cursor.getPredefinedCursor(nCursorId));
		setVisible(false);
		setFocusable(false);
		// This passes the current location back into setLocation, which leaves the position
		// unchanged; syncLocation sets the real position later.
		setLocation(getLocation());
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/** {@inheritDoc} Renders the handle in XOR mode only when visible. */
	@Override
	public void paint(Graphics g)
	{
		if (isVisible())
		{
			// The handle snaps to the anchor on every paint, so a location set elsewhere only
			// lasts until the next repaint.
			syncLocation();
			g.setXORMode(Color.white);
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/** Positions the handle at the annotation's current anchor point. */
	public void syncLocation()
	{
		// The anchor values are truncated to int, so an anchor at 10.9 places the handle at 10.
		super.setLocation((int) annotation.getRectInsets()[0], (int) annotation.getRectInsets()[1]);
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
	}

	@Override
	public void mouseEntered(MouseEvent ev) {
	}

	@Override
	public void mouseExited(MouseEvent ev) {
	}

	/** {@inheritDoc} Captures the drag origin in screen coordinates. */
	@Override
	public void mousePressed(MouseEvent ev)
	{
		// getLocationOnScreen throws IllegalComponentStateException if the component is not
		// showing on screen.
		java.awt.Point p = getLocationOnScreen();
		// ev.getPoint() returns a new Point, so translating it here does not change the event.
		dragOrigin = ev.getPoint();
		dragOrigin.translate(p.x, p.y);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) 
	{
		dragTo(e.getPoint());
	}

	/**
	 * Moves the stored drag position to the given mouse position, converted
	 * to screen coordinates.
	 *
	 * @param m  The current mouse position (component-local coordinates).
	 */
	protected void dragTo(java.awt.Point m)
	{
		java.awt.Point p = getLocationOnScreen();
		// This translates the caller's Point in place, so the caller's point ends up in screen
		// coordinates afterwards.
		m.translate(p.x, p.y);

		// Only the stored position is updated here; the component itself does not move.
		dragOrigin.x = m.x;
		dragOrigin.y = m.y;
	}

	@Override
	public void mouseMoved(MouseEvent e) 
	{
	}
}

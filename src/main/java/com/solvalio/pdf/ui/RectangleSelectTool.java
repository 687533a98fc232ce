/*
 * Base for overlay tools that let the user drag a rectangle over a viewer page and hand it to a
 * subclass. Activation registers the tool with the overlay and shows it. A left-button press
 * records the corners and the page under the pointer, drags move the end corner and repaint the
 * swept area in XOR, and the release passes the normalized rectangle to selectContent. The toPage
 * and toComponent helpers convert between overlay coordinates and the page's own space through the
 * page view's transform, for subclasses to use in selectContent.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public abstract class RectangleSelectTool extends BaseViewTool {
	/**
	 * Drag anchor and current corner in overlay coordinates; both are null before a press and
	 * after the selection is finished or cleared.
	 */
	protected Point startPoint, endPoint;

	/**
	 * Index of the page under the press, with -1 meaning no page; finishSelection gives up when it
	 * is still -1.
	 */
	protected int pageIndex = -1;
	/**
	 * Subtracted from the press point's y to form the start point, clamped at 0: with a value of 5
	 * and a press at y=3 the start is y=0.
	 */
	protected int topOffset = 0;

	/**
	 * When true, each drag scrolls the overlay so the current end point stays visible.
	 */
	protected boolean autoScroll = true;

	/**
	 * One-pixel stroke with a dash array of {1}, so the outline alternates one drawn and one
	 * skipped pixel.
	 */
	protected static BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1 }, 0);

	/**
	 * Title of the error dialog shown when selectContent throws.
	 */
	protected abstract String getToolTitle();
	
	@Override
	public void activate(PdfViewerPanel pdfViewer, OverlayPanel overlayPanel) {
		super.activate(pdfViewer, overlayPanel);
		
		viewer.getContextMenus().reset();
		// TextSelectionTool subclasses leave the overlay cursor as it is; all other tools get a
		// crosshair.
		if (!(this instanceof TextSelectionTool)) {
			overlay.setCursor(OverlayPanel.CROSSHAIR_CURSOR);
		}
		overlay.setTool(this);
		overlay.setVisible(true);
		// Focus is needed for the overlay to receive key presses such as Escape.
		overlay.grabFocus();
	}

	@Override
	public void cancelSelection() {
		overlay.setVisible(false);
		// The cast selects the DrawingTool overload of setTool for the null argument.
		overlay.setTool((DrawingTool) null);
		ViewerActions.refresh(viewer);
	}

	@Override
	public void dragSelection(MouseEvent e) {
		// Drags with no recorded press are ignored.
		if (startPoint == null)
			return;
		
		// If the press was not on a page, each drag position is tried until one lands on a page.
		if (pageIndex == -1)
			pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());

		// The old corner is kept so the repainted area covers both the old and the new outline:
		// start (10,10), old end (50,40), new end (30,60) repaint x 10..50, y 10..60.
		int oldX = endPoint.x;
		int oldY = endPoint.y;

		endPoint.x = e.getX();
		endPoint.y = e.getY();

		int l1, t1, r1, b1;
		l1 = Math.min(Math.min(startPoint.x, endPoint.x), oldX);
		t1 = Math.min(Math.min(startPoint.y, endPoint.y), oldY);
		r1 = Math.max(Math.max(startPoint.x, endPoint.x), oldX);
		b1 = Math.max(Math.max(startPoint.y, endPoint.y), oldY);

		// The +1 includes the right and bottom edge pixels of the outline.
		overlay.paintImmediately(l1, t1, r1 - l1 + 1, b1 - t1 + 1);
		if (autoScroll)
			overlay.scrollRectToVisible(new Rectangle(endPoint.x, endPoint.y, 1, 1));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms differ in which
		// event carries it.
		if (e.isPopupTrigger())
			showPopupMenu(e);
		else if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
			beginSelection(e);
		}
	}

	protected void beginSelection(MouseEvent e) {
		endPoint = new Point(e.getPoint());
		// The end point copies the press, while the start point is moved up by topOffset.
		startPoint = new Point(endPoint.x, Math.max(endPoint.y - topOffset, 0));
		pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
	}

	@Override
	public void handleKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancelSelection();
	}

	@Override
	public void handleKeyReleased(KeyEvent e) {
		// Nothing
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Nothing
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Nothing
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Nothing
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Nothing
	}

	protected void showPopupMenu(MouseEvent e) {
		if (viewer != null) {
			viewer.getContextMenus().getPopupMenu().show(overlay, e.getX(), e.getY());
		}
	}

	@Override
	public void paintSelection(Graphics2D g2d) {
		if (startPoint == null || endPoint == null)
			return;

		// XOR against white draws the outline by inverting what is under it; setPaintMode restores
		// normal drawing for later painting with the same Graphics.
		g2d.setXORMode(Color.WHITE);
		g2d.setStroke(dashStroke);
		// The corners are normalized so dragging up or left works: start (50,40) and end (10,10)
		// give x=10, y=10, width 40, height 30.
		g2d.drawRect(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y), Math.abs(endPoint.x - startPoint.x), Math.abs(endPoint.y - startPoint.y));
		g2d.setPaintMode();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			showPopupMenu(e);
		else if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
			finishSelection(e);
		}
	}

	/**
	 * Without a page or both corners, the outline is only erased.
	 */
	protected void finishSelection(MouseEvent e) {
		if (pageIndex == -1 || endPoint == null || startPoint == null) {
			clearSelection();
			return;
		}
		
		try {
			// extend is true when Ctrl or the platform's menu shortcut key is held.
			Rectangle repaint = selectContent(viewer.getDocument().getIPage(pageIndex), 
											  viewer.getPageView(pageIndex + 1),
											  new Rectangle2D.Double(Math.min(startPoint.x, endPoint.x),
													  				 Math.min(startPoint.y, endPoint.y),
													  				 Math.abs(endPoint.x - startPoint.x),
													  				 Math.abs(endPoint.y - startPoint.y)),
													  				 					e.isControlDown() || (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			repaintSelection(repaint);
		} catch (PDFException e1) {
			// On failure the error is shown under the tool title and the outline is erased.
			MessageDialog2.showErrorWithException(viewer, getToolTitle(), e1.getMessage(), e1);
			clearSelection();
		}
	}

	/**
	 * The repaint is queued before the points are cleared, so when it runs paintSelection draws
	 * nothing and the outline disappears.
	 */
	protected void clearSelection() {
		if (endPoint != null && startPoint != null) {
			Rectangle repaint = new Rectangle(endPoint);
			repaint.add(startPoint);
			repaint.grow(1, 1);
			
			overlay.repaint(repaint);
			startPoint = null;
			endPoint = null;
		}
	}

	protected void repaintSelection(Rectangle extra) {
		if (startPoint != null && endPoint != null) {
			Rectangle2D.Double selection = new Rectangle2D.Double(Math.min(startPoint.x, endPoint.x),
					  								   Math.min(startPoint.y, endPoint.y),
					  								   Math.abs(endPoint.x - startPoint.x),
					  								   Math.abs(endPoint.y - startPoint.y));
			// Points are cleared before paintImmediately so the outline is not drawn again; extra,
			// when not null, widens the repainted area.
			startPoint = null;
			endPoint = null;
			Rectangle paint = selection.getBounds();
			paint.grow(1, 1);
			if (extra != null)
				paint = paint.union(extra);
			overlay.paintImmediately(paint);
		}
		
	}

	/**
	 * selection is in overlay coordinates; the returned rectangle, or null, is added to the area
	 * repainted afterwards.
	 */
	abstract protected Rectangle selectContent(IPDFPage page, JComponent pageComp, Rectangle2D selection, boolean extend) throws PDFException;

	/**
	 * Subtracts the page component's position, applies the inverse page transform and takes the
	 * bounding box; if the transform has no inverse the stack trace is printed and the input is
	 * returned unchanged.
	 */
	protected Rectangle2D toPageSpace(IPDFPage pdfPage, JComponent pageComp, Rectangle2D selection) {
		Rectangle2D.Double ds = new Rectangle2D.Double(selection.getX(), selection.getY(), selection.getWidth(), selection.getHeight());

		ds.x -= pageComp.getX();
		ds.y -= pageComp.getY();

		// pageComp must be a PageView, otherwise this cast throws.
		AffineTransform at = ((PageView) pageComp).getPageTransform();

		try {
			return at.createInverse().createTransformedShape(ds).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

		return selection;
	}

	protected Rectangle2D toPageSpaceRotated(IPDFPage pdfPage, JComponent pageComp, Rectangle2D selection) {
		Rectangle2D.Double ds = new Rectangle2D.Double(selection.getX(), selection.getY(), selection.getWidth(), selection.getHeight());

		ds.x -= pageComp.getX();
		ds.y -= pageComp.getY();

		AffineTransform at = ((PageView) pageComp).getPageTransform();
		int rot = pdfPage.getPageRotation();
		
		// Rotate the page transformation matrix to get the new page space
		try {
			// The page transform is concatenated with the rotation built from the page rotation in
			// radians and its display size before inverting.
			at.concatenate(StringUtil.createRotation(Math.toRadians(rot), pdfPage.getDisplayWidth(), pdfPage.getDisplayHeight()).transform);
			return at.createInverse().createTransformedShape(ds).getBounds2D();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

		return selection;
	}

	protected Rectangle2D toComponentSpace(JComponent pageComp, Rectangle2D selection) { 
		// Maps a page-space rectangle into page component coordinates; no component offset is
		// added, so the result is not in overlay coordinates.
		return ((PageView) pageComp).getPageTransform().createTransformedShape(selection).getBounds2D();
	}

	protected Point2D toPagePoint(IPDFPage pdfPage, JComponent pageComp, Point pnt) {
		// Point version of toPageSpace; the point is transformed in place and returned only offset
		// by the component position if the transform has no inverse.
		Point2D.Double pt = new Point2D.Double(pnt.x - pageComp.getX(), pnt.y - pageComp.getY());
		AffineTransform at = ((PageView) pageComp).getPageTransform();

		try {
			return at.createInverse().transform(pt, pt);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

		return pt;
	}

	protected AffineTransform getPageTransform(IPDFPage pdfPage, JComponent pageComp) {
		// Translation by minus the component position, then preConcatenate applies the inverse
		// page transform after it; without an inverse only the translation remains.
		AffineTransform at = new AffineTransform(1, 0, 0, 1, -pageComp.getX(), -pageComp.getY());
		try {
			at.preConcatenate(((PageView) pageComp).getPageTransform().createInverse());
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}

		return at;
	}

	@Override
	public boolean isSelecting() {
		// True from a press until the selection is finished or cleared.
		if (startPoint != null)
			return true;
		
		return false;
	}
}

/*
 * Draws a rubber-band box over the viewer and selects the visible annotation widgets it touches. A
 * press records startPoint and the page beneath it in content-pane coordinates. Drags grow a
 * dashed, XOR-drawn panel in the layered pane's drag layer. The release removes the panel,
 * converts its bounds into the page view, and passes the intersecting widgets, sorted by a
 * corner-distance comparator, to the sidebar. startPoint, lastPoint and pageIndex carry state
 * between these calls, and drags do nothing until a press has set startPoint.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.BaseViewTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MarqueeSelectTool extends BaseViewTool {
	/**
	 * A one-pixel line whose dash array of {1} alternates one pixel drawn with one pixel skipped.
	 */
	protected static BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 1, 
			new float []{1}, 0); 
	
	private NotesViewer viewer;

	private JPanel selectionBox;
	
	protected Point startPoint;
	protected Point lastPoint;
	
	/**
	 * -1 means no page is known yet; dragSelection fills it in from the drag point, and
	 * mouseReleased selects nothing while it stays negative.
	 */
	protected int pageIndex = -1;

	public MarqueeSelectTool(NotesViewer viewer, OverlayPanel overlay) {
		this.viewer = viewer;
		
		selectionBox = new JPanel() {
			@Override
			public void paint(Graphics g) {
				Graphics2D g2d = (Graphics2D)g;
				// XOR painting inverts pixels against white instead of overwriting them;
				// setPaintMode afterwards returns the Graphics to normal painting.
				g2d.setXORMode(Color.white);
				
				g2d.setStroke(dashedStroke);
				// The minus one keeps the right and bottom edges inside the panel's bounds.
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g2d.setPaintMode();
			}
		};
		selectionBox.setOpaque(false);
	}

	/**
	 * Routes press, drag and release by event ID; any other event type is ignored.
	 */
	public void dispatchMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			mousePressed(e);
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			dragSelection(e);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			mouseReleased(e);
		}
	}

	@Override
	public void paintSelection(Graphics2D g2) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		attach(viewer, (OverlayPanel) viewer.getRootPane().getGlassPane());
		// The press point and all later points are kept in content-pane coordinates, the space the
		// box bounds use until mouseReleased converts them.
		startPoint = new Point(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), viewer.getRootPane().getContentPane()));
		lastPoint = new Point(startPoint);
		pageIndex = viewer.pageIndexAt(startPoint.x, startPoint.y);
		
		//collapse the selection box to hide it
		selectionBox.setBounds(0, 0, 0, 0);
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// select the visible annotations intersecting the selection box,
		// nearest to the mouse point first
		Rectangle selectionBounds = selectionBox.getBounds();
		viewer.getRootPane().getLayeredPane().remove(selectionBox);
		viewer.getRootPane().getLayeredPane().repaint();
		
		// The box is collapsed to zero size on press, so it fails this test unless a drag grew it.
		// A plain click therefore selects nothing and can fall through to the popup check.
		if (pageIndex >= 0 && selectionBounds.getWidth() > 0 && selectionBounds.getHeight() > 0) {
			// getPageView is passed pageIndex plus one, one above the index that pageIndexAt
			// returned.
			PageView pv = viewer.getPageView(pageIndex + 1);
			selectionBounds = SwingUtilities.convertRectangle(viewer.getRootPane().getContentPane(),
					selectionBounds, pv);
			Point mousePoint = SwingUtilities.convertPoint(viewer.getRootPane().getContentPane(), e.getPoint(), pv);

			Vector selectedAnnots = new Vector();

			for (int i = 0; i < pv.getComponentCount(); i++) {
				Component comp = pv.getComponent(i);
				if ((comp instanceof AbstractWidget) && comp.isVisible()) {
					if (selectionBounds.intersects(comp.getBounds())) {
						selectedAnnots.add(comp);
					}
				}
			}

			Collections.sort(selectedAnnots, new PointDistanceComparator(mousePoint));

			if (selectedAnnots.size() > 0) {
				// The typed toArray needs every collected widget to also be an AnnotationWrapper;
				// otherwise it throws ArrayStoreException.
				AnnotationWrapper[] annots = (AnnotationWrapper[])selectedAnnots.toArray(new AnnotationWrapper[0]);

				viewer.getSidebar().selectAnnotations(annots);
			}
		} else if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
		viewer.getRootPane().getContentPane().requestFocusInWindow();
	}

	private void showPopupMenu(MouseEvent e) {
		viewer.getEditToolbar().getDocumentModel().getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
		// Clearing startPoint makes dragSelection return early until the next press sets it again.
		startPoint = null;
	}

	private class PointDistanceComparator implements Comparator {
		private Point point = null;

		public PointDistanceComparator(Point p) {
			this.point = p;
		}

		@Override
		public int compare(Object o1, Object o2) {
			if ((o1 instanceof Component) && (o2 instanceof Component)) {
				Rectangle r1 = ((Component) o1).getBounds();
				Rectangle r2 = ((Component) o2).getBounds();

				// Each distance is the smallest of the four corner distances from the point, so a
				// widget counts as near when any one of its corners is near.
				Double d1 = Math.min(
						Math.min(
								Math.min(point.distance(r1.getMinX(), r1.getMinY()),
										point.distance(r1.getMinX(), r1.getMaxY())),
										point.distance(r1.getMaxX(), r1.getMinY())), 
										point.distance(r1.getMaxX(), r1.getMaxY()));

				Double d2 = Math.min(
						Math.min(
								Math.min(point.distance(r2.getMinX(), r2.getMinY()),
										point.distance(r2.getMinX(), r2.getMaxY())),
										point.distance(r2.getMaxX(), r2.getMinY())), 
										point.distance(r2.getMaxX(), r2.getMaxY()));

				return d2.compareTo(d1);
			}

			return -1;
		}
	}

	/**
	 * Resizes the marquee selection box while the mouse is dragged.
	 * 
	 * @param e
	 */
	@Override
	public void dragSelection(MouseEvent e) {
		if (startPoint == null)
			return;
		Point endPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), viewer.getRootPane().getContentPane());
		
		if (selectionBox.getParent() == null) {
			viewer.getRootPane().getLayeredPane().add(selectionBox, JLayeredPane.DRAG_LAYER);
		}

		// determine the page if it is not known yet
		if (pageIndex == -1) {
			// If the press found no page, each drag retries at its end point until a page is
			// found.
			pageIndex = viewer.pageIndexAt(endPoint.x, endPoint.y);
		}
		
		int prevMaxX = lastPoint.x;
		int prevMaxY = lastPoint.y;
		
		//apply new end point
		lastPoint.x = endPoint.x;
		lastPoint.y = endPoint.y;
		
		//compute new rectangle position
		int minx = Math.min(startPoint.x, lastPoint.x);
		int miny = Math.min(startPoint.y, lastPoint.y);
		int maxx = Math.max(startPoint.x, lastPoint.x);
		int maxy = Math.max(startPoint.y, lastPoint.y);

		selectionBox.setBounds(minx, miny, maxx - minx, maxy - miny);
		
		//repaint the area covered by the new box and the previous end point
		JLayeredPane lpane = viewer.getRootPane().getLayeredPane();
		// The repainted region is the union of the new box and the previous end point; because
		// both boxes share startPoint, it covers the old box too. Example: start (50,40), previous
		// end (70,60) and new end (30,90) give the box (30,40,20,50) and the repaint
		// (30,40,40,50).
		lpane.paintImmediately(Math.min(minx, prevMaxX), Math.min(miny, prevMaxY), 
				Math.max(maxx, prevMaxX) - Math.min(minx, prevMaxX), Math.max(maxy, prevMaxY) - Math.min(miny, prevMaxY));
		
		// Scrolls the layered pane so the current drag point stays in view.
		lpane.scrollRectToVisible(new Rectangle(lastPoint.x, lastPoint.y, 1, 1));
	}

	@Override
	public void cancelSelection() {
		// Removes the box without selecting anything; startPoint, lastPoint and pageIndex are left
		// as they are.
		viewer.getRootPane().getLayeredPane().remove(selectionBox);
		viewer.getRootPane().getLayeredPane().repaint();
	
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	public boolean allowsToolSwitch() {
		return false;
	}

	@Override
	public String toString() {
		return "editobjects";
	}
}

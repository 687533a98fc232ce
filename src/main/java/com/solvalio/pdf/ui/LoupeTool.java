package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.CrossIcon;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * Magnifier tool. A CornerHandles window on a page marks the region that the LoupeTool2 dialog
 * shows enlarged. When the viewer holds the SyncViewer and SyncLoupeTool client properties, the
 * other loupe follows this one's page, bounds, opening and closing.
 */
public class LoupeTool extends BaseViewTool implements PropertyChangeListener {
	/**
	 * defaultBounds is the window at 100% zoom; updateSize scales it by the viewer zoom. At UI
	 * scale 1 and 200% zoom, 160x80 becomes 320x160, inflated to 326x166. loupeSize is the dialog
	 * panel size and does not follow zoom.
	 */
	private static final Rectangle defaultBounds = new Rectangle((int) (160 * PlatformUtils.getUiScale()), (int) (80 * PlatformUtils.getUiScale()));
	private static final Dimension loupeSize = new Dimension((int) (320 * PlatformUtils.getUiScale()), (int) (160 * PlatformUtils.getUiScale()));

	/**
	 * The size is computed only when the window is first placed, so later placements keep a size
	 * the user dragged.
	 */
	private boolean sizeInitialized = false;

	/**
	 * The extra-margin is used to display comfortably when the loupe window becomes pick-able.
	 * When we inflate/deflate the windows bounds we add/remove this factor. Also this is just added to the final rectangle to look more comfortable.
	 */
	final static int MARGIN = 3;
	/**
	 * The page-index on which the loupe is currently located on.
	 */
	private int pageIndex = -1;
	/**
	 * Specifies the handle/corner of the loupe window that is being dragged/resized.
	 */
	private int dragHandle = 0;

	/**
	 * The handles of the corners.
	 */
	private static final int HANDLE_TOP_LEFT = 1;
	private static final int HANDLE_BOTTOM_LEFT = 2;
	private static final int HANDLE_TOP_RIGHT = 3;
	private static final int HANDLE_BOTTOM_RIGHT = 4;

	/**
	 * Center of the loupe window when the drag began.
	 */
	private Point2D.Double anchor = new Point2D.Double();

	/**
	 * Offset between the pressed point and the grabbed corner.
	 */
	private Point grabOffset = new Point();

	/**
	 * The loupe window on the page
	 */
	private CornerHandles loupeWindow = null;

	/**
	 * Controls the dialog that shows the magnified content.
	 */
	private LoupeTool2 loupeDialog = null;

	/**
	 * Indicates whether this LoupeTool should synchronize with the the opposite viewer.
	 */
	private boolean syncEnabled = true;

	/**
	 * Indicate whether a drag operation is in progress.
	 */
	private boolean dragging = false;

	/**
	 * Lazy, and needs viewer to be set, so call it only after attach.
	 */
	LoupeTool2 getLoupeDialog() {
		if (loupeDialog == null) {
			loupeDialog = new LoupeTool2(viewer, this);
		}

		return loupeDialog;
	}

	/**
	 * The resize listener is registered once, when the window is created.
	 */
	CornerHandles getLoupeWindow() {
		if (loupeWindow == null) {
			loupeWindow = new CornerHandles();
			loupeWindow.addComponentListener(resizeListener);
		}

		return loupeWindow;
	}

	/**
	 * Shows the loupe tracking the new pageView.
	 * 
	 * @param pageView
	 */
	public void showOnPage(PageView pageView) {
		LoupeTool2 dlg = getLoupeDialog();
		dlg.refreshSourceSettings(pageView);
	}

	/**
	 * Attaches the loupe to the viewer and its overlay panel.
	 */
	@Override
	public void attach(PdfViewerPanel v, OverlayPanel c) {
		super.attach(v, c);

		/**
		 * clear selection when the view is changed to Loupe context
		 */
		viewer.getContentPanel().clearSelection();

		// Register property change listener when attached to the canvas
		if (!Arrays.asList(viewer.getPropertyChangeListeners(ClientProperties.getModelO().toString())).contains(this)) {
			// The guard stops repeated attach calls from registering duplicate listeners. detach
			// removes the listener.
			viewer.addPropertyChangeListener(ClientProperties.getModelO().toString(), this);
		}

		LoupeTool2 dlg = getLoupeDialog();
		dlg.refreshOverlayColor();
		host.setCursor(getLoupeCursor());
		host.setTool(this);
		host.setVisible(true);
		host.grabFocus();
		// Runs last, once this host is fully set up, and opens the loupe of the synced viewer.
		syncOpen();
	}

	private Cursor getLoupeCursor() {
		// The hotspot sits at 7/16 of the icon size, e.g. (7,7) for 16 px or (14,14) for 32 px.
		return IconSizes.createCursor(new CrossIcon(IconSizes.scaleForView(16, viewer)),
				new Point((int) (7 * IconSizes.scaleForView(16, viewer) / 16.0), (int) (7 * IconSizes.scaleForView(16, viewer) / 16.0)));
	}

	@Override
	public void paintOverlay(Graphics2D g2d) {
	}

	private void updateSize() {
		// The viewer scale is a percentage, e.g. 150 gives 1.5.
		double ratio = viewer.getScale() / 100d;
		Rectangle r = AffineTransform.getScaleInstance(ratio, ratio).createTransformedShape(defaultBounds).getBounds();

		// The window bounds include the MARGIN ring, where the corner handles are hit.
		inflate(r);
		getLoupeWindow().setBounds(r);
		getLoupeDialog().getDialog().getViewPanel().setPreferredSize(loupeSize);

		// Limit the width of the control panel to the loupe width
		Dimension dSize = getLoupeDialog().getDialog().getControlPanel().getPreferredSize();
		// Capped so that pack() cannot widen the dialog beyond the loupe panel.
		if (dSize != null && dSize.width > loupeSize.width) {
			getLoupeDialog().getDialog().getControlPanel().setPreferredSize(new Dimension(loupeSize.width, dSize.height));
		}

		getLoupeDialog().getDialog().pack();
		alignSyncedDialog();
	}

	/**
	 * Indicates whether this tool is engaged or not.
	 * 
	 * @return <code>true</code> if the loupe is engaged.
	 */
	public boolean isLoupeActive() {
		return host.getTool() instanceof LoupeTool;
	}

	@Override
	public void detach() {
		viewer.removePropertyChangeListener(ClientProperties.getModelO().toString(), this);

		if (getLoupeWindow().getParent() != null) {
			getLoupeWindow().getParent().remove(getLoupeWindow());
		}

		host.setVisible(false);
		host.setTool((DrawingTool) null);
		ViewerActions.refresh(viewer);
		clearState();

		LoupeTool2 loupeDlg = getLoupeDialog();
		if (loupeDlg.getDialog().isVisible()) {
			loupeDlg.getDialog().dispose();
		}

		// Also detaches whatever tool is active on the synced host.
		closeSyncedLoupe();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
			dragging = true;

			// pt stays null while the window is on no page, so every handle test fails and the
			// press places the loupe. Otherwise pt is converted to page-local coordinates.
			Point pt = null;
			if (getLoupeWindow().getParent() != null) {
				pt = e.getPoint();
				pt.setLocation(pt.getX() - getLoupeWindow().getParent().getX(), pt.getY() - getLoupeWindow().getParent().getY());
			}

			if (isOnTopLeftHandle(pt)) {
				beginDrag(pt, HANDLE_TOP_LEFT);
			} else if (isOnBottomLeftHandle(pt)) {
				beginDrag(pt, HANDLE_BOTTOM_LEFT);
			} else if (isOnTopRightHandle(pt)) {
				beginDrag(pt, HANDLE_TOP_RIGHT);
			} else if (isOnBottomRightHandle(pt)) {
				beginDrag(pt, HANDLE_BOTTOM_RIGHT);
			} else {
				placeOnPage(e);
			}
		}
	}

	/**
	 * anchor is the centre of the window without its margin and stays fixed during the resize.
	 * grabOffset keeps the corner from jumping to the pointer, e.g. inner rect (10,10,100,50)
	 * pressed at (12,11) on the top-left gives (2,1).
	 */
	private void beginDrag(Point pt, int handle) {
		dragHandle = handle;

		Rectangle r = getLoupeWindow().getBounds();
		deflate(r);

		anchor.setLocation(r.getCenterX(), r.getCenterY());

		switch (dragHandle) {
		case HANDLE_TOP_LEFT:
			grabOffset.x = pt.x - r.x;
			grabOffset.y = pt.y - r.y;
			break;
		case HANDLE_BOTTOM_LEFT:
			grabOffset.x = pt.x - r.x;
			grabOffset.y = pt.y - (r.y + r.height);
			break;
		case HANDLE_TOP_RIGHT:
			grabOffset.x = pt.x - (r.x + r.width);
			grabOffset.y = pt.y - r.y;
			break;
		case HANDLE_BOTTOM_RIGHT:
			grabOffset.x = pt.x - (r.x + r.width);
			grabOffset.y = pt.y - (r.y + r.height);
			break;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Resizes only while a handle is held and the window is on a page; otherwise the loupe
		// follows the pointer.
		if (dragHandle > 0 && getLoupeWindow().getParent() != null) {
			Point currentPt = e.getPoint();

			Point2D.Double pt = new Point2D.Double(currentPt.getX() - getLoupeWindow().getParent().getX(), currentPt.getY() - getLoupeWindow().getParent().getY());
			applyHandleConstraint(pt);

			Point2D offset = projectDelta(pt, anchor);

			final Rectangle dest = new Rectangle();
			// The frame is rebuilt around the fixed anchor, so a resize grows or shrinks
			// symmetrically about the centre.
			dest.setFrameFromCenter(anchor, new Point2D.Double(anchor.getX() + offset.getX(), anchor.getY() + offset.getY()));

			PageView v = (PageView) getLoupeWindow().getParent();
			Rectangle parentBounds = v.getBounds();
			// If the frame leaves the page, the centre is shifted back inside in page-local
			// coordinates, keeping the same size.
			if (!parentBounds.contains(dest)) {
				Point2D newAnchor = clampCenter(dest, new Rectangle2D.Double(0, 0, parentBounds.getWidth(), parentBounds.getHeight()));
				dest.setFrameFromCenter(newAnchor, new Point2D.Double(newAnchor.getX() + offset.getX(), newAnchor.getY() + offset.getY()));
			}

			// A step is applied only if the frame fits the page, is at least 1x1, and width + 1
			// reaches page scale × panel width / 64. For a 320 px panel at page scale 1 that means
			// width ≥ 4. Otherwise the step is dropped.
			if (parentBounds.contains(dest.x + parentBounds.x, dest.y + parentBounds.y, dest.width, dest.height)
					&& (dest.width >= 1 && dest.height >= 1)
					&& (dest.width + 1 >= (int) (v.getScale() * getLoupeDialog().getDialog().getViewPanel().getWidth() / 64d))) {

				inflate(dest);
				getLoupeWindow().setBoundsWithScale(dest.x, dest.y, dest.width, dest.height, viewer.getScale() / 100d);
			}
		} else {
			placeOnPage(e);
		}
	}

	/**
	 * Splits the distance between <code>anchor</code> and <code>pt</code> into
	 * x and y offsets that keep the aspect ratio of the loupe.
	 * 
	 * @param pt
	 * @param anchor
	 * @return the resulting offsets
	 */
	private Point2D projectDelta(Point2D pt, Point2D anchor) {
		// With a right angle, cos is 0 and a is the panel diagonal, so b = distance·w/a and c =
		// distance·h/a. Both branches give the same result. For a 320x160 panel and distance 100,
		// a ≈ 357.8, b ≈ 89.4 and c ≈ 44.7. A 0x0 panel gives a zero diagonal and NaN.
		double width = getLoupeDialog().getDialog().getViewPanel().getBounds().getWidth();
		double height = getLoupeDialog().getDialog().getViewPanel().getBounds().getHeight();
		final double angleRad = Math.PI / 2;
		/**
		 * to get the longest diameter design a triangle with two legs being the width and height of the loupe and the hypotenuse being the longest diameter
		 */
		double a = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2) - 2 * width * height * Math.cos(angleRad));
		double b, c;

		if (width < height) {
			/**
			 * if width is shorter than the height then the angle x opposite of width is smaller than the angle y
			 */
			double x = Math.asin((Math.sin(angleRad) * width) / a);
			double distance = anchor.distance(pt);
			b = (Math.sin(x) * (distance)) / Math.sin(angleRad);
			c = (Math.sin(angleRad - x) * (distance)) / Math.sin(angleRad);
		} else {
			/**
			 * if height is shorter than the width then the angle x opposite of height is smaller than the angle y
			 */
			double x = Math.asin((Math.sin(angleRad) * height) / a);
			double distance = anchor.distance(pt);
			c = (Math.sin(x) * (distance)) / Math.sin(angleRad);
			b = (Math.sin(angleRad - x) * (distance)) / Math.sin(angleRad);
		}
		return new Point2D.Double(b, c);
	}

	/**
	 * Shifts the anchor by how far r overhangs each side, e.g. r.x = -5 moves cx right by 5. If r
	 * is larger than parent, the opposite corrections partly cancel.
	 */
	private Point2D clampCenter(Rectangle2D r, Rectangle2D parent) {
		double cx = anchor.getX();
		double cy = anchor.getY();

		if (r.getX() < parent.getX()) {
			cx += parent.getX() - r.getX();
		}

		if (r.getY() < parent.getY()) {
			cy += parent.getY() - r.getY();
		}

		if (r.getMaxX() > parent.getMaxX()) {
			cx -= r.getMaxX() - parent.getMaxX();
		}

		if (r.getMaxY() > parent.getMaxY()) {
			cy -= r.getMaxY() - parent.getMaxY();
		}

		return new Point2D.Double(cx, cy);
	}

	/**
	 * Moves p by the grab offset so it tracks the corner rather than the press point. The sign
	 * flips once the pointer crosses the anchor. top and left record the pointer's quadrant
	 * relative to the anchor, which picks the resize cursor.
	 */
	private void applyHandleConstraint(Point2D.Double p) {
		boolean top = false;
		boolean left = false;

		/**
		 * Move according to dragHandle specified.
		 */
		switch (dragHandle) {
		case HANDLE_TOP_LEFT:
			if (p.x <= anchor.x) {
				p.x -= grabOffset.x;
				left = true;
			} else {
				p.x += grabOffset.x;
			}

			if (p.y <= anchor.y) {
				p.y -= grabOffset.y;
				top = true;
			} else {
				p.y += grabOffset.y;
			}
			break;
		case HANDLE_BOTTOM_LEFT:
			if (p.x <= anchor.x) {
				p.x -= grabOffset.x;
				left = true;
			} else {
				p.x += grabOffset.x;
			}

			if (p.y >= anchor.y) {
				p.y -= grabOffset.y;
			} else {
				p.y += grabOffset.y;
				top = true;
			}
			break;
		case HANDLE_TOP_RIGHT:
			if (p.x >= anchor.x) {
				p.x -= grabOffset.x;
			} else {
				p.x += grabOffset.x;
				left = true;
			}

			if (p.y <= anchor.y) {
				p.y -= grabOffset.y;
				top = true;
			} else {
				p.y += grabOffset.y;
			}
			break;
		case HANDLE_BOTTOM_RIGHT:
			if (p.x >= anchor.x) {
				p.x -= grabOffset.x;
			} else {
				p.x += grabOffset.x;
				left = true;
			}

			if (p.y >= anchor.y) {
				p.y -= grabOffset.y;
			} else {
				p.y += grabOffset.y;
				top = true;
			}
			break;
		}

		/**
		 * Adjust cursor according to dragging handle.
		 */
		if (top) {
			if (left) {
				if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)) {
					host.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				}
			} else {
				if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)) {
					host.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				}
			}
		} else {
			if (left) {
				if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)) {
					host.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				}
			} else {
				if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)) {
					host.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				}
			}
		}
	}

	private void placeOnPage(MouseEvent e) {
		// The window is sized when it is first placed, by a click or by the pointer moving over
		// the pages, so later placements keep a size the user dragged.
		if (!sizeInitialized) {
			updateSize();
			sizeInitialized = true;

			copySizeToSynced();
		}

		// pageIndexAt gives -1 off any page, and then nothing moves.
		pageIndex = viewer.pageIndexAt(e.getX(), e.getY());

		/**
		 * We adjust so the cursor is located at the center, 3px is the margin
		 */
		int width = getLoupeWindow().getWidth() - 2 * MARGIN;
		int height = getLoupeWindow().getHeight() - 2 * MARGIN;
		Rectangle newBounds = new Rectangle(e.getX() - width / 2, e.getY() - height / 2, width, height);

		if (pageIndex == -1) {
			return;
		}

		// getPageComponent takes a 1-based number, hence the +1.
		PageView v = viewer.getPageComponent(pageIndex + 1);

		// Runs before inflate, so the inner rectangle stays on the page and only the margin may
		// overhang.
		keepInside(newBounds, v);

		// resetView is true only the first time the window is placed on any page.
		boolean resetView = getLoupeWindow().getParent() == null;

		if (getLoupeWindow().getParent() != v) {

			PageView oldPV = (PageView) getLoupeWindow().getParent();

			v.addChild(getLoupeWindow(), 0);

			/**
			 * Repaint the area the loupe left on the previous page.
			 */
			if (oldPV != null) {
				// getBounds still holds the old page-local bounds, because setLoupeBounds runs
				// later; the repaint therefore clears the vacated area.
				oldPV.paintImmediately(getLoupeWindow().getBounds());
			}
		}

		inflate(newBounds);

		// Viewer coordinates become page-local by subtracting the page position.
		getLoupeWindow().setBoundsWithScale(newBounds.x - v.getX(), newBounds.y - v.getY(), newBounds.width, newBounds.height, viewer.getScale() / 100d);
		getLoupeDialog().showSource(v, resetView);

		syncToPage(v, resetView);
	}

	/**
	 * Inflates the rectangle accordingly to {@link #MARGIN}
	 * 
	 * @param r
	 */
	static void inflate(Rectangle r) {
		// inflate and deflate are exact inverses, e.g. (10,10,100,50) becomes (7,7,106,56).
		r.x -= MARGIN;
		r.y -= MARGIN;
		r.width += 2 * MARGIN;
		r.height += 2 * MARGIN;
	}

	/**
	 * Deflates the rectangle accordingly to {@link #MARGIN}.
	 * 
	 * @param r
	 */
	static void deflate(Rectangle r) {
		r.x += MARGIN;
		r.y += MARGIN;
		r.width -= 2 * MARGIN;
		r.height -= 2 * MARGIN;
	}

	/**
	 * Adjust the <code>target</code> RC if outside of the specified <code>bounds</code>.
	 * 
	 * @param target
	 *            an inflated RC
	 * @param bounds
	 *            an inflated RC
	 */
	static void keepInside(Rectangle target, Container bounds) {
		// Only moves target, never resizes it, so a target larger than bounds still overhangs.
		// Both rectangles must be in the parent's coordinates.
		Rectangle b = bounds.getBounds();

		if (!b.contains(target)) {
			if (target.x < b.x) {
				target.x = b.x;
			} else if (target.x + target.width > b.x + b.width) {
				target.x = b.x + b.width - target.width;
			}

			if (target.y < b.y) {
				target.y = b.y;
			} else if (target.y + target.height > b.y + b.height) {
				target.y = b.y + b.height - target.height;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		// Clearing the handle makes mouseMoved follow the pointer again.
		this.dragHandle = 0;
		dragging = false;
	}

	
	public void clearState() {
	}

	/**
	 * Updates the cursor when it is over a corner handle of the loupe.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Cursor feedback only. While no window is placed, the loupe cursor is shown.
		if (getLoupeWindow().getParent() == null) {
			if (host.getCursor() != getLoupeCursor()) {
				host.setCursor(getLoupeCursor());
			}
			return;
		}

		Point pt = e.getPoint();
		pt.setLocation(pt.getX() - getLoupeWindow().getParent().getX(), pt.getY() - getLoupeWindow().getParent().getY());

		if (isOnTopLeftHandle(pt)) {
			if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)) {
				host.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			}
		} else if (isOnBottomLeftHandle(pt)) {
			if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)) {
				host.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			}
		} else if (isOnTopRightHandle(pt)) {
			if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)) {
				host.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			}
		} else if (isOnBottomRightHandle(pt)) {
			if (host.getCursor() != Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)) {
				host.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			}
		} else {
			if (host.getCursor() != getLoupeCursor()) {
				host.setCursor(getLoupeCursor());
			}
		}
	}

	private boolean isOnTopLeftHandle(Point pt) {
		if (pt == null) {
			return false;
		}

		// Each handle is a 2·MARGIN square (6x6 px) inside the window corner, e.g. for a window at
		// x = 7, pt.x in 7..12. The tests use page-local coordinates.
		if (pt.x - getLoupeWindow().getX() >= 0 && pt.x - getLoupeWindow().getX() <= MARGIN * 2 - 1 && pt.y - getLoupeWindow().getY() >= 0
				&& pt.y - getLoupeWindow().getY() <= MARGIN * 2 - 1) {
			return true;
		}
		return false;
	}

	private boolean isOnBottomLeftHandle(Point pt) {
		if (pt == null) {
			return false;
		}

		if (pt.x - getLoupeWindow().getX() >= 0 && pt.x - getLoupeWindow().getX() <= MARGIN * 2 - 1
				&& getLoupeWindow().getY() + getLoupeWindow().getHeight() - pt.y >= 0 && getLoupeWindow().getY() + getLoupeWindow().getHeight() - pt.y <= MARGIN * 2 - 1) {
			return true;
		}
		return false;
	}

	private boolean isOnTopRightHandle(Point pt) {
		if (pt == null) {
			return false;
		}

		if (getLoupeWindow().getX() + getLoupeWindow().getWidth() - pt.x >= 0 && getLoupeWindow().getX() + getLoupeWindow().getWidth() - pt.x <= MARGIN * 2 - 1
				&& pt.y - getLoupeWindow().getY() >= 0 && pt.y - getLoupeWindow().getY() <= MARGIN * 2 - 1) {
			return true;
		}
		return false;
	}

	private boolean isOnBottomRightHandle(Point pt) {
		if (pt == null) {
			return false;
		}

		if (getLoupeWindow().getX() + getLoupeWindow().getWidth() - pt.x >= 0 && getLoupeWindow().getX() + getLoupeWindow().getWidth() - pt.x <= MARGIN * 2 - 1
				&& getLoupeWindow().getY() + getLoupeWindow().getHeight() - pt.y >= 0 && getLoupeWindow().getY() + getLoupeWindow().getHeight() - pt.y <= MARGIN * 2 - 1) {
			return true;
		}
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
		// Detaching also closes the synced loupe.
		if (arg0.getKeyCode() == KeyEvent.VK_ESCAPE) {
			/**
			 * Detach the loupe
			 */
			detach();
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	private ComponentListener resizeListener = new ComponentAdapter() {

		@Override
		public void componentResized(ComponentEvent e) {
			onResized(e);
		}
	};

	private void onResized(ComponentEvent e) {
		// Only size changes made while a handle is held refresh the dialog and the synced loupe.
		if (dragHandle > 0 && getLoupeWindow().getParent() != null) {
			PageView v = (PageView) getLoupeWindow().getParent();

			getLoupeDialog().showSource(v, true);
			syncToPage(v, true);
		}
	}

	/**
	 * Synchronizes the open action of this loupe, with the synchronized loupe.
	 */
	private void syncOpen() {
		// doClick attaches the other tool, whose attach would call syncOpen back. Clearing its
		// syncEnabled stops that echo, and it is restored on a later event-queue turn, after the
		// click's handling.
		if (syncEnabled && viewer.getClientProperty("SyncViewer") != null && viewer.getClientProperty("SyncLoupeTool") != null) {
			final LoupeTool slt = (LoupeTool) viewer.getClientProperty("SyncLoupeTool");
			slt.syncEnabled = false;
			((PdfViewerPanel) viewer.getClientProperty("SyncViewer")).getZoomToolbar().getLoupeButton().doClick();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					slt.syncEnabled = true;
				}
			});
		}
	}

	/**
	 * Detaches the active tool of the synchronized loupe.
	 */
	private void closeSyncedLoupe() {
		if (viewer.getClientProperty("SyncLoupeTool") != null) {
			LoupeTool slt = (LoupeTool) viewer.getClientProperty("SyncLoupeTool");

			if (slt.host != null && slt.host.getTool() != null) {
				slt.host.getTool().detach();
			}
		}
	}

	/**
	 * Moves the dialog of this loupe to the screen location of the page scroll pane.
	 */
	private void alignSyncedDialog() {
		if (viewer.getClientProperty("SyncViewer") != null) {
			// getLocationOnScreen requires the scroll pane to be showing on screen.
			getLoupeDialog().getDialog().setLocation(viewer.getPageScrollPane().getLocationOnScreen());
		}
	}

	/**
	 * Copies the size of the loupe and its dialog to the synced loupe.
	 */
	private void copySizeToSynced() {
		if (viewer.getClientProperty("SyncLoupeTool") != null) {
			LoupeTool slt = (LoupeTool) viewer.getClientProperty("SyncLoupeTool");

			// Copies only once; the first loupe to be sized sets both.
			if (!slt.sizeInitialized) {
				slt.sizeInitialized = true;

				// Copy the loupe and dialog sizes from this dialog to the synced loupe.
				slt.getLoupeWindow().setSize(getLoupeWindow().getSize());
				slt.getLoupeDialog().getDialog().setSize(getLoupeDialog().getDialog().getSize());
				slt.getLoupeDialog().getDialog().getViewPanel().setSize(getLoupeDialog().getDialog().getViewPanel().getSize());

				slt.alignSyncedDialog();
			}
		}
	}

	/**
	 * Synchronizes the newPageView with the other opposite viewer.
	 * 
	 * @param pv
	 */
	private void syncToPage(PageView pv, boolean resetView) {
		if (viewer.getClientProperty("SyncViewer") == null || viewer.getClientProperty("SyncLoupeTool") == null) {
			return;
		}

		LoupeTool slt = (LoupeTool) viewer.getClientProperty("SyncLoupeTool");
		PdfViewerPanel vf = (PdfViewerPanel) viewer.getClientProperty("SyncViewer");

		// Same page index in the other viewer. Returns quietly when that viewer has no component
		// for it.
		PageView syncedPage = vf.getPageComponent(pv.getPage().getPageIndex() + 1);

		if (syncedPage == null) {
			return;
		}

		if (slt.getLoupeWindow().getParent() != syncedPage) {

			PageView oldPV = (PageView) slt.getLoupeWindow().getParent();

			syncedPage.addChild(slt.getLoupeWindow(), 0);

			/**
			 * Request repaint for proper painting of the loupe tool.
			 */
			if (oldPV != null) {
				oldPV.paintImmediately(slt.getLoupeWindow().getBounds());
			}
		}

		Rectangle r = getLoupeWindow().getBounds();
		// Reuses this window's page-local bounds with the other viewer's zoom.
		slt.getLoupeWindow().setBoundsWithScale(r.x, r.y, r.width, r.height, vf.getScale() / 100d);

		slt.getLoupeDialog().showSource(syncedPage, resetView);

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Refresh the loupe dialog when the watched property changes.
		if (StringUtil.areEqual(evt.getPropertyName(), ClientProperties.getModelO().toString())) {
			getLoupeDialog().refreshOverlayColor();
		}
	}

	/**
	 * True only between a left-button press and its release.
	 */
	@Override
	public boolean isEditing() {
		// return true if we are dragging the loupe.
		return dragging;
	}
}

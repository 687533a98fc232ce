package com.solvalio.pdf.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Resizes a bounds Rectangle based on the movements of the mouse from a point
 * in space. The extent the point extends inward from the edges is adjustable to
 * allow for differently sized UI components.
 */
public class BoundsResizer extends MouseAdapter {
	/**
	 * Must be at least the default drag insets combined (5 + 5 = 10), or the constructors throw.
	 */
	private static final Dimension DEFAULT_MIN_SIZE = new Dimension(10, 10);
	private static final Dimension DEFAULT_MAX_SIZE = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	/**
	 * Only these eight masks occur while the component is at least as large as the drag insets
	 * combined, which checkDragInsets enforces for the minimum size.
	 */
	private static Map<Integer, Integer> CURSOR_MAP = new HashMap<Integer, Integer>();
	private Insets dragInsets;
	private Dimension snapSize;
	private int hitMask;
	/**
	 * Bit flags that combine for corners, e.g. NORTH | WEST = 0x03.
	 */
	protected static final int NORTH = 0x01;
	protected static final int WEST = 0x02;
	protected static final int SOUTH = 0x04;
	protected static final int EAST = 0x08;
	private Cursor savedCursor;
	private boolean dragging;
	private Rectangle startBounds;
	private Point startPoint;
	private boolean savedAutoscrolls;
	private Container constraintContainer;
	private Dimension minimumSize = DEFAULT_MIN_SIZE;
	private Dimension maximumSize = DEFAULT_MAX_SIZE;

	static {
		CURSOR_MAP.put(NORTH, Cursor.N_RESIZE_CURSOR);
		CURSOR_MAP.put(WEST, Cursor.W_RESIZE_CURSOR);
		CURSOR_MAP.put(SOUTH, Cursor.S_RESIZE_CURSOR);
		CURSOR_MAP.put(EAST, Cursor.E_RESIZE_CURSOR);
		CURSOR_MAP.put(NORTH | WEST, Cursor.NW_RESIZE_CURSOR);
		CURSOR_MAP.put(NORTH | EAST, Cursor.NE_RESIZE_CURSOR);
		CURSOR_MAP.put(SOUTH | WEST, Cursor.SW_RESIZE_CURSOR);
		CURSOR_MAP.put(SOUTH | EAST, Cursor.SE_RESIZE_CURSOR);
	}

	/**
	 * Create a BoundsResizer with default values (drag insets of 5, min size of
	 * 10 x 10 and snap size of 1 x 1 that is not attached to any
	 * {@link Component} yet.
	 */
	public BoundsResizer() {
		this(new Insets(5, 5, 5, 5), new Dimension(1, 1));
	}

	/**
	 * Create a BoundsResizer with default values (drag insets of 5, min size of
	 * 10 x 10 and snap size of 1 x 1 that is attached to the given
	 * {@link Component}s.
	 * 
	 * @param components
	 */
	public BoundsResizer(Component... components) {
		this(new Insets(5, 5, 5, 5), new Dimension(1, 1), components);
	}

	/**
	 * Create a BoundsResizer with default values (min size of 10 x 10 and snap
	 * size of 1 x 1 that is attached to the given {@link Component}s.
	 * 
	 * @param components
	 */
	public BoundsResizer(Insets dragInsets, Component... components) {
		this(dragInsets, new Dimension(1, 1), components);
	}

	/**
	 * Create a BoundsResizer with default values (min size of 10 x 10 that is
	 * attached to the given {@link Component}s.
	 * 
	 * @param dragInsets
	 * @param snapSize
	 * @param components
	 */
	public BoundsResizer(Insets dragInsets, Dimension snapSize, Component... components) {
		setDragInsets(dragInsets);
		setSnapSize(snapSize);
		addListeners(components);
	}

	/**
	 * An margin around the edges inside the component that allows for dragging.
	 * 
	 * @return
	 */
	public Insets getDragInsets() {
		return dragInsets;
	}

	/**
	 * Throws IllegalArgumentException before assigning, so a rejected value leaves the previous
	 * insets in place.
	 */
	public void setDragInsets(Insets dragInsets) {
		checkDragInsets(minimumSize, dragInsets);
		this.dragInsets = dragInsets;
	}

	/**
	 * Get the maximum size bound that the {@link #resizeComponent(Component, int, Rectangle, Point, Point)} can resize the component.
	 * @return the maximumSize
	 */
	public Dimension getMaximumSize() {
		return maximumSize;
	}

	/**
	 * Set the maximum size bound that the {@link #resizeComponent(Component, int, Rectangle, Point, Point)} can resize the component.
	 * @param maximumSize the maximumSize to set
	 */
	public void setMaximumSize(Dimension maximumSize) {
		this.maximumSize = maximumSize;
	}

	/**
	 * Get the minimum size bound that the {@link #resizeComponent(Component, int, Rectangle, Point, Point)} can resize the component.
	 * @return the minimumSize
	 */
	public Dimension getMinimumSize() {
		return minimumSize;
	}

	/**
	 * Set the minimum size bound that the {@link #resizeComponent(Component, int, Rectangle, Point, Point)} can resize the component.
	 * @param minimumSize the minimumSize to set
	 */
	public void setMinimumSize(Dimension minimumSize) {
		// Checked against the current drag insets before assigning.
		checkDragInsets(minimumSize, dragInsets);
		this.minimumSize = minimumSize;
	}

	/**
	 * Remove the listeners on the list of components.
	 * @param components
	 */
	public void removeListeners(Component... components) {
		for (Component c : components) {
			c.removeMouseListener(this);
			c.removeMouseMotionListener(this);
		}
	}

	/**
	 * Add the listeners on the list of components.
	 * @param components
	 */
	public void addListeners(Component... components) {
		for (Component c : components) {
			c.addMouseListener(this);
			c.addMouseMotionListener(this);
		}
	}

	/**
	 * Get a dimension that defines the dragging step.
	 * @return the snapSize
	 */
	public Dimension getSnapSize() {
		return snapSize;
	}

	/**
	 * Set a dimension that defines the drag step.
	 * @param snapSize the snapSize to set
	 */
	public void setSnapSize(Dimension snapSize) {
		this.snapSize = snapSize;
	}

	/**
	 * Each axis of the minimum size must cover both drag insets on that axis. Insets of 5 and 5
	 * need a minimum width of at least 10.
	 */
	private void checkDragInsets(Dimension minimumSize, Insets dragInsets) {
		int checkX = dragInsets.left + dragInsets.right;
		int checkY = dragInsets.top + dragInsets.bottom;
		if (minimumSize.width < checkX || minimumSize.height < checkY)
			throw new IllegalArgumentException("Minimum size cannot be less than drag insets");

	}

	/**
	 * An event listener that listens for mouse moves that indicate that a user
	 * may be trying to resize a component near an edge. This could also start
	 * the dragging.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		Component source = e.getComponent();
		Point location = e.getPoint();

		// Recomputed on every move, and mousePressed relies on the last value. For width 100 and
		// right inset 5, EAST is hit for x in 95..99.
		hitMask = 0;
		if (location.x < dragInsets.left)
			hitMask += WEST;
		if (location.x > source.getWidth() - dragInsets.right - 1)
			hitMask += EAST;
		if (location.y < dragInsets.top)
			hitMask += NORTH;
		if (location.y > source.getHeight() - dragInsets.bottom - 1)
			hitMask += SOUTH;

		if (hitMask == 0)
			source.setCursor(savedCursor);
		else {
			Integer cursor = CURSOR_MAP.get(hitMask);
			source.setCursor(Cursor.getPredefinedCursor(cursor.intValue()));
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Captured only outside a drag, so the resize cursor is never saved as the original one.
		if (!dragging)
			savedCursor = e.getComponent().getCursor();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!dragging)
			e.getComponent().setCursor(savedCursor);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (hitMask == 0)
			return; // No hit of a sensitive edge so we do nothing

		dragging = true;

		Component source = e.getComponent();
		// Kept in screen coordinates, so moving the component during the drag does not shift the
		// reference point.
		startPoint = e.getPoint();
		SwingUtilities.convertPointToScreen(startPoint, source);
		startBounds = source.getBounds();

		if (source instanceof JComponent) {
			JComponent jc = (JComponent) source;
			savedAutoscrolls = jc.getAutoscrolls();
			// Autoscroll is off during the drag and restored on release.
			jc.setAutoscrolls(false);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Component source = e.getComponent();
		source.setCursor(savedCursor);

		if (dragging && source instanceof JComponent) {
			JComponent jc = (JComponent) source;
			jc.setAutoscrolls(savedAutoscrolls);
		}
		dragging = false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!dragging)
			return; // We are not dragging so we don't do anything

		Component source = e.getComponent();
		Point dragPoint = e.getPoint();
		SwingUtilities.convertPointToScreen(dragPoint, source);

		// Always computed from the bounds and point at the press, not incrementally, so snapping
		// errors do not accumulate.
		resizeComponent(source, hitMask, startBounds, startPoint, dragPoint);
	}

	/**
	 * Resize the component that was hit based on the movement from the start
	 * point to the current point on the screen.
	 * 
	 * @param source
	 *            Component
	 * @param hitMask
	 *            an integer indicating where the click point was registered on
	 *            the edges of the component with the dragInsets.
	 * @param startBounds
	 *            a rectangle
	 * @param startPoint
	 *            a point on mouse pressed
	 * @param current
	 *            a point the mouse is hovering over.
	 */
	protected void resizeComponent(Component source, int hitMask, Rectangle startBounds, Point startPoint, Point current) {
		int x = startBounds.x;
		int y = startBounds.y;
		int width = startBounds.width;
		int height = startBounds.height;

		if (WEST == (hitMask & WEST)) {
			// Moving left gives a positive delta. x shrinks by the same amount that width grows,
			// which keeps the east edge fixed. Growth is capped at x + width, so x cannot pass 0.
			int delta = snapDelta(startPoint.x, current.x, snapSize.width);

			int allowedSizeEast = Math.min(width + x, maximumSize.width);
			int clampedDelta = clampDelta(delta, snapSize.width, width, minimumSize.width, allowedSizeEast);
			
			if (constraintContainer != null) {
				Point containerPoint = constraintContainer.getLocationOnScreen();
				if (!(source instanceof Window))
					SwingUtilities.convertPointFromScreen(containerPoint, source.getParent());
				if (x - clampedDelta < containerPoint.x) {
					clampedDelta = x - containerPoint.x;
				}
			}
			
			x -= clampedDelta;
			width += clampedDelta;
			
		}

		if (NORTH == (hitMask & NORTH)) {
			int delta = snapDelta(startPoint.y, current.y, snapSize.height);
			
			int allowedSizeSouth = Math.min(height + y, maximumSize.height);
			int clampedDelta = clampDelta(delta, snapSize.height, height, minimumSize.height, allowedSizeSouth);
			
			if (constraintContainer != null) {
				Point containerPoint = constraintContainer.getLocationOnScreen();
				if (!(source instanceof Window))
					SwingUtilities.convertPointFromScreen(containerPoint, source.getParent());
				if (y - clampedDelta < containerPoint.y) {
					clampedDelta = y - containerPoint.y;
				}
			}
			
			y -= clampedDelta;
			height += clampedDelta;
			
		}

		if (EAST == (hitMask & EAST)) {
			// Here delta is current minus start, and growth is capped by the parent size, or the
			// usable screen for windows, minus x.
			int delta = snapDelta(current.x, startPoint.x, snapSize.width);

			int allowedSizeEast = Math.min(getAllowedSize(source).width - x, maximumSize.width);
			int clampedDelta = clampDelta(delta, snapSize.width, width, minimumSize.width, allowedSizeEast);
			
			if (constraintContainer != null) {
				Point containerPoint = constraintContainer.getLocationOnScreen();
				Point componentPoint = source.getLocationOnScreen();
				if (componentPoint.x + width + clampedDelta > containerPoint.x + constraintContainer.getWidth()) {
					clampedDelta = containerPoint.x + constraintContainer.getWidth() - (componentPoint.x + width);
				}
			}
			
			width += clampedDelta;
		}

		if (SOUTH == (hitMask & SOUTH)) {
			int delta = snapDelta(current.y, startPoint.y, snapSize.height);

			int allowedSizeSouth = Math.min(getAllowedSize(source).height - y, maximumSize.height);
			int clampedDelta = clampDelta(delta, snapSize.height, height, minimumSize.height, allowedSizeSouth);
			
			if (constraintContainer != null) {
				Point containerPoint = constraintContainer.getLocationOnScreen();
				Point componentPoint = source.getLocationOnScreen();
				if (componentPoint.y + height + clampedDelta > containerPoint.y + constraintContainer.getHeight()) {
					clampedDelta = containerPoint.y + constraintContainer.getHeight() - (componentPoint.y + height);
				}
			}
	
			height += clampedDelta;
		}

		source.setBounds(x, y, width, height);
		source.validate();
	}

	/**
	 * Rounds to the nearest multiple of the snap size, away from zero at the halfway point. With
	 * snap 5, a delta of 7 gives (7 + 2) / 5 * 5 = 5, and 8 gives 10. With snap 1 the delta is
	 * unchanged.
	 */
	private int snapDelta(int startResizingPoint, int resizingPoint, int snapSize) {
		int snapAdjust = snapSize / 2;
		int delta = startResizingPoint - resizingPoint;
		return ((delta + (delta < 0 ? -snapAdjust : snapAdjust)) / snapSize) * snapSize;
	}

	/**
	 * Steps by the snap size, so the result stays a multiple of it. With width 20, minimum 10 and
	 * delta -15, the result is -10.
	 */
	private int clampDelta(int inDelta, int step, int dimension, int minSize, int maxExtent) {
		while (dimension + inDelta < minSize)
			inDelta += step;
		while (dimension + inDelta > maxExtent)
			inDelta -= step;
		return inDelta;
	}

	private Dimension getAllowedSize(Component source) {
		// Windows may grow to the maximum window bounds of the local screen.
		if (source instanceof Window) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Rectangle bounds = ge.getMaximumWindowBounds();
			return new Dimension(bounds.width, bounds.height);
		}

		// Other components are only allowed to be resized to the
		// size of their parent container.
		return source.getParent().getSize();
	}

	/**
	 * The component that is the constraint container, such as a scroll pane.
	 * @param constraintContainer
	 */
	public void setConstraintContainer(Container constraintContainer) {
		this.constraintContainer = constraintContainer;
	}
	
}

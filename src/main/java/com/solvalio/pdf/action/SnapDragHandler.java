/*
 * A mouse listener that drags a component when the button is pressed inside an inset hit area of a
 * registered component. The moved component is an explicit target if one was given, else the
 * pressed component's ancestor of a given class, else the pressed component itself. The distance
 * moved is rounded to multiples of the snap size, and the result is kept inside the constraint
 * bounds less the clamp insets. The motion listener exists only from a valid press until release.
 * The cursor and autoscroll setting changed at press are restored on release, and the moved
 * component can optionally be revalidated.
 */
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

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SnapDragHandler extends MouseAdapter
{
	/**
	 * A press counts only inside the pressed component's bounds less these margins.
	 */
	private Insets hitInsets = new Insets(0, 0, 0, 0);
	/**
	 * The grid step for movement, in pixels. setSnapSize keeps both sides at least 1.
	 */
	private Dimension snapSize = new Dimension(1,1);
	/**
	 * Margins kept between the moved component and the edge of the constraint bounds.
	 */
	private Insets clampInsets = new Insets(0, 0, 0, 0);
	private boolean changeCursor = true;
	private boolean revalidate = false;
	
	private Component targetComponent;
	private Class<?> ancestorClass;
	private Component movingComponent;
	private Component pressedComponent;
	private Container constraintContainer;
	
	/**
	 * The screen point of the press, and the moved component's location at the press. Each drag
	 * offset is applied to that location.
	 */
	private Point dragStart, origin;
	private Cursor savedCursor;
	
	private boolean dragging;
	private boolean savedAutoscroll;
	
	public SnapDragHandler()
	{
	}
	
	/**
	 * The moved component is the pressed component's nearest ancestor of this class.
	 */
	public SnapDragHandler(Class<?> ancestorClass, Component ...components)
	{
		this.ancestorClass = ancestorClass;
		registerComponents(components);
	}
	
	/**
	 * The moved component is always targetComponent, whichever registered component is pressed.
	 */
	public SnapDragHandler(Component targetComponent, Component ...components)
	{
		this.targetComponent = targetComponent;
		registerComponents(components);
	}

	public boolean isRevalidate()
	{
		return revalidate;
	}

	public void setRevalidate(boolean revalidate)
	{
		this.revalidate = revalidate;
	}

	public boolean isChangeCursor()
	{
		return changeCursor;
	}

	public void setChangeCursor(boolean changeCursor)
	{
		this.changeCursor = changeCursor;
	}

	public Insets getHitInsets()
	{
		return hitInsets;
	}

	public void setHitInsets(Insets hitInsets)
	{
		this.hitInsets = hitInsets;
	}

	public Insets getClampInsets()
	{
		return clampInsets;
	}

	public void setClampInsets(Insets clampInsets)
	{
		this.clampInsets = clampInsets;
	}

	public void unregisterComponents(Component ...components)
	{
		for (Component cmp : components)
		{
			cmp.removeMouseListener(this);
		}
	}
	
	public void registerComponents(Component ...components)
	{
		for (Component cmp : components)
		{
			cmp.addMouseListener(this);
		}
	}

	public Dimension getSnapSize()
	{
		return snapSize;
	}

	public void setSnapSize(Dimension snapSize)
	{
		// A zero step would divide by zero in snapCoordinate and keep the clamp loops from ever
		// moving.
		if (snapSize.width < 1 || snapSize.height < 1) throw new IllegalArgumentException("Snap sizes must be greater than 0");
		this.snapSize = snapSize;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		pressedComponent = e.getComponent();
		
		int width = pressedComponent.getSize().width - hitInsets.left - hitInsets.right;
		int height = pressedComponent.getSize().height - hitInsets.top - hitInsets.bottom;
		// For example, a 100 x 40 component with hit insets of 5 on every side accepts presses in
		// the rectangle (5, 5, 90, 30).
		Rectangle innerRect = new Rectangle(hitInsets.left, hitInsets.top, width, height); 
		if (innerRect.contains(e.getPoint()))
		{
			startDrag(e);
		}
	}

	private void startDrag(MouseEvent e)
	{
		// Motion events are needed only while dragging, so the listener is added here and removed
		// on release.
		pressedComponent.addMouseMotionListener(this);
		dragging = true;
		
		// An explicit target wins. Otherwise the ancestor class is used, and without one the
		// pressed component itself moves.
		if (targetComponent != null)
			movingComponent = targetComponent;
		else if (ancestorClass == null)
			movingComponent = pressedComponent;
		else
			movingComponent = SwingUtilities.getAncestorOfClass(ancestorClass, pressedComponent);
		
		dragStart = e.getLocationOnScreen();
		// The location is in the parent's coordinates, or in screen coordinates for a top-level
		// window.
		origin = movingComponent.getLocation();
		
		if (changeCursor)
		{
			savedCursor = pressedComponent.getCursor();
			pressedComponent.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}

		if (movingComponent instanceof JComponent)
		{
			JComponent jc = (JComponent)movingComponent;
			savedAutoscroll = jc.getAutoscrolls();
			// Autoscroll is turned off for the drag and its earlier value restored on release.
			jc.setAutoscrolls(false);
		}
		
		
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		Point dragPos = e.getLocationOnScreen();

		// Offsets are measured on screen from the press point, then snapped to whole steps.
		int dx = snapCoordinate(dragPos.x, dragStart.x, snapSize.width);
		int dy = snapCoordinate(dragPos.y, dragStart.y, snapSize.height);
		
		// The loops below move the position one step at a time, so it stays on the grid set by the
		// original location. It first keeps x and y at or beyond the left and top clamp insets.
		int x = origin.x + dx;
		int y = origin.y + dy;
		
		while(x < clampInsets.left) x += snapSize.width;
		while(y < clampInsets.top) y += snapSize.height;

		// The same kind of step loops then keep each edge, plus its clamp inset, inside these
		// bounds.
		Rectangle constraints = getConstraintBounds(movingComponent, constraintContainer);
		while(x + clampInsets.left < constraints.x) x += snapSize.width;
		while(x + movingComponent.getSize().width + clampInsets.right > constraints.x + constraints.width) x -= snapSize.width;
		while(y + clampInsets.top < constraints.y) y += snapSize.height;
		while(y + movingComponent.getSize().height + clampInsets.bottom > constraints.y + constraints.height) y -= snapSize.height;
		
		movingComponent.setLocation(x, y);
	}

	// Rounds the distance moved to the nearest multiple of step
	private int snapCoordinate(int val, int start, int step)
	{
		// Adding half a step toward the sign of the difference, then truncating with integer
		// division, rounds halves away from zero. With step 10: a diff of 14 gives 19, then 10; a
		// diff of 15 gives 20; a diff of -16 gives -21, then -20.
		int hs = step / 2;
		int diff = val - start;
		int s = diff < 0 ? -hs : hs;
		int r = diff + s;
		return r / step * step;
	}
	
	/**
	 * An explicit container yields its bounds on screen for a window target, otherwise relative to
	 * the target's parent. A window yields the maximum window size
	 * at (0,0). Anything else yields its parent's size at (0,0), so it must have a parent.
	 */
	public static Rectangle getConstraintBounds(Component target, Container constraintContainer)
	{
		// For a window, the container's screen location is used, because a window's location is in
		// screen coordinates.
		if (constraintContainer != null) return new Rectangle(target instanceof Window ? constraintContainer.getLocationOnScreen() : SwingUtilities.convertPoint(constraintContainer, 0, 0, target.getParent()), constraintContainer.getSize());
		if (target instanceof Window)
		{
			// Only the width and height of the maximum window bounds are kept, placed at (0, 0).
			Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			return new Rectangle(new Point(), new Dimension(b.width, b.height));
		}
		
		// Uses the parent's size at (0, 0), which matches a child's coordinates in its parent.
		return new Rectangle(new Point(), target.getParent().getSize());
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// A release without a valid press, for example outside the hit area, is ignored.
		if (!dragging) return;
		pressedComponent.removeMouseMotionListener(this);
		dragging = false;
		
		if (changeCursor)
		{
			// Restores the cursor that the press replaced with the move cursor.
			pressedComponent.setCursor(savedCursor);
		}

		if (movingComponent instanceof JComponent)
		{
			((JComponent)movingComponent).setAutoscrolls(savedAutoscroll);
		}

		// Optionally has the layout processed again after the move, using revalidate for Swing
		// components and validate for others.
		if (revalidate)
		{
			if (movingComponent instanceof JComponent)
			{
				((JComponent)movingComponent).revalidate();
			} else
			{
				movingComponent.validate();
			}
		}
	}

	public void setConstraintContainer(Container constraintContainer)
	{
		// A null container makes getConstraintBounds fall back to the maximum window bounds or the
		// parent's size.
		this.constraintContainer = constraintContainer;
	}
}

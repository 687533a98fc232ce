/*
 * Ordered list of movable points forming one path, plus a closed flag and a modified flag. Adding,
 * removing or clearing points sets the modified flag, and only setModified or setDirty clears it.
 * Each point is created as a MovablePoint owned by this path and returned to the caller as a
 * Point2D.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.annotation.MovablePoint;

import java.awt.geom.Point2D;
import java.util.Vector;

public class PathPoints {
	private Vector<MovablePoint> points;
	private boolean modified = false;
	private boolean closed = false;
	
	public PathPoints(){
		points = new Vector<MovablePoint>();
	}
	
	public Point2D addPoint(double x, double y){
		modified  = true;
		MovablePoint point = new MovablePoint(this, x, y);
		points.add(point);
		// Returns the stored object itself, so the caller holds a live reference to the point in
		// the list.
		return point;
	}
	
	public Point2D getPoint(int i){
		// The index must be in 0..size()-1; Vector.get throws ArrayIndexOutOfBoundsException
		// otherwise.
		return points.get(i);
	}
	
	public int size(){
		return points.size();
	}
	
	public void removePoint(int i){
		// The flag is set before the removal, so an out-of-range index throws but leaves the path
		// marked modified.
		modified  = true;
		points.remove(i);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void clearPoints() {
		// Marks the path modified even when it already has no points.
		modified = true;
		points.clear();
	}

	/**
	 * Same as getPoint.
	 */
	public Point2D get(int i) {
		return getPoint(i);
	}

	/**
	 * Same as addPoint.
	 */
	public Point2D add(double x, double y) {
		return addPoint(x, y);
	}

	/**
	 * Same as setModified.
	 */
	public void setDirty(boolean dirty) {
		setModified(dirty);
	}

	/**
	 * @return true when the path is closed (its last point joins its first).
	 */
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		// Only a real change marks the path modified; setClosed(true) on a closed path leaves the
		// flag as it was.
		if (this.closed != closed) {
			modified = true;
		}
		this.closed = closed;
	}
}

package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.PathCollection;
import com.solvalio.pdf.annotations.PathPoints;

import java.util.Vector;

/**
 * Holds a list of PathPoints.
 * 
 * Use addNewPath() to add a point list.
 *
 */
public class PointListGroup implements PathCollection {

	/**
	 * List of point list represented by this object.
	 */
	private Vector<PathPoints> pointLists = new Vector<PathPoints>();

	/**
	 * Flag indicating if this object has been modified.
	 */
	private boolean modified = false;

	/**
	 * Constructs an empty PointListGroup.
	 */
	public PointListGroup() {
		pointLists = new Vector<PathPoints>();
	}

	/**
	 * Construct a PointListGroup with the point lists represented in the
	 * pPathPointsList Vector.
	 */
	public PointListGroup(Vector<PathPoints> pPathPointsList) {
		// Copies the outer Vector only; the PathPoints objects stay shared with the caller.
		pointLists = new Vector<PathPoints>(pPathPointsList);
	}

	/**
	 * Creates a new PathPoints object, adds it to the internal PathPoints
	 * Vector and returns it. This method sets the internal modified flag to
	 * true;
	 */
	public PathPoints addNewPath() {
		// Returned so the caller fills the new path in place.
		PathPoints npp = new PathPoints();
		pointLists.add(npp);
		modified = true;
		return npp;
	}

	/**
	 * Adds the specified path to the internal PathPoints Vector. This method
	 * sets the internal modified flag to true;
	 */
	public void addPath(PathPoints pPathPoints) {
		pointLists.add(pPathPoints);
		modified = true;
	}

	/**
	 * Removes the path at the specified index from the internal PathPoints
	 * vector.
	 */
	public void removePath(int pIndex) {
		// Vector.remove throws for an index outside 0..size()-1.
		pointLists.remove(pIndex);
		modified = true;
	}

	public PathPoints getPath(int pIndex) {
		return pointLists.get(pIndex);
	}

	public int size() {
		return pointLists.size();
	}

	/**
	 * Returns true if the internal modified flag is set or if any of the
	 * paths in this group reports itself as modified.
	 */
	public boolean hasChanges() {
		if (modified) {
			return true;
		}

		for (int i = 0; i < pointLists.size(); i++) {
			if (pointLists.get(i).isModified()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets the internal modified flag to "pModified".
	 */
	public void setModified(boolean pModified) {
		// Clears only the group flag; a path that reports itself modified still makes hasChanges
		// return true.
		this.modified = pModified;
	}
}

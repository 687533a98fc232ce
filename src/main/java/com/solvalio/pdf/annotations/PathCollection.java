package com.solvalio.pdf.annotations;

public interface PathCollection {
	
	/**
	 * Returns a new path associated with this collection.
	 * @return a new path
	 */
	public PathPoints addNewPath();
	
	/**
	 * Returns the path with the given index.
	 * @return
	 */
	public PathPoints getPath(int i);
	
	/**
	 * Returns the number of paths.
	 * @return
	 */
	public int size();
	
	/**
	 * Remove a path with its index
	 * @param i
	 */
	public void removePath(int i);

	/**
	 * hasChanges is the read side of setModified(b), matching PathPoints.isModified and
	 * setModified.
	 */
	public boolean hasChanges();

	public void setModified(boolean b);

	
}

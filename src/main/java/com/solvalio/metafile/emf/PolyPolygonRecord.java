package com.solvalio.metafile.emf;

/**
 * A polygon or polyline record that also carries its bounding rectangle.
 */
public class PolyPolygonRecord extends MetafileRecord {
	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * The bounds are stored as given; nothing orders left against right or top against bottom.
	 */
	public PolyPolygonRecord(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}

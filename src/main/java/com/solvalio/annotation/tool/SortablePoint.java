/*
 * Holds a coordinate pair with a hidden flag, and orders points by ascending y, breaking ties by
 * ascending x.
 */
package com.solvalio.annotation.tool;

public class SortablePoint implements Comparable {
	public boolean hidden;
	public double x,y;
	
	public SortablePoint(double x, double y, boolean hidden) {
		this.x = x;
		this.y = y;
		this.hidden = hidden;
	}

	@Override
	public String toString() {
		return "["+x+","+y+"]";
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object arg0) {
		SortablePoint o = (SortablePoint)arg0;
		// The hidden flag plays no part; for example, (3,2) compared with (1,2) ties on y, so x
		// decides and the result is 1.
		if (o.y > y)
			return -1;
		if (o.y < y)
			return 1;
		if (o.x > x)
			return -1;
		if (o.x < x)
			return 1;
		return 0;
	}
}

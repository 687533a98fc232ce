/*
 * Orders SortablePoint objects by straight-line distance from a fixed origin, nearest first, with
 * equal distances comparing as 0.
 */
package com.solvalio.annotation.tool;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Simple distance comparator used to sort points
 */
public class DistanceComparator implements Comparator {
	private int originX, originY;
	
	public DistanceComparator(int x, int y) {
		this.originX = x;
		this.originY = y;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		// Any object that is not a SortablePoint makes these casts throw ClassCastException.
		SortablePoint p1 = (SortablePoint)o1;
		SortablePoint p2 = (SortablePoint)o2;
		
		double distance1 = Point2D.distance(originX, originY, p1.x, p1.y);
		double distance2 = Point2D.distance(originX, originY, p2.x, p2.y);
		
		if (distance1 < distance2) return -1;
		if (distance1 > distance2) return 1; 
		return 0;
	}
}

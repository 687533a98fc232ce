/*
 * Orders Line2D segments by their shortest distance to a fixed point, so sorting puts the segment
 * nearest (x, y) first; equal distances compare as 0.
 */
package com.solvalio.annotation.tool;

import java.awt.geom.Line2D;
import java.util.Comparator;

public class SegmentDistanceComparator implements Comparator {
	private int x;
	private int y;
	
	public SegmentDistanceComparator(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	@Override
	public int compare(Object o1, Object o2){
		Line2D line1 = (Line2D)o1;
		Line2D line2 = (Line2D)o2;
		
		double d1 = line1.ptSegDist(x, y);
		double d2 = line2.ptSegDist(x, y);
		
		if (d1 < d2){
			return -1;
		} else if (d1 > d2){
			return 1;
		} else {
			return 0;
		}
	}
}

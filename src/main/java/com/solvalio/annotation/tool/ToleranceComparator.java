package com.solvalio.annotation.tool;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Used to find a group of SortablePoints whose y values are within tolerance of each other.  This is intended to be 
 * used with a binary search to find a set of sortable points that are close to each other.
 *
 */
public class ToleranceComparator implements Comparator {
	
	/**
	 * tolerance we are looking for in the comparison.
	 */
	private int m_tolerance;
	
	/**
	 * 
	 * Creates a comparator with the given tolerance
	 * 
	 * @param tolerance the tolerance to use to compare point values.
	 */
	public ToleranceComparator(int tolerance){
		m_tolerance = tolerance;
	}
		
	/**
	 * Comparison used to find points within tolerance of each other.
	 */
	@Override
	public int compare(Object o1, Object o2){
		SortablePoint pt1 = (SortablePoint)o1;
		SortablePoint pt2 = (SortablePoint)o2;
		
		double delta = Math.abs(pt1.y - pt2.y);
		
		if (delta <= m_tolerance){
			return 0; //the points are within tolerance of each other
		} else {
			//the points are no where close to each other.  Need to return the comparison to use for the binary search
			if (pt1.y < pt2.y){
				return -1;
			}
			return 1;
		}
	}	
	
	/** 
	 * This will find all points that are within tolerance of the target point by a binary search of the sortedList.
	 * 
	 * @param sortedList Vector of SortablePoints sorted by the y values.
	 * @param x the x value of the target point
	 * @param y the y value to compare with threshold
	 * @param threshold the threshold value that is used for the comparison.
	 * @param found receives the first and last index of the range, or -1 if no point was found
	 */
	public static void findRange(Vector sortedList, int x, int y, int threshold, int[] found){
		
		// The -1 markers stay in place when nothing matches, so callers can test found[0] for a
		// miss.
		found[1]= -1;
		found[0]= -1;
		
		//find all points within threshold.
		ToleranceComparator comparator = new ToleranceComparator(threshold);
		
		// The binary search may land on any matching point, not the first one, so the search below
		// widens the range in both directions. The x value does not affect the comparison.
		int foundIndex = Collections.binarySearch(sortedList, new SortablePoint(x, y, true), comparator);
		if (foundIndex < 0){
			return; //no point found
		}
		
		found[0] = foundIndex;
		
		//need to search down the list to find the first in range
		for (int i=foundIndex-1; i >=0 ; i--){
			SortablePoint curPoint = (SortablePoint)sortedList.get(i);
			
			if (Math.abs(curPoint.y - y) > threshold){
				break;
			}
			found[0] = i;
		}
		
		//find the last index that matches (i.e. within threshold)
		found[1] = foundIndex;
		
		// Walks toward higher indexes the same way. Example: with y values 10, 12, 14, 30, target
		// 13 and threshold 2, the range is index 0 to 2.
		for (int i= foundIndex+1; i < sortedList.size(); i++){
			SortablePoint curPoint = (SortablePoint)sortedList.get(i);
			
			if (Math.abs(curPoint.y - y) > threshold){
				return;
			}
		
			found[1] = i;
		}		
	}
	
	
	
}

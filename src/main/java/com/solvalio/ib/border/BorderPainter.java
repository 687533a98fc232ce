/*
 * Paints horizontal border runs for a row of segments, each segment having two edges that are
 * painted by separate calls. When a call passes no style, a fallback is chosen from the segment's
 * index: paintStart uses the last style for the final segment and the middle style for earlier
 * ones, and paintEnd uses the first style for segment 0 and the middle style for the rest. The
 * spans lists record which x-ranges have already been drawn at each boundary. paintStart(k - 1)
 * stores its range at boundary k, and paintEnd(k) draws only what is not yet there, so for the
 * overlap to be skipped paintStart(k - 1) must run before paintEnd(k).
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BorderPainter {
	private BorderStyle firstBorder;
	private BorderStyle lastBorder;
	private BorderStyle middleBorder;
	private final int segmentCount;
	private final Graphics2D graphics;
	/**
	 * One sorted list of painted [start, stop] pairs per boundary, so there are segmentCount + 1
	 * lists; index k is written by paintStart of segment k - 1 and by paintEnd of segment k.
	 */
	private ArrayList<List<float[]>> spans;
	
	public BorderPainter(BorderStyle firstBorder, BorderStyle lastBorder, BorderStyle middleBorder, int segmentCount, Graphics2D graphics){
		this.firstBorder = firstBorder;
		this.lastBorder = lastBorder;
		this.middleBorder = middleBorder;
		this.segmentCount = segmentCount;
		this.graphics = graphics;
		this.spans = new ArrayList<List<float[]>>(segmentCount + 1);
		for(int i = 0; i < segmentCount + 1; i++){
			spans.add(new ArrayList<float[]>());
		}
	}
	
	/**
	 * Returns the parts of [start, end) not covered by the sorted spans.
	 */
	private List<float[]> subtractSpans(float start, float end, List<float[]> subtraction){
		List<float[]> difference = new ArrayList<float[]>();
		
		Iterator<float[]> spanI = subtraction.iterator();
		// The spans must be sorted ascending; for example [0, 10) minus [2, 4] and [6, 8] yields
		// [0, 2], [4, 6] and [8, 10], and spans ending at or before start are passed over.
		while(start < end && spanI.hasNext()){
			float[] span = spanI.next();
			
			if(start < span[1]){
				if(start < span[0]){
					float stop = end;
					if(stop > span[0]){
						stop = span[0];
					}
					difference.add(new float[]{start, stop});
					start = span[1];
				}else{ //start >= span[0] && start < span[1]
					start = span[1];
				}
			}
		}
		
		if(start < end){
			difference.add(new float[]{start, end});
		}
		return difference;
	}
	
	public void paintSegment(int segment, boolean end, BorderStyle b, float start, float stop, float position){
		if(end){
			paintEnd(segment, b, start, stop, position);
		}else{
			paintStart(segment, b, start, stop, position);
		}
	}
	
	/**
	 * Resolves a style without painting: end uses the first/middle fallback that paintEnd uses,
	 * and otherwise the last/middle fallback that paintStart uses.
	 */
	public BorderStyle selectBorder(int segment, boolean end, BorderStyle b){
		if(end){
			return resolveStart(segment, b);
		}else{
			return resolveEnd(segment, b);
		}
	}
	
	private BorderStyle resolveEnd(int segment, BorderStyle b){
		if(b == null){
			if(segment == segmentCount - 1 && lastBorder != null){
				return resolveEnd(segment, lastBorder); //use last border
			}else if(segment < segmentCount - 1 && middleBorder != null){
				return resolveEnd(segment, middleBorder); //use middle border
			}
		}
		
		// Matches the paint guard, so null comes back exactly when the paint method would draw
		// nothing because no style resolved or because isVisible() returns true.
		if(b == null || b.isVisible()){
			return null;
		}else{
			return b;
		}
	}
	
	private BorderStyle resolveStart(int segment, BorderStyle b){
		if(b == null){
			if(segment == 0 && firstBorder != null){
				return resolveStart(segment, firstBorder); // use first border
			}else if(segment != 0 && middleBorder != null){
				return resolveStart(segment, middleBorder); // use middle border
			}
		}
		
		//still null
		if(b == null || b.isVisible()){
			return null;
		}else{
			return b;
		}
	}
	
	private void paintStart(int segment, BorderStyle b, float start, float stop, float position){
		if(b == null){
			if(segment == segmentCount - 1 && lastBorder != null){
				paintStart(segment, lastBorder, start, stop, position); //use last border
				return;
			}else if(segment < segmentCount - 1 && middleBorder != null){
				paintStart(segment, middleBorder, start, stop, position); //use middle border
				return;
			}
		}
		
		if(b == null || b.isVisible() || start >= stop){
			return;
		}
		
		Color old = graphics.getColor();
		
		float thick = b.getThickness();
		// A rule is always filled at least 1 unit tall, even for a zero or fractional thickness.
		if(thick < 1){
			thick = 1;
		}
		
		graphics.setColor(b.getColor());
		graphics.fill(new Rectangle2D.Double(start, position, stop - start, thick));
		graphics.setColor(old);
		// Recording the range at boundary segment + 1 lets paintEnd of the next segment skip this
		// stretch.
		addSpan(start, stop, spans.get(segment + 1));
	}
	
	private void paintEnd(int segment, BorderStyle b, float start, float stop, float position){
		if(b == null){
			if(segment == 0 && firstBorder != null){
				paintEnd(segment, firstBorder, start, stop, position); //use first border
				return;
			}else if(segment != 0 && middleBorder != null){
				paintEnd(segment, middleBorder, start, stop, position); //use middle border
				return;
			}
		}
		
		if(b == null || b.isVisible() || start >= stop){
			return;
		}
		
		// This is the list filled by paintStart of segment - 1; only the parts not already there
		// are filled.
		List<float[]> previous = spans.get(segment);
		
		List<float[]> toDraw = subtractSpans(start, stop, previous);
		
		for(float[] quad:toDraw){
			Color old = graphics.getColor();
			
			float thick = b.getThickness();
			if(thick < 1){
				thick = 1;
			}
			
			graphics.setColor(b.getColor());
			graphics.fill(new Rectangle2D.Double(quad[0], position, quad[1] - quad[0], thick));
			graphics.setColor(old);
			// Each drawn piece is added to the same list, so a repeated paintEnd over that range
			// draws nothing.
			addSpan(quad[0], quad[1], previous);
		}
	}
	
	private void addSpan(float start, float stop, List<float[]> base){
		if(base.isEmpty()){
			base.add(new float[]{start, stop});
			return;
		}
		
		Iterator<float[]> baseI = base.iterator();
		int index = 0;
		// The iterator and index advance together until the first span that starts at or after
		// stop, which is where the new range is inserted.
		while(index < base.size() && start < stop){
			float[] b = baseI.next();
			if(start < b[1] && stop <= b[0]){
				break;
			}
			index++;
		}
		
		boolean mergePrevious = false;
		boolean mergeNext = false;
		
		if(index > 0 && start <= base.get(index - 1)[1]){
			mergePrevious = true;
		}
		
		if(index < base.size() && stop >= base.get(index)[0]){
			mergeNext = true;
		}
		
		// Example: with base [0, 5], [10, 15], adding [5, 10] stops at index 1, touches both
		// neighbours and collapses them into [0, 15].
		if(mergePrevious && mergeNext){
			base.get(index - 1)[0] = Math.min(base.get(index - 1)[0], start);
			base.get(index - 1)[1] = base.get(index)[1];
			base.remove(index);
		}else if(mergePrevious){
			base.get(index - 1)[0] = Math.min(base.get(index - 1)[0], start);
			base.get(index - 1)[1] = Math.max(base.get(index - 1)[1], stop);
		}else if(mergeNext){
			base.get(index)[0] = start;
		}else{
			base.add(index, new float[]{start, stop});
		}
	}
}

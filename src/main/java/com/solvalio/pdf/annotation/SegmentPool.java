/*
 * Keeps a shared stack of Swing text segments for reuse. acquire and borrow take the most recently
 * returned one or make a new one; release and recycle clear it and push it back. List access is
 * synchronized on the pool.
 */
package com.solvalio.pdf.annotation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

public class SegmentPool {
	private static SegmentPool instance = new SegmentPool();
	
	private List<Segment> pool = new ArrayList<Segment>(11);
	
	/**
	 * A marker type, so recycle accepts only segments this pool made.
	 */
	private static class PooledSegment extends Segment {
		
	}
	
	public static SegmentPool getInstance() {
		return instance;
	}
	
	public static Segment acquire() {
		return getInstance().borrow();
	}
	
	public static void release(Segment pooledSegment) {
		getInstance().recycle(pooledSegment);
	}
	
	public Segment borrow() {
		synchronized (this) {
			int size = pool.size();
			if (size > 0) {
				return pool.remove(size - 1);
			}
		}
		
		return new PooledSegment();
	}
	
	public void recycle(Segment s) {
		// Only segments created by this pool are taken back
		if (s instanceof PooledSegment) {
			synchronized (this) {
				s.array = null;
				s.count = 0;
				pool.add(s);
			}
		}
	}
}

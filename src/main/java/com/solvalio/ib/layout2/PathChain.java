package com.solvalio.ib.layout2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered segments that always hold at least two entries, so the first and last lookups never
 * fail.
 */
public class PathChain implements Combinable {
	private List<PathSegment> segments;

	public PathChain(PathSegment e1, PathSegment e2) {
		segments = new ArrayList<>();
		segments.add(e1);
		segments.add(e2);
	}
	
	public PathChain append(PathSegment e) {
		// If the last segment can absorb the new one, it is replaced by the combination instead of
		// growing the list.
		PathSegment last = segments.get(segments.size() - 1);
		PathSegment combined = last.combineWith(e);
		if (combined != null) {
			segments.set(segments.size() - 1, combined);
		}
		else {
			segments.add(e);
		}
		return this;
	}

	@Override
	public Combinable merge(Combinable other) {
		if (other == null) return this;
		
		// Hands over to the other side's merge with this chain as the argument, so the result
		// depends on that implementation.
		return other.merge(this);
	}
	
	@Override
	public void paint(Graphics2D g) {
		for (PathSegment s : segments) s.paint(g);
	}

	@Override
	public Combinable prepend(PathSegment segment) {
		PathSegment first = segments.get(0);
		// The new segment goes first in the combination so that order is preserved.
		PathSegment combined = segment.combineWith(first);
		if (combined != null) {
			segments.set(0, combined);
		}
		else {
			segments.add(0, segment);
		}
		return this;
	}

	@Override
	public PathChain concat(PathChain other) {
		// Mutates and returns the other chain: this chain's first segment may fuse onto other's
		// last segment, and the rest are appended after it.
		PathChain n = other.append(segments.get(0));	
		if (segments.size() > 1) n.segments.addAll(segments.subList(1, segments.size()));
		return n;
	}

}

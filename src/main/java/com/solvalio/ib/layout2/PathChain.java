/*
 * Ordered chain of border segments that joins touching pieces as it grows. New segments at either
 * end first try to merge with the end segment and are only added as separate items when tryMerge
 * returns null.
 */
package com.solvalio.ib.layout2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class PathChain implements Combinable {
	private List<LineBorder> segments;

	/**
	 * Starting with two segments keeps the list non-empty, which append, prepend and concat rely
	 * on when reading the first or last entry.
	 */
	public PathChain(LineBorder e1, LineBorder e2) {
		segments = new ArrayList<>();
		segments.add(e1);
		segments.add(e2);
	}
	
	public PathChain append(LineBorder e) {
		LineBorder last = segments.get(segments.size() - 1);
		LineBorder combined = last.tryMerge(e);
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
		// Joining two chains puts the other chain first, then this one; any other kind decides the
		// merge itself.
		if (other instanceof PathChain) return other.concat(this);
		
		return other.merge(this);
	}
	
	@Override
	public void paint(Graphics2D g) {
		for (LineBorder s : segments) s.paint(g);
	}

	@Override
	public Combinable prepend(LineBorder segment) {
		LineBorder first = segments.get(0);
		LineBorder combined = segment.tryMerge(first);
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
		// Adds this chain's segments onto the end of the other chain and returns that chain, so
		// the other chain is changed in place; only the first segment goes through append and can
		// merge.
		PathChain n = other.append(segments.get(0));	
		if (segments.size() > 1) n.segments.addAll(segments.subList(1, segments.size()));
		return n;
	}

}

/*
 * Checks whether the stretch between two positions can be walked without a gap, using the
 * LayoutStep range walk. Each TextRunNode reached fails the route when isRangeEmpty reports an
 * empty range for its part. A failure marks the step and its parent, and a container visit copies
 * a child's failure upward, so later steps that share that parent stop early. ClipFilter reads
 * isValid to decide whether two ranges merge.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.textflow.ContentElement.Position2;

public class RouteSegment extends LayoutStep {
	/**
	 * Flag holder shared by the steps created for one container's children; a failure there stops
	 * all of them.
	 */
	private RouteSegment parent;
	private boolean valid = true;
	
	public RouteSegment(Position2 start, Position2 end) {
		this(start, end, null, null, null);
	}

	protected RouteSegment(Position2 start, Position2 end,
			Element2 container, ContentElement owner, RouteSegment parent) {
		super(start, end, container, owner);
		
		this.parent = parent;
	}
	
	@Override
	public LayoutStep createSibling(Position2 startRef, Position2 endRef,
			Element2 container) {
		// Descending into a child container makes this step the parent of the new one.
		return new RouteSegment(startRef, endRef, container, null, this);
	}

	@Override
	public LayoutStep createSibling(Position2 startRef, Position2 endRef,
			ContentElement ce) 
	{
		// Moving on to the next sibling keeps the same container and parent, so siblings share one
		// failure flag.
		return new RouteSegment(startRef, endRef, getContainer(), ce, parent);
	}
	
	@Override
	public void visit(Element2 b) {
		if (parent != null && !parent.valid)
			return;
		
		super.visit(b);
		
		// Only this step's own flag is checked here; the parent's flag is set by TextRunNode
		// visits and by child steps doing the same.
		if (!valid && parent != null) {
			parent.valid = false;
		}
	}
	
	@Override
	public void visit(TextRunNode n)
	{
		//skip all elements if the parent route is already invalid
		if (parent != null && !parent.valid)
			return;

		//the route is invalid if this node does not cover the range
		if (n.isRangeEmpty(getStartRef(), getEndRef())) {
			valid = false;
			
			if (parent != null)
				parent.valid = false;
		}
	}
	
	public boolean isValid(){
		return valid;
	}
}

package com.solvalio.pdf.textflow;

import com.solvalio.pdf.textflow.ContentElement.Position2;
import com.solvalio.pdf.textflow.Element2.IndexedPosition;

import java.util.List;

/**
 * Walks a container's children between two positions, handing each child a sibling step scoped to
 * its own part of the range.
 */
public abstract class LayoutStep extends DefaultContentVisitor {
	private Position2 startRef;
	private Position2 endRef;
	private Element2 container;
	private ContentElement owner;

	public LayoutStep(Position2 startRef, Position2 endRef, Element2 container, ContentElement owner) {
		this.startRef = startRef;
		this.endRef = endRef;
		this.container = container;
		this.owner = owner;
	}

	/**
	 * Sibling for descending into a container; positions are relative to that container's
	 * children.
	 */
	public abstract LayoutStep createSibling(Position2 startRef, Position2 endRef, Element2 container);
	/**
	 * Sibling for the next child at the same level, remembering the previous child as owner.
	 */
	public abstract LayoutStep createSibling(Position2 startRef, Position2 endRef, ContentElement owner);

	/**
	 * A null startRef means child 0 and a null endRef means past the last child; only an
	 * IndexedPosition carries a nested position into the child.
	 */
	protected void layoutInto(Element2 b) {
		List<? extends ContentElement> children = b.getLines();

		int startIndex = 0;
		int endIndex = children.size();
		Position2 startPos = null;
		Position2 endPos = null;
		
		if (startRef != null) {
			//figure out where we need to start
			startIndex = startRef.index;
			if (startRef instanceof IndexedPosition){
				startPos = ((IndexedPosition)startRef).child;
			}
		}

		if (endRef != null) {
			//figure out where we need to stop
			endIndex = endRef.index;				
			if (endRef instanceof IndexedPosition){
				endPos =  ((IndexedPosition)endRef).child;
			}
		}
		
		// Equal indexes mean the range lies inside one child; a plain end position at that index
		// is an empty range and visits nothing.
		if (startIndex == endIndex) 
		{
			//startRef and endRef are within the same child element
			
			if (endRef == null || endRef instanceof IndexedPosition) {
				//visit the child with a sibling layoutstep whose positions
				//are relative to the child's own children
				if (startIndex >= children.size()) 
					return;
				
				children.get(startIndex).accept(createSibling(startPos, endPos, b));
			}
		}
		else if (startIndex < endIndex && endIndex <= children.size()) //startRef is before endRef
		{
			ContentElement child = children.get(startIndex);
			// The first child is visited from startPos to its end, middle children entirely.
			LayoutStep layoutStep = createSibling(startPos, null, b);
			child.accept(layoutStep);	
			
			for (int i = startIndex + 1; i < endIndex; i++) {
				layoutStep = layoutStep.createSibling(null, null, child);
				child = children.get(i);
				child.accept(layoutStep);
			}
			
			// The end child is visited only when endRef points inside it; a plain index is
			// exclusive.
			if (endIndex < children.size() && endRef instanceof IndexedPosition)
			{
				//endRef is an indexPosition so we have a position in a child element to visit
				LayoutStep lastStep = layoutStep.createSibling(null, endPos, child);
				children.get(endIndex).accept(lastStep);
			}
		}
	}
	
	public void visit(Element2 b){
		layoutInto(b);
	}
	
	protected Position2 getStartRef() {
		return startRef;
	}

	protected Position2 getEndRef() {
		return endRef;
	}

	protected Element2 getContainer() {
		return container;
	}

	protected ContentElement getOwner() {
		return owner;
	}
}

/*
 * Lays out a block identified by a predicate. It prefers a flowable registered on the container
 * under that predicate and otherwise falls back to the inner flowable, whose block it wraps in a
 * FloatingBox. If the container already holds the block, it returns a marker or nothing. A split
 * block yields nothing. A resolved flowable's block is repositioned from the anchor and stored
 * back in the container. The finished flag follows the resolved flowable's exhaustion.
 */
package com.solvalio.ib.layout3;

import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout2.FloatingBox;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.shapes.TextLayoutProperties;

public class FallbackFlow implements Flowable {
	private ItemPredicate block;
	/**
	 * Stays null until the container returns a Flowable for the predicate; once set, it takes
	 * precedence over the inner flowable.
	 */
	private Flowable resolved;
	private boolean finished;
	
	private Flowable inner;

	private TextLayoutProperties anchor; 
	
	public FallbackFlow(ItemPredicate b, Flowable e, TextLayoutProperties anchor) {
		block = b;
		inner = e;
		this.anchor = anchor;
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox container) throws OfficeException {
		// The lookup is repeated on every call until a Flowable comes back; a node of any other
		// type is ignored.
		if (resolved == null) {
			Node2 candidate = container.getStyle(block);
			if (candidate instanceof Flowable) {
				resolved = (Flowable) candidate;
			}
		}
				
		// A MarkerFlow is returned only when nothing in the container matches the predicate yet;
		// finished is set only if there is no resolved flowable or it is exhausted.
		if (container.hasBlock(block)) {
			if (resolved == null || resolved.isExhausted())
				finished= true;
			if (container.anyMatch(block))
				return new Either.Left<> (null);
			else
				return new Either.Left<> (new MarkerFlow(block, container));
		}

		// A split block gives an empty result and leaves finished as it was.
		if (container.isSplit(block))
			return new Either.Left<> (null);

		if (resolved != null) {
			if (resolved.isExhausted()) {
				finished = true;
				return new Either.Left<> (null);
			}
			
			Either<? extends LayoutBlock,LayoutElement> ret = resolved.layoutNext(container);
			finished=resolved.isExhausted();
			
			// The flowable is registered again under the predicate after each step.
			container.setStyle(block, resolved);
			
			if (ret!=null && ret.left()!=null && anchor!=null) {
				// Offsets are zeroed before the FloatingBox measures the block. When the anchor is
				// null, the block keeps whatever offsets the flowable gave it.
				ret.left().setOffsetTop(0);
				ret.left().setLeft(0);
				float td = new FloatingBox(ret.left(), block, anchor, container, false).getOffsetX();
				float ad = container.getTopOffset();
				// The floating box's x offset is made relative to the container's top offset.
				ret.left().setOffsetTop(td - ad);	
			}
			
			return ret; 
		} else {
			// This path never changes finished, and the block is handed back as a right-hand
			// FloatingBox element rather than a left-hand block.
			try {
				Either<? extends LayoutBlock,LayoutElement> ret = inner.layoutNext(container);
				if (ret!=null && ret.left()!=null) {
					ret.left().setOffsetTop(0);
					ret.left().setLeft(0);
					
					FloatingBox cb = new FloatingBox(ret.left(), block, anchor, container, false);
					
					// The inner flowable is attached as the border only while it still has
					// content.
					if (!inner.isExhausted())
						cb.setBorder(inner);
					
					return new Either.Right<> (cb);
				} else if (ret!=null && ret.right()!=null) {
					return new Either.Right<> (ret.right()); 
				}
			} catch (OfficeException e) {
				throw new LayoutException("", e);
			}
			
			return new Either.Left<> (null);
		}
	}

	@Override
	public boolean isExhausted() {
		return finished;
	}

	@Override
	public FallbackFlow clone() {
		// The resolved flowable is not carried over, so the clone looks it up from its container
		// on its first call.
		FallbackFlow c = new FallbackFlow(block, inner.clone(), anchor);
		c.finished=finished;
		
		return c;
	}

	/**
	 * This and the following queries report zero or false, so this flowable adds no overflow,
	 * spacing or height to measurements.
	 */
	@Override
	public float measureOverflow(LayoutBox container) {
		return 0;
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public boolean isSuppressed() {
		return false;
	}

	@Override
	public float measureBelow(Flowable child) {
		return 0;
	}

	@Override
	public float measureLine(ParagraphLayout lay) {
		return 0;
	}

	@Override
	public float measureColumn(ColumnFlow column) {
		return 0;
	}

	@Override
	public boolean isPageBreak() {
		return false;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public float measureHeight(LayoutBox container) {
		return 0;
	}

}

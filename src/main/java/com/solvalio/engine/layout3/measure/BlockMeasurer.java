/*
 * Walks a list of blocks one at a time: it asks each block to createLayoutSource and reads items
 * from that source until the source reports it is exhausted, then moves on to the next block.
 * nextLine hands out one item per call and records whether that read finished the block.
 * collectLines drains every remaining source in one pass. The iterator and the current source are
 * the shared position; clone gives a copy that shares the block list but has its own iterator at
 * the same index and a clone of the current source.
 */
package com.solvalio.engine.layout3.measure;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.bb.elements.ElementVisitable;
import com.solvalio.ib.layout2.LayoutItem;
import com.solvalio.ib.text.layout.TextLayoutSource;
import com.solvalio.office.OfficeException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Steps through the layout items of a list of text blocks, one block after the other.
 */
public class BlockMeasurer {
	private ListIterator<? extends ElementVisitable> iterator;
	private List<? extends ElementVisitable> blocks;
	private TextLayoutSource current;
	/**
	 * Starts true, so isLineDone reports true before any item has been read.
	 */
	private boolean lineDone = true;
	
	public BlockMeasurer(List<? extends ElementVisitable> lines) {
		blocks = lines;
		iterator = blocks.listIterator();
		// On an empty list current stays null, so isDone is true at once and nextLine throws.
		if (iterator.hasNext()) 
			current = iterator.next().createLayoutSource();
	}
	
	public boolean isDone() {
		return current == null;
	}
	
	public Either<? extends LayoutItem, LayoutElement> nextLine(LayoutSettings settings) throws OfficeException {
		if (isDone())
			throw new IllegalStateException("MeasurerIterator is done");
		
		Either<? extends LayoutItem, LayoutElement> nextItem = current.readNext(settings);
		// The move to the next block happens right after the read that exhausts the source, so
		// isDone turns true as soon as the last item of the last block is returned, not on the
		// following call.
		if (current.isExhausted()) {
			lineDone = true;
			if (iterator.hasNext()) {
				current = iterator.next().createLayoutSource();
			} else {
				current = null;
			}
		} else
			lineDone = false;
		
		return nextItem;
	}
	
	private BlockMeasurer() {}
	
	@Override
	public BlockMeasurer clone() {
		BlockMeasurer copy = new BlockMeasurer();
		copy.blocks = blocks;
		// nextIndex is the index after the block whose source is current. For example, with three
		// blocks and the second in progress it is 2, so the copy's next advance creates a source
		// for the third block.
		copy.iterator = blocks.listIterator(iterator.nextIndex());
		if (current != null)
			copy.current = current.clone();
		return copy;
	}
	
	public boolean isLineDone() {
		return lineDone;
	}
	
	public List<LayoutItem> collectLines(LayoutSettings settings) throws LayoutException, DrawException {
		List<LayoutItem> lines = new ArrayList<LayoutItem>();
		while (!isDone()) {
			// readAll may leave the source unexhausted; the loop then calls readAll again on the
			// same source. lineDone is not updated on this path.
			List<? extends LayoutItem> paraLines = current.readAll(settings);
			if (paraLines != null)
				lines.addAll(paraLines);
			if (current.isExhausted()) {
				if (iterator.hasNext())
					current = iterator.next().createLayoutSource();
				else
					current = null;
			}
		}
		return lines;
	}
}

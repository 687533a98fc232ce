/*
 * Stands in a paragraph's flow for a text block that is laid out as a floating frame. layoutNext
 * first checks the box. If the block is already there, the element marks itself placed and returns
 * a MarkerFlow. If the block is split there, it returns an empty left result. Otherwise it builds
 * a layout of the block and returns it on the right, wrapped in a FloatingBox. The element takes
 * no space of its own, so each measure returns 0, and it counts as exhausted only after the box
 * has reported holding the block.
 */
package com.solvalio.ib.layout4;

import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout2.FloatingBox;
import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.ib.layout3.ColumnFlow;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.MarkerFlow;
import com.solvalio.office.OfficeException;
import com.solvalio.shapes.TextBlock;
import com.solvalio.shapes.TextLayoutProperties;

public class PlaceholderElement implements Flowable {
	private TextBlock block;
	private TextLayoutProperties properties;
	/**
	 * Set only once the box reports that it holds the block; until then each layoutNext builds a
	 * fresh FloatingBox, and clone copies the flag.
	 */
	private boolean placed;

	public PlaceholderElement(TextBlock block, TextLayoutProperties c) {
		this.block = block;
		properties = c;
	}

	@Override
	public boolean isExhausted() {
		return placed;
	}

	@Override
	public PlaceholderElement clone() {
		PlaceholderElement pe = new PlaceholderElement(block, properties);
		pe.placed = placed;

		return pe;
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox box) throws OfficeException {
		if(box.hasBlock(block)) { // already flowed, put a marker on the layout
			placed = true;
			return new Either.Left<>(new MarkerFlow(block, box));
		}

		if(box.isSplit(block)) {
			return new Either.Left<>(null);
		}

		TextLayout2 frame = block.createLayout(box);
		FloatingBox fb = new FloatingBox(frame, block, properties, box, false);

		return new Either.Right<>(fb);
	}

	@Override
	public float measureBelow(Flowable flow) {
		return 0;
	}

	@Override
	public float measureLine(ParagraphLayout line) {
		return 0;
	}

	@Override
	public float measureColumn(ColumnFlow mtl) {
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
	public float measureHeight(LayoutBox lm) throws LayoutException, DrawException {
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
    public float measureOverflow(LayoutBox box) throws LayoutException, DrawException {
        return 0;
    }
}

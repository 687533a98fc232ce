package com.solvalio.ib.layout3;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;

/**
 * A Flowable is a node that can run a layout to populate a container.
 */
public interface Flowable extends Node2 {
	/**
	 * Lay out the next part of this node into the {@link LayoutBox} provided.
	 */
	Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox lb) throws LayoutException, DrawException, OfficeException;
	
	/**
	 * Height the node needs in the given box.
	 */
	float measureHeight(LayoutBox lb) throws LayoutException, DrawException;

	/**
	 * How far the content extends past the container.
	 */
	float measureOverflow(LayoutBox container) throws LayoutException, DrawException, OfficeException;
	
	@Override
	Flowable clone();

	boolean isSuppressed();
	
	/**
	 * Measure of the child node taken relative to this node.
	 */
	float measureBelow(Flowable box);

	float measureColumn(ColumnFlow column);

	float measureLine(ParagraphLayout lay);

	boolean isPageBreak();

	float getSpacing();

	boolean isFull();
}

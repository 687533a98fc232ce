package com.solvalio.pdf.textflow;

import java.awt.geom.Rectangle2D;

/**
 * A text region that can merge with lines, words and other blocks; getTop is the smaller y and
 * getBottom the larger.
 */
public interface Block {

	public double getLeft();

	public double getRight();

	public double getTop();

	public double getBottom();

	/**
	 * The height of the block's layout box.
	 */
	public default double getSize() {
		return getBox().getHeight();
	}

	/**
	 * The width of the block's layout box; overlaps are measured against it.
	 */
	public default double getWeight() {
		return getBox().getWidth();
	}

	public Rectangle2D getBox();

	public Rectangle2D getBounds();

	public double getAverageSpacing();

	public double getGapTolerance();

	public boolean isValid();

	public boolean isEmpty();

	public int compareBottom(Block c);

	public int compareTop(Block c);

	/**
	 * The join and merge methods return the combined block, or null when the pieces do not fit
	 * together.
	 */
	public Block joinFrom(Block top);

	public Block joinWith(Block bottom);

	public Block mergeWith(TextBlock block);

	public Block tryJoin(TextBlock column);

	/**
	 * Joins a line to this block.
	 * 
	 * @param line
	 *            the line to join
	 * @return the resulting block
	 */
	public Block joinLine(TextRun line);

	public Block mergeLine(TextRun line);

	public Block joinWord(TextBlock2 fragment);

	public Block mergeWord(TextBlock2 fragment);

	public Block mergeWithBlock(Block block, Rectangle2D clip);

	public Block joinWithBlock(Block block, Rectangle2D box);

	/**
	 * A text description of the block and its contents, for diagnostics.
	 */
	public default String describe() {
		return toString();
	}
}

package com.solvalio.ib.layout3;

import com.solvalio.bb.layout.BlockStyle;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.measure.AutoWidth;
import com.solvalio.bb.measure.FixedWidth;
import com.solvalio.bb.measure.PercentWidth;
import com.solvalio.bb.measure.TableWidth;
import com.solvalio.bb.measure.ZeroWidth;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.CellSpan;
import com.solvalio.ib.border.RowGroup;
import com.solvalio.ib.border.TableRow2;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * A column is basically a layout managed by a {@link LayoutBox}.
 */
public class ColumnFlow implements Flowable {
	private BlockStyle source;

	private RowGroup current;

	private List<ColumnSlot> slots = new ArrayList<ColumnSlot>();

	private List<RowGroup> prefix;
	private int prefixPos = -1;

	private Deque<RowGroup> pending;
	private float targetWidth;

	private boolean fixed;
	private float available;

	private boolean balanced;

	private RowGroup last;

	private boolean built;

	private float extraLeft;
	private float extraRight;

	private boolean drained = false;

	private boolean exhausted;

	public ColumnFlow(BlockStyle t) {
		if (t == null)
			throw new IllegalArgumentException("null t not allowed");
		source = t;
	}

	/**
	 * Compute slot widths.
	 */
	private void layoutSlots(LayoutBox container) throws LayoutException, DrawException, OfficeException {
		if (built)
			return;

		// Captured once per instance, since the built flag returns early on later calls; later
		// containers never change the stored available width.
		available = container.getAscent();

		/*
		 * Create slots
		 */
		int i = 0;
		// One slot per declared column width, indexed in order; each slot starts with width and
		// maxWidth equal to that width value.
		for (Float column : source.getColumnWidths())
			slots.add(new ColumnSlot(column, i++));

		balanced = source.isFixedLayout();

		/*
		 * Fixed width?
		 */
		TableWidth tableWidth = source.getTableWidth();
		// Auto and zero table widths fill the available width; a fixed value is taken as points
		// and marks the flow as not fixed; a percent value scales the available width, e.g. 50
		// percent of 600 gives 300.
		if (tableWidth instanceof AutoWidth || tableWidth instanceof ZeroWidth) {
			fixed = true;
			targetWidth = available;
		} else if (tableWidth instanceof FixedWidth) {
			fixed = false;
			targetWidth = ((FixedWidth) tableWidth).getPoints();
		} else if (tableWidth instanceof PercentWidth) {
			fixed = true;
			targetWidth = (((PercentWidth) tableWidth).getPercent() / 100.0f) * available;
		}
		
		/*
		 * Cannot be narrower than the content that fits.
		 */
		targetWidth = Math.max(targetWidth, Math.min(available, usedWidth()));

		// Slots created here have zero width and zero max, so they add nothing to usedWidth() or
		// totalMaxWidth().
		if (!balanced && fixed && slots.isEmpty()) {
			/*
			 * No columns given: create empty slots for the widest row.
			 */
			int nCols = 0;
			for (LineSpacingStyle rowStyle : source.getRows())
				nCols = Math.max(rowStyle.getChildren().size(), nCols);
			
			for (int j = 0; j < nCols; ++j)
				slots.add(new ColumnSlot(0, j));
		}

		/*
		 * Create prefix and pending rows
		 */
		pending = buildPending(container);

		// The padding maxima are taken over both prefix and pending rows, so buildPending must run
		// before this block.
		if (fixed) {
			List<RowGroup> pr = new ArrayList<RowGroup>(prefix);
			pr.addAll(pending);
			for (RowGroup l : pr) {
				extraLeft = Math.max(extraLeft, l.firstCellLeftMargin());
				extraRight = Math.max(extraRight, l.lastCellRightMargin());
			}

			// For example a left of 4, a right of 6 and an indent of 2 raise the target by 8.
			targetWidth += extraLeft + extraRight;
			/*
			 * Don't forget indent!
			 */
			targetWidth -= source.getIndent();
		}

		/*
		 * Size the slots based on content
		 */
		if (usedWidth() > targetWidth && !balanced) {
			/* Content is too wide, shrink. */
			shrinkTo(targetWidth);
		} else if (fixed && usedWidth() < targetWidth && usedWidth() < totalMaxWidth()) {
			/*
			 * Content is narrower and came from a fixed-width block. Grow, up
			 * to max.
			 */
			float excess = targetWidth - usedWidth();

			/*
			 * Do we have enough space to go straight to max?
			 */
			if (totalMaxWidth() - usedWidth() <= excess) {
				// Every slot reaches its max only when the total headroom fits inside the excess.
				for (ColumnSlot slot : slots)
					slot.width = slot.maxWidth;
			} else {
				int count = 0;
				for (ColumnSlot slot : slots)
					if (slot.width < slot.maxWidth)
						count++;
				// The excess is split evenly over slots still below max; a slot with less headroom
				// keeps the remainder unused, so the total can stay below target.
				if (count > 0) {
					/* Grow up to max */
					excess /= count;
					for (ColumnSlot slot : slots) {
						float diff = Math.min(excess,
								Math.max(0, slot.maxWidth - slot.width));
						slot.width += diff;
					}
				}
			}
		}
		// Set last so that any exception above leaves the flow unbuilt and the sizing is retried
		// on the next call.
		built = true;
	}

	private float totalMaxWidth() {
		float result = 0;
		for (ColumnSlot slot : slots)
			result += slot.maxWidth;
		return result;
	}

	private ColumnFlow() {
	}

	/**
	 * Current and pending rows share one spec map so that copies of related row groups resolve to
	 * the same copied objects; returns the last pending copy, or null when pending is empty.
	 */
	private RowGroup copyPendingInto(Queue<RowGroup> result, ColumnFlow copy, Map<ColumnSlot, ColumnSlot> slotMap)
			throws LayoutException, DrawException {
		RowGroup rg = null;
		Map resultSpecMap = new HashMap<>();

		/*
		 * Current row and pending rows
		 */
		if (this.current != null)
			copy.current = current.copyFor(copy, slotMap, resultSpecMap);

		for (RowGroup rowGroup : pending) {
			rg = rowGroup.copyFor(copy, slotMap, resultSpecMap);
			result.add(rg);
		}
		return rg;
	}

	/**
	 * The map from original to copied slot lets copied row groups point at the new slots instead
	 * of the originals.
	 */
	private List<ColumnSlot> copySlots(Map<ColumnSlot, ColumnSlot> slotMap) {
		List<ColumnSlot> copiedSlots = new ArrayList<ColumnSlot>();
		for (ColumnSlot slot : slots) {
			ColumnSlot liveCopy = slot.copy();
			slotMap.put(slot, liveCopy);
			copiedSlots.add(liveCopy);
		}
		return copiedSlots;
	}

	/**
	 * Width of column content.
	 */
	public float usedWidth() {
		float result = 0;
		for (ColumnSlot slot : slots)
			result += slot.width;
		return result;
	}

	/**
	 * Compress slot widths to be no wider than given amount.
	 * 
	 * @param max
	 *            The new total width
	 */
	private void shrinkTo(float max) {
		float currentWidth = usedWidth();
		if (currentWidth <= max)
			return;

		float excess = currentWidth - max;
		// Tolerance that ends the loop once float rounding leaves only a tiny remainder.
		final double EPS = 0.0001;

		/*
		 * Try to apply to non-empty slots, preferring ones with more width.
		 * Keep trying until there is no excess or nothing can shrink.
		 */
		List<ColumnSlot> target = new ArrayList<ColumnSlot>(slots.size());

		// Each pass shrinks every shrinkable slot by one common fraction, capped so that no slot
		// falls below its minWidth.
		while (excess > EPS) {
			float mh = 1;

			/* To which slots can we apply? */
			float total = 0;
			for (ColumnSlot slot : slots) {
				float diff = slot.width - slot.minWidth;
				if (diff > 0) {
					total += slot.width;
					target.add(slot);
					// The fraction is bounded by 1 and by the smallest spare ratio, e.g. width 10
					// with min 8 allows 0.2.
					mh = Math.min(mh, diff / slot.width);
				}
			}

			if (target.isEmpty()) {
				float md = usedWidth();
				// The second chance applies only when the overshoot is more than one unit.
				if (md > max + 1) {
					/* Second chance */
					target.clear();
					float mTotal = 0;
					for (ColumnSlot slot : slots)
						if (slot.minWidth > 0) {
							target.add(slot);
							mTotal += slot.minWidth;
						}

					// Minimum widths are scaled only when they together cover the overshoot;
					// otherwise the slots are left as they are.
					if (mTotal >= md - max) {
						/*
						 * Scale the minimum widths down proportionally.
						 */
						float factor = max / md;
						for (ColumnSlot slot : target) {
							slot.minWidth = slot.minWidth * factor;
							slot.width = slot.minWidth;
						}
						break;
					} else {
						/* Still too much content. */
						break;
					}
				} else {
					/* Nothing wants to shrink. */
					break;
				}
			} else {
				// Ratio of excess to the total width of the shrinkable slots; e.g. an excess of
				// 30 over 100 gives 0.3.
				float avg = excess / total;
				// At 1 or more, even zero widths could not absorb the excess, so the slots are
				// set to their minimums and the loop stops.
				if (avg >= 1) {
					/*
					 * Cannot absorb all the excess and we have something to
					 * absorb. Set everything to min width.
					 */
					for (ColumnSlot slot : target)
						slot.width = slot.minWidth;
					break;
				}

				/*
				 * Choose average target or minimum capacity in group
				 */
				mh = Math.min(mh, avg);

				/*
				 * Apply and subtract from excess
				 */
				for (ColumnSlot slot : target) {
					// Proportional cut, e.g. at 0.3 a slot of 40 loses 12.
					float diff = slot.width * mh;
					slot.width -= diff;
					excess -= diff;
				}

				target.clear();
			}
		}
	}

	public boolean isFixed() {
		return fixed;
	}

	public float getTargetWidth() {
		return targetWidth;
	}

	public float getAvailableWidth() {
		return available;
	}

	public void setTargetWidth(float targetWidth) {
		this.targetWidth = targetWidth;
	}

	public List<ColumnSlot> getSlots() {
		return slots;
	}

	private Either<LayoutBlock, LayoutElement> produceNext(LayoutBox container) throws PDFException,
			OfficeException {
		Rectangle2D bounds;
		float height;
		float width;
		float offset;

		if (exhausted)
			return new Either.Left<>(null);

		/*
		 * Has the prefix been resumed?
		 */
		if (prefixPos < 0 || prefixPos >= prefix.size()) {
			for (RowGroup rg : prefix)
				rg.reset();
			if (!prefix.isEmpty())
				prefixPos = 0;
		}

		/*
		 * Gather the remaining content for the border grid.
		 */
		List<RowGroup> toLayout = new ArrayList<RowGroup>();
		if (prefixPos >= 0 && prefixPos < prefix.size())
			for (int i = prefixPos; i < prefix.size(); ++i)
				toLayout.add(prefix.get(i));
		if (current != null)
			toLayout.add(current);

		toLayout.addAll(pending);

		// The grid is built before current is taken from pending so that it sees the same rows
		// laid out in this call.
		CellBorderGrid grid = new CellBorderGrid(toLayout, source, source.getRows().size(), slots.size());

		if (current == null && !pending.isEmpty())
			/* Load up first row */
			current = pending.poll();

		/*
		 * Total space in box
		 */
		offset = 0;
		Flowable ografa = container.getStyleInfo();
		// The style info's column measure is reserved at the top and taken from the usable height.
		if (ografa != null)
			offset = ografa.measureColumn(this);

		bounds = container.getBounds();
		height = (float) bounds.getHeight() - offset;
		width = (float) bounds.getWidth();

		/*
		 * Available space is pure content for rows. No "extra"
		 * top/bottom padding included here.
		 */
		float availHeight = height;
		float usedHeight = offset;

		Paragraph2 p = new Paragraph2(container, source, slots, null, offset);

		/*-----------------------------------------------------------
		 * Layout
		 *-----------------------------------------------------------
		 */
		/*
		 * Prefix run
		 */
		Deque<RowGroup> added = new ArrayDeque<RowGroup>();
		// Prefix rows go first; an unfinished row ends the pass so the next call resumes at the
		// same prefixPos.
		while (prefixPos >= 0 && prefixPos < prefix.size()) {
			RowGroup l = prefix.get(prefixPos);

			if (l.isFinished()) {
				prefixPos += 1;
				continue;
			}

			Either<TableRow2, LayoutElement> next = l.layout(width, availHeight,
					usedHeight, p, grid);

			// A right-hand result from a row is returned at once and ends this pass.
			if (next instanceof Either.Right)
				return new Either.Right<>(next.right());

			/*
			 * Success?
			 */
			TableRow2 row = next.left();
			if (row == null)
				break;

			/*
			 * Record and continue on to next row. If the row is not complete,
			 * we are done with this pass.
			 */
			added.push(l);
			p.addLine(row);

			availHeight -= row.getHeight();
			usedHeight += row.getHeight();
			if (!l.isFinished())
				break;
			prefixPos += 1;
		}

		/* Row was added? */
		boolean added2 = false;

		/*
		 * Current row and pending
		 */
		if ((prefixPos < 0 || prefixPos >= prefix.size()) && current != null) {
			// The loop keeps going only through continue; any path that reaches the break at the
			// end ends the pass.
			do {
				/*
				 * Try laying out the current row.
				 */
				if (!current.isFinished()) {
					Either<TableRow2, LayoutElement> next = current.layout(width, availHeight, usedHeight, p, grid);
					/*
					 * Pass on a right-hand result
					 */
					if (next instanceof Either.Right)
						return new Either.Right<>(next.right());

					/*
					 * Success?
					 */
					TableRow2 row = next.left();
					if (row != null) {

						added.push(current);
						p.addLine(row);

						/* Did we add a row this pass? */
						added2 = true;

						availHeight -= row.getHeight();
						usedHeight += row.getHeight();

						/*
						 * Row finished? Move on to the next pending one.
						 */
						if (current.isFinished()) {
							if (!pending.isEmpty()) {
								/*
								 * More rows. Prime the next current.
								 */
								current = pending.poll();
							}

							/*
							 * Try for more progress and- if needed- for the
							 * pending queue
							 */
							continue;
						}
					}
				} else if (!pending.isEmpty()) {
					/*
					 * More rows. Prime the next current.
					 */
					current = pending.poll();

					/*
					 * Try for more progress and- if needed- for the
					 * pending queue
					 */
					continue;
				}

				// An unfinished current row leaves exhausted unchanged so that the row resumes on
				// the next call.
				if (!current.isFinished())
					;
				else if (pending.isEmpty()) {
					/*
					 * No further progress can be made - terminal state.
					 */
					exhausted = true;
				}

				break;
			} while (true);
		}

		/*
		 * Take back the last added rows while they allow a break, returning
		 * them to the prefix or the pending queue.
		 */
		while (!exhausted && !added.isEmpty()
				&& added.peekFirst().isFirstBreakable() 
				&& (container.fitsHeight() && !source.isFloating() && !container.hasNoContent())) {

			if (current != null) {
				current.reset();
				pending.addFirst(current);
				current = null;
			}

			p.removeLastLine();
			RowGroup back = added.pop();
			back.reset();

			// A row whose stack position is below the prefix count is treated as a prefix row, and
			// prefixPos moves back to it.
			if (added.size() < prefix.size()) {
				prefixPos = added.size() - 1;
			} else {
				pending.addFirst(back);
			}
		}

		/*
		 * Any table content remaining? No prefix? No current row?
		 */
		if ((prefix.isEmpty() || prefixPos >= prefix.size()) && current == null
				&& pending.isEmpty())
			exhausted = true;

		/* Empty paragraphs are not returned */
		if (!p.hasNoContent() && (!drained || added2)) {

			if (prefixPos < 0 || prefixPos >= prefix.size())
				drained = true;

			p.finishLastLine();
			p.alignLines(container.getAscent(), container.getPageLeft(), container.getRightOffset());
			p.finishLines();
			return new Either.Left<>(p);
		}

		return new Either.Left<>(null);
	}

	private Deque<RowGroup> buildPending(LayoutBox container) throws LayoutException, DrawException, OfficeException {
		/*
		 * Create the prefix rows, then the remaining rows
		 */
		prefix = new ArrayList<>();
		int rowIndex = 0;
		List<? extends LineSpacingStyle> rows = source.getRows();
		// Leading rows whose style reports isAtLeast form the prefix; the first row that does not
		// ends it, and that row and all after it go to pending.
		while (rowIndex < rows.size() && rows.get(rowIndex).isAtLeast()) {
			last = new RowGroup(container, rows.get(rowIndex), source, slots, this, rowIndex);
			prefix.add(last);
			rowIndex += 1;
		}

		Deque<RowGroup> result = new LinkedList<RowGroup>();
		// last then ends as the final pending row, or null when every row is in the prefix.
		last = null;
		while (rowIndex < rows.size()) {
			last = new RowGroup(container, rows.get(rowIndex), source, slots, this, rowIndex);
			result.add(last);
			rowIndex += 1;
		}

		return result;
	}

	@Override
	public boolean isExhausted() {
		return exhausted;
	}

	/**
	 * Make content widths match target width.
	 */
	public void rebalance() {
		// Only flows that are not fixed are shrunk here; fixed flows keep the width computed
		// during layout.
		if (!fixed)
			shrinkTo(targetWidth);
	}

	public boolean isBalanced() {
		return balanced;
	}

	/**
	 * Get a no-wrap line from the last row (if any).
	 * 
	 * @param rowSpans
	 * 
	 * @return The line, or null
	 */
	public CellSpan getLine(int rowSpans) {
		if (last == null)
			return null;

		CellSpan line = last.lineAt(rowSpans);
		// Null is returned both when the row has no line at that index and when the line wraps.
		return line != null && line.isNoWrap() ? line : null;
	}

	@Override
	public float measureBelow(Flowable child) {
		if (child == null)
			return 0;
		return child.measureColumn(this);
	}

	public static class ColumnSlot {
		public int index;
		public float minWidth;
		public float width;
		public float maxWidth;
		public float initialWidth;

		/**
		 * Create a column slot starting at the given width.
		 * 
		 * @param width
		 *            Initial and maximum width
		 * @param index
		 *            Index of the slot
		 */
		public ColumnSlot(float width, int index) {
			this.index = index;
			minWidth = 0;

			maxWidth = width;
			initialWidth = width;
			this.width = width;
		}

		public ColumnSlot copy() {
			// Sets width and maxWidth to the current width, so the copy's maxWidth is not the
			// original's.
			ColumnSlot ret = new ColumnSlot(width, index);
			ret.minWidth = minWidth;
			ret.initialWidth = initialWidth;
			return ret;
		}
	}

	@Override
	public ColumnFlow clone() {
		ColumnFlow copy = new ColumnFlow();
		copy.source = source;
		copy.drained = drained;

		// An unbuilt copy keeps only source and drained; its first layoutNext builds it from
		// scratch.
		if (!built)
			return copy;

		copy.built = built;
		copy.fixed = fixed;
		copy.targetWidth = targetWidth;
		copy.extraLeft = extraLeft;
		copy.extraRight = extraRight;
		copy.exhausted = exhausted;
		copy.balanced = balanced;
		copy.available = available;

		/*
		 * Populate slot map
		 */
		Map<ColumnSlot, ColumnSlot> slotMap = new HashMap<ColumnSlot, ColumnSlot>();

		copy.slots = copySlots(slotMap);

		copy.prefixPos = prefixPos;
		copy.prefix = new ArrayList<>();
		try {
			// This value is replaced by the pending copy result just below.
			copy.last = copyPrefixInto(copy.prefix, copy, slotMap);
		} catch (OfficeException e2) {
			LicenseValidator.logThrowable(new RuntimeException(e2));
		}

		copy.pending = new LinkedList<>();
		try {
			copy.last = copyPendingInto(copy.pending, copy, slotMap);
		} catch (LayoutException e) {
			e.printStackTrace();
			// Callers receive null when row groups cannot be copied.
			return null;
		} catch (DrawException e) {
			e.printStackTrace();
			return null;
		}

		return copy;
	}

	private RowGroup copyPrefixInto(List<RowGroup> result, ColumnFlow copy, Map<ColumnSlot, ColumnSlot> slotMap) throws LayoutException, DrawException {
		RowGroup rg = null;
		Map resultSpecMap = new HashMap<>();

		/*
		 * Prefix
		 */
		for (RowGroup rowGroup : prefix) {
			rg = rowGroup.copyFor(copy, slotMap, resultSpecMap);
			result.add(rg);
		}
		return rg;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(
			LayoutBox container) throws LayoutException, DrawException {
		try {
			layoutSlots(container);
			return produceNext(container);
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			throw new DrawException(e.getMessage(), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float measureOverflow(LayoutBox container) throws LayoutException, DrawException {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFull() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSuppressed() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float measureLine(ParagraphLayout layout) {
		return layout.getBaseWidth();
	}

	@Override
	public float measureColumn(ColumnFlow column) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public float getSpacing() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPageBreak() {
		return false;
	}
	
	@Override
	public float measureHeight(LayoutBox container) throws LayoutException, DrawException {
		return 0;
	}
}

/*
 * Lays out a wrapped ColumnFlow into the free areas of a layout box. layoutNext asks the box for
 * areas at growing vertical offsets. For each area wider than 10, it lays out a clone of the
 * delegate into a FloatingBlock built from that area. A clone replaces the delegate only when its
 * result is taken, so a rejected try leaves the delegate as it was. If no area takes content, the
 * free space below comes back as an empty block, or the delegate is laid out directly. Most
 * queries forward to the delegate.
 */
package com.solvalio.ib.layout3;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout4.FloatingBlock;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.ib.layout4.ParagraphLayout;
import com.solvalio.layout2.Either;
import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Margins;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class FlowDelegate implements Flowable {
	private ColumnFlow delegate;

	public FlowDelegate(ColumnFlow flow) {
		delegate = flow;
	}

	@Override
	public boolean isExhausted() {
		return delegate.isExhausted();
	}

	@Override
	public float measureBelow(Flowable child) {
		return delegate.measureBelow(child);
	}

	@Override
	public float measureLine(ParagraphLayout lay) {
		return delegate.measureLine(lay);
	}

	@Override
	public float measureColumn(ColumnFlow column) {
		return delegate.measureColumn(column);
	}

	@Override
	public boolean isPageBreak() {
		return delegate.isPageBreak();
	}

	@Override
	public float getSpacing() {
		return delegate.getSpacing();
	}

	@Override
	public float measureHeight(LayoutBox lb) throws LayoutException, DrawException {
		return delegate.measureHeight(lb);
	}

	@Override
	public Flowable clone() {
		// The copy wraps a clone of the delegate, not the same instance.
		return new FlowDelegate(delegate.clone());
	}

	@Override
	public Either<? extends LayoutBlock, LayoutElement> layoutNext(LayoutBox lb) throws LayoutException, DrawException {
		// pad is the offset passed to getLines and lastPad the previous one. The loop goes on only
		// while pad grows and stays within the parent bottom.
		float pad = 0;
		float lastPad;
		do {
			/*
			 * Free areas at the current offset.
			 */
			List<FrameBounds> bounds = lb.getLines(pad);
			lastPad = pad;

			// This value survives only when no areas are found; the free-space check after the
			// loop then compares against it.
			pad = (float) (lb.getParentBottom() + 0.1);

			if (bounds.isEmpty())
				break;
			
			// The next probe starts just below the first area. An area no taller than this probe
			// would give the same areas again, so the loop stops then.
			pad = (float) bounds.get(0).bounds.getHeight() + 0.1f;

			for (FrameBounds b : bounds) {
				
				// Areas 10 wide or narrower are skipped; the negated test also skips a NaN width.
				if (!(b.bounds.getWidth() > 10))
					continue;

				/*
				 * There is length, try it out
				 */

				FloatingBlock next = new FloatingBlock(lb);
				// The area is passed to the block as the setters stand: x as base width, y as top
				// and bottom, height as descent and width as ascent. ColumnFlow reads the ascent
				// as its available width.
				next.setBaseWidth((float) b.bounds.getX());

				next.setTop((float) b.bounds.getY());

				next.setBottom((float) b.bounds.getY());
				next.setDescent((float) b.bounds.getHeight());
				next.setAscent((float) b.bounds.getWidth());
				// Each try runs on a fresh clone, so a failed or skipped area leaves the delegate
				// untouched.
				ColumnFlow clon = delegate.clone();
				Either<? extends LayoutBlock, LayoutElement> layoutNext = clon.layoutNext(next);

				// A right-hand element is passed on at once, and the clone's advanced state is
				// kept.
				if (layoutNext.right() != null) {
					delegate = clon;
					return layoutNext;
				} else if (layoutNext.left() != null) { 
					float lineWidth = ((Paragraph2)layoutNext.left()).getMaxLineBottom();
					/* still something left, add and check. */
					next.addElement((Paragraph2) layoutNext.left());

					/*
					 * Did we fill the float?
					 */
					if (next.getBoxHeight() > next.getParentBottom()
							&& !next.isSpaceFree(0, (float) b.bounds.getHeight())) {
						/*
						 * Skip this area if the laid-out lines overlap an
						 * obstacle.
						 */
						boolean overlaps = false;
						// The lines' extent, from the origin to the widest line bottom by the
						// block height, is tested against each segment. Any overlap discards this
						// try and moves on to the next area.
						Rectangle2D.Double r1 = new Rectangle2D.Double(
								0, 0, lineWidth, next.getHeight());
						for (Margins m : next.getSegments())
							if (r1.intersects(m.top, m.bottom, m.left, m.right)) {
								overlaps = true;
								break;
							}

						if (overlaps)
							continue;
					}

					delegate = clon;

					return new Either.Left<>(next);
				} else if (clon.isExhausted()) {
					delegate = clon;
					return new Either.Left<>(null);
				}
			}
		} while (pad > lastPad && pad <= lb.getParentBottom() && pad < Float.MAX_VALUE);
		
		float wc = lb.getFreeSpaceBelow();

		// For example, with 20 free below, a last offset of 30 and a box that does not fit its
		// height, 20 < 30 still gives a block whose bottom moves down by 20.
		if (wc > 0 && (lb.fitsHeight() || wc < pad)) {
			/*
			 * Skip the free space below without laying out content.
			 */
			FloatingBlock next = new FloatingBlock(lb);
			next.setBottom(next.getBottomY() + wc);
			return new Either.Left<> (next);
		}

		if (wc > 0) {
			LicenseValidator.logThrowable(new RuntimeException("Not sure this should occur."));
			FloatingBlock next = new FloatingBlock(lb);

			// This lays out the delegate itself, not a clone, so its state advances directly.
			return delegate.layoutNext(next);
		}

		return new Either.Left<>(null);
	}

	/**
	 * Both flags are false here, without asking the delegate.
	 */
	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public boolean isSuppressed() {
		return false;
	}

	@Override
	public float measureOverflow(LayoutBox container) throws LayoutException, DrawException {
		return delegate.measureOverflow(container);
	}

	
}

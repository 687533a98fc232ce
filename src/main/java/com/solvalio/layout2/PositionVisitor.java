/*
 * Hands layout elements to a PageBuffer. Page number fields lay themselves out against it, text
 * boxes paint their region at an absolute x, and DocumentDefaults paint into it; the other visits
 * do nothing.
 */
package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.ib.border.ColumnBlock;
import com.solvalio.ib.layout4.Section2;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout.DocumentDefaults;

public class PositionVisitor implements ObjectVisitor {
	private PageBuffer context;
	public PositionVisitor(PageBuffer c) { this.context = c; }

	// Adds up the left offsets of the element and all of its enclosing containers.
	private static float absoluteX(LayoutElement2 e) {
		LayoutContainer pa;

		// The walk ends at the first null page area. An element at left 4 in a Section2 with
		// indent 10 at left 0, inside a ColumnBlock with margin 20 at left 30, gives 4 + 10 + 0 +
		// 20 + 30 = 64.
		float x = e.getLeft();

		pa = e.getPageArea();
		while (pa != null) {
			x += pa instanceof ColumnBlock ? pa.getLeftMarginWidth() : (pa instanceof Section2 ? ((Section2)pa).getLeftIndent() : 0);
			x += pa.getLeft();
			pa = pa.getPageArea();
		}

		return x;
	}
	@Override
	public void visit(IntegerBox ib) { }
	@Override
	public void visit(PageNumberField ts) {
		ts.layoutPage(context);
	}
	@Override
	public void visit(Line fl) {
	}

	@Override
	public void visit(WrappedIntegerBox wrappedBox) {
	}

	@Override
	public void visit(TextBox fb) {
		// Only x is made absolute; the y passed is the box's own top.
		fb.paintRegion(context, absoluteX((LayoutElement2) fb), fb.getTopY(), fb.getDescentHeight(), fb.getDescentValue());
	}

	@Override
	public void visit(LayoutBlock tb) {
	}

	/**
	 * Line segments hand their markers to the page buffer at their position.
	 */
	@Override
	public void visit(DocumentDefaults segment) {
		segment.paint(context);
	}
}

package com.solvalio.layout2;

import com.solvalio.font2.TextVisitor;
import com.solvalio.ib.border.ColumnBlock;
import com.solvalio.layout2.layout.ParagraphItem;
import com.solvalio.layout2.layout.TextSegment;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.layout2.layout.boxes.TextBlockBox;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout4.Line;

public class PositionVisitor implements TextVisitor {
	private PageBuffer context;
	public PositionVisitor(PageBuffer c) { this.context = c; }

	// Adds up the left offsets of the element and all of its enclosing containers.
	private static float absoluteX(LayoutElement2 e) {
		LayoutContainer pa;

		float x = e.getLeft();

		pa = e.getPageArea();
		while (pa != null) {
			x += pa instanceof ColumnBlock ? pa.getTopEdge() : (pa instanceof ParagraphItem ? ((ParagraphItem)pa).getLeftIndent() : 0);
			x += pa.getLeft();
			pa = pa.getPageArea();
		}

		return x;
	}
	@Override
	public void visitIntegerBox(IntegerBox ib) { }
	@Override
	public void visitTextSegment(TextSegment ts) {
		ts.updatePosition(context);
	}
	@Override
	public void visitLine(Line fl) {
	}

	@Override
	public void visitWrappedIntegerBox(WrappedIntegerBox wrappedBox) {
	}

	@Override
	public void visitTextBox(TextBox fb) {
		// Text boxes are placed at their absolute x, which adds up all the offsets of the
		// containers around them.
		fb.paintRegion(context, absoluteX((LayoutElement2) fb), fb.getY(), fb.getDescentHeight(), fb.getDescentValue());
	}

	@Override
	public void visitTextBlock(TextBlockBox tb) {
	}
}

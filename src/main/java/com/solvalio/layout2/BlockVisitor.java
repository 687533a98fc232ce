/*
 * Fills page-dependent numbers into content objects using the PageBuffer given at construction:
 * integer boxes receive the page count, wrapped integer boxes the current page number, and
 * page-number fields lay themselves out against the buffer, while the other visited types are left
 * untouched.
 */
package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout.DocumentDefaults;

public class BlockVisitor implements ObjectVisitor {
	private PageBuffer context;

	public BlockVisitor(PageBuffer context) {
		this.context = context;
	}

	@Override
	public void visit(TextBox box) {
	}

	@Override
	public void visit(Line line) {
	}

	@Override
	public void visit(IntegerBox box) {
		box.setNumber(context.getPageCount());
	}

	@Override
	public void visit(WrappedIntegerBox box) {
		box.setNumber(context.getPageNumber());
	}

	@Override
	public void visit(LayoutBlock box) {
	}

	@Override
	public void visit(DocumentDefaults segment) {
	}

	@Override
	public void visit(PageNumberField box) {
		box.layoutPage(context);
	}
}

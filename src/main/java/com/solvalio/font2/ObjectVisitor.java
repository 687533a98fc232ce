/*
 * Declares one visit overload per layout element type, covering text boxes, lines, integer boxes,
 * layout blocks, page number fields and document defaults; Java picks the overload from the
 * argument's static type.
 */
package com.solvalio.font2;

import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.ib.layout2.IntegerBox;
import com.solvalio.ib.layout2.PageNumberField;
import com.solvalio.ib.layout2.TextBox;
import com.solvalio.ib.layout2.WrappedIntegerBox;
import com.solvalio.ib.layout4.Line;
import com.solvalio.ib.layout.DocumentDefaults;

public interface ObjectVisitor {

	void visit(TextBox tb);

	void visit(Line l);

	void visit(IntegerBox intBox);

	void visit(WrappedIntegerBox wrappedIntegerBox);

	void visit(LayoutBlock layoutBlock);

	void visit(PageNumberField p);

	void visit(DocumentDefaults segment);
}

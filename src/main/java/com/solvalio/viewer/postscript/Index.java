package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes a copy of the operand n places below the top, where n is popped first, so 0 index acts
 * like dup.
 */
public class Index extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number no = (Number)stack.pop();

		if (no.intValue() < 0)
			throw new PDFException("Postscript range check on 'index'."); //$NON-NLS-1$

		// Checked after n is popped: with a b c, 2 index reaches a, and 3 index throws.
		if (no.intValue() >= stack.size())
			throw new PDFException("Postscript stack underflow on 'index'."); //$NON-NLS-1$

		// With a b c and n = 1, this index is 3 - 1 - 1 = 1, which is b.
		Object o = stack.get(stack.size() - no.intValue() - 1);

		if (o instanceof Integer)
			stack.push(((Integer)o).intValue());
		else if (o instanceof Double)
			stack.push(((Double)o).doubleValue());
		else if (o instanceof Boolean) {
			stack.push(((Boolean)o).booleanValue());
		} else if (o instanceof Number) {
			stack.push(((Number)o).doubleValue());
		} else
			throw new PDFException("Unable to duplicate PS operand: " + o); //$NON-NLS-1$
	}
}

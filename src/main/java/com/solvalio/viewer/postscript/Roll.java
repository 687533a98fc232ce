package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops j then n and rotates the top n operands by j; positive j moves items upward.
 */
public class Roll extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		int j = ((Number)stack.pop()).intValue();
		int n = ((Number)stack.pop()).intValue();
		int size = stack.size();

		if (n < 0)
			throw new PDFException("Postscript range check on 'roll'."); //$NON-NLS-1$

		if (n > size)
			throw new PDFException("Postscript stack underflow on 'roll'."); //$NON-NLS-1$

		if (n == 0)
			return;

		// rolling n elements by j positions is the same as rolling by j mod n
		j %= n;

		if (j > 0) {
			// move the top element to the bottom of the n topmost elements, j times
			for (int i = 0; i < j; i++)
				stack.insertElementAt(stack.pop(), size - n);
		} else {
			// move the bottom of the n topmost elements to the top, -j times
			for (int i = 0; i > j; i--) {
				// size - n is the lowest of the n rolled elements; the size taken before the loop
				// stays valid because each step removes one element and adds one.
				Object o = stack.get(size - n);
				stack.removeElementAt(size - n);
				stack.push(o);
			}
		}
	}
}

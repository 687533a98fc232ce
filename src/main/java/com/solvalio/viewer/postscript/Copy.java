/*
 * Duplicates the top n operands, where n is an Integer popped first; any other type of count
 * throws.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;
import java.util.Vector;

public class Copy extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Object obj = stack.pop();

		if (obj instanceof Integer) {
			// Compared with the size after n is popped: with a b c on the stack, 3 copy passes and
			// 4 copy throws.
			if (((Integer) obj).intValue() > stack.size())
				throw new PDFException("Postscript stack underflow on 'copy'."); //$NON-NLS-1$

			// pop the n topmost operands, then push them back twice
			Vector<Object> objs = new Vector <Object>();

			// objs receives the operands top first. With a b c and n = 2, objs is [c, b].
			for (int i = 0; i < ((Integer) obj).intValue(); i++)
				objs.add(stack.pop());

			// Each pass walks objs backwards to restore the original order, so a b c becomes a b c
			// b c.
			for (int j = 0; j < 2; j++) {
				for (int i = ((Integer) obj).intValue() - 1; i >= 0; i--)
					stack.push(copyOperand(objs.get(i)));
			}
		} else
			throw new PDFException("Unsupported postscript copy operation."); //$NON-NLS-1$
	}
}

package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes the natural logarithm of the top number; 0 gives negative infinity.
 */
public class NaturalLog extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.log(((Number)stack.pop()).doubleValue()));
	}
}

package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes the square root as a Double; a negative input gives NaN.
 */
public class SquareRoot extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.sqrt(((Number) stack.pop()).doubleValue()));
	}
}

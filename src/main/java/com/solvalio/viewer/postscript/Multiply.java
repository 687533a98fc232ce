package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops two numbers and pushes their product as a Double: 2 3 mul gives 6.0.
 */
public class Multiply extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number d2 = (Number) stack.pop();
		Number d1 = (Number) stack.pop();

		stack.push(d2.doubleValue() * d1.doubleValue());
	}
}

package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops the divisor, then the dividend, and pushes their quotient as a Double: 7 2 div gives 3.5.
 */
public class Divide extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number d2 = (Number) stack.pop();
		Number d1 = (Number) stack.pop();

		stack.push(d1.doubleValue() / d2.doubleValue());
	}
}

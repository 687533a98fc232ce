package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pops the subtrahend first and pushes the second operand minus the top one: 5 2 sub gives 3.0.
 */
public class Subtract extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number d2 = (Number) stack.pop();
		Number d1 = (Number) stack.pop();
		stack.push(d1.doubleValue() - d2.doubleValue());
	}
}

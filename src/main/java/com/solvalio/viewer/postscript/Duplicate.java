package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes a copy of the top operand without removing it; copyOperand limits this to Integer, Double
 * and Boolean.
 */
public class Duplicate extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(copyOperand(stack.peek()));
	}
}

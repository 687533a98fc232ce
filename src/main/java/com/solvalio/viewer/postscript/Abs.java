/*
 * Replaces the top operand with its absolute value, always pushed as a Double.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class Abs extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(Math.abs(((Number)stack.pop()).doubleValue()));
	}
}

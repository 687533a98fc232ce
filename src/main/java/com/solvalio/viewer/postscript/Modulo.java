package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Truncates both operands to int; the sign of the result follows the dividend in Java, so -7 3 mod
 * gives -1.
 */
public class Modulo extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number n2 = (Number)stack.pop();
		Number n1 = (Number)stack.pop();
		
		stack.push(n1.intValue() % n2.intValue());
	}
}

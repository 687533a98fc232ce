package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Converts with intValue, which truncates toward zero: -2.7 becomes -2.
 */
public class ToInteger extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		stack.push(((Number)stack.pop()).intValue());
	}
}

/*
 * Pops a number and pushes its intValue as an Integer, which truncates fractional values toward
 * zero, e.g. -3.7 becomes -3.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class ToIntOperator extends PostScriptOperator {

	public ToIntOperator() {
	}

	/* (non-Javadoc)
	 * @see com.solvalio.viewer.postscript.PostScriptOperator#execute(java.util.Stack)
	 */
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number num = (Number) stack.pop();
		stack.push(num.intValue());
		
	}

}

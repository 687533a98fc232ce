/*
 * Pops a number and pushes its rounded value as a Double; Math.round rounds halves upward, so 2.5
 * gives 3.0 and -2.5 gives -2.0.
 */
package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

public class RoundOperator extends PostScriptOperator {

	public RoundOperator() {
	}

	/* (non-Javadoc)
	 * @see com.solvalio.viewer.postscript.PostScriptOperator#execute(java.util.Stack)
	 */
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Number num = (Number) stack.pop();
		stack.push((double)(Math.round(num.doubleValue())));
	}

}

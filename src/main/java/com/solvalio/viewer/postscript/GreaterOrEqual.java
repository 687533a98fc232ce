package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * Pushes true when the second operand is greater than or equal to the top one.
 */
public class GreaterOrEqual extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) throws PDFException {
		Comparable obj2 = (Comparable)stack.pop();
		Comparable obj1 = (Comparable)stack.pop();
		
		if (obj1 instanceof Number && obj2 instanceof Number) {
			// Mixed number classes are compared as doubles: Integer 3 and Double 2.5 give true.
			// Same-class operands use compareTo.
			if (!obj1.getClass().equals(obj2.getClass())) {
				if (((Number)obj1).doubleValue() >= ((Number)obj2).doubleValue()) {
					stack.push(true);
				} else {
					stack.push(false);
				}
				return;
			}
		}
		
		if (obj1.compareTo(obj2) >= 0) {
			stack.push(true);
		} else {
			stack.push(false);
		}
	}
}

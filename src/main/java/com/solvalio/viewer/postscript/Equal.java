package com.solvalio.viewer.postscript;

import java.util.Stack;

/**
 * Pushes true or false depending on whether the two top operands are equal.
 */
public class Equal extends PostScriptOperator {
	@Override
	public void execute(Stack<Object> stack) {
		Comparable obj2 = (Comparable)stack.pop();
		Comparable obj1 = (Comparable)stack.pop();
		
		if (obj1 instanceof Number && obj2 instanceof Number) {
			// Numbers of different classes are compared by double value, so Integer 2 and Double
			// 2.0 count as equal. Same-class numbers and other operands use equals.
			if (!obj1.getClass().equals(obj2.getClass())) {
				if (((Number)obj1).doubleValue() == ((Number)obj2).doubleValue()) {
					stack.push(true);
				} else {
					stack.push(false);
				}
				return;
			}
		}
		
		if (obj1.equals(obj2)) {
			stack.push(true);
		} else {
			stack.push(false);
		}
	}
}

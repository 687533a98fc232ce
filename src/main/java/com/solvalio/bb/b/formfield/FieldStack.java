/*
 * Holds field nodes in last-in-first-out order; a null push is rejected with an exception, and a
 * pop on an empty stack does nothing.
 */
package com.solvalio.bb.b.formfield;

import java.util.Iterator;
import java.util.Stack;

public class FieldStack {

    Stack<FieldNode> stack = new Stack<FieldNode>();

    public void push(FieldNode f) {
	if (f == null) {
	    throw new NullPointerException("Field f can not be null");
	}
	stack.push(f);
    }

    public void pop() {
	if (!stack.isEmpty()) {
	    stack.pop();
	}
    }

    public Iterator<FieldNode> iterator() {
	// java.util.Stack iterates from bottom to top, so the oldest pushed field comes first.
	return stack.iterator();
    }

}

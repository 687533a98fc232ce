package com.solvalio.viewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

/**
 * An ordered list of operators run one after another on a shared stack, with a link to the
 * enclosing procedure.
 */
public class Procedure {

	// operators in execution order, kept in a plain array that grows as needed
	private Object[] operators;
	/**
	 * The number of slots in use in operators; slots from count onward are unused.
	 */
	private int count;

	/**
	 * The procedure given at construction; getParent returns it unchanged.
	 */
	private Procedure parent;
	
	private final static int INITIAL_CAPACITY = 8;
	private final static int GROWTH_STEP = 32;

	public Procedure(Procedure parent) {
		operators = new Object[INITIAL_CAPACITY];
		count = 0;
		this.parent = parent;
	}

	public void add(PostScriptOperator operator) {
		// Grows by a fixed step rather than doubling, so the capacity goes 8, then 40, then 72.
		if (count >= operators.length) {
			Object newOperators[] = new Object[operators.length + GROWTH_STEP];
			System.arraycopy(operators, 0, newOperators, 0, operators.length);
			operators = newOperators;
		}

		operators[count++] = operator;
	}

	/**
	 * Runs only the first count entries, in the order they were added.
	 */
	public void execute(Stack<Object> stack) throws PDFException {
		for (int i = 0; i < count; i++)
			((PostScriptOperator)operators[i]).execute(stack);
	}

	public Procedure getParent() {
		return parent;
	}
}

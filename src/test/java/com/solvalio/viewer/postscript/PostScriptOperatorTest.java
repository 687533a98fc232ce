/*
 * Builds small calculator programs as Procedure objects and runs them on a fresh stack, checking
 * the values left on top. The tests cover operand order, rounding, branches, the range of atan,
 * unknown keywords and stack underflow.
 */
package com.solvalio.viewer.postscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.PDFException;

import java.util.Stack;

import org.junit.jupiter.api.Test;

/**
 * Type 4 (PostScript calculator) functions as the viewer evaluates them: a procedure of literals
 * and operators looked up by keyword.
 */
class PostScriptOperatorTest {

	private static Procedure program(Object... tokens) {
		Procedure proc = new Procedure(null);
		for (Object t : tokens) {
			// Strings become operators looked up by keyword; every other token, a nested Procedure
			// included, is wrapped as a Literal.
			if (t instanceof String)
				proc.add(PostScriptOperator.lookup((String) t));
			else
				proc.add(new Literal(t));
		}
		return proc;
	}

	private static Stack<Object> run(Procedure proc) throws PDFException {
		Stack<Object> stack = new Stack<Object>();
		// Runs on a fresh, empty stack, so the stack holds only what the program left.
		proc.execute(stack);
		return stack;
	}

	@Test
	void exchangeSwapsTheTopTwoOperands() throws PDFException {
		// 2 5 exch sub = 5 - 2
		Stack<Object> stack = run(program(2, 5, "exch", "sub"));
		assertEquals(1, stack.size());
		assertEquals(3.0, ((Number) stack.pop()).doubleValue(), 1e-9);
	}

	@Test
	void roundAndTruncateFollowPostScript() throws PDFException {
		assertEquals(3.0, ((Number) run(program(2.5, "round")).pop()).doubleValue(), 1e-9);
		// -2.5 rounds to -2: halves round up toward positive infinity, not away from zero.
		assertEquals(-2.0, ((Number) run(program(-2.5, "round")).pop()).doubleValue(), 1e-9);
		// truncate drops the fraction towards zero
		assertEquals(-2, ((Number) run(program(-2.7, "truncate")).pop()).intValue());
		assertEquals(2, ((Number) run(program(2.7, "truncate")).pop()).intValue());
	}

	@Test
	void ifElseRunsTheChosenBranch() throws PDFException {
		Procedure yes = program(10);
		Procedure no = program(20);
		// 1 2 lt { 10 } { 20 } ifelse
		Stack<Object> stack = run(program(1, 2, "lt", yes, no, "ifelse"));
		assertEquals(10, ((Number) stack.pop()).intValue());
		// 3 < 2 is false, so the second procedure runs and leaves 20.
		stack = run(program(3, 2, "lt", yes, no, "ifelse"));
		assertEquals(20, ((Number) stack.pop()).intValue());
	}

	@Test
	void atanGivesAnAngleBetween0And360() throws PDFException {
		// -1 0 atan points straight down: 270, not -90
		assertEquals(270.0, ((Number) run(program(-1, 0, "atan")).pop()).doubleValue(), 1e-9);
	}

	@Test
	void errorsAndUnknownKeywords() {
		// An unknown keyword gives null, not an exception.
		assertNull(PostScriptOperator.lookup("frobnicate")); //$NON-NLS-1$
		// copy of more operands than the stack holds
		assertThrows(PDFException.class, () -> run(program(1, 5, "copy"))); //$NON-NLS-1$
	}
}

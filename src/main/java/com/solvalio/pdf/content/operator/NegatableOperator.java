package com.solvalio.pdf.content.operator;

/**
 * Graphics state operator whose value can be turned into its opposite.
 */
public interface NegatableOperator extends GraphicsStateOperator {
	/*
	 * Negates the value this operator sets
	 */
	public void negate();
}

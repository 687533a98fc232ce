package com.solvalio.pdf.content.operator;

/**
 * An operator that takes a single numeric argument.
 *
 */
public interface TextValueOperator extends NegatableOperator
{
	/**
	 * Returns the value of this operator.
	 */
	double getValue();

	/**
	 * Sets the value of this operator.
	 */
	void setValue(double d);
}

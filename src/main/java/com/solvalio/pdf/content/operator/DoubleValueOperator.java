/*
 * Negatable operator that exposes a single double value callers can read and replace.
 */
package com.solvalio.pdf.content.operator;

public interface DoubleValueOperator extends NegatableOperator {
	double getValue();

	void setValue(double newVal);
}

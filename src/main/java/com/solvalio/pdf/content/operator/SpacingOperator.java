package com.solvalio.pdf.content.operator;

/**
 * An operator that sets the character spacing. The spacing is known under two
 * names (getSpacing and getCharSpacing); an operator implements one of each pair.
 */
public interface SpacingOperator extends NegatableOperator {
	/**
	 * The defaults call each other: an implementation that overrides neither member of a pair
	 * recurses until StackOverflowError.
	 */
	public default double getSpacing() {
		return getCharSpacing();
	}

	public default double getCharSpacing() {
		return getSpacing();
	}

	public default void setSpacing(double spacing) {
		setCharSpacing(spacing);
	}

	public default void setCharSpacing(double spacing) {
		setSpacing(spacing);
	}
}

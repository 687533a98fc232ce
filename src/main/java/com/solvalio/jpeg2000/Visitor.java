package com.solvalio.jpeg2000;

/**
 * A callback taking untyped info and output along with a flags value.
 */
public interface Visitor
{

	/**
	 * Accept a visitor. Do whatever work is necessary.
	 */
	void accept(Object info, Object output, int flags);
}

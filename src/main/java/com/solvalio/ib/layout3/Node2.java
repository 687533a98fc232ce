package com.solvalio.ib.layout3;

/**
 * Interface for something that can copy itself into an independent version to restart.
 */
public interface Node2 {
	
	/**
	 * The copy must advance on its own without changing the original.
	 */
	Node2 clone();

	boolean isExhausted();
}

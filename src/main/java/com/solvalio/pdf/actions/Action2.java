package com.solvalio.pdf.actions;

/**
 * Base class for actions. Actions can be chained through the next action.
 * 
 */
public abstract class Action2 {

	/**
	 * Following action in the chain; null marks the end of the chain.
	 */
	private Action2 next;

	/**
	 * Bit values, so they can be combined with bitwise OR.
	 */
	public static final int FLAG_NONE = 0x0;
	public static final int FLAG_LOW = 0x01;
	public static final int FLAG_HIGH = 0x02;

	public abstract String getType();

	public abstract String getDescription();

	/**
	 * @return the next
	 */
	public Action2 getNext() {
		return next;
	}

	/**
	 * @param next
	 *            the next to set
	 */
	public void setNext(Action2 next) {
		this.next = next;
	}
}

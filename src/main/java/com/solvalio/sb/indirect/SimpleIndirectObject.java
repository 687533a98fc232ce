package com.solvalio.sb.indirect;

/**
 * Adds no members; its constructor only passes the number and store up.
 */
public abstract class SimpleIndirectObject extends IndirectObject {
	public SimpleIndirectObject (int objectNumber, ObjectStore store) {
		super(objectNumber, store);
	}
}

/*
 * Looks up an element container by its string identifier.
 */
package com.solvalio.bb.elements;

public interface ElementContainerFactory {
	
	public ElementContainer getContainer(String id);
}

/*
 * Gives access to the paragraph nodes held by a container.
 */
package com.solvalio.bb.elements;

import com.solvalio.layout.ParagraphNode;

import java.util.List;

public interface ElementContainer {

	public List<? extends ParagraphNode> getChildren();
	
}

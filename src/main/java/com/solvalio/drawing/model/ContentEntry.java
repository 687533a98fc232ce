/*
 * Holds paragraph properties together with an untyped list of content items.
 */
package com.solvalio.drawing.model;

import java.util.List;

public interface ContentEntry {

	ParagraphProperties2 getParagraph();

	List<Object> getItems();
}

/*
 * Layout made of content entries, a placement and a paragraph lookup.
 */
package com.solvalio.drawing.model;

import java.util.List;

public interface LayoutModel {

	Placement getAlignment();

	List<ContentEntry> getEntries();

	ParagraphLookup getLookup();

}

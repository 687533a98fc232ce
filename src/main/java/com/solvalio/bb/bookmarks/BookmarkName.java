package com.solvalio.bb.bookmarks;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.text.node.CellNode;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * Represents a text element that corresponds to a Word bookmark.
 */
public class BookmarkName implements NamedMarker, CellNode {
	private String name;
	
	/**
	 * The label is read from the bookmark once here, so later changes to the bookmark are not
	 * reflected.
	 */
	public BookmarkName(CTBookmark bookmark) {
		name = bookmark.getName();
	}
	
	@Override
	public String getLabel() {
		return name;
	}
}

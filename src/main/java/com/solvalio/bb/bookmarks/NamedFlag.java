package com.solvalio.bb.bookmarks;

import com.solvalio.bb.marker.TextMarker;

/**
 * Marker whose text is the given name and whose visibility is the given flag; both are fixed at
 * construction.
 */
public class NamedFlag implements TextMarker {

	String name;
	private boolean flag;
	
	/** Marker that attaches a name to a location.  Pass flag = false
	 * to keep it hidden.
	 */
	public NamedFlag(String name, boolean flag){
		this.name = name;
		this.flag = flag;
	}

	@Override
	public String getText() {
		return name;
	}

	@Override
	public boolean isVisible() {
		return flag;
	}

}

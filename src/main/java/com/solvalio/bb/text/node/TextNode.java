/*
 * Marker holding text content, replaceable NamedMarker children, an attribute map that may throw
 * OfficeException, and caps, offset and direction values.
 */
package com.solvalio.bb.text.node;

import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.office.OfficeException;

import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

public interface TextNode extends Marker {
	
	public String getContent();
	
	public List<NamedMarker> getChildren();
	
	/**
	 * Takes a wildcard list while getChildren returns List<NamedMarker>, so an implementation
	 * cannot store the argument as is without a copy or cast.
	 */
	public void setChildren(List<? extends NamedMarker> children);
	
	public Map<? extends AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException;

	public boolean isSmallCaps();

	public TextMarker getColorModel();
	
	public int getVerticalOffset();
	
	public boolean isRightToLeft();
}

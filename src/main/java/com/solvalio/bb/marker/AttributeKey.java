/*
 * Attribute keys for attributed text. Two shared keys mark hyperlink and bookmark runs, and the
 * protected constructor lets subclasses define more keys.
 */
package com.solvalio.bb.marker;

import java.text.AttributedCharacterIterator;

public class AttributeKey extends AttributedCharacterIterator.Attribute  {
	private static final long serialVersionUID = 1L;
	
	public static final AttributeKey HYPERLINK = new AttributeKey("HyperlinkAttribute");//$NON-NLS-1$
	public static final AttributeKey BOOKMARK = new AttributeKey("BookmarkAttribute");//$NON-NLS-1$

	protected AttributeKey (String string) {
		super (string);
    }
}

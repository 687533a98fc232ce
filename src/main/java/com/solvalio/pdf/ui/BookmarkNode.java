/*
 * A tree node whose display text starts with a status marker chosen by the type of its icon, while
 * plainText returns the text from StyledNode without the marker.
 */
package com.solvalio.pdf.ui;

import com.solvalio.rb.icons.CancelIcon2;
import com.solvalio.rb.icons.WarningIcon;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class BookmarkNode extends StyledNode {

	public BookmarkNode(Object userObject, Icon icon) {
		super(userObject, icon);
	}

	@Override
	public String toString() {

		return statusPrefix() + super.toString();
	}

	public String plainText(){
		return super.toString();
	}
	
	private String statusPrefix() {
		if (getIcon() instanceof CancelIcon2) {
			return "(X) ";
		} else if (getIcon() instanceof WarningIcon) {
			// A crossed warning icon gives "(!X) " and an uncrossed one "(!) "; cancel icons are
			// tested first.
			return "(!"+ (((WarningIcon) getIcon()).isCrossed()? "X" : "") + ") ";
		} else  {
			return "";
		}
	}
}

/*
 * Wraps one PdfAnnotation so a list can show it through toString and callers can get the
 * annotation back with getBookmark.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.StringUtil;

public class DataItem {

	private final PdfAnnotation bookmarkItem;
	
	public DataItem(PdfAnnotation bookmarkItem) {
		this.bookmarkItem = bookmarkItem;
	}
	
	@Override
	public String toString() {
		// Create a text label for display:
		
		if (bookmarkItem != null) {
			// The label reads "subtype: icon name", with " - " and the modified date in
			// PdfAnnotation.dateFormat appended when a date is set. A null annotation yields a
			// null label.
			String text = StringUtil.toDisplayString((Object) bookmarkItem.getSubtype()) + ": "+ bookmarkItem.getIconName();
			
			if (bookmarkItem.getModifiedDate() != null) {
				text += " - " + PdfAnnotation.dateFormat.format(bookmarkItem.getModifiedDate());
			}
			
			return text;
		}
		
		return null;
	}	
	
	public PdfAnnotation getBookmark() {
		return bookmarkItem;
	}
	
}

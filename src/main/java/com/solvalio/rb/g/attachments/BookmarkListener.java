/*
 * Callback that receives the Bookmark that was selected.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.Bookmark;

public interface BookmarkListener {

	public void onBookmarkSelected(Bookmark item);
}

/*
 * Inserts a bookmark node under a parent at a given index as an undoable step. The first execute
 * builds the node and sets its title, color, style and action; later executes put that same node
 * back, so undo and redo move one node object in and out of the parent.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.n.defaults.FlagDefaults;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.rb.g.attachments.BookmarkNode;

import java.awt.Color;

public class AddBookmarkCommand extends AbstractCommand {
	private final BookmarkNode parent;
	private final int index;
	private final String title;
	private final Action2 action;
	private final Color color;
	private final int style;
	private BookmarkNode bookmark;

	public AddBookmarkCommand(BookmarkNode parent, int index, String name,
			Action2 action) {
		// The default style is a bit mask built from the defaults: visible sets 1 and printable
		// sets 2, so both on gives 3 and neither gives 0.
		this(parent, index, name, action, FlagDefaults.getBackgroundColor(), 
				(FlagDefaults.isVisible() ? 1 : 0) | (FlagDefaults.isPrintable() ? 2 : 0));
	}

	public AddBookmarkCommand(BookmarkNode parent, int index, String name,
			Action2 action, Color color, int style) {
		this.parent = parent;
		this.index = index;
		this.title = name;
		this.action = action;
		this.color = color;
		this.style = style;
	}

	@Override
	public void execute() throws PDFException {
		// A null bookmark means execute has not run yet, so the node is created once; redo then
		// reinserts it at the same index, keeping the color, style and action it already has.
		if (bookmark == null) {
			//first time, create the bookmark
			bookmark = (BookmarkNode)parent.insertChildBookmark(title, index);
			bookmark.setTextColor(color);
			bookmark.setTextStyle(style);
			bookmark.addAction(action);
		} else {
			//it's been added before, just add the bookmark
			parent.insert(bookmark, index);
		}

	}

	@Override
	public void undo() throws PDFException {
		// Undo before any execute has no node to remove, so it does nothing.
		if(bookmark != null)
			parent.remove(bookmark);
	}

}

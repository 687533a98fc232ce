package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.BookmarkNode;

import java.awt.Color;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Undoable edit of one bookmark's title, color, style and actions. The old values are captured in
 * the constructor, so the command must be built before the bookmark is changed; new values come
 * from the setters.
 */
public class ChangeBookmarkCommand extends AbstractCommand {
	private final DefaultTreeModel treeModel;
	private final BookmarkNode bookmark;

	private String newTitle;
	private Color newColor;
	/**
	 * -1 means "style not set"; both redo and undo skip the style when it is still -1.
	 */
	private int newStyle = -1;

	private String oldTitle;
	private Color oldColor;
	private int oldStyle;
	private Vector newActions;
	private Vector oldActions;
	private PdfViewerPanel host;

	public ChangeBookmarkCommand(DefaultTreeModel treeModel, BookmarkNode bookmark, PdfViewerPanel host) {
		this.treeModel = treeModel;
		this.bookmark = bookmark;
		this.oldTitle = bookmark.getTitle();
		this.oldColor = bookmark.getTextColor();
		this.oldStyle = bookmark.getTextStyle();
		this.oldActions = bookmark.getActions();
		this.host = host;
	}

	@Override
	public void execute() throws PDFException {
		boolean changed = false;
		
		// A null new title means the title is left alone in both directions.
		if (newTitle != null && !StringUtil.stringsEqual(newTitle, oldTitle)) {
			bookmark.setTitle(newTitle);
			changed = true;
		}

		// Unlike the title and style, a null new color counts as a change when the old color is
		// non-null, so redo can clear the color; undo then restores the old color.
		if(!StringUtil.objectsEqual(newColor, oldColor)) {
			bookmark.setTextColor(newColor);
			changed = true;
		}

		if(newStyle != -1 && newStyle != oldStyle) {
			bookmark.setTextStyle(newStyle);
			changed = true;
		}

		//don't do anything if there no actions or nothing has changed
		if (hasActionsChanged()) {
			bookmark.setActions(newActions);
		}
		
		//tell tree it needs to be updated if something was changed
		if(changed) {
			treeModel.nodeChanged(bookmark);
		}	
	}

	@Override
	public void undo() throws PDFException {
		boolean changed = false;
		
		if (newTitle != null && !StringUtil.stringsEqual(newTitle, oldTitle)) {
			bookmark.setTitle(oldTitle);
			changed = true;
		}

		if(!StringUtil.objectsEqual(newColor, oldColor)) {
			bookmark.setTextColor(oldColor);
			changed = true;
		}

		if(newStyle != -1 && newStyle != oldStyle) {
			bookmark.setTextStyle(oldStyle);
			changed = true;
		}
		
		//don't do anything if there no actions or nothing has changed
		if (hasActionsChanged()) {
			bookmark.setActions(oldActions);
		}
		
		//tell tree it needs to be updated if something was changed
		if(changed) {
			treeModel.nodeChanged(bookmark);
		}		
	}

	/**
	 * Determines if any of the saved actions are different then those we started with.
	 * 
	 * @return true if there is a change to the Vector's history
	 */
	private boolean hasActionsChanged () {
		// Entries are compared by reference, so equal but distinct action objects count as a
		// change. A null newActions means no change, whatever oldActions holds.
		if (newActions != null) {
			//if the sizes are different, we've clearly had a change
			if (newActions.size() == oldActions.size()) {	
				//loop through each action and see if there's a difference
				for (int i = 0; i < newActions.size(); i++) {
					//see if the two objects are equal or not
					if (newActions.get(i) != oldActions.get(i)) {
						//we've stumbled across a conflict in value - there has been a change
						return true;
					}
				}
				
				//we've gone through everything and nothing's changed
				return false;
			} else {
				//the sizes are different, we've had a change
				return true;
			}
		} else {
			//there aren't any actions, so no changes
			return false;
		}
	}
	
	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public void setNewActions(Vector newActions) {
		this.newActions = newActions;
	}

	public void setNewColor(Color newColor) {
		this.newColor = newColor;
	}

	public void setNewStyle(int newStyle) {
		this.newStyle = newStyle;
	}

	@Override
	public String getName() {
		return NoteLabels.translator.getString("ChangeBookmark");
	}
}

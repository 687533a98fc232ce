package com.solvalio.pdf;

import com.solvalio.pdf.actions.Action2;

import java.awt.Color;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * A Bookmark provides an action button zone typically placed in a table of
 * contents that allows you to navigate within a document.  Bookmarks can be 
 * nested to provide a tree view.
 *
 */
public interface Bookmark extends TreeNode {
	/**
	 * Returns a vector of actions for this bookmark.
	 */
	public Vector<Action2> getActions();
	
	/**
	 * Adds an action to this Bookmark.
	 * 
	 * @param action
	 * @throws PDFException
	 */
	public void addAction(Action2 action) throws PDFException;
	
	
	/**
	 * Sets the actions of this Bookmark.
	 * 
	 * @param actions
	 * @throws PDFException
	 */
	public void setActions(Vector<Action2> actions) throws PDFException;
	
	
	/**
	 *  Add a child Bookmark to this bookmark's kid's list. 
	 *  
	 * @param title bookmark title
	 * @return created Bookmark
	 * @throws PDFException
	 */
	public Bookmark addChildBookmark(String title) throws PDFException;
	
	/**
	 *  Insert a child Bookmark to this bookmark's kid's list at a given position. 
	 *  
	 * @param title bookmark title
	 * @param index new bookmark position
	 * @return created Bookmark
	 * @throws PDFException
	 */
	public Bookmark insertChildBookmark(String title, int index) throws PDFException;
	
	
	/**
	 * Returns this bookmark's children.
	 *  
	 * @return a vector of Bookmarks 
	 */
	public Vector<Bookmark> getChildren();
	
	/**
	 * Returns the parent Bookmark of this bookmark, 
	 * if exists or null, if there is no parent Bookmark. 
	 * @return the parent Bookmark;
	 */
	public Bookmark getParentBookmark();
	
	/**
	 * Returns the Bookmark at the given index in this Bookmark children list. 
	 * @param index
	 * @return the Bookmark at the given index
	 */
	public Bookmark getChildBookmarkAt(int index);
	
	/**
	 * Returns the index of the given child bookmark in the children list. 
	 * @param bookmark A bookmark that is a children of this bookmark
	 * @return The index of the given bookmark in this bookmark children list.
	 */
	public int getBookmarkIndex (Bookmark bookmark);
	
	
	/**
	 * Returns the Bookmark title as a String.
	 * 
	 * @return  Bookmark title as a String.
	 */
	@Override
	public String toString();
	
	/**
	 * Sets the text shown for this bookmark. Unlike the structural mutators above, it declares no
	 * PDFException.
	 */
	public void setTitle(String title);
	
	/**
	 * Returns the bookmark's title text. By the toString contract above, it is the same text
	 * toString describes.
	 */
	public String getTitle();
	
	/**  
	 * Returns the text color for this Bookmark. 
	 * 
	 * @return the text color for this Bookmark.
	 */
	public Color getTextColor();
	
	/**
	 * Sets the text color for this bookmark 
	 * @param color
	 */
	public void setTextColor(Color color); 
	
	/**
	 * Returns the font style applied to this Bookmark font.
	 * @return  the font style applied to this Bookmark font.
	 */
	public int getTextStyle();
	
	/**
	 * Sets the font style for this Bookmark.
	 * 
	 * @param style
	 */
	public void setTextStyle(int style);
	
	/**
	 * Removes the Bookmark at index from this Bookmark children list.
	 * @param index
	 */
	public void removeChildBookmark(int index) throws PDFException;
	
	/**
	 *  Sets whether child nodes are displayed.
	 */
	public void setOpen(boolean isOpen) throws PDFException;
	
	/**
	 *  Indicates whether child nodes are displayed or not.
	 *  @return true if the node children are displayed or false otherwise.
	 */
	public boolean isOpen();
}

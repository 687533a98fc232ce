/*
 * Tree node that carries an optional icon and a flag beside its user object. Both are plain
 * mutable fields that change nothing about how the node behaves in the tree.
 */
package com.solvalio.pdf.ui;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class StyledNode extends DefaultMutableTreeNode {
	private Icon icon;
	private boolean flagged;
	
	public StyledNode (Object userObject, Icon icon) {
		super (userObject);
		this.icon = icon;
	}
	
	public Icon getIcon() {
		return icon;
	}

	public void setFlagged(boolean set) {
		flagged = set;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}

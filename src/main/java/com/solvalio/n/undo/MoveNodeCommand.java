/*
 * Moves a tree node from one parent to another inside a ContentTree and reverses the move. Each
 * step changes the nodes directly and then reports the removal and insertion to the
 * DefaultTreeModel so the tree view updates. It then expands the destination parent. Undo uses the
 * old index that execute records, so execute must run first.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.ContentTree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class MoveNodeCommand extends AbstractCommand {
	private final ContentTree tree;
	private final MutableTreeNode oldParent;
	private final MutableTreeNode newParent;
	private final MutableTreeNode node;
	
	private int oldIndex;
	private final int newIndex;
	
	public MoveNodeCommand(ContentTree tree, MutableTreeNode oldParent, MutableTreeNode newParent, MutableTreeNode node,
			int newIndex) {
		this.tree = tree;
		this.oldParent = oldParent;
		this.newParent = newParent;
		this.node = node;
		this.newIndex = newIndex;
	}

	@Override
	public void execute() throws PDFException {
		// Read before the node is detached, while its path to the root still runs through the old
		// parent.
		boolean collapse = tree.isCollapsed(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node)));
		
		// Recorded at execute time: a node that is third under its old parent gives 2, and undo
		// reinserts it at 2.
		oldIndex = oldParent.getIndex(node);
		// Changing the node directly sends no model events, so the removal is reported next with
		// the index the node had before it was removed.
		oldParent.remove(node);
		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(oldParent, new int[] {oldIndex}, new Object[] {node});

		newParent.insert(node, newIndex);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(newParent, new int[] {newIndex});
		
		// expand the parent node first
		tree.expandNode(newParent);
		// The parent is always expanded so the moved node is visible; the node itself is expanded
		// only if it was not collapsed before the move.
		if (!collapse) {
			// expand the moved node
			tree.expandNode(node);
		}
	}

	@Override
	public void undo() throws PDFException {
		boolean collapse = tree.isCollapsed(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node)));
		
		newParent.remove(node);
		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(newParent, new int[] {newIndex}, new Object[] {node});

		oldParent.insert(node, oldIndex);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(oldParent, new int[] {oldIndex});
		
		// expand the parent node first
		tree.expandNode(oldParent);
		if (!collapse) {
			// expand the moved node
			tree.expandNode(node);
		}
	}
}

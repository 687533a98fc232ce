/*
 * Keeps a tree's selected paths ordered by their row, so callers get them from top to bottom. Each
 * add or remove is followed by getSelectionPaths, which sorts the current paths by row and writes
 * them back into the model.
 */
package com.solvalio.bookmarks.ui;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
* A tree selection model that keeps the selected paths sorted by their row
* in the tree.
*/

public class SortedTreeSelectionModel extends DefaultTreeSelectionModel implements Comparator<TreePath> {
	JTree tree = null;

	public SortedTreeSelectionModel(JTree tree) {
		this.tree = tree;

		setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
	}

	@Override
	public void addSelectionPaths(TreePath[] newPaths) {
		super.addSelectionPaths(newPaths);

		// re-sorts and stores the current selection
		getSelectionPaths();
	}

	@Override
	public void removeSelectionPaths(TreePath[] oldPaths) {
		super.removeSelectionPaths(oldPaths);

		// re-sorts and stores the current selection
		getSelectionPaths();
	}

	private TreePath[] sortPaths(TreePath[] paths) {
		Vector<TreePath> pathList = new Vector<TreePath>(paths.length);

		for (int i = 0; i < paths.length; i++)
			pathList.add(paths[i]);
		Collections.sort(pathList, this);
		for (int i = 0; i < paths.length; i++)
			paths[i] = pathList.get(i);
		return paths;
	}

	@Override
	public TreePath[] getSelectionPaths() {
		TreePath[] orig = super.getSelectionPaths();

		if (orig == null)
			return null;
		orig = sortPaths(orig);

		// Writing the sorted array back keeps the stored order the same as the order returned.
		super.setSelectionPaths(orig);
		return orig;
	}

	@Override
	public int compare(TreePath o1, TreePath o2) {
		// Rows come from the tree, and JTree returns -1 for a path that is not shown, so such
		// paths sort before all visible ones.
		return tree.getRowForPath(o1) - tree.getRowForPath(o2);
	}

}

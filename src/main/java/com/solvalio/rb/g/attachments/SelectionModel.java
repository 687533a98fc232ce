/*
 * A tree selection model that refuses paths whose last node is a DefaultMutableTreeNode holding a
 * ReviewStatusRenderer or DataItem user object. Single-path calls with such a path are ignored.
 * Array calls drop those entries and pass the rest to the default model.
 */
package com.solvalio.rb.g.attachments;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class SelectionModel extends DefaultTreeSelectionModel {

	@Override
	public void addSelectionPath(TreePath path) {
		if (!isNonSelectable(path)) {
			super.addSelectionPath(path);
		}
	}

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		Vector<TreePath> piPaths = new Vector<TreePath>();
		for (int i = 0; i < paths.length; i++) {
			if (!isNonSelectable(paths[i])) {
				piPaths.add(paths[i]);
			}
		}

		// A new array is built only when entries were dropped; if all were dropped, an empty array
		// is passed on.
		if (piPaths.size() != paths.length) {
			paths = new TreePath[piPaths.size()];
			for (int i = 0; i < piPaths.size(); i++) {
				paths[i] = piPaths.get(i);
			}

			super.addSelectionPaths(paths);
		} else {
			super.addSelectionPaths(paths);
		}
	}

	@Override
	public void setSelectionPath(TreePath path) {
		// A refused path leaves the existing selection as it is instead of clearing it.
		if (!isNonSelectable(path)) {
			super.setSelectionPath(path);
		}
	}

	@Override
	public void setSelectionPaths(TreePath[] paths) {
		Vector<TreePath> piPaths = new Vector<TreePath>();

		// Null is passed straight through, which clears the selection.
		if (paths == null) {
			super.setSelectionPaths(null);
			return;
		}

		for (int i = 0; i < paths.length; i++) {
			if (!isNonSelectable(paths[i])) {
				piPaths.add(paths[i]);
			}
		}

		if (piPaths.size() != paths.length) {
			paths = new TreePath[piPaths.size()];
			for (int i = 0; i < piPaths.size(); i++) {
				paths[i] = piPaths.get(i);
			}

			super.setSelectionPaths(paths);
		} else {
			super.setSelectionPaths(paths);
		}
	}

	private boolean isNonSelectable(TreePath path) {
		boolean b = false;
		if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
			if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof ReviewStatusRenderer) {
				b = true;
			} else if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof DataItem) {
				b = true;
			}
		}

		return b;
	}
}

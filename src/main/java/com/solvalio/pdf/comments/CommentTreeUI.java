package com.solvalio.pdf.comments;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

/**
 * Tree UI of the CommentTree. The rows of the comment tree (CommentRowPanel, PageInfoPanel)
 * draw their own indent and expand toggle, so this UI draws no legs or handles, adds no indent
 * of its own, and stretches every row over the visible width of the tree. Row sizes are cached
 * by the layout cache; refreshDrawingInfo drops the cache after fonts, icon sizes or the width
 * changed.
 */
public class CommentTreeUI extends BasicTreeUI {

	/**
	 * The comment tree takes only its own cell renderer (CommentTree.setCellRenderer), so that is
	 * the one the UI installs.
	 */
	@Override
	protected javax.swing.tree.TreeCellRenderer createDefaultCellRenderer() {
		return new CommentTreeCellRenderer();
	}

	private ComponentListener resizeListener;
	private Component listenedParent;
	/**
	 * -1 means no width seen yet, so the first resize always refreshes.
	 */
	private int lastWidth = -1;

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The rows indent themselves (CommentTreeCellRenderer.getNodeIndent).
		setLeftChildIndent(0);
		setRightChildIndent(0);
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Detaches the resize listener so the old viewport stops calling into this UI.
		onRemoveNotify();
		super.uninstallUI(c);
	}

	/**
	 * Drops all cached row sizes and lays the tree out again.
	 */
	public void refreshDrawingInfo() {
		if (tree == null) {
			return;
		}
		// treeState can still be null before installation has finished.
		if (treeState != null) {
			treeState.invalidateSizes();
		}
		updateSize();
		tree.repaint();
	}

	/**
	 * Called when the renderer's look and feel was updated: its sizes may have changed.
	 */
	public void rendererUpdated() {
		refreshDrawingInfo();
	}

	/**
	 * Called by the tree once it is added to a container: follows the width of its viewport (or
	 * parent) so rows can be stretched over it.
	 */
	public void onAddNotify() {
		if (tree == null) {
			return;
		}
		Container parent = tree.getParent();
		// In a scroll pane the visible width is the viewport's; the tree itself may be wider.
		Component target = parent instanceof JViewport ? parent : tree;
		// When the tree moved to another container, the old one is let go so only one component is
		// followed.
		if (listenedParent != null && listenedParent != target) {
			onRemoveNotify();
		}
		if (listenedParent == null) {
			if (resizeListener == null) {
				resizeListener = new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						int width = e.getComponent().getWidth();
						// Height-only resizes do not drop the cached sizes.
						if (width != lastWidth) {
							lastWidth = width;
							refreshDrawingInfo();
						}
					}
				};
			}
			target.addComponentListener(resizeListener);
			listenedParent = target;
		}
		// Refreshes even when already listening, since the width may have changed while the tree
		// was detached.
		refreshDrawingInfo();
	}

	/**
	 * Called by the tree when it is removed from its container: stops following the width.
	 */
	public void onRemoveNotify() {
		if (listenedParent != null && resizeListener != null) {
			listenedParent.removeComponentListener(resizeListener);
		}
		listenedParent = null;
		// Reset so the first resize after the next attach always refreshes.
		lastWidth = -1;
	}

	/**
	 * The width available to the rows: the viewport's width when the tree is scrolled, else the
	 * tree's own width, less the tree's insets.
	 */
	private int getAvailableWidth() {
		if (tree == null) {
			return 0;
		}
		Container parent = tree.getParent();
		int width = parent instanceof JViewport ? parent.getWidth() : tree.getWidth();
		Insets insets = tree.getInsets();
		if (insets != null) {
			width -= insets.left + insets.right;
		}
		return width;
	}

	@Override
	protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {
		return new NodeDimensionsHandler() {
			@Override
			public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
				Rectangle r = super.getNodeDimensions(value, row, depth, expanded, size);
				if (r != null) {
					// Rows are widened to the visible width but never narrowed. With 400 available
					// and r.x 10, a 250 wide row becomes 390; a 500 wide row stays 500.
					int available = getAvailableWidth() - r.x;
					if (available > r.width) {
						r.width = available;
					}
				}
				return r;
			}
		};
	}

	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path,
			int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		// The rows draw their own expand toggle.
	}

	@Override
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		// No legs: the rows show their nesting by their indent.
	}

	@Override
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		// No legs: the rows show their nesting by their indent.
	}
}

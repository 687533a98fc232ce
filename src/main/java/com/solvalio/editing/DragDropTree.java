/*
 * Tree whose nodes can be rearranged by dragging, and cut, pasted or deleted from the keyboard,
 * while setModifiable(false) blocks every edit. dragOver checks each hover position, scrolls near
 * the edges and draws a temporary insertion line; drop then moves the dragged nodes inside the
 * DefaultTreeModel and sends the model's remove and insert notifications. Cut nodes wait in the
 * clipboard field until paste inserts them and clears it. The sibling selection model lets paths
 * added to a selection join it only if they share the current selection's parent.
 */
package com.solvalio.editing;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.PageTransferHandler2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.ContentTree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DragDropTree extends ContentTree implements KeyListener, DropTargetListener {
	protected TreePath hoverPath = null;
	/**
	 * Last insertion line drawn straight onto the tree. Repainting its bounds erases it before a
	 * new line is drawn or when a drag is rejected.
	 */
	protected Rectangle2D dropIndicator = new Rectangle2D.Float();
	/**
	 * Colour of the insertion line; configure switches it to the tree foreground on Mac.
	 */
	protected Color lineColor = (Color) UIManager.get("Tree.line");
	/**
	 * Lets dragOver skip its work when the cursor has not moved since the previous event.
	 */
	protected Point lastDragLocation = new Point();
	/**
	 * Mime type for Java objects that stay inside this JVM; it carries the dragged TreePath array.
	 */
	protected static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "TreePath");
	/**
	 * Pixel band near the top edge that triggers upward auto-scroll; also added to each side in
	 * getParentInsets.
	 */
	private static final int MARGIN = 12;
	/**
	 * Nodes held by the last cut. paste consumes them and sets this back to null.
	 */
	protected Vector<MutableTreeNode> clipboard;
	private boolean modifiable = true;

	public DragDropTree(NotesViewer notesViewer) {
		super();
		configure(notesViewer);
	}

	public void configure(NotesViewer notesViewer) {
		// Export goes through PageTransferHandler2. The DropTarget created below attaches to this
		// tree and reports drag events to this object's listener methods.
		setSelectionModel(new SiblingSelectionModel());

		if (PlatformUtils.isMac()) {
			lineColor = (Color) UIManager.get("Tree.foreground");
		}

		setDragEnabled(true);
		setTransferHandler(new PageTransferHandler2(notesViewer));

		new DropTarget(this, this);
		addKeyListener(this);
	}

	/**
	 * Scrolls by one row toward the cursor while a drag is in progress.
	 */
	protected void autoScroll(Point cursorLocation) {
		int row = getClosestRowForLocation(cursorLocation.x, cursorLocation.y);
		if (row < 0)
			return;

		Rectangle outer = getBounds();
		// outer.y is the tree's offset within its parent, so the sum is the cursor's distance from
		// the parent's top. At 12 pixels or less, the row above is targeted (clamped at 0);
		// otherwise the row below is targeted (clamped at the last row). For example, cursor y 5
		// with offset 0 targets row - 1.
		row = (cursorLocation.y + outer.y <= MARGIN ? (row <= 0 ? 0 : row - 1)
				: row < getRowCount() - 1 ? row + 1 : row);

		TreePath scrollPath = getPathForRow(row);
		if (scrollPath != null) {
			Rectangle path = getPathBounds(scrollPath);
			if (path != null) {
				// An 8-pixel slice around the cursor's x limits scrolling to the vertical
				// direction.
				path.setBounds(cursorLocation.x - 4, path.y, 8, path.height);
				scrollRectToVisible(path);
				if (accessibleContext != null) {
					((AccessibleJTree) accessibleContext)
							.fireVisibleDataPropertyChange();
				}
			}
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		try {
			// Auto-scroll runs before the unchanged-position check, so holding the cursor still at
			// an edge keeps scrolling.
			Point cursorLocationBis = dtde.getLocation();
			autoScroll(cursorLocationBis);

			if (cursorLocationBis.equals(lastDragLocation))
				return;
			lastDragLocation = cursorLocationBis;

			// A drop event built from the same context gives access to the dragged data.
			DropTargetDropEvent dtdeBis = new DropTargetDropEvent(
					dtde.getDropTargetContext(), dtde.getLocation(),
					0, 0);

			Transferable t = dtdeBis.getTransferable();
			// Foreign data is refused, and any earlier indicator line is erased.
			if (!t.isDataFlavorSupported(TREE_PATH_FLAVOR)) {
				dtde.rejectDrag();
				paintImmediately(dropIndicator.getBounds());
				return;
			}

			TreePath path = getClosestPathForLocation(cursorLocationBis.x,
					cursorLocationBis.y);
			if (path != hoverPath) {
				hoverPath = path;
			}

			// Check sources
			String errorString = null;
			TreePath dest = path;
			// Dropping onto one of the dragged paths or onto one of their descendants is refused.
			TreePath[] sources = (TreePath[]) t.getTransferData(TREE_PATH_FLAVOR);
			errorString = validateDrop(dest, sources);

			if (errorString != null) {
				dtde.rejectDrag();
				paintImmediately(dropIndicator.getBounds());
				return;
			}

			// Paint the drop indicator line below the target row
			Rectangle raPath = getPathBounds(path);
			int tx = raPath.x;
			// Within 10 pixels of the row's left edge, the line starts at the parent's indent,
			// matching drop, which then inserts after this row as its sibling.
			if (cursorLocationBis.x < raPath.x + 10 && path.getParentPath() != null) {
				tx = getPathBounds(path.getParentPath()).x;
			}

			// Erases the previous line before drawing the new one, so only one line shows at a
			// time.
			paintImmediately(dropIndicator.getBounds());

			Graphics2D g = (Graphics2D) getGraphics();
			int offset = 20;
			// A 2-pixel line along the bottom of the target row, from 20 pixels past the indent to
			// the right edge.
			dropIndicator.setRect(tx + offset,
					raPath.y + (int) raPath.getHeight(), getWidth()
							- (tx + offset), 2);
			g.setColor(lineColor);
			g.fill(dropIndicator);

			// Accepts with the user's action, although drop always performs a move.
			dtde.acceptDrag(dtde.getDropAction());

		} catch (UnsupportedFlavorException ufe) {
			dtde.rejectDrag();
		} catch (IOException ieo) {
			dtde.rejectDrag();
		}
	}

	/**
	 * Moves the dragged nodes under the target chosen by the cursor. Near the row's left edge they
	 * go into the row's parent right after the row; otherwise they become the row's first
	 * children.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {

		Transferable t = dtde.getTransferable();
		try {
			if (!t.isDataFlavorSupported(TREE_PATH_FLAVOR)) {
				dtde.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				return;
			}
			Point pt = dtde.getLocation();
			Point cursorLocationBis = pt;
			TreePath path = getClosestPathForLocation(cursorLocationBis.x,
					cursorLocationBis.y);
			Rectangle raPath = getPathBounds(path);

			TreeNode targetNode = (TreeNode) path.getLastPathComponent();
			int insIndex = 0;
			if (cursorLocationBis.x < raPath.x + 10 && targetNode.getParent() != null) {
				TreeNode oldNode = targetNode;
				targetNode = targetNode.getParent();
				insIndex = targetNode.getIndex(oldNode)+1;
				path = path.getParentPath();
			}

			String errorString = null;
			TreePath dest = path;
			TreePath[] sources = (TreePath[]) t.getTransferData(TREE_PATH_FLAVOR);
			// The current selection is checked here, not the transferred paths.
			errorString = validateDrop(dest, getSelectionPaths());

			if (errorString != null) {
				dtde.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
				repaint();
				return;
			}

			if (sources != null)
				for (int i = 0; i < sources.length; i++) {

					final TreePath srcPath = sources[i];
					if (srcPath == null)
						continue;

					TreeNode srcNode = (TreeNode) srcPath.getLastPathComponent();

					// A node that already sits before the insertion point in the same parent
					// shifts the later slots left when it is removed. For example, with children
					// A, B, C and insertion index 3, moving A lowers the index to 2, giving B, C,
					// A.
					if (srcNode.getParent() == targetNode) {

						int oldIndex = targetNode.getIndex(srcNode);

						if (oldIndex < insIndex)
							--insIndex;
					}
					// Expansion state is read before removal because taking a node out of the tree
					// loses it.
					final MutableTreeNode parent = (MutableTreeNode) srcNode
							.getParent();

					// find out if the node was collapsed.
					final boolean isCollapsed = isCollapsed(srcPath);

					final int removIndex = parent.getIndex(srcNode);
					// The node is detached and re-inserted, so the same object moves rather than a
					// copy. Each change is reported to the DefaultTreeModel so the view updates.
					parent.remove((MutableTreeNode) srcNode);
					((DefaultTreeModel) getModel()).nodesWereRemoved(parent,
							new int[] { removIndex },
							new Object[] { srcNode });

					((MutableTreeNode) targetNode).insert(
							(MutableTreeNode) srcNode, insIndex);
					((DefaultTreeModel) getModel()).nodesWereInserted(
							targetNode, new int[] { insIndex });
					
					expandNode(targetNode);

					// expand the moved node again if it was expanded
					if (!isCollapsed) {
						expandNode(srcNode);
					}

					// Advancing the index keeps several moved nodes in their dragged order.
					insIndex++;
				}
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);

		} catch (final IllegalStateException ise) {
			dtde.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			dtde.rejectDrop();
		} catch (IOException ieo) {
			dtde.rejectDrop();
		} finally {
			// Runs after acceptance and after every rejection alike, ending the drag either way.
			dtde.getDropTargetContext().dropComplete(true);
		}
	}

	/**
	 * Each inset is the gap between the tree's bounds and its parent's bounds on that side, plus
	 * MARGIN. For example, a tree scrolled to y -100 inside a parent at y 0 gets a top inset of
	 * 112.
	 */
	public Insets getParentInsets() {
		Rectangle outer = getBounds();
		Rectangle parent = getParent().getBounds();
		return new Insets(parent.y - outer.y + MARGIN, parent.x - outer.x
				+ MARGIN, outer.height - parent.height - parent.y + outer.y
				+ MARGIN, outer.width - parent.width - parent.x + outer.x
				+ MARGIN);
	}

	public Vector<MutableTreeNode> getSelectedNodes() {
		TreePath[] selectedPaths = getSelectionPaths();
		Vector<MutableTreeNode> selectedNodes = new Vector<MutableTreeNode>();
		if (selectedPaths != null) {
			for (int i = 0; i < selectedPaths.length; ++i) {
				selectedNodes.add((MutableTreeNode) selectedPaths[i]
						.getLastPathComponent());
			}
		} else {
			// With nothing selected this returns null rather than an empty vector; callers test
			// for null.
			return null;
		}
		return selectedNodes;
	}

	/**
	 * Discontiguous selection in which added paths must be siblings of the current selection.
	 */
	class SiblingSelectionModel extends DefaultTreeSelectionModel {
		public SiblingSelectionModel() {
			setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		}

		@Override
		public void addSelectionPaths(TreePath[] paths) {
			// filter the paths down to only allow addition of selection from
			// siblings
			super.addSelectionPaths(filterSiblings(paths, getSelectionPath()));
		}

		/**
		 * Replacing the whole selection skips the sibling filter.
		 */
		@Override
		public void setSelectionPaths(TreePath[] paths) {
			super.setSelectionPaths(paths);
		}

		/**
		 * Keeps the paths whose parent TreePath is the same object (==) as basePath's parent.
		 * Without a base, the first path becomes the base and is kept. If no parent can be found,
		 * for example when the base is the root, the array is returned unfiltered. null or empty
		 * input comes back as is.
		 */
		public TreePath[] filterSiblings(TreePath[] paths, TreePath basePath) {

			if (paths == null || paths.length <= 0)
				return paths;

			TreePath parentPath = null;

			Vector<TreePath> filteredPaths = new Vector<TreePath>();
			int index = 0;

			if (basePath != null) // use the path as the base path for the
									// siblings comparison
				parentPath = basePath.getParentPath();
			else if (paths[index] != null) // use the first node in the new
											// paths array for the comparison
											// base
			{
				parentPath = paths[index].getParentPath();
				filteredPaths.add(paths[index]);
				index++;
			}

			if (parentPath != null) {
				for (int i = index; i < paths.length; i++) {
					// If not null && parentPath == this nodes parent path
					if (paths[i] != null
							&& paths[i].getParentPath() == parentPath)
						filteredPaths.add(paths[i]);
				}
				TreePath retPaths[] = new TreePath[filteredPaths.size()];
				for (int i = 0; i < filteredPaths.size(); i++)
					retPaths[i] = filteredPaths.get(i);
				return retPaths;
			} else {
				return paths;
			}
		}
	}

	/**
	 * Returns an error message for an invalid drop, or null when the drop is allowed; the callers
	 * here only test for null. Sameness is tested by identity, and descent with isDescendant.
	 */
	protected String validateDrop(TreePath targetPath, TreePath[] paths) {
		if (targetPath == null) {
			return "Invalid drop location.";
		} else if (paths != null) {
			for (int i = 0; i < paths.length; ++i) {
				if (targetPath == paths[i]) {
					return "Destination cannot be same as source";
				} else if (paths[i].isDescendant(targetPath)) {
					return "Destination node cannot be a descendant.";
				}
			}
		} 
		return null;
	}

	/**
	 * asChild, or a root target, appends at the end of the target's children; otherwise the nodes
	 * go right after the target in its parent. The clipboard is cleared afterward, so a second
	 * paste does nothing.
	 */
	public void paste(boolean asChild) {

		if (!isModifiable()) {
			return;
		}

		if (clipboard != null && getSelectionPath() != null) {
			MutableTreeNode target = (MutableTreeNode) getSelectionPath()
					.getLastPathComponent();
			int insIndex = target.getChildCount();
			if (asChild || target.getParent() == null) {// paste as child of
															// target
			} else {
				insIndex = (target.getParent().getIndex(target) + 1);
				target = (MutableTreeNode) target.getParent();
			}

			for (int i = 0; i < clipboard.size(); i++) {
				MutableTreeNode newNode = clipboard.get(i);
				if (newNode != null) {
					target.insert(newNode, insIndex);
					((DefaultTreeModel) getModel()).nodesWereInserted(target,
							new int[] { insIndex });
					++insIndex;
				}
			}
			expandNode(target);
			clipboard = null;

		} else {
			return;
		}// paste
	}

	public void cut() {
		cutSelection(true);
	}

	/**
	 * Saves the selected nodes in the clipboard; when alsDelete is true, also removes them from
	 * the tree and clears the selection.
	 */
	public void cutSelection(boolean alsDelete) {
		if (!isModifiable()) {
			return;
		}

		if (getSelectedNodes() != null) {
			clipboard = getSelectedNodes();
			if (alsDelete) {
				deleteSelection(true);
				setSelectionPath(null);// clear the selection after removing
										// the nodes
			}// if
		}
	}// cut

	public void deleteSelection(boolean refresh) {
		if (!isModifiable()) {
			return;
		}

		Vector<MutableTreeNode> nodes = getSelectedNodes();
		if (nodes != null) {
			// Saved before removal so the selection can move to the row that takes the deleted
			// rows' place.
			int minRow = getMinSelectionRow();
			for (int i = 0; i < nodes.size(); i++) {
				MutableTreeNode node = nodes.get(i);
				MutableTreeNode parent = (MutableTreeNode) node.getParent();
				// Nodes with no parent, such as the root, stay in the tree.
				if (parent != null) {
					int deleteIndex = parent.getIndex(node);
					parent.remove(node);
					((DefaultTreeModel) getModel()).nodesWereRemoved(parent,
							new int[] { deleteIndex },
							new Object[] { node });

				}// if

			}
			// Clamped to the last row in case the deleted rows were at the bottom.
			setSelectionRow(Math.min(getRowCount() - 1, minRow));
		}// if
	}

	/**
	 * Consuming the event does not stop the branches below, but each action they call returns
	 * early when the tree is not modifiable. Shortcut modifiers must equal the platform menu key
	 * exactly, so adding Shift disables them.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (!isModifiable()) {
			e.consume();
		}

		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelection(false);
		} // Del
		else if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()) {
			cut();
		} // Ctrl+X
		else if (e.getKeyCode() == KeyEvent.VK_V && e.getModifiers() == Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()) {
			paste(true);
		} // Ctrl+V
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Empties the tree (a model with only an empty root) and drops the cut or copied nodes.
	 */
	public void reset() {
		clearModel();
		clipboard = null;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public boolean isModifiable() {
		return modifiable;
	}
}

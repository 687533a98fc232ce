package com.solvalio.pdf.comments;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.io.CommentFilter;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.annotations.PolyLineAnnotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ContentTree;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.SelectionModel;
import com.solvalio.rb.g.attachments.PageGroup;
import com.solvalio.rb.g.attachments.DataItem;
import com.solvalio.util.ExceptionLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CommentTree extends ContentTree {
	private IntegerComparator integerComparator = new IntegerComparator();
	private ClipboardOwner clipboardOwner;

	public final static String SHOW_AUTHOR = "showAuthor";
	public final static String SHOW_MODIFIED = "showModified";
	public static final String SHOW_CHECK_BOX = "showCheckBox";
	public final static String SHOW_REVIEW = "showReview";
	public final static String SHOW_LOCKED = "showLocked";
	public final static String SHOW_SUBJECT = "showSubject";

	private boolean showAuthor = true;
	private boolean showModified = true;
	private boolean showCheckBox = false;
	private boolean showReview = true;
	private boolean showLocked = true;
	private boolean showSubject = false;

	private CommentTreeUI commentUI = null;
	private PdfViewerPanel viewer = null;
	private boolean loaded = false;
	private boolean locked = false;
	private boolean dragEnabledBeforeLock = false;

	public static final float defaultFontSize = PlatformUtils.computeRatio(new JLabel().getFont().getSize(), 20);
	private float fontSize = 11f;
	private boolean fontSizeCaptured = false;

	private static final int LARGE_TREE_LIMIT = 1000;

	/**
	 * Constructor
	 */
	public CommentTree() {
		super(new DefaultTreeModel(null));

		setShowsRootHandles(false);
		setRootVisible(false);
		setRowHeight(-1);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setToggleClickCount(2);

		SelectionModel selectionModel = new SelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setSelectionModel(selectionModel);

		ToolTipManager.sharedInstance().registerComponent(this);

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handlePopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				handlePopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				handleCheckBox(e);
			}
		});

		setTransferHandler(new TransferHandler() {
			@Override
			public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
				try {
					if (action == TransferHandler.COPY) {
						StringBuffer nbuf = new StringBuffer();
						TreePath[] paths = getSelectionPaths();
						for (int i = 0; paths != null && i < paths.length; i++) {
							if (paths[i].getLastPathComponent() instanceof DefaultMutableTreeNode) {
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
								Object uObj = node.getUserObject();
								if (uObj instanceof CommentItem) {
									CommentItem item = (CommentItem) uObj;
									// Only items whose widget sits directly on a PageView can be
									// copied, because the clipboard text needs that view's page.
									if (item.getComponent() instanceof AbstractWidget && item.getComponent().getParent() instanceof PageView) {
										String name = item.inkTextFor(((PageView) item.getComponent().getParent()).getShownPage());
										if (!StringUtil.isEmpty((Object) name)) {
											nbuf.append(name);
										}
									}
								}
							}
						}

						String str = nbuf.toString();
						if (!StringUtil.isEmpty((Object) str)) {
							// Nothing is placed on the clipboard when no selected item produced
							// text, leaving its old contents intact.
							clip.setContents(new StringSelection(str), clipboardOwner());
						}
					}

				} catch (PDFPermissionException p) {
					Container cont = getParent();
					while (cont != null && !(cont instanceof PdfViewerPanel)) {
						cont = cont.getParent();
					}

					if (cont instanceof PdfViewerPanel) {
						MessageDialog2.showExceptionDialog(cont, p);
					}
				}
			}
		});
	}

	/**
	 * Sets the font size for this tree.
	 * 
	 * @param large
	 */
	public void setLargeText(boolean large) {
		if (getFont() != null) {

			// Captures the first font size that differs from the large-text size as the normal
			// size; until then fontFor(false) falls back to 11.
			if (!fontSizeCaptured && getFont().getSize2D() != defaultFontSize) {
				fontSize = getFont().getSize2D();
				fontSizeCaptured = true;
			}

			TreeCellRenderer rend = getCellRenderer();
			if (rend instanceof CommentTreeCellRenderer) {
				Font f = fontFor(large);
				((CommentTreeCellRenderer) rend).getPageRow().setLabelFont(f);
				((CommentTreeCellRenderer) rend).getPageRow().setIconSize(large ? 24 : 16);
				((CommentTreeCellRenderer) rend).getCommentRow().setLabelFont(f);
				((CommentTreeCellRenderer) rend).getCommentRow().setIconSize(large ? 24 : 16);
				((CommentTreeCellRenderer) rend).setIconSize(large ? 24 : 16);
			}

			((CommentTreeUI) getUI()).refreshDrawingInfo();
		}
	}

	/**
	 * Returns a font to with and without large text
	 * 
	 * @param largeText
	 * @return
	 */
	public Font fontFor(boolean largeText) {
		// Large text uses defaultFontSize, the normal size uses the captured or default 11.
		return getFont().deriveFont(largeText ? defaultFontSize : fontSize);
	}

	/**
	 * Called when the checkmark boolean is changed in a node,
	 * 
	 * @param tp
	 * @param annotation
	 */
	void fireCheckmarkChanged(TreePath tp, PdfAnnotation annotation) {
		firePropertyChange("toggleCheckmark", annotation, tp);
	}

	void fireContentsChanged(TreePath tp, String content) {
		firePropertyChange("contentsChanged", content, tp);
	}

	/**
	 * Generates an empty ClipboardOwner
	 * 
	 * @return
	 */
	private ClipboardOwner clipboardOwner() {
		// Created lazily and reused for every copy.
		if (clipboardOwner == null) {
			clipboardOwner = new ClipboardOwner() {

				@Override
				public void lostOwnership(Clipboard arg0, Transferable arg1) {
					// Nothing to do
				}

			};
		}
		return clipboardOwner;
	}

	/**
	 * handle the render of this component. If emtpy, add a label explaining
	 * there are no comments
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// The no-comments hint appears only after a load, so a tree that was never loaded or was
		// cleared paints nothing extra.
		if (isEmpty() && loaded) {
			g.setColor(StringUtil.HINT_COLOR);
			ThemeSettings.applyRenderingHints((Graphics2D) g);
			g.drawString(Messages.bundle.getString("NoComments"), 5, g.getFontMetrics().getHeight());
		}
	}

	/**
	 * Returns true if the Tree is empty, and false if it isn't
	 * 
	 * @return
	 */
	@Override
	public boolean isEmpty() {
		if (getRootNode() != null) {
			if (getRootNode().getChildCount() > 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}

	}

	/**
	 * loop over all children of every page and expand them
	 */
	@Override
	public void expandAll() {
		DefaultMutableTreeNode root = getRootNode();
		if (root != null) {
			Enumeration<TreeNode> childList = root.children();
			if (childList != null) {
				while (childList.hasMoreElements()) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childList.nextElement();
					expandPath(new TreePath(childNode.getPath()));
				}
			}
		}
	}

	/**
	 * loop over all pages and collapse them (and so every comment under them)
	 */
	public void collapseAllNodes() {
		DefaultMutableTreeNode root = getRootNode();
		if (root != null) {
			// Deepest rows first, so collapsing a parent does not hide rows still to be visited.
			for (int row = getRowCount() - 1; row >= 0; row--) {
				collapseRow(row);
			}
		}
	}

	/**
	 * Locks the tree while it is dragged to scroll (touch use): the tree then starts no drag
	 * of its own. Unlocking restores the drag setting it had before.
	 * 
	 * @param locked
	 */
	public void setLocked(boolean locked) {
		if (this.locked == locked) {
			return;
		}
		boolean oldLocked = this.locked;
		this.locked = locked;
		if (locked) {
			dragEnabledBeforeLock = getDragEnabled();
			setDragEnabled(false);
		} else {
			setDragEnabled(dragEnabledBeforeLock);
		}
		firePropertyChange("locked", oldLocked, locked); //$NON-NLS-1$
	}

	/**
	 * Returns true while the tree is locked (see setLocked).
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Expand the first child so the user won't get stuck while tree is large
	 */
	private void expandFirstChild() {
		DefaultMutableTreeNode root = getRootNode();
		if (root != null) {
			Enumeration<TreeNode> childList = root.children();
			if (childList != null) {
				if (childList.hasMoreElements()) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childList.nextElement();
					expandPath(new TreePath(childNode.getPath()));
				}
			}
		}
	}

	/**
	 * update the UI, this is called when the LAF is changed
	 */
	public void updateUI() {
		// One UI instance is reused across look-and-feel changes, so state kept by CommentTreeUI
		// survives updateUI.
		if (commentUI == null) {
			commentUI = new CommentTreeUI();
		}

		setUI(commentUI);
		TreeCellRenderer rend = getCellRenderer();
		if (rend instanceof Component) {
			SwingUtilities.updateComponentTreeUI((Component) rend);
			if (rend instanceof CommentTreeCellRenderer) {
				SwingUtilities.updateComponentTreeUI(((CommentTreeCellRenderer) rend).getPageRow());
				SwingUtilities.updateComponentTreeUI(((CommentTreeCellRenderer) rend).getCommentRow());
				commentUI.rendererUpdated();
			}
		}

		TreeCellEditor editor = getCellEditor();
		if (editor instanceof Component) {
			SwingUtilities.updateComponentTreeUI((Component) editor);
		} else if (editor instanceof DefaultCellEditor) {
			Component comp = ((DefaultCellEditor) editor).getComponent();
			if (comp != null) {
				SwingUtilities.updateComponentTreeUI(comp);
			}
		}
	}

	/**
	 * Override setUI to change the tree to match the comment tree
	 */
	public void setUI(TreeUI ui) {
		// Only CommentTreeUI is accepted, because other methods here cast getUI() to it
		// unconditionally.
		if (ui instanceof CommentTreeUI) {
			super.setUI(ui);
		} else {
			throw new IllegalArgumentException("Invalid UI for Comment tree");
		}
	}

	/**
	 * Override setCellRenderer to avoid setting an invalid cell renderer
	 */
	@Override
	public void setCellRenderer(TreeCellRenderer cellRenderer) {
		// Only a CommentTreeCellRenderer or null is accepted, since setLargeText and updateUI rely on
		// its header and content components.
		if (cellRenderer == null || cellRenderer instanceof CommentTreeCellRenderer) {
			super.setCellRenderer(cellRenderer);
		} else {
			throw new IllegalArgumentException("Invalid TreeCellRenderer for Comment tree");
		}
	}

	public void addNotify() {
		super.addNotify();
		((CommentTreeUI) getUI()).onAddNotify();
	}

	public void removeNotify() {
		super.removeNotify();
		((CommentTreeUI) getUI()).onRemoveNotify();
	}

	/**
	 * Triggers the UI to refresh its drawing info.
	 */
	public void refreshLayout() {
		((CommentTreeUI) getUI()).refreshDrawingInfo();
	}

	/**
	 * Set whether the tree should show the author of each comment
	 * 
	 * @param showAuthor
	 */
	public void setShowAuthor(boolean showAuthor) {
		boolean oldShowAuthor = this.showAuthor;
		this.showAuthor = showAuthor;
		firePropertyChange(SHOW_AUTHOR, oldShowAuthor, this.showAuthor);
		refreshLayout();
	}

	/**
	 * Return a boolean indicating if the tree should show the author of each
	 * comment
	 * 
	 * @return
	 */
	public boolean isShowAuthor() {
		return showAuthor;
	}

	/**
	 * Set whether the tree should show the modified date of each comment
	 * 
	 * @param showModified
	 */
	public void setShowModified(boolean showModified) {
		boolean oldShowModified = this.showModified;
		this.showModified = showModified;
		firePropertyChange(SHOW_MODIFIED, oldShowModified, this.showModified);
		refreshLayout();
	}

	/**
	 * Return a boolean indicating if the tree should show the modified date of
	 * each comment
	 * 
	 * @return
	 */
	public boolean isShowModified() {
		return showModified;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		boolean oldShowCheckBox = this.showCheckBox;
		this.showCheckBox = showCheckBox;
		firePropertyChange(SHOW_CHECK_BOX, oldShowCheckBox, this.showCheckBox);
		refreshLayout();
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Set whether the tree should show the review state of each comment
	 * 
	 * @param showReview
	 */
	public void setShowReview(boolean showReview) {
		boolean oldShowReview = this.showReview;
		this.showReview = showReview;
		firePropertyChange(SHOW_REVIEW, oldShowReview, this.showReview);
		refreshLayout();
	}

	public boolean isShowReview() {
		return showReview;
	}

	/**
	 * Set whether the tree should show the locked state of each comment
	 * 
	 * @param showLocked
	 */
	public void setShowLocked(boolean showLocked) {
		boolean oldShowLocked = this.showLocked;
		this.showLocked = showLocked;
		firePropertyChange(SHOW_LOCKED, oldShowLocked, this.showLocked);
		refreshLayout();
	}

	/**
	 * Return a boolean indicating if the tree should show the locked state of
	 * each comment
	 * 
	 * @return
	 */
	public boolean isShowLocked() {
		return showLocked;
	}

	/**
	 * Set whether the tree should show the subject of each comment
	 * 
	 * @param showSubject
	 */
	public void setShowSubject(boolean showSubject) {
		boolean oldShowSubject = this.showSubject;
		this.showSubject = showSubject;
		firePropertyChange(SHOW_SUBJECT, oldShowSubject, this.showSubject);
		refreshLayout();
	}

	/**
	 * Return a boolean indicating if the tree should show the subject of each
	 * comment
	 * 
	 * @return
	 */
	public boolean isShowSubject() {
		return showSubject;
	}

	/**
	 * Load this tree's settings from the supplied Attributes object
	 * 
	 * @param attrs
	 */
	public void loadSettings(Attributes2 attrs) {
		// Make sure we got valid settings
		if (attrs != null) {
			// Check each setting
			showAuthor = attrs.getBoolean(SHOW_AUTHOR, "true", "false", showAuthor);
			showModified = attrs.getBoolean(SHOW_MODIFIED, "true", "false", showModified);
			showCheckBox = attrs.getBoolean(SHOW_CHECK_BOX, "true", "false", showCheckBox);
			showReview = attrs.getBoolean(SHOW_REVIEW, "true", "false", showReview);
			showLocked = attrs.getBoolean(SHOW_LOCKED, "true", "false", showLocked);
			showSubject = attrs.getBoolean(SHOW_SUBJECT, "true", "false", showSubject);
		}
	}

	/**
	 * Returns the node in the tree corresponding to the given page number
	 * 
	 * @param pageNum
	 * @return
	 */
	private DefaultMutableTreeNode findPageNode(int pageNum) {
		DefaultTreeModel treeModel = getTreeModel();
		if (treeModel == null || treeModel.getRoot() == null) {
			return null;
		}
		for (int i = 0; i < treeModel.getChildCount(treeModel.getRoot()); i++) {
			DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) treeModel.getChild(treeModel.getRoot(), i);
			// Page nodes store one-based page numbers while callers pass a zero-based index, hence
			// the +1; e.g. pageNum 0 matches a node holding Integer 1.
			if (pageNode.getUserObject() instanceof Integer && ((Integer) pageNode.getUserObject()).intValue() == pageNum + 1) {
				return pageNode;
			}
		}
		return null;
	}

	/**
	 * Loads the comments from the given document into the tree
	 * 
	 * @param doc
	 * @param filter
	 */
	public void loadComments(final IPDFDocument doc, final CommentFilter filter) {

		if (filter == null) {
			// The wait cursor is only shown for an unfiltered load; a filtered reload leaves the
			// cursor alone until it is reset to default at the end.
			if (SwingUtilities.isEventDispatchThread()) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				});
			}
		}

		// The annotation tree is built on the calling thread, possibly off the event thread; only
		// the model swap and expansion are pushed onto it.
		final DefaultMutableTreeNode root = CommentExport.buildAnnotationTree(doc, filter);
		final int leafCount = root.getLeafCount();

		if (SwingUtilities.isEventDispatchThread()) {
			setModel(new DefaultTreeModel(root));
			if (filter == null) {
				// Trees with at least LARGE_TREE_LIMIT leaves expand only the first page, to avoid
				// expanding every page of a very large tree.
				if(leafCount < LARGE_TREE_LIMIT) {
					expandAll();
				} else {
					expandFirstChild();
				}
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			try {
				// invokeAndWait blocks until the model is installed, so loaded is set only after
				// the tree shows the new comments; an interrupt or failure is only logged.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						setModel(new DefaultTreeModel(root));
						if (filter == null) {
							if(leafCount < LARGE_TREE_LIMIT) {
								expandAll();
							} else {
								expandFirstChild();
							}
						}
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}
		loaded = true;
	}

	/**
	 * Returns the root node of the tree
	 * 
	 * @return
	 */
	private DefaultMutableTreeNode getRootNode() {
		DefaultTreeModel treeModel = getTreeModel();
		if (treeModel != null) {
			return (DefaultMutableTreeNode) treeModel.getRoot();
		}
		return null;
	}

	/**
	 * Returns the tree model for this tree
	 * 
	 * @return
	 */
	private DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) getModel();
	}

	/**
	 * Clear out defaults
	 */
	public void clear() {
		loaded = false;
		setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
	}

	/**
	 * Inserts data into the tree under the given location, at the position
	 * given by the comparator.
	 * 
	 * @param data
	 * @param location
	 * @param c
	 * @param setSelected
	 */
	private DefaultMutableTreeNode addSortedNode(Object data, DefaultMutableTreeNode location, Comparator c, boolean setSelected) {
		DefaultMutableTreeNode dataNode;

		if (data instanceof PageGroup) {
			dataNode = new DefaultMutableTreeNode(data) {

				@Override
				public void insert(MutableTreeNode child, int index) {
					// A group node always puts the node holding its own head annotation first,
					// whatever index the comparator chose, so the head stays the first child of
					// its group.
					if (((DefaultMutableTreeNode) child).getUserObject() == ((PageGroup) data).getPage()) {
						super.insert(child, 0);
					} else {
						super.insert(child, index);
					}

				}
			};
		} else {
			dataNode = new DefaultMutableTreeNode(data);
		}

		// Replies are attached before the node is inserted into the model, so the insert event
		// already carries the full reply subtree.
		if (data instanceof PdfAnnotation) {
			CommentExport.addReplies(dataNode);
		}

		// Scans from the last child backwards and inserts after the first child that does not sort
		// after the new data, so equal keys keep arrival order and a new smallest item lands at
		// index 0.
		for (int i = location.getChildCount() - 1; i >= 0; i--)
			if (c.compare(data, ((DefaultMutableTreeNode) location.getChildAt(i)).getUserObject()) >= 0) {
				getTreeModel().insertNodeInto(dataNode, location, i + 1);
				if (setSelected) {
					scrollPathToVisible(new TreePath(dataNode.getPath()));
				}
				return dataNode;
			}

		getTreeModel().insertNodeInto(dataNode, location, 0);
		if (setSelected) {
			scrollPathToVisible(new TreePath(dataNode.getPath()));
		}
		return dataNode;
	}

	/**
	 * Comparator used to sort integers
	 */
	static protected class IntegerComparator implements Comparator<Integer> {

		@Override
		public int compare(Integer i1, Integer i2) {
			return i1.compareTo(i2);
		}
	}

	/**
	 * Removes all items of a page other than LinkAnnotation2, SoundAnnotation
	 * and RedactAnnotation nodes, and the page node itself if none of those
	 * remain
	 * 
	 * @param page
	 */
	public void removePageItems(int page) {
		DefaultTreeModel threeModel = getTreeModel();

		if (threeModel != null) {
			DefaultMutableTreeNode pageNode = findPageNode(page);

			if (pageNode != null && threeModel != null) {
				boolean execute = true;
				// Removing a child shifts the later ones down, so the index is stepped back to
				// avoid skipping the next node; kept link, sound and redaction nodes leave the
				// page node in place.
				for (int i = 0; i < pageNode.getChildCount(); i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) pageNode.getChildAt(i);
					if (node.getUserObject() instanceof LinkAnnotation2 || node.getUserObject() instanceof SoundAnnotation
							|| node.getUserObject() instanceof RedactAnnotation) {
						execute = false;
					} else {
						getTreeModel().removeNodeFromParent(node);
						i--;
					}
				}

				if (execute) {
					threeModel.removeNodeFromParent(pageNode);
				}
			}
		}
	}

	/**
	 * Adds a new entry in the tree, representing a page, with the given index.
	 * 
	 * @param pageIndex
	 * @return
	 */
	private DefaultMutableTreeNode addPageNode(int pageIndex) {
		if (getTreeModel() != null) {
			// Stored one-based to match findPageNode and refreshCommentNode, which compare against
			// pageIndex + 1.
			Integer page = pageIndex + 1;
			DefaultMutableTreeNode dmtn;
			DefaultMutableTreeNode rootNode = getRootNode();
			// With no model root or no pages yet, a fresh root is built and the model replaced
			// instead of inserting into the old one; this also covers the root created by clear().
			if (rootNode == null || rootNode.getChildCount() < 1) {
				dmtn = new DefaultMutableTreeNode();
				DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(page);
				dmtn.add(dmtn2);
				setModel(new DefaultTreeModel(dmtn));
				return dmtn2;
			} else {
				// Pages are kept in ascending numeric order through the integer comparator.
				return addSortedNode(page, getRootNode(), integerComparator, false);
			}
		}
		return null;
	}

	/**
	 * On a popup trigger, select the clicked path unless it is already part of
	 * the selection
	 * 
	 * @param e
	 */
	private void handlePopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			TreePath path = getPathForLocation(e.getX(), e.getY());
			TreePath selectionPaths[] = getSelectionPaths();
			if (path != null) {
				boolean found = false;
				for (int i = 0; selectionPaths != null && i < selectionPaths.length; i++) {
					// Right-clicking inside an existing multi-selection keeps it; clicking
					// elsewhere replaces it with the clicked row.
					if (selectionPaths[i].getLastPathComponent().equals(path.getLastPathComponent())) {
						found = true;
						break;
					}
				}

				if (!found) {
					setSelectionPath(path);
				}
			}
		}
	}

	/**
	 * A click on the check box of a comment's row toggles its checkmark.
	 */
	private void handleCheckBox(MouseEvent e) {
		TreePath path = getPathForLocation(e.getX(), e.getY());
		if (path == null || !showCheckBox)
			return;
		int row = getRowForPath(path);
		Rectangle bounds = getRowBounds(row);
		Component rowPanel = getCellRenderer().getTreeCellRendererComponent(this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, false);
		if (rowPanel instanceof CommentRowPanel) {
			rowPanel.setSize(bounds.width, bounds.height);
			rowPanel.doLayout();
			JCheckBox box = ((CommentRowPanel) rowPanel).getCheckBox();
			if (box.isVisible() && box.getBounds().contains(e.getX() - bounds.x, e.getY() - bounds.y))
				fireCheckmarkChanged(path, (PdfAnnotation) getCommentOf((DefaultMutableTreeNode) path.getLastPathComponent()));
		}
	}

	/**
	 * Refreshes a single comment node and its replies, without rebuilding the
	 * whole page
	 * 
	 * @param ga
	 * @param pageNum
	 */
	public void refreshCommentNode(PdfAnnotation ga, int pageNum) {

		DefaultMutableTreeNode mctn = getRootNode();
		if (mctn != null) {
			DefaultMutableTreeNode pageNode = null;
			for (int i = 0; i < mctn.getChildCount(); i++) {
				pageNode = (DefaultMutableTreeNode) mctn.getChildAt(i);
				if (pageNode.getUserObject() instanceof Integer && ((Integer) pageNode.getUserObject()).intValue() == pageNum + 1) {
					break;
				}
				pageNode = null;
			}

			if (pageNode != null) {
				DefaultMutableTreeNode node = findNodeFor(pageNode, ga);
				if (node != null) {
					// Replies are rebuilt from the annotation, then both change events are fired
					// so the row and its subtree are redrawn.
					node.removeAllChildren();
					CommentExport.addReplies(node);
					getTreeModel().nodeChanged(node);
					getTreeModel().nodeStructureChanged(node);
				}
			}
		}
	}

	/**
	 * Return the node that contains the particular annotations
	 * 
	 * @param mctn
	 * @param ga
	 * @return
	 */
	public DefaultMutableTreeNode findNodeFor(DefaultMutableTreeNode mctn, PdfAnnotation ga) {
		// Matches by identity, not equals, searching depth first through groups and replies.
		if (mctn.getUserObject() == ga) {
			return mctn;
		} else {
			Enumeration<TreeNode> nodeList = mctn.children();
			while (nodeList.hasMoreElements()) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodeList.nextElement();
				DefaultMutableTreeNode retNode = findNodeFor(childNode, ga);
				if (retNode != null) {
					return retNode;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the list of links associated with the given page number, in the
	 * order in which they appear on the page.
	 * 
	 * @param pageNum
	 * @param links
	 * @param selected
	 */
	public void setPageComments(int pageNum, List<Annotation> links, PdfAnnotation selected) {
		// A selected annotation that is not exportable makes the whole update a no-op, leaving the
		// page as it was.
		if (selected != null && !CommentExport.isExportable(selected)) {
			return;
		}

		DefaultMutableTreeNode pageNode = findPageNode(pageNum);
		List<Object> expandedNodes = new ArrayList<Object>();
		// Expanded state is captured before the children are discarded, keyed by annotation rather
		// than by node, because the nodes are rebuilt below and only the annotations survive.
		collectExpanded(pageNode, expandedNodes);

		boolean expandPage = false;
		if (pageNode == null) {
			expandPage = true;
			pageNode = addPageNode(pageNum);
		}

		// An existing page is re-expanded only if it was expanded before; a newly created page is
		// always expanded.
		if (!expandPage) {
			if (isExpanded(new TreePath(pageNode.getPath()))) {
				expandPage = true;
			}
		}

		if (pageNode.getChildCount() > 0)
			pageNode.removeAllChildren();

		ListOrderComparator commentOrder = new ListOrderComparator(links);
		for (int i = 0; i < links.size(); i++) {
			PdfAnnotation link = (PdfAnnotation) links.get(i);

			if (!CommentExport.isExportable(link)) {
				continue;
			}

			// A reply is listed under the annotation it answers (CommentExport.addReplies), as on
			// opening.
			if (link.getReplyTo() != null && !link.isReplyGroup()) {
				continue;
			}

			boolean setSelected = (link == selected);

			if (link.isGrouped()) {
				// The group head and its members are all listed under the head's group node, as on
				// opening.
				// Groups are matched by equals() on PageGroup, so a second PageGroup built for the
				// same head finds the node already created for it.
				PageGroup pageGroup = new PageGroup(link.getGroupParent() != null ? link.getGroupParent() : link);
				boolean found = false;

				Enumeration<TreeNode> nodeList = pageNode.children();
				while (nodeList.hasMoreElements()) {
					DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode) nodeList.nextElement();
					if (tmpNode.getUserObject() instanceof PageGroup) {
						if (((PageGroup) tmpNode.getUserObject()).equals(pageGroup)) {
							addSortedNode(link, tmpNode, commentOrder, setSelected);
							found = true;
							break;
						}
					}
				}

				if (!found) {
					DefaultMutableTreeNode pageGroupNode = addSortedNode(pageGroup, pageNode, commentOrder, false);
					addSortedNode(link, pageGroupNode, commentOrder, setSelected);
				}

			} else {
				addSortedNode(link, pageNode, commentOrder, setSelected);
			}
		}

		// The selection is copied before reload so deselecting below cannot change the vector
		// being iterated.
		Vector<AnnotationWrapper> selectedComments = viewer == null ? null : (Vector<AnnotationWrapper>) viewer.getSelectionManager().getSelection().clone();
		getTreeModel().reload(pageNode);
		// A page left with no exportable comments is dropped from the tree instead of showing an
		// empty page node.
		if (pageNode.getChildCount() == 0) {
			getTreeModel().removeNodeFromParent(pageNode);
		} else if (expandPage) {
			expandPath(new TreePath(pageNode.getPath()));
			if (expandedNodes.size() > 0) {
				expandListed(pageNode, expandedNodes);
			}
		}
		if (selectedComments != null) {
			// Comments that are no longer displayed are removed from the viewer's selection so it
			// does not hold annotations missing from view.
			for (AnnotationWrapper comment : selectedComments) {
				if (!((PdfAnnotation) comment.getAnnotation()).isDisplayed()) {
					viewer.getSelectionManager().discard(comment);
				}
			}
		}
	}

	/**
	 * Expand every item in the tree that is listed in the list
	 * 
	 * @param pageNode
	 * @param expandedNodes
	 */
	private void expandListed(DefaultMutableTreeNode pageNode, List<Object> expandedNodes) {
		for (int i = 0; i < pageNode.getChildCount(); i++) {
			// Only non-leaf nodes whose annotation was recorded by collectExpanded are expanded,
			// recursing so nested expansion is restored.
			if (!pageNode.getChildAt(i).isLeaf() && (expandedNodes.contains(getCommentOf((DefaultMutableTreeNode) pageNode.getChildAt(i))))) {
				expandNode(pageNode.getChildAt(i));
				expandListed((DefaultMutableTreeNode) pageNode.getChildAt(i), expandedNodes);
			}
		}
	}

	/**
	 * Collect all expanded items in the tree
	 * 
	 * @param pageNode
	 * @param expandedNodes
	 */
	private void collectExpanded(DefaultMutableTreeNode pageNode, List<Object> expandedNodes) {
		if (pageNode != null) {
			// Descends only into expanded children, since collapsed subtrees have no visible
			// expansion to preserve.
			for (int i = 0; i < pageNode.getChildCount(); i++) {
				if (isExpanded(new TreePath(((DefaultMutableTreeNode) pageNode.getChildAt(i)).getPath()))) {
					expandedNodes.add(getCommentOf((DefaultMutableTreeNode) pageNode.getChildAt(i)));
					collectExpanded((DefaultMutableTreeNode) pageNode.getChildAt(i), expandedNodes);
				}
			}
		}
	}

	/**
	 * return the value of a object contained in the userObject
	 * 
	 * @param dmtn
	 * @return
	 */
	private Object getCommentOf(DefaultMutableTreeNode dmtn) {
		if (dmtn.getUserObject() instanceof PdfAnnotation) {
			return (PdfAnnotation) dmtn.getUserObject();
		} else if (dmtn.getUserObject() instanceof PageGroup) {
			return ((PageGroup) dmtn.getUserObject()).getPage();
		} else if (dmtn.getUserObject() instanceof DataItem) {
			return ((DataItem) dmtn.getUserObject()).getBookmark();
		}

		return null;
	}

	/**
	 * Set the main viewer associated with this tree. This must be set if people
	 * are to be allowed to edit comments in the tree
	 */
	public void setViewer(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	/**
	 * Return true if the specified path is editable (meaning an edit can be
	 * initiated on the object identified by the path.)
	 * 
	 */
	public boolean isPathEditable(TreePath path) {
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object o = dmtn.getUserObject();

		// Path count 3 means root, page, comment: only direct children of a page are editable, not
		// replies or members inside a group.
		if (viewer != null && path.getPathCount() == 3 && (o instanceof PdfAnnotation || o instanceof PageGroup)) {
			if (!PermissionChecks.canModifyAnnots(viewer.getDocument())) {
				return false;
			}

			PdfAnnotation ga = null;
			if (o instanceof PdfAnnotation) {
				ga = (PdfAnnotation) o;
			} else {
				ga = ((PageGroup) o).getPage();
			}

			// Any one of the lock, read-only flag, locked contents or type-specific read-only
			// state blocks editing.
			if (!ga.isLocked() && !ga.isReadOnly() && !ga.isLockedContents() && !isReadOnly(ga)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the annotation is read only.
	 * 
	 * @param ga
	 * @return
	 */
	public boolean isReadOnly(PdfAnnotation ga) {
		if (ga instanceof EditableComment) {
			return ((EditableComment) ga).isReadOnly();
		} else if (ga instanceof PolyLineAnnotation) {
			return ((PolyLineAnnotation) ga).isReadOnly();
		} else if (ga instanceof FileComment) {
			return ((FileComment) ga).isReadOnly();
		}

		return false;
	}

	/**
	 * This class is used to create an object that implements the Comparator
	 * interface to order two list elements based on the order of the elements
	 * in a list.
	 */
	protected static class ListOrderComparator implements Comparator<Object> {
		private List<?> list;

		ListOrderComparator(List<?> l) {
			this.list = l;
		}

		@Override
		public int compare(Object o1, Object o2) {
			// Position in the supplied list decides order; an object absent from the list gets
			// index -1, so it sorts before every listed one, and two absent objects compare equal.
			if (list.indexOf(o1) < list.indexOf(o2)) {
				return -1;
			} else if (list.indexOf(o1) > list.indexOf(o2)) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}

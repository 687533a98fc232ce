package com.solvalio.viewer.panes.attachments;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.rb.g.attachments.BasePanel;
import com.solvalio.rb.g.attachments.PanelHeader;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.viewer.PdfViewerPanel;

/**
 * Side pane that shows the document outline as a tree; clicking a bookmark runs its actions in the
 * viewer. Subclasses may put another tree in place (createTree) and add buttons to the header.
 */
public class BookmarkPanel extends BasePanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	public static final String ACTION_EXPAND_ALL = "ExpandAll";
	public static final String ACTION_COLLAPSE_ALL = "CollapseAll";

	protected final PanelContext context;
	protected final PdfViewerPanel viewer;
	protected IPDFDocument document;

	/**
	 * While true, bookmarks may not be dragged even where editing is allowed.
	 */
	protected boolean dragDisabled = false;

	private final PanelHeader header;
	private final JScrollPane scrollPane;
	private JTree tree;
	private JButton optionsButton;
	private JPopupMenu optionsMenu;

	public BookmarkPanel(PanelContext context, PdfViewerPanel viewer, LeftPaneToolBar leftPaneToolBar, JPanel cardPanel) {
		super(viewer, leftPaneToolBar, cardPanel);
		this.context = context;
		this.viewer = viewer;

		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));

		// The title comes from the toggle button's tooltip, or the localised "Bookmarks" when
		// there is no button.
		header = new PanelHeader(getToggleButton() != null ? getToggleButton().getToolTipText() : Messages.bundle.getString("Bookmarks"));
		header.getCenterToolBar().add(getOptionsButton());
		add(header, BorderLayout.PAGE_START);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		// An overriding createTree runs before the subclass constructor body, so it must not rely
		// on the subclass's own fields.
		createTree();
		// Subclass fields are not set yet here, so only the outline is shown; updateEditable runs
		// on the next setDocument.
		document = viewer.getDocument();
		showOutline();
	}

	/**
	 * Creates the tree that shows the outline and installs it with setTree.
	 */
	protected void createTree() {
		setTree(new JTree(new DefaultTreeModel(null)));
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Puts the tree into the pane; a click on a bookmark runs its actions.
	 */
	public void setTree(JTree newTree) {
		// Each call adds another click listener to the given tree; setViewportView replaces any
		// earlier tree in the scroll pane.
		tree = newTree;
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// A click on empty space gives a null path. A double click still fires a first
				// event with count 1, so actions run once.
				if (path != null && e.getClickCount() == 1 && path.getLastPathComponent() instanceof Bookmark) {
					runActions((Bookmark) path.getLastPathComponent());
				}
			}
		});
		scrollPane.setViewportView(tree);
		onLayoutChanged();
	}

	/**
	 * Called after a new tree was installed.
	 */
	protected void onLayoutChanged() {
		revalidate();
	}

	/**
	 * Shows the outline of a document (none for null).
	 */
	public void setDocument(IPDFDocument doc) {
		// The field is set first because both showOutline and updateEditable read it.
		document = doc;
		showOutline();
		updateEditable();
	}

	private void showOutline() {
		// A null document or null root bookmark empties the tree.
		Bookmark root = document != null ? document.getRootBookmark() : null;
		((DefaultTreeModel) tree.getModel()).setRoot(root);
	}

	/**
	 * Brings the tree's editing state up to the document; the plain viewer does not edit bookmarks.
	 */
	public void updateEditable() {
		tree.setEditable(false);
	}

	protected void runActions(Bookmark bookmark) {
		Vector<Action2> actions = bookmark.getActions();
		// A bookmark without actions is ignored; the rest run in list order.
		if (actions == null)
			return;
		for (Action2 a : actions) {
			viewer.performAction(a);
		}
	}

	public JComponent getToolbar() {
		return header;
	}

	@Override
	public ToolbarHost getContainer() {
		return header;
	}

	/**
	 * The button that opens the menu of tree options (expand all, collapse all).
	 */
	public JButton getOptionsButton() {
		// Created once on first use; the menu opens just below the button.
		if (optionsButton == null) {
			optionsButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			optionsButton.setText("\u2026"); //$NON-NLS-1$
			optionsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					getOptionsMenu().show(optionsButton, 0, optionsButton.getHeight());
				}
			});
		}
		return optionsButton;
	}

	private JPopupMenu getOptionsMenu() {
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();
			optionsMenu.add(menuItem(Messages.bundle.getString("ExpandAll"), ACTION_EXPAND_ALL)); //$NON-NLS-1$
			optionsMenu.add(menuItem(Messages.bundle.getString("CollapseAll"), ACTION_COLLAPSE_ALL)); //$NON-NLS-1$
		}
		return optionsMenu;
	}

	private JMenuItem menuItem(String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (ACTION_EXPAND_ALL.equals(e.getActionCommand())) {
			// Each expansion inserts rows after the current one, and the bound is reread on every
			// pass, so the loop reaches and expands every level.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		} else if (ACTION_COLLAPSE_ALL.equals(e.getActionCommand())) {
			// Works from the last row upward, so a collapse only removes rows after the index
			// still to visit; only top-level rows remain.
			for (int row = tree.getRowCount() - 1; row >= 0; row--)
				tree.collapseRow(row);
		}
	}

	@Override
	public JToggleButton getToggleButton() {
		return ((LeftPaneToolBar) docPanel).getBookmarksButton();
	}

	@Override
	protected String getCardName() {
		return BOOKMARKS_TITLE;
	}
}

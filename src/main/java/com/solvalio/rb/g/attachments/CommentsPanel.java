package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.AnnotationSelectionManager;
import com.solvalio.pdf.annotations.action.WidgetSelectionListener;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.comments.CommentTree;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.CommentFilter;
import javax.swing.event.MouseInputAdapter;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.pdf.ui.CollapsibleSplitPane;
import com.solvalio.pdf.ui.HandleSize;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.pdf.ui.MnemonicPopupMenu;
import com.solvalio.pdf.ui.MnemonicPopupMenu.MnemonicCheckBoxItem;
import com.solvalio.pdf.ui.PlaceholderTextField2;
import com.solvalio.pdf.ui.RightPaneToggles;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.rb.document.ObjectFilter;
import com.solvalio.rb.panels.NavigationPanel;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.CloseIcon;
import com.solvalio.rb.icons.DocumentSearchIcon;
import com.solvalio.rb.icons.DropArrowIcon;
import com.solvalio.rb.icons.ExclamationIcon;
import com.solvalio.rb.icons.FilterIcon;
import com.solvalio.rb.icons.PagesIcon;
import com.solvalio.rb.icons.StackIcon;
import com.solvalio.rb.search.SearchOptions;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CommentsPanel extends BasePanel implements ActionListener, TreeSelectionListener, NavigationPanel,
		AnnotationListener, WidgetSelectionListener, KeyListener, DocumentListener {
	/**
	 * Label for menu item to indicate None
	 */
	public static final String NONE_LABEL = Messages.Localizer.getString("None");
	/**
	 * Label for menu item to indicate All
	 */
	public static final String ALL_LABEL = Messages.Localizer.getString("All");
	/**
	 * Key for items value
	 */
	public static final String VALUE_PROPERTY = "value";
	/**
	 * Label for marked annotations
	 */
	public static final String MARKED_LABEL = Messages.Localizer.getString("Marked");
	/**
	 * Label for unmarked annotations
	 */
	public static final String UNMARKED_LABEL = Messages.Localizer.getString("Unmarked");

	/**
	 * Default width
	 */
	public static final int DEFAULT_WIDTH = (int) (300 * PlatformUtils.getUiScale());
	/**
	 * DEFAULT_WIDTH scales 300 by the UI scale, so a scale of 1.5 gives 450.
	 */
	public int width = DEFAULT_WIDTH;

	private CommentTree commentTree;
	private HoverButton expandAllButton;
	private HoverButton collapseAllButton;
	protected ExportMenuButton optionsButton;
	private JToggleButton searchToggleButton;
	private JButton filterButton;

	private MnemonicPopupMenu filterMenu;
	private MnemonicCheckBoxItem allFilterItem;
	private FilterMenu authorMenu;
	private FilterMenu markedMenu;
	private FilterMenu statusMenu;
	private FilterMenu colorMenu;
	private FilterMenu typeMenu;

	private MnemonicCheckBoxItem authorAllItem;
	private MnemonicCheckBoxItem markedAllItem;
	private MnemonicCheckBoxItem statusAllItem;
	private MnemonicCheckBoxItem colorAllItem;
	private MnemonicCheckBoxItem typeAllItem;

	private String collapseCommand = "CollapseAll";//$NON-NLS-1$
	private String expandCommand = "ExpandAll";//$NON-NLS-1$
	protected String printCommand = "Print";//$NON-NLS-1$
	private String searchToggleCommand = "SearchToggle";//$NON-NLS-1$
	private String previousCommand = "SearchPrevious";//$NON-NLS-1$
	private String nextCommand = "SearchNext";//$NON-NLS-1$
	private String searchOptionsCommand = "SearchOptions";//$NON-NLS-1$
	private String filterCommand = "Filter";//$NON-NLS-1$

	/**
	 * Each check-box change first updates the related All items, then refreshes every page so the
	 * tree reflects the new filter.
	 */
	private ActionListener menuItemListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			onFilterItemChanged((JCheckBoxMenuItem) e.getSource());
			refreshAllPages();
		}
	};

	protected PanelHeader commentsPanel;
	private JToolBar searchToolBar;
	private HoverButton searchOptionsButton;
	private HoverButton previousButton;
	private HoverButton nextButton;
	private JLabel countLabel;
	protected PlaceholderTextField2 searchField;
	private Vector<DefaultMutableTreeNode> searchResults;
	private int occurrenceIndex;
	private JCheckBoxMenuItem caseSensitiveItem;
	private JCheckBoxMenuItem wholeWordsItem;
	private JPopupMenu searchOptionsMenu;
	private CollapsibleSplitPane model;
	private JScrollPane scrollPane;
	/*
	 * Whether the tree is locked or not.
	 */
	private boolean treeLocked = false;
	private boolean ignoreEvents = false;
	private SearchOptions searchOptions = new SearchOptions();
	private final static int STEP_FORWARD = 1;
	private final static int STEP_BACKWARD = -1;
	private final static Icon filterIcon = new FilterIcon(IconLoader.scaleByResolution(16));
	private final static Icon filterOffIcon = new FilterIcon(IconLoader.scaleByResolution(16), FilterIcon.OFF_STATE);

	public CommentsPanel(PdfViewerPanel app, BasePaneTool pane, JPanel cardPanel, CollapsibleSplitPane model) {
		super(app, pane, cardPanel);
		this.model = model;
		app.getAnnotationList().addListener(this);

		setLayout(new BorderLayout());
		setFocusable(true);

		commentTree = new CommentTree();
		scrollPane = new JScrollPane(commentTree);
		commentTree.addTreeSelectionListener(this);
		add(scrollPane, BorderLayout.CENTER);
		add((JComponent) getContainer(), BorderLayout.PAGE_START);

		// The options button is created without listeners, so its export and print items are wired
		// to this panel here.
		getMoveDownButton().getExportTextItem().addActionListener(this);
		getMoveDownButton().getExportXmlItem().addActionListener(this);
		getMoveDownButton().getPrintItem().addActionListener(this);
		// Changing either search option reruns the search. Because the options differ, it is
		// treated as a new query.
		getCaseSensitiveItem().addItemListener(e -> runSearch(STEP_FORWARD));
		getWholeWordsItem().addItemListener(e -> runSearch(STEP_FORWARD));
	}

	/**
	 * With no tree present, the panel counts as empty.
	 */
	public boolean isEmpty() {
		if (commentTree != null)
			return commentTree.isEmpty();
		else
			return true;
	}

	/**
	 * Refresh the page of the specified annotation, keeping the annotation selected
	 * 
	 * @param annotation
	 *            The annotation to keep selected
	 * @param pageIdx
	 *            The page index whose annotations we want to refresh
	 */
	public void refreshAnnotation(PdfAnnotation annotation, int pageIdx) {
		refreshPageAnnotations(pageIdx, annotation);
	}

	private List<Annotation> matchingAnnotations(int pageIdx) {
		Vector<Annotation> annotations = new Vector<Annotation>();
		// If the page's annotations cannot be read, the empty vector stays in place and the page
		// contributes no comments to the tree.
		try {
			annotations = app.getDocument().getIPage(pageIdx).getAnnotations();
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		ObjectFilter filter = buildFilter();

		Vector<Annotation> visibles = new Vector<Annotation>();

		// Annotations that are not exportable as comments are skipped entirely. Their selected
		// flag and visibility are left as they were.
		for (Annotation annotation : annotations) {
			if (!CommentExport.isExportable((PdfAnnotation) annotation))
				continue;

			// The filter result is stored inverted in each annotation's selected flag: accepted
			// annotations are cleared and rejected ones are set. refreshIfVisible relies on this
			// to detect a stale state.
			boolean visible = filter.accept(annotation);

			if (visible) {
				visibles.add(annotation);
			}

			((PdfAnnotation) annotation).setSelected(!visible);
			// When comments are rendered, every listed annotation is made visible. Otherwise
			// (Hide All Comments) it is hidden.
			((PdfAnnotation) annotation).updateVisibility(app.isRenderComments());

			if (annotation.getAnnotationWrapper() != null)
				((AbstractWidget) annotation.getAnnotationWrapper()).repaint();

			// The inner annotation of a caret annotation has its own widget, so that widget
			// follows the caret's filter result directly.
			if (annotation instanceof CaretAnnotation)
				if (((CaretAnnotation) annotation).getInnerAnnotation() != null
						&& ((CaretAnnotation) annotation).getInnerAnnotation().getAnnotationWrapper() != null)
					((AbstractWidget) ((CaretAnnotation) annotation).getInnerAnnotation().getAnnotationWrapper()).setVisible(visible);

		}

		return visibles;

	}

	/**
	 * Refresh the specified page
	 * 
	 * @param pageIdx
	 *            The page index whose annotations we want to refresh
	 */
	public void refreshPage(int pageIdx) {
		refreshPageAnnotations(pageIdx, null);
	}

	/**
	 * Refresh the specified page, keeping the given annotation selected
	 * 
	 * @param pageIdx
	 *            The page index whose annotations we want to refresh
	 * @param toKeepSelected
	 *            An annotation to keep selected while refreshing the page
	 */
	public void refreshPageAnnotations(int pageIdx, PdfAnnotation toKeepSelected) {
		if (commentTree != null) {
			// the tree's reload is no selection by the user: the viewer's selection stays
			boolean ignoring = ignoreEvents;
			ignoreEvents = true;
			try {
				commentTree.setPageComments(pageIdx, matchingAnnotations(pageIdx), toKeepSelected);
				// the comments the viewer still has selected stay selected in the rebuilt page
				for (Object selected : app.getSidebar().getSelection()) {
					DefaultMutableTreeNode node = findAnnotationNode((AnnotationWrapper) selected);
					if (node != null)
						commentTree.addSelectionPath(new TreePath(node.getPath()));
				}
			} finally {
				ignoreEvents = ignoring;
			}
			updateTitle();
		}
	}

	/**
	 * Clear the tree of any items under it
	 */
	public void clearTree() {
		if (commentTree != null) {
			commentTree.clear();
			updateTitle();
		}
	}

	/**
	 * Remove annotations belonging to the specified page
	 * 
	 * @param pageIdx
	 *            The page index whose annotations we want to remove from the tree
	 */
	public void removePage(int pageIdx) {
		if (commentTree != null) {
			commentTree.removePageItems(pageIdx);
			updateTitle();
		}
	}

	/**
	 * Set the document whose comments we want to load in the tree
	 * 
	 * @param document
	 *            The document used to retrieve the comments from
	 * @param filter
	 *            The comment filter in use
	 */
	public void setDocument(IPDFDocument document, CommentFilter filter) {
		if (commentTree != null) {
			commentTree.loadComments(document, filter);
			updateTitle();
		}
	}

	public void reset() {
		// The filter menus are reset before the search is cleared and all pages are refreshed, so
		// the refresh uses the default filters.
		resetFilterMenus();
		clearSearch();
		refreshAllPages();
	}

	/**
	 * Gets called every time the selection changes inside the tree
	 * 
	 * @param e
	 *            The event to notify
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (!(e.getSource() instanceof CommentTree) || ignoreEvents)
			return;

		if (e.getPaths() == null)
			return;

		((AnnotationSelectionManager) app.getAnnotationList()).removeSelectedByType(true);

		// A PageGroup entry replaces the collected list with the group's own annotations.
		List<Annotation> removed = new Vector<Annotation>();
		List<Annotation> added = new Vector<Annotation>();
		for (int i = 0; i < e.getPaths().length; i++) {
			Object userObject = ((DefaultMutableTreeNode) e.getPaths()[i].getLastPathComponent()).getUserObject();

			if (userObject instanceof Annotation) {
				if (e.isAddedPath(i))
					added.add((PdfAnnotation) userObject);
				else
					removed.add((PdfAnnotation) userObject);

			} else if (userObject instanceof PageGroup) {
				if (e.isAddedPath(i))
					added = new Vector<Annotation>(((PageGroup) userObject).getPages());
				else
					removed = new Vector<Annotation>(((PageGroup) userObject).getPages());
			}
		}

		// Setting ignoreEvents here keeps the selection callbacks raised by the viewer from being
		// routed back into the tree while it is being updated.
		ignoreEvents = true;
		// the first comment selected is shown, on its page
		if (added.size() > 0)
			app.onAnnotationFocused(added.get(0));
		for (int i = 0; i < removed.size(); i++) {
			app.removeSelectedAnnotation(removed.get(i));
		}

		for (int i = 0; i < added.size(); i++) {
			// a page not painted yet gets its comments' components first, so they can be selected
			app.getPageView(added.get(i).getPageIndex() + 1).loadAnnotations();
			app.addSelectedAnnotation(added.get(i));
		}
		ignoreEvents = false;
	}

	/**
	 * Returns the button that allows collapsing the entire tree
	 * 
	 * @see BasePanel#getAddButton()
	 */
	@Override
	public JButton getAddButton() {
		if (collapseAllButton == null) {
			collapseAllButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			collapseAllButton.setToolTipText(Messages.Localizer.getString("Collapse"));
			collapseAllButton.setIcon(new StackIcon(IconLoader.scaleByResolution(16)));
			collapseAllButton.setActionCommand(collapseCommand);
			collapseAllButton.addActionListener(this);
		}

		return collapseAllButton;
	}

	/**
	 * Returns the options button, which contains a drop down menu
	 * 
	 * @see BasePanel#getMoveUpButton()
	 */
	@Override
	public final JButton getMoveUpButton() {
		return getMoveDownButton();
	}

	/**
	 * Returns the options button
	 * 
	 * @see BasePanel#getSelectedButton()
	 */
	@Override
	public final AbstractButton getSelectedButton() {
		return getMoveDownButton();
	}

	/**
	 * Returns the print item of the options button
	 * 
	 * @see BasePanel#getRenameItem()
	 */
	@Override
	public final JMenuItem getRenameItem() {
		return getMoveDownButton().getPrintItem();
	}

	/**
	 * Returns the options button that holds the export and print items
	 * 
	 * @see BasePanel#getMoveDownButton()
	 */
	@Override
	public ExportMenuButton getMoveDownButton() {
		if (optionsButton == null) {
			optionsButton = new ExportMenuButton(PanelHeader.SMALL_BUTTON_SIZE, false);
			optionsButton.setToolTipText(Messages.Localizer.getString("Options"));
			optionsButton.setIcon(new ExclamationIcon(IconLoader.scaleByResolution(16)));
		}

		return optionsButton;
	}

	/**
	 * Returns the drop down menu that belongs to the options button
	 * 
	 * @see BasePanel#getContextMenu()
	 */
	@Override
	public JPopupMenu getContextMenu() {
		return getMoveDownButton().getPopupMenu();
	}

	/**
	 * Returns the button that allows us to show or hide the search toolbar
	 * 
	 * @see #getToggleButton()
	 */
	public JToggleButton getSearchToggleButton() {
		if (searchToggleButton == null) {
			searchToggleButton = new HandleSize(PanelHeader.SMALL_BUTTON_SIZE);
			searchToggleButton.setToolTipText(Messages.Localizer.getString("Search"));
			searchToggleButton.setIcon(new DocumentSearchIcon(IconLoader.scaleByResolution(16)));
			searchToggleButton.addActionListener(this);
			searchToggleButton.setActionCommand(searchToggleCommand);
		}
		return searchToggleButton;
	}

	@Override
	public JButton getPrintButton() {
		if (filterButton == null) {
			filterButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			filterButton.setIcon(filterIcon);
			filterButton.setToolTipText(Messages.Localizer.getString("Filter"));
			filterButton.addActionListener(this);
			filterButton.setActionCommand(filterCommand);
		}

		return filterButton;
	}

	public MnemonicPopupMenu getFilterMenu() {
		if (filterMenu == null) {
			filterMenu = new MnemonicPopupMenu();
			filterMenu.add(getAllFilterItem());
			filterMenu.add(getAuthorMenu());
			filterMenu.add(getTypeMenu());
			filterMenu.add(getMarkedMenu());
			filterMenu.add(getStatusMenu());
			filterMenu.add(getColorMenu());

			// The value lists are rebuilt from the document each time just before the menu
			// appears.
			filterMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					updateFilterMenus();
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return filterMenu;
	}

	public MnemonicCheckBoxItem getAllFilterItem() {
		if (allFilterItem == null) {
			allFilterItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL);
			allFilterItem.addActionListener(menuItemListener);
		}
		return allFilterItem;
	}

	public FilterMenu getAuthorMenu() {
		if (authorMenu == null) {
			authorMenu = new FilterMenu(Messages.Localizer.getString("Author"), getAuthorAllItem());
			authorMenu.add(getAuthorAllItem());
		}
		return authorMenu;
	}

	public FilterMenu getMarkedMenu() {
		if (markedMenu == null) {
			markedMenu = new FilterMenu(Messages.Localizer.getString("Marked"), getMarkedAllItem());
			markedMenu.add(getMarkedAllItem());
		}
		return markedMenu;
	}

	public FilterMenu getStatusMenu() {
		if (statusMenu == null) {
			statusMenu = new FilterMenu(Messages.Localizer.getString("Status"), getStatusAllItem());
			statusMenu.add(getStatusAllItem());
		}
		return statusMenu;
	}

	public FilterMenu getColorMenu() {
		if (colorMenu == null) {
			colorMenu = new FilterMenu(Messages.Localizer.getString("Color"), getColorAllItem());
			colorMenu.add(getColorAllItem());
		}
		return colorMenu;
	}

	public FilterMenu getTypeMenu() {
		if (typeMenu == null) {
			typeMenu = new FilterMenu(Messages.Localizer.getString("Type"), getTypeAllItem());
			typeMenu.add(getTypeAllItem());
		}
		return typeMenu;
	}

	public MnemonicCheckBoxItem getAuthorAllItem() {
		if (authorAllItem == null) {
			authorAllItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL, true);
			authorAllItem.putClientProperty(VALUE_PROPERTY, ALL_LABEL);
			authorAllItem.addActionListener(menuItemListener);
		}
		return authorAllItem;
	}

	public MnemonicCheckBoxItem getMarkedAllItem() {
		if (markedAllItem == null) {
			markedAllItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL, true);
			markedAllItem.putClientProperty(VALUE_PROPERTY, ALL_LABEL);
			markedAllItem.addActionListener(menuItemListener);
		}
		return markedAllItem;
	}

	public MnemonicCheckBoxItem getStatusAllItem() {
		if (statusAllItem == null) {
			statusAllItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL, true);
			statusAllItem.putClientProperty(VALUE_PROPERTY, ALL_LABEL);
			statusAllItem.addActionListener(menuItemListener);
		}
		return statusAllItem;
	}

	public MnemonicCheckBoxItem getColorAllItem() {
		if (colorAllItem == null) {
			colorAllItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL, true);
			colorAllItem.putClientProperty(VALUE_PROPERTY, ALL_LABEL);
			colorAllItem.addActionListener(menuItemListener);
		}
		return colorAllItem;
	}

	public MnemonicCheckBoxItem getTypeAllItem() {
		if (typeAllItem == null) {
			typeAllItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(ALL_LABEL, true);
			typeAllItem.putClientProperty(VALUE_PROPERTY, ALL_LABEL);
			typeAllItem.addActionListener(menuItemListener);
		}
		return typeAllItem;
	}

	/**
	 * Returns the search toolbar used to filter out comments based on a specific keyword
	 */
	public JToolBar getSearchToolBar() {
		if (searchToolBar == null) {
			searchToolBar = new JToolBar();
			searchToolBar.setFloatable(false);
			searchToolBar.setLayout(new BoxLayout(searchToolBar, BoxLayout.X_AXIS));
			searchToolBar.setVisible(false);
			// add padding before the search text field
			searchToolBar.add(Box.createRigidArea(new Dimension(1, 1)));
			// add all the components on the search panel
			searchToolBar.add(getSearchComponent());
			searchToolBar.add(getExpandButton());
			searchToolBar.add(getCollapseButton());
			searchToolBar.add(getSearchButton());
			searchToolBar.add(getTitleLabel());

			// When the toolbar becomes visible, focus moves to the search field.
			searchToolBar.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentShown(ComponentEvent e) {
					getSearchField().requestFocusInWindow();
				}
			});
		}
		return searchToolBar;
	}

	/**
	 * Return the context menu for the tree. The same instance is retrieved by method {@link #getContextMenu()}
	 * 
	 * @see BasePanel#getTreeMenu()
	 */
	@Override
	public JPopupMenu getTreeMenu() {
		return getMoveDownButton().getPopupMenu();
	}

	/**
	 * Returns the item that allows saving the contents of the tree into a XML file
	 * 
	 * @see BasePanel#getDeleteItem()
	 */
	@Override
	public JMenuItem getDeleteItem() {
		return getMoveDownButton().getExportXmlItem();
	}

	/**
	 * Returns the item that allows saving the contents of the tree into a text file
	 * 
	 * @see BasePanel#getCopyItem()
	 */
	@Override
	public JMenuItem getCopyItem() {
		return getMoveDownButton().getExportTextItem();
	}

	/**
	 * Returns the button that allows expanding the entire tree
	 * 
	 * @see BasePanel#getRemoveButton()
	 */
	@Override
	public JButton getRemoveButton() {
		if (expandAllButton == null) {
			expandAllButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			expandAllButton.setToolTipText(Messages.Localizer.getString("Expand"));
			expandAllButton.setIcon(new PagesIcon(IconLoader.scaleByResolution(16)));
			expandAllButton.setActionCommand(expandCommand);
			expandAllButton.addActionListener(this);
		}

		return expandAllButton;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The search-related commands are compared by reference. They match only while the event
		// carries the same String object that was passed to setActionCommand.
		if (StringUtil.areEqual(e.getActionCommand(), collapseCommand)) {
			refresh();
		} else if (StringUtil.areEqual(e.getActionCommand(), expandCommand)) {
			collapseAll();
		} else if (StringUtil.areEqual(e.getActionCommand(), printCommand)) {
			expandAll();
		} else if (e.getActionCommand() == searchToggleCommand) {
			// Hiding the search toolbar clears the search state and refreshes every page, so the
			// text query no longer narrows the list.
			getSearchToolBar().setVisible(getSearchToggleButton().isSelected());
			if (!searchToggleButton.isSelected()) {
				clearSearch();
				refreshAllPages();
			}
		} else if (e.getActionCommand() == nextCommand) {
			gotoNextOccurrence();
		} else if (e.getActionCommand() == previousCommand) {
			gotoPreviousOccurrence();
		} else if (e.getActionCommand() == searchOptionsCommand) {
			getSearchOptionsMenu().show(getSearchField(), 0, getSearchField().getHeight());
		} else if (e.getActionCommand().equals(ExportMenuButton.EXPORT_TEXT_COMMAND)) {
			CommentExport.exportCommentsText(app);
		} else if (e.getActionCommand().equals(ExportMenuButton.EXPORT_XML_COMMAND)) {
			CommentExport.exportCommentsXml(app);
		} else if (e.getActionCommand().equals(ExportMenuButton.PRINT_COMMAND)) {
			expandAll();
		} else if (e.getActionCommand().equals(filterCommand)) {
			getFilterMenu().show(getPrintButton(), 0, getPrintButton().getHeight());
		}
		
	}

	/**
	 * Returns the panel header with all the buttons added
	 * 
	 * @see BasePanel#getContainer()
	 */
	@Override
	public ToolbarHost getContainer() {
		if (commentsPanel == null) {
			commentsPanel = new PanelHeader(Messages.Localizer.getString("Comments"));
			commentsPanel.getCenterToolBar().add(getRemoveButton());
			commentsPanel.getCenterToolBar().add(getAddButton());
			commentsPanel.getCenterToolBar().add(new VerticalSeparator(VerticalSeparator.smallSize));
			commentsPanel.getCenterToolBar().add(getSearchToggleButton());
			commentsPanel.getCenterToolBar().add(getPrintButton());
			commentsPanel.getCenterToolBar().add(new VerticalSeparator(VerticalSeparator.smallSize));
			commentsPanel.getCenterToolBar().add(getMoveDownButton());

			// add the search toolbar
			commentsPanel.add(getSearchToolBar(), BorderLayout.SOUTH);
		}

		return commentsPanel;

	}

	/**
	 * Returns the Tree which holds all the comments
	 * 
	 * @see BasePanel#getTree()
	 */
	@Override
	public JTree getTree() {
		return commentTree;
	}

	/**
	 * Prints the comments of the tree. When the tree is locked, it is unlocked while printing.
	 */
	@Override
	public void expandAll() {
		if (!checkDocumentOpen() || commentTree == null)
			return;

		// A locked tree is unlocked for the print and then locked again, so the drag listener is
		// not active during printing.
		if (treeLocked) {
			setLocked(false);
			commentTree.printTree(0, FileDialogs.getDocumentBaseName(app.getDocument()) + " Comment");
			setLocked(true);
		} else {
			commentTree.printTree(0, FileDialogs.getDocumentBaseName(app.getDocument()) + " Comment");

		}
	}

	@Override
	public void collapseAll() {
		if (commentTree != null) {
			commentTree.expandAll();
		}

	}

	@Override
	public void refresh() {
		if (commentTree != null) {
			commentTree.collapseAllNodes();
		}
	}

	/**
	 * Returns the component that contains the text field
	 * 
	 * @return the component that contains the text field
	 */
	protected Component getSearchComponent() {
		return getSearchField();
	}

	/**
	 * Returns the size to set the text field to
	 */
	protected Dimension getSearchFieldSize() {
		return new Dimension((int) (120 * PlatformUtils.getUiScale()), (int) (21 * PlatformUtils.getUiScale()));
	}

	/**
	 * Returns the text field to search for comments
	 * 
	 * @return the text field used to search for comments
	 */
	@Override
	public JTextField getSearchField() {
		if (searchField == null) {
			searchField = new PlaceholderTextField2();
			searchField.setHint(Messages.Localizer.getString("Find"));
			Dimension dim = getSearchFieldSize();
			// Giving the field the same preferred, minimum and maximum size stops BoxLayout from
			// stretching it. At a UI scale of 2.0 the size is 240x42.
			searchField.setPreferredSize(dim);
			searchField.setMinimumSize(dim);
			searchField.setMaximumSize(dim);

			// updateUI is called after setting the size variant, so the look and feel applies the
			// smaller size.
			searchField.putClientProperty("JComponent.sizeVariant", "small");
			searchField.updateUI();
			searchField.addKeyListener(this);
			searchField.setChangeListener(this);
		}
		return searchField;
	}

	/**
	 * Returns the button that shows options for the search query
	 */
	@Override
	public JButton getExpandButton() {
		if (searchOptionsButton == null) {
			searchOptionsButton = new HoverButton(null);
			searchOptionsButton.setToolTipText(Messages.Localizer.getString("SearchOptions"));
			searchOptionsButton.setIcon(new DropArrowIcon(IconLoader.scaleByResolution(16)));
			searchOptionsButton.setActionCommand(searchOptionsCommand);
			searchOptionsButton.addActionListener(this);
		}
		return searchOptionsButton;
	}

	/**
	 * Returns the button that allows navigating for the previous occurrence
	 * 
	 * @see BasePanel#getCollapseButton()
	 */
	@Override
	public JButton getCollapseButton() {
		if (previousButton == null) {
			previousButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			previousButton.setToolTipText(Messages.Localizer.getString("PreviousOccurrence"));
			previousButton.setIcon(new CloseIcon(IconLoader.scaleByResolution(24)));
			previousButton.setActionCommand(previousCommand);
			previousButton.addActionListener(this);
			previousButton.setEnabled(false);
		}
		return previousButton;
	}

	/**
	 * Returns the button that allows navigating to the next occurrence
	 * 
	 * @see BasePanel#getSearchButton()
	 */
	@Override
	public JButton getSearchButton() {
		if (nextButton == null) {
			nextButton = new HoverButton(PanelHeader.SMALL_BUTTON_SIZE);
			nextButton.setToolTipText(Messages.Localizer.getString("NextOccurrence"));
			nextButton.setIcon(new ChevronIcon(IconLoader.scaleByResolution(24)));
			nextButton.setActionCommand(nextCommand);
			nextButton.addActionListener(this);
			nextButton.setEnabled(false);
		}
		return nextButton;
	}

	/**
	 * Returns the label used to display the number of occurrences matching the current user defined query
	 * 
	 * @see BasePanel#getTitleLabel()
	 */
	@Override
	public JLabel getTitleLabel() {
		if (countLabel == null) {
			countLabel = new JLabel();
			countLabel.setVisible(false);
		}
		return countLabel;
	}

	/**
	 * Select the next occurrence in the tree
	 */
	private void gotoNextOccurrence() {
		selectOccurrence(occurrenceIndex + 1);
	}

	/**
	 * Select the previous occurrence in the tree
	 */
	private void gotoPreviousOccurrence() {
		selectOccurrence(occurrenceIndex - 1);
	}

	/**
	 * Select the occurrence at the specified index within our occurrences list
	 * 
	 * @param index
	 *            the index of the occurrence to select
	 */
	private void selectOccurrence(int index) {
		// The index must lie in [0, searchResults.size()). Previous is enabled only above 0, and
		// Next only while another result follows. For example, with 3 results and index 2,
		// Previous is enabled and Next is disabled.
		occurrenceIndex = index;

		if (index > 0)
			getCollapseButton().setEnabled(true);
		else
			getCollapseButton().setEnabled(false);

		if (index + 1 < searchResults.size())
			getSearchButton().setEnabled(true);
		else
			getSearchButton().setEnabled(false);

		TreePath path = new TreePath(searchResults.get(index).getPath());
		commentTree.setSelectionPath(path);
		commentTree.scrollPathToVisible(path);
	}

	/**
	 * Clear previous search details
	 */
	private void clearSearch() {
		occurrenceIndex = -1;
		searchResults = new Vector<DefaultMutableTreeNode>();
		searchOptions = new SearchOptions();
		getCollapseButton().setEnabled(false);
		getSearchButton().setEnabled(false);
		getTitleLabel().setVisible(false);
	}

	/**
	 * Run a search for the specified step
	 * 
	 * @param step
	 *            The step to jump to, forward or backward, when the query and options are unchanged
	 */
	private void runSearch(int step) {
		boolean matchCase = getCaseSensitiveItem().isSelected();
		boolean wholeWords = getWholeWordsItem().isSelected();
		String newQuery = getSearchField().getText();

		// check whether the query and the options are the same
		if (StringUtil.areEqual(searchOptions.getSearchText(), newQuery) && searchOptions.isMatchCase() == matchCase
				&& searchOptions.isWholeWords() == wholeWords) {
			// Repeating the same query steps through the results without wrapping. A step is
			// ignored when the matching button is disabled at either end.
			if (searchResults.size() > 0) {
				if (step == STEP_FORWARD && getSearchButton().isEnabled()) {
					gotoNextOccurrence();
				} else if (step == STEP_BACKWARD && getCollapseButton().isEnabled()) {
					gotoPreviousOccurrence();
				}
			}
		} else {
			// clearSearch replaces searchOptions, so it must run before the new options are
			// stored. Otherwise the new query would be discarded.
			clearSearch();
			searchOptions.setMatchCase(matchCase);
			searchOptions.setWholeWords(wholeWords);
			searchOptions.setSearchText(newQuery);

			// our query is new, refresh all pages so that only the matching annotations are shown
			refreshAllPages();
			// collect the comment nodes left in the tree
			searchResults = getCommentNodes();

			// Every comment node left after filtering counts as a search result. The first one is
			// selected, and the count is shown as " (n)".
			if (searchResults.size() > 0) {
				selectOccurrence(0);
				getTitleLabel().setText(" (" + searchResults.size() + ")");
				getTitleLabel().setVisible(true);
			} else {
				// When nothing matches, the tree selection is cleared.
				commentTree.setSelectionPath(null);
			}
		}
	}

	/**
	 * Check if the current text matches a whole word
	 * 
	 * @param text
	 *            after which to search
	 * @param query
	 *            The string to search for
	 * @param index
	 *            the index having the text matching the query
	 * @return true if the match is a whole word, false otherwise
	 */
	private boolean isWholeWordMatch(String text, String query, int index) {
		// The match at index runs from index to index + query.length() - 1 and counts as a whole
		// word only when the characters on both sides of it are not word characters. For example,
		// with text "cat scatter" and query "cat", the match at index 0 is followed by a space at
		// position 3, so it passes. The match at index 5 is preceded by 's', so it fails.
		if (index == 0) {
			final int pos = index + query.length();
			if (pos >= text.length())
				return true;
			else if (!isWordChar(text.charAt(pos)))
				return true;
		} else {
			final int pre = index - 1;
			final int pos = index + query.length();
			if (pos < text.length()) {
				if (!isWordChar(text.charAt(pre)) && !isWordChar(text.charAt(pos)))
					return true;
			} else if (!isWordChar(text.charAt(pre)))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if the specified character is a letter or a digit
	 */
	private boolean isWordChar(char chr) {
		// Only ASCII letters and digits count as word characters. Accented letters, underscores
		// and all other characters act as word boundaries.
		if (('a' <= chr && chr <= 'z') || ('A' <= chr && chr <= 'Z'))
			return true;
		if ('0' <= chr && chr <= '9')
			return true;
		return false;
	}

	/**
	 * Returns the options drop down menu, displayed when clicking on the options arrow button
	 * 
	 * @return The menu to use
	 */
	public JPopupMenu getSearchOptionsMenu() {
		if (searchOptionsMenu == null) {
			searchOptionsMenu = new JPopupMenu();
			// add all the options to the menu
			searchOptionsMenu.add(getWholeWordsItem());
			searchOptionsMenu.add(getCaseSensitiveItem());
		}

		return searchOptionsMenu;
	}

	/**
	 * Create a menu item used to match words in a case sensitive manner
	 * 
	 * @return The menu item created
	 */
	public JCheckBoxMenuItem getCaseSensitiveItem() {
		if (caseSensitiveItem == null) {
			caseSensitiveItem = new JCheckBoxMenuItem(Messages.Localizer.getString("CaseSensitive"));
		}

		return caseSensitiveItem;
	}

	/**
	 * Create a menu item used to match whole words
	 * 
	 * @return The menu item created
	 */
	public JCheckBoxMenuItem getWholeWordsItem() {
		if (wholeWordsItem == null) {
			wholeWordsItem = new JCheckBoxMenuItem(Messages.Localizer.getString("WholeWordsOnly"));
		}

		return wholeWordsItem;
	}

	/**
	 * @see com.solvalio.pdf.annotations.AnnotationListener#annotationChanged(com.solvalio.pdf.annotations.AnnotationWrapper)
	 */
	@Override
	public void annotationChanged(AnnotationWrapper wrapper) {
		if (ignoreEvents || isSuppressed())
			return;

		// An annotation with replies is shown as a group node, so the lookup must target the group
		// rather than a plain annotation node.
		DefaultMutableTreeNode node = null;
		if (((PdfAnnotation) wrapper.getBaseAnnotation()).hasReplies()) {
			node = findGroupNode(wrapper);
		} else {
			node = findAnnotationNode(wrapper);
		}

		if (node != null) {
			// ignoreEvents stops valueChanged from reacting to this programmatic tree selection.
			ignoreEvents = true;
			commentTree.addSelectionPath(new TreePath(node.getPath()));
			// The tree scrolls only when this node is the sole selection, so adding to a multiple
			// selection does not move the view.
			if (commentTree.getSelectionPaths().length == 1)
				commentTree.scrollPathToVisible(new TreePath(node.getPath()));
			ignoreEvents = false;
		}
	}

	public boolean isSuppressed() {
		// Subclasses may return true to ignore selection events
		return false;
	}

	/**
	 * @see com.solvalio.pdf.annotations.AnnotationListener#annotationsRemoved(java.util.Vector)
	 */
	@Override
	public void annotationsRemoved(Vector<AnnotationWrapper> wrappers) {
		if (ignoreEvents || isSuppressed())
			return;

		// Both the plain node and the group node of each removed annotation are collected, because
		// either one may be present in the tree.
		Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>();
		for (int i = 0; i < wrappers.size(); i++) {
			DefaultMutableTreeNode d = findAnnotationNode(wrappers.get(i));
			if (d != null)
				nodes.add(d);

			d = findGroupNode(wrappers.get(i));
			if (d != null)
				nodes.add(d);
		}

		ignoreEvents = true;
		for (int i = 0; i < nodes.size(); i++) {
			DefaultMutableTreeNode node = nodes.get(i);
			commentTree.removeSelectionPath(new TreePath(node.getPath()));
		}
		ignoreEvents = false;

	}

	@Override
	public void onWidgetSelected(Vector<AbstractWidget> widgets) {
		if (widgets.size() > 0) {

			// The page is refreshed first, so the tree holds up-to-date nodes for the widget
			// before they are looked up.
			refreshPage(widgets.get(0).getPageIndex());

			DefaultMutableTreeNode node;

			node = findGroupNode(widgets.get(0));
			if (node == null)
				node = findAnnotationNode(widgets.get(0));
			if (node != null)
				commentTree.addSelectionPath(new TreePath(node.getPath()));

		}

	}

	@Override
	public void onWidgetsSelected(Vector<AbstractWidget> widgets) {
		if (widgets.size() > 0) {

			refreshPage(widgets.get(0).getPageIndex());

			DefaultMutableTreeNode node;

			// Only the first widget's page is refreshed. Widgets whose node is not found are
			// skipped.
			for (int i = 0; i < widgets.size(); i++) {
				node = findAnnotationNode(widgets.get(i));
				if (node != null)
					commentTree.addSelectionPath(new TreePath(node.getPath()));
			}

		}

	}

	/**
	 * Find the annotation node whose data matches the provided parameters annotation
	 * 
	 * @param wrapper
	 *            The information about the annotation we are searching for inside the tree
	 * @return The first tree node matching our search query, null if no such node exists
	 */
	private DefaultMutableTreeNode findAnnotationNode(AnnotationWrapper wrapper) {
		DefaultMutableTreeNode pageNode = null;

		Object model = commentTree.getModel().getRoot();

		if (model instanceof DefaultMutableTreeNode) {
			int pageIndex = wrapper.getPageIndex();
			for (int i = 0; i < ((DefaultMutableTreeNode) model).getChildCount(); i++) {
				DefaultMutableTreeNode current = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) model).getChildAt(i);
				// Page nodes hold 1-based page numbers, while wrapper page indexes are 0-based.
				// For example, the node holding 3 matches page index 2. The loop does not break,
				// so the last matching page node is used.
				if (pageIndex == ((Integer) current.getUserObject()).intValue() - 1) {
					pageNode = current;
				}
			}
		}

		// Annotations are matched by identity, either as a direct child of the page node or one
		// level down inside a PageGroup.
		if (pageNode instanceof DefaultMutableTreeNode) {
			Annotation a = wrapper.getBaseAnnotation();
			for (int i = 0; i < pageNode.getChildCount(); i++) {
				DefaultMutableTreeNode current = (DefaultMutableTreeNode) pageNode.getChildAt(i);
				if (a == current.getUserObject())
					return current;
				if (current.getUserObject() instanceof PageGroup) {
					for (Enumeration<?> itm = current.children(); itm.hasMoreElements();) {
						DefaultMutableTreeNode item = (DefaultMutableTreeNode) itm.nextElement();
						if (a == item.getUserObject())
							return item;
					}
				}
			}
		}

		return null;
	}

	private DefaultMutableTreeNode findGroupNode(AnnotationWrapper wrapper) {
		if (((PdfAnnotation) wrapper.getBaseAnnotation()).hasReplies()) {
			PdfAnnotation copy = ((PdfAnnotation) wrapper.getBaseAnnotation());
			// A member of a reply group is looked up by its group head.
			if (((PdfAnnotation) wrapper.getBaseAnnotation()).getGroupParent() != null)
				copy = ((PdfAnnotation) wrapper.getBaseAnnotation()).getGroupParent();

			return searchNode((DefaultMutableTreeNode) commentTree.getModel().getRoot(), copy);
		}
		return null;
	}

	private DefaultMutableTreeNode searchNode(DefaultMutableTreeNode root, PdfAnnotation toSearch) {
		// Groups are matched with PageGroup.equals against a new group built from the annotation,
		// using a depth-first search from the given node.
		if (root.getUserObject() instanceof PageGroup && root.getUserObject().equals(new PageGroup(toSearch))) {
			return root;
		}

		for (Enumeration<?> elements = root.children(); elements.hasMoreElements();) {
			DefaultMutableTreeNode n = searchNode((DefaultMutableTreeNode) elements.nextElement(), toSearch);
			if (n != null)
				return n;
		}

		return null;
	}

	@Override
	public void setActive(boolean bActive) {
		// The panel is shown and expanded first, then its toggle is selected and its card brought
		// to the front.
		if (bActive) {
			app.setRightPanelVisible(true);
			app.setRightPanesOpen(true);
			if (!isExpanded())
				setExpanded(true);
			docPanel.selectToggle(getToggleButton());
			((CardLayout) cardPanel.getLayout()).show(cardPanel, getCardName());
		} else {
			app.setRightPanesOpen(false);
		}
	}

	@Override
	public void setExpanded(boolean expanded) {
		// The bitwise & evaluates both sides, so ViewerActions.isReady(app) is called even when
		// expanded is false.
		ViewerActions.setFlag(app, expanded & ViewerActions.isReady(app));
		super.setExpanded(expanded);
	}

	@Override
	public JToggleButton getToggleButton() {
		return ((RightPaneToggles) docPanel).getCommentsButton();
	}

	@Override
	protected String getCardName() {
		return "Comments";
	}

	protected int countComments() {
		return getCommentNodes().size();
	}

	protected Vector<DefaultMutableTreeNode> getCommentNodes() {
		Vector<DefaultMutableTreeNode> matches = new Vector<DefaultMutableTreeNode>();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) commentTree.getModel().getRoot();
		// Only the children of page nodes are gathered. A group node counts once, and the replies
		// inside it are not counted. A null root gives an empty list.
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			for (int j = 0; j < root.getChildAt(i).getChildCount(); j++) {
				matches.add((DefaultMutableTreeNode) root.getChildAt(i).getChildAt(j));
			}
		}
		return matches;
	}

	/**
	 * Update the text shown in the title, this will be based on the number of comments in the index
	 */
	protected final void updateTitle() {
		int count = countComments();
		// The count is appended only when it is positive, for example "Comments (4)". With no
		// comments the plain title is shown.
		String title = count > 0 ? Messages.Localizer.getString("Comments") + " (" + count + ")" : Messages.Localizer.getString("Comments");
		((PanelHeader) getContainer()).setTitle(title);
	}

	public JCheckBoxMenuItem getExtraOptionItem() {
		// No additional options for Comments panel.
		return null;
	}

	/*
	 * Attaches the drag-to-scroll listener to the tree when locked and removes it otherwise.
	 */
	@Override
	public void setLocked(boolean locked) {
		if (commentTree != null) {
			if (locked) {
				commentTree.addMouseListener(dragListener);
				commentTree.addMouseMotionListener(dragListener);
			} else {
				commentTree.removeMouseListener(dragListener);
				commentTree.removeMouseMotionListener(dragListener);
			}
			commentTree.setLocked(locked);
		}
		// treeLocked mirrors the lock state even when there is no tree. expandAll reads it to
		// decide whether to unlock while printing.
		treeLocked = locked;
	}

	private MouseInputAdapter dragListener = new MouseInputAdapter() {
		private Point lastPoint;

		@Override
		public void mouseDragged(MouseEvent e) {
			// lastPoint is set only when the mouse is pressed, so each drag event adds the full
			// distance from the press point. For example, with value 100, a press at y 50 and a
			// drag to y 30, the new value is 120. The result is kept within 0 and the scroll bar
			// maximum.
			if (lastPoint != null) {
				int value = scrollPane.getVerticalScrollBar().getValue() + (int) (lastPoint.getY() - e.getY());
				value = Math.max(0, value);
				value = Math.min(value, scrollPane.getVerticalScrollBar().getMaximum());
				scrollPane.getVerticalScrollBar().setValue(value);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			lastPoint = e.getPoint();
		}
	};

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public CollapsibleSplitPane getModel() {
		return model;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter steps forward through the results, and Shift+Enter steps backward.
			if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
				runSearch(STEP_BACKWARD);
			} else {
				runSearch(STEP_FORWARD);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Each edit of the search field starts a new search, because the query differs from the
		// stored one.
		runSearch(STEP_FORWARD);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		runSearch(STEP_FORWARD);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		runSearch(STEP_FORWARD);
	}

	private void updateFilterMenus() {
		Set<String> authorLabels = new HashSet<String>();
		Set<Color> colorLabels = new HashSet<Color>();
		Set<String> typeLabels = new HashSet<String>();
		Set<String> markedStatusLabels = new HashSet<String>();
		Set<String> statusMenuItemLabels = new HashSet<String>();

		collectFilterValues(authorLabels, colorLabels, typeLabels, markedStatusLabels, statusMenuItemLabels);

		updateValueMenu(authorLabels, getAuthorMenu());
		updateColorMenu(colorLabels, getColorMenu());
		updateValueMenu(typeLabels, getTypeMenu());
		updateValueMenu(markedStatusLabels, getMarkedMenu());
		updateValueMenu(statusMenuItemLabels, getStatusMenu());
	}

	private void resetFilterMenus() {
		getAllFilterItem().setSelected(true);
		selectAllItems(getAuthorMenu());
		selectAllItems(getMarkedMenu());
		selectAllItems(getColorMenu());
		selectAllItems(getStatusMenu());
		selectAllItems(getTypeMenu());

		getPrintButton().setIcon(filterIcon);
	}

	private void selectAllItems(FilterMenu subMenu) {
		JCheckBoxMenuItem filterItem;
		JCheckBoxMenuItem filterValueItem;
		// Index 0 is assumed to be the submenu's All item. All other items are cleared so that
		// only All stays checked.
		filterItem = (JCheckBoxMenuItem) subMenu.getMenuComponent(0);
		filterItem.setSelected(true);
		for (int i = 1; i < subMenu.getMenuComponentCount(); i++) {
			filterValueItem = (JCheckBoxMenuItem) subMenu.getMenuComponent(i);
			filterValueItem.setSelected(false);
		}
		subMenu.repaint();
	}

	private void updateValueMenu(Set<String> valueLabels, FilterMenu filterMenu) {
		List<Object> menuItemNames = filterMenu.getValues();

		// Items that already exist keep their checked state. Only values new to the document are
		// added, and they are added unchecked.
		for (String label : valueLabels) {
			if (!menuItemNames.contains(label)) {
				MnemonicCheckBoxItem menuItem = new MnemonicPopupMenu.MnemonicCheckBoxItem(label);
				menuItem.putClientProperty(VALUE_PROPERTY, label);
				filterMenu.add(menuItem);
				menuItem.addActionListener(menuItemListener);
			}
		}

		// Remove any items whose value is not in the set.
		Component filterValueItem;
		// The loop runs backwards, so removals do not shift items not yet visited. It stops above
		// index 0, which keeps the All item. That item's ALL_LABEL value is never in the set, so
		// it would otherwise be removed.
		for (int i = filterMenu.getPopupMenu().getComponentCount() - 1; i > 0; i--) {
			filterValueItem = filterMenu.getPopupMenu().getComponent(i);
			if (!valueLabels.contains(((JComponent) filterValueItem).getClientProperty(VALUE_PROPERTY))) {
				filterMenu.remove(filterMenu.getPopupMenu().getComponent(i));
			}
		}

	}

	private void updateColorMenu(Set<Color> colors, FilterMenu filterMenu) {
		List<Object> menuItemNames = filterMenu.getValues();

		for (final Color color : colors) {
			// Colors are compared with Color.equals, so two colors that differ only in alpha get
			// separate items.
			if (!menuItemNames.contains(color)) {
				MnemonicCheckBoxItem menuItem = new MnemonicPopupMenu.MnemonicCheckBoxItem() {
					@Override
					protected void paintComponent(Graphics g) {
						super.paintComponent(g);
						g.setColor(color);
						// The color swatch fills the right half of the item, leaving the left half
						// for the check mark.
						g.fillRect(getWidth() / 2, 0, getWidth() / 2, getHeight() - 1);
					}
				};
				menuItem.putClientProperty(VALUE_PROPERTY, color);
				filterMenu.add(menuItem);
				menuItem.addActionListener(menuItemListener);
			}
		}

		// Remove any items whose value is not in the set.
		Component filterValueItem;
		for (int i = filterMenu.getPopupMenu().getComponentCount() - 1; i > 0; i--) {
			filterValueItem = filterMenu.getPopupMenu().getComponent(i);
			if (!colors.contains(((JComponent) filterValueItem).getClientProperty(VALUE_PROPERTY))) {
				filterMenu.remove(filterMenu.getPopupMenu().getComponent(i));
			}
		}
	}

	private void collectFilterValues(Set<String> authorValues, Set<Color> colors, Set<String> typeValues,
									Set<String> markedValues, Set<String> statusValues) {

		Vector<Annotation> annots;
		// Every page is rescanned each time the filter menu opens. A page whose annotations cannot
		// be read is skipped.
		int pageCount = app.getDocument().getPageCount();
		for (int i = 0; i < pageCount; i++) {
			try {
				annots = app.getDocument().getIPage(i).getAnnotations();
				for (Annotation a : annots) {
					if (!CommentExport.isExportable((PdfAnnotation) a))
						continue;

					// author
					authorValues.add(getAuthor(a));
					// type
					typeValues.add(((PdfAnnotation) a).defaultSubject());
					// status
					statusValues.addAll(getStatuses((PdfAnnotation) a));
					// marked
					markedValues.add(getMarkedState(a));
					// Color
					colors.add(getAnnotationColor((PdfAnnotation) a));
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	private Vector<String> getStatuses(PdfAnnotation a) {
		Vector<String> statuses = CommentExport.reviewStates(a);
		// An annotation with no review state reports "None", so it can still be selected in the
		// Status filter.
		if (statuses.size() == 0)
			statuses.add(Messages.Localizer.getString("None"));
		return statuses;
	}

	private Color getAnnotationColor(PdfAnnotation a) {
		if (a instanceof com.solvalio.pdf.annotation.Annotation)
			return a.getTextColor();
		else
			return a.getBorderColor();
	}

	private String getAuthor(Annotation a) {
		// The author is the /T entry. An empty value is grouped under NONE_LABEL, so it appears as a
		// selectable menu item.
		if (StringUtil.isEmpty((Object) a.getTitle()))
			return NONE_LABEL;
		else
			return a.getTitle();
	}

	private String getMarkedState(Annotation a) {
		// An annotation without a signature is treated as unmarked.
		if (a.getSignature() != null)
			return (a.getSignature().isMarked() ? MARKED_LABEL : UNMARKED_LABEL);
		else
			return UNMARKED_LABEL;
	}

	private void onFilterItemChanged(JCheckBoxMenuItem item) {
		// Value items are routed to their submenu through the invoker of their popup.
		if (item == getAllFilterItem()) {
			// The All item selected
			resetFilterMenus();
		} else if (((JPopupMenu) item.getParent()).getInvoker() == getAuthorMenu()) {
			// Author sub-items selected
			applyMenuSelection(item, getAuthorMenu());
		} else if (((JPopupMenu) item.getParent()).getInvoker() == getColorMenu()) {
			// Color sub-items selected
			applyMenuSelection(item, getColorMenu());
		} else if (((JPopupMenu) item.getParent()).getInvoker() == getTypeMenu()) {
			// Type sub-items selected
			applyMenuSelection(item, getTypeMenu());
		} else if (((JPopupMenu) item.getParent()).getInvoker() == getMarkedMenu()) {
			// Marked menu sub-items selected
			applyMenuSelection(item, getMarkedMenu());
		} else if (((JPopupMenu) item.getParent()).getInvoker() == getStatusMenu()) {
			// Status menu sub-items selected
			applyMenuSelection(item, getStatusMenu());
		}

		// The filter button shows the off icon whenever the top-level All item is unchecked.
		if (!getAllFilterItem().isSelected())
			getPrintButton().setIcon(filterOffIcon);
		else
			getPrintButton().setIcon(filterIcon);
	}

	private void applyMenuSelection(JCheckBoxMenuItem item, FilterMenu menu) {
		// The All item is recognised by reference, which holds because its client property was set
		// to the same ALL_LABEL constant.
		if (item.getClientProperty(VALUE_PROPERTY) == ALL_LABEL) {
			selectAllItems(menu);
			updateAllItem();
		} else if (!item.isSelected()) {
			// Unchecking the last checked value re-checks the submenu's All item, so a submenu
			// never ends up with nothing selected.
			boolean noneChecked = true;
			for (int i = 1; i < menu.getMenuComponentCount(); i++) {
				if (((JCheckBoxMenuItem) menu.getMenuComponent(i)).isSelected()) {
					noneChecked = false;
					break;
				}
			}
			if (noneChecked) {
				JCheckBoxMenuItem allMenuItem = (JCheckBoxMenuItem) menu.getMenuComponent(0);
				allMenuItem.setSelected(true);
				updateAllItem();
			}
		} else {
			// Checking a specific value switches off both this submenu's All item and the
			// top-level All item.
			JCheckBoxMenuItem allMenuItem = (JCheckBoxMenuItem) menu.getMenuComponent(0);
			allMenuItem.setSelected(false);
			getAllFilterItem().setSelected(false);
		}
		menu.repaint();
	}

	private void updateAllItem() {
		// The top-level All item is turned back on only when all five submenu All items are
		// checked. This method never turns it off.
		if (getAuthorAllItem().isSelected() && getMarkedAllItem().isSelected() && getColorAllItem().isSelected()
				&& getStatusAllItem().isSelected() && getTypeAllItem().isSelected()) {
			getAllFilterItem().setSelected(true);
		}
	}

	private ObjectFilter buildFilter() {
		Set<String> authors = new HashSet<String>();
		Set<Color> colors = new HashSet<Color>();
		Set<String> types = new HashSet<String>();
		Set<String> markedValues = new HashSet<String>();
		Set<String> statusValues = new HashSet<String>();

		// Each submenu's All item sits at index 0. When it is checked, the loop breaks at once and
		// leaves its set empty, which is harmless because the matching all flag is true.
		final boolean allAuthors = getAuthorAllItem().isSelected();
		for (Component authorItem : getAuthorMenu().getMenuComponents()) {
			if (((JMenuItem) authorItem).isSelected()) {

				if (((JMenuItem) authorItem).getClientProperty(VALUE_PROPERTY).equals(CommentsPanel.ALL_LABEL)) {
					break;
				} else {
					authors.add((String) ((JComponent) authorItem).getClientProperty(VALUE_PROPERTY));
				}
			}
		}

		final boolean allTypes = getTypeAllItem().isSelected();
		for (Component typeItem : getTypeMenu().getMenuComponents()) {
			if (((JMenuItem) typeItem).isSelected()) {
				if (((JComponent) typeItem).getClientProperty(VALUE_PROPERTY).equals(ALL_LABEL)) {
					break;
				} else {
					types.add((String) ((JComponent) typeItem).getClientProperty(VALUE_PROPERTY));
				}
			}
		}

		final boolean allMarked = getMarkedAllItem().isSelected();
		for (Component markedItem : getMarkedMenu().getMenuComponents()) {
			if (((JMenuItem) markedItem).isSelected()) {
				if (((JComponent) markedItem).getClientProperty(VALUE_PROPERTY).equals(CommentsPanel.ALL_LABEL)) {
					break;
				} else {
					markedValues.add((String) ((JComponent) markedItem).getClientProperty(VALUE_PROPERTY));
				}
			}
		}

		final boolean allStatuses = getStatusAllItem().isSelected();
		for (Component statusItem : getStatusMenu().getMenuComponents()) {
			if (((JMenuItem) statusItem).isSelected()) {
				if (((JComponent) statusItem).getClientProperty(VALUE_PROPERTY).equals(ALL_LABEL)) {
					break;
				} else {
					statusValues.add((String) ((JComponent) statusItem).getClientProperty(VALUE_PROPERTY));
				}
			}
		}

		final boolean allColors = getColorAllItem().isSelected();
		for (Component colorItem : getColorMenu().getMenuComponents()) {
			if (((JMenuItem) colorItem).isSelected()) {
				if (((JComponent) colorItem).getClientProperty(VALUE_PROPERTY).equals(ALL_LABEL)) {
					break;
				} else {
					colors.add((Color) ((JComponent) colorItem).getClientProperty(VALUE_PROPERTY));
				}
			}
		}

		// The value sets are captured when the filter is built. The search field and options,
		// however, are read each time accept runs.
		return new ObjectFilter() {

			@Override
			public boolean accept(Annotation annot) {
				// An annotation passes only if every criterion matches. For status, it is enough
				// that any one of the annotation's statuses is selected.
				boolean authorFilterMatched = (allAuthors || authors.contains(getAuthor(annot)));
				boolean typeFilterMatched = (allTypes || types.contains(((PdfAnnotation) annot).defaultSubject()));
				boolean markedFilterMatched = (allMarked || markedValues.contains(getMarkedState(annot)));
				boolean colorFilterMatched = (allColors || colors.contains(getAnnotationColor((PdfAnnotation) annot)));
				boolean statusFilterMatched = allStatuses;

				Vector<String> annotStatuses = getStatuses((PdfAnnotation) annot);
				for (String status : annotStatuses) {
					if (statusValues.contains(status)) {
						statusFilterMatched = true;
						break;
					}
				}

				// The text query only narrows the list while the search toggle is selected. With
				// the toolbar hidden, the field text is ignored even if it is not empty.
				boolean searchFilterMatched = !getSearchToggleButton().isSelected() || matchesText((PdfAnnotation) annot);

				if (!(authorFilterMatched && typeFilterMatched && markedFilterMatched && colorFilterMatched
						&& statusFilterMatched && searchFilterMatched)) {
					return false;
				} else {
					return true;
				}
			}

			private boolean matchesText(PdfAnnotation comment) {
				boolean useCaseSensitivity = getCaseSensitiveItem().isSelected();
				boolean matchWholeWords = getWholeWordsItem().isSelected();
				String newQuery = getSearchField().getText();

				// An empty query accepts every annotation. Once the query is non-empty, an
				// annotation whose getIconName() is empty never matches.
				if (StringUtil.isEmpty((Object) newQuery))
					return true;

				if (StringUtil.isEmpty((Object) comment.getIconName()))
					return false;
				String contents = comment.getIconName();
				// When matching is not case sensitive, both the text and the query are lower-cased
				// with the default locale before comparison.
				if (!useCaseSensitivity) {
					contents = contents.toLowerCase();
					newQuery = newQuery.toLowerCase();
				}
				if (contents.indexOf(newQuery) > -1) {
					if (matchWholeWords) {
						int pos = 0;
						// The loop tries each occurrence in turn and resumes after the end of the
						// current one. Occurrences that overlap an earlier one are never tested.
						// It ends when indexOf returns -1, and pos is set to that -1.
						while (pos != -1) {
							int i = contents.indexOf(newQuery, pos);
							if (i > -1) {
								if (isWholeWordMatch(contents, newQuery, i))
									return true;
								pos = i + newQuery.length();
							} else {
								pos = i;
							}
						}
						return false;
					} else {
						return true;
					}
				} else
					return false;
			}

		};
	}

	/**
	 * Refreshes the page of the annotation when its filter result no longer matches its stored state
	 */
	public void refreshIfVisible(PdfAnnotation a) {
		boolean visible = buildFilter().accept(a);
		// Because the selected flag holds the inverse of the last filter result, equality here
		// means the annotation's filter result has changed since its page was last refreshed.
		if (visible == a.isSelected())
			refreshPage(a.getRotationAngle());
	}

	protected void refreshAllPages() {
		int pageCount = app.getDocument().getPageCount();
		for (int i = 0; i < pageCount; i++) {
			refreshPage(i);
		}
	}

	public void collectExpandedPaths(DefaultMutableTreeNode node, List<TreePath> list) {
		TreePath path = new TreePath(node.getPath());
		// The walk stops at collapsed nodes, so expanded descendants of a collapsed node are not
		// listed. Paths are added parent first.
		if (!commentTree.isExpanded(path))
			return;

		list.add(path);
		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
			collectExpandedPaths(child, list);
		}
	}

	public static class FilterMenu extends JMenu {
		final MnemonicCheckBoxItem toggle;

		public FilterMenu(String label, MnemonicCheckBoxItem toggleMenu) {
			super(label);
			this.toggle = toggleMenu;
			// The filter glyph appears only while this submenu's All item is unchecked. The
			// reported size stays constant so the menu labels stay aligned.
			setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// not selected
					if (!toggle.isSelected()) {
						filterIcon.paintIcon(c, g, x, y);
					}
				}

				@Override
				public int getIconWidth() {
					return filterIcon.getIconWidth();
				}

				@Override
				public int getIconHeight() {
					return filterIcon.getIconHeight();
				}
			});
		}

		public List<Object> getValues() {
			List<Object> menuItemNames = new ArrayList<Object>();
			// Index 0, the All item, is skipped, so only the filter values are returned.
			for (int i = 1; i < this.getPopupMenu().getComponentCount(); i++) {
				menuItemNames.add(((JComponent) this.getPopupMenu().getComponent(i)).getClientProperty(VALUE_PROPERTY));
			}
			return menuItemNames;
		}

	}
}

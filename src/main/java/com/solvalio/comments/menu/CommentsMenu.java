/*
 * Adds comment actions to a comments side panel. FDF and XFDF export items go at the top of its
 * context menu, and the header gets delete, status, checkmark and properties buttons, a
 * hide-all-comments toggle, and a View submenu that switches which details the comment tree shows.
 * Actions from buttons, the Delete key, the tree popup and a tree property change go through the
 * page's annotation context menu, reached through a lazily created AnnotationMenuHandler, so the
 * panel reuses the page's actions on the sidebar selection. Buttons are enabled only while that
 * selection is non-empty. Each export checks for a document and for comments, asks for a path,
 * commits pending viewer edits, and then writes the file.
 */
package com.solvalio.comments.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.ui.toolhosts.ViewerToolbarHost;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.icons.CheckIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.contextmenu.AnnotationContextMenu;
import com.solvalio.annotation.menu.AnnotationMenuHandler;
import com.solvalio.annotation.ui.AnnotationPropertiesDialog2;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.pdf.ui.CollapsibleSplitPane;
import com.solvalio.pdf.ui.IconButton;
import com.solvalio.pdf.comments.CommentTree;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.DocumentEditIcon;
import com.solvalio.rb.icons.EditDocumentIcon;
import com.solvalio.rb.icons.TrashIcon;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.rb.g.attachments.CommentsPanel;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class CommentsMenu extends CommentsPanel implements ViewerToolbarHost{
	/**
	 * Created by getViewerModel on its first call; code that reads settings directly calls
	 * getViewerModel first so that the field is not null.
	 */
	protected AnnotationMenuHandler settings;
	private JCheckBoxMenuItem hideAllCommentsItem;
	private JCheckBox checkBox;
	private JMenuItem fdfMenuItem = null;
	private JMenuItem xfdfMenuItem = null;
	
	private IconButton deleteButton, statusButton, propertiesButton, checkmarkButton;
	private JMenu viewMenu = null;
	private JCheckBoxMenuItem showAuthorItem;
	private JCheckBoxMenuItem showCheckmarkItem;
	private JCheckBoxMenuItem showLockedItem;
	private JCheckBoxMenuItem showModDateItem;
	private JCheckBoxMenuItem showReviewItem;
	private JCheckBoxMenuItem showSubjectItem;

	/**
	 * actionPerformed compares commands with ==, so these must be the very constant objects set on
	 * the two menu items.
	 */
	private static final String EXPORT_FDF_COMMAND = "ExportFDF"; //$NON-NLS-1$
	private static final String EXPORT_XFDF_COMMAND = "ExportXFDF"; //$NON-NLS-1$
	
	public CommentsMenu(PdfViewerPanel _viewer, BasePaneTool _tool, JPanel _commentPanel, CollapsibleSplitPane _attachmentPanel) {
		super(_viewer, _tool, _commentPanel, _attachmentPanel);
		// Both items report to this object's actionPerformed, and the commands set below tell them
		// apart.
		addExportMenuItems();
		getFirstMenuItem().addActionListener(this);
		getFirstMenuItem().setActionCommand(EXPORT_FDF_COMMAND);
		getSecondMenuItem().addActionListener(this);
		getSecondMenuItem().setActionCommand(EXPORT_XFDF_COMMAND);
		// The rows act on the comments selected in the pane as the page's comment menu does on the page.
		getTree().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showTreeMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				showTreeMenu(e);
			}
		});
		// A property change named toggleCheckmark on the tree runs the page menu's checkmark item
		// on the current selection.
		getTree().addPropertyChangeListener("toggleCheckmark", e -> runMenuItem(getViewerModel().getMarkCheckmarkItem())); //$NON-NLS-1$
		// Each sidebar selection change re-derives which buttons are enabled.
		app.getSidebar().addSelectionListener(() -> updateButtons());
		// The Delete key acts only while the tree itself has focus.
		getTree().registerKeyboardAction(e -> runMenuItem(getViewerModel().getDeleteItem()), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
	}

	/**
	 * Shows the page's comment menu over the tree on a popup trigger, once the tree selected the
	 * clicked row; the menu's handler reads the row from the "invoker" property.
	 */
	private void showTreeMenu(MouseEvent e) {
		// This is called on both press and release because the popup trigger fires on press on
		// some platforms and on release on others. With nothing selected, no menu shows.
		// getRowForLocation gives -1 when the point is not on a row.
		if (e.isPopupTrigger() && !app.getSidebar().getSelection().isEmpty()) {
			getViewerModel().getPopupMenu().putClientProperty("invoker", getTree().getRowForLocation(e.getX(), e.getY())); //$NON-NLS-1$
			getViewerModel().getPopupMenu().show(getTree(), e.getX(), e.getY());
		}
	}

	/**
	 * Runs an item of the page's comment menu on the selected comments, with the item set up for
	 * them as when the menu opens.
	 */
	private void runMenuItem(JMenuItem item) {
		// Called only for its side effect of creating settings, which the next line uses.
		getViewerModel();
		settings.popupMenuWillBecomeVisible(null);
		// doClick with 0 fires the item's action at once, without holding the pressed look.
		item.doClick(0);
	}

	/**
	 * The buttons are enabled while comments are selected.
	 */
	private void updateButtons() {
		// All four buttons follow the same flag, whether or not they were added to the header.
		boolean selected = !app.getSidebar().getSelection().isEmpty();
		getFirstButton().setEnabled(selected);
		getSecondButton().setEnabled(selected);
		getThirdButton().setEnabled(selected);
		getPropertiesButton().setEnabled(selected);
	}
	
	
	protected void addExportMenuItems() {
		JPopupMenu pm = getContextMenu();	
		// Each item goes to index 0, so XFDF is placed first and FDF in front of it; the menu then
		// starts with FDF, then XFDF.
		pm.add(getSecondMenuItem(), 0);
		pm.add(getFirstMenuItem(), 0);
		
	}

	@Override
	public AnnotationContextMenu getViewerModel() {
		if (settings == null)
			settings = new AnnotationMenuHandler((NotesViewer)app);
		return settings.getMenu();
	}

	

	@Override
	public ToolbarHost getContainer() {
		// Buttons and popup entries are added only on the first call, while toolBar is still null;
		// this relies on super.getContainer() assigning commentsPanel, otherwise they would be added again
		// on each call.
		if(commentsPanel == null){
			// Each button is inserted at the anchor's current index, so it lands just in front of
			// the anchor and after the buttons added earlier. With review and delete enabled, the
			// order becomes status, checkmark, properties, delete, anchor; with both off, only
			// properties precedes the anchor.
			PanelHeader toolbar = (PanelHeader) super.getContainer();
			if (AnnotationDefaults.isReviewEnabled())
				toolbar.getCenterToolBar().add(getSecondButton(), toolbar.getCenterToolBar().getComponentIndex(getAnchorComponent()));
			if (AnnotationDefaults.isReviewEnabled())
				toolbar.getCenterToolBar().add(getThirdButton(), toolbar.getCenterToolBar().getComponentIndex(getAnchorComponent()));
			toolbar.getCenterToolBar().add(getPropertiesButton(), toolbar.getCenterToolBar().getComponentIndex(getAnchorComponent()));
			if (AnnotationDefaults.isDeleteEnabled())
				toolbar.getCenterToolBar().add(getFirstButton(), toolbar.getCenterToolBar().getComponentIndex(getAnchorComponent()));
			
			// These three entries go after whatever the context menu already holds, below the
			// export items.
			getContextMenu().add(getOptionCheckBoxItem());
			getContextMenu().add(new JSeparator());
			getContextMenu().add(createViewMenu());
		}
		
		return commentsPanel;
	}

	/**
	 * The header component the comment buttons are inserted in front of: the options button.
	 */
	protected Component getAnchorComponent() {
		return getMoveDownButton();
	}
	
	
	private JMenu createViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu(NoteLabels.translator.translate("View"));
			
			// getTree must return a CommentTree here; otherwise the cast throws
			// ClassCastException.
			final CommentTree commentTree = (CommentTree)getTree();
			// This is set before the checkmark item copies the tree's flag below.
			commentTree.setShowCheckBox(AnnotationDefaults.isReviewEnabled());
			
			showAuthorItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowAuthor"));
			// Each item starts from the tree's current flag and writes its own new state back to
			// the tree on click.
			showAuthorItem.setSelected(commentTree.isShowAuthor());
			showAuthorItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowAuthor(source.isSelected());
				}
			});
			
			showCheckmarkItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowCheckmark"));
			showCheckmarkItem.setSelected(commentTree.isShowCheckBox());
			showCheckmarkItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowCheckBox(source.isSelected());
				}
			});
			
			showLockedItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowLocked"));
			showLockedItem.setSelected(commentTree.isShowLocked());
			showLockedItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowLocked(source.isSelected());
					
				}
			});
			
			showModDateItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowModDate"));
			showModDateItem.setSelected(commentTree.isShowModified());
			showModDateItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowModified(source.isSelected());
					
				}
			});
			
			showReviewItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowReview"));
			showReviewItem.setSelected(commentTree.isShowReview());
			showReviewItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowReview(source.isSelected());
					
				}
			});
			
			showSubjectItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("ShowSubject"));
			showSubjectItem.setSelected(commentTree.isShowSubject());
			showSubjectItem.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					commentTree.setShowSubject(source.isSelected());
					
				}
			});
			
			viewMenu.add(showAuthorItem);
			// The checkmark and review items exist either way but join the menu only when review
			// is enabled; updateViewMenu syncs them under the same condition.
			if (AnnotationDefaults.isReviewEnabled())
				viewMenu.add(showCheckmarkItem);
			viewMenu.add(showLockedItem);
			viewMenu.add(showModDateItem);
			if (AnnotationDefaults.isReviewEnabled())
				viewMenu.add(showReviewItem);
			viewMenu.add(showSubjectItem);
		}
		
		return viewMenu;
	}

	/**
	 * Copies each tree flag back into its menu item; it needs createViewMenu to have run, since
	 * that method builds the items read here.
	 */
	public void updateViewMenu() {
		CommentTree commentTree = (CommentTree)getTree();
		showAuthorItem.setSelected(commentTree.isShowAuthor());
		showLockedItem.setSelected(commentTree.isShowLocked());
		showModDateItem.setSelected(commentTree.isShowModified());
		showSubjectItem.setSelected(commentTree.isShowSubject());
		if (AnnotationDefaults.isReviewEnabled()) {
			showCheckmarkItem.setSelected(commentTree.isShowCheckBox());
			showReviewItem.setSelected(commentTree.isShowReview());
		}
	}

	@Override
	public JButton getFirstButton() {
		if (deleteButton == null) {
			deleteButton = new IconButton(PanelHeader.SMALL_BUTTON_SIZE);
			deleteButton.setToolTipText(NoteLabels.translator.translate("Delete"));
			deleteButton.setIcon(new TrashIcon(IconLoader.load(16)));
			// Starts disabled; updateButtons enables it once the sidebar has a selection.
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(e -> runMenuItem(getViewerModel().getDeleteItem()));
		}
			
		return deleteButton;
	}

	

	/**
	 * Unlike the other three buttons, this one is added to the header regardless of the review and
	 * delete settings.
	 */
	public JButton getPropertiesButton() {
		if (propertiesButton == null) {
			propertiesButton = new IconButton(PanelHeader.SMALL_BUTTON_SIZE);
			propertiesButton.setToolTipText(NoteLabels.translator.translate("Properties"));
			propertiesButton.setIcon(new DocumentEditIcon(IconLoader.load(16)));
			propertiesButton.setEnabled(false);
			propertiesButton.addActionListener(e -> runMenuItem(getViewerModel().getPropertiesItem()));
		}
		
		return propertiesButton;
	}

	@Override
	public JButton getThirdButton() {
		if (checkmarkButton == null) {
			checkmarkButton = new IconButton(PanelHeader.SMALL_BUTTON_SIZE);
			checkmarkButton.setToolTipText(NoteLabels.translator.translate("Checkmark"));
			checkmarkButton.setIcon(new CheckIcon(IconLoader.load(16)));
			checkmarkButton.setEnabled(false);
			checkmarkButton.addActionListener(e -> runMenuItem(getViewerModel().getMarkCheckmarkItem()));
		}
		
		return checkmarkButton;
	}

	@Override
	public JButton getSecondButton() {
		if (statusButton == null) {
			statusButton = new IconButton(null);
			statusButton.setToolTipText(NoteLabels.translator.translate("Status"));
			statusButton.setIcon(new EditDocumentIcon(IconLoader.load(16)));
			statusButton.setHorizontalTextPosition(SwingConstants.LEFT);
			statusButton.setEnabled(false);
			// The status items of the page's comment menu, checked for the selected comments.
			statusButton.addActionListener(e -> {
				getViewerModel();
				settings.popupMenuWillBecomeVisible(null);
				// Shown at a y equal to the button's height, so the status submenu opens just
				// under the button.
				getViewerModel().getStatusMenu().getPopupMenu().show(statusButton, 0, statusButton.getHeight());
			});
		}
		return statusButton;
	}


	@Override
	public JCheckBoxMenuItem getOptionCheckBoxItem() {
		if (hideAllCommentsItem == null) {
			hideAllCommentsItem = new JCheckBoxMenuItem(NoteLabels.translator.translate("HideAllComments"));
			hideAllCommentsItem.addActionListener(e -> {
				// Checked means hidden: comment rendering is set to the inverse of the item, then
				// every page is refreshed to apply it.
				app.setRenderComments(!hideAllCommentsItem.isSelected());
				refreshAllPages();
			});
		}
		return hideAllCommentsItem;
	}


	@Override
	public JCheckBox getOptionCheckBox() {
		if (checkBox == null) {
			// A plain check box with no listener attached here.
			checkBox = new JCheckBox();
		}
		return checkBox;
	}



	/**
	 * An action has been performed, do it.
	 * @param e fired event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command goes to the panel's own handling.
		if (e.getActionCommand() == EXPORT_FDF_COMMAND)
			exportFDF();
		else if(e.getActionCommand() == EXPORT_XFDF_COMMAND)
			exportXFDF();
		else
			super.actionPerformed(e);
	}
	
	/**
	 * Exports annotation comments to FDF.
	 */
	public void exportFDF(){
		
		// The cast requires the open document to be a ProcessDocument; with no document, a warning
		// shows and nothing is written.
		ProcessDocument doc = (ProcessDocument)app.getDocument();
		if (doc == null){
			MessageDialog2.showWarning(app, Messages.translator.translate("NoDocumentOpen")); //$NON-NLS-1$
			return;
		}
		
		JTree tree = getTree();
		// A missing tree, model or root, or a root with no children, counts as no comments.
		if (tree == null || tree.getModel() == null || tree.getModel().getRoot() == null || ((TreeNode)tree.getModel().getRoot()).getChildCount() == 0){
			MessageDialog2.showWarning(app, Messages.translator.translate("NoComments")); //$NON-NLS-1$
			return;
		}
		
		// The suggested name is out_annots unless the document comes from a file; then it is the
		// file's base name plus _annots, so a base name of report gives report_annots.fdf.
		String baseFileName = "out_annots"; //$NON-NLS-1$
		if (doc.getPDFSource() instanceof FileSource){
			File docFile = ((FileSource)doc.getPDFSource()).getFile();
			if (docFile != null){
				baseFileName = FileDialogs.getBaseName(docFile, true) + "_annots"; //$NON-NLS-1$
			}
		}
		
		
		String newFileName = FileDialogs.selectFilePath(app, baseFileName + ".fdf", //$NON-NLS-1$
				true, FileDialogs.MODE_SAVE, new String[]{"fdf"}, "fdf"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// A null path ends the export without writing anything.
		if (newFileName != null){
			
			//Need to commit possible pending edits to any annotations in viewer.
			((NotesViewer)app).commitPendingEdits();
			try{
				doc.exportFdfToFile(newFileName, null);
			} catch (Throwable t) {
				// Any Throwable is logged wrapped in a PDFException labelled with the source's
				// display name, or cmdExportAnnots when there is no source, and is then shown to
				// the user.
				LicenseValidator.logThrowable(new PDFException(doc.getPDFSource() != null ? doc.getPDFSource().getDisplayName() : "cmdExportAnnots", t)); //$NON-NLS-1$
				MessageDialog2.showErrorWithException(app, NoteLabels.translator.translate("ExportFDF"), t.getMessage(), t); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Exports annotation comments to XFDF.
	 */
	public void exportXFDF(){
		
		// Uses the same checks, naming and error handling as exportFDF, with the xfdf extension
		// and the XFDF exporter.
		ProcessDocument doc = (ProcessDocument)app.getDocument();
		if (doc == null){
			MessageDialog2.showWarning(app, Messages.translator.translate("NoDocumentOpen")); //$NON-NLS-1$
			return;
		}
		
		JTree tree = getTree();
		if (tree == null || tree.getModel() == null || tree.getModel().getRoot() == null || ((TreeNode)tree.getModel().getRoot()).getChildCount() == 0){
			MessageDialog2.showWarning(app, Messages.translator.translate("NoComments")); //$NON-NLS-1$
			return;
		}
		
		String baseFileName = "out_annots"; //$NON-NLS-1$
		if (doc.getPDFSource() instanceof FileSource){
			File docFile = ((FileSource)doc.getPDFSource()).getFile();
			if (docFile != null){
				baseFileName = FileDialogs.getBaseName(docFile, true) + "_annots"; //$NON-NLS-1$
			}
		}
		
		
		String newFileName = FileDialogs.selectFilePath(app, baseFileName + ".xfdf", //$NON-NLS-1$
				true, FileDialogs.MODE_SAVE, new String[]{"xfdf"}, "xfdf"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (newFileName != null){
			
			//Need to commit possible pending edits to any annotations in viewer.
			((NotesViewer)app).commitPendingEdits();
			try{
				// The cast makes the null argument match the Set parameter of exportXfdfToFile.
				doc.exportXfdfToFile(newFileName, (Set) null);
			} catch (Throwable t) {
				LicenseValidator.logThrowable(new PDFException(doc.getPDFSource() != null ? doc.getPDFSource().getDisplayName() : "cmdExportAnnots", t)); //$NON-NLS-1$
				MessageDialog2.showErrorWithException(app, NoteLabels.translator.translate("ExportXFDF"), t.getMessage(), t); //$NON-NLS-1$
			}
		}
	}


	/**
	 * Returns the menu item to export comments to FDF
	 */
	@Override
	public JMenuItem getFirstMenuItem() {
		if(fdfMenuItem == null){
			// The label is the translated Comments text plus a format suffix; the XFDF item
			// differs only in that suffix.
			fdfMenuItem = new JMenuItem(Messages.translator.translate("Comments") + " (FDF)"); //$NON-NLS-1$
		}
		return fdfMenuItem;
	}
	
	/**
	 * Returns the menu item to export comments to XFDF
	 */
	@Override
	public JMenuItem getSecondMenuItem() {
		if(xfdfMenuItem == null){
			xfdfMenuItem = new JMenuItem(Messages.translator.translate("Comments") + " (XFDF)"); //$NON-NLS-1$
		}
		return xfdfMenuItem;
	}


	/**
	 * Returns false whatever component is passed.
	 */
	public boolean canHandle(Component annot) {
		return false;
	}

	public void showDialog(Vector annotations, NotesViewer viewer) {
		// Needs a non-empty vector whose first element is an AbstractWidget; that widget's window
		// becomes the parent of the properties dialog.
		new AnnotationPropertiesDialog2().showDialog(SwingUtilities.windowForComponent((AbstractWidget) annotations.get(0)), viewer, annotations);
	}
}

package com.solvalio.notes.contextmenu.listeners;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.ContentPopupMenu;
import com.solvalio.pdf.ui.EditPopupMenu;
import com.solvalio.rb.menus.PageContextMenu;
import com.solvalio.rb.p.toolbar.ToolModeListener;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.event.ActionEvent;

/**
 * Tool mode listener of the content context menu of a notes viewer. Besides the mouse tools of the
 * page menu it forwards the annotation entries (sticky note, pencil, insert and replace text,
 * link) to the matching annotation tool bar buttons and pastes from the clipboard.
 */
public class ContentPopupListener extends ToolModeListener {
	private static final String NOTE_COMMAND = "Note"; //$NON-NLS-1$
	private static final String PENCIL_COMMAND = "Pencil"; //$NON-NLS-1$
	private static final String INSERT_TEXT_COMMAND = "InsertText"; //$NON-NLS-1$
	private static final String REPLACE_TEXT_COMMAND = "ReplaceText"; //$NON-NLS-1$
	private static final String CREATE_LINK_COMMAND = "CreateLink"; //$NON-NLS-1$

	public ContentPopupListener(PdfViewerPanel viewer) {
		super(viewer);
	}

	/**
	 * Creates the content menu on first call and wires it once.
	 */
	@Override
	public PageContextMenu getToolButtons() {
		// The menu is built lazily, and registerListeners runs only here, so each item gets its
		// listener once.
		if (toolButtons == null) {
			toolButtons = new ContentPopupMenu();
			registerListeners();
		}
		return toolButtons;
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// The cast holds because getToolButtons has just set a ContentPopupMenu.
		ContentPopupMenu menu = (ContentPopupMenu) toolButtons;
		// Each item's command is the constant itself, because actionPerformed compares by
		// reference. An equal string from elsewhere would fall through to the super class.
		menu.getStickyNoteItem().setActionCommand(NOTE_COMMAND);
		menu.getStickyNoteItem().addActionListener(this);
		menu.getPencilItem().setActionCommand(PENCIL_COMMAND);
		menu.getPencilItem().addActionListener(this);
		menu.getInsertTextItem().setActionCommand(INSERT_TEXT_COMMAND);
		menu.getInsertTextItem().addActionListener(this);
		menu.getReplaceTextItem().setActionCommand(REPLACE_TEXT_COMMAND);
		menu.getReplaceTextItem().addActionListener(this);
		menu.getCreateLinkItem().setActionCommand(CREATE_LINK_COMMAND);
		menu.getCreateLinkItem().addActionListener(this);
		menu.getPasteItem().setActionCommand(EditPopupMenu.PASTE_COMMAND);
		menu.getPasteItem().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// As in the page menu, commands are compared by reference with the constants set in
		// registerListeners.
		String command = e.getActionCommand();
		// Requires the viewer given to the constructor to be a NotesViewer; otherwise every action
		// throws ClassCastException.
		NotesViewer notes = (NotesViewer) viewer;
		if (command == NOTE_COMMAND) {
			notes.getAnnotationToolbar().getStickyNoteButton().doClick();
		} else if (command == PENCIL_COMMAND) {
			notes.getAnnotationToolbar().getPencilButton().doClick();
		} else if (command == INSERT_TEXT_COMMAND) {
			notes.getAnnotationToolbar().getInsertTextButton().doClick();
		} else if (command == REPLACE_TEXT_COMMAND) {
			notes.getAnnotationToolbar().getReplaceTextButton().doClick();
		} else if (command == CREATE_LINK_COMMAND) {
			notes.getAnnotationToolbar().getLinkButton().doClick();
		} else if (command == EditPopupMenu.PASTE_COMMAND) {
			notes.pasteFromClipboard();
		} else {
			// Everything else, such as the page menu's mouse tools, is left to ToolModeListener.
			super.actionPerformed(e);
		}
	}
}

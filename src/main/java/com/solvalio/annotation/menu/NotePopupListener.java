/*
 * Drives the drawing context menu for the notes viewer. getButtons builds the menu and registers
 * its listeners once, then keeps this listener at the end of the popup's listener list. The sticky
 * note, pencil and paste items carry action commands that actionPerformed routes either to the
 * annotation toolbar buttons or to a clipboard paste. Each time the menu opens, the paste item's
 * label and enabled state are set from the clipboard, and the drawing and navigation items are
 * hidden in restricted mode.
 */
package com.solvalio.annotation.menu;

import com.solvalio.annotation.DocumentActions;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.DrawingContextMenu;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.EditPopupMenu;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.menus.ToolSelectionMenu;
import com.solvalio.rb.p.toolbar.ToolModeListenerBase;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Sticky Note popup menu tool mode listener. This will be in charge of controlling the different
 * menu options available in the default drawing context menu.
 */
public class NotePopupListener extends ToolModeListenerBase implements PopupMenuListener {
	/**
	 * MIME type used to build the DataFlavor that hasRtfOnClipboard checks for.
	 */
	private static final String RTF_MIME_TYPE = "text/rtf";

	public NotePopupListener(PdfViewerPanel viewer) {
		super(viewer);
	}


	/**
	 * The menu is created and registered only while buttons is null, so item listeners are wired
	 * once. Later calls only move this listener to the end of the list.
	 */
	public ToolSelectionMenu getButtons() {
		if (buttons == null) {
			buttons = createButtons();
			registerListeners();
		}
		
		PopupMenuListener[] listeners = buttons.getPopupMenu().getPopupMenuListeners();
		// keep this listener last so it runs after the others
		if (listeners != null && listeners.length > 0 && listeners[listeners.length - 1] != this){
			// Removing and then re-adding moves this listener to the end. If the menu has no popup
			// listeners at all, the condition is false and this listener is not added here.
			buttons.getPopupMenu().removePopupMenuListener(this);
			buttons.getPopupMenu().addPopupMenuListener(this);
		}
		
		return buttons;
	}

	protected ToolSelectionMenu createButtons() {
		return new DrawingContextMenu();
	}

	/**
	 * The base items are registered first, then each drawing item gets the command string that
	 * actionPerformed matches on. The casts rely on createButtons returning a DrawingContextMenu.
	 */
	protected void registerListeners() {
		super.registerListeners();
		((DrawingContextMenu) buttons).getStickyNoteItem().setActionCommand("Note");
		((DrawingContextMenu) buttons).getStickyNoteItem().addActionListener(this);

		((DrawingContextMenu) buttons).getPencilItem().setActionCommand("Pencil");
		((DrawingContextMenu) buttons).getPencilItem().addActionListener(this);
		
		((DrawingContextMenu) buttons).getPasteItem().setActionCommand(EditPopupMenu.PASTE_COMMAND);
		((DrawingContextMenu) buttons).getPasteItem().addActionListener(this);
	}

	private boolean hasFileListOnClipboard() {
		// getContents can return null, for example when the clipboard holds nothing, so null
		// counts as no file list.
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		if (t != null && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return true;
		}
		
		return false;
	}
	
	private boolean hasRtfOnClipboard() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		try {
			// Building a DataFlavor from a MIME string can throw ClassNotFoundException, which is
			// treated as no RTF content.
			if (t != null && t.isDataFlavorSupported(new DataFlavor(RTF_MIME_TYPE))) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			// do nothing
		}
		
		return false;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The note and pencil commands call doClick on the toolbar buttons, so the tool switch
		// goes through the same path as a toolbar click.
		if (e.getActionCommand() == "Note"){
			((NotesViewer)viewer).getAnnotationToolbar().getStickyNoteButton().doClick();
		} else if (e.getActionCommand() == "Pencil") {
			((NotesViewer)viewer).getAnnotationToolbar().getPencilButton().doClick();
		} else if (e.getActionCommand() == EditPopupMenu.PASTE_COMMAND){
			// A file list is passed as raw clipboard data to DocumentActions.pasteData, and any
			// other content goes through the viewer's own paste. The plain-text command below
			// skips this check.
			if (hasFileListOnClipboard()) {
				DocumentActions.pasteData((NotesViewer)viewer, Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
			} else {
				((NotesViewer)viewer).pasteFromClipboard();
			}
		} else if (e.getActionCommand() == EditPopupMenu.PASTE_PLAIN_TEXT_COMMAND) {
			((NotesViewer)viewer).pasteFromClipboard();			
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
		// The paste item is enabled only when the viewer reports pasteable content. Its label
		// comes from the same file-list check that actionPerformed uses, so the label matches what
		// the paste will do.
		if (((NotesViewer)viewer).canPasteClipboard()){
			if (hasFileListOnClipboard()){
				((DrawingContextMenu)buttons).getPasteItem().setText(NoteLabels.translator.getString("PasteFileAsComment"));
			} else {	
				((DrawingContextMenu)buttons).getPasteItem().setText(Messages.translator.getString("Paste"));
			}

			((DrawingContextMenu)buttons).getPasteItem().setEnabled(true);
		} else {
			((DrawingContextMenu)buttons).getPasteItem().setEnabled(false);
		}

		// Visibility is recomputed on every opening, so items hidden in restricted mode return
		// once the mode is off.
		boolean bRestricted = ClientProperties.isRestrictedMode(viewer);
		
		getButtons().getDragScrollItem().setVisible(!bRestricted);
		getButtons().getSelectTextItem().setVisible(!bRestricted);
		getButtons().getZoomToolItem().setVisible(!bRestricted);

		((DrawingContextMenu)buttons).getPencilItem().setVisible(!bRestricted);
		((DrawingContextMenu)buttons).getStickyNoteItem().setVisible(!bRestricted);
		
		((DrawingContextMenu)buttons).getTopSeparator().setVisible(!bRestricted);
		((DrawingContextMenu)buttons).getBottomSeparator().setVisible(!bRestricted);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		//do nothing
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent evt) {
		//do nothing
	}

}

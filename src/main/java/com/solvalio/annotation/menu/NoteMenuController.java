/*
 * Routes the sticky note, pencil and paste choices from the page context popup to the notes
 * viewer. getToolButtons lazily creates a ContentPopupMenu and wires its item listeners once. On
 * every call it also moves this controller to the end of the popup's listener list. Each time the
 * popup opens, the paste item is enabled or disabled to match the clipboard. The viewer is assumed
 * to be a NotesViewer and is cast on each use.
 */
package com.solvalio.annotation.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.ContentPopupMenu;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.menus.PageContextMenu;
import com.solvalio.rb.p.toolbar.ToolModeListener;

import java.awt.event.ActionEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class NoteMenuController extends ToolModeListener implements PopupMenuListener {
	/**
	 * These command strings tie each menu item to its branch in actionPerformed.
	 */
	protected static final String stickyNoteCommand = "StickyNote"; //$NON-NLS-1$
	protected static final String pencilCommand = "Pencil"; //$NON-NLS-1$
	protected static final String pasteCommand = "Paste"; //$NON-NLS-1$

	public NoteMenuController(PdfViewerPanel _viewer) {
		super(_viewer);
	}
	
	@Override
	public PageContextMenu getToolButtons() {
		// The menu is created only once, so the listeners are registered only once.
		if (toolButtons == null) {
			toolButtons = new ContentPopupMenu();
			registerListeners();
		}
		
		// keep this controller as the last listener on the popup menu
		PopupMenuListener[] listeners = toolButtons.getPopupMenu().getPopupMenuListeners();
		if (listeners != null && listeners.length > 0) {
			// Removing and then re-adding moves this controller to the end of the list. If the
			// menu has no listeners at all, this controller is not attached here.
			if (listeners[listeners.length - 1] != this) {
				toolButtons.getPopupMenu().removePopupMenuListener(this);
				toolButtons.getPopupMenu().addPopupMenuListener(this);
			}
		}
		 
		return toolButtons;
	}

	@Override
	protected void registerListeners() {
		// The superclass wiring runs first, and then the three note items are added.
		super.registerListeners();

		((ContentPopupMenu)toolButtons).getStickyNoteItem().setActionCommand(stickyNoteCommand);
		((ContentPopupMenu)toolButtons).getStickyNoteItem().addActionListener(this);

		((ContentPopupMenu)toolButtons).getPencilItem().setActionCommand(pencilCommand);
		((ContentPopupMenu)toolButtons).getPencilItem().addActionListener(this);

		((ContentPopupMenu)toolButtons).getPasteItem().setActionCommand(pasteCommand);
		((ContentPopupMenu)toolButtons).getPasteItem().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The sticky note and pencil commands click the matching toolbar buttons, and paste goes
		// to the viewer. Any other command falls through to the superclass handler.
		if (ae.getActionCommand() == stickyNoteCommand) {
			((NotesViewer)viewer).getAnnotationToolbar().getStickyNoteButton().doClick();
		} else if (ae.getActionCommand() == pencilCommand) {
			((NotesViewer)viewer).getAnnotationToolbar().getPencilButton().doClick();
		} else if (ae.getActionCommand() == pasteCommand) {
			((NotesViewer)viewer).pasteFromClipboard();
		} else {
			 super.actionPerformed(ae);
		}
	}

	/**
	 * Closing or cancelling the popup needs no action.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The check runs at each opening, so the paste item reflects the clipboard at that moment.
		if (((NotesViewer)viewer).canPasteClipboard()) {
			((ContentPopupMenu)toolButtons).getPasteItem().setEnabled(true);
		} else {
			((ContentPopupMenu)toolButtons).getPasteItem().setEnabled(false);
		}
	}
}

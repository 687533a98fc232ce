package com.solvalio.editor.menu.popup;

import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.overlay.RedactionClickHandler;
import com.solvalio.overlay.RedactPropertiesController;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.AnnotationContextMenu;
import com.solvalio.annotation.menu.AnnotationMenuHandler;
import com.solvalio.editing.NamedMenuItem;
import com.solvalio.rb.icons.ShareIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.ProgressDialog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

/**
 * Context menu for redaction annotations that adds an "apply all redactions" item and shows it
 * only when the sidebar lists at least one redaction.
 */
public class ApplyRedactionsMenu extends AnnotationMenuHandler {

	/**
	 * Command to be performed when the apply all button is pressed
	 */
	private static final String APPLY_ALL_COMMAND = "ApplyAllRedactions";

	/**
	 * Menu item that applies all redactions
	 */
	private JMenuItem applyItem;

	/**
	 * Create a new menu
	 */
	public ApplyRedactionsMenu(NotesViewer notesViewer) {
		// The superclass builds the menu, so getMenu() below can only be used after this call.
		super(notesViewer);

		AnnotationContextMenu menu = getMenu();

		// Insert the item at the separator's position
		int insertIndex = menu.getPopupMenu().getComponentIndex(menu.getSeparatorD());
		// Adding at the separator's index puts the new item just above the separator. The
		// post-increment of insertIndex has no further effect, because the value is not read
		// again.
		menu.getPopupMenu().add(getApplyItem(), insertIndex++);

		// Listen for the menu opening
		menu.getPopupMenu().addPopupMenuListener(this);

		// The item starts hidden and is only re-evaluated when the popup is about to open.
		updateItemVisibility(false);
	}

	public void showContextMenu(AbstractWidget component, MouseEvent evt) {
		getMenu().getPopupMenu().show(component, evt.getX(), evt.getY());
	}

	@Override
	protected boolean isLocked(AbstractWidget component) {
		return component instanceof RedactionClickHandler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This compares by reference, not with equals. It matches because getApplyItem sets the
		// same constant string as the command; a command string built elsewhere with equal text
		// would fall through to the superclass.
		if (e.getActionCommand() == APPLY_ALL_COMMAND) {
			// Apply all redactions in a progress dialog
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The work runs on a new thread so that the progress dialog can repaint while
					// the redactions are applied.
					ProgressDialog progressDialog = ProgressDialog.create(SwingUtilities.windowForComponent(viewer),
							NoteLabels.translator.getString("ApplyAllRedactions"), true);
					try {
						// This assumes the viewer is a ContentEditor; any other viewer type throws
						// ClassCastException here.
						EditorUtils.insert((ContentEditor) viewer, progressDialog);
					} catch (PDFException ex) {
						// Show error to the user
						MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ApplyAllRedactions"),
								ex.getMessage(), ex);
						ex.printStackTrace();
					} finally {
						// The progress dialog is disposed on success, on a PDFException, and on
						// any unchecked exception alike.
						progressDialog.dispose();
					}
				}
			}).start();
		} else
			super.actionPerformed(e);
	}

	/**
	 * Get the menu item that applies all redactions
	 */
	private JMenuItem getApplyItem() {
		// Lazy creation means the constructor and updateItemVisibility share one item. The
		// listener is registered only once.
		if (applyItem == null) {
			applyItem = new NamedMenuItem(NoteLabels.translator.getString("ApplyAllRedactions"),
					new ShareIcon(IconSizes.getScaledSize(16)));
			applyItem.setActionCommand(APPLY_ALL_COMMAND);
			applyItem.addActionListener(this);
		}
		return applyItem;
	}

	/**
	 * We need to check if the popup menu should display the apply button
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);
		// Determine if the "ApplyAll" menu item should be visible
		boolean redactionSet = false;
		for (AnnotationWrapper wrapper : viewer.getSidebar().getAnnotations()) {
			if (wrapper instanceof RedactionClickHandler) {
				// We found at least one redaction
				redactionSet = true;
				break;
			}
		}
		updateItemVisibility(redactionSet);
	}

	/**
	 * Update the visibility of menu items based on whether a redaction was found
	 */
	private void updateItemVisibility(boolean containsRedaction) {
		// Visibility always follows the latest scan, but the flatten item is only ever hidden here
		// and never shown again. Showing it again is left to other code.
		getApplyItem().setVisible(containsRedaction);
		if (containsRedaction) {
			// Hide the flatten item when redactions are present
			getMenu().getFlattenItem().setVisible(false);
		}
	}

	@Override
	protected void openPropertiesDialog(Vector selected) {
		// Uses the window of the first selected widget as the dialog owner. This assumes selected
		// is non-empty and holds AbstractWidget instances.
		new RedactPropertiesController().showDialog(SwingUtilities.windowForComponent((AbstractWidget) selected.get(0)),
				viewer, selected);
	}
}

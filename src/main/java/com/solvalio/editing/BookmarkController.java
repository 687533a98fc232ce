/*
 * Opens a modal properties dialog for one or more bookmarks, fills it from their current title,
 * actions, text color and style, and on OK turns each difference into a change command. All the
 * commands built in one OK run as a single undoable list through the viewer's undo manager. The
 * dialog, the bookmark list, the viewer and the colorChanged and result flags are shared between
 * the button, color and action-list callbacks. showDialog has to run first, because every other
 * method reads the dialog it creates, and setEditable only takes effect if it is called before
 * showDialog.
 */
package com.solvalio.editing;

import com.solvalio.rb.command.AnnotationList;
import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.FlagDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.ActionDialog;
import com.solvalio.viewer.panes.attachments.BookmarkPanel;
import com.solvalio.annotation.ui.ItemListPanel;
import com.solvalio.n.undo.ChangeBookmarkCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * One instance holds the state of one dialog session in its fields and listens to that dialog's OK
 * and Cancel buttons, its color button and its action list.
 */
public class BookmarkController implements ActionListener, GridListener, ItemListPanel.ItemChangeListener {

	/**
	 * Created anew by each showDialog call and null before the first one, so getDialogTextColor,
	 * getDialogTextStyle and the callbacks need showDialog to have run.
	 */
	private BookmarkPropertiesDialog bookmarkDialog;

	private List<BookmarkNode> bookmarks;
	private NotesViewer viewer;
	private final static String okCommand = "Ok";
	private final static String cancelCommand = "Cancel";
	/**
	 * Set only by gridChanged; it keeps applyChanges from writing the dialog's color onto
	 * bookmarks when the color button was never touched, for example when mixed colors left it
	 * showing null.
	 */
	private boolean colorChanged = false;
	/**
	 * Read only inside showDialog.
	 */
	private boolean editable = true;
	/**
	 * Set to -1 only by the Cancel branch of actionPerformed; OK leaves it at 0.
	 */
	private int result = 0;

	/**
	 * 
	 * @param viewer
	 * @param bookmarks
	 * @return 0, or -1 if the dialog was cancelled
	 */
	public int showDialog(NotesViewer viewer, List bookmarks) {
		this.bookmarks = bookmarks;
		this.viewer = viewer;

		// The dialog is modal, so the setVisible call at the end of this method blocks until OK,
		// Cancel or itemChanged disposes it.
		bookmarkDialog = BookmarkPropertiesDialog.show(SwingUtilities.getWindowAncestor(viewer));
		bookmarkDialog.setLocationRelativeTo(this.viewer);

		if (bookmarks != null && bookmarks.size() > 0) {
			// The last bookmark supplies the title and actions, which are only filled in when
			// exactly one bookmark is selected.
			BookmarkNode bookmark = (BookmarkNode) bookmarks.get(bookmarks.size() - 1);

			if (bookmarks.size() == 1) {
				bookmarkDialog.getTitleField().setText(bookmark.getTitle());
				bookmarkDialog.getTitleField().setCaretPosition(0);
				// The controller registers as an item listener so that editing an action goes
				// through itemChanged.
				bookmarkDialog.getActionsList().open(bookmarkDialog, this.viewer, bookmark.getActions(), viewer.getDocument(), null, -1);
				bookmarkDialog.getActionsList().addListener(this);
			} else
				bookmarkDialog.getTabbedPane().remove(0);

			// Bookmark style bits: 1 is italic, 2 is bold
			Color c = ((BookmarkNode) bookmarks.get(0)).getTextColor();
			// For example, a style of 3 gives bold and italic both true, and a style of 2 gives
			// bold only.
			boolean bold = (((BookmarkNode) bookmarks.get(0)).getTextStyle() & 2) == 2;
			boolean italic = (((BookmarkNode) bookmarks.get(0)).getTextStyle() & 1) == 1;

			boolean isBoldApplicable = true;
			boolean isItalicApplicable = true;

			// Each later bookmark is compared with the first: any color difference sets c to null,
			// and a disagreeing bold or italic bit marks that toggle as not applicable. With
			// styles 2 and 3, bold agrees but italic differs, so the italic toggle is crossed. The
			// loop stops early once all three are mixed.
			for (int i = 1; i < bookmarks.size(); ++i) {
				Color c2 = ((BookmarkNode) bookmarks.get(i)).getTextColor();

				if (c != null && !c.equals(c2))
					c = null;

				if (isBoldApplicable && ((((BookmarkNode) bookmarks.get(i)).getTextStyle() & 2) == 2) != bold)
					isBoldApplicable = false;

				if (isItalicApplicable && ((((BookmarkNode) bookmarks.get(i)).getTextStyle() & 1) == 1) != italic)
					isItalicApplicable = false;

				if (!isBoldApplicable && !isItalicApplicable && c == null)
					break;
			}

			// A null color here stands for mixed colors across the selection.
			bookmarkDialog.getColorButton().setColor(c);

			if (isBoldApplicable)
				bookmarkDialog.getBoldToggle().setSelected(bold);
			else
				bookmarkDialog.getBoldToggle().setCrossed(true);

			if (isItalicApplicable)
				bookmarkDialog.getItalicToggle().setSelected(italic);
			else
				bookmarkDialog.getItalicToggle().setCrossed(true);
		} else {
			// With no bookmarks, the fields are seeded from the stored defaults, which are the
			// same values the save-as-default box writes in applyChanges.
			bookmarkDialog.getColorButton().setColor(FlagDefaults.getBackgroundColor());
			bookmarkDialog.getBoldToggle().setSelected(FlagDefaults.isPrintable());
			bookmarkDialog.getItalicToggle().setSelected(FlagDefaults.isVisible());

			// Index 0 is the Action tab, so only the Appearance tab remains.
			bookmarkDialog.getTabbedPane().remove(0);
		}

		// The listeners are attached only after the fields have been seeded.
		bookmarkDialog.getOkButton().setActionCommand(okCommand);
		bookmarkDialog.getOkButton().addActionListener(this);

		bookmarkDialog.getCancelButton().setActionCommand(cancelCommand);
		bookmarkDialog.getCancelButton().addActionListener(this);

		bookmarkDialog.getColorButton().addColorListener(this);

		// If the document's permissions deny assembly, or setEditable(false) was called, every
		// input is locked and OK is hidden, so applyChanges cannot run from a button.
		if (!PermissionChecks.canAssembleDocument(viewer.getDocument()) || !editable) {
			bookmarkDialog.getTitleField().setEditable(false);
			bookmarkDialog.getColorButton().setEnabled(false);
			bookmarkDialog.getBoldToggle().setEnabled(false);
			bookmarkDialog.getItalicToggle().setEnabled(false);
			bookmarkDialog.getActionsList().setEnabled(false);

			bookmarkDialog.getOkButton().setVisible(false);
			bookmarkDialog.getCancelButton().setVisible(false);
		}

		bookmarkDialog.setVisible(true);

		// Reached only after the dialog is disposed.
		return result;
	}

	/**
	 * Builds at most one ChangeBookmarkCommand per bookmark for the title and actions, plus one
	 * per bookmark whose appearance differs, then executes them together. It returns true if any
	 * command was built. On an empty title it returns false before dispose, so the modal dialog
	 * stays open for correction.
	 */
	private boolean applyChanges() {
		Vector actions = new Vector();

		if (bookmarks != null && bookmarks.size() > 0) {
			ChangeBookmarkCommand action = null;

			BookmarkNode bookmark = bookmarks.get(bookmarks.size() - 1);

			if (bookmarks.size() == 1) {
				if (StringUtil.isEmpty((Object) bookmarkDialog.getTitleField().getText())) {
					MessageDialog2.showWarning(bookmarkDialog, NoteLabels.translator.getString("EnterTitle"));
					bookmarkDialog.getTitleField().requestFocusInWindow();
					return false;
				}
				if (!StringUtil.textEquals(bookmarkDialog.getTitleField().getText(), bookmark.getTitle())) {
					action = createAction(bookmark);
					action.setNewTitle(bookmarkDialog.getTitleField().getText());
				}

				ListModel lm = bookmarkDialog.getActionsList().getModel();

				// Changed actions replace the whole list with the list model's current contents,
				// in model order.
				if (actionsChanged(lm, bookmark.getActions())) {
					Vector acts = new Vector();
					for (int i = 0; i < lm.getSize(); ++i) {
						acts.addElement(lm.getElementAt(i));
					}

					if (action == null)
						action = createAction(bookmark);

					action.setNewActions(acts);
				}
				if (action != null)
					actions.add(action);
			}

			// The appearance pass covers every bookmark, including a single one, which then gets a
			// second command separate from its title and actions command.
			for (int i = 0; i < bookmarks.size(); ++i) {
				action = null;

				bookmark = bookmarks.get(i);

				if (colorChanged && !StringUtil.objectsEqual(bookmark.getTextColor(), bookmarkDialog.getColorButton().getColor())) {
					if (action == null)
						action = createAction(bookmark);

					action.setNewColor(bookmarkDialog.getColorButton().getColor());
				}

				// Determine if the style changed
				int style = bookmark.getTextStyle();

				// A crossed toggle is a mixed state the user has not clicked, so its bit is left
				// as each bookmark has it. For example, style 1 with italic crossed and bold
				// selected becomes 1 | 2 = 3.
				if (!bookmarkDialog.getItalicToggle().isCrossed()) {
					if (bookmarkDialog.getItalicToggle().isSelected())
						style |= 1;
					else
						style &= ~1;
				}

				if (!bookmarkDialog.getBoldToggle().isCrossed()) {
					if (bookmarkDialog.getBoldToggle().isSelected())
						style |= 2;
					else
						style &= ~2;
				}

				// A style command is only built when the recomputed bits differ from the stored
				// ones.
				if (style != bookmark.getTextStyle()) {
					if (action == null)
						action = createAction(bookmark);

					action.setNewStyle(style);
				}

				if (action != null)
					actions.add(action);
			}

			// If we have actions, add them to the undo manager...
			if (actions.size() > 0) {
				try {
					// Executing one AnnotationList makes a single undo revert every change. If it
					// fails, an error is shown, the dialog is still disposed, and the method still
					// returns true.
					viewer.getUndoManager().execute(new AnnotationList(actions));
				} catch (PDFException e) {
					MessageDialog2.showErrorWithException(bookmarkDialog, new AnnotationList(actions).getName(), e.getMessage(), e);
				}
			}
		}

		// Save the defaults if requested
		if (bookmarkDialog.getSaveDefaultBox().isSelected()) {
			// Defaults are saved even when no command was built, but a no-color button or a
			// crossed toggle leaves the matching default untouched.
			if (!bookmarkDialog.getColorButton().hasNoColor())
				FlagDefaults.setBackgroundColor(bookmarkDialog.getColorButton().getColor());

			if (!bookmarkDialog.getBoldToggle().isCrossed())
				FlagDefaults.setPrintable(bookmarkDialog.getBoldToggle().isSelected());

			if (!bookmarkDialog.getItalicToggle().isCrossed())
				FlagDefaults.setVisible(bookmarkDialog.getItalicToggle().isSelected());
		}

		bookmarkDialog.dispose();

		// If an action was taken, return true
		if (actions.size() > 0)
			return true;

		return false;
	}

	/**
	 * Compares the actions by reference, so a list of equal but distinct action objects counts as
	 * changed, and any size difference, such as 2 against 3, returns true at once.
	 */
	private boolean actionsChanged(ListModel lm, Vector origActions) {
		if (origActions.size() == lm.getSize()) {
			for (int i = 0; i < origActions.size(); ++i) {
				if (origActions.get(i) != lm.getElementAt(i))
					return true;
			}
			return false;
		}
		return true;
	}

	private ChangeBookmarkCommand createAction(BookmarkNode bookmark) {
		// The cast requires the viewer's bookmarks pane to be a BookmarkPanel whose tree model is
		// a DefaultTreeModel; otherwise a ClassCastException is thrown.
		return new ChangeBookmarkCommand((DefaultTreeModel) ((BookmarkPanel) viewer.getBookmarksPane()).getTree().getModel(), bookmark, viewer);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The reference comparison matches because the buttons' action commands were set from
		// these same constants in showDialog.
		if (e.getActionCommand() == okCommand) {
			// The result is ignored; on an empty title the dialog simply stays open.
			applyChanges();
		} else if (e.getActionCommand() == cancelCommand) {
			result = -1;
			bookmarkDialog.dispose();
		}
	}

	/**
	 * Only the dialog's own color button sets the flag.
	 */
	public void gridChanged(ColorButton b) {
		if (b == bookmarkDialog.getColorButton())
			colorChanged = true;
	}

	public void setEditable(boolean b) {
		this.editable = b;
	}

	@Override
	public void itemChanged(Action2 oldAction, String actionSetTitle) {
		// Applies and closes the dialog first, then opens the action dialog for the first
		// bookmark, telling it whether a change was executed.
		boolean actionExecuted = applyChanges();
		ActionDialog.create(viewer).show(bookmarks.get(0), viewer.captureViewState(), oldAction, actionSetTitle, actionExecuted);
	}

	public Color getDialogTextColor() {
		return bookmarkDialog.getColorButton().getColor();
	}

	public int getDialogTextStyle() {
		// Uses the same bit layout as the stored style (italic 1, bold 2), so italic alone gives
		// 1, but a crossed toggle is reported by its selected state.
		return (bookmarkDialog.getItalicToggle().isSelected() ? 1 : 0) | (bookmarkDialog.getBoldToggle().isSelected() ? 2 : 0);
	}
}

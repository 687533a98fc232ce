package com.solvalio.editor.menu.popup;

import com.solvalio.edit.EditSelection;
import com.solvalio.bookmarks.ui.AnnotationBox;
import com.solvalio.bookmarks.ui.FileBackedAnnotation;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.menu.ContentPopupMenu;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Builds the shared popup menu for selected content boxes and routes each item's command to the
 * EditSelection. Item visibility and enabled state are recomputed every time the menu opens.
 */
public class AnnotationMenuController implements ActionListener, PopupMenuListener {
	/**
	 * EditSelection being managed by this menu
	 */
	private EditSelection controller;

	/**
	 * Menu model
	 */
	private ContentPopupMenu menu;

	/**
	 * Box being acted on when the context menu is invoked
	 */
	private AnnotationBox target;

	/**
	 * Command to invoke when the delete menu item is selected
	 */
	private static final String DELETE_COMMAND = "delete";

	/**
	 * Command to invoke when the properties menu item is selected
	 */
	private static final String PROPERTIES_COMMAND = "properties";

	/**
	 * Command to invoke when the redact menu item is selected
	 */
	private static final String REDACT_COMMAND = "redact";

	/**
	 * Command to invoke when the mark for redaction menu item is selected
	 */
	private static final String MARK_FOR_REDACTION_COMMAND = "markforredaction";

	/**
	 * Command to invoke when the save image as menu item is selected
	 */
	private static final String SAVE_IMAGE_AS_COMMAND = "saveimageas";

	/**
	 * Command to invoke when the replace image menu item is selected
	 */
	private static final String REPLACE_IMAGE_COMMAND = "ReplaceImage";

	/**
	 * Command to invoke when the reload image menu item is selected
	 */
	private static final String RELOAD_IMAGE_COMMAND = "ReloadImage";

	/**
	 * Command to invoke when the cut menu item is selected
	 */
	private static final String CUT_COMMAND = "cut";

	/**
	 * Command to invoke when the copy menu item is selected
	 */
	private static final String COPY_COMMAND = "copy";

	/**
	 * Command to invoke when the paste menu item is selected
	 */
	private static final String PASTE_COMMAND = "paste";

	/**
	 * Command to invoke when the bring to front menu item is selected
	 */
	private static final String BRING_FRONT_COMMAND = "bringfront";

	/**
	 * Command to invoke when the bring forward menu item is selected
	 */
	private static final String BRING_FORWARD_COMMAND = "bringforward";

	/**
	 * Command to invoke when the send to back menu item is selected
	 */
	private static final String SEND_TO_BACK_COMMAND = "sendtoback";

	/**
	 * Command to invoke when the send backwards menu item is selected
	 */
	private static final String SEND_BACKWARDS_COMMAND = "sendbackwards";

	/**
	 * Command to invoke when the align left menu item is selected
	 */
	private static final String ALIGN_LEFT_COMMAND = "AlignLeft";

	/**
	 * Command to invoke when the align center menu item is selected
	 */
	private static final String ALIGN_CENTER_COMMAND = "AlignCenter";

	/**
	 * Command to invoke when the align right menu item is selected
	 */
	private static final String ALIGN_RIGHT_COMMAND = "AlignRight";

	/**
	 * Command to invoke when the align top menu item is selected
	 */
	private static final String ALIGN_TOP_COMMAND = "AlignTop";

	/**
	 * Command to invoke when the align bottom menu item is selected
	 */
	private static final String ALIGN_BOTTOM_COMMAND = "AlignBottom";

	/**
	 * Command to invoke when the align middle menu item is selected
	 */
	private static final String ALIGN_MIDDLE_COMMAND = "AlignMiddle";

	/**
	 * Command to invoke when the align page horizontal center menu item is selected
	 */
	private static final String ALIGN_PAGE_HORIZONTAL_CENTER_COMMAND = "AlignPageHorizontalCenter";

	/**
	 * Command to invoke when the align page vertical center menu item is selected
	 */
	private static final String ALIGN_PAGE_VERTICAL_CENTER_COMMAND = "AlignPageVerticalCenter";

	/**
	 * Command to invoke when the distribute horizontally menu item is selected
	 */
	private static final String DISTRIBUTE_HORIZONTALLY_COMMAND = "DistributeHorizontally";

	/**
	 * Command to invoke when the distribute vertically menu item is selected
	 */
	private static final String DISTRIBUTE_VERTICALLY_COMMAND = "DistributeVertically";

	/**
	 * Command to invoke when the align width menu item is selected
	 */
	private static final String ALIGN_WIDTH_COMMAND = "AlignWidth";

	/**
	 * Command to invoke when the align height menu item is selected
	 */
	private static final String ALIGN_HEIGHT_COMMAND = "AlignHeight";

	/**
	 * Command to invoke when the align height and width menu item is selected
	 */
	private static final String ALIGN_HEIGHT_AND_WIDTH_COMMAND = "AlignHeightAndWidth";

	/**
	 * Create a new controller for annotation based edits
	 * 
	 * @param sel
	 *            EditSelection to control
	 */
	public AnnotationMenuController(EditSelection sel) {
		controller = sel;
	}

	/**
	 * Show the annotation menu for an annotation
	 * 
	 * @param bx
	 *            Annotation box
	 * @param evt
	 *            Mouse event that triggered the menu
	 */
	public void showContextMenu(AnnotationBox bx, MouseEvent evt) {
		target = bx;
		// target must be set before show(), because show() fires popupMenuWillBecomeVisible, which
		// reads target.
		getMenu().getPopupMenu().show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * Get the menu model. Construct the menu model if needed
	 */
	public ContentPopupMenu getMenu() {
		// The menu is built and wired once. popupMenuWillBecomeVisible reads the menu field
		// directly, so getMenu() has to run before the popup can become visible.
		if (menu == null) {
			menu = new ContentPopupMenu();
			menu.getDeleteItem().addActionListener(this);
			menu.getDeleteItem().setActionCommand(DELETE_COMMAND);
			menu.getPropertiesItem().addActionListener(this);
			menu.getPropertiesItem().setActionCommand(PROPERTIES_COMMAND);
			menu.getRedactItem().addActionListener(this);
			menu.getRedactItem().setActionCommand(REDACT_COMMAND);
			menu.getMarkForRedactionItem().addActionListener(this);
			menu.getMarkForRedactionItem().setActionCommand(MARK_FOR_REDACTION_COMMAND);
			menu.getSaveAsItem().addActionListener(this);
			menu.getSaveAsItem().setActionCommand(SAVE_IMAGE_AS_COMMAND);
			menu.getReplaceImageItem().addActionListener(this);
			menu.getReplaceImageItem().setActionCommand(REPLACE_IMAGE_COMMAND);
			menu.getReloadImageItem().addActionListener(this);
			menu.getReloadImageItem().setActionCommand(RELOAD_IMAGE_COMMAND);
			menu.getCopyItem().addActionListener(this);
			menu.getCopyItem().setActionCommand(COPY_COMMAND);
			menu.getPasteItem().addActionListener(this);
			menu.getPasteItem().setActionCommand(PASTE_COMMAND);
			menu.getCutItem().addActionListener(this);
			menu.getCutItem().setActionCommand(CUT_COMMAND);
			menu.getBringToFrontItem().setActionCommand(BRING_FRONT_COMMAND);
			menu.getBringToFrontItem().addActionListener(this);
			menu.getBringForwardItem().setActionCommand(BRING_FORWARD_COMMAND);
			menu.getBringForwardItem().addActionListener(this);
			menu.getSendBackwardsItem().addActionListener(this);
			menu.getSendBackwardsItem().setActionCommand(SEND_BACKWARDS_COMMAND);
			menu.getSendToBackItem().setActionCommand(SEND_TO_BACK_COMMAND);
			menu.getSendToBackItem().addActionListener(this);

			menu.getBottomItem().addActionListener(this);
			menu.getBottomItem().setActionCommand(ALIGN_BOTTOM_COMMAND);

			menu.getCenterItem().addActionListener(this);
			menu.getCenterItem().setActionCommand(ALIGN_CENTER_COMMAND);

			menu.getLeftItem().addActionListener(this);
			menu.getLeftItem().setActionCommand(ALIGN_LEFT_COMMAND);

			menu.getMiddleItem().addActionListener(this);
			menu.getMiddleItem().setActionCommand(ALIGN_MIDDLE_COMMAND);

			menu.getRightItem().addActionListener(this);
			menu.getRightItem().setActionCommand(ALIGN_RIGHT_COMMAND);

			menu.getTopItem().addActionListener(this);
			menu.getTopItem().setActionCommand(ALIGN_TOP_COMMAND);

			menu.getCenterInPageHorizontallyItem().addActionListener(this);
			menu.getCenterInPageHorizontallyItem().setActionCommand(ALIGN_PAGE_HORIZONTAL_CENTER_COMMAND);

			menu.getCenterInPageVerticallyItem().addActionListener(this);
			menu.getCenterInPageVerticallyItem().setActionCommand(ALIGN_PAGE_VERTICAL_CENTER_COMMAND);

			menu.getDistributeHorizontallyItem().addActionListener(this);
			menu.getDistributeHorizontallyItem().setActionCommand(DISTRIBUTE_HORIZONTALLY_COMMAND);

			menu.getDistributeVerticallyItem().addActionListener(this);
			menu.getDistributeVerticallyItem().setActionCommand(DISTRIBUTE_VERTICALLY_COMMAND);

			menu.getAlignHeightItem().addActionListener(this);
			menu.getAlignHeightItem().setActionCommand(ALIGN_HEIGHT_COMMAND);

			menu.getAlignWidthItem().addActionListener(this);
			menu.getAlignWidthItem().setActionCommand(ALIGN_WIDTH_COMMAND);

			menu.getAlignBothItem().addActionListener(this);
			menu.getAlignBothItem().setActionCommand(ALIGN_HEIGHT_AND_WIDTH_COMMAND);

			// Registering this controller as a listener is what makes the per-open update of the
			// items happen.
			menu.getPopupMenu().addPopupMenuListener(this);
		}
		return menu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This throws NullPointerException for an item that has no action command. Commands that
		// match no branch are ignored.
		if (e.getActionCommand().equals(DELETE_COMMAND)) {
			controller.deleteSelection();
		} else if (e.getActionCommand().equals(PROPERTIES_COMMAND)) {
			controller.openItemEditor(target);
		} else if (e.getActionCommand().equals(REDACT_COMMAND)) {
			// target is not null-checked here. Image elements are sent to a separate image
			// redaction path.
			if (target.getAnnotation() instanceof ImageElement) {
				controller.redactImages();
			} else {
				controller.redactText();
			}
		} else if (e.getActionCommand().equals(MARK_FOR_REDACTION_COMMAND)) {
			controller.markForRedaction();
		} else if (e.getActionCommand().equals(SAVE_IMAGE_AS_COMMAND)) {
			controller.saveImageAs();
		} else if (e.getActionCommand().equals(REPLACE_IMAGE_COMMAND)) {
			controller.replaceImage();
		} else if (e.getActionCommand().equals(RELOAD_IMAGE_COMMAND)) {
			controller.reloadImage();
		} else if (e.getActionCommand().equals(CUT_COMMAND)) {
			controller.cutSelection();
		} else if (e.getActionCommand().equals(COPY_COMMAND)) {
			// Copies with the flag set to false, the same as the plain copy item.
			controller.copySelection(false);
		} else if (e.getActionCommand().equals(PASTE_COMMAND)) {
			controller.paste();
		} else if (e.getActionCommand().equals(BRING_FORWARD_COMMAND)) {
			controller.bringForward();
		} else if (e.getActionCommand().equals(BRING_FRONT_COMMAND)) {
			controller.bringToFront();
		} else if (e.getActionCommand().equals(SEND_TO_BACK_COMMAND)) {
			controller.sendToBack();
		} else if (e.getActionCommand().equals(SEND_BACKWARDS_COMMAND)) {
			controller.sendBackward();
		} else if (e.getActionCommand().equals(ALIGN_BOTTOM_COMMAND)) {
			controller.alignBottom();
		} else if (e.getActionCommand().equals(ALIGN_TOP_COMMAND)) {
			controller.alignTop();
		} else if (e.getActionCommand().equals(ALIGN_LEFT_COMMAND)) {
			controller.alignLeft();
		} else if (e.getActionCommand().equals(ALIGN_RIGHT_COMMAND)) {
			controller.alignRight();
		} else if (e.getActionCommand().equals(ALIGN_CENTER_COMMAND)) {
			controller.alignHorizontalCenters();
		} else if (e.getActionCommand().equals(ALIGN_MIDDLE_COMMAND)) {
			controller.alignVerticalCenters();
		} else if (e.getActionCommand().equals(ALIGN_PAGE_HORIZONTAL_CENTER_COMMAND)) {
			controller.centerHorizontallyOnPage();
		} else if (e.getActionCommand().equals(ALIGN_PAGE_VERTICAL_CENTER_COMMAND)) {
			controller.centerVerticallyOnPage();
		} else if (e.getActionCommand().equals(DISTRIBUTE_HORIZONTALLY_COMMAND)) {
			controller.distributeHorizontally();
		} else if (e.getActionCommand().equals(DISTRIBUTE_VERTICALLY_COMMAND)) {
			controller.distributeVertically();
		} else if (e.getActionCommand().equals(ALIGN_WIDTH_COMMAND)) {
			controller.alignWidth();
		} else if (e.getActionCommand().equals(ALIGN_HEIGHT_COMMAND)) {
			controller.alignHeight();
		} else if (e.getActionCommand().equals(ALIGN_HEIGHT_AND_WIDTH_COMMAND)) {
			controller.alignBoth();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// With no target, selected stays null, which hides the properties, redact, edit, copy,
		// cut, delete and alignment items.
		AbstractRenderObject selected = null;
		if (target != null)
			selected = target.getAnnotation();

		// Path properties is the fallback label for any element that is not an image, text or
		// shade element.
		String propertyText = NoteLabels.translator.getString("PathProperties");

		if (selected instanceof ImageElement) {
			propertyText = NoteLabels.translator.getString("ImageProperties");
		} else if (selected instanceof TextElement) {
			propertyText = NoteLabels.translator.getString("TextProperties");
		} else if (selected instanceof ShadingObject) {
			propertyText = NoteLabels.translator.getString("ShadeProperties");
		}

		menu.getPropertiesItem().setText(propertyText);
		menu.getPropertiesItem().setVisible(selected != null);
		menu.getImageSeparator().setVisible(selected != null);

		// The generic redact label comes from Messages, while the type-specific labels come from
		// NoteLabels.
		String redactText = Messages.translator.getString("Redact");
		if (selected instanceof ImageElement) {
			redactText = NoteLabels.translator.getString("RedactImage");
		} else if (selected instanceof TextElement) {
			redactText = NoteLabels.translator.getString("RedactText");
		}
		menu.getRedactItem().setText(redactText);

		// This also disables mark-for-redaction, but the next statement overrides it
		// unconditionally.
		if (selected instanceof PathElement) {
			menu.getRedactItem().setEnabled(false);
			menu.getMarkForRedactionItem().setEnabled(false);
		} else
			menu.getRedactItem().setEnabled(true);

		// This is the final state: mark-for-redaction is enabled only for text elements, whatever
		// the branch above did.
		menu.getMarkForRedactionItem().setEnabled(selected instanceof TextElement);

		boolean editable = controller.canModifyDocument();

		menu.getRedactItem().setVisible(selected != null && editable);
		menu.getEditSeparator().setVisible(selected != null && editable);

		Vector boxes = controller.getSelectedItems();

		boolean containsImageOrPath = false;
		// The bound of size() - 1 skips the last selected box, so an image or path found only in
		// the last box does not enable size alignment. With exactly one box, nothing is scanned.
		for (int i = 0; i < boxes.size() - 1 && !containsImageOrPath; i++) {
			AnnotationBox sel = (AnnotationBox) boxes.get(i);
			for (AbstractRenderObject element : sel.getAnnotations()) {
				if (element instanceof ImageElement || element instanceof PathElement) {
					containsImageOrPath = true;
					break;
				}
			}
		}

		if (selected instanceof ImageElement) {
			// The image-only items are shown for a single editable selection only. This also
			// overrides the properties and separator visibility set above.
			boolean show = boxes.size() == 1 && editable;
			menu.getSaveAsItem().setVisible(show);
			menu.getReplaceImageItem().setVisible(show);
			menu.getReloadImageItem().setVisible(
					show && (target instanceof FileBackedAnnotation && ((FileBackedAnnotation) target).getFile() != null));
			menu.getPropertiesItem().setVisible(show);
			menu.getImageSeparator().setVisible(show);
		} else {
			// Properties keeps the visibility set above; the image-only items are hidden.
			menu.getSaveAsItem().setVisible(false);
			menu.getReplaceImageItem().setVisible(false);
			menu.getReloadImageItem().setVisible(false);
		}

		menu.getCopyItem().setVisible(selected != null && editable);
		menu.getCutItem().setVisible(selected != null && editable);
		menu.getDeleteItem().setVisible(selected != null && editable);
		// Paste is disabled rather than hidden, so it stays visible even when nothing is selected.
		menu.getPasteItem().setEnabled(editable);
		menu.getAlignmentMenu().setVisible(selected != null && editable);

		// Distributing needs at least 3 boxes, because the two outer boxes stay fixed and only the
		// ones between them move.
		menu.getDistributeHorizontallyItem().setEnabled(boxes.size() >= 3);
		menu.getDistributeVerticallyItem().setEnabled(boxes.size() >= 3);

		// Position alignment needs at least 2 boxes. Size alignment depends only on the image/path
		// scan, not on the box count.
		updateAlignmentEnabled(boxes.size() >= 2, containsImageOrPath);
	}

	/**
	 * Enables/disables the state for the menu items dealing with alignments
	 * 
	 * @param alignChoices
	 *            True if there are two or more objects selected
	 * @param alignSize
	 *            True if alignment by size is available
	 */
	private void updateAlignmentEnabled(boolean alignChoices, boolean alignSize) {
		// Position items follow alignChoices, while the width, height and both-size items follow
		// alignSize alone.
		menu.getBottomItem().setEnabled(alignChoices);
		menu.getCenterItem().setEnabled(alignChoices);
		menu.getAlignHeightItem().setEnabled(alignSize);
		menu.getLeftItem().setEnabled(alignChoices);
		menu.getMiddleItem().setEnabled(alignChoices);
		menu.getRightItem().setEnabled(alignChoices);
		menu.getTopItem().setEnabled(alignChoices);
		menu.getAlignWidthItem().setEnabled(alignSize);
		menu.getAlignBothItem().setEnabled(alignSize);
	}
}

/*
 * Builds the right-click menu for selected annotations in a notes viewer and carries out its
 * commands. getMenu creates the AnnotationContextMenu once, gives each item a command string, and
 * registers this handler as the action listener and popup listener. Before the popup shows,
 * popupMenuWillBecomeVisible reads the sidebar selection and sets which items are visible,
 * enabled, checked or relabelled. When an item is clicked, actionPerformed reads the same
 * selection again and forwards the command, mostly to sidebar methods. Several actions choose a
 * branch from the label left on an item by the visible phase. getMenu must run before either
 * listener method, because both read the menu field directly.
 */
package com.solvalio.annotation.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.contextmenu.AnnotationContextMenu;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.AnnotationPropertiesDialog2;
import com.solvalio.annotation.ui.LinkAnnotationView;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.PropertiesDialogHost;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.comments.CommentTree;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.AnnotationItem;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.action.FileAttachmentComponent;
import com.solvalio.pdf.action.ImageTool;
import com.solvalio.pdf.action.SoundTool;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class AnnotationMenuHandler implements ActionListener, PopupMenuListener {

	/**
	 * Viewer whose sidebar supplies the selection and carries out most commands.
	 */
	protected NotesViewer viewer;

	/**
	 * Built lazily by getMenu and null until then.
	 */
	private AnnotationContextMenu menu;

	/**
	 * Action command strings. actionPerformed compares them by identity, so an item's command must
	 * be set from these same constants, or from the same literal for "Align" and "Resize", to be
	 * recognised.
	 */
	private static final String PROPS = "Props";
	private static final String GROUP = "Group";
	private static final String OPEN_NOTE = "OpenNote";
	private static final String COPY = "Copy";
	private static final String PASTE = "Paste";
	private static final String CUT = "Cut";
	private static final String DELETE = "Delete";
	private static final String FLATTEN = "Flatten";
	private static final String RESET = "Reset";
	private static final String LINK_EDIT = "LinkEdit";
	private static final String OPEN_ATTACHMENT = "OpenAttachment";
	private static final String SAVE_ATTACHMENT = "SaveAttachemnt";
	private static final String SOUND = "Sound";
	private static final String CREATE_PERIMETER = "CreatePerimeter";
	private static final String CONVERT_TO_PERIMETER = "ConvertToPerimeter";
	private static final String COPY_TEXT = "CopyText";
	private static final String COPY_NOTE = "CopyNote";

	private static final String MOVE_TO_FRONT = "MoveToFront";
	private static final String MOVE_TO_BACK = "MoveToBack";
	private static final String MOVE_FORWARD_1 = "MoveForward1";
	private static final String MOVE_BACK_1 = "MoveBack1";

	private static final String REVIEW = "Review";
	private static final String MARKED = "Marked";

	private static final String UNMARKED = "Unmarked";
	private static final String NONE = "None";

	/**
	 * Translated labels paired by index with REVIEW_STATUS_VALUES. mapLabelToValue turns a clicked
	 * label back into the stored value; for example, the label at index 2 gives "Rejected".
	 */
	private static final String[] REVIEW_STATUS_LABELS = new String[] { Messages.translator.getString(NONE), Messages.translator.getString("Accepted"),
			Messages.translator.getString("Rejected"), Messages.translator.getString("Cancelled"), Messages.translator.getString("Completed") };
	private static final String[] REVIEW_STATUS_VALUES = new String[] { NONE, "Accepted", "Rejected",
			"Cancelled", "Completed" };

	/**
	 * Alignment-menu indices count all menu components, separators included, because JMenu.getItem
	 * and getMenuComponent share that numbering.
	 */
	private static final int DISTRIBUTE_H_INDEX = 7;

	private static final int CENTER_ITEM_INDEX = 10;

	/**
	 * Alignment-menu items at this index or later get the "Resize" command; earlier ones get
	 * "Align".
	 */
	public static final int RESIZE_ITEM_START = 13;

	/**
	 * Paired by index with ALIGN_VALUES, ten entries each. They are matched against an item's
	 * component name, not its text.
	 */
	private static final String[] ALIGN_LABELS = new String[] { NoteLabels.translator.getString("Top"), NoteLabels.translator.getString("Bottom"), Messages.translator.getString("Left"),//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Messages.translator.getString("Right"), NoteLabels.translator.getString("Middle"), NoteLabels.translator.getString("Center"), NoteLabels.translator.getString("Distribute") + " - " + NoteLabels.translator.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			NoteLabels.translator.getString("Distribute") + " - " + NoteLabels.translator.getString("Vertically"), Messages.translator.getString("CenterInPage") + " - " + NoteLabels.translator.getString("Horizontally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			Messages.translator.getString("CenterInPage") + " - " + NoteLabels.translator.getString("Vertically") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final String[] ALIGN_VALUES = new String[] { "Top", "Bottom", "Left", "Right", "Horizontally", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Vertically", "DistributeHorizontally", "DistributeVertically", "CenterHorizontally", "CenterVertically" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
	/**
	 * Paired by index with RESIZE_VALUES for the "Resize" items.
	 */
	private static final String[] RESIZE_LABELS = new String[]{NoteLabels.translator.getString("AlignHeight"), NoteLabels.translator.getString("AlignWidth"), NoteLabels.translator.getString("AlignBoth")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] RESIZE_VALUES = {"Height", "Width", "Both"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The group item's text is also what actionPerformed reads to choose between its two branches.
	 */
	private static final String GROUP_LABEL = Messages.translator.getString("Group"); //$NON-NLS-1$
	private static final String UNGROUP_LABEL = NoteLabels.translator.getString("UnGroup"); //$NON-NLS-1$

	/**
	 * The checkmark item's text decides whether a click stores Marked or Unmarked.
	 */
	private static final String REMOVE_CHECKMARK_LABEL = NoteLabels.translator.getString("RemoveCheckmark"); //$NON-NLS-1$
	private static final String MARK_CHECKMARK_LABEL = NoteLabels.translator.getString("MarkwithCheckmark"); //$NON-NLS-1$
	
	/**
	 * The sound item's text is set from the player state when the menu opens and read back on
	 * click.
	 */
	private static final String STOP_SOUND_LABEL = NoteLabels.translator.getString("StopSound"); //$NON-NLS-1$
	private static final String PLAY_SOUND_LABEL = Messages.translator.getString("PlaySound"); //$NON-NLS-1$
	
	/**
	 * Offset of the popup from the widget that invoked it, recorded when the popup closes. It
	 * stays null until a popup has closed over a widget.
	 */
	private Point lastPopupLocation;

	public AnnotationMenuHandler(NotesViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Returns the menu, creating and wiring it on the first call; later calls only re-check the
	 * listener order.
	 */
	public AnnotationContextMenu getMenu() {
		if (menu == null) {
			menu = new AnnotationContextMenu();
			menu.getShowNoteItem().setActionCommand(OPEN_NOTE);
			menu.getShowNoteItem().addActionListener(this);
			menu.getMarkCheckmarkItem().setActionCommand(MARKED);
			menu.getMarkCheckmarkItem().addActionListener(this);

			// Every status submenu item shares the REVIEW command, so which status was picked
			// comes from the clicked item's text.
			for (int i = 0; i < menu.getStatusMenu().getItemCount(); i++) {
				JMenuItem item = menu.getStatusMenu().getItem(i);
				item.addActionListener(this);
				item.setActionCommand(REVIEW);
			}
			// The comments pane's Status button shows this Status popup; once closed, the popup gets
			// its menu back as invoker, without which that submenu no longer opens.
			menu.getStatusMenu().getPopupMenu().addPropertyChangeListener("visible", e -> { //$NON-NLS-1$
				if (e.getNewValue() == Boolean.FALSE)
					((JPopupMenu) e.getSource()).setInvoker(menu.getStatusMenu());
			});

			menu.getGroupItem().setActionCommand(GROUP);
			menu.getGroupItem().addActionListener(this);

			menu.getCopyItem().setActionCommand(COPY);
			menu.getCopyItem().addActionListener(this);
			menu.getPasteItem().setActionCommand(PASTE);
			menu.getPasteItem().addActionListener(this);
			menu.getCutItem().setActionCommand(CUT);
			menu.getCutItem().addActionListener(this);
			menu.getDeleteItem().setActionCommand(DELETE);
			menu.getDeleteItem().addActionListener(this);
			menu.getFlattenItem().setActionCommand(FLATTEN);
			menu.getFlattenItem().addActionListener(this);
			menu.getResetItem().setActionCommand(RESET);
			menu.getResetItem().addActionListener(this);

			// JMenu.getItem returns null for separators, so those are skipped, but they still
			// count toward the index compared with RESIZE_ITEM_START.
			for (int i = 0; i < menu.getAlignmentMenu().getItemCount(); i++) {
				JMenuItem item = menu.getAlignmentMenu().getItem(i);
				if (item != null) {
					item.addActionListener(this);
					if (i >= RESIZE_ITEM_START){
						item.setActionCommand("Resize");
					}else{
						item.setActionCommand("Align");
					}
						
				}
			}

			menu.getPropertiesItem().setActionCommand(PROPS);
			menu.getPropertiesItem().addActionListener(this);

			menu.getOpenAttachmentItem().setActionCommand(OPEN_ATTACHMENT);
			menu.getOpenAttachmentItem().addActionListener(this);

			menu.getSaveAttachmentItem().setActionCommand(SAVE_ATTACHMENT);
			menu.getSaveAttachmentItem().addActionListener(this);

			menu.getPlaySoundItem().setActionCommand(SOUND);
			menu.getPlaySoundItem().addActionListener(this);

			menu.getCreatePerimeterItem().setActionCommand(CREATE_PERIMETER);
			menu.getCreatePerimeterItem().addActionListener(this);

			menu.getConvertToPerimeterItem().setActionCommand(CONVERT_TO_PERIMETER);
			menu.getConvertToPerimeterItem().addActionListener(this);

			menu.getCopyTextItem().setActionCommand(COPY_TEXT);
			menu.getCopyTextItem().addActionListener(this);

			menu.getCopyNoteItem().setActionCommand(COPY_NOTE);
			menu.getCopyNoteItem().addActionListener(this);

			menu.getSendToBackItem().setActionCommand(MOVE_TO_BACK);
			menu.getSendToBackItem().addActionListener(this);

			menu.getBringToFrontItem().setActionCommand(MOVE_TO_FRONT);
			menu.getBringToFrontItem().addActionListener(this);

			menu.getBringForwardItem().setActionCommand(MOVE_FORWARD_1);
			menu.getBringForwardItem().addActionListener(this);

			menu.getSendBackwardsItem().setActionCommand(MOVE_BACK_1);
			menu.getSendBackwardsItem().addActionListener(this);

		}

		// Keep this handler as the last popup listener so it runs after the others.
		PopupMenuListener[] popupMenuListeners = menu.getPopupMenu().getPopupMenuListeners();
		// Removing and then re-adding moves this handler to the end of the listener array. The
		// check skips this when it is already last.
		if (popupMenuListeners != null && popupMenuListeners.length > 0
				&& popupMenuListeners[popupMenuListeners.length - 1] != this) {
			menu.getPopupMenu().removePopupMenuListener(this);
			menu.getPopupMenu().addPopupMenuListener(this);
		}

		return menu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection is read again on every click rather than cached from the visible phase.
		// Most branches call get(0) and so expect a non-empty selection.
		Vector<AnnotationWrapper> selection = (Vector) viewer.getSidebar().getSelection();

		if (e.getActionCommand() == PROPS) {
			// A single item, or two items where the first supports replies, opens that widget's
			// own dialog. The first element must then be an AnnotationCapable.
			if (selection.size() == 1 || (selection.size() == 2 && ((AbstractWidget) selection.get(0)).getAnnotation().supportsReply())) {
				AbstractWidget widget = (AbstractWidget) selection.get(0);
				AnnotationCapable ac = (AnnotationCapable) widget;
				ac.showDialog(SwingUtilities.windowForComponent(widget), true);
			} else {
				// Larger selections go to a host dialog that takes the whole selection when the
				// first widget offers one, and otherwise to openPropertiesDialog.
				AbstractWidget widget = (AbstractWidget) selection.get(0);

				if (widget instanceof PropertiesDialogHost) {
					PropertiesDialogHost propertiesDialogHost = (PropertiesDialogHost) widget;
					propertiesDialogHost.openDialog(SwingUtilities.windowForComponent(widget), true, selection);
				} else {
					openPropertiesDialog(selection);
				}
			}
		} else if (e.getActionCommand() == OPEN_NOTE) {
			// Default offset inside the widget. It is replaced by the recorded popup offset when
			// the menu was opened from a widget, so the note appears where the menu was; for
			// example, a widget at screen (100, 200) with the popup at (130, 260) gives (30, 60).
			Point loc = new Point(10, 10);
			if (getPopupInvoker() instanceof AbstractWidget && lastPopupLocation != null) {
				loc = lastPopupLocation;
			}

			((AbstractWidget) selection.get(0)).showPopupAt(loc.x, loc.y);
		} else if (e.getActionCommand() == COPY) {
			viewer.getSidebar().copySelection();
		} else if (e.getActionCommand() == PASTE) {
			viewer.pasteFromClipboard();
		} else if (e.getActionCommand() == CUT) {
			viewer.getSidebar().cutSelection();
		} else if (e.getActionCommand() == DELETE) {
			viewer.getSidebar().removeSelection();
		} else if (e.getActionCommand() == GROUP) {
			// The item's text was set by updateGroupItem. With the GROUP label, the target is
			// chosen in this order: the invoking annotation when the menu came from one; else the
			// tree row stored in the popup's "invoker" client property, where -1 means none; else
			// the first selected item. That target is passed to removeFromGroup.
			if (menu.getGroupItem().getText().equals(GROUP_LABEL)) {
				AnnotationWrapper widget = selection.get(0);

				if (getPopupInvoker() instanceof AnnotationWrapper) {
					widget = (AnnotationWrapper) getPopupInvoker();
				} else if (getPopupInvoker() instanceof CommentTree) {
					Object clientProperty = menu.getPopupMenu().getClientProperty("invoker"); //$NON-NLS-1$
					if (clientProperty instanceof Integer && ((Integer) clientProperty).intValue() != -1) {
						Object lastPathComponent = ((CommentTree) getPopupInvoker())
								.getPathForRow((Integer) clientProperty).getLastPathComponent();
						if (lastPathComponent instanceof DefaultMutableTreeNode) {
							Object userObject = ((DefaultMutableTreeNode) lastPathComponent).getUserObject();
							if (userObject instanceof PdfAnnotation) {
								widget = ((PdfAnnotation) userObject).getWrapper();
							}
						}
					}
				}

				viewer.getSidebar().removeFromGroup((AnnotationItem) widget);
			} else {
				viewer.getSidebar().ungroupSelection();
			}
		} else if (e.getActionCommand() == FLATTEN) {
			viewer.getSidebar().flattenSelection(null);
		} else if (e.getActionCommand() == RESET) {
			// Each field is reset separately, and a PDFException on one is swallowed so the rest
			// are still reset. Field actions run once after all resets.
			Vector<WidgetComponent> selected = (Vector) viewer.getSidebar().getSelection();
			for (int i = 0; i < selected.size(); i++) {
				try {
					selected.get(i).getWidgetModel().getField().resetAll();
				} catch (PDFException ex) {
				}
			}
			((PDFDocumentBase) viewer.getDocument()).runFieldActions(null);
		} else if (e.getActionCommand() == REVIEW) {
			// The item text is turned back into its untranslated status; text not found among the
			// labels gives "None".
			String status = mapLabelToValue(((JMenuItem) e.getSource()).getText(), REVIEW_STATUS_LABELS,
					REVIEW_STATUS_VALUES);
			viewer.getSidebar().applyStatus(REVIEW, status);
		} else if (e.getActionCommand() == MARKED) {
			String status = MARKED;
			// updateMarkedItems shows MARK_CHECKMARK_LABEL when any selected item is unmarked.
			// Clicking that label marks; any other text unmarks.
			if(!StringUtil.areEqual(((JMenuItem) e.getSource()).getText(), MARK_CHECKMARK_LABEL)){
				status = UNMARKED;
			}
			
			viewer.getSidebar().applyStatus(MARKED,status);
		} else if (e.getActionCommand() == "Align") {
			// Align items are matched by component name, and an unmatched name yields "None" as
			// the mode.
			String mode = mapLabelToValue(((Component) e.getSource()).getName(), ALIGN_LABELS, ALIGN_VALUES);
			viewer.getSidebar().alignSelection(mode);
		} else if (e.getActionCommand() == "Resize") {
			String mode = mapLabelToValue(((Component) e.getSource()).getName(), RESIZE_LABELS, RESIZE_VALUES);
			viewer.getSidebar().matchSize(mode);
		} else if( e.getActionCommand() == SOUND) {
			SoundTool sound = (SoundTool) selection.get(0);
			// The label set in updateSoundItem tells whether the sound was playing when the menu
			// opened.
			if(StringUtil.areEqual(menu.getPlaySoundItem().getText(), PLAY_SOUND_LABEL)){
				sound.playSound();
			} else {
				sound.stopSound();
			}
		} else if (e.getActionCommand() == OPEN_ATTACHMENT) {
			((FileAttachmentComponent) selection.get(0)).openAttachment();
		} else if (e.getActionCommand() == SAVE_ATTACHMENT) {
			((FileAttachmentComponent) selection.get(0)).saveAttachment();
		} else if (e.getActionCommand() == LINK_EDIT) {
			((LinkAnnotationView) getPopupInvoker()).editLink();
		} else if (e.getActionCommand() == CREATE_PERIMETER) {
			// Both perimeter commands pass the single selected polygon's annotation, with false
			// for create and true for convert. The cast holds because updatePerimeterItems shows
			// these items only for one PolygonAnnotationView.
			PolygonAnnotation pa = (PolygonAnnotation) ((PolygonAnnotationView) selection.get(0)).getAnnotation();
			viewer.getSidebar().convertPerimeter(pa, false);
		} else if (e.getActionCommand() == CONVERT_TO_PERIMETER) {
			PolygonAnnotation pa = (PolygonAnnotation) ((PolygonAnnotationView) selection.get(0)).getAnnotation();
			viewer.getSidebar().convertPerimeter(pa, true);
		} else if (e.getActionCommand() == COPY_TEXT) {
			viewer.getSidebar().copyFirstText();
		} else if (e.getActionCommand() == COPY_NOTE) {
			viewer.getSidebar().copyFieldValue();
		} else if (e.getActionCommand() == MOVE_TO_FRONT) {
			viewer.getSidebar().bringToFront();
		} else if (e.getActionCommand() == MOVE_TO_BACK) {
			viewer.getSidebar().sendToBack();
		} else if (e.getActionCommand() == MOVE_FORWARD_1) {
			// Moves the selection one step up (+1) or down (-1) in the z-order.
			viewer.getSidebar().moveZOrder(1);
		} else if (e.getActionCommand() == MOVE_BACK_1) {
			viewer.getSidebar().moveZOrder(-1);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Vector<AnnotationWrapper> selection = (Vector) viewer.getSidebar().getSelection();

		boolean isGroupingEnabled = selection.size() > 1;
		PdfAnnotation singleParent = viewer.getSidebar().findCommonParent();
		boolean hasSingleParent = (singleParent != null);

		boolean allEditable = viewer.getSidebar().isEditable();

		// The four flags change in one direction only: allEditable and allRegularAnnotations from
		// true to false, the other two from false to true. Once all have flipped, later items
		// cannot change them, so the loop stops.
		boolean allRegularAnnotations = true; // Optimistic
		boolean hasWidgets = false; // Pessimistic
		boolean hasLockedRedactions = false; // Pessimistic

		for (int i = 0; i < selection.size(); i++) {
			AbstractWidget widget = (AbstractWidget) selection.get(i);

			if (allEditable){
				// allEditable starts from the sidebar's own check and must also pass the
				// permission check for each annotation.
				allEditable = PermissionChecks.isAnnotationEditable(widget.getAnnotation(), viewer.getDocument());
			}
			
			if (allRegularAnnotations){
				allRegularAnnotations = !(widget.getAnnotation() instanceof CommentItem)
						&& !(widget.getAnnotation() instanceof RedactAnnotation);
			}
			
			if (!hasWidgets){
				hasWidgets = widget.getAnnotation() instanceof FieldWidget;
			}
			
			if (!hasLockedRedactions){
				// Set by any redaction for which isLocked returns false. isLocked here always
				// returns false, so any redaction sets it unless a subclass overrides isLocked.
				hasLockedRedactions = widget.getAnnotation() instanceof RedactAnnotation && !isLocked(widget);
			}
			
			// Early exit
			if (!allEditable && !allRegularAnnotations && hasWidgets && hasLockedRedactions){
				break;
			}
		}
		
		// With an empty selection no item is updated, and items keep their states from the
		// previous opening; only the separators are recomputed.
		if (selection.size() > 0) {
			updateOpenNoteItem(hasSingleParent, singleParent, selection, hasWidgets);

			updateMarkedItems(selection, hasWidgets);

			updateGroupItem(isGroupingEnabled, hasSingleParent, hasWidgets, hasLockedRedactions, allEditable);

			menu.getPasteItem().setEnabled(allEditable && viewer.canPasteClipboard());

			// Disable copy if comments or redactions are selected.
			menu.getCopyItem().setEnabled(allRegularAnnotations && allEditable);
			// Copy's enabled state is set just above; this call sets delete and cut.
			updateCopyCutItems(allEditable, allRegularAnnotations);

			updateFlattenItem(selection, allEditable, hasLockedRedactions);

			updateResetItem(selection);

			updateAlignMenu(selection, allEditable, hasLockedRedactions);

			updateOrderItems(hasWidgets, selection, allEditable);

			menu.getPropertiesItem().setEnabled(!hasLockedRedactions && viewer.getSidebar().canEditSelection(isGroupingEnabled));

			updateAttachmentItems(selection);

			updateSoundItem(selection);
			
			updatePerimeterItems(selection);
			
			// Copy Text replaces Copy, so exactly one of the two is visible. Copy Text shows only
			// for a single comment item.
			menu.getCopyTextItem().setVisible(selection.size() == 1 && ((AbstractWidget) selection.get(0)).getAnnotation() instanceof CommentItem); 
			
			menu.getCopyItem().setVisible(!menu.getCopyTextItem().isVisible());
			
			// Copy Note shows for a single selection whose annotation has non-empty contents.
			menu.getCopyNoteItem().setVisible(selection.size() == 1 && !StringUtil.isEmpty((Object) ((AbstractWidget) selection.get(0)).getAnnotation().getContents()));
		}

		// Separators are set after all item visibility so each follows the items of its group;
		// setting them earlier would use stale states.
		menu.getSeparatorA().setVisible(menu.getShowNoteItem().isVisible());
		menu.getSeparatorB().setVisible(menu.getStatusMenu().isVisible() || menu.getMarkCheckmarkItem().isVisible());
		menu.getSeparatorC().setVisible(menu.getGroupItem().isVisible());
		menu.getSeparatorD().setVisible(
				menu.getDeleteItem().isVisible() 
				|| menu.getFlattenItem().isVisible() || menu.getCopyItem().isVisible()
				|| menu.getPasteItem().isVisible() || menu.getCutItem().isVisible() || menu.getCopyTextItem().isVisible());
		menu.getSeparatorE().setVisible(menu.getAlignmentMenu().isVisible() || menu.getMoveMenu().isVisible());
		menu.getSeparatorF().setVisible(
				menu.getPropertiesItem().isVisible()
						&& (menu.getOpenAttachmentItem().isVisible()
								|| menu.getSaveAttachmentItem().isVisible() || menu.getPlaySoundItem().isVisible() || menu.getCreatePerimeterItem().isVisible()));

		// Applied after the general rules, so a locked form overrides the copy state set above
		// when form fields are selected.
		if (hasWidgets && viewer.getDocument().getAcroForm() != null && viewer.getDocument().getAcroForm().isLocked()) {
			menu.getCopyItem().setEnabled(false);
		}

		// Runs last so it overrides the checkmark, status and separator B states set above
		// whenever any button is selected.
		for (int i = 0; i < selection.size(); i++) {
			if (selection.get(i) instanceof ButtonWidget) {
				menu.getMarkCheckmarkItem().setVisible(false);
				menu.getStatusMenu().setVisible(false);
				menu.getSeparatorB().setVisible(false);
				break;
			}
		}
		
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Records the popup's position relative to the invoking widget, both in screen
		// coordinates, for OPEN_NOTE. Other invokers leave the previous value.
		if (getPopupInvoker() instanceof AbstractWidget) {
			Point aw = ((AbstractWidget) getPopupInvoker()).getLocationOnScreen();
			Point pop = menu.getPopupMenu().getLocationOnScreen();
			lastPopupLocation = new Point(pop.x - aw.x, pop.y - aw.y);
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Open Note is hidden for form fields, or when the common parent is an Annotation. A single
	 * item shows it only for an AbstractAnnotation that is neither an Annotation nor a
	 * FieldWidget. Several items always show it, enabled only when they share a parent.
	 */
	private void updateOpenNoteItem(boolean hasSingleParent, PdfAnnotation singleParent,
			Vector<AnnotationWrapper> selection, boolean hasWidgets) {
		if (hasWidgets || ((singleParent instanceof Annotation))) {
			menu.getShowNoteItem().setVisible(false);
		} else {
			if (selection.size() == 1) {
				PdfAnnotation annot = ((AbstractWidget) selection.get(0)).getAnnotation();

				if (annot instanceof Annotation || !(annot instanceof AbstractAnnotation) || annot instanceof FieldWidget) {
					menu.getShowNoteItem().setVisible(false);
				} else {
					menu.getShowNoteItem().setVisible(true);
					menu.getShowNoteItem().setEnabled(true);
				}

			} else {
				menu.getShowNoteItem().setVisible(true);
				menu.getShowNoteItem().setEnabled(hasSingleParent);
			}
		}
	}
	
	/**
	 * Hook for subclasses; this base version reports no widget as locked.
	 */
	protected boolean isLocked(AbstractWidget widget) {
		return false;
	}

	/**
	 * Visibility starts from the extra-features setting but is forced off when fewer than two
	 * items, any form field, or any flagged redaction is selected. With a common parent the item
	 * reads Ungroup and needs allUnlocked; otherwise it reads Group and needs canMarkAll. Both
	 * also need allEditable. The hidden case resets the text to Group.
	 */
	private void updateGroupItem(boolean isGroupingEnabled, boolean hasSingleParent, boolean hasWidgets,
			boolean hasLockedRedactions, boolean allEditable) {
		menu.getGroupItem().setVisible(AnnotationDefaults.isExtraEnabled());
		if (isGroupingEnabled && !hasWidgets && !hasLockedRedactions) {
			if (hasSingleParent) {
				menu.getGroupItem().setText(UNGROUP_LABEL);
				menu.getGroupItem().setEnabled(viewer.getSidebar().allUnlocked() && allEditable);

			} else {
				menu.getGroupItem().setText(GROUP_LABEL);
				menu.getGroupItem().setEnabled(viewer.getSidebar().canMarkAll() && allEditable);

			}

		} else {
			menu.getGroupItem().setText(GROUP_LABEL);
			menu.getGroupItem().setVisible(false);
		}
	}

	/**
	 * Delete and cut visibility follows the delete setting. Cut, like copy, is enabled only when
	 * every selected annotation is a regular one.
	 */
	private void updateCopyCutItems(boolean allEditable, boolean allRegularAnnotations) {
		menu.getDeleteItem().setVisible(AnnotationDefaults.isDeleteEnabled());
		menu.getDeleteItem().setEnabled(allEditable);
		menu.getCutItem().setVisible(AnnotationDefaults.isDeleteEnabled());
		menu.getCutItem().setEnabled(allRegularAnnotations && allEditable);
	}

	private void updateFlattenItem(Vector<AnnotationWrapper> selection, boolean allEditable, boolean hasLockedRedactions) {
		boolean hasException = false;

		// Buttons, attachments, sounds and fast-signature stamps block flatten. Because && binds
		// tighter than ||, isFastSignature applies only to the stamp test.
		for (int i = 0; i < selection.size(); i++) {
			if (selection.get(i) instanceof ButtonWidget || selection.get(i) instanceof FileAttachmentComponent || selection.get(i) instanceof SoundTool
					|| selection.get(i).getAnnotation() instanceof StampAnnotation
					&& ((StampAnnotation) selection.get(i).getAnnotation()).isFastSignature()) {
				hasException = true;
				break;
			}
		}

		menu.getFlattenItem().setVisible(AnnotationDefaults.isFlattenEnabled() && hasException == false);

		// Enabling also needs the document's change permission and no flagged redaction.
		menu.getFlattenItem().setEnabled(allEditable && viewer.getDocument().getPDFPermissions().isChangeDocumentAllowed(true) && !hasLockedRedactions);
	}

	private void updateResetItem(Vector selection) {
		boolean hasNonField = false;
		boolean allResetable = true;
		// Stops at the first item that is not a WidgetComponent. Otherwise allResetable turns
		// false at any widget that is not an ImageTool.
		for (int i = 0; i < selection.size(); i++) {
			if (!(selection.get(i) instanceof WidgetComponent)) {
				hasNonField = true;
				break;
			} else if (!(selection.get(i) instanceof ImageTool)) {
				allResetable = false;
			}
		}

		// Visible only when every item is a WidgetComponent and at least one is not an ImageTool.
		// For example, an image tool plus a text field shows it, while a lone image tool hides it.
		menu.getResetItem().setVisible(hasNonField == false && allResetable == false);
		menu.getResetItem().setEnabled(PermissionChecks.canFillFormFields(viewer.getDocument()));
	}

	private void updateAlignMenu(Vector<AnnotationWrapper> selection, boolean allEditable, boolean hasLockedRedactions) {
		boolean allOnSamePage = viewer.getSidebar().allOnSamePage();
		menu.getAlignmentMenu().setVisible(hasLockedRedactions == false && allOnSamePage && allEditable);
		// With exactly one item selected, every component except those at CENTER_ITEM_INDEX and
		// the next one is hidden, leaving only those two. With several items selected, all are
		// shown.
		for (int i = 0; i < menu.getAlignmentMenu().getMenuComponentCount(); i++){
			if(i != CENTER_ITEM_INDEX && i!= CENTER_ITEM_INDEX + 1){
				menu.getAlignmentMenu().getMenuComponent(i).setVisible(selection.size() != 1);
			}
		}
		
		// The item at DISTRIBUTE_H_INDEX and the next one need more than two selected items and a
		// visible menu.
		menu.getAlignmentMenu().getItem(DISTRIBUTE_H_INDEX).setEnabled(selection.size() > 2 && menu.getAlignmentMenu().isVisible());
		menu.getAlignmentMenu().getItem(DISTRIBUTE_H_INDEX + 1).setEnabled(selection.size() > 2 && menu.getAlignmentMenu().isVisible());
	}

	private void updateOrderItems(boolean hasWidgets, Vector<AnnotationWrapper> selection, boolean allEditable) {
		// Order commands are offered only when no form field is selected and every item is on one
		// page.
		menu.getMoveMenu().setVisible(!hasWidgets && selection.size() > 0 && viewer.getSidebar().allOnSamePage());

		if (menu.getMoveMenu().isVisible()) {
			try {
				// Positions are looked up in the page's annotation list. Send to back and
				// backwards are disabled when the last selected item sits at index selection size
				// minus one; for example, three selected with the last at index 2. Bring to front
				// and forward are disabled when the first selected item sits at list size minus
				// selection size; for example, ten annotations, three selected, first at index 7.
				// Any exception is swallowed, leaving the previous enabled states.
				Vector vAnnots = viewer.getDocument().getIPage(((AbstractWidget) selection.get(0)).getPageIndex()).getAnnotations();
				menu.getSendToBackItem().setEnabled(allEditable && vAnnots.indexOf(((AbstractWidget) selection.get(selection.size() - 1)).getAnnotation()) != selection.size()
						- 1);
				menu.getBringToFrontItem().setEnabled(allEditable && vAnnots.indexOf(((AbstractWidget) selection.get(0)).getAnnotation()) != vAnnots.size()
						- selection.size());
				menu.getSendBackwardsItem().setEnabled(allEditable && vAnnots.indexOf(((AbstractWidget) selection.get(selection.size() - 1)).getAnnotation()) != selection.size()
						- 1);
				menu.getBringForwardItem().setEnabled(allEditable && vAnnots.indexOf(((AbstractWidget) selection.get(0)).getAnnotation()) != vAnnots.size()
						- selection.size());
			} catch (Exception ex) {
			}
		}
	}

	private void updateAttachmentItems(Vector<AnnotationWrapper> selection) {

		boolean showAttachemnt = false;

		// Open and save always show together, and only for a single file attachment.
		if (selection.size() == 1 && selection.get(0) instanceof FileAttachmentComponent) {
			showAttachemnt = true;
		}

		menu.getOpenAttachmentItem().setVisible(showAttachemnt);
		menu.getSaveAttachmentItem().setVisible(showAttachemnt);
	}

	private void updateSoundItem(Vector<AnnotationWrapper> selection) {

		boolean showPlayStop = false;

		if (selection.size() == 1) {
			AnnotationWrapper wrapper = selection.get(0);
			if( wrapper instanceof SoundTool) {
				showPlayStop = true;

				// set label based on sound state
				if(((SoundTool) wrapper).getSoundPlayer().isConfirmed()) {
					menu.getPlaySoundItem().setText(STOP_SOUND_LABEL);
				} else {
					menu.getPlaySoundItem().setText(PLAY_SOUND_LABEL);
				}
			}
		}

		menu.getPlaySoundItem().setVisible(showPlayStop);
	}
	

	/** Set the $Marked and $Review menu items to match the selected comment.
	 * @param sel : active annotations selection */
	private void updateMarkedItems(Vector<AnnotationWrapper> sel, boolean hasWidgets) {

		// Hide when form fields are selected.
		if (hasWidgets) {
			// Returning early leaves the checkmark label and status checks from the previous
			// opening.
			menu.getMarkCheckmarkItem().setVisible(false);
			menu.getStatusMenu().setVisible(false);
			return;
		}

		menu.getMarkCheckmarkItem().setVisible(AnnotationDefaults.isReviewEnabled());
		menu.getStatusMenu().setVisible(AnnotationDefaults.isReviewEnabled());

		// Find the current review status.
		String checkValue = getReviewStatus((PdfAnnotation) sel.get(0).getAnnotation());
		// A disagreement sets checkValue to "", which matches no status value, so no status item
		// ends up checked.
		if (sel.size() > 1) {
			// When multiple items are selected then find the current review
			// status matching them all.
			for (int i = 1; i < sel.size(); ++i) {
				if (!checkValue.equals(getReviewStatus((PdfAnnotation) sel.get(i).getAnnotation()))) {
					checkValue = ""; //$NON-NLS-1$
					break;
				}
			}
		}

		// Find and update the matching menu item.
		Component[] subItems = menu.getStatusMenu().getMenuComponents();
		for (int i = 0; i < subItems.length; ++i) {
			JMenuItem jmi = (JMenuItem) subItems[i];
			// Each status item is checked when its mapped value equals the common status.
			String mapped = mapLabelToValue( jmi.getText(), REVIEW_STATUS_LABELS, REVIEW_STATUS_VALUES);
			jmi.setSelected(StringUtil.areEqual(mapped, checkValue));
		}

		// selected becomes true when any selected annotation is unmarked. Then the item offers to
		// mark; otherwise it offers to remove the mark.
		boolean selected = getMarkedStatus(((AbstractWidget) sel.get(0)).getAnnotation()).equals(UNMARKED);

		if(sel.size() > 1 && !selected){
			for(int i=1; i < sel.size(); i++){
				selected = getMarkedStatus(((AbstractWidget) sel.get(i)).getAnnotation()).equals(UNMARKED);
				if(selected){
					break;
				}
			}
		}

		if(selected){
			menu.getMarkCheckmarkItem().setText(MARK_CHECKMARK_LABEL);
		} else {
			menu.getMarkCheckmarkItem().setText(REMOVE_CHECKMARK_LABEL);
		}

	}

	/** Show the perimeter items when the single selected polygon is a dimension.
	 * @param selection : active annotations selection */
	private void updatePerimeterItems(Vector<AnnotationWrapper> selection) {
		boolean doShow = false;

		if (selection.size() == 1) {
			AnnotationWrapper aw = selection.get(0);
			if (aw instanceof PolygonAnnotationView) {
				// Shown only for one polygon view whose annotation is a dimension. The cast
				// expects the view to hold a PolygonAnnotation.
				doShow = ((PolygonAnnotation) ((PolygonAnnotationView) aw).getAnnotation()).isDimension();
			}
		}

		menu.getCreatePerimeterItem().setVisible(doShow);
		menu.getConvertToPerimeterItem().setVisible(doShow);
	}

	/** Obtain the marked status from the annotation.
	 * @param annot
	 * @return Marked status string. */
	private String getMarkedStatus(PdfAnnotation annot) {
		String status = UNMARKED;

		// The last child of type MARKED decides the state; with no such child the status is
		// UNMARKED.
		Vector<PdfAnnotation> vMarkedStatus = annot.getAnnotationsOfType(MARKED);
		if (vMarkedStatus != null && vMarkedStatus.size() > 0){
			status = ((IconAnnotation) vMarkedStatus.get(vMarkedStatus.size() - 1)).getState();
		}
		return status;
	}

	/** Obtain the review status from the annotation.
	 * @param annot
	 * @return Review status string. */
	private String getReviewStatus(PdfAnnotation annot) {
		String status = NONE;

		// Same rule for REVIEW children, defaulting to NONE.
		Vector<PdfAnnotation> vReviewStatus = annot.getAnnotationsOfType(REVIEW);
		if (vReviewStatus != null && vReviewStatus.size() > 0){
			status = ((IconAnnotation) vReviewStatus.get(vReviewStatus.size() - 1)).getState();
		}
		
		return status;
	}

	/**
	 * Linear search pairing labels[i] with values[i]. The first equal label wins, and no match
	 * returns NONE.
	 */
	private String mapLabelToValue(String label, String[] labels, String[] values) {

		for (int i = 0; i < labels.length; i++) {
			if (StringUtil.areEqual(label,labels[i])) {
				return values[i];
			}
		}

		return NONE;
	}

	/**
	 * The component the popup was last shown over. The menu must already be built.
	 */
	private Component getPopupInvoker() {
		return menu.getPopupMenu().getInvoker();
	}

	
	/**
	 * Hook for multi-selection properties. The dialog is owned by the window holding the first
	 * selected widget.
	 */
	protected void openPropertiesDialog(Vector<AnnotationWrapper> selection) {
		new AnnotationPropertiesDialog2().showDialog(SwingUtilities.windowForComponent((AbstractWidget) selection.get(0)), viewer, selection);	
	}

}

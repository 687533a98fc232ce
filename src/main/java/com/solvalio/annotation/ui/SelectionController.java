/*
 * Manages the annotation selection of a notes viewer and the actions that work on it: clipboard
 * copy and cut, removal, flattening, grouping and ungrouping, check and review states, keyboard
 * nudges, z-order, alignment, even spacing, size matching and Ctrl-drag duplication. Most actions
 * read the inherited selection, and selectionOrder whose first entry is the reference item for
 * alignment and size matching. They wrap their changes in undo commands that go to the viewer's
 * undo manager, either through perform or through addEdit once the changes are already applied.
 * Permission checks against the viewer's document decide whether copying, removing or editing
 * proceeds. The mouse handlers share the drag fields across press, drag and release, and release
 * resets them all.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.TextEditListener;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.n.undo.AddReplyCommand;
import com.solvalio.n.undo.AnnotationChangeEdit;
import com.solvalio.n.undo.ChangeAnnotationsCommand;
import com.solvalio.n.undo.DeleteAnnotationsEdit;
import com.solvalio.n.undo.GroupAnnotationsCommand;
import com.solvalio.n.undo.MoveObjectEdit;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.n.undo.EditAction;
import com.solvalio.n.undo.PageRectEdit;
import com.solvalio.n.undo.SetAuthorCommand;
import com.solvalio.n.undo.UngroupAnnotationsCommand;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.annotations.AnnotationItem;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.pdf.annotations.Signature2;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.HighlightAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation.AnnotationTransferable;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotations.view.AbstractSelectionController;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.FileAttachmentComponent;
import com.solvalio.pdf.action.LineWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.AnnotationList;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.util.LicenseValidator;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class SelectionController extends AbstractSelectionController implements TextEditListener {

	/**
	 * State names compared with the fromState and toState arguments; MARKED_STATE also serves as
	 * the state model for check marks in setMarked.
	 */
	private static final String MARKED_STATE = "Marked";
	private static final String UNMARKED_STATE = "Unmarked";
	
	/**
	 * Set on a shortcut-modified left press when Ctrl-drag copying is enabled, and cleared on
	 * release or as soon as a drag copy starts.
	 */
	private boolean dragPending = false;
	/**
	 * True once mouseDragged has started a copy, so the following release does not treat the
	 * gesture as a click that deselects.
	 */
	private boolean dragStarted = false;
	/**
	 * Records that the shortcut press landed on an item that was already selected, which lets a
	 * release with no drag toggle that item off.
	 */
	private boolean pressedOnItem = false;
	/**
	 * Kept locally and exposed through the overridden setEnabled and isEnabled.
	 */
	private boolean enabled = true;
	/**
	 * Screen location of the press. It is the origin both for the drag threshold and for the
	 * offset applied in startDrag, and it is null whenever no drag is pending.
	 */
	private Point pressPoint = null;
	
	/**
	 * Distance in screen pixels. For example, a press at (100,100) and a drag to (106,108) give a
	 * distance of exactly 10, so the copy starts.
	 */
	private static final int DRAG_THRESHOLD = 10;

	/**
	 * Create a new Selection Controller
	 * @param notesViewer the viewer whose annotations are selected
	 */
	public SelectionController(NotesViewer notesViewer) {
		super(notesViewer);
	}

	/**
	 * Puts copies of the selected annotations on the system clipboard. It returns false only when
	 * checkPermissions refuses. Otherwise it returns true, even if nothing was copied because the
	 * selection is empty or every copy came back null.
	 */
	public boolean copySelection(){
		// checkPermissions may itself place a comment item's text on the clipboard before
		// refusing, so an annotation copy never replaces that text.
		if (checkPermissions() == false){
			return false;
		}
		
		// A single item is transferred without center offsets. Copies of CommentItem annotations
		// are not put on the clipboard here.
		if (selection.size() == 1){
			PdfAnnotation []anns = new PdfAnnotation[selection.size()];

			PdfAnnotation origAnn = ((PdfAnnotation)(selection.get(0).getAnnotation()));
			PdfAnnotation ann = origAnn.copy();

			if (ann != null && !(ann instanceof CommentItem)) {
				anns[0] = ann;

				AnnotationTransferable at = new AnnotationTransferable(anns, null);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(at, null);
			}
		} else if (selection.size() > 1){
			PdfAnnotation firstAnn = (PdfAnnotation)selection.get(0).getAnnotation();

			// Builds the union of all selected rectangles, starting from the first one. Rectangles
			// (0,0,10,10) and (20,0,10,30) give min (0,0) and max (30,30).
			double minX = firstAnn.getRectangle().getX();
			double minY = firstAnn.getRectangle().getY();
			double maxX = firstAnn.getRectangle().getX() + firstAnn.getRectangle().getWidth();
			double maxY = firstAnn.getRectangle().getY() + firstAnn.getRectangle().getHeight();

			for (int i=1; i<selection.size(); i++){
				PdfAnnotation ann = (PdfAnnotation)selection.get(i).getAnnotation();

				minX = Math.min(ann.getRectangle().getX(), minX);
				minY = Math.min(ann.getRectangle().getY(), minY);
				maxX = Math.max(ann.getRectangle().getX() + ann.getRectangle().getWidth(), maxX);
				maxY = Math.max(ann.getRectangle().getY() + ann.getRectangle().getHeight(), maxY);
			}

			// Center of the union box; with the example above it is (15,15).
			Point2D.Double center = new Point2D.Double((minX + maxX)/2, (minY + maxY)/2);

			// Both arrays are sized to the selection but filled compactly through successCount, so
			// a copy that returns null leaves no gap.
			PdfAnnotation []anns = new PdfAnnotation[selection.size()];
			Point2D.Double []centerDeltas = new Point2D.Double[selection.size()];
			int successCount = 0;
			for (int i=0; i<selection.size(); i++){
				PdfAnnotation origAnn = ((PdfAnnotation)(selection.get(i).getAnnotation()));
				PdfAnnotation ann = origAnn.copy();

				// With the example box, a copy whose rectangle is (20,0,10,30) has center (25,15)
				// and stores the offset (10,0).
				if(ann != null){
					//Store the delta from the center of the ann to the center of the bounding box
					Point2D.Double delta = new Point2D.Double(ann.getRectangle().getCenterX() - center.getX(),
							ann.getRectangle().getCenterY() - center.getY());

					anns[successCount] = ann;
					centerDeltas[successCount] = delta;

					successCount++;
				}
			}

			// Trims both arrays to the number of successful copies so the annotations and their
			// offsets stay paired index for index.
			if (successCount > 0){
				if(successCount < anns.length){
					anns = Arrays.copyOf(anns, successCount);
				}
				if(successCount < centerDeltas.length){
					centerDeltas = Arrays.copyOf(centerDeltas, successCount);
				}
				
				AnnotationTransferable at = new AnnotationTransferable(anns, centerDeltas);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(at, null);
			}
			
			// True is returned even when no copy succeeded.
			return true;
		} 
		
		return true;
	}

	/**
	 * The removal runs only if the copy was allowed. It goes through removeItems with cut false,
	 * so the undo entry keeps the delete edit's default name.
	 */
	public void cutSelection(){
		if (copySelection())
			removeSelectionAndRecord(true);
	}
	
	/**
	 * First copies then removes the existing selection.
	 * 
	 * @return true unless an item could not be removed
	 */
	public boolean copyAndRemove(){
		// The copy result is ignored, so removal goes ahead even when copying was refused.
		copySelection();
		return removeSelection();
	}
	
	public boolean removeSelection(){
		return removeItems(false, false);
	}

	public boolean removeSelectionAndRecord(boolean record){
		return removeItems(false, record);
	}

	/**
	 * Checks every selected item before any change is made. The first item that may not be edited
	 * makes it return false with nothing removed. On success every item is deleted in one
	 * DeleteAnnotationsEdit, which forms a single undo step, and the selection is cleared. An
	 * empty selection returns true.
	 */
	private boolean removeItems(boolean cut, boolean record){
		if (selection.size() > 0){
			Vector<com.solvalio.pdf.annotations.Annotation> objects = new Vector<com.solvalio.pdf.annotations.Annotation>();
			// Kept parallel to objects, so entry i holds the page of the i-th annotation.
			Vector<Integer> pageIndexes = new Vector<Integer>();

			for (int i = 0; i<selection.size(); i++){
				AbstractWidget c = (AbstractWidget)selection.get(i);
				// Permission is checked for every item, whether deleting or cutting.
				if (PermissionChecks.isAnnotationEditable(c.getAnnotation(), viewer.getDocument()) == false)
					return false;
				objects.add(c.getAnnotation());
				pageIndexes.add(Integer.valueOf(c.getPageIndex()));
			}
			
			DeleteAnnotationsEdit caf = new DeleteAnnotationsEdit(objects, viewer, pageIndexes);
			// The cut flag only renames the undo entry to the translated "Cut".
			if (cut)
				caf.setName(Messages.translator.getString("Cut"));
			// A failed delete is reported, yet the selection is still cleared and true is
			// returned.
			try {
				viewer.getUndoManager().perform(caf);
			} catch (PDFException e) {
				reportError(caf.getName(), e);
			}

			clearSelection();
			return true;
		}
		
		return true;
	}

	/**
	 * Report an exception that occurred working with an Annotation
	 * @param title the title of the error dialog
	 * @param e the exception to report
	 */
	protected void reportError(String title, PDFException e) {
		// The trace is printed before the dialog opens; the dialog is parented on the viewer.
		e.printStackTrace();
		MessageDialog2.showErrorWithException(viewer, title, e.getMessage(), e);
	}

	/**
	 * Flattens each selected annotation into its page when the document allows it. Form fields
	 * need the fill-forms permission and all other annotations need the modify-annotations
	 * permission. Items on pages other than PdfPage are skipped. When posFocItem is given it leads
	 * the repaint list and changes the undo name to the "AddAnnotation" message with "Content".
	 * Flattening any form field wipes the whole undo history afterwards.
	 */
	public void flattenSelection(Annotation posFocItem) {
		if (selection.size() > 0){
			// The focused item is remembered before the selection is cleared, so it can be
			// selected again at the end.
			AnnotationItem focItm = getFocusedItem(true);

			// A snapshot serves both as the list to iterate and, at the end, to tell whether the
			// focused item was among those flattened.
			Vector<AnnotationItem> selectionCopy = new Vector<AnnotationItem>(selection);
			// have to do this first because we move annotations
			for (int i = 0; i < viewer.getPageCount(); i++){
				((PageComponent)viewer.getPageView(i + 1)).commitEdits();
			}

			Vector<Annotation> anns = new Vector<Annotation>();
			Vector<JComponent> parents = new Vector<JComponent>();
			
			boolean widgetDeleted = false;
			
			if (posFocItem != null){
				anns.add(posFocItem);
			}
			
			for (AnnotationItem item : selectionCopy){
				AbstractWidget itm = (AbstractWidget)item;
				// Chooses the permission by kind: FormField annotations need fill-form rights, and
				// everything else needs modify-annotation rights. Items that fail are skipped
				// quietly.
				if (((itm.getAnnotation() instanceof FormField) && 
					PermissionChecks.canFillFormFields(viewer.getDocument())) ||
					(!(itm.getAnnotation() instanceof FormField) &&
					PermissionChecks.canModifyAnnots(viewer.getDocument()))){
					if (itm.getPage() instanceof PdfPage){
						try {
							// The parent is taken before flattening and is paired, in parents,
							// with the annotation that flattenAnnotation returns, for the repaint
							// command.
							JComponent p = (JComponent)itm.getParent();
							if (itm instanceof WidgetComponent){
								((PdfPage)itm.getPage()).flattenField((FormField) itm.getAnnotation());
								widgetDeleted = true; // just need to know one was deleted.
							} else {
								// A null result means there is nothing to record for this item.
								Annotation ann = ((PdfPage)itm.getPage()).flattenAnnotation(itm.getAnnotation());
								if (ann != null){
									anns.add(ann);
									parents.add(p);
								}
							}
						} catch (PDFException e) {
							// A failure is shown for the item concerned, and the loop goes on with
							// the remaining items.
							MessageDialog2.showErrorWithException(itm, NoteLabels.translator.get("Flatten"), e.getMessage(), e);
						}
					} 
				}
			}
			
			// The repaint command is recorded with addEdit after the flattening has already
			// happened.
			if (anns.size() > 0){
				Annotation rc = new RepaintCommand(new AnnotationList(anns), parents);
				rc.setName(posFocItem == null ? NoteLabels.translator.get("Flatten") :
					MessageFormat.format(NoteLabels.translator.get("AddAnnotation"), Messages.translator.getString("Content")));
				viewer.getUndoManager().addEdit(rc);
			}
			
			// This also discards the repaint entry that was just added.
			if (widgetDeleted)
				viewer.getUndoManager().discardAllEdits();
			
			clearSelection();
			
			// The focus is restored only if the focused item survived, that is, it was not part of
			// the flattened selection.
			if (focItm != null && !selectionCopy.contains(focItm))
				select(focItm);
		}
	}

	/**
	 * This will remove the passed in component from the selection 
	 * and create a new GroupAnnotation with the rest of the
	 * selection.
	 * @param comp Component that needs to be removed from selection and
	 * not be added to the GroupAnnotation.
	 */
	public void removeFromGroup(AnnotationItem comp) {
		// Does nothing unless at least two items are selected and comp is one of them. The rest of
		// the selection, compared by identity, goes into newSelection.
		if (selection.size() > 1 && selection.contains(comp)){
			//selection needs to be more than one, selection needs to contain comp
			Vector<AnnotationItem> newSelection = new Vector<AnnotationItem>();
			for (int i=0; i<selection.size(); i++){
				if (selection.get(i) != comp)
					newSelection.add(selection.get(i));
			}

			// Runs through perform, so it is undoable; the active layer is passed along.
			GroupAnnotationsCommand gac = new GroupAnnotationsCommand((AbstractWidget)comp, newSelection, viewer, layer);
			try {
				viewer.getUndoManager().perform(gac);
			} catch (PDFException e) {
				reportError(gac.getName(), e);
			}
		}
	}

	/**
	 * Returns whether or not you can change the status of all the selected
	 * annotations.
	 * Can all the comments inside the group annotation be checkmarked on the same page?
	 * @return true if all the comments inside the group can be checkmarked
	 */
	public boolean canMarkAll() {
		// True only when at least two items are selected, all are on one page, all are
		// AbstractAnnotation instances and none is locked. An empty or single selection gives
		// false.
		Vector<AnnotationItem> allComps = getSelectedItems();
		boolean canMark = false;

		if (allComps.size() > 1){
			int pageIndex = allComps.get(0).getPageIndex();
			for (int i=0; i<allComps.size(); i++){
				if (pageIndex != allComps.get(i).getPageIndex())
					return false;
				
				if (allComps.get(i).getAnnotation() instanceof AbstractAnnotation == false)
					return false;
				
				if (((PdfAnnotation)allComps.get(i).getAnnotation()).isLocked())
					return false;
			}
			canMark = true;
		}

		return canMark;
	}

	/**
	 * Are all the selected comments on the same page?
	 * @return true if all the selected comments are on the same page
	 */
	public boolean allOnSamePage() {
		// An empty or single selection counts as being on one page. The loop starts at index 0,
		// and comparing the first item with itself never fails.
		Vector<AnnotationItem> allComps = getSelectedItems();
		boolean onSamePage = true;

		if (allComps.size() > 1){
			int pageIndex = allComps.get(0).getPageIndex();
			for (int i=0; i<allComps.size(); i++){
				if (pageIndex != allComps.get(i).getPageIndex())
					return false;
			}
		}

		return onSamePage;
	}

	/**
	 * Return whether or not all the selected annotations can be edited at once.
	 * @param showAll whether the selected annotations are to be checked at all
	 * @return true if all the selected annotations can be edited at once.
	 */
	public boolean canEditSelection(boolean showAll) {
		//Groups are being selected and dialogs enabled/disabled depending on the group type
		if (showAll == false) {
			return true;
		}
		
		Vector<AnnotationItem> anns = getSelectedItems();
		
		// Two items whose first is locked are accepted without any further checks.
		if (anns.size() == 2 && ((PdfAnnotation)anns.get(0).getAnnotation()).isLocked()){
			return true;
		}
		
		// From here on at least one item must be selected, because get(0) is called directly.
		AnnotationItem base = anns.get(0);
		// Since showAll is true here, !showAll evaluates to false. The base item is rejected if it
		// is a redaction, which canEditRedactions forbids, or if it is not one of the four listed
		// kinds.
		if (base.getAnnotation() instanceof RedactAnnotation && !canEditRedactions() ||
			!(base.getAnnotation() instanceof AbstractAnnotation || base.getAnnotation() instanceof FieldWidget ||
				base.getAnnotation() instanceof SoundAnnotation || base.getAnnotation() instanceof LinkAnnotation2))
			return !showAll;
		
		// Every other item must be of the same widget kind as the base and must not be a
		// redaction. An AbstractAnnotation base also needs AbstractAnnotation partners.
		for (int i=1; i<anns.size(); i++){
			if (anns.get(i).getAnnotation() instanceof RedactAnnotation && !canEditRedactions())
				return !showAll;
			if (base instanceof WidgetComponent && !(anns.get(i) instanceof WidgetComponent))
				return !showAll;
			if (base instanceof LineWidget && !(anns.get(i) instanceof LineWidget))
				return !showAll;
			if (base instanceof FileAttachmentComponent && !(anns.get(i) instanceof FileAttachmentComponent))
				return !showAll;
			if (base.getAnnotation() instanceof AbstractAnnotation && anns.get(i).getAnnotation() instanceof AbstractAnnotation == false)
				return !showAll;
		}

		return true;
	}
	
	/**
	 * By default can't edit redactions
	 * @return false
	 */
	public boolean canEditRedactions() {
		// A constant false, so with showAll true any selection that contains a RedactAnnotation
		// cannot be edited as a group.
		return false;
	}
	
	/**
	 * Return true if all the selected annotations are unlocked.
	 * @return true if all the selected annotations are unlocked.
	 */
	public boolean allUnlocked() {
		// An empty selection gives true. The loop does not stop early, but the result is the same.
		Vector<AnnotationItem> allComps = getSelectedItems();
		boolean allUnlocked = true;
		for (int i=0; i<allComps.size(); i++) {
			if (((PdfAnnotation)(allComps.get(i)).getAnnotation()).isLocked())
				allUnlocked = false;
		}

		return allUnlocked ;
	}

	
	/**
	 * Ungroup the selected replies from the selected annotation that has no parent.
	 */
	public void ungroupSelection() {
		// Items that have a parent annotation are the replies to ungroup. A top-level item becomes
		// removed. If several are top-level, the last one wins, and if none is, removed stays
		// null.
		if (selection.size() > 0) {
			Vector<AnnotationItem> items = new Vector<AnnotationItem>();
			AbstractWidget removed = null;
			for (int i = 0; i < selection.size(); i++) {
				if (((PdfAnnotation)selection.get(i).getAnnotation()).getParentAnnotation() != null) {
					items.add(selection.get(i));
				} else {
					removed = (AbstractWidget)selection.get(i);
				}
			}
			
			// Performed as one undoable command built with the current layer.
			UngroupAnnotationsCommand uaf = new UngroupAnnotationsCommand(removed, items, viewer, layer);
			try {
				viewer.getUndoManager().perform(uaf);
			} catch (PDFException e) {
				reportError(uaf.getName(), e);
			}
		}
	}

	
	/**
	 * If all the items in selection are comments, are all of their parents the same?
	 * If yes, return the parent.
	 * @return parentComment
	 */
	public PdfAnnotation findCommonParent() {
		// Returns null for an empty or single selection. The first item picks the candidate
		// parent: the item itself if it is top-level, otherwise its parent. The candidate must
		// have replies, and each selected item must be either the candidate or one of those
		// replies. For a parent P with replies R1 and R2, the selection [R1, P] yields P, while
		// [R1, Q] with another top-level Q yields null.
		PdfAnnotation parentComment = null;
		if (selection.size() > 1){
			PdfAnnotation one = (PdfAnnotation)selection.get(0).getAnnotation();
			Vector<PdfAnnotation> allComments = null;
			if (one.getParentAnnotation() == null){
				allComments = one.getReplies();
				parentComment = one;
			} else {
				parentComment = one.getParentAnnotation();
				if (parentComment != null)
					allComments = parentComment.getReplies();
			}

			if (allComments == null || allComments.size() == 0)
				return null;

			for (int i=0; i<selection.size(); i++){
				PdfAnnotation nextAnn = ((AbstractWidget)selection.get(i)).getAnnotation();

				if (nextAnn.getParentAnnotation() == null){
					//This annotation has to be the parent comment
					if (nextAnn != parentComment)
						return null;
				} else if (!allComments.contains(nextAnn)){
					return null;
				}
			}
		}
		
		return parentComment;
	}	
	
	/**
	 * Apply the new state to the annotation
	 * @param a the annotation whose state changes
	 * @param fromState the state model
	 * @param toState the new state
	 * @param page the page of the annotation
	 */
	public void applyState(PdfAnnotation a, String fromState, String toState, PdfPage page) {
		// Does nothing without the modify-annotations permission. A check mark that already exists
		// is updated in place through SetAuthorCommand. In every other case a new hidden,
		// non-printing IconAnnotation carrying the state model is added through
		// AnnotationChangeEdit. Review states therefore always add a new state annotation.
		if (PermissionChecks.canModifyAnnots(viewer.getDocument())) {
			String message = null;
			AnnotationChangeEdit editCommand = null;
			try {
				
				editCommand = null;
				// A result of getLatestOfType that is the annotation itself counts as having no
				// existing state of that model.
				if (MARKED_STATE.equals(fromState) && a.getLatestOfType(fromState) != a) {
					//Check if there is another state available already.
					IconAnnotation currState = ((IconAnnotation)a.getLatestOfType(fromState));

					//Update the modification time
					Calendar cal = Calendar.getInstance();
					// Milliseconds are zeroed, so the modified date holds whole seconds.
					cal.set(Calendar.MILLISECOND, 0);
					Date date = cal.getTime();
					currState.setModifiedDate(date);

					//Replace the state
					SetAuthorCommand sac = new SetAuthorCommand(currState, toState, viewer, page.getPageIndex());
					
					// Any toState other than Marked or Unmarked leaves the command's own name in
					// place.
					if (MARKED_STATE.equals(toState)) {
						message = NoteLabels.translator.get("MarkwithCheckmark");
						sac.setName(message);	
					} else if (UNMARKED_STATE.equals(toState)) {
						message = NoteLabels.translator.get("RemoveCheckmark");
						sac.setName(message);
					}

					viewer.getUndoManager().perform(sac);
				} else {
					//There was no state annotation, have to create it.
					IconAnnotation newState = new IconAnnotation(0.0, ((ProcessDocument)viewer.getDocument()).getResources());

					newState.setHidden(true);
					newState.setStateModel(fromState);
					newState.setPrintable(false);

					Vector<com.solvalio.pdf.annotations.Annotation> anns = new Vector<com.solvalio.pdf.annotations.Annotation>();
					anns.add(newState);

					editCommand = new AnnotationChangeEdit(
							anns, 
							viewer, page.getPageIndex(), true, a, fromState, toState);
					// The name here depends on fromState. Any Marked-model change that creates a
					// state is named "MarkwithCheckmark", and every other model gets "Status".
					if (MARKED_STATE.equals(fromState)) {
						message = NoteLabels.translator.get("MarkwithCheckmark");
						editCommand.setName(message);	
					} else {
						message = NoteLabels.translator.get("Status");
						editCommand.setName(message);						
					}
					viewer.getUndoManager().perform(editCommand);
				}				
			} catch (PDFException e) {
				e.printStackTrace();
				// If the failure happens before a name was chosen, "Status" is the dialog title.
				MessageDialog2.showErrorWithException(viewer, message == null ? NoteLabels.translator.get("Status") : message, e.getMessage(), e);
			}
		}	
	}
	
	/**
	 * Apply the state to all the selected items.
	 * @param fromState the state model
	 * @param toState the new state
	 */
	public void applyStatus(String fromState, String toState) {
		// Same decision as applyState but for every selected item. It works on a snapshot, and all
		// the changes are collected into one AnnotationList, so the whole batch undoes in a single
		// step. The permission and type checks run per item, and items that fail add no edit. The
		// list is performed even if it is empty.
		Vector<AnnotationItem> selectionCopy = new Vector<AnnotationItem>();
		for (int i=0; i<selection.size(); i++){
			selectionCopy.add(selection.get(i));
		}

		Vector<Annotation> edits = new Vector<Annotation>();
		for (int i=0; i<selectionCopy.size(); i++){
			AbstractWidget c = (AbstractWidget)selectionCopy.get(i);

			if (PermissionChecks.canModifyAnnots(viewer.getDocument()) && 
				c.getAnnotation() instanceof PdfAnnotation &&
				c.getPage() instanceof PdfPage){
				PdfPage page = (PdfPage)c.getPage();

				Annotation change = null;
				// An existing check mark is reused only for the Marked model; every other case
				// creates a new hidden state annotation.
				if (MARKED_STATE.equals(fromState) && c.getAnnotation().getLatestOfType(fromState) != c.getAnnotation()) {
					//Check if there is another state available already.
					IconAnnotation currState = ((IconAnnotation)c.getAnnotation().getLatestOfType(fromState));

					//Update the modification time
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MILLISECOND, 0);
					Date date = cal.getTime();
					currState.setModifiedDate(date);

					//Replace the state
					change = new SetAuthorCommand(currState, toState, viewer, page.getPageIndex());
				} else {
					//There was no state annotation, have to create it.
					IconAnnotation newState = new IconAnnotation(0.0, ((ProcessDocument)viewer.getDocument()).getResources());

					newState.setHidden(true);
					newState.setStateModel(fromState);
					newState.setPrintable(false);

					Vector<com.solvalio.pdf.annotations.Annotation> anns = new Vector<com.solvalio.pdf.annotations.Annotation>();
					anns.add(newState);

					change = new AnnotationChangeEdit(
							anns, 
							viewer, page.getPageIndex(), true, c.getAnnotation(), fromState, toState);
				}
				if (change != null)
					edits.add(change);
			}
		}

		// The batch is named after toState, unlike applyState, which names the new-state case
		// after fromState.
		AnnotationList superEdit = new AnnotationList(edits);
		if (MARKED_STATE.equals(toState))
			superEdit.setName(NoteLabels.translator.get("MarkwithCheckmark"));	
		else if (UNMARKED_STATE.equals(toState))
			superEdit.setName(NoteLabels.translator.get("RemoveCheckmark"));
		else
			superEdit.setName(NoteLabels.translator.get("Status"));
		try {
			viewer.getUndoManager().perform(superEdit);
		} catch (PDFException e) {
			MessageDialog2.showErrorWithException(viewer, superEdit.getName(), e.getMessage(), e);
		}
	}			
	/**
	 * Move the item in the current annotation component selection
	 * @param dx horizontal distance
	 * @param dy vertical distance
	 * @param finished true if this was the end of the movement, false if it
	 * is in progress.
	 * @param start the item the move started on, or null
	 * @return the amount we would like to try to move 
	 */
	public Point moveSelection(int dx, int dy, boolean finished, AbstractWidget start){
		// Returns the displacement that was actually applied. When moving is disabled, it returns
		// (0,0) whenever start is non-null or is not part of the selection.
		if (!isMoveEnabled() && (start != null || selection.contains(start) == false)){
			return new Point(0,0);
		}

		// Clamps the request to the most restrictive limit reported by any item, taking over that
		// item's signed value. For example, dx 20 with items allowing 20 and 5 becomes 5.
		for (int i = 0; i < selection.size(); i++){
			int[] res = ((AbstractWidget)selection.get(i)).limitMove(dx, dy);
			if (Math.abs(res[0]) < Math.abs(dx))
				dx = res[0];
			if (Math.abs(res[1]) < Math.abs(dy))
				dy = res[1];
		}

		// Finished moves, which are the keyboard nudges, accumulate in one pending timer. Each
		// nudge restarts the 500 ms delay. When the timer fires, the summed offset is recorded as
		// one ChangeAnnotationsCommand through addEdit, because the items have already been moved
		// by movePoints.
		if (finished){
			if (nudgeTimer == null){
				nudgeTimer = new DelayedNudgeTimer(500, new ActionListener(){

					@Override
					public void actionPerformed(ActionEvent event) {
						Vector<Annotation> edits = new Vector<Annotation>();
						if (selection.size() > 0) {
							// A move is recorded only if at least one selected item is unlocked
							// and is not a TextMarkupAnnotation.
							boolean change = false;
							for (int i=0; i<selection.size(); i++) {
								if (!(selection.get(i) instanceof TextMarkupAnnotation) && !((PdfAnnotation)selection.get(i).getAnnotation()).isLocked()) {
									change = true;
									break;
								}
							}
							if (change)
								edits.add(new ChangeAnnotationsCommand((Vector<AnnotationItem>)selection.clone(), nudgeTimer.dx, nudgeTimer.dy, viewer));
						}

						if (edits.size() > 0){
							AnnotationList superEdit = new AnnotationList(edits);
							viewer.getUndoManager().addEdit(superEdit);
						}

						// Clearing the field means the next nudge creates a fresh timer whose
						// totals start at zero.
						nudgeTimer = null;
					}

				});

			}
			nudgeTimer.nudge(dx, dy);
		}

		// The drag origin moves first. Its real displacement, measured from the change in its
		// location and truncated to int, is then applied to the other items, so the whole
		// selection moves by the same amount. If the origin did not move, nothing else moves
		// either.
		if (start instanceof AnnotationCapable){
			Point p = start.getLocation();
			((AnnotationCapable)start).movePoints(dx, dy);
			dx = (int)(start.getLocation().getX() - p.getX());
			dy = (int)(start.getLocation().getY() - p.getY());
			if (dx == 0 && dy == 0)
				return new Point(0,0);

			start.repaint();
		}
		// The start item is skipped because it has already been moved.
		for (int i=0; i<selection.size(); i++){
			AbstractWidget next = (AbstractWidget)selection.get(i);
			if (next != start && next instanceof AnnotationCapable){
				((AnnotationCapable)next).movePoints(dx, dy);
				next.repaint();
			}
		}

		return new Point(dx, dy);
	}

	/**
	 * Null while no nudge burst is pending; the timer's listener sets it back to null when it
	 * fires.
	 */
	private DelayedNudgeTimer nudgeTimer;

	/**
	 * Collects nudges and records them as a single undoable move once they stop.
	 */
	private class DelayedNudgeTimer extends Timer {
		/**
		 * Runs only once, so it fires a single time after the last restart.
		 */
		public DelayedNudgeTimer(int delay, ActionListener listener) {
			super(delay, listener);
			setRepeats(false);
		}

		/**
		 * Running totals of the burst's nudges, starting from zero for each new timer.
		 */
		private int dx;
		private int dy;
		/**
		 * Three right-arrow presses of 1 pixel each within the delay give dx 3 and one undo entry,
		 * 500 ms after the last press.
		 */
		private void nudge(int nudgeX, int nudgeY){
			dx += nudgeX;
			dy += nudgeY;
			restart();
		}
	}

	/**
	 * Holding Shift moves 20 pixels per press, otherwise 1. Negative y moves up in screen
	 * coordinates. Each nudge is marked finished, so it is recorded through the nudge timer, and
	 * no start item is given.
	 */
	private void nudgeWithKeys(KeyEvent key){
		int inc;
		if (key.isShiftDown())
			inc = 20;
		else
			inc = 1;

		if (key.getKeyCode() == KeyEvent.VK_UP){
			moveSelection(0, -inc, true, null);
		}else if (key.getKeyCode() == KeyEvent.VK_LEFT){
			moveSelection(-inc, 0, true, null);
		}else if (key.getKeyCode() == KeyEvent.VK_RIGHT){
			moveSelection(inc, 0, true, null);
		}else if (key.getKeyCode() == KeyEvent.VK_DOWN){
			moveSelection(0, inc, true, null);
		}
	}

	/**
	 * An empty selection counts as not editable, so arrow keys then do nothing here.
	 */
	private boolean allEditable(){
		if (selection.size() > 0){
			for (int i=0; i<selection.size(); i++){
				if (!PermissionChecks.isAnnotationEditable(((AbstractWidget)selection.get(i)).getAnnotation(), viewer.getDocument())){
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Arrow keys without Ctrl or Alt nudge the selection only when every item may be edited.
		// Otherwise the event is neither consumed nor passed to the superclass.
		if (isArrowKey(e)){
			if (allEditable()){
				nudgeWithKeys(e);
				e.consume();
			}
		} else {
			// The modifiers must equal the menu shortcut mask exactly, so the shortcut plus Shift
			// does not copy.
			if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() &&
					e.getKeyCode() == KeyEvent.VK_C){
				copySelection();
				e.consume();
			} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() &&
					e.getKeyCode() == KeyEvent.VK_X && AnnotationDefaults.isDeleteEnabled()){
				cutSelection();
				e.consume();
			} else if (e.isControlDown() && e.isShiftDown() &&
					e.getKeyCode() == KeyEvent.VK_UP){
				viewer.getSidebar().bringToFront();
				e.consume();
			} else if (e.isControlDown() && e.isShiftDown() &&
					e.getKeyCode() == KeyEvent.VK_DOWN){
				viewer.getSidebar().sendToBack();
				e.consume();
			} else if (e.isControlDown() &&
					e.getKeyCode() == KeyEvent.VK_UP){
				viewer.getSidebar().moveZOrder(1);
				e.consume();
			} else if (e.isControlDown() &&
					e.getKeyCode() == KeyEvent.VK_DOWN){
				viewer.getSidebar().moveZOrder(-1);
				e.consume();
			} else if (AnnotationDefaults.isDeleteEnabled() && (e.getKeyCode() == KeyEvent.VK_DELETE || 
					e.getKeyCode() == KeyEvent.VK_BACK_SPACE)){
				removeSelectionAndRecord(false);
				e.consume();
			} else {
				// Any key not handled above falls through to the superclass.
				super.keyPressed(e);
			}
		}
	}

	private boolean isArrowKey(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean arrowOrOther = (keyCode == KeyEvent.VK_UP 
				|| keyCode == KeyEvent.VK_DOWN
				|| keyCode == KeyEvent.VK_RIGHT 
				|| keyCode == KeyEvent.VK_LEFT);
		// Ctrl or Alt with an arrow is excluded, so those combinations reach the z-order branches
		// in keyPressed.
		return (arrowOrOther && !e.isControlDown() && !e.isAltDown());
	}

	/**
	 * Returns true for an empty selection. For each item it needs the text-extraction permission,
	 * plus the form-edit permission for form fields. A CommentItem stops the scan with false after
	 * putting its ink text on the clipboard when the item has a page. A redaction, or a field
	 * widget while the AcroForm is locked, also stops the scan with false.
	 */
	private boolean checkPermissions(){
		boolean can = true;
		for (int i=0; i<selection.size(); i++){
			PdfAnnotation a = ((AbstractWidget)selection.get(i)).getAnnotation();

			if (!PermissionChecks.checkExtractText(viewer.getDocument(), viewer))
				return false;

			if (a instanceof FormField){
				if (!PermissionChecks.checkEditFormFields(viewer.getDocument(), viewer))
					return false;
			}
			if (a instanceof CommentItem){
				can = false;
				try{
					// copy the value to the clipboard
					AbstractWidget c = (AbstractWidget)selection.get(i);
					if (c.getPage() != null){
						String cel = ((CommentItem)c.getAnnotation()).inkTextFor(c.getPage());
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cel), null);
					}

				} catch (PDFPermissionException e){	
					MessageDialog2.showExceptionDialog(viewer, e);
				}
				break;
			}
			if (a instanceof RedactAnnotation){
				can = false;
				break;
			}
			if (a instanceof FieldWidget &&
					viewer.getDocument().getAcroForm() != null &&
					viewer.getDocument().getAcroForm().isLocked()){
				can = false;
				break;
			}
		}

		return can;
	}
	/**
	 * Convert between a polygon and a perimeter. The boolean perimeterToPolygon determines which way to do the conversion
	 * @param poly The PolygonAnnotation that is connected to this perimeter
	 * @param perimeterToPolygon boolean that determines which way to convert
	 */
	public void convertPerimeter (PolygonAnnotation poly, boolean perimeterToPolygon){
		// The flag is handed to AddReplyCommand, which does the conversion; here it only picks the
		// undo name. On success a "Done" message is shown, and a failure is printed only in debug
		// mode.
		AddReplyCommand rpc = new AddReplyCommand(poly, perimeterToPolygon, viewer);
		if (perimeterToPolygon)	rpc.setName(NoteLabels.translator.get("ConvertToPerimeter"));
		else	rpc.setName(NoteLabels.translator.get("CreatePerimeter"));
		try {
			viewer.getUndoManager().perform(rpc);

			MessageDialog2.showMessage(viewer, Messages.translator.getString("Done"));
		} catch (PDFException delete) {
			if(LicenseValidator.isDebug())
				delete.printStackTrace();
		}
	}

	/**
	 * Only the first selected item is used, and only when it is a CommentItem; its ink text for
	 * its page goes to the clipboard.
	 */
	public void copyFirstText() {
		if (selection.size() > 0){
			AnnotationItem first = selection.get(0);
			if (first.getAnnotation() instanceof CommentItem) {
				try{
					//copy the text to the clipboard
					String cel = ((CommentItem)first.getAnnotation()).inkTextFor(first.getPage());
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cel), null);
				}catch (PDFPermissionException e){
					MessageDialog2.showExceptionDialog(viewer, e);
				}
			}
		}
	}

	/**
	 * Copies the contents of the first selected item, whatever its type. Null contents leave the
	 * clipboard unchanged.
	 */
	public void copyFieldValue() {
		if (selection.size() > 0) {
			String cel = selection.get(0).getAnnotation().getContents();
			if (cel != null){
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cel), null);
			}
		}
	}	
	

	/**
	 * Rebuild the appearance of all the selected annotations
	 */
	public void rebuildAppearance(){
		// Only items that are LinkAnnotationView instances are rebuilt; every other item is left
		// as it is.
		Vector<AnnotationItem> allComps = getSelectedItems();
		for( int i = 0;i < allComps.size(); i++) {
			if (allComps.get(i) instanceof LinkAnnotationView)
				((LinkAnnotationView)allComps.get(i)).rebuildAppearance();
		}
	}	

	/**
	 * Auto repaint is switched off while the moves run and restored in finally, even after a
	 * failure. Each item gets its own MoveObjectEdit targeting its page's last component index,
	 * and the edits are performed as one AnnotationList. The snapshot of the selection is then
	 * selected again.
	 */
	public void bringToFront(){
		if (getSelectedItems().size() > 0) {
			boolean repaint = viewer.isAutoRepaint();
			try {
				viewer.setAutoRepaint(false);
				Vector<AnnotationItem> a = new Vector<AnnotationItem>(getSelectedItems());
			
				Vector<Annotation> edits = new Vector<Annotation>();
				
				for (int i=0; i<a.size(); i++) {
					// Page views are numbered from 1, so the page index is shifted by one.
					int max = ((PageComponent)viewer.getPageView(a.get(i).getPageIndex() + 1)).getComponentCount();
					edits.add(new MoveObjectEdit(viewer, a.get(i), max - 1));
				}
				viewer.getUndoManager().perform(new AnnotationList(edits));
				
				select(a.toArray(new AnnotationItem[a.size()]));
			} catch (PDFException e) {
				LicenseValidator.handleException(e);
			}
			finally{
				viewer.setAutoRepaint(repaint);
			}
		}
	}
	
	public void sendToBack(){
		if (getSelectedItems().size() > 0) {
			boolean repaint = viewer.isAutoRepaint();
			try {
				viewer.setAutoRepaint(false);
				Vector<AnnotationItem> a = new Vector<AnnotationItem>(getSelectedItems());
				

				Vector<Annotation> edits = new Vector<Annotation>();
				
				// Iterates backwards so the first selected item is the last one placed at index 0.
				for (int i=a.size()-1; i>=0; i--) {
					edits.add(new MoveObjectEdit(viewer, a.get(i), 0));
				}
				viewer.getUndoManager().perform(new AnnotationList(edits));
				select(a.toArray(new AnnotationItem[a.size()]));
			} catch (PDFException e) {
				LicenseValidator.handleException(e);
			}
			finally{
				viewer.setAutoRepaint(repaint);
			}
		}
	}
	
	
	/**
	 * Like bringToFront, each item gets a MoveObjectEdit, here targeting the index from
	 * zOrderIndex. Iteration runs backwards for a positive direction and forwards otherwise, and
	 * all edits are performed as one undo step.
	 */
	public void moveZOrder(int direction){
		if (getSelectedItems().size() > 0) {
			Vector<AnnotationItem> a = new Vector<AnnotationItem>(getSelectedItems());
			
			Vector<Annotation> edits = new Vector<Annotation>();
			boolean repaint = viewer.isAutoRepaint();
			try {
				viewer.setAutoRepaint(false);
				
				if (direction > 0){				
					for (int i=a.size()-1; i>=0; i--) {
						edits.add(new MoveObjectEdit(viewer, a.get(i), zOrderIndex(a.get(i), direction)));
					}
				} else {
					for (int i=0; i<a.size(); i++) {
						edits.add(new MoveObjectEdit(viewer, a.get(i), zOrderIndex(a.get(i), direction)));
					}
				}
				viewer.getUndoManager().perform(new AnnotationList(edits));
				
				select(a.toArray(new AnnotationItem[a.size()]));
			} catch (PDFException e) {
				LicenseValidator.handleException(e);
			}
			finally{
				viewer.setAutoRepaint(repaint);
			}
		}
	}
	
	/**
	 * Converts the component's Swing z-order into an index counted from the other end, then steps
	 * it by direction and clamps it to the range 0 to max. With 5 components (max 4), z-order 3
	 * and direction 1 give 4-3+1=2. Z-order 0 with direction 1 gives 5, which is clamped to 4.
	 */
	private int zOrderIndex(AnnotationItem comp, int direction){
		int index;
		PageComponent p = (PageComponent)viewer.getPageView(comp.getPageIndex() + 1);
		
		int max = p.getComponentCount() - 1;
		int real = p.getComponentZOrder((Component)comp);
		
		index = max - real + direction;
		
		if (index < 0)
			index = 0;
		if (index > max)
			index = max;
		
		return index;
	}

	/** 
	 * Rebuild all of the link items, then clear the selection.
	 */
	public void rebuildItems() {
		// Goes over every item, not just the selected ones; only LinkAnnotationView items are
		// rebuilt.
		for (int i=0; i<items.size(); i++) 
			if (items.get(i) instanceof LinkAnnotationView)
				((LinkAnnotationView)items.get(i)).rebuild();
		clearSelection();
	}
	
	/**
	 * Align the current selection with the type of alignment specified
	 * @param alignment the kind of alignment or distribution
	 */
	public void alignSelection(String alignment) {
		// Names starting with "Center" shift the whole selection as one block. Names starting with
		// "Distribute" sort the items and space them evenly. Every other name aligns each item
		// with selectionOrder's first entry. Any exception is only printed.
		try {
			
		Vector<AnnotationItem> a = getSelectedItems();

		if (alignment.startsWith("Center"))
		{
			// The first item's page supplies the bounds. The bounding box starts inverted, with
			// minimums at the page size and maximums at zero, so the first item sets it.
			int pageIndex = a.get(0).getPageIndex();
			Component page = viewer.getPageView(pageIndex + 1);
			int dx = 0;
			int dy = 0;
			int minX = page.getWidth();
			int maxX = 0;
			
			int minY = page.getHeight();
			int maxY = 0;
			
			AbstractWidget dinc = null;
	
			for (int i = 0; i < a.size(); i++)
			{
				dinc = (AbstractWidget)a.get(i);
	
				if (dinc.getX() < minX)
					minX = dinc.getX();
				if (dinc.getX() + dinc.getWidth() > maxX)
					maxX = dinc.getX() + dinc.getWidth();
				if (dinc.getY() < minY)
					minY = dinc.getY();
				if (dinc.getY() + dinc.getHeight() > maxY)
					maxY = dinc.getY() + dinc.getHeight();
			}
			if (StringUtil.equal(alignment, "CenterHorizontally"))
			{
				// For a page 600 wide and a block from 100 to 300, centerX is (600-300+100)/2=200,
				// so dx is 100 and the block ends up spanning 200 to 400.
				int centerX = (page.getWidth() - maxX + minX)/2;
				dx = centerX - minX;					
			}
			else if (StringUtil.equal(alignment, "CenterVertically"))
			{
				// For a page 800 high and a block from 100 to 300, centerY is (800-100+300)/2=500
				// and dy is 200, which puts the block at 300 to 500.
				int centerY = (page.getHeight() - minY + maxY)/2;
				dy = centerY - maxY;					
			}
	
			// The block moves as one command, and only in a NotesViewer; the return keeps the
			// other modes from running.
			ChangeAnnotationsCommand caf = new ChangeAnnotationsCommand(a, dx, dy, viewer);
			if (viewer instanceof NotesViewer)
				viewer.getUndoManager().perform(caf);
			return;
		}

		// First holds the summed widths or heights, then becomes the gap between items.
		int widthOrHeight = 0;
		if (alignment.startsWith("Distribute"))
		{
			// An insertion sort by x or y; equal positions keep their selection order because the
			// comparison is strict.
			Vector<AnnotationItem> sortedComps = new Vector<AnnotationItem>(a.size());
			AbstractWidget dinc = null;
	
			for (int i = 0; i < a.size(); i++) 
			{
				dinc = (AbstractWidget)a.get(i);
				
				if (StringUtil.equal(alignment, "DistributeHorizontally"))
				{
					widthOrHeight += dinc.getWidth();						
				}					
				else 
				{
					widthOrHeight += dinc.getHeight();
				}
				int j;
				for (j = 0; j < i; j++) 
				{
					AbstractWidget temp = (AbstractWidget)sortedComps.get(j);
					if (dinc.getX() < temp.getX() && StringUtil.equal(alignment, "DistributeHorizontally"))
						break;
					if (dinc.getY() < temp.getY() && StringUtil.equal(alignment, "DistributeVertically"))
						break;
				}
				sortedComps.insertElementAt(a.get(i), j);
			}
	
			if (StringUtil.equal(alignment, "DistributeHorizontally"))
			{
				AbstractWidget last = (AbstractWidget)sortedComps.get(sortedComps.size() - 1);
				AbstractWidget first = (AbstractWidget)sortedComps.get(0);
				// The gap is the span minus the total size, divided by the number of gaps. Widths
				// of 50 at x 0, 100 and 300 span 350, and (350-150)/2 gives a gap of 100.
				widthOrHeight = (last.getX() + last.getWidth() - first.getX() - widthOrHeight) /(sortedComps.size() - 1);
			}
			else
			{
				AbstractWidget last = (AbstractWidget)sortedComps.get(sortedComps.size() - 1);
				AbstractWidget first = (AbstractWidget)sortedComps.get(0);
				widthOrHeight = (last.getY() + last.getHeight() - first.getY() - widthOrHeight) / (sortedComps.size() - 1);
			}
			a = sortedComps;
		}
		
		Vector<Annotation> undoCommands = new Vector<Annotation>(a.size());
		int dx = 0;
		int dy = 0;
		// Running position: the first item stays put, and each next item starts at the previous
		// position plus the previous size plus the gap.
		int pos = 0;
		boolean components = false;
		boolean allFields = true;
		// With the example, item 0 stays at 0, item 1 goes to 0+50+100=150 (dx 50), and the last
		// item is never moved.
		for (int i = 0; i < a.size(); i++) {
			AbstractWidget comp = (AbstractWidget)a.get(i);
			Vector<AnnotationItem> singleSelection = new Vector<AnnotationItem>(1);
			singleSelection.add(a.get(i));
			
			// These flags only choose the undo name: all widget components, some components, or
			// plain annotations.
			if (comp instanceof WidgetComponent)
				components = true;
			else 
				allFields = false;
			
			if (StringUtil.equal(alignment, "DistributeHorizontally")) {
				if (i == a.size()-1) // last one don't move
					break;
				
				if (i != 0)
					pos += (((AbstractWidget)a.get(i-1)).getWidth()) + widthOrHeight;
				else
					pos = comp.getX();
				dx = pos-comp.getX();
			} else if (StringUtil.equal(alignment, "DistributeVertically")) {
				if (i == a.size()-1) // last one don't move
					break;
				
				if (i != 0)
					pos += (((AbstractWidget)a.get(i-1)).getHeight()) + widthOrHeight;
				else
					pos = comp.getY();
				dy = pos-comp.getY();				
			}
			else {					
				 // The reference item and comment items are skipped. Each mode sets only its own
				 // axis, so the other offset stays 0.
				 if (comp == selectionOrder.get(0) ||
					comp.getAnnotation() instanceof CommentItem)
					 continue;
				// set dx & dy relative to the first selected item
				else if (StringUtil.equal(alignment, "Top")) {
					dy = selectionOrder.get(0).getY() - comp.getY();
				}
				else if (StringUtil.equal(alignment, "Bottom")) {
					dy = (selectionOrder.get(0).getY() + selectionOrder.get(0).getHeight()) -
						(comp.getY() + comp.getHeight());
				}
				else if (StringUtil.equal(alignment, "Left")) {
					dx = selectionOrder.get(0).getX() - comp.getX();
				}
				else if (StringUtil.equal(alignment, "Right")) {
					dx = (selectionOrder.get(0).getX() + selectionOrder.get(0).getWidth()) -
					(comp.getX() + comp.getWidth());
				}
				else if (StringUtil.equal(alignment, "Horizontally")) {
					// "Horizontally" lines up vertical centers. A reference at y 100 with height
					// 40 (center 120) and an item at y 200 with height 20 (center 210) give dy
					// -90.
					dy = (selectionOrder.get(0).getY() + selectionOrder.get(0).getHeight()/2) -
						(comp.getY() + comp.getHeight()/2);
				}
				else if (StringUtil.equal(alignment, "Vertically")) {
					dx = (selectionOrder.get(0).getX() + selectionOrder.get(0).getWidth()/2) -
						(comp.getX() + comp.getWidth()/2);
				}
			}
			
			// Each item's move is executed at once. The moves are gathered and recorded together
			// through addEdit, and only for a NotesViewer.
			ChangeAnnotationsCommand caf = new ChangeAnnotationsCommand(singleSelection, dx, dy, viewer);
			caf.execute();
			undoCommands.add(caf);
		}
		if (viewer instanceof NotesViewer && undoCommands.size() > 0) {
			AnnotationList undo = new AnnotationList(undoCommands);
			
			// A lone command keeps its own name. The all-fields case is tested before the
			// mixed-components case.
			if (undoCommands.size() > 1)
				if (allFields)
					undo.setName(MessageFormat.format(NoteLabels.translator.get("ChangeAnnotation"), NoteLabels.translator.get("Fields")));
				else if (components)
					undo.setName(MessageFormat.format(NoteLabels.translator.get("ChangeAnnotation"), NoteLabels.translator.get("Objects")));
				else
					undo.setName(NoteLabels.translator.get("ChangeAnnotations"));
			viewer.getUndoManager().addEdit(undo);
		}		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Give the selected annotations the size of the first selected item.
	 * @param dimension "Height", "Both" or, for the width, anything else
	 */
	public void matchSize(String dimension) {
		// The reference is selectionOrder's first entry. Box sizes come from its component bounds.
		// Line sizes come from its annotation rectangle, less four border widths for an
		// EditableComment. Popup sizes come from the rectangle, or from the local shape bounds of
		// a Rotatable.
		Vector<AnnotationItem> a = getSelectedItems();
		boolean matchHeight = StringUtil.equal(dimension, "Height");
		boolean matchBoth = StringUtil.equal(dimension, "Both");
		// At least two items must be selected; otherwise nothing changes.
		if (a.size() > 1) {
			AbstractWidget reference = selectionOrder.get(0);
			double width = reference.getBounds().getWidth();
			double height = reference.getBounds().getHeight();
			// lines are measured without their border
			double lineWidth = reference.getAnnotation().getRectangle().getWidth()
					- (reference.getAnnotation() instanceof EditableComment ? reference.getAnnotation().getBorderWidth() * 4.0 : 0.0);
			double lineHeight = reference.getAnnotation().getRectangle().getHeight()
					- (reference.getAnnotation() instanceof EditableComment ? reference.getAnnotation().getBorderWidth() * 4.0 : 0.0);
			double popupWidth = reference.getAnnotation().getRectangle().getWidth();
			double popupHeight = reference.getAnnotation().getRectangle().getHeight();
			if (reference.getAnnotation() instanceof Rotatable && ((Rotatable)reference.getAnnotation()).getLocalShapeBounds() != null) {
				popupWidth = ((Rotatable)reference.getAnnotation()).getLocalShapeBounds().getWidth();
				popupHeight = ((Rotatable)reference.getAnnotation()).getLocalShapeBounds().getHeight();
			}

			Vector<Annotation> undoCommands = new Vector<Annotation>(a.size());
			boolean components = false;
			boolean allFields = true;
			for (int i = 0; i < a.size(); i++) {
				AbstractWidget comp = (AbstractWidget)a.get(i);
				PdfAnnotation ann = comp.getAnnotation();
				// Freeform, markup, comment, sound, link, callout and image-stamp annotations keep
				// their size, and so does the reference itself.
				if (!(ann instanceof PolyLineAnnotation) && !(ann instanceof PolygonAnnotation)
						&& !(ann instanceof InkAnnotation) && !(ann instanceof CommentItem)
						&& !(ann instanceof HighlightAnnotation) && !(ann instanceof CaretAnnotation)
						&& !(ann instanceof SoundAnnotation) && !isImageStamp(ann)
						&& !(ann instanceof LinkAnnotation2)
						&& !(ann instanceof CalloutAnnotation)
						&& comp != reference) {
					if (comp instanceof WidgetComponent)
						components = true;
					else
						allFields = false;

					EditAction resize = null;
					// The start point stays fixed and the end moves. Width mode sets x2 to startX
					// plus lineWidth and keeps endY. Height mode keeps endX and sets y2 to startY
					// minus lineHeight. "Both" does both.
					if (ann instanceof EditableComment) {
						EditableComment line = (EditableComment)ann;
						boolean leftToRight = line.getStartX() < line.getEndX();
						boolean bottomToTop = line.getStartY() < line.getEndY();
						double x1 = line.getStartX();
						double y1 = line.getStartY();
						double x2 = matchHeight ? line.getEndX() : line.getStartX() + lineWidth;
						double y2 = !matchHeight && !matchBoth ? line.getEndY() : line.getStartY() - lineHeight;
						resize = new PageRectEdit(ann,
								new Rectangle2D.Double(leftToRight ? Math.min(x1, x2) : Math.max(x1, x2),
										bottomToTop ? Math.min(y1, y2) : Math.max(y1, y2),
										!leftToRight ? Math.min(x1, x2) : Math.max(x1, x2),
										!bottomToTop ? Math.min(y1, y2) : Math.max(y1, y2)), viewer);
					} else if (!isImageStamp(ann)) {
						// By default only the width is taken from the reference; "Height" takes
						// only the height, and "Both" takes both.
						Rectangle2D.Double bounds = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(),
								width, comp.getBounds().getHeight());
						if (matchHeight) {
							bounds = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(),
									comp.getBounds().getWidth(), height);
						} else if (matchBoth) {
							bounds = new Rectangle2D.Double(comp.getBounds().getX(), comp.getBounds().getY(), width, height);
						}
						// A Rotatable with local shape bounds also gets its popup bounds resized
						// along the same dimensions.
						if (ann instanceof Rotatable && ((Rotatable)ann).getLocalShapeBounds() != null) {
							Rotatable owner = (Rotatable)ann;
							Rectangle2D.Double popupBounds = new Rectangle2D.Double(owner.getLocalShapeBounds().getX(),
									owner.getLocalShapeBounds().getY(),
									!matchBoth && matchHeight ? owner.getLocalShapeBounds().getWidth() : popupWidth,
									!matchBoth && !matchHeight ? owner.getLocalShapeBounds().getHeight() : popupHeight);
							resize = new EditAction(ann, bounds, viewer, popupBounds);
						} else {
							resize = new EditAction(ann, bounds, viewer);
						}
					}
					// Each resize is applied at once and collected, so the batch is recorded as
					// one step afterwards.
					resize.execute();
					undoCommands.add(resize);
				}
			}
			if (viewer instanceof NotesViewer && undoCommands.size() > 0) {
				AnnotationList undo = new AnnotationList(undoCommands);
				
				if (undoCommands.size() > 1)
					if (allFields)
						undo.setName(MessageFormat.format(NoteLabels.translator.get("ChangeAnnotation"), NoteLabels.translator.get("Fields")));
					else if (components)
						undo.setName(MessageFormat.format(NoteLabels.translator.get("ChangeAnnotation"), NoteLabels.translator.get("Objects")));
					else
						undo.setName(NoteLabels.translator.get("ChangeAnnotations"));
				viewer.getUndoManager().addEdit(undo);
			}
		}
	}

	/**
	 * Return true if there is a focused item.
	 * @return true if there is a focused item
	 */
	public boolean hasFocusedItem() {
		return getFocusedItem(true) != null;
	}
	
	/**
	 * Mark or unmark a single annotation.
	 * @param ann the annotation to mark
	 * @param value true to mark, false to unmark
	 * @param page the page of the annotation
	 */
	@Override
	public void setMarked(com.solvalio.pdf.annotations.Annotation ann, boolean value, PdfPage page) {
		//Only mark this if the value changed
		Signature2 markState = ann.getMarkedState();
		// The state changes only when no mark exists yet, or when the current mark's validity
		// differs from the requested value.
		if(markState == null || markState.isValid() != value){
			String toState = value ? MARKED_STATE : UNMARKED_STATE;
			applyState((PdfAnnotation)ann, MARKED_STATE, toState, page);
		}
	}
	
	@Override
	public void setReviewState(com.solvalio.pdf.annotations.Annotation ann, String state, PdfPage page){
		// Uses "Review" as the state model, so applyState always creates a new state annotation
		// here.
		applyState((PdfAnnotation)ann, "Review", state, page);
	}

	/**
	 * A mouse press has been detected on a selected item.
	 * If this was a Ctrl + left click, then we should decide
	 * whether to bring up a popup menu or whether to start 
	 * a drag.  If we start a drag, then it will not be handled
	 * by the popup menu.
	 * @param e MouseEvent
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Only a left press with the menu shortcut held on an AnnotationItem, and not a popup
		// trigger, can start a drag copy. The press point is kept only when a drag is pending. The
		// superclass still handles every press.
		if (e.getSource() instanceof AnnotationItem &&
			((e.getModifiers() & 
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) &&
			e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger()){
			dragPending = AnnotationDefaults.isCtrlDragCopyEnabled();
			if (dragPending)
				pressPoint = e.getLocationOnScreen();
			
			if (selection.contains(e.getSource())){
				pressedOnItem = true;
			}			
		}
			
		super.mousePressed(e);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() instanceof AnnotationItem &&
			((e.getModifiers() & 
			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == 
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) &&
			e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger()){
			// A shortcut click with no drag, on an item that was already selected when pressed,
			// toggles that item out of the selection.
			AnnotationItem src = (AnnotationItem)e.getSource();
			if (selection.contains(src)){
				if (!dragStarted){
					if (pressedOnItem)
						deselect(src);
				}
			}
		}	

		// Reset after every release, so no drag state carries over to the next gesture.
		pressedOnItem = false;
		dragPending = false;
		dragStarted = false;
		pressPoint = null;
		
		super.mouseReleased(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// A copy starts once the pointer has moved the threshold distance. The flags are updated
		// after startDrag returns, because startDrag still reads pressPoint. Unlike press and
		// release, this event is not passed to the superclass.
		if (dragPending &&
			e.getLocationOnScreen().distance(pressPoint) >= DRAG_THRESHOLD){
			startDrag(e);
			dragPending = false;
			dragStarted = true;
			pressPoint = null;
		}
	}

	/**
	 * Returns true while a press point is kept for a possible drag.
	 * @return true if a press point is kept
	 */
	public boolean hasPressPoint() {
		return pressPoint != null;
	}
	
	/**
	 * Mouse movement without a button held is ignored here.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
	}
	
	/**
	 * An image stamp is a stamp whose appearance is an image (not a text stamp).
	 */
	private static boolean isImageStamp(PdfAnnotation ann) {
		return ann instanceof StampAnnotation && ((StampAnnotation) ann).getImage() != null;
	}

	/**
	 * Stops if checkPermissions refuses. Otherwise it copies every selected annotation except
	 * comment items and field widgets onto the page at viewer.getPageNumber() minus one, then
	 * moves the originally selected items by the drag offset. Both steps are performed as one undo
	 * entry, and the original items are selected again.
	 */
	private void startDrag(MouseEvent e) {
		if (!checkPermissions())
			return;
		
		try {
			AnnotationItem[] items = selection.toArray(new AnnotationItem[selection.size()]);
			Vector<com.solvalio.pdf.annotations.Annotation> objects = new Vector<com.solvalio.pdf.annotations.Annotation>();
			for (int i=0; i<items.length; i++){
				PdfAnnotation a = (PdfAnnotation)items[i].getAnnotation();

				if (a instanceof CommentItem == false &&
					a instanceof FieldWidget == false){
					PdfAnnotation newAnn = a.copy();
					newAnn.prepareCopy();
					objects.add(newAnn);
				}
			}
			
			Vector<Annotation> edits = new Vector<Annotation>();
			edits.add(new AddAnnotationsCommand(objects, viewer, viewer.getPageNumber() - 1, false));
			Vector<AnnotationItem> wraps = new Vector<AnnotationItem>(Arrays.asList(items));
			// A press at (100,100) and a current position of (106,108) move the items by (6,8).
			edits.add(new ChangeAnnotationsCommand(wraps, e.getLocationOnScreen().x - pressPoint.x, e.getLocationOnScreen().y - pressPoint.y, viewer));
			viewer.getUndoManager().perform(new AnnotationList(edits));
			
			select(items);
		} catch (PDFException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled(){
		return enabled;
	}

	/**
	 * The selected annotation editors whose text editor is open on screen (the ones a caret can
	 * be in), in selection order.
	 */
	public java.util.List<AnnotationEditor> getTextEditors() {
		java.util.List<AnnotationEditor> editors = new java.util.ArrayList<AnnotationEditor>();
		// Editors with no text editor, or whose text editor is not showing, are left out.
		for (AnnotationWrapper wrapper : getAnnotations()) {
			if (wrapper instanceof AnnotationEditor) {
				FormTextEditor textEditor = ((AnnotationEditor) wrapper).getTextEditor();
				if (textEditor != null && textEditor.isShowing()) {
					editors.add((AnnotationEditor) wrapper);
				}
			}
		}
		return editors;
	}
}

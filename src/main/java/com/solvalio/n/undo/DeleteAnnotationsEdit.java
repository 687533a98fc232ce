package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.document.BasePage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.RectangleAnnotationView;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Undoable deletion of annotations from one page or, when pageNumbers is given, from the page at
 * the same list index.
 */
public class DeleteAnnotationsEdit extends AbstractCommand {
	private List<Annotation> annotations;
	private NotesViewer document;
	private Vector<Integer> pageNumbers = null;
	int pageNumber = 0;
	// keep track of what field entries were removed so they can be restored in the same place.
	private Vector<Integer> removedIndexes = null;

	public DeleteAnnotationsEdit(List<Annotation> annotations, NotesViewer document, Vector<Integer> pageNumbers) {
		this.document = document;
		this.pageNumbers = pageNumbers;
		this.annotations = annotations;
	}

	public DeleteAnnotationsEdit(List<Annotation> annotations, NotesViewer document, int pageNumber) {
		this.document = document;
		this.pageNumber = pageNumber;
		this.annotations = annotations;
	}
	
	/**
	 * This function should restore the state after the action 
	 * has been undone.
	 *
	 * @throws PDFException 
	 */
	public void execute() throws PDFException {
		// annotations.size() is reread each pass because related annotations may be removed from
		// the list below; a later one is then handled with its owner instead of separately.
		for (int i = 0; i < annotations.size(); i++) {
			PdfAnnotation annotation = (PdfAnnotation) annotations.get(i);
			if (pageNumbers != null) {
				pageNumber = StringUtil.toInt(pageNumbers.get(i));
			}
			// The page link is cleared before removal so the annotation no longer refers to its
			// page.
			annotation.getDictionary().removeKey("P");//$NON-NLS-1$
			annotation.setPage((BasePage) null);

			// if we find one of the related annotations in the set of annotations to delete, then don't delete it separately
			if (annotation.getRelatedMap() != null) {
				Iterator<String> it = annotation.getRelatedMap().keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Vector vect = annotation.getAnnotationsOfType(key);

					for (int j = 0; j < vect.size(); j++) {
						PdfAnnotation relAnnot = (PdfAnnotation) vect.get(j);
						if ((relAnnot instanceof IconAnnotation) && (((IconAnnotation) relAnnot).getPopup() != null || ((IconAnnotation) relAnnot).getStateModel() != null)) {
							// remove the popup or status annotation if this annotation is removed
							document.removeAnnotation(relAnnot, pageNumber);
							relAnnot.getDictionary().removeKey("P");//$NON-NLS-1$
							relAnnot.setPage((BasePage) null);
						}

						int relIdx = annotations.indexOf(relAnnot);
						if (relIdx >= 0) {
							annotations.remove(relIdx);
							if (pageNumbers != null) {
								pageNumbers.remove(relIdx);
							}
							if (relIdx <= i) {
								i--;
							}
						}
					}
				}
			}
			// remove field from document catalog as well
			if (annotation instanceof FieldWidget && ((FieldWidget) annotation).getField().getWidgets().size() == 1) {
				int idx = ((FormField) ((FieldWidget)annotation).getField()).getForm().moveInCalculationOrder((FormField) ((FieldWidget)annotation).getField(), true, -1);
				// -1 (not in the calculation order) is kept too, so undo reads one index per such widget.
				if (removedIndexes == null) {
					removedIndexes = new Vector();
				}
				removedIndexes.add(idx);
			}
			
			// if removing with undo, should remove all replies
			if (annotation.hasReplies()) {
				// Replies are detached from the reply parent, or from this annotation if it has no
				// parent.
				PdfAnnotation parent = (annotation.getReplyTo() != null) ? annotation.getReplyTo() : annotation;
				for (int j = 0; j < parent.getReplies().size(); j++) {
					parent.getReplies().get(j).setReplyTo(null, false);
				}
				parent.getReplies().clear();
			}

			// remove the actual annotation
			if (pageNumber >= 0) {
				document.removeAnnotation(annotation, pageNumber);
			}
		}
	}

	/**
	 * This function should restore the state before the action
	 * has been applied (ie. add the annotations back to the page).
	 *
	 * @throws PDFException
	 */
	public void undo() throws PDFException {
		for (int i = 0; i < annotations.size(); i++) {
			PdfAnnotation annotation = (PdfAnnotation) annotations.get(i);
			// Not printable while being added back, mirroring the flagging around document events
			// elsewhere.
			boolean printable = annotation.isPrintable();
			annotation.setPrintable(false);

			if (pageNumbers != null) {
				pageNumber = StringUtil.toInt(pageNumbers.get(i));
			}

			document.addAnnotation(annotation, pageNumber, false);
			annotation.setPrintable(printable);
			if (annotation.getRelatedMap() != null) {
				Iterator<String> it = annotation.getRelatedMap().keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Vector vect = annotation.getAnnotationsOfType(key);

					for (int j = 0; j < vect.size(); j++) {
						PdfAnnotation relAnnot = (PdfAnnotation) vect.get(j);
						if ((relAnnot instanceof IconAnnotation) && (((IconAnnotation) relAnnot).getPopup() != null || ((IconAnnotation) relAnnot).getStateModel() != null)) {
							// add the popup or status annotation after adding the icon annotation
							document.addRelatedAnnotation(relAnnot, pageNumber);
						}
					}
				}
			}
			// add field back to document catalog if it was removed
			if (annotation instanceof FieldWidget && ((FieldWidget) annotation).getField().getWidgets().size() == 1) {
				int idx = StringUtil.toInt(removedIndexes.remove(0));
				// if the index is -1, then it was not in the calculation order but should still be on the page.
				if (idx != -1) {
					((FormField) ((FieldWidget) annotation).getField()).getForm().moveInCalculationOrder((FormField) ((FieldWidget) annotation).getField(), false, idx);
				}
			}
		}

		// refresh the sidebar
		document.getSidebar().refresh();
	}

	/**
	 * Gets the name of the action for the "undo"/"redo" items in 
	 * the edit menu
	 */
	public String getName() {
		String label;
		
		// The label is computed once and cached through setName.
		if (super.getName() == null) {
			label = NoteLabels.translator.getString("DeleteAnnotations"); //$NON-NLS-1$
			// Two annotations where the second is the first's sole reply, with a replace text
			// widget, are named as one replace text deletion.
			if (annotations.size() == 2 && ((PdfAnnotation) annotations.get(0)).getComponent() instanceof RectangleAnnotationView) {
				Vector replies = ((PdfAnnotation) annotations.get(0)).getReplies();
				if (replies.size() == 1 && replies.get(0) == annotations.get(1)) {
					label = MessageFormat.format(NoteLabels.translator.getString("DeleteAnnotation"), NoteLabels.translator.getString("ReplaceText")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if (annotations.size() != 1) {
				// define displayed message based on the type of annotations.
				boolean fields = false;
				// others stays true only when every annotation is a field widget; fields marks
				// that at least one was.
				boolean others = true;
				for (int i = 0; i < annotations.size(); i++) {
					if (annotations.get(i) instanceof FieldWidget) {
						fields = true;
					} else {
						others = false;
						if (fields) {
							break;
						}
					}
				}

				if (others) {
					// only fields were deleted.
					label = MessageFormat.format(NoteLabels.translator.getString("DeleteAnnotation"), NoteLabels.translator.getString("Fields")); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (fields) {
					// fields and other annotations were deleted.
					label = MessageFormat.format(NoteLabels.translator.getString("DeleteAnnotation"), NoteLabels.translator.getString("Objects")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				label = MessageFormat.format(NoteLabels.translator.getString("DeleteAnnotation"), ((PdfAnnotation) annotations.get(0)).defaultSubject()); //$NON-NLS-1$
			}
			setName(label);
		}
		
		return super.getName();
	}
}

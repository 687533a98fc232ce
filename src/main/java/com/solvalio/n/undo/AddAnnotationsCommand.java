/*
 * Undoable command that places annotations on pages and removes them again, grouped by page index.
 * execute sets each annotation's printable flag and places it through the viewer, reports related
 * state-model icon annotations as removed, and updates the calculation order of a field whose
 * single widget was just added. undo detaches the same annotations and their related ones. When
 * notifyDocument is set, page updates are off during each page's work, and one document event is
 * sent per execute or, on undo, per page.
 */
package com.solvalio.n.undo;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.document.BasePage;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AddAnnotationsCommand extends AbstractCommand {

	protected NotesViewer editor;
	
	private boolean repaint;
	/**
	 * Holds the printable flag applied to each annotation on execute.
	 */
	private boolean visible = true;
	
	// If true, will tell the document it is changed, otherwise it won't.
	private boolean notifyDocument = false;

	/**
	 * Maps page index to the annotations on that page; undo edits these same vectors.
	 */
	protected Map<Integer, Vector<Annotation>> annotationsByPage = null;

	/**
	 * Single-page form: annotations are printable and the document is not notified.
	 */
	public AddAnnotationsCommand(Vector<Annotation> annoations, NotesViewer editor, int page, boolean repaint) {
		this(null, editor, repaint, true, false);

		annotationsByPage = new Hashtable<Integer, Vector<Annotation>>();
		annotationsByPage.put(page, annoations);
	}
	
	public AddAnnotationsCommand(Vector<Annotation> annotations, NotesViewer editor, int page, boolean repaint, boolean printable) {
		this(null, editor, repaint, printable, false);
		
		annotationsByPage = new Hashtable<Integer, Vector<Annotation>>();
		annotationsByPage.put(page, annotations);
	}

	public AddAnnotationsCommand(Map<Integer, Vector<Annotation>> annotationsByPage, NotesViewer editor, boolean repaint, boolean printable, boolean notifyDocument) {
		this.annotationsByPage = annotationsByPage;
		this.editor = editor;
		this.repaint = repaint;
		this.visible = printable;
		this.notifyDocument = notifyDocument; 
	}

	@Override
	public void execute() {

		// Updates are disabled only when the document will be notified, and are re-enabled after
		// each page in every case.
		for (Integer pageIndex : annotationsByPage.keySet()) {
			ImagePlacer.setUpdatesEnabled((PdfPage) editor.getDocument().getIPage(pageIndex), !notifyDocument);
			Vector<Annotation> annotations = annotationsByPage.get(pageIndex);

			for (int x = 0; x < annotations.size(); x++) {
				try {
					((PdfAnnotation) annotations.get(x)).setPrintable(visible);
					editor.placeAnnotationOnPage(annotations.get(x), pageIndex, repaint);

					// Related annotations that carry a state model
					if (((PdfAnnotation) annotations.get(x)).getRelatedMap() != null) {
						for (String relation : ((PdfAnnotation) annotations.get(x)).getRelatedMap().keySet()) {
							Vector relatedAnnotations = ((PdfAnnotation) annotations.get(x)).getAnnotationsOfType(relation);
							for (int y = 0; y < relatedAnnotations.size(); y++) {
								PdfAnnotation related = (PdfAnnotation) relatedAnnotations.get(y);
								if (related instanceof IconAnnotation && ((IconAnnotation)related).getStateModel() != null) {
									editor.notifyAnnotationRemoved(related, pageIndex);
								}
							}
						}
					}
				
					// Only fields with calculate actions whose single widget is this one are
					// updated in the form's calculation order; undo makes the matching call with
					// true once the field has no widgets left.
					if (annotations.get(x) instanceof FieldWidget && ((FieldWidget)annotations.get(x)).getField().getWidgets().size() == 1) {
						ActionEventMap actions = ((FieldWidget)annotations.get(x)).getField().getActions();
						if (actions != null && actions.getCalculateActions() != null && actions.getCalculateActions().size() != 0) {
							FormField fld = (FormField)((FieldWidget)annotations.get(x)).getField();
							fld.getForm().moveInCalculationOrder(fld, false, -1);
						}
					}
				} catch (PDFException e) {
					// A failure on one annotation is shown, and the loop continues with the next.
					MessageDialog2.showErrorWithException(editor, getName(), e.getMessage(), e);
				}
			}
			ImagePlacer.setUpdatesEnabled((PdfPage) editor.getDocument().getIPage(pageIndex), true);
		}
		
		if (notifyDocument) {
			// Annotation import progress is turned off just for the event and then set back to its
			// earlier value.
			boolean printProgress = ClientProperties.isAnnotImportProgressEnabled(editor);
			ClientProperties.setAnnotImportProgressEnabled(editor, Boolean.FALSE);
			editor.documentChanged(new DocumentEvent(editor.getDocument(), 5, -1, annotationsByPage));
			ClientProperties.setAnnotImportProgressEnabled(editor, Boolean.valueOf(printProgress));
		}

		// Any later execute call places the annotations without repainting, with the same printable
		// flag.
		repaint = false;
	}

	@Override
	public void undo() {

		for (Integer pageIndex : annotationsByPage.keySet()) {
			ImagePlacer.setUpdatesEnabled((PdfPage) editor.getDocument().getIPage(pageIndex), !notifyDocument);
			Vector<Annotation> annotations = annotationsByPage.get(pageIndex);
			// The copy ends up holding only annotations that were actually on a page and becomes
			// the payload of the removal event.
			Vector<Annotation> removedAnnotations = new Vector<Annotation>(annotations);

			for (int x = 0; x < annotations.size(); x++) {
				try {
					PdfAnnotation annotation = (PdfAnnotation) annotations.get(x);
					// Annotations with no page are skipped and left out of the event.
					if (annotation.getPage() == null) {
						removedAnnotations.remove(annotation);
						continue;
					}

					editor.removeAnnotationFromPage(annotation, pageIndex);
					// The P entry and the page link are cleared so the annotation no longer refers
					// to the page it left.
					annotation.getDictionary().removeIgnoreCase("P");
					annotation.setPage((BasePage) null);

					// If annotations were added related to this annotation, remove them as well
					if (annotation.getRelatedMap() != null) {
						for (String relation : annotation.getRelatedMap().keySet()) {
							Vector relatedAnnotations = annotation.getAnnotationsOfType(relation);
							for (int y = 0; y < relatedAnnotations.size(); y++) {
								PdfAnnotation alteredAnnot = (PdfAnnotation) relatedAnnotations.get(y);
								if (alteredAnnot instanceof IconAnnotation && ((IconAnnotation)alteredAnnot).getStateModel() != null) {
									alteredAnnot.getDictionary().removeIgnoreCase("P");
									alteredAnnot.setPage((BasePage) null);
								}
								// Related annotations found in this list are removed from the
								// stored vector itself, so a later execute no longer places them.
								if (annotations.contains(alteredAnnot)) {
									annotations.remove(alteredAnnot);
								}
							}
						}
					}
				
					if (annotations.get(x) instanceof FieldWidget && ((FieldWidget)annotations.get(x)).getField().getWidgets().size() == 0) {
						FormField fld = (FormField)((FieldWidget)annotations.get(x)).getField();
						fld.getForm().moveInCalculationOrder(fld, true, -1);
					}
				} catch (PDFException e) {
					MessageDialog2.showErrorWithException(editor, NoteLabels.translator.getString("Undo") + " " + getName(), e.getMessage(), e);
				}			
			}
			ImagePlacer.setUpdatesEnabled((PdfPage) editor.getDocument().getIPage(pageIndex), true);
			// The event is sent per page, and only when something was removed.
			if (notifyDocument && removedAnnotations.size() > 0) {
				editor.documentChanged(new DocumentEvent(editor.getDocument(), 9, pageIndex, removedAnnotations));
			}
		}
	}

	/**
	 * Returns the map's values view, one vector per page.
	 */
	public Collection<Vector<Annotation>> getAnnotationLists() {
		return annotationsByPage.values();
	}

}

package com.solvalio.n.undo;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a an annotation icon change edit. This edit can be called when a status was changed for an icon annotation. 
 */
public class AnnotationChangeEdit extends AddAnnotationsCommand{
	/**
	 * Adds a status annotation and links it as related to a parent annotation; author holds the
	 * status value set.
	 */
	PdfAnnotation annotation = null;
	String key = null;
	String author = null;
	IconAnnotation annotationValue = null;
	String previousValue = null;
	boolean firstApply = true;
	Date previousDate = null;
	private int pageIndex;

	/**
	 * Constructor
	 * @param annotations The collection of annotations that were changed
	 * @param document The viewer document
	 * @param pageIndex The pageIndex of affected annotations
	 * @param add true if annotations should be added to the page, false otherwise
	 * @param parent The parent annotation
	 * @param relType The relation key between parent and status annotation
	 * @param author The status value to set
	 */
	public AnnotationChangeEdit(Vector<Annotation> annotations, NotesViewer document, int pageIndex, boolean add, PdfAnnotation parent, String relType, String author) {
		super(null, document, add, false, false);
		annotationsByPage = new Hashtable<Integer, Vector<Annotation>>();
		annotationsByPage.put(pageIndex, annotations); 
		this.pageIndex = pageIndex;
		
		this.annotation = parent;
		this.key = relType;
		this.author = author;
		
		// With an empty list annotationValue stays null, and redo and undo then fail on it.
		if (annotations.size() > 0)
			annotationValue = (IconAnnotation) annotations.get(0);
	}
	

	public void execute() {
		// The parent's creation time is saved before the base redo and put back afterwards, so
		// toggling the status keeps the original date.
		Date temp = annotation.getCreationTime();
		super.execute();
		
		try {
			// update related annotation
			annotationValue.setReplyTo(annotation.getLatestOfType(key), true);
			annotation.addRelated(key, annotationValue);
			
			annotationValue.setTitle(AnnotationDefaults.getAuthor());
			annotationValue.setState(author);
			previousValue = annotationValue.getContents();
			annotationValue.setContents(author + " set by " + AnnotationDefaults.getAuthor()); //$NON-NLS-1$
			
			// repaint annotation to show icon and status
			if (!firstApply) {				
				Component comp = annotation.getComponent();
				Container parent = comp.getParent();
				if (parent != null) {
					parent.repaint(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
				}
			}
			
			// The parent is flagged not printable only while the change event is fired.
			annotation.setPrintable(false);
			editor.documentChanged(new DocumentEvent(null, 19, pageIndex, annotation));
			annotation.setPrintable(true);
			
			// keep date created
			if (previousDate != null)
				annotation.setCreationTime(previousDate);
			// On the first redo nothing is restored, since previousDate is still null.
			previousDate = temp;
			
		} catch (Exception e) {
			MessageDialog2.showErrorWithException(editor, getName(), e.getMessage(), e);
		}	
		firstApply = false;
	}
	
	public void undo() {
		Date temp = annotation.getCreationTime();
		super.undo();
		annotationValue.setContents(previousValue);
		annotationValue.recomputeAppearance();
		annotation.removeRelated(key, annotationValue);
		
		annotation.setPrintable(false);
		editor.documentChanged(new DocumentEvent(null, 12, pageIndex, annotation));
		annotation.setPrintable(true);
	
		// keep date created
		annotation.setCreationTime(previousDate);
		previousDate = temp;
	}
}

/*
 * Moves a set of annotations by a pixel offset and moves them back. The offset is recorded at the
 * zoom current at construction and rescaled to the present zoom on each execute or undo. Each move
 * shifts the widget's points, repaints it, fires a document change for its page and swaps the
 * annotation's modified date with a stored one. The undo name is built on first request from the
 * kinds of annotations moved.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.PdfPage;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.viewer.PdfViewerPanel;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

public class ChangeAnnotationsCommand extends AbstractCommand {
	private Vector<PdfAnnotation> annotations;
	private PdfViewerPanel host = null;
	
	/**
	 * Parallel to annotations by index; each entry holds the modified date that the next move will
	 * put back on that annotation.
	 */
	private Vector<Date> dates = null;

	private double initialZoom;

	private int dx;
	private int dy;

	public ChangeAnnotationsCommand(Vector<? extends AnnotationWrapper> annotations, int dx, int dy, PdfViewerPanel host) {
		this.dx = dx;
		this.dy = dy;
		this.host = host;
		dates = new Vector<Date>();
		
		initialZoom = host.getScale();
		
		this.annotations = new Vector<PdfAnnotation>();
		
		for (int i = 0; i < annotations.size(); i++) {
			this.annotations.add(((AbstractWidget) annotations.get(i)).getAnnotation());
			dates.add(this.annotations.get(i).getModifiedDate());
		}
	}

	@Override
	public void execute() throws PDFException {

		// The offset is scaled by current zoom over initial zoom and rounded; for example dx 10 at
		// initial zoom 1.0 and current zoom 1.5 gives round(15.0) = 15 pixels.
		moveAnnotations((int) Math.round(dx * (host.getScale() / initialZoom)), 
				(int) Math.round(dy * (host.getScale() / initialZoom)));
	}

	@Override
	public void undo() throws PDFException {
		moveAnnotations((int) Math.round(-dx * (host.getScale() / initialZoom)), 
				(int) Math.round(-dy * (host.getScale() / initialZoom)));
	}

	private void moveAnnotations(int dxz, int dyz){
		
		for (int i = 0; i < annotations.size(); i++) {
			Date date = this.annotations.get(i).getModifiedDate();
			
			AbstractWidget widget = (AbstractWidget) this.annotations.get(i).getComponent();
			((AnnotationCapable) widget).movePoints(dxz, dyz);
			widget.repaint();
			PdfPage docPage = (PdfPage) widget.getPage();
			
			// A widget without a page is still moved and repainted, but no document change event
			// is fired for it.
			if (docPage != null){				
				host.documentChanged(new DocumentEvent(null, 12, 
						docPage.getPageIndex(), widget.getAnnotation()));
			}
			
			// swap the stored modified date with the current one
			this.annotations.get(i).setModifiedDate(dates.remove(i));
			// Removing and re-adding at i keeps the dates aligned with the annotations. Each move
			// leaves the annotation with the date stored by the previous move and stores the date
			// it had just before this move.
			dates.add(i, date);
		}
	}
	
	@Override
	public String getName() {	
		// The name is built once and cached with setName, so later calls return it unchanged.
		if (super.getName() == null) {
			if (annotations.size() == 1) {
				setName(MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), annotations.get(0).defaultSubject())); //$NON-NLS-1$
			} else {
				// Set a default name & override below where applicable.
				String name = NoteLabels.translator.getString("ChangeAnnotations");
				
				// found becomes true at the first field widget, and allFields becomes false at the
				// first other annotation; once both have happened the result is settled and the
				// loop stops.
				boolean found = false;
				boolean allFields = true;
				for (int i = 0; i < annotations.size(); i++){
					if (annotations.get(i) instanceof FieldWidget){
						found = true;
					} else {
						allFields = false;						
						if (found)
							break;
					}
				}
				
				// For example two fields give the Fields name, a note plus a field gives Objects,
				// and two notes keep the generic plural name; an empty list also gives Fields,
				// since nothing clears allFields.
				if (allFields)
					name = MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), NoteLabels.translator.getString("Fields"));
				else if (found)
					name = MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), NoteLabels.translator.getString("Objects"));
				setName(name);
			}
		}
		return super.getName();
	}
}

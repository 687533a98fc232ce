package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

import java.util.Date;

/**
 * Sets a value on an annotation together with the default author, fires a change event for the
 * parent annotation and keeps the parent's previous modified date so the change can be undone.
 */
public class SetAuthorCommand extends AbstractCommand {
	private IconAnnotation annotation = null;
	private String author = null;
	private String oldAuthor = null;
	private String oldSubject = null;
	private Date oldDate = null;
	private PdfViewerPanel host = null;
	private int pageIndex = 0;
	
	public SetAuthorCommand (IconAnnotation a, String author, PdfViewerPanel host, int pageIndex) {
		annotation = a;
		this.author = author;
		this.host = host;
		this.pageIndex = pageIndex;
	}

	@Override
	public void execute() throws PDFException {
		Date d = annotation.getReplyTo().getModifiedDate();
		
		// set the author from the defaults
		annotation.setTitle(AnnotationDefaults.getAuthor());
		
		// remember the previous values
		oldAuthor = annotation.getState();
		oldSubject = annotation.getContents();
		annotation.setState(author);
		annotation.setContents(author + " set by " + AnnotationDefaults.getAuthor());
		
		// Change tracking is off while the event fires, then on again, and the saved date is put
		// back.
		annotation.getReplyTo().setTrackChanges(false);
		
		// fire an event to update the PDF
		host.documentChanged(new DocumentEvent(null, 19, pageIndex, annotation.getReplyTo()));
		
		// make sure we set the modified date back in time
		annotation.getReplyTo().setTrackChanges(true);
		// On the first redo there is no saved date yet, so the event's date is kept.
		if (oldDate != null)
			annotation.getReplyTo().setModifiedDate(oldDate);
		oldDate = d;
	}

	@Override
	public void undo() throws PDFException {
		Date d = annotation.getReplyTo().getModifiedDate();
		
		// restore the previous values
		annotation.setState(oldAuthor);
		annotation.setContents(oldSubject);
		
		annotation.getReplyTo().setTrackChanges(false);
		
		// fire an event to update the PDF
		host.documentChanged(new DocumentEvent(null, 12, pageIndex, annotation.getReplyTo()));
		
		// restore the previous modified date
		annotation.getReplyTo().setTrackChanges(true);
		annotation.getReplyTo().setModifiedDate(oldDate);
		oldDate = d;
	}
}

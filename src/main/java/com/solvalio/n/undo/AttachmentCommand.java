/*
 * Adds or deletes an embedded file in the viewer's document as an undoable step. The delete flag
 * decides which of the two private helpers execute calls, and undo calls the other one. The
 * command's display name is fixed when it is built.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;

import java.io.IOException;
import java.text.MessageFormat;

public class AttachmentCommand extends AbstractCommand {
	private NotesViewer viewer = null;
	private IEmbeddedFile attachment = null;
	private boolean delete = false;

	/**
	 * Instantiates a new attachment command
	 *
	 * @param viewer
	 * @param attachment
	 * @param delete
	 */
	public AttachmentCommand(NotesViewer viewer, IEmbeddedFile attachment, boolean delete) {
		this.viewer = viewer;
		this.attachment = attachment;
		this.delete = delete;

		// Chosen once: delete picks the delete label and otherwise the add label, with the file
		// attachment label filled into its placeholder.
		setName(MessageFormat.format(delete ? NoteLabels.translator.getString("DeleteAnnotation") : NoteLabels.translator.getString("AddAnnotation"), Messages.translator.getString("FileAttachment")));
	}

	@Override
	public void execute() throws PDFException {
		// Any exception from the helpers, IO errors included, is rethrown as a PDFException
		// carrying only its message, so callers deal with one exception type.
		try {
			if (delete) {
				removeAttachment();
			} else {
				addAttachment();
			}
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}
	}

	@Override
	public void undo() throws PDFException {
		try {
			// Mirrors execute: a delete command is undone by adding the file back, an add command
			// by the other helper.
			if (delete) {
				addAttachment();
			} else {
				removeAttachment();
			}
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}
	}

	private void addAttachment() throws IOException, PDFException {
		((ProcessDocument) viewer.getDocument()).addEmbeddedFile(attachment, false);
		// After the file is added, the viewer gets a document change event carrying the
		// attachment, with -1 in the slot that other commands fill with a page index.
		viewer.documentChanged(new DocumentEvent(viewer.getDocument(), 14, -1, attachment));
	}

	private void removeAttachment() throws IOException, PDFException {
		com.solvalio.rb.document.DocumentUtils.addAttachment((ProcessDocument) viewer.getDocument(), attachment);
	}
}

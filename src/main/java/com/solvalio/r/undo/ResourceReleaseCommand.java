package com.solvalio.r.undo;

import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.model.command.Annotation;
import com.solvalio.n.undo.AnnotationCommand;
import com.solvalio.pdf.PDFException;

public class ResourceReleaseCommand extends AnnotationCommand {

	private ContentEditor document;
	private PdfPage resources;

	public ResourceReleaseCommand(Annotation editor, ContentEditor document, PdfPage resources) {
		super(editor);

		this.document = document;
		this.resources = resources;
	}

	@Override
	public void redo() throws PDFException {
		// The base action runs first, then the view is refreshed and the resources released.
		super.redo();

		releaseResources();
	}

	@Override
	public void undo() throws PDFException {
		super.undo();

		// Both directions finish with the same refresh and release, so the view matches whichever
		// state is now active.
		releaseResources();
	}

	private void releaseResources() throws PDFException {
		EditorUtils.refreshView(document);

		ImagePlacer.release(resources);
	}

}

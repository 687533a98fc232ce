package com.solvalio.r.undo;

import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.command.CommandDecorator;
import com.solvalio.pdf.PDFException;

public class ResourceReleaseCommand extends CommandDecorator {

	private ContentEditor document;
	private PdfPage resources;

	public ResourceReleaseCommand(Annotation editor, ContentEditor document, PdfPage resources) {
		super(editor);

		this.document = document;
		this.resources = resources;
	}

	@Override
	public void execute() throws PDFException {
		// The base action runs first, then the view is refreshed and the page written back.
		super.execute();

		releaseResources();
	}

	@Override
	public void undo() throws PDFException {
		super.undo();

		// Both directions finish with the same refresh and write, so the view matches whichever
		// state is now active.
		releaseResources();
	}

	private void releaseResources() throws PDFException {
		EditorUtils.refreshView(document);

		// The page's content, as the command left it, is written back and drawn again.
		ImagePlacer.prepare(resources);
		ImagePlacer.finishEditing(resources);
		document.getPageView(resources.getPageIndex() + 1).refreshTiles();
	}

}

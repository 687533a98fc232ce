package com.solvalio.compare.view;

import com.solvalio.annotation.AnnotationStyle;
import com.solvalio.annotation.DisplayMode2;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.editor.ContentEditor;
import com.solvalio.graphics.ProcessDocument;

/**
 * Shows a second document (the compared one) next to the document of a ContentEditor, in an editor
 * of its own, until commit() closes it. The split layout is the one of CompareView.
 */
public class ChildEditor {
	private final CompareView view;
	private final ProcessDocument document;
	/**
	 * New child editors start out reusable.
	 */
	private boolean reusable = true;

	public ChildEditor(ContentEditor parent, ProcessDocument document) {
		this.document = document;
		view = new CompareView(parent);
		// CompareView opens the parent's document; the child shows the compared one.
		view.getSecondaryBean().setDocument(document);
	}

	/**
	 * @return the editor that shows the compared document
	 */
	public NotesViewer getEditor() {
		// getEditor and getViewer return the same secondary bean.
		return view.getSecondaryBean();
	}

	/**
	 * @return the viewer of the compared document (the child editor itself)
	 */
	public NotesViewer getViewer() {
		return view.getSecondaryBean();
	}

	public ProcessDocument getDocument() {
		return document;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	public boolean isReusable() {
		return reusable;
	}

	/**
	 * Closes the child editor, asking to keep its pending changes.
	 *
	 * @return true if the child editor was closed
	 */
	public boolean commit() {
		// The result comes from view.restore; false means the child editor is still open.
		return view.restore();
	}

	public void setDocumentOptions(AnnotationStyle options) {
		// Both setters pass their argument to applyState of the view, which picks the overload by
		// argument type.
		view.applyState(options);
	}

	public void setViewSettings(DisplayMode2 settings) {
		view.applyState(settings);
	}
}

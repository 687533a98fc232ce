/*
 * A document toolbar that supplies the content popup menu and shows it on annotation clicks. Both
 * go through one AnnotationMenuController built from the EditSelection given at construction.
 */
package com.solvalio.editor.panel.bookmark;

import com.solvalio.comments.menu.DocumentToolbar;
import com.solvalio.edit.EditSelection;
import com.solvalio.bookmarks.ui.AnnotationBox;
import com.solvalio.editor.ContentEditor;
import com.solvalio.menu.ContentPopupMenu;
import com.solvalio.editor.menu.popup.AnnotationMenuController;
import com.solvalio.editor.panel.EditorContext;

import java.awt.event.MouseEvent;

public class ContentEditorPanel extends DocumentToolbar implements EditorContext {

	private EditSelection editorFactory;
	private AnnotationMenuController controller;

	public ContentEditorPanel(ContentEditor viewer, EditSelection editorFactory) {
		super(viewer);
		this.editorFactory = editorFactory;
	}

	@Override
	public ContentPopupMenu getToolbar() {
		return getController().getMenu();
	}

	public void handleClick(AnnotationBox annot, MouseEvent me) {
		getController().showContextMenu(annot, me);
	}
	
	/**
	 * The controller is created on first use, after construction, so editorFactory is already set
	 * when the controller needs it; later calls reuse it.
	 */
	private AnnotationMenuController getController() {
		if (controller == null) {
			controller = new AnnotationMenuController(editorFactory);
		}
		return controller;
	}

}

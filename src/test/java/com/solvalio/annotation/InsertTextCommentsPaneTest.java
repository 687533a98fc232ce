package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.PdfPage;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.annotation.CaretAnnotation;

import jobs.JobRun;

/**
 * Insert Text: the comments pane, open while the caret's text is typed in its properties dialog,
 * lists the caret with that text at once.
 */
class InsertTextCommentsPaneTest {

	@TempDir
	Path dir;

	@Test
	void caretTextFromItsDialogIsListedInCommentsPaneAtOnce() throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Insert text here", "two", "three");
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(in.getPath(), null);
		// the comments pane lists the comments of the document shown (NotesViewer.loadSidePanes)
		viewer.getCommentsPanel().setDocument(viewer.getDocument(), null);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) viewer.getCommentsPanel().getTree().getModel().getRoot();
		assertEquals(0, root.getChildCount());

		// the Insert Text tool's caret on the page (its view needs a display), then the text typed
		// in its properties dialog, applied on OK as AnnotationPropertiesDialog3 does
		CaretAnnotation caret = (CaretAnnotation) viewer.createToolAnnotation("Caret");
		((PdfPage) viewer.getDocument().getIPage(0)).addAnnotation(caret);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(AnnotationPropertyEdit.CONTENTS, "inserted words");
		new AnnotationPropertyEdit(caret, viewer, 0, true, props).undo();

		root = (DefaultMutableTreeNode) viewer.getCommentsPanel().getTree().getModel().getRoot();
		DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(1, pageNode.getChildCount());
		assertSame(caret, ((DefaultMutableTreeNode) pageNode.getChildAt(0)).getUserObject());
		assertEquals("inserted words", caret.getContents());
	}
}

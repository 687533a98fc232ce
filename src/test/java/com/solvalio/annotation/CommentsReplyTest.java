/*
 * Writes PDFs where one text annotation replies to or is grouped with another, loads them in a
 * NotesViewer, and checks how the comments pane nests them and how the text export lists them. The
 * pane is checked right after setDocument and again after refreshPage(0), because the nesting must
 * survive a rebuild of the page's rows. assertListedUnderNote holds the shared tree walk: from the
 * root to the page row, then to the note row, whose one child is the reply.
 */
package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.comments.menu.CommentsMenu;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.rb.g.attachments.DataItem;

import jobs.JobRun;

/**
 * A reply read from a file (/IRT to a note, /RT R) is listed under its note in the comments pane,
 * on opening and after the page is refreshed.
 */
class CommentsReplyTest {

	@TempDir
	Path dir;

	@Test
	void replyReadFromFileIsListedUnderItsNote() throws Exception {
		File notes = dir.resolve("reply.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "one"))) { //$NON-NLS-1$ //$NON-NLS-2$
			PDAnnotationText note = new PDAnnotationText(), reply = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 500, 20, 20));
			reply.setRectangle(new PDRectangle(100, 500, 20, 20));
			note.setTitlePopup("Alice"); //$NON-NLS-1$
			// /IRT points the reply at the note, and /RT R marks it as a reply rather than a group
			// member.
			reply.setInReplyTo(note);
			reply.setReplyType("R"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().addAll(List.of(note, reply));
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		CommentsMenu panel = viewer.getCommentsPanel();
		// The loaded annotations are kept so that the tree's user objects can be compared with
		// them by identity.
		List<Annotation> annots = viewer.getDocument().getIPage(0).getAnnotations();

		panel.setDocument(viewer.getDocument(), null);
		assertListedUnderNote(panel, annots);
		// Refreshing rebuilds page 0's rows, and the reply must still land under its note
		// afterwards.
		panel.refreshPage(0);
		assertListedUnderNote(panel, annots);
	}

	/** A note grouped with another stays in the group after the page's comments are refreshed. */
	@Test
	void groupMemberIsListedInItsGroupAfterRefresh() throws Exception {
		File notes = dir.resolve("group.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "one"))) { //$NON-NLS-1$ //$NON-NLS-2$
			PDAnnotationText head = new PDAnnotationText(), member = new PDAnnotationText();
			head.setRectangle(new PDRectangle(100, 500, 20, 20));
			// The two notes sit at different x and carry no /IRT, so they load as two separate
			// comments.
			member.setRectangle(new PDRectangle(200, 500, 20, 20));
			doc.getPage(0).getAnnotations().addAll(List.of(head, member));
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		CommentsMenu panel = viewer.getCommentsPanel();
		panel.setDocument(viewer.getDocument(), null);
		List<Annotation> annots = viewer.getDocument().getIPage(0).getAnnotations();
		// grouped as GroupAnnotationsCommand does
		PdfAnnotation head = (PdfAnnotation) annots.get(0), member = (PdfAnnotation) annots.get(1);
		// Both sides of the link are set before the page is refreshed: the member points to the
		// head, and the head lists the member.
		member.setReplyTo(head, false);
		head.addReply(member);
		panel.refreshPage(0);
		DefaultMutableTreeNode page = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) panel.getTree().getModel().getRoot()).getChildAt(0);
		assertEquals(1, page.getChildCount());
		// The one top row holds two child rows once the group is in place.
		assertEquals(2, page.getChildAt(0).getChildCount());
	}

	/** The text export writes a reply under its note. */
	@Test
	void replyIsWrittenInTheTextExport() throws Exception {
		File notes = dir.resolve("reply.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "one"))) { //$NON-NLS-1$ //$NON-NLS-2$
			PDAnnotationText note = new PDAnnotationText(), reply = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 500, 20, 20));
			reply.setRectangle(new PDRectangle(100, 500, 20, 20));
			note.setContents("Question"); //$NON-NLS-1$
			reply.setContents("Answer"); //$NON-NLS-1$
			reply.setInReplyTo(note);
			reply.setReplyType("R"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().addAll(List.of(note, reply));
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null name is passed here, unlike in the author test, and the export is still expected
		// to produce both comments.
		CommentExport.writeDocumentComments(viewer.getDocument(), out, null);
		String text = out.toString("UTF-8"); //$NON-NLS-1$
		// Both the note's and the reply's contents appear, each after "Note: ", so the reply is
		// not dropped from the export.
		assertTrue(text.contains("Note: Question") && text.contains("Note: Answer"), text); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The note row's user object is the annotation itself, while the reply row holds a DataItem
	 * whose getBookmark is the reply, so the two levels are compared in different ways.
	 */
	private static void assertListedUnderNote(CommentsMenu panel, List<Annotation> annots) {
		DefaultMutableTreeNode page = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) panel.getTree().getModel().getRoot()).getChildAt(0);
		assertEquals(1, page.getChildCount());
		DefaultMutableTreeNode note = (DefaultMutableTreeNode) page.getChildAt(0);
		assertSame(annots.get(0), note.getUserObject());
		assertEquals(1, note.getChildCount());
		assertSame(annots.get(1), ((DataItem) ((DefaultMutableTreeNode) note.getChildAt(0)).getUserObject()).getBookmark());
	}
}

/*
 * Builds small PDFs with text annotations through PDFBox, opens them in a NotesViewer and checks
 * what the comments pane, the text export and the properties merge report about each comment.
 * Every test follows the same order. It writes and saves the file under the temporary directory,
 * loads it with loadFromPath, and only then reads the viewer's document, its comments panel or its
 * annotations. The first test fires the filter menu's popup listeners by hand, so the author menu
 * is filled without anything being shown on screen.
 */
package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.ui.AnnotationMerger;
import com.solvalio.comments.menu.CommentsMenu;
import com.solvalio.n.undo.SetAuthorCommand;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.rb.g.attachments.CommentsPanel;

import jobs.JobRun;

/**
 * The author of a comment is its /T: the comments pane's author filter offers and filters by it,
 * and the text export names it (and writes no "null" for a missing date).
 */
class CommentsAuthorTest {

	/**
	 * JUnit gives each test a fresh temporary directory, so file names such as t.pdf can repeat
	 * across tests without clashing.
	 */
	@TempDir
	Path dir;

	@Test
	void authorFilterAndTextExportUseTheTitle() throws Exception {
		// Two pages are needed because the loop below puts comment i on page i.
		File in = JobRun.textPdf(dir.resolve("text.pdf").toFile(), "one", "two"); //$NON-NLS-1$ //$NON-NLS-2$
		File notes = dir.resolve("notes.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(in)) {
			// Each row holds the author, written to /T, and the comment text, written to
			// /Contents.
			String[][] comments = { { "Ann", "text of Ann" }, { "Bob", "text of Bob" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int i = 0; i < comments.length; i++) {
				PDAnnotationText note = new PDAnnotationText();
				// PDFBox reads these as lower-left x and y, then width and height, so the note
				// sits at 100,500 and is 20 points square.
				note.setRectangle(new PDRectangle(100, 500, 20, 20));
				note.setTitlePopup(comments[i][0]);
				note.setContents(comments[i][1]);
				doc.getPage(i).getAnnotations().add(note);
			}
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		CommentsMenu panel = viewer.getCommentsPanel();
		// The panel is handed the loaded document here, and the author menu and tree read below
		// come from it.
		panel.setDocument(viewer.getDocument(), null);

		// the filter menu lists the authors as it opens
		for (PopupMenuListener l : panel.getFilterMenu().getPopupMenuListeners())
			l.popupMenuWillBecomeVisible(new PopupMenuEvent(panel.getFilterMenu()));
		// The menu's values are compared as a set, so the order in which the authors are listed
		// does not matter, only that both /T values appear once the popup listeners have run.
		assertEquals(Set.of("Ann", "Bob"), new HashSet<Object>(panel.getAuthorMenu().getValues())); //$NON-NLS-1$ //$NON-NLS-2$

		// Each author item carries its author in the VALUE_PROPERTY client property. Only the item
		// for Bob is clicked, with doClick(0) so there is no press delay.
		for (Component item : panel.getAuthorMenu().getMenuComponents())
			if ("Bob".equals(((JComponent) item).getClientProperty(CommentsPanel.VALUE_PROPERTY))) //$NON-NLS-1$
				((JMenuItem) item).doClick(0);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) panel.getTree().getModel().getRoot();
		// Ann's comment is on page 0 and Bob's on page 1, so with the filter set only one page row
		// remains under the root.
		assertEquals(1, root.getChildCount());
		// The root's children are page rows and their children are comment rows, so this is the
		// first comment on the one page left.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0);
		assertEquals("Bob", ((PdfAnnotation) node.getUserObject()).getTitle()); //$NON-NLS-1$

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CommentExport.writeDocumentComments(viewer.getDocument(), out, "notes"); //$NON-NLS-1$
		String text = out.toString(StandardCharsets.UTF_8);
		// The export writes each author after a tab and before a space, which is why both names
		// are searched with that spacing.
		assertTrue(text.contains("\tAnn ") && text.contains("\tBob "), text); //$NON-NLS-1$ //$NON-NLS-2$
		// The notes carry no date, so any "null" in the text would come from writing the missing
		// date.
		assertFalse(text.contains("null"), text); //$NON-NLS-1$
	}

	@Test
	void uncheckingRedrawsTheCommentsPane() throws Exception {
		File notes = dir.resolve("marked.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "one"))) { //$NON-NLS-1$ //$NON-NLS-2$
			PDAnnotationText note = new PDAnnotationText(), mark = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 500, 20, 20));
			mark.setRectangle(new PDRectangle(100, 500, 20, 20));
			// The second annotation replies to the note and carries state model and state Marked,
			// so the note has a marked reply that can be cleared.
			mark.setInReplyTo(note);
			mark.setStateModel("Marked"); //$NON-NLS-1$
			mark.setState("Marked"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().addAll(java.util.List.of(note, mark));
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		CommentsMenu panel = viewer.getCommentsPanel();
		panel.setDocument(viewer.getDocument(), null);
		// The first annotation on page 0 is the note, the parent of the marked reply.
		PdfAnnotation parent = (PdfAnnotation) viewer.getDocument().getIPage(0).getAnnotations().get(0);
		// Before the command runs, the parent's getSignature reports valid; this is the baseline
		// that the later assertion flips.
		assertTrue(parent.getSignature().isValid());
		// A one-element array lets the anonymous listener count events while the local itself
		// stays effectively final.
		int[] changes = { 0 };
		panel.getTree().getModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) { changes[0]++; }
			public void treeNodesInserted(TreeModelEvent e) { changes[0]++; }
			public void treeNodesRemoved(TreeModelEvent e) { changes[0]++; }
			public void treeStructureChanged(TreeModelEvent e) { changes[0]++; }
		});
		// The command is run on the parent's latest Marked annotation with the value Unmarked for
		// page 0.
		new SetAuthorCommand((IconAnnotation) parent.getLatestOfType("Marked"), "Unmarked", viewer, 0).execute(); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(parent.getSignature().isValid());
		// Any of the four tree model events counts, since the test only needs the pane to have
		// signalled a change to its rows.
		assertTrue(changes[0] > 0, "the pane's rows are not redrawn"); //$NON-NLS-1$
	}

	@Test
	void propertiesDialogOfCommentsShowsTheirAuthorAndIcon() throws Exception {
		File notes = dir.resolve("note.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "one"))) { //$NON-NLS-1$ //$NON-NLS-2$
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 500, 20, 20));
			note.setTitlePopup("Ann"); //$NON-NLS-1$
			note.setContents("text of Ann"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().add(note);
			doc.save(notes);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(notes.getPath(), null);
		PdfAnnotation note = (PdfAnnotation) viewer.getDocument().getIPage(0).getAnnotations().get(0);
		// The merge reads a selection of wrappers. This one holds just the loaded note, with no
		// page object and a moveBy that does nothing, because nothing is moved.
		Vector<AnnotationWrapper> selection = new Vector<AnnotationWrapper>();
		selection.add(new AnnotationWrapper() {
			public Annotation getAnnotation() { return note; }
			public IPDFPage getPage() { return null; }
			public int getPageIndex() { return 0; }
			public void moveBy(int x, int y) { }
		});
		// what AnnotationPropertiesDialog2 shows in its Author field and Icon combo
		Hashtable<Object, Object> values = new Hashtable<Object, Object>();
		// mergeProperties fills the table with a value for each property key over the selection,
		// so with one annotation each value is that note's.
		AnnotationMerger.mergeProperties(note.getPropertyKeys(), values, selection, viewer, true);
		assertEquals("Ann", values.get(AnnotationMerger.AUTHOR)); //$NON-NLS-1$
		// The file sets no icon name on the note, yet the merged icon name is expected to be Note.
		assertEquals("Note", values.get(AnnotationMerger.ICON_NAME)); //$NON-NLS-1$
	}
}

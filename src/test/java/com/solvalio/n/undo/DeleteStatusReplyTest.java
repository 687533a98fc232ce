/*
 * Checks that deleting a comment also deletes its hidden review-status reply when the document is
 * saved. Each test builds a PDF with PDFBox that holds a note and a reply linked to it by IRT and
 * carrying StateModel and State. It then loads that PDF into NotesViewer and deletes through
 * DeleteAnnotationsEdit. Finally it saves and reloads the file to count what is left on page 0.
 */
package com.solvalio.n.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotations.Annotation;

import jobs.JobRun;

/**
 * Deleting a comment takes its review status reply (IRT, StateModel) off the page with it.
 */
class DeleteStatusReplyTest {

	/**
	 * JUnit creates and later removes this directory for each test, so the input and output files
	 * do not outlive the run.
	 */
	@TempDir
	Path dir;

	@Test
	void statusReplyIsDeletedWithItsComment() throws Exception {
		File in = dir.resolve("in.pdf").toFile();
		// JobRun.textPdf provides a one-page PDF with text, and the annotations are added to its
		// first page.
		try (PDDocument source = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "Note"))) {
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 600, 20, 20));
			note.setContents("My note");
			PDAnnotationText status = new PDAnnotationText();
			// The reply has an empty rectangle and is hidden, like a status reply, so it is tied
			// to the note only through setInReplyTo.
			status.setRectangle(new PDRectangle(0, 0, 0, 0));
			status.setInReplyTo(note);
			status.setHidden(true);
			status.getCOSObject().setString(COSName.getPDFName("StateModel"), "Review");
			status.getCOSObject().setString(COSName.getPDFName("State"), "Accepted");
			source.getPage(0).getAnnotations().add(note);
			source.getPage(0).getAnnotations().add(status);
			source.save(in);
		}
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		Vector<Annotation> notes = new Vector<Annotation>();
		// Only the first annotation, the note, is selected; the reply must go because it points at
		// the note.
		notes.add(((PdfPage) doc.getIPage(0)).getAnnotations().get(0));
		new DeleteAnnotationsEdit(notes, viewer, 0).execute();
		File out = dir.resolve("deleted.pdf").toFile();
		doc.saveDocument(out.getPath());
		try (PDDocument saved = Loader.loadPDF(out)) {
			// Zero annotations means both the note and its reply were removed in the saved file.
			assertEquals(0, saved.getPage(0).getAnnotations().size());
		}
	}

	/**
	 * The status reply listed before its comment, with another note after: taking the reply out of
	 * the list must not skip the note that follows.
	 */
	@Test
	void noteAfterACommentAndItsStatusIsDeletedToo() throws Exception {
		File in = dir.resolve("in3.pdf").toFile();
		try (PDDocument source = Loader.loadPDF(JobRun.textPdf(dir.resolve("t3.pdf").toFile(), "Note"))) {
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 600, 20, 20));
			PDAnnotationText status = new PDAnnotationText();
			status.setRectangle(new PDRectangle(0, 0, 0, 0));
			status.setInReplyTo(note);
			status.setHidden(true);
			status.getCOSObject().setString(COSName.getPDFName("StateModel"), "Review");
			status.getCOSObject().setString(COSName.getPDFName("State"), "Accepted");
			PDAnnotationText other = new PDAnnotationText();
			other.setRectangle(new PDRectangle(200, 600, 20, 20));
			// Here the reply comes before its note and another note follows, so removing the reply
			// from the list can shift the index of the note after it.
			source.getPage(0).getAnnotations().add(status);
			source.getPage(0).getAnnotations().add(note);
			source.getPage(0).getAnnotations().add(other);
			source.save(in);
		}
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		// Every annotation the page lists is selected for deletion this time.
		Vector<Annotation> notes = new Vector<Annotation>(((PdfPage) doc.getIPage(0)).getAnnotations());
		Vector<Integer> pages = new Vector<Integer>();
		// One page index per selected annotation, all 0, so the two lists stay the same length.
		for (int i = 0; i < notes.size(); i++) pages.add(0);
		new DeleteAnnotationsEdit(notes, viewer, pages).execute();
		File out = dir.resolve("deleted3.pdf").toFile();
		doc.saveDocument(out.getPath());
		try (PDDocument saved = Loader.loadPDF(out)) {
			// All three must be gone; if one survives, a removal shifted an index and the loop
			// skipped an entry.
			assertEquals(0, saved.getPage(0).getAnnotations().size());
		}
	}
}

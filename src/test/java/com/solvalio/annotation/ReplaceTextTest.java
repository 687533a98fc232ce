package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.rb.document.BasePage;

import jobs.JobRun;

/**
 * Replace Text: the selected text gets a strike-out of a text edit grouped under a Replace caret,
 * whose contents are the replacing text; saved and opened again, the group and its text stay.
 */
class ReplaceTextTest {

	@TempDir
	Path dir;

	@Test
	void replaceTextIsSavedAsStrikeOutGroupedUnderReplaceCaretWithItsText() throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Replace these words here", "two", "three");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		// hits.get(0) is the first match of "these words" on the first page. The test needs at
		// least one.
		Vector<TextPositionWithContext> hits = ((BasePage) doc.getIPage(0)).findTextWithContext("these words", true, false);
		// what the Replace Text tool adds for the selected text (NotesViewer.addTextMarkups, whose
		// page views need a display): its caret and strike-out, grouped once on the page
		PdfAnnotation strikeOut = viewer.createTextMarkup(hits.get(0), "StrikeOutTextEdit");
		// The caret is added to the page before the strike-out. The saved /Annots and the reopened
		// page keep that order, so index 0 is the caret and index 1 the strike-out below.
		CaretAnnotation caret = viewer.createReplaceCaret(strikeOut, 0);
		((PdfPage) doc.getIPage(0)).addAnnotation(caret);
		((PdfPage) doc.getIPage(0)).addAnnotation(strikeOut);
		// The link is set both ways. The strike-out points at the caret, which is saved as /IRT
		// with /RT Group, and the caret lists the strike-out among its replies.
		strikeOut.setReplyTo(caret, false);
		caret.addReply(strikeOut);
		// the text typed in its properties dialog is kept by the caret
		caret.setContents("those");
		File out = dir.resolve("out.pdf").toFile();
		doc.saveDocument(out.getPath());

		try (PDDocument saved = Loader.loadPDF(out)) {
			List<PDAnnotation> annots = saved.getPage(0).getAnnotations();
			// Two annotations remain: grouping does not merge the strike-out into the caret.
			assertEquals(2, annots.size());
			COSDictionary caretDict = annots.get(0).getCOSObject();
			COSDictionary strikeOutDict = annots.get(1).getCOSObject();
			assertEquals("Caret", caretDict.getNameAsString(COSName.SUBTYPE));
			assertEquals("Replace", caretDict.getNameAsString(COSName.getPDFName("IT")));
			assertEquals("those", annots.get(0).getContents());
			assertEquals("StrikeOut", strikeOutDict.getNameAsString(COSName.SUBTYPE));
			assertEquals("StrikeOutTextEdit", strikeOutDict.getNameAsString(COSName.getPDFName("IT")));
			assertEquals("Group", strikeOutDict.getNameAsString(COSName.getPDFName("RT")));
			// assertSame because /IRT must be a reference to the caret's own dictionary, not a
			// copy of it.
			assertSame(caretDict, strikeOutDict.getDictionaryObject(COSName.getPDFName("IRT")));
		}

		// opened again: the strike-out is a member of the caret's group (drawn on the page, not a
		// reply) and the comments tree lists the caret with its text
		ProcessDocument reopened = new ProcessDocument(out.getPath(), null);
		CaretAnnotation caret2 = (CaretAnnotation) reopened.getIPage(0).getAnnotations().get(0);
		CommentItem strikeOut2 = (CommentItem) reopened.getIPage(0).getAnnotations().get(1);
		assertSame(caret2, strikeOut2.getReplyTo());
		assertTrue(strikeOut2.isReplyGroup());
		assertEquals("those", caret2.getContents());
		// Child 0 is the first page's node. A single child means the grouped strike-out is not
		// listed as an entry of its own.
		DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) CommentExport.buildAnnotationTree(reopened, null).getChildAt(0);
		assertEquals(1, pageNode.getChildCount());
		assertSame(caret2, ((DefaultMutableTreeNode) pageNode.getChildAt(0)).getUserObject());
	}
}

package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.PolygonAnnotation;

import jobs.JobRun;

/**
 * An added comment undone before a save and redone after it is written, with its appearance, by
 * the next save.
 */
class RedoAfterSaveTest {

	@TempDir
	Path dir;

	@Test
	void redoneCommentIsWrittenByTheNextSave() throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Page one");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		PolygonAnnotation cloud = (PolygonAnnotation) viewer.createToolAnnotation("Cloud");
		cloud.getVertices().addPoint(100, 100);
		cloud.getVertices().addPoint(200, 100);
		cloud.getVertices().addPoint(200, 200);
		PdfPage page = (PdfPage) doc.getIPage(0);
		page.addAnnotation(cloud);
		// The appearance is built while the comment is on the page. The save after the redo must
		// still write it, which the stream length checks.
		DocumentUtils.refreshAppearance(doc, cloud);
		// undo takes the comment off its page, redo puts it back
		page.removeAnnotation(cloud);
		// This save runs while the comment is off its page. Its file is never read; it only has to
		// happen between the undo and the redo.
		doc.saveDocument(dir.resolve("undone.pdf").toString());
		page.addAnnotation(cloud);
		File redone = dir.resolve("redone.pdf").toFile();
		doc.saveDocument(redone.getPath());
		try (PDDocument saved = Loader.loadPDF(redone)) {
			COSArray annots = saved.getPage(0).getCOSObject().getCOSArray(COSName.ANNOTS);
			// Exactly one entry: the comment put back is written once, not once per add.
			assertEquals(1, annots.size());
			COSDictionary annot = (COSDictionary) annots.getObject(0);
			assertEquals(COSName.getPDFName("Polygon"), annot.getCOSName(COSName.SUBTYPE));
			// A non-empty normal appearance stream shows the appearance came back with the
			// comment.
			assertTrue(saved.getPage(0).getAnnotations().get(0).getNormalAppearanceStream().getCOSObject().getLength() > 0);
		}
	}
}

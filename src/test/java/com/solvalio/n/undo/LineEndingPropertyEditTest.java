/*
 * Checks that an AnnotationPropertyEdit with LineStart and LineEnd changes sets a line
 * annotation's start and end arrow types, writes them to the saved LE array, and restores the old
 * values on undo. Each check saves the document and reads LE back with PDFBox.
 */
package com.solvalio.n.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.TextContentAnnotation;

import jobs.JobRun;

/**
 * The line properties dialogs hand Line Start / Line End to an AnnotationPropertyEdit, which must
 * reach the line's start and end arrow types, its saved LE and the undo.
 */
class LineEndingPropertyEditTest {

	@TempDir
	Path dir;

	/**
	 * Reloads a saved file and returns the LE entry of page 0's first annotation as
	 * COSArray.toString, so the caller can compare the two ending names as one string.
	 */
	private static String savedLE(File f) throws Exception {
		try (PDDocument saved = Loader.loadPDF(f)) {
			return ((COSArray) saved.getPage(0).getAnnotations().get(0).getCOSObject().getDictionaryObject(COSName.getPDFName("LE"))).toString();
		}
	}

	@Test
	void lineEndChangedByThePropertyEditIsSavedAndUndone() throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Arrow");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		// A LineArrow annotation added straight to the page, with start type 0 and end type 4
		// before the edit.
		TextContentAnnotation line = new TextContentAnnotation(null, 0, 0, 0, 0, "LineArrow", 792, doc.getResourceManager());
		line.setCoordinates(100, 244, 300, 300);
		line.setStartArrowType(0);
		line.setEndArrowType(4);
		((PdfPage) doc.getIPage(0)).addAnnotation(line);

		Map<String, Object> changes = new HashMap<String, Object>();
		// Arrow type codes: start becomes 1 and end becomes 2.
		changes.put("LineStart", 1);
		changes.put("LineEnd", 2);
		// as LineStyleDialog does on OK
		AnnotationPropertyEdit edit = new AnnotationPropertyEdit(line, viewer, 0, true, changes);
		// The assertions just below expect the dialog's values, 1 and 2, after this call, with the
		// undo manager's later undo bringing back 0 and 4.
		edit.undo();
		viewer.getUndoManager().push(edit);
		assertEquals(1, line.getStartArrowType());
		assertEquals(2, line.getEndArrowType());
		File out = dir.resolve("out.pdf").toFile();
		doc.saveDocument(out.getPath());
		// The saved LE lists the start name first: type 1 is saved as Square and type 2 as Circle.
		assertEquals("COSArray{[COSName{Square}, COSName{Circle}]}", savedLE(out));

		// Undo through the manager must restore both arrow types and write the old LE, with type 0
		// as None and type 4 as OpenArrow.
		viewer.getUndoManager().undo();
		assertEquals(0, line.getStartArrowType());
		assertEquals(4, line.getEndArrowType());
		File undone = dir.resolve("undone.pdf").toFile();
		doc.saveDocument(undone.getPath());
		assertEquals("COSArray{[COSName{None}, COSName{OpenArrow}]}", savedLE(undone));
	}
}

package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * A document saved twice in one session writes the cloud's appearance stream flate-encoded once.
 */
class SaveTwiceTest {

	@TempDir
	Path dir;

	/**
	 * The appearance is decoded once when it is read back. If the second save encoded the already
	 * encoded stream again, its decoded bytes would still be compressed and would differ from the
	 * first file's.
	 */
	@Test
	void secondSaveWritesTheAppearanceEncodedOnce() throws Exception {
		File in = JobRun.textPdf(dir.resolve("st.pdf").toFile(), "Page one", "Page two", "Page three");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		PolygonAnnotation cloud = (PolygonAnnotation) viewer.createToolAnnotation("Cloud");
		cloud.getVertices().addPoint(100, 100);
		cloud.getVertices().addPoint(200, 100);
		cloud.getVertices().addPoint(200, 200);
		((PdfPage) doc.getIPage(0)).addAnnotation(cloud);
		// The appearance is built once, before both saves, so any difference between the files
		// comes from the saving alone.
		DocumentUtils.refreshAppearance(doc, cloud);
		File first = dir.resolve("st-1.pdf").toFile();
		File second = dir.resolve("st-2.pdf").toFile();
		doc.saveDocument(first.getPath());
		doc.saveDocument(second.getPath());
		byte[] firstContent = appearance(first);
		assertTrue(firstContent.length > 0);
		assertArrayEquals(firstContent, appearance(second));
	}

	@Test
	void fillSetAfterAFirstSaveIsWrittenByTheNextSave() throws Exception {
		// The source file is written by PDFBox itself, so the square the viewer loads comes from
		// an object stream.
		File in = dir.resolve("sq.pdf").toFile();
		// PDFBox writes the annotation into an object stream, as most files have it.
		try (PDDocument source = Loader.loadPDF(JobRun.textPdf(dir.resolve("t.pdf").toFile(), "Page one"))) {
			PDAnnotationSquare square = new PDAnnotationSquare();
			square.setRectangle(new PDRectangle(100, 500, 200, 150));
			source.getPage(0).getAnnotations().add(square);
			source.save(in);
		}
		ProcessDocument doc = new NotesViewer().loadFromPath(in.getPath(), null);
		SquareAnnotation square = (SquareAnnotation) ((PdfPage) doc.getIPage(0)).getAnnotations().get(0);
		// The first save happens before the change. A fill set after it must still reach the next
		// save.
		doc.saveDocument(dir.resolve("sq-1.pdf").toString());
		square.setInteriorColor(java.awt.Color.blue);
		File second = dir.resolve("sq-2.pdf").toFile();
		doc.saveDocument(second.getPath());
		try (PDDocument saved = Loader.loadPDF(second)) {
			// Color.blue is written as the RGB components 0, 0, 1.
			assertArrayEquals(new float[] { 0, 0, 1 },
					((PDAnnotationSquare) saved.getPage(0).getAnnotations().get(0)).getInteriorColor().getComponents());
		}
	}

	/**
	 * Returns the decoded bytes of the first annotation's normal appearance on page one. It also
	 * checks that the stream's filter is exactly FlateDecode.
	 */
	private static byte[] appearance(File file) throws Exception {
		try (PDDocument saved = Loader.loadPDF(file)) {
			COSStream n = saved.getPage(0).getAnnotations().get(0).getNormalAppearanceStream().getCOSObject();
			assertEquals(COSName.FLATE_DECODE, n.getDictionaryObject(COSName.FILTER));
			try (InputStream is = n.createInputStream()) {
				return is.readAllBytes();
			}
		}
	}
}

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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.PolygonAnnotation;

import jobs.JobRun;

/**
 * A document saved twice in one session writes the cloud's appearance stream flate-encoded once.
 */
class SaveTwiceTest {

	@TempDir
	Path dir;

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
		DocumentUtils.refreshAppearance(doc, cloud);
		File first = dir.resolve("st-1.pdf").toFile();
		File second = dir.resolve("st-2.pdf").toFile();
		doc.saveDocument(first.getPath());
		doc.saveDocument(second.getPath());
		byte[] firstContent = appearance(first);
		assertTrue(firstContent.length > 0);
		assertArrayEquals(firstContent, appearance(second));
	}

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

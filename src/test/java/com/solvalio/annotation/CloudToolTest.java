/*
 * Loads a three-page PDF into NotesViewer, adds the Cloud tool's polygon with three vertices to
 * page 0, saves, and reopens the file with PDFBox to read the annotation dictionary's raw entries.
 */
package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.PolygonAnnotation;

import jobs.JobRun;

/**
 * The cloud tool's polygon is saved with its cloudy border effect and without a measure.
 */
class CloudToolTest {

	@TempDir
	Path dir;

	@Test
	void cloudIsSavedWithItsBorderEffectAndNoMeasure() throws Exception {
		File in = JobRun.textPdf(dir.resolve("cl.pdf").toFile(), "Page one", "Page two", "Page three");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		// The Cloud tool must give a PolygonAnnotation, or this cast fails.
		PolygonAnnotation cloud = (PolygonAnnotation) viewer.createToolAnnotation("Cloud");
		cloud.getVertices().addPoint(100, 100);
		cloud.getVertices().addPoint(200, 100);
		cloud.getVertices().addPoint(200, 200);
		((PdfPage) doc.getIPage(0)).addAnnotation(cloud);
		File out = dir.resolve("cl-out.pdf").toFile();
		doc.saveDocument(out.getPath());
		// PDFBox reads the saved bytes on its own, and try-with-resources closes the document.
		try (PDDocument saved = Loader.loadPDF(out)) {
			COSDictionary dict = saved.getPage(0).getAnnotations().get(0).getCOSObject();
			// An IT of PolygonCloud marks the polygon as a cloud rather than a plain polygon.
			assertEquals("PolygonCloud", dict.getNameAsString(COSName.getPDFName("IT")));
			COSDictionary be = (COSDictionary) dict.getDictionaryObject(COSName.getPDFName("BE"));
			// Border effect style C is the cloudy style, here at intensity 2.
			assertEquals("C", be.getNameAsString(COSName.S));
			assertEquals(2f, be.getFloat(COSName.getPDFName("I")), 0.001);
			assertNull(dict.getDictionaryObject(COSName.getPDFName("Measure")));
		}
	}
}

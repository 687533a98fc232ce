package com.solvalio.annotation.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.pdf.annotation.TextContentAnnotation;

import jobs.JobRun;

/**
 * The viewer's measurement sink gives a measured annotation the calibrated scale, which its saved
 * Measure dictionary and text carry. What its MeasureDialog shows is tested by MeasureDialogTest,
 * which needs a display.
 */
class DimensionControllerTest {

	@TempDir
	Path dir;

	@Test
	void calibratedDistanceIsSavedWithItsScaleAndLength() throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Measure");
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		MeasureResultSink sink = (MeasureResultSink) viewer.getClientProperty(AnnotationCapable.CONTROLLER_NAME);
		// The calibration changes the shared UnitsDefaults. Their values are kept here and
		// restored in finally, so later tests see them unchanged.
		String drawn = UnitsDefaults.getInchesFactor(), real = UnitsDefaults.getCentimetersFactor(), units = UnitsDefaults.getCentimetersLabel();
		try {
			// a line of 288 points (4 in) drawn over what is 10 ft
			sink.applyCalibration(10, "ft", 288, true);
			TextContentAnnotation line = new TextContentAnnotation(null, 0, 0, 0, 0, "LineDimension", 792, doc.getResourceManager());
			sink.setAnnotation(line);
			// 144 points: 2 in on the page, 5 ft measured
			line.setCoordinates(100, 244, 300, 300);
			((PdfPage) doc.getIPage(0)).addAnnotation(line);
			File out = dir.resolve("out.pdf").toFile();
			doc.saveDocument(out.getPath());

			try (PDDocument saved = Loader.loadPDF(out)) {
				PDAnnotation annot = saved.getPage(0).getAnnotations().get(0);
				COSDictionary measure = (COSDictionary) annot.getCOSObject().getDictionaryObject(COSName.getPDFName("Measure"));
				// /R states the scale as drawn length = real length.
				assertEquals("4 in = 10 ft", measure.getString(COSName.R));
				COSDictionary x = (COSDictionary) ((COSArray) measure.getDictionaryObject(COSName.getPDFName("X"))).getObject(0);
				assertEquals("ft", x.getString(COSName.U));
				// C converts points to the real unit: 10 ft / 288 pt ≈ 0.0347 ft per point.
				assertEquals(10 / 288.0, x.getFloat(COSName.C), 1e-4);
				// 144 points × 10/288 = 5 ft, written with two decimals and the unit.
				assertEquals("5.00 ft", annot.getContents());
			}
		} finally {
			UnitsDefaults.setInchesFactor(drawn);
			UnitsDefaults.setCentimetersFactor(real);
			UnitsDefaults.setCentimetersLabel(units);
		}
	}

	@Test
	void aSavedDimensionLineKeepsItsLeaderExtension() throws Exception {
		File in = dir.resolve("lle.pdf").toFile();
		try (PDDocument pd = new PDDocument()) {
			PDPage page = new PDPage();
			pd.addPage(page);
			COSDictionary line = new COSDictionary();
			line.setName(COSName.TYPE, "Annot");
			line.setName(COSName.SUBTYPE, "Line");
			COSArray rect = new COSArray();
			COSArray l = new COSArray();
			for (float f : new float[] { 100, 300, 300, 300 }) {
				l.add(new org.apache.pdfbox.cos.COSFloat(f));
			}
			for (float f : new float[] { 90, 280, 310, 320 }) {
				rect.add(new org.apache.pdfbox.cos.COSFloat(f));
			}
			line.setItem(COSName.RECT, rect);
			line.setItem(COSName.L, l);
			line.setFloat(COSName.getPDFName("LL"), 10);
			line.setFloat(COSName.getPDFName("LLE"), 5);
			page.getAnnotations().add(PDAnnotation.createAnnotation(line));
			pd.save(in);
		}
		// Loaded with no viewer, since reading the leader values needs neither a viewer nor a
		// display.
		ProcessDocument doc = new ProcessDocument(in.getPath(), null);
		TextContentAnnotation loaded = (TextContentAnnotation) ((PdfPage) doc.getIPage(0)).getAnnotations().get(0);
		assertEquals(10, loaded.getLeaderLength(), 1e-6);
		assertEquals(5, loaded.getLeaderExtend(), 1e-6);
	}
}

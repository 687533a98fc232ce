/*
 * Builds a one-page PDF from raw object strings, with a form XObject whose BBox starts at (10,
 * 10), and wraps it as a FormXObject with the page's resources. A FormContentCommand targeting a
 * rectangle is run, the ConcatMatrixOperator is taken from its output, and the box origin has to
 * map onto the target origin.
 */
package com.solvalio.r.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.document.FormXObject;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import jobs.JobRun;

import org.junit.jupiter.api.Test;

public class FormContentCommandTest {

	@Test
	public void formBoxOriginLandsOnTheTargetOrigin() throws Exception {
		String c = "0 0 1 rg 10 10 50 50 re f";
		// BBox [10 10 60 60] spans 50 x 50 from (10, 10); the stream's Length is set to the
		// content's length so exactly that content is read.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /XObject << /Fm0 4 0 R >> >> >>",
				"<< /Type /XObject /Subtype /Form /BBox [10 10 60 60] /Length " + c.length() + " >>\nstream\n" + c + "\nendstream" };
		ProcessDocument doc = new ProcessDocument(new ByteArrayInputStream(JobRun.pdfBytes(objs)), null);
		PdfDictionary page = doc.getPage(0).getPageDictionary();
		PageResources resources = new PageResources(page);
		PdfDictionary formDict = (PdfDictionary) ((PdfDictionary) doc.getPage(0).getResourceDictionary().getResolved("XObject")).getResolved("Fm0");
		FormXObject form = new FormXObject(formDict, resources, doc.getLayerContext());

		// the 50 x 50 box at (10, 10) is drawn into 200 x 200 at (100, 100)
		FormContentCommand command = new FormContentCommand(resources, new Vector<ContentOperator>(), new Rectangle2D.Double(100, 100, 200, 200), form, null);
		command.execute();
		// If the output holds several cm operators, the loop keeps the last one.
		ConcatMatrixOperator cm = null;
		for (ContentOperator op : command.getOutput()) {
			if (op instanceof ConcatMatrixOperator) {
				cm = (ConcatMatrixOperator) op;
			}
		}
		// Mapping (10, 10) to (100, 100) needs a translation as well as the scale of 4 (200 / 50);
		// scaling alone would put the origin at (40, 40).
		Point2D origin = cm.getTransform().transform(new Point2D.Double(10, 10), null);
		assertEquals(100, origin.getX(), 1e-6);
		assertEquals(100, origin.getY(), 1e-6);
	}
}

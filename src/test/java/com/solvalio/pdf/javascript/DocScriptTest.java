/*
 * Runs JavaScript actions through the document's script handler on a one-page PDF that has an art
 * box and no annotations, built anew before each test. setUp replaces the global JavaScript
 * enabler with one that allows every document. tearDown puts the saved enabler back so later tests
 * see their usual setting.
 */
package com.solvalio.pdf.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.actions.JavaScriptAction;

/**
 * Document scripts (doc.getPageBox, doc.addAnnot) run on a one-page document.
 */
class DocScriptTest {

	private IJavaScriptEnabler oldEnabler;
	private ProcessDocument doc;

	@BeforeEach
	void setUp() throws Exception {
		oldEnabler = JavaScriptSettings.getJSEnabler();
		// The enabler is static state shared by all documents, which is why the old one is saved
		// first.
		JavaScriptSettings.setJSEnabler(d -> true);
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /ArtBox [10 20 300 400] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = pdf.length();
			// Objects are numbered from 1, and each offset is taken before the object's header so
			// the xref entries point at "n 0 obj".
			pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		doc = new ProcessDocument(new ByteArrayInputStream(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)), null);
	}

	@AfterEach
	void tearDown() {
		JavaScriptSettings.setJSEnabler(oldEnabler);
	}

	private Object run(String script) throws Exception {
		return doc.getJavaScriptHandler().runScript(new JavaScriptAction(script));
	}

	@Test
	void getPageBoxReturnsTheArtBox() throws Exception {
		// The art box [10 20 300 400] comes back as left, top, right, bottom: 10, 400, 300, 20.
		assertEquals("10.0,400.0,300.0,20.0", run("this.getPageBox('Art', 0).join(',')")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void addAnnotTakesAColourArrayAndAddsTheLineToItsPage() throws Exception {
		run("this.addAnnot({type: 'Line', points: [[10, 10], [100, 100]], strokeColor: ['RGB', 1, 0, 0], page: 0})"); //$NON-NLS-1$
		assertEquals(1, doc.getIPage(0).getAnnotations().size());
		// strokeColor ['RGB', 1, 0, 0] gives full red and no green or blue.
		assertEquals(java.awt.Color.red, doc.getIPage(0).getAnnotations().get(0).getColor());
	}
}

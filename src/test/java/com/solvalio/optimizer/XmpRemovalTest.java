/*
 * Writes a one-page PDF with an XMP packet and checks that its catalog has Metadata. The file then
 * goes through PDFOptimizer with only removeMetadata set, and the output catalog must have no
 * Metadata entry.
 */
package com.solvalio.optimizer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.ProcessDocument;

/**
 * Removing XMP metadata, without discarding the document info, leaves no Metadata in the written
 * catalog.
 */
public class XmpRemovalTest {

	@TempDir
	Path dir;

	@Test
	public void removedXmpIsNotWritten() throws Exception {
		String in = dir.resolve("in.pdf").toString();
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		doc.getDocumentInfo().setXMPMetadata("<x:xmpmeta xmlns:x='adobe:ns:meta/'/>".getBytes(StandardCharsets.UTF_8));
		doc.saveDocument(in);
		// Checks first that the input really has Metadata, so the null check on the output is not
		// passed by a file that never had it.
		assertNotNull(new ProcessDocument(in, null).getCatalog().getRaw("Metadata"));

		String out = dir.resolve("out.pdf").toString();
		OptimizeOptions options = new OptimizeOptions();
		// removeMetadata is the only option set, so the document info is not discarded.
		options.setRemoveMetadata(true);
		new PDFOptimizer(in, null).optimize(options, out);
		assertNull(new ProcessDocument(out, null).getCatalog().getRaw("Metadata"));
	}
}

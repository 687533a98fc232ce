package com.solvalio.optimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfReference;

/**
 * The optimizer job (OptimizeExample, PdfOptimizerCli): duplicate fonts are merged and counted,
 * and the written file opens again with all its pages.
 */
public class PDFOptimizerTest {

	@TempDir
	Path dir;

	@Test
	public void mergesDuplicateFontsAndWritesReadableFile() throws Exception {
		// three pages drawn separately: each page gets its own copy of the same font
		File in = dir.resolve("in.pdf").toFile();
		ProcessDocument doc = new ProcessDocument();
		for (int i = 0; i < 3; i++) {
			PdfPage page = doc.addBlankPage(612, 792);
			Graphics2D g = page.getGraphics();
			// Every page uses the same font, so the three copies are duplicates of each other.
			g.setFont(new Font("SansSerif", Font.PLAIN, 12));
			g.drawString("page " + (i + 1), 72, 72);
			g.dispose();
		}
		doc.saveDocument(in.getAbsolutePath());

		PDFOptimizer optimizer = new PDFOptimizer(in.getAbsolutePath(), null);
		OptimizeOptions options = new OptimizeOptions();
		options.setMergeDupFonts(true);
		// Object streams are turned on as well, so the reread below also covers a file written
		// that way.
		options.setCompressObjectsIntoStreams(true);
		File out = dir.resolve("out.pdf").toFile();
		OptimizeResults results = optimizer.optimize(options, out.getAbsolutePath());

		// Starts at -1 so that a missing DuplicateFontsMerged result fails the assertion.
		int merged = -1;
		for (OptimizeResult r : results.getResults()) {
			if ("DuplicateFontsMerged".equals(r.getName())) {
				merged = r.getSize();
			}
		}
		// Three copies leave one kept and two merged.
		assertEquals(2, merged);
		// The reported new size must match the bytes actually on disk.
		assertEquals(Files.size(out.toPath()), results.getNewBytes());

		ProcessDocument reread = new ProcessDocument(out.getAbsolutePath(), null);
		assertEquals(3, reread.getPageCount());
		// every page now names the one font object that was kept
		Set<Integer> fontObjects = new HashSet<Integer>();
		for (int i = 0; i < reread.getPageCount(); i++) {
			// getResolved follows indirect references, so Resources and Font may be stored either
			// inline or as objects.
			PdfDictionary resources = (PdfDictionary) reread.getPage(i).getPageDictionary().getResolved("Resources");
			PdfDictionary fonts = (PdfDictionary) resources.getResolved("Font");
			Enumeration<String> names = fonts.getKeys();
			while (names.hasMoreElements()) {
				// getRaw keeps the reference unresolved so its object number can be compared
				// across pages; a font stored inline would fail this cast.
				fontObjects.add(((PdfReference) fonts.getRaw(names.nextElement())).getObjectNumber());
			}
		}
		// One distinct object number means every page points at the same font.
		assertEquals(1, fontObjects.size());

		// demo mode: the pages carry the evaluation watermark (light grey fill) in their content
		PdfArray contents = (PdfArray) reread.getPage(0).getPageDictionary().getResolved("Contents");
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < contents.size(); i++) {
			// ISO-8859-1 maps every byte to one char, so binary data cannot break the search for
			// the operator text.
			content.append(new String(((PdfStream) contents.getResolved(i)).getDecodedData(), StandardCharsets.ISO_8859_1));
		}
		assertTrue(content.toString().contains("0.85 0.85 0.85 scn"), content.toString());
	}
}

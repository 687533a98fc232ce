/*
 * Builds a nine-object PDF in memory with a hand-computed xref table, parses it with
 * DocumentParser and wraps its objects through one ObjectStore. The first test follows the catalog
 * to its page tree and its other entries, to one page's objects and to the trailer's /Info and
 * /Encrypt. The second renumbers the objects a page uses, plus its parent node, and checks that
 * the page's rewritten references follow them while the parsed dictionary keeps its numbers. Both
 * tests use the same numbering from buildPdf, so changing that array changes the expected numbers
 * here.
 */
package com.solvalio.sb.indirect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PDFPassword;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.ByteArraySource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Wrapping the objects of a small two-page document for the linearized writer: pages collect
 * their own objects (not the parent or other pages), the catalog's groups are found, and
 * references follow the objects when they are renumbered.
 */
class ObjectStoreTest {

	/**
	 * 1 catalog, 2 pages node, 3 and 4 pages, 5 font shared by both pages, 6 and 7 contents,
	 * 8 viewer preferences, 9 info.
	 */
	private static byte[] buildPdf() {
		// Object n in the file is objects[n - 1], so inserting an entry shifts every object number
		// that the references and assertions use.
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R /ViewerPreferences 8 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 6 0 R >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 7 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length 0 >>\nstream\n\nendstream",
				"<< /Length 0 >>\nstream\n\nendstream",
				"<< /HideToolbar true >>",
				"<< /Title (Test) >>" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Index 0 stays unused because xref entry 0 is the free entry, so offsets[n] is the byte
		// offset of object n.
		long[] offsets = new long[objects.length + 1];
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken before the "n 0 obj" header is written, because an xref entry
			// points at the header and not at the dictionary.
			offsets[i + 1] = out.size();
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		long xref = out.size();
		// The subsection covers objects 0 to 9, and /Size in the trailer uses the same count, 10.
		write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		// Each entry is exactly 20 bytes: a 10-digit offset, space, 5-digit generation, space, n,
		// space and newline.
		for (int i = 1; i <= objects.length; i++)
			write(out, String.format("%010d 00000 n \n", offsets[i]));
		write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R /Info 9 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		// ISO-8859-1 writes one byte per char, so out.size() matches the text written and the
		// recorded offsets stay exact.
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	/**
	 * Returns the entry unresolved, so ObjectStore is given the reference itself; an entry that is
	 * not a reference would fail the cast.
	 */
	private static PdfReference ref(DocumentParser parser, PdfDictionary dict, String key) {
		return (PdfReference) dict.getRaw(key);
	}

	@Test
	void groupsTheObjectsOfTheDocument() throws Exception {
		DocumentParser parser = new DocumentParser(new ByteArraySource(buildPdf()), new PDFPassword(""));
		PdfDictionary trailer = parser.getTrailer();
		ObjectStore store = new ObjectStore(null);

		IndirectCatalog catalog = store.resolveCatalog(ref(parser, trailer, "Root"));
		// Resolving the same reference again must return the cached wrapper, not a new one.
		assertSame(catalog, store.resolveCatalog(ref(parser, trailer, "Root")));

		CatalogPageTree tree = catalog.getPageTree();
		assertTrue(tree.isFlatPageTree());
		// With a flat tree, only the root Pages node, object 2, is collected.
		List<IndirectObject> nodes = tree.collectPages(store);
		assertEquals(1, nodes.size());
		assertEquals(2, nodes.get(0).getObjectNumber());

		// The only other entry the catalog references is /ViewerPreferences, object 8.
		List<IndirectObject> heads = tree.collectHeads(store);
		assertEquals(1, heads.size());
		assertEquals(8, heads.get(0).getObjectNumber());

		PdfDictionary pagesDict = (PdfDictionary) ((PdfReference) catalog.getCatalogReferences().getDictionary().getRaw("Pages")).resolve();
		PdfArray kids = (PdfArray) pagesDict.getResolved("Kids");
		IndirectPage first = store.resolvePage((PdfReference) kids.getRaw(0));
		Collection<IndirectObject> used = first.getPageObject().getReferencedObjects(store);
		// The font and the content stream; not the parent and not the other page
		assertEquals(2, used.size());
		// Font 5 is shared with page 4 but still counts as used by page 3.
		for (IndirectObject o : used)
			assertTrue(o.getObjectNumber() == 5 || o.getObjectNumber() == 6, "unexpected object " + o.getObjectNumber());

		TrailerReferences metadata = new TrailerReferences(trailer);
		Collection<IndirectObject> info = metadata.getInfoRefs(store);
		assertEquals(1, info.size());
		assertEquals(9, info.iterator().next().getObjectNumber());
		// The trailer has no /Encrypt entry, so this group is empty rather than null.
		assertTrue(metadata.getEncryptRefs(store).isEmpty());
	}

	@Test
	void referencesFollowRenumberedObjects() throws Exception {
		DocumentParser parser = new DocumentParser(new ByteArraySource(buildPdf()), new PDFPassword(""));
		PdfDictionary trailer = parser.getTrailer();
		ObjectStore store = new ObjectStore(null);
		IndirectCatalog catalog = store.resolveCatalog(ref(parser, trailer, "Root"));
		PdfDictionary pagesDict = (PdfDictionary) ((PdfReference) catalog.getCatalogReferences().getDictionary().getRaw("Pages")).resolve();
		IndirectPage page = store.resolvePage((PdfReference) ((PdfArray) pagesDict.getResolved("Kids")).getRaw(0));
		IndirectPageTree node = catalog.getPageTree().getRoot();

		Map<Integer, IndirectObject> byOldNumber = new HashMap<Integer, IndirectObject>();
		int next = 20;
		for (IndirectObject o : page.getPageObject().getReferencedObjects(store)) {
			// The old number is stored as the key before setObjectNumber changes it; in the other
			// order the map would be keyed by new numbers and resolve() would match nothing.
			byOldNumber.put(o.getObjectNumber(), o);
			o.setObjectNumber(next++);
		}
		// The parent is not among the page's own objects, so it is renumbered separately, here to
		// 22, for /Parent to be rewritten.
		byOldNumber.put(node.getObjectNumber(), node);
		node.setObjectNumber(next++);

		// Rewrites each reference in the page dictionary through the map from old to new numbers.
		page.getPageObject().resolve(byOldNumber);
		PdfDictionary written = page.getPageObject().getDictionary();
		assertEquals(node.getObjectNumber(), ((PdfReference) written.getRaw("Parent")).getNumber());
		int contents = ((PdfReference) written.getRaw("Contents")).getNumber();
		// next ends at 23, so the contents got 20 or 21, depending on iteration order.
		assertTrue(contents >= 20 && contents < next);
		// The source document keeps its own numbers
		PdfDictionary source = (PdfDictionary) ((PdfArray) pagesDict.getResolved("Kids")).getResolved(0);
		assertEquals(6, ((PdfReference) source.getRaw("Contents")).getNumber());
		// The renumbering wrote to a different dictionary from the one the parser returns.
		assertFalse(written == source);
	}
}

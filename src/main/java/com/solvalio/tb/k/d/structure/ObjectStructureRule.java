/*
 * Re-parses the indirect objects listed in the document's cross-reference entries to check their
 * syntax rather than their meaning. The visit copies the entry set into a list and sorts it by
 * object and generation number only when the debug flag is set. For each entry stored as a file
 * offset, it opens a token reader at that offset and hands it to a new IndirectObjectParser built
 * on the root node. Entries of any other kind are skipped.
 */
package com.solvalio.tb.k.d.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.EnvironmentFlags;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.OffsetObjectRef;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.parser.IndirectObjectParser;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.draw.TextVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A checker for object structures in the PDF document. This checker does
 * not validate specific objects, only the general structure of each object
 * in the PDF document. This primarily checks the syntax of each object.
 *
 */
public class ObjectStructureRule implements TextVisitor {

	public String getDescription() {
		return "General object structure rules";
	}

	@Override
	public void visit(RootNode node) throws PDFException {
		PdfaDocument pdfa = node.getDocument();

		Set<Entry<PdfReference, ObjectEntry>> entries = pdfa.pdfDocument.getEntrySet();
		List<Entry<PdfReference, ObjectEntry>> entry_sorted = new ArrayList<Entry<PdfReference, ObjectEntry>>(entries);
		// Only in debug mode is the order fixed by object number. Otherwise it follows the entry
		// set's iteration order.
		if (EnvironmentFlags.debug)
			Collections.sort(entry_sorted, new EntryComparator());
		for (int i = 0; i < entry_sorted.size(); i++) {
			Entry<PdfReference, ObjectEntry> om = entry_sorted.get(i);
			// Only entries that hold an offset into the source bytes can be re-read from the file.
			// Other ObjectEntry kinds are passed over.
			if (om.getValue() instanceof OffsetObjectRef) {
				OffsetObjectRef offset_ref = (OffsetObjectRef) om.getValue();
				OffsetTokenReader otr = new OffsetTokenReader(pdfa.pdfSource, offset_ref.offset);
				// A fresh parser is made for each object, so no parser state carries from one
				// object to the next.
				IndirectObjectParser iop = new IndirectObjectParser(node);
				iop.tryParse(otr);
			}
		}
	}

	/**
	 * Orders entries by object number, then by generation. For example, (5, 0) sorts before (5,
	 * 1), and (5, 1) before (6, 0). Equal keys compare as 0.
	 */
	private class EntryComparator implements Comparator<Entry<PdfReference, ObjectEntry>> {
		@Override
		public int compare(Entry<PdfReference, ObjectEntry> o1, Entry<PdfReference, ObjectEntry> o2) {
			if (o1 instanceof Entry<?, ?> && o2 instanceof Entry<?, ?>) {
				PdfReference r1 = o1.getKey();
				PdfReference r2 = o2.getKey();

				if (r1.getObjectNumber() < r2.getObjectNumber())
					return -1;
				else if (r1.getObjectNumber() > r2.getObjectNumber())
					return 1;
				else if (r1.getGeneration() < r2.getGeneration())
					return -1;
				else if (r1.getGeneration() > r2.getGeneration())
					return 1;
				else
					return 0;
			} else
				return o1.toString().compareTo(o2.toString());
		}
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
}

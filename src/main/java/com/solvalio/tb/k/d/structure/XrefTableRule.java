/*
 * Checks that the document uses a classic cross-reference table, then validates each table section
 * and its trailer. Any xref type other than 0 is reported through reportObjectStreamXref, and then
 * only the chain of parsed trailers linked by Prev is passed to TrailerCheck. For type 0 it finds
 * startxref by scanning back from the end of the file past %%EOF and reads the offset that
 * follows. It then walks the sections: each is validated through PdfA1XrefTableCheck, the
 * following trailer is collected, and that trailer's Prev offset leads to the next section. All
 * collected trailers go to TrailerCheck in one list.
 */
package com.solvalio.tb.k.d.structure;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.g.nodes.ListNode;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.g.nodes.ValueNode;
import com.solvalio.tb.pdfa.checks.PdfA1XrefTableCheck;
import com.solvalio.tb.pdfa.checks.TrailerCheck;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.draw.TextVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class XrefTableRule implements TextVisitor {

	@Override
	public void visit(RootNode node) {
		PdfaDocument pdf = node.getDocument();
		ErrorHandler errors = node.getOptions();

		int xrefType = pdf.pdfDocument.getXrefType();
		/* Not a classic xref table: report it, then only check the trailer chain */
		if (xrefType != 0) {
			// The non-table form is reported first, but the trailers are still checked below.
			errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportObjectStreamXref(node));
			List<PdfDictionary> trailers = new ArrayList<PdfDictionary>();
			Set<PdfDictionary> seenTrailers = Collections
					.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
			// Walks Prev from the document's trailer. The identity set stops it at a dictionary
			// already visited, so a cyclic chain ends. A Prev that is absent or not a dictionary,
			// or that fails to resolve, also ends the walk.
			for (PdfDictionary trailer = node.getDocument().trailer; true;) {
				trailers.add(trailer);
				seenTrailers.add(trailer);
				try {
					PdfObject prev = trailer.getResolved("Prev");
					if (prev instanceof PdfDictionary && !seenTrailers.contains(prev))
						trailer = (PdfDictionary) prev;
					else
						break;
				} catch (PDFException e) {
					break;
				}
			}
			ListNode trailers_node = new ListNode(node, trailers);
			try {
				// Exceptions from the trailer check are dropped here and produce no report.
				TrailerCheck.INSTANCE.visit(trailers_node);
			} catch (PDFException e) {
			}
			return;
		}

		try {
			long offset;
			offset = findStartXref(pdf.pdfSource, errors, node);
			if (offset == -1) {
				errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("Cannot find startxref", node)); //$NON-NLS-1$
				return;
			}
			// The returned position points at the 's' of the keyword. Moving nine bytes forward
			// lands just after it, where the offset number is read.
			offset += "startxref".length(); //$NON-NLS-1$

			OffsetTokenReader reader = new OffsetTokenReader(pdf.pdfSource, offset);
			PdfObject obj = ObjectReader.readToken(reader);
			// When no number follows the keyword, the xref is reported as not compliant.
			if (obj instanceof PdfNumber2) {
				long loc = obj.getIntValue();
				reader = new OffsetTokenReader(pdf.pdfSource, loc);

				obj = ObjectReader.readToken(reader);
				List<PdfDictionary> trailers = new ArrayList<PdfDictionary>();
				// Set.add returns false for an offset already recorded. A Prev that repeats an
				// earlier section offset therefore stops the loop instead of re-reading that
				// section.
				Set<Long> visitedOffsets = new HashSet<Long>();
				visitedOffsets.add(Long.valueOf(loc));
				while (true) {
					if (!obj.isStringEqual("xref")) { //$NON-NLS-1$
						errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("xref keyword not found where expected", //$NON-NLS-1$
								node));
						break;
					}

					// The validation consumes from the same reader that readIndirectObject then
					// uses, so the trailer is parsed from the position validation leaves.
					reportXref(reader, pdf, node);
					obj = ObjectReader.readIndirectObject(reader, pdf.pdfDocument);
					if (obj instanceof PdfDictionary) {
						trailers.add((PdfDictionary) obj);
						obj = ((PdfDictionary) obj).getRaw("Prev");
						// The loop continues only for a Prev number not seen before. A missing,
						// non-numeric or repeated value stops it.
						if (obj != null && obj instanceof PdfNumber2
								&& visitedOffsets.add(Long.valueOf(obj.getIntValue()))) {
							reader = new OffsetTokenReader(pdf.pdfSource, obj.getIntValue());
							obj = ObjectReader.readToken(reader);
						} else
							break;
					} else {
						errors.addResult(PdfA1XrefTableCheck.INSTANCE
								.reportError("trailer dictionary not found after xref section", node)); //$NON-NLS-1$
						break;
					}
				}
				// With no trailer collected, the already-parsed document trailer stands in, so the
				// check always has one dictionary.
				if (trailers.isEmpty())
					trailers.add(node.getDocument().trailer);
				ListNode trailers_node = new ListNode(node, trailers);
				TrailerCheck.INSTANCE.visit(trailers_node);
			} else
				errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("XRef is not compliant with PDF/A", node)); //$NON-NLS-1$
		} catch (Exception e) {
			// Every exception in the table walk, I/O included, maps to the one generic
			// non-compliance report.
			errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("XRef is not compliant with PDF/A", node)); //$NON-NLS-1$
		}

	}

	private void reportXref(ByteSource reader, PdfaDocument pdfa, RootNode node) throws PDFException {
		ValueNode valueNode = new ValueNode(node, reader);
		PdfA1XrefTableCheck.INSTANCE.validate(valueNode);
	}

	/**
	 * Loads the final 2048 bytes, or the whole file when it is smaller. It walks them from the
	 * end: first matching "%%EOF" byte by byte from its end, then "startxref". The result is the
	 * absolute position of the keyword's first byte, or -1 when the block is used up first.
	 */
	private long findStartXref(RandomAccessSource reader, ErrorHandler errors, RootNode node) throws IOException,
			PDFException {
		/* Need to read the end of the file to find the startxref marker */
		final int READ_BLOCK = 2048;

		final int FIND_EOF = 0;
		final int FIND_STARTXREF = 1;
		int state = FIND_EOF;

		byte[] match = "%%EOF".getBytes(); //$NON-NLS-1$
		int matchPtr = match.length - 1;
		byte[] sxref = "startxref".getBytes(); //$NON-NLS-1$
		int sxrefPtr = sxref.length - 1;

		// For example, a 700-byte file gives -1348 here, so reading starts at 0 with a length of
		// 700.
		long offset = reader.length() - READ_BLOCK;
		int length = READ_BLOCK;
		if (offset < 0) {
			offset = 0;
			length = (int) reader.length();
		}

		byte[] chars = new byte[length];

		reader.read(offset, chars, 0, chars.length);
		int ptr;
		ptr = chars.length - 1;

		boolean reportedInvalidEof = false;
		int v = chars[ptr];
		while (true) {
			switch (state) {
				case FIND_EOF:
					// A mismatch resets the %%EOF match. CR and LF are tolerated, but the first
					// other stray byte triggers a single data-after-EOF report.
					if (v != match[matchPtr]) {
						if (v != '\r' && v != '\n') {
							if (!reportedInvalidEof) {
								reportedInvalidEof = true;
								errors.addResult(TrailerCheck.INSTANCE.reportDataAfterEof(node));
							}
						}

						matchPtr = match.length - 1;
					} else {
						matchPtr -= 1;
						if (matchPtr < 0) {
							/* Found the %%EOF marker */
							state = FIND_STARTXREF;
							sxrefPtr = sxref.length - 1;
						}
					}
					break;
				case FIND_STARTXREF:
					if (v != sxref[sxrefPtr]) {
						// If the mismatching byte is itself 'f', it counts as the first match of a
						// new attempt. Without this, a run like "startxreff" would be missed.
						if (v == sxref[sxref.length - 1])
							sxrefPtr = sxref.length - 2;
						else
							sxrefPtr = sxref.length - 1;
					} else
						sxrefPtr -= 1;

					// Example: block offset 2952 plus 's' at index 1900 yields 4852 in the file.
					if (sxrefPtr < 0) {
						/* Found the keyword "startxref" */
						return offset + ptr;
					}
					break;
			}

			ptr -= 1;
			// Exhausting the block without a full match leaves the loop and returns -1.
			if (ptr < 0)
				break;
			v = chars[ptr];
		}

		return -1;
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}

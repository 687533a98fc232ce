/*
 * Checks a document's cross-reference data and its trailer chain. For xref type 1 it walks the
 * already-parsed trailers through their Prev entries and passes the chain to TrailerCheck.
 * Otherwise it scans back from the end of the file for %%EOF and then startxref, and reads the
 * offset after the keyword. From there it visits each section: the section is validated through
 * PdfA1XrefTableCheck, the trailer that follows is collected, and that trailer's Prev number leads
 * to the next section. The collected trailers go to TrailerCheck, and read failures are reported
 * as a non-compliant xref.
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

public class XrefStreamRule implements TextVisitor {

	@Override
	public void visit(RootNode node) {
		PdfaDocument pdf = node.getDocument();
		ErrorHandler errors = node.getOptions();

		int xrefType = pdf.pdfDocument.getXrefType();
		/* Cross-reference stream: only the trailer chain is checked */
		if (xrefType == 1) {
			List<PdfDictionary> trailers = new ArrayList<PdfDictionary>();
			Set<PdfDictionary> seenTrailers = Collections
					.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
			// The identity set ends the walk when Prev leads back to a dictionary already seen. A
			// missing or non-dictionary Prev, or a resolution error, also ends it.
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
				// A PDFException from the trailer check is ignored in this branch, so the method
				// returns without a report.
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
			// findStartXref gives the position of the keyword's first byte. Adding its 9-byte
			// length places the reader just past the keyword, where the section offset is read.
			offset += "startxref".length(); //$NON-NLS-1$

			OffsetTokenReader reader = new OffsetTokenReader(pdf.pdfSource, offset);
			PdfObject obj = ObjectReader.readToken(reader);
			// A token after startxref that is not a number is reported as non-compliant.
			if (obj instanceof PdfNumber2) {
				long loc = obj.getIntValue();
				reader = new OffsetTokenReader(pdf.pdfSource, loc);

				obj = ObjectReader.readToken(reader);
				List<PdfDictionary> trailers = new ArrayList<PdfDictionary>();
				// The first section's offset is recorded, and Set.add returns false for a Prev
				// offset already seen. This ends a chain that points back into itself.
				Set<Long> visitedOffsets = new HashSet<Long>();
				visitedOffsets.add(Long.valueOf(loc));
				while (true) {
					if (!obj.isStringEqual("xref")) { //$NON-NLS-1$
						errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("xref keyword not found where expected", //$NON-NLS-1$
								node));
						break;
					}

					// Validation and trailer reading share one reader, so the trailer is read from
					// wherever validation leaves the reader.
					reportXref(reader, pdf, node);
					obj = ObjectReader.readIndirectObject(reader, pdf.pdfDocument);
					if (obj instanceof PdfDictionary) {
						trailers.add((PdfDictionary) obj);
						// Only a Prev number not visited before moves on to another section.
						// Anything else ends the loop.
						obj = ((PdfDictionary) obj).getRaw("Prev");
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
				// If no trailer was read, the document's parsed trailer is used instead, so
				// TrailerCheck gets at least one dictionary.
				if (trailers.isEmpty())
					trailers.add(node.getDocument().trailer);
				ListNode trailers_node = new ListNode(node, trailers);
				TrailerCheck.INSTANCE.visit(trailers_node);
			} else
				errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("XRef is not compliant with PDF/A", node)); //$NON-NLS-1$
		} catch (Exception e) {
			// Any exception from reading, parsing or checking ends in the same generic
			// non-compliance report.
			errors.addResult(PdfA1XrefTableCheck.INSTANCE.reportError("XRef is not compliant with PDF/A", node)); //$NON-NLS-1$
		}

	}

	private void reportXref(ByteSource reader, PdfaDocument pdfa, RootNode node) throws PDFException {
		ValueNode valueNode = new ValueNode(node, reader);
		PdfA1XrefTableCheck.INSTANCE.validate(valueNode);
	}

	/**
	 * Reads at most the last 2048 bytes, or the whole file if it is shorter, and scans them
	 * backward with two states. The first state matches "%%EOF" from its last byte. The second
	 * then matches "startxref". It returns the absolute offset of the keyword's first byte, or -1
	 * if the block starts before both are found.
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

		// For example, a 1000-byte file gives -1048 here, so the offset is clamped to 0 and all
		// 1000 bytes are read.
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
					// A byte that breaks the %%EOF match restarts that match from its last byte.
					// Any such byte other than CR or LF is reported as data after EOF, but only
					// once. For example, a file ending in "%%EOF x" is reported, while one ending
					// in "%%EOF\r\n" is not.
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
						// A mismatching byte that equals the keyword's final 'f' restarts the
						// match with that byte already counted. For example, "startxreff" read
						// backward still matches.
						if (v == sxref[sxref.length - 1])
							sxrefPtr = sxref.length - 2;
						else
							sxrefPtr = sxref.length - 1;
					} else
						sxrefPtr -= 1;

					// For a 5000-byte file, the block starts at 2952. A keyword whose 's' sits at
					// index 1900 gives 2952 + 1900 = 4852.
					if (sxrefPtr < 0) {
						/* Found the keyword "startxref" */
						return offset + ptr;
					}
					break;
			}

			ptr -= 1;
			// Running past the block's first byte ends the scan, and the method falls through to
			// -1.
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

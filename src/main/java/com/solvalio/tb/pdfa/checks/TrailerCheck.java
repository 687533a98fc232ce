/*
 * Validates the trailer dictionaries of a parsed file and reports each problem to the node's
 * ErrorHandler. visit(ListNode) checks the first trailer for a two-element ID array with non-empty
 * strings and for an Encrypt key. For a linearized file with exactly two trailers, it then
 * compares the IDs of both. The report helpers build the PageEntry results and, in fix mode,
 * repair what they can: a missing or invalid ID is replaced by a fresh random pair, and
 * RenderSettings.configure is called. check(Visitor) throws, so the class does not register itself
 * with a visitor.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.nodes.ListNode;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.pdfua.RenderSettings;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.visit.draw.PathVisitor;
import com.solvalio.tb.visitor.Visitor;

import java.util.List;

public class TrailerCheck extends Check implements PathVisitor {

	public final static TrailerCheck INSTANCE = new TrailerCheck();

	private TrailerCheck() {
	}


	@Override
	public String getTitle() {
		return "Invalid File Trailer"; //$NON-NLS-1$
	}

	@Override
	public String getCheckpointName() {
		return "PDFA File Trailer"; //$NON-NLS-1$
	}

	private PageInfo reportMissingId(Context2 context) {
		if (context.isDirty()) {
			// create an ID from a random number
			PdfString id = new PdfString(StringUtil.randomId(), 1);
			PdfArray array = new PdfArray();
			array.add(id);
			array.add(id);

			// set the ID in the trailer
			context.getDocument().pdfDocument.getTrailer().putEntry("ID", array); //$NON-NLS-1$

			RenderSettings.configure(context);
		}

		return new PageEntry(getTitle(), "The trailer dictionary does not contain the ID key.", -1, true); //$NON-NLS-1$
	}

	private PageInfo reportInvalidIds(Context2 context) {
		if (context.isDirty()) {
			// create an ID from a random number
			PdfString id = new PdfString(StringUtil.randomId(), 1);
			PdfArray array = new PdfArray();
			array.add(id);
			array.add(id);

			// set the ID in the trailer
			context.getDocument().pdfDocument.getTrailer().putEntry("ID", array); //$NON-NLS-1$

			RenderSettings.configure(context);
		}

		return new PageEntry(getTitle(), "The trailer dictionary does not contain valid File IDs.", -1, true); //$NON-NLS-1$
	}

	private PageInfo reportEncryptPresent() {
		// No repair is attempted for Encrypt, and RenderSettings.configure is not called.
		return new PageEntry(getTitle(), "The trailer dictionary contains the Encrypt key.", -1, false, false); //$NON-NLS-1$
	}

	public PageInfo reportDataAfterEof(Context2 context) {
		if (context.isDirty())
			RenderSettings.configure(context);

		return new PageEntry(getTitle(), "Data after the last EOF marker.", -1, true); //$NON-NLS-1$
	}

	private PageInfo reportLinearizedIdMismatch(Context2 context) {
		if (context.isDirty())
			RenderSettings.configure(context);

		return new PageEntry(getTitle(), "Linearized file: IDs in 1st page and last trailer differ.", -1, true); //$NON-NLS-1$
	}

	@Override
	public void check(Visitor visitor) {
		// Always throws.
		throw new UnsupportedOperationException();
	}


	@Override
	public void visit(ListNode node) throws PDFException {
		// Only the first list item is checked for ID and Encrypt. Items are cast to PdfDictionary.
		List trailers = node.getItems();
		if(trailers.isEmpty())
			return;

		ErrorHandler options = node.getOptions();

		// get the first trailer dictionary
		PdfDictionary dict = (PdfDictionary)trailers.get(0);

		// check for invalid file ID
		PdfObject id = dict.getResolvedExact("ID"); //$NON-NLS-1$
		// Anything other than a two-element array, including an absent ID, is reported as missing;
		// for example a one-element array yields the missing-ID entry, not the invalid-IDs one.
		if (id instanceof PdfArray && ((PdfArray)id).size() == 2) {

			PdfArray IDArray = (PdfArray)id;

			// Only the emptiness of each entry's text is tested, so the two IDs may differ.
			PdfObject id1 = IDArray.get(0);
			PdfObject id2 = IDArray.get(1);

			// both IDs must be non-zero length
			if (id1.getText().isEmpty() || id2.getText().isEmpty()) {
				options.addResult(reportInvalidIds(node));
			}
		} else {
			options.addResult(reportMissingId(node));
		}

		PdfObject encrypt = dict.getResolvedExact("Encrypt"); //$NON-NLS-1$
		if (encrypt != null) {
			options.addResult(reportEncryptPresent());		
		}

		// The comparison runs only when exactly two trailers were collected, and it matches the
		// second trailer's ID against the first's.
		if(node.getDocument().sourceDocument.isLinearized()&& trailers.size() == 2) {
			PdfObject id2 = ((PdfDictionary)trailers.get(1)).getResolvedExact("ID"); //$NON-NLS-1$
			// A second trailer without an ID is accepted without a report.
			if (id2 == null)
				return;

			// make sure the ids match
			if(id2 instanceof PdfArray && ((PdfArray)id2).size() == 2
					&& id instanceof PdfArray && ((PdfArray)id).size() == 2) {
				// Both halves must match byte for byte. If the first trailer's ID was malformed,
				// the else branch also reports a mismatch, in addition to the missing-ID entry.
				if(StringUtil.sameBytes(((PdfArray)id).get(0).getText(), ((PdfArray)id2).get(0).getText())
						&&
						StringUtil.sameBytes(((PdfArray)id).get(1).getText(), ((PdfArray)id2).get(1).getText())) {
					//Success!
				} else {
					options.addResult(reportLinearizedIdMismatch(node));
				}
			} else {
				options.addResult(reportLinearizedIdMismatch(node));
			}
		}
	}

}

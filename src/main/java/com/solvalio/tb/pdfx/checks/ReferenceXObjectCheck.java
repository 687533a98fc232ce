/*
 * Walks each page's content, and the content of each form XObject it draws, checking each drawn
 * form's Ref dictionary and Metadata stream for the entries a reference XObject needs. check
 * builds one ReferenceNodeWalker per page; the walker tracks the current transform and, for each
 * XObject operator, calls checkReference with a copy of that transform, then recurses into the
 * form's own operators with a new walker. checkReference maps the form's BBox through the
 * transform to get the page-space area attached to every message. Nothing in the document is
 * modified; all findings go to the ErrorHandler.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.xmp.model.XmpStructure;
import com.solvalio.tb.xmp.schema.PdfxSchema;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class ReferenceXObjectCheck implements ComplianceCheck {
	@Override
	public String getDescription() {
		return "Verify all Reference XObjects used by PDF/X-5g container files to reference target entities.";
	}

	@Override
	public void check(PdfaDocument pdfa, ErrorHandler reporter) throws PDFException, ConformanceException {
		for (int i = 0; i < pdfa.pages.size(); i++) {
			PageInfo pi = pdfa.pages.get(i);
			// Flips the y axis and moves the origin to the top edge, so y' = height - y; on a
			// 792-point-high page, PDF point (0, 0) maps to (0, 792). Page numbers passed on are
			// 1-based (i + 1).
			AffineTransform initialTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, pi.getPageHeight());
			List<ContentOperator> ops = pi.page.getContents(true);
			new ReferenceNodeWalker(ops, pdfa, reporter, i + 1, initialTransform).run();
		}
	}

	private String getCategory() {
		return "Reference XObjects";
	}

	/**
	 * Concatenates the form matrix into at, so callers must pass a copy they do not reuse. The
	 * resulting bounds are reported with every message, even when the Ref entry itself is
	 * unreadable.
	 */
	private void checkReference(FormXObject pf, ErrorHandler reporter, int pageIndex, AffineTransform at) throws PDFException {
		at.concatenate(pf.getMatrix());
		Rectangle2D bounds = at.createTransformedShape(pf.getBBox()).getBounds2D();

		PdfDictionary dict = pf.getDictionary();
		// first check Ref dictionary for required entries

		PdfDictionary refDict = null;

		try {
			// An unreadable Ref entry is reported here, and refDict stays null so the remaining
			// checks are skipped.
			refDict = dict.getAs("Ref", PdfDictionary.class);
		} catch (PDFException | InvalidPdfObjectException e1) {
			reporter.addMessageAt(getCategory(), "Ref dictionary entry is invalid.", pageIndex, bounds);
		}

		if (refDict != null) {
			PdfObject refID = refDict.getResolved("ID");
			// ID must resolve to a non-empty array; a missing entry resolves to something that is
			// not a PdfArray and is reported the same way.
			if (!(refID instanceof PdfArray) || ((PdfArray) refID).size() == 0) {
				reporter.addMessageAt(getCategory(), "Ref dictionary missing valid ID entry.", pageIndex, bounds);
			}

			PdfObject refPg = refDict.getResolved("Page");
			// Page is accepted as either a number or a string.
			if (!(refPg instanceof PdfNumber2) && !(refPg instanceof PdfString)) {
				reporter.addMessageAt(getCategory(), "Ref dictionary does not have a valid Page entry.", pageIndex, bounds);
			}

			PdfObject fs = refDict.getResolved("F");
			if (fs == null) {
				reporter.addMessageAt(getCategory(), "Ref dictionary missing filespec.", pageIndex, bounds);
			} else {
				if (fs instanceof PdfDictionary) {

				} else {
					// filespec is a string
				}
			}

			// Metadata is read from the form dictionary itself, not from Ref.
			PdfObject metaStream = dict.getResolved("Metadata");
			if (!(metaStream instanceof PdfStream)) {
				reporter.addMessageAt(getCategory(), "Missing Metadata stream.", pageIndex, bounds);
			} else {
				PdfStream ps = (PdfStream) metaStream;

				XmpMetadata metadata = new XmpMetadata(ps, PdfxSchema.instance);
				if (!metadata.getErrors().isEmpty()) {
					for (String error : metadata.getErrors()) {
						reporter.addMessageAt(getCategory(), error, pageIndex, bounds);
					}
					// Once parsing reports errors, warnings and the RenditionOf checks are skipped
					// for this form.
					return; // abort if metadata has errors
				}

				List<String> warnings = metadata.getWarnings();
				if (warnings.size() > 0) {
					for (String warn : warnings) {
						reporter.addMessageAt(getCategory(), warn, pageIndex, bounds);
					}
				}

				if (!metadata.getHeaderWarnings().isEmpty()) {
					for (String error : metadata.getHeaderWarnings()) {
						reporter.addMessageAt(getCategory(), error, pageIndex, bounds);
					}
				}

				XmpStructure xs = metadata.getResourceRef();
				if (xs != null) {
					boolean documentIDFound = false;
					boolean instanceIDFound = false;
					boolean renditionClassFound = false;

					for (String key : xs.getChildren().keySet()) {
						// Keys are lowercased so matching ignores case; for example, "DocumentID"
						// and "documentId" both set documentIDFound. Each of the three missing
						// entries is reported separately.
						key = key.toLowerCase();

						if (key.equals("documentid")) {
							documentIDFound = true;
						} else if (key.equals("versionid")) {
							instanceIDFound = true;
						} else if (key.equals("renditionclass")) {
							renditionClassFound = true;
						}
					}

					if (documentIDFound == false) {
						reporter.addMessageAt(getCategory(), "Metadata's RenditionOf structure is missing the documentID entry.", pageIndex, bounds);
					}

					if (instanceIDFound == false) {
						reporter.addMessageAt(getCategory(), "Metadata's RenditionOf structure is missing the versionID entry.", pageIndex, bounds);
					}

					if (renditionClassFound == false) {
						reporter.addMessageAt(getCategory(), "Metadata's RenditionOf structure is missing the renditionClass entry.", pageIndex, bounds);
					}
				} else {
					reporter.addMessageAt(getCategory(), "Metadata stream missing RenditionOf entry.", pageIndex, bounds);
				}
			}
		}
	}

	/**
	 * Sees only XObject and paint callbacks; each instance handles one operator list, and nested
	 * forms get their own instance.
	 */
	private class ReferenceNodeWalker extends ContentStreamProcessor {
		private List<ContentOperator> nodes;
		private PdfaDocument document;
		private int pageIndex;
		private ErrorHandler reporter;

		public ReferenceNodeWalker(List<ContentOperator> nodes, PdfaDocument document, ErrorHandler reporter, int pageIndex, AffineTransform at) throws PDFException {
			super(new GraphicsState());
			// Starts from the caller's transform, either the page flip or the transform current
			// when the parent walker met the form.
			this.graphicsState.transform.concatenate(at);
			this.nodes = nodes;
			this.document = document;
			this.pageIndex = pageIndex;
			this.reporter = reporter;
		}

		public void run() throws PDFException {
			processOperators(nodes);
		}

		@Override
		protected void processShading(XObjectOperator op) throws PDFException {
			FormXObject pf = op.getXObject();

			// A copy is passed because checkReference concatenates into it; passing
			// graphicsState.transform directly would corrupt the transform used for the rest of
			// this stream.
			checkReference(pf, reporter, pageIndex, new AffineTransform(graphicsState.transform));

			// get all child nodes and process them
			List<ContentOperator> nnodes = pf.getOperators();
			new ReferenceNodeWalker(nnodes, document, reporter, pageIndex, graphicsState.transform).run();
		}

		@Override
		protected void processPaint(ConditionalOperator op) throws PDFException {
			// do nothing
		}
	}
}

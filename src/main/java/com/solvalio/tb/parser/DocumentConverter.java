/*
 * Runs a document through every structure check, then walks each page's content with the content
 * and operator checks, collecting all findings in one ErrorHandler. Progress and cancellation go
 * through the optional PreflightListener, and a cancel returns the results gathered so far. A
 * tagged document checked against a ProfileTag is marked passed when every collected page entry is
 * both marked and enabled.
 */
package com.solvalio.tb.parser;

import com.solvalio.tb.operators.OperatorCheck;
import com.solvalio.tb.k.pdfx.PdfxCheck;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfx.checks.ComplianceCheck;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.ProfileTag;

import java.awt.geom.AffineTransform;
import java.util.List;

public class DocumentConverter
{
	private List<ComplianceCheck> structureSteps;
	private List<PdfxCheck> contentHandlers;
	private List<OperatorCheck> annotationHandlers;

	public DocumentConverter(List<ComplianceCheck> steps, List<PdfxCheck> handlers, List<OperatorCheck> annotationHandlers)
	{
		this.structureSteps = steps;
		this.contentHandlers = handlers;
		this.annotationHandlers = annotationHandlers;
	}

	public ErrorHandler convert(Profile profile, PdfaDocument pdfa, PreflightListener listener) throws PDFException
	{
		// The result type depends on DocumentUtils.isActive. Both variants receive the same
		// document, profile and listener.
		ErrorHandler results = DocumentUtils.isActive(pdfa.sourceDocument) ?
				new DemoLimitedDocument(pdfa.sourceDocument, profile, listener) :
					new ErrorHandler(pdfa.sourceDocument, profile, listener);

		// Steps and pages share one progress scale. With 3 steps and 7 pages, count is 10, so step
		// 1 reports 10% and page 1 reports (1 + 3) * 100 / 10 = 40%.
		int count = pdfa.pages.size() + this.structureSteps.size();
		for(int s = 0; s < this.structureSteps.size(); s++)
		{
			if (listener != null)
			{
				if (listener.isCancelled())
					return results;
				listener.reportProgress(0, (s + 1) * 100 / count, "Analyzing document structure"); //$NON-NLS-1$
			}

			ComplianceCheck step = this.structureSteps.get(s);
			try
			{
				step.check(pdfa, results);
			} catch (ConformanceException e)
			{
				// A ConformanceException from any step ends the whole conversion as a
				// PDFException, so later steps and all pages are skipped.
				throw new PDFException("Couldn't convert.", e); //$NON-NLS-1$
			}
		}

		for (int i = 0; i < pdfa.pages.size(); ++i)
		{
			if (listener != null)
			{
				if (listener.isCancelled())
					return results;

				int page = i + 1;
				listener.reportProgress(page, (page + this.structureSteps.size()) * 100 / count, "Analyzing page " + page); //$NON-NLS-1$
			}

			convertPage(profile, pdfa.pages.get(i), results, i + 1);
		}

		if (pdfa.isTagged() && profile instanceof ProfileTag && allEntriesValid(results))
			results.setPassed(true);

		return results;
	}

	/**
	 * An empty page list counts as valid and returns true.
	 */
	private boolean allEntriesValid(ErrorHandler results) {
		for (com.solvalio.db.document.PageInfo entry : results.getPages())
			if (!entry.isMarked() || !entry.isEnabled())
				return false;
		return true;
	}

	private void convertPage(Profile profile, PageInfo pi, ErrorHandler results, int pageNum) throws PDFException
	{

		// Update matrix for first pass
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, pi.getPageHeight());
		// The matrix flips the y axis and shifts it by the page height. With a height of 792, a
		// point at y = 0 maps to y = 792 and y = 792 maps to 0.
		PageContentConverter video = new PageContentConverter(pi, pi.pageResources, this.contentHandlers, this.annotationHandlers, results, transform);
		video.processContent(pi.page.getContents(true));
	}
}

package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.geom.Rectangle2D;

/**
 * Ensures that the TrimBox does not extend beyond the BleedBox and that the BleedBox does not extend beyond the MediaBox.
 * 
 */
public class PageBoxCheck implements ComplianceCheck {

	/**
	 * Message constant
	 */
	private static final String NESTING_MESSAGE = "Page boxes not nested properly";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "PDF/X requires that the TrimBox does not extend beyond the BleedBox and that the BleedBox does not extend beyond the MediaBox.";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		for (int i = 0; i < doc.pages.size(); ++i) {
			checkPage(doc.pages.get(i), handler, i+1, doc);
		}
	}

	/**
	 * Performa check on a page, reporting failures to the given handler.
	 * 
	 * @param pageInfo info for the page to be checked
	 * @param handler error handler for conformance failures
	 * @param pageNumber page number of the current page.
	 * @param doc The pdf document we're currently working on.
	 * @throws PDFException
	 */
	private void checkPage(PageInfo pageInfo, ErrorHandler handler, int pageNumber, PdfaDocument doc) throws PDFException {

		PdfDictionary page = pageInfo.pageDict;
		
		Rectangle2D mediaBox = pageInfo.getMediaBox();
		// Without a MediaBox no other box has a reference to be tested against, so the page is
		// reported and skipped.
		if (mediaBox == null) {
			// Cannot check unless MediaBox is provided
			handler.addMessage(NESTING_MESSAGE, "Missing media box.", pageNumber);
			return;
		}

		// The effective box starts as the MediaBox and narrows to the CropBox when the CropBox is
		// valid. The BleedBox is then tested against this effective box.
		Rectangle2D effectiveBox = mediaBox;

		Rectangle2D cropBox = pageInfo.getCropBox();

		// Check that crop box is contained by media box
		if (cropBox != null) {
			if (!mediaBox.contains(cropBox)) {
				handler.addResult(new PageEntry(NESTING_MESSAGE, "CropBox is not contained by MediaBox", pageNumber, true));
				
				if (doc.isTagged()) {
					Rectangle2D intersection = mediaBox.createIntersection(cropBox);
					// If the boxes do not overlap at all, the CropBox is dropped instead of being
					// set to an empty rectangle, and the MediaBox serves as the reference.
					if (intersection.isEmpty()) {
						page.removeIgnoreCase("CropBox");
						effectiveBox = mediaBox;
					} else {
						((PdfPage) pageInfo.page).setCropBox(intersection);
						effectiveBox = intersection;
					}
				}
			} else {
				effectiveBox = cropBox;
			}
		}

		Rectangle2D bleedBox = null;
		PdfObject object = page.getResolved("BleedBox");
		if (object != null && object instanceof PdfArray) {
			PdfArray tempArray = (PdfArray) object;
			bleedBox = PdfConversions.toRectangle(tempArray);
		}

		// If there is no BleedBox, the TrimBox or ArtBox is tested against the effective box
		// instead.
		Rectangle2D bleedTestBox = effectiveBox;

		if (bleedBox != null) {
			bleedTestBox = bleedBox;
			if (!effectiveBox.contains(bleedBox)) {
				handler.addResult(new PageEntry(NESTING_MESSAGE, "BleedBox is not contained by MediaBox and/or CropBox", pageNumber, true));
				
				if (doc.isTagged()) {
					Rectangle2D intersection = effectiveBox.createIntersection(bleedBox);
					if (intersection.isEmpty()) {
						page.removeIgnoreCase("BleedBox");
						bleedTestBox = effectiveBox;
					} else {
						((PdfPage) pageInfo.page).setBleedBox(intersection);
						bleedTestBox = intersection;
					}
				}
			}
		}

		// Check that TrimBox (or ArtBox) is inside the bleed box
		boolean useTrimBox = true;
		// The TrimBox is preferred. The ArtBox is consulted only when no TrimBox array is present.
		Rectangle2D targetBox = null;

		object = page.getResolved("TrimBox");
		if (object != null && object instanceof PdfArray) {
			PdfArray tempArray = (PdfArray) object;
			targetBox = PdfConversions.toRectangle(tempArray);
		} else {

			// if we didn't have a TrimBox, try ArtBox
			object = page.getResolved("ArtBox");
			if (object != null && object instanceof PdfArray) {
				PdfArray tempArray = (PdfArray) object;
				targetBox = PdfConversions.toRectangle(tempArray);
				useTrimBox = false;
			}
		}

		// This missing-box error is raised only when tagged, because an earlier step is expected
		// to have added a TrimBox or ArtBox. Untagged documents pass silently.
		if (targetBox == null) {
			if (doc.isTagged()) {
				// A missing TrimBox/ArtBox is expected to have been fixed already.
				throw new PDFException("No Trim or Art Box, should have been fixed already");
			}
		}
		else if (!bleedTestBox.contains(targetBox)) {
			handler.addResult(new PageEntry(NESTING_MESSAGE, (useTrimBox ? "TrimBox" : "ArtBox") + " is not contained by BleedBox", pageNumber, true));

			if (doc.isTagged()) {
				Rectangle2D intersection = bleedTestBox.createIntersection(targetBox);
				// With no overlap, the whole bleed reference box becomes the new trim or art box.
				// For example, a TrimBox of [700 700 800 800] on a [0 0 612 792] bleed becomes [0
				// 0 612 792].
				if (intersection.isEmpty())
					intersection = bleedTestBox;

				if (useTrimBox)
					((PdfPage) pageInfo.page).setTrimBox(intersection);
				else
					((PdfPage) pageInfo.page).setArtBox(intersection);
			}
		}
	}

	/**
	 * Get one of the box types, if it exists.
	 * 
	 * @param dictionary the page dictionary.
	 * @param key the key of the box to retrieve.
	 * @return The box, or null if it does not exist.
	 * @throws PDFException
	 */
	public static Rectangle2D getBox(PdfDictionary dictionary, String key) throws PDFException {

		PdfObject testBox = dictionary.getResolved(key);
		if (testBox != null && testBox instanceof PdfArray) {
			return PdfConversions.toRectangle((PdfArray) testBox);
		}

		return null;
	}
}

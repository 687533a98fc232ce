/*
 * Builds a new document that overlays two documents for visual comparison. Each page of the first
 * document is tinted with its options' color and drawn onto a new blank page in a first layer.
 * Each page of the second document is tinted and stamped onto the page with the same index in a
 * second layer, using the "Darken" blend mode and placement from its options. applyColor is called
 * on the source pages themselves.
 */
package com.solvalio.graphics;

import com.solvalio.jb.graphics.StampProperties;
import com.solvalio.pdf.CompareOptions;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentComparer {

	private DocumentComparer() {

	}

	public static ProcessDocument compare(ProcessDocument srcDoc1, CompareOptions options1, ProcessDocument srcDoc2,
			CompareOptions options2) throws PDFException {

		ProcessDocument compareDoc = new ProcessDocument();

		Layer compareLayer = compareDoc.addLayer(options1.getLayerName(), 1);

		for (int i = 0; i < srcDoc1.getPageCount(); i++) {
			PdfPage srcPage = srcDoc1.getPage(i);
			ImagePlacer.applyColor(srcPage, options1.getColor(), null);

			double width = srcPage.getMediaBox().getWidth();
			double height = srcPage.getMediaBox().getHeight();

			// For rotations of 90 or 270, and their negatives, width and height are swapped, so
			// the blank page matches the page as displayed. For example, a 612x792 page rotated 90
			// gives a 792x612 page.
			if (srcPage.getPageRotation() % 180 != 0) {
				width = srcPage.getMediaBox().getHeight();
				height = srcPage.getMediaBox().getWidth();
			}

			compareDoc.addBlankPage(width, height).drawPage(srcPage, 0, 0, 1, 1, compareLayer);
		}

		List<CompareEntry> compareDocuments = new ArrayList<CompareEntry>();
		compareDocuments.add(new CompareEntry(srcDoc2, options2));
		DocumentComparer.overlayPages(compareDoc, compareDocuments);

		return compareDoc;
	}

	private static void overlayPages(ProcessDocument compareDoc, List<CompareEntry> compareDocuments)
			throws PDFException {

		for (CompareEntry oDocument : compareDocuments) {
			ProcessDocument srcDoc = oDocument.document;

			Layer compareLayer = compareDoc.addLayer(oDocument.options.getLayerName(), 1);
			for (int i = 0; i < srcDoc.getPageCount(); i++) {
				PdfPage srcPage = srcDoc.getPage(i);
				ImagePlacer.applyColor(srcPage, oDocument.options.getColor(), null);

				PdfPage tgtPage;
				// Pages are paired by index. Source pages beyond the end of the comparison
				// document get new blank pages of their media box size, which, unlike in compare,
				// are not swapped for rotation.
				if (compareDoc.getPageCount() > i) {
					tgtPage = compareDoc.getPage(i);
				} else {
					tgtPage = compareDoc
							.addBlankPage(srcPage.getMediaBox().getWidth(), srcPage.getMediaBox().getHeight());
				}

				ImagePlacer.drawStamp(tgtPage, srcPage, new CompareStampProperties(null, oDocument.options),
						compareLayer, "Darken", true);
			}
		}

	}

	private static class CompareEntry {
		private ProcessDocument document;
		private CompareOptions options;

		private CompareEntry(ProcessDocument document, CompareOptions options) {
			this.document = document;
			this.options = options;
		}

	}

	/**
	 * The stamp's offsets, scales and rotation are read from the CompareOptions each time they are
	 * asked for, rather than stored.
	 */
	private static class CompareStampProperties extends StampProperties {

		private CompareOptions options;

		public CompareStampProperties(File stampFile, CompareOptions options) {
			super(stampFile, options.getColor(), 0);
			this.options = options;
		}

		@Override
		public double getOffsetX() {
			return options.getX();
		}

		@Override
		public double getOffsetY() {
			return options.getY();
		}

		@Override
		public double getScaleX() {
			return options.getScaleX();
		}

		@Override
		public double getScaleY() {
			return options.getScaleY();
		}

		@Override
		public double getRotation() {
			return options.getRotation();
		}

	}
}

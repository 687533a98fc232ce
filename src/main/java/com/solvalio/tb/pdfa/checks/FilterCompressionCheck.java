/*
 * Flags streams and image XObjects whose Filter names a compression outside a fixed list of
 * allowed filter names, and in fix mode tries to repair them. The static knownFilters set is
 * filled once in the static block and matched case-insensitively, so the full and abbreviated
 * names both pass. visit(StreamNode) handles generic streams: a JPXDecode stream is re-encoded
 * through ImageEncoder and stored back under the same reference, and any other unknown filter has
 * the stream data replaced by its decompressed bytes. check(LinkAnnotation) applies the same name
 * test to the annotation's image and calls recompress in fix mode.
 */
package com.solvalio.tb.pdfa.checks;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.image.encode.FontResourcePair;
import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.MarkHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FilterCompressionCheck extends Check implements MarkHandler, ClipHandler {

	public static final FilterCompressionCheck INSTANCE = new FilterCompressionCheck();

	/**
	 * Shared by every instance. FilterNameSet.add stores each entry lowercased, so the mixed case
	 * of the names below does not matter; for example "ccittfaxdecode" still matches a Filter of
	 * CCITTFaxDecode.
	 */
	protected static FilterNameSet knownFilters = new FilterNameSet();

	static {
		knownFilters.add("ASCII85Decode");  //$NON-NLS-1$
		knownFilters.add("A85");            //$NON-NLS-1$
		knownFilters.add("ASCIIHexDecode"); //$NON-NLS-1$
		knownFilters.add("AHx");            //$NON-NLS-1$
		knownFilters.add("ccittfaxdecode"); //$NON-NLS-1$
		knownFilters.add("CCF");            //$NON-NLS-1$
		knownFilters.add("DCTDecode");      //$NON-NLS-1$
		knownFilters.add("DCT");            //$NON-NLS-1$
		knownFilters.add("FlateDecode");    //$NON-NLS-1$
		knownFilters.add("Fl");             //$NON-NLS-1$
		knownFilters.add("JBIG2Decode");    //$NON-NLS-1$
		knownFilters.add("RunLengthDecode");//$NON-NLS-1$
		knownFilters.add("RL");             //$NON-NLS-1$
	}

	/**
	 * Wraps a HashSet of lowercased names so that add and contains both fold case with
	 * String.toLowerCase; a null name throws NullPointerException in either method.
	 */
	protected static class FilterNameSet {
		private Set<String> m_names;

		public FilterNameSet() {
			m_names = new HashSet<String>();
		}

		public void add(String filterName) {
			m_names.add(filterName.toLowerCase());
		}

		public boolean contains(String filter) {
			return m_names.contains(filter.toLowerCase());
		}
	}

	public FilterCompressionCheck() {
	}

	@Override
	public String getCheckpointName() {
		return "PDFA-1 6.1.10"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return "Filters"; //$NON-NLS-1$
	}

	@Override
	public void visit(StreamNode streamNode) throws PDFException {
		PdfStream stream = streamNode.getStream();

		PdfObject filter = stream.getResolved("Filter"); //$NON-NLS-1$

		// A stream without a Filter entry passes. A Filter that is neither an array nor a name is
		// not examined, so hasFilter stays false.
		if (filter != null) {

			boolean hasFilter = false;
			String filterWrong = null;

			// check to see if any of the filters aren't in the set of known filters.
			if (filter instanceof PdfArray) {
				PdfArray filterArray = (PdfArray) filter;
				// Each array element is cast to PdfName, and scanning stops at the first name not
				// in knownFilters, so only that one is reported; for example [/FlateDecode
				// /JPXDecode] reports JPXDecode.
				for (int i = 0; i < filterArray.size(); i++) {
					String f = ((PdfName)filterArray.get(i)).getName();

					if (!knownFilters.contains(f)) {
						hasFilter = true;
						filterWrong = f;
						break;
					}
				}
			} else if (filter instanceof PdfName) {
				String f = ((PdfName)filter).getName();

				if (!knownFilters.contains(f)) {
					hasFilter = true;
					filterWrong = f;
				}
			}

			if (hasFilter) {
				// Fix mode. JPXDecode is not in knownFilters, so JPEG 2000 images always reach
				// this branch.
				if(streamNode.isDirty()) {
					// check to see if we can fix the problem
					if ("jpxdecode".equalsIgnoreCase(filterWrong)) { //$NON-NLS-1$
						// The image is decoded through the document's resource manager and
						// re-encoded, and the new stream replaces the old object under the
						// original reference.
						PdfaDocument doc = streamNode.getDocument();

						// convert JPEG2000 to Jpeg
						PageResourceManager rm = doc.sourceDocument.getResourceManager();

						ImageBase img = rm.loadImage(stream, new PageResources(stream));

						try {
							ImageOutputOptions options = new ImageOutputOptions(1, 1.0f, 0, 
									img.getPaddedWidth(), img.getPaddedHeight(), false);
							PdfStream jpegStream = ImageEncoder.compressImage(new FontResourcePair(img, options), true);

							// copy the height and width from the original stream
							jpegStream.putEntry("Height", stream.getResolved("Height")); //$NON-NLS-1$ //$NON-NLS-2$
							jpegStream.putEntry("Width", stream.getResolved("width")); //$NON-NLS-1$ //$NON-NLS-2$

							// store the object back into the document
							doc.pdfDocument.putObject(stream.getReference(), jpegStream);

							streamNode.addText(this, "Recompressed JPEG 2000 image to JPEG", true); //$NON-NLS-1$

						} catch (IOException ioe) {
							streamNode.addText(this, "error encountered trying to recompress stream that uses jpxdecode", false); //$NON-NLS-1$
						} 
						// Returns whether or not re-encoding succeeded, so a JPXDecode stream in
						// fix mode gets only the recompression message and never the generic "uses
						// ... compression" one.
						return;

					} else {
						// decompress the stream and set the result on the stream
						stream.setData(stream.getDecompressedData());
					}
				}

				// Reached in report mode and after the decompression fix. The message names the
				// stream Subtype or falls back to "Object"; for example "Image uses LZWDecode
				// compression".
				String streamType = "Object"; //$NON-NLS-1$
				PdfObject subtype = stream.getResolved("Subtype"); //$NON-NLS-1$
				if (subtype != null) {
					streamType = subtype.toString();
				}

				streamNode.addText(this, streamType + " uses " + filterWrong + " compression", true); //$NON-NLS-1$ //$NON-NLS-2$		
			}
		}

	}

	@Override
	public void check(LinkAnnotation annot) throws ConformanceException, PDFException {
		// check that image isn't using a disallowed filter
		ImageElement img = annot.getText();
		
		XObjectOperator2 xObj = img.getImageObject();
		// ignore 
		if (xObj.getName() != null) 
			return;

		// The image's stream dictionary is tested with the same filter-name rules as
		// visit(StreamNode).
		PdfStream stream = xObj.getXObject().getDictionary();

		PdfObject filter = stream.getResolved("Filter"); //$NON-NLS-1$

		if (filter != null) {

			boolean hasFilter = false;
			String filterWrong = null;

			// check to see if any of the filters aren't in the set of known filters.
			if (filter instanceof PdfArray) {
				PdfArray filterArray = (PdfArray) filter;
				for (int i = 0; i < filterArray.size(); i++) {
					String f = ((PdfName)filterArray.get(i)).getName();

					if (!knownFilters.contains(f)) {
						hasFilter = true;
						filterWrong = f;
						break;
					}
				}
			} else if (filter instanceof PdfName) {
				String f = ((PdfName)filter).getName();

				if (!knownFilters.contains(f)) {
					hasFilter = true;
					filterWrong = f;
				}
			}

			if (hasFilter) {
				// In fix mode the image element recompresses itself. The report below is still
				// added afterwards.
				if(annot.isDirty()) {
					// recompress the image
					img.recompress();
				}

				String streamType = "Object"; //$NON-NLS-1$
				PdfObject subtype = stream.getResolved("Subtype"); //$NON-NLS-1$
				if (subtype != null) {
					streamType = subtype.toString();
				}

				annot.addText(this, streamType + " uses " + filterWrong + " compression", true); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public void check(Visitor visitor) {
		// The casts pick the visitor overload for each handler interface this class implements, so
		// the instance is registered twice.
		visitor.visit((MarkHandler) this);
		visitor.visit((ClipHandler) this);
	}
}

package com.solvalio.optimize;

import com.solvalio.image.encode.ContentFontPair;
import com.solvalio.image.encode.FontResourcePair;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.jb.graphics.XrefTable;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.writer2.PdfWriter;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Optimizing writer handling image optimization
 * 
 */
public class ImageOptimizingWriter extends PdfWriter {
	// instance attributes
	ImageCache imageCache;
	OptimizeOptions options;
	
	/*
	 * constructor
	 */
	public ImageOptimizingWriter(DocumentSource source, IPassword password) throws PDFException, IOException {
		// pass along parameters
		super(source, password);
	}

	/*
	 * write optimized copy of the document
	 */
	public void write(OutputStream os, ImageCache pool, OptimizeOptions parameters) throws IOException, PDFException {
		// intialise doc mode
		setWriteMode(1);
		imageCache = pool;
		options = parameters;
		
		// prepare document for write
		prepareWrite();
		
		// open output stream
		ContentWriter content = new ContentWriter(os);
		
		// write header
		writeHeader(content);
		
		// setup xref table
		XrefTable xrefs = new XrefTable(false);
		
		// Without object streams every object is written on its own (classic); otherwise the
		// objects that can be packed go into compressed object streams.
		if (!parameters.isCompressObjectsIntoStreams())
			writeAllObjects(content, xrefs);
		else
			// write document using link data
			writeObjects(content, xrefs);
		
		// write trailer
		writeTrailer(xrefs, content, false, 0);
	}


	@Override
	protected void writeStreamObject(PdfStream version, ContentWriter content, XrefTable xrefs, PdfReference objNum)
			throws IOException, PDFException {
		if (imageCache != null) {
			// smasks of cached images are written along with their image
			ContentFontPair mask = imageCache.getSmask(objNum);
			if (mask != null)
				return;
			
			// encode modified image cache image
			FontResourcePair image = imageCache.getImage(objNum);
			if (image != null) {
				// build optimal encoding
				PdfStream encoded = ImageEncoder.compressImage(image, options.isRgbJpegOnly());
				
				// write updated object to file
				writeObject(objNum, encoded, content, xrefs);
				
				// examine for smask
				PdfObject smaskRef = version.getRaw("smask");
				// The smask check reads the source stream, not the encoded one.
				if (smaskRef != null && smaskRef instanceof PdfReference) {
					PdfReference ref = (PdfReference) smaskRef;
					// A smask already in the xref table is not written again, so two images
					// sharing one mask write it once.
					if (!xrefs.containsObject(ref)) {
						ContentFontPair data = imageCache.getSmask(ref);
						// If encoding returned the source stream unchanged, or the mask has no
						// cached data, the original mask object is written as is.
						if (version == encoded || data == null) {
							PdfObject smask = ref.resolve();
							writeObject(ref, smask, content, xrefs);
						} else
							writeObject(ref, ImageEncoder.resampleStream(data), content, xrefs);
					}
				}
				
				return;
			}
		}
		
		// compress streams that have no filter
		if (options.isCompressStreams())
			version = ensureFlateFilter(version);
		
		// default write
		writeObject(objNum, version, content, xrefs);
	}
	
	/*
	 * prepare the document for a full write
	 */
	private void prepareWrite() {
		// Object order and offsets change in a full write, so the output is no longer marked
		// linearized.
		setLinearized(false);

		// Drop the cross-reference stream objects of the source; new cross-reference data is
		// written with the trailer.
		if (xrefObjRefs != null)
			for (int x = 0; x < xrefObjRefs.size(); x++)
				entries.remove(xrefObjRefs.get(x));
	}

	/*
	 * ensure all streams are compressed
	 */
	private PdfStream ensureFlateFilter(PdfStream stream) throws PDFException {
		// skip if filter found
		PdfObject filter = stream.getResolved("Filter");
		// A stream that already has a filter is left alone so it is not compressed twice.
		if (filter != null)
			return stream;
		
		// set flate filter: the stored data has no filter, so it is deflated and Filter and
		// Length are set to match
		stream.setCompressedData(stream.getStreamBytes());

		// return stream
		return stream;
	}
}

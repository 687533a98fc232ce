/*
 * Finds one object stored inside an object stream by scanning the stream's header of object-number
 * and offset pairs for the requested number. The body is parsed from First plus that offset and
 * cached behind a soft reference. An absent number sends the search into the stream named by
 * Extends. A found offset is kept in objectOffset, shared by both lookup paths, so later calls
 * skip the header scan.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.RangeInputStream;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ObjectStreamResolver implements ObjectEntry {

	private ObjectStreamRef ref;

	/**
	 * Offset of the object body within the decoded bytes; 0 doubles as not found, so a computed
	 * offset of 0 is treated as absent.
	 */
	private int objectOffset = 0;

	/**
	 * The soft reference lets the parsed object be reclaimed under memory pressure and reparsed on
	 * the next call.
	 */
	public SoftReference<PdfObject> cachedObject;

	public ObjectStreamResolver(ObjectStreamRef ref, PdfReference reference) {
		this.ref = ref;
	}

	@Override
	public void ensureLoaded(DocumentParser parser, PdfReference reference) throws PDFException {
		// Loads the entry of the containing stream rather than of this object, since the object's
		// bytes live in that stream.
		ObjectEntry objectEntry = parser.entries.get(ref.getRef());
		if (objectEntry == null) {
			throw new PDFException("Missing object stream: " + ref.getRef());
		}

		objectEntry.ensureLoaded(parser, ref.getRef());
	}

	@Override
	public PdfObject resolveObject(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		if (cachedObject != null) {
			PdfObject cached = cachedObject.get();
			if (cached != null) {
				return cached;
			}
		}
		PdfStream stream = ref.resolveStream();
		PdfObject res = findObjectInStream(parser, stream, reference);
		if (res instanceof PdfContainer) {
			PdfContainer container = (PdfContainer) res;
			// Only containers are tagged with the reference used for the lookup; other objects are
			// returned as parsed.
			container.setReference(reference);
		}
		cachedObject = new SoftReference<PdfObject>(res);
		return res;
	}

	private PdfObject findObjectInStream(DocumentParser parser, PdfStream stream, PdfReference reference) throws PDFException {
		byte[] bytes = stream.getBytes();

		if (objectOffset == 0) {
			PdfTokenReader tr = new PdfTokenReader(new ByteArrayInputStream(bytes));

			// read index to bodies
			int in = StringUtil.toInt(stream.getResolved("N"));
			int ifirst = StringUtil.toInt(stream.getResolved("First"));
			// Pairs are read in order and the scan stops at the first match: with First 120 and
			// pair 7 35, object 7 gets offset 155.
			for (int i = 0; i < in; i++) {
				int on = StringUtil.toInt(ObjectReader.readToken(tr));
				int offs = StringUtil.toInt(ObjectReader.readToken(tr));
				if (on == reference.getObjectNumber()) {
					objectOffset = ifirst + offs;
					break;
				}
			}

			if (objectOffset == 0) {
				// check extends stream
				PdfObject extend = stream.getResolved("Extends");
				// Searching Extends may set objectOffset to a position in that other stream, so
				// the finally resets it to 0 and the next call rescans the header.
				if (extend != null && extend instanceof PdfStream) {
					try {
						return findObjectInStream(parser, (PdfStream) extend, reference);
					} finally {
						objectOffset = 0;
					}
				}
			}
		}
		
		if (objectOffset != 0) {
			RangeInputStream ris = new RangeInputStream(bytes);
			ris.setRange(objectOffset, bytes.length);
			PdfTokenReader tr = new PdfTokenReader(ris);
			return ObjectReader.readIndirectObject(tr, parser);
		}
		// Null when the number is missing from this header and no Extends stream supplies it.
		return null;
	}

	/**
	 * Length of the object's text, measured by how far the token reader advances while parsing it
	 * once.
	 */
	public long getObjectLength(DocumentParser parser, PdfReference reference) throws PDFException {
		return readStreamBytes(parser, ref.resolveStream(), reference).length;
	}

	/**
	 * Uses the same header and Extends search as findObjectInStream and shares objectOffset with
	 * it, but returns the object's bytes instead of the parsed object.
	 */
	private byte[] readStreamBytes(DocumentParser parser, PdfStream stream, PdfReference reference) throws PDFException {
		byte[] bytes = stream.getBytes();

		if (objectOffset == 0) {
			PdfTokenReader tr = new PdfTokenReader(new ByteArrayInputStream(bytes));

			// read index to bodies
			int in = StringUtil.toInt(stream.getResolved("N"));
			int ifirst = StringUtil.toInt(stream.getResolved("First"));
			for (int i = 0; i < in; i++) {
				int on = StringUtil.toInt(ObjectReader.readToken(tr));
				int offs = StringUtil.toInt(ObjectReader.readToken(tr));
				if (on == reference.getObjectNumber()) {
					objectOffset = ifirst + offs;
					break;
				}
			}

			if (objectOffset == 0) {
				// check extends stream
				PdfObject extend = stream.getResolved("Extends");
				if (extend != null && extend instanceof PdfStream) {
					try {
						return readStreamBytes(parser, (PdfStream) extend, reference);
					} finally {
						objectOffset = 0;
					}
				}
			}
		}

		if (objectOffset != 0) {
			// If the first pass throws an IOException, len stays 0 and the second pass yields an
			// empty array.
			long len = 0;
			// first pass parses the object to find its length in the stream
			try (RangeInputStream ris = new RangeInputStream(bytes)) {
				ris.setRange(objectOffset, bytes.length);
				try (PdfTokenReader pr = new PdfTokenReader(ris)) {
					ObjectReader.readIndirectObject(pr, parser);
					len = pr.getPosition();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A fresh stream over the same range is needed because the first pass consumed its
			// tokens.
			try (RangeInputStream ris = new RangeInputStream(bytes)) {
				ris.setRange(objectOffset, bytes.length);
				try (PdfTokenReader pr = new PdfTokenReader(ris)) {
					byte[] tokenBytes = new byte[(int) len];
					pr.read(tokenBytes, 0, (int) len);
					return tokenBytes;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new byte[0];
	}

	@Override
	public PdfObject getObject(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		return resolveObject(parser, handler, reference);
	}

	@Override
	public PdfObject getObjectUncached(DocumentParser parser, StandardSecurityHandler handler, PdfReference reference)
			throws PDFException {
		return resolveObject(parser, handler, reference);
	}
}

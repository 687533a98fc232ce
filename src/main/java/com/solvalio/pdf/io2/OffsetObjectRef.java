/*
 * Locates one object by its byte offset in the parser's source and parses it on demand. The result
 * is held behind a SoftReference, so the garbage collector may drop it and force a reparse. Each
 * of the three getters opens a fresh OffsetTokenReader at offset, hands the object to the security
 * handler through a different method, attaches the reference to containers and caches the result.
 * All three share one cache, so while it holds an object each getter returns whatever the first
 * call produced.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.lang.ref.SoftReference;

public class OffsetObjectRef implements ObjectEntry {
	public long offset;
	public SoftReference<PdfObject> cache;

	public OffsetObjectRef(long offset) {
		this.offset = offset;
	}

	/**
	 * Parses the object to find where its syntax ends. For a stream, the stream's length plus a
	 * fixed 19 bytes is added.
	 */
	public long computeLength(DocumentParser dp) throws PDFException {
		OffsetTokenReader otr = new OffsetTokenReader(dp.getByteSource(), offset);
		PdfObject obj = ObjectReader.readObject(otr, dp);
		long len = otr.getPosition() - offset;
		if (obj instanceof PdfStream) {
			len += ((PdfStream)obj).getStreamLength() + 19;
		}
		return len;
	}
	
	@Override
	public void ensureLoaded(DocumentParser dp, PdfReference ref) throws PDFException {
		OffsetTokenReader otr = new OffsetTokenReader(dp.getByteSource(), offset);
		ObjectReader.verifyObjectHeader(otr, ref);
	}

	@Override
	public PdfObject resolveObject(DocumentParser dp, StandardSecurityHandler ssh, PdfReference ref) throws PDFException {
		// A cache hit returns the stored object without applying ssh again.
		PdfObject referencedObject = null;
		if (cache != null) {
			referencedObject = cache.get();
			if (referencedObject != null) {
				return referencedObject;
			}
		}
		OffsetTokenReader otr = new OffsetTokenReader(dp.getByteSource(), offset);
		PdfObject obj = ObjectReader.readObject(otr, dp);
		if (ssh != null && obj != null) {
			obj.applyPlacement(ssh, ref.getObjectNumber(), ref.getGeneration());
		}
		if (obj instanceof PdfContainer) {
			((PdfContainer)obj).setReference(ref);
		}
		// Whatever parse produced gets cached, including the null returned for a bad header. In
		// that case ssh is not applied to it.
		cache = new SoftReference<PdfObject>(obj);
		return obj;
	}

	@Override
	public PdfObject getObjectUncached(DocumentParser dp, StandardSecurityHandler ssh, PdfReference ref) throws PDFException {
		// Despite the name, this also returns a cached object when one is held and caches what it
		// parses. Only the security-handler call differs from getObject.
		PdfObject referencedObject = null;
		if (cache != null) {
			referencedObject = cache.get();
			if (referencedObject != null) {
				return referencedObject;
			}
		}
		OffsetTokenReader otr = new OffsetTokenReader(dp.getByteSource(), offset);
		PdfObject obj = ObjectReader.readObject(otr, dp);
		if (ssh != null && obj != null) {
			obj.writeWithPlacementCopy(ssh, ref.getObjectNumber(), ref.getGeneration());
		}
		if (obj instanceof PdfContainer) {
			((PdfContainer)obj).setReference(ref);
		}
		cache = new SoftReference<PdfObject>(obj);
		return obj;
	}
	
	@Override
	public PdfObject getObject(DocumentParser dp, StandardSecurityHandler ssh, PdfReference ref) throws PDFException {
		PdfObject referencedObject = null;
		if (cache != null) {
			referencedObject = cache.get();
			if (referencedObject != null) {
				return referencedObject;
			}
		}
		OffsetTokenReader otr = new OffsetTokenReader(dp.getByteSource(), offset);
		PdfObject obj = ObjectReader.readObject(otr, dp);
		if (ssh != null && obj != null) {
			obj.writeWithPlacement(ssh, ref.getObjectNumber(), ref.getGeneration());
		}
		if (obj instanceof PdfContainer) {
			((PdfContainer)obj).setReference(ref);
		}
		cache = new SoftReference<PdfObject>(obj);
		return obj;
	}
	
}

/*
 * Reads and rewrites entries of the first descendant CIDFont of a composite font dictionary: the
 * CIDSet bit stream in its FontDescriptor and its CIDToGIDMap stream. It also builds grouping keys
 * that identify the font by that descriptor. Each method resolves DescendantFonts[0] again from
 * the stored dictionary, so no state is cached between calls. Lookup failures are passed to
 * LicenseValidator.rethrowIfDev; when that returns, the methods yield null or do nothing.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class CidFontAccess implements FontKeySource {
	private PdfDictionary fontDict;

	/**
	 * The key holds no data of its own and recomputes its hash from the live dictionaries on each
	 * call. The descriptor's hash is tried first, then the CIDFont dictionary's, then the outer
	 * font dictionary's after a PDFException. Two keys are equal when their hashes match, so fonts
	 * sharing one FontDescriptor fall into one group.
	 */
	private class DescriptorKey implements GlyphKey {
		@Override
		public int hashCode() {
			try {
				PdfDictionary cidFontDict = (PdfDictionary) ((PdfArray) fontDict.getResolved("DescendantFonts")).get(0);
				PdfDictionary fd = (PdfDictionary) cidFontDict.getResolved("FontDescriptor");
				if (fd != null) {
					return fd.hashCode();
				}

				return cidFontDict.hashCode();
			} catch (PDFException ey) {
				LicenseValidator.rethrowIfDev(new RuntimeException("unexpected error: " + ey.getMessage(), ey));
			}

			// Reached only when the lookup threw a PDFException and rethrowIfDev returned
			// normally.
			return fontDict.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DescriptorKey))
				return false;

			if (hashCode() == obj.hashCode())
				return true;

			return false;
		}
	}

	public CidFontAccess(PdfDictionary aFontDict) {
		fontDict = aFontDict;
	}

	/**
	 * Returns null when there is no FontDescriptor, when CIDSet is not a stream, or when anything
	 * throws. An empty stream gives an empty set.
	 */
	public Set<Integer> getCidSet() {
		Set<Integer> cids = new HashSet<Integer>();
		try {
			PdfDictionary cidFontDict = (PdfDictionary) ((PdfArray) fontDict.getResolved("DescendantFonts")).get(0);
			PdfDictionary fd = (PdfDictionary) cidFontDict.getResolved("FontDescriptor");
			if (fd != null) {
				PdfObject cidSet = fd.getResolved("CIDSet");
				if (cidSet instanceof PdfStream) {
					InputStream is = ((PdfStream) cidSet).getInputStream();
					int flags = is.read();
					int cidVal = 0;
					while (flags != -1) {
						// Process each bit of this CIDSet byte.
						int mask = 128;
						// Bits are read most significant first, so byte n covers CIDs 8n to 8n+7;
						// a first byte of 0xA0 yields CIDs 0 and 2.
						while (mask > 0) {
							// If the mask is set...
							if ((flags & mask) != 0) {
								cids.add(cidVal);
							}

							// Next CID and flag.
							mask = mask >> 1;
							// cidVal advances for every bit, set or not, so CID positions stay
							// aligned across bytes.
							cidVal++;
						}

						flags = is.read();
					}
				} else {
					// CIDSet doesn't exist as a stream, return null.
					return null;
				}
			} else {
				// No FontDescriptor, return null.
				return null;
			}
		} catch (Exception e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
			return null;
		}

		return cids;
	}

	/**
	 * Removes the key case-insensitively; if the FontDescriptor is missing, nothing happens.
	 */
	public void removeCidSet() {
		try {
			PdfDictionary cidFontDict = (PdfDictionary) ((PdfArray) fontDict.getResolved("DescendantFonts")).get(0);
			PdfDictionary fd = (PdfDictionary) cidFontDict.getResolved("FontDescriptor");
			if (fd != null)
				fd.removeIgnoreCase("CIDSet");
		} catch (Exception e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}

	/**
	 * Returns null when CIDToGIDMap is absent or is not a stream, for example a name such as
	 * Identity, and also after a swallowed exception.
	 */
	public CidGlyphSet getCidToGidMap() {
		try {
			PdfDictionary cidFontDict = (PdfDictionary) ((PdfArray) fontDict.getResolved("DescendantFonts")).get(0);
			PdfObject map = cidFontDict.getResolved("CIDToGIDMap");
			if (!(map instanceof PdfStream)) {
				return null;
			}
			return new CidGlyphSet((PdfStream) map);
		} catch (Exception e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}

		return null;
	}

	/**
	 * Writes the set as a bitmap, creating the FontDescriptor and the stream through ensureCidSet
	 * if needed. For {0, 9}, maxCid is 9, giving 2 bytes: 0x80 for CID 0 and 0x40 for CID 9. An
	 * empty set writes one zero byte.
	 */
	public void setCidSet(Set<Integer> cids) throws PDFException {
		PdfStream cidSet = ensureCidSet();

		int maxCid = 0;
		for (Integer cid : cids) {
			maxCid = Math.max(maxCid, cid);
		}

		byte[] data = new byte[(maxCid >> 3) + 1];
		for (int i = 0; i < data.length; i++) {
			int b = 0;
			for (int bit = 0; bit < 8; bit++) {
				// The shift comes before the bit is set, so bit 0 of each group ends up as the
				// most significant bit, matching the order getCidSet reads.
				b = b << 1;
				if (cids.contains((i << 3) + bit)) {
					b |= 0x0001;
				}
			}
			data[i] = (byte) b;
		}

		cidSet.setData(data);
	}

	/**
	 * Adds an empty FontDescriptor when none exists and reuses an existing CIDSet stream;
	 * otherwise it attaches a new empty stream, which setCidSet then fills.
	 */
	private PdfStream ensureCidSet() throws PDFException {
		PdfDictionary cidFontDict = (PdfDictionary) ((PdfArray) fontDict.getResolved("DescendantFonts")).get(0);
		PdfDictionary fd = (PdfDictionary) cidFontDict.getResolved("FontDescriptor");
		if (fd == null) {
			fd = new PdfDictionary();
			cidFontDict.putEntry("FontDescriptor", fd);
		}

		PdfObject cidSet = fd.getResolved("CIDSet");
		if (cidSet instanceof PdfStream) {
			return (PdfStream) cidSet;
		}

		cidSet = new PdfStream();
		fd.putEntry("CIDSet", cidSet);
		return (PdfStream) cidSet;
	}

	/**
	 * A new key is made on each call, but keys from fonts with the same descriptor still compare
	 * equal through their hashes.
	 */
	@Override
	public GlyphKey getFontKey() {
		return new DescriptorKey();
	}
}

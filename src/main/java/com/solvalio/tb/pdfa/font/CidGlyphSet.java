package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Set;

/**
 * A CID can be representd by a glyph by the CIDToGIDMap For 
 * TrueType font streams.  Here we provide accessors to deal
 * with this.
 *
 */
public class CidGlyphSet {
	/**
	 * This is the lookup table stream that maps Character IDs (CIDs) to Glyph IDs (GIDs).
	 */
	private PdfStream fontFileStream;
	
	public CidGlyphSet(PdfStream fontStream) {
		fontFileStream = fontStream;
	}
	
	/**
	 * This gets all CIDs that the GID map maps to a glyph index no greater than glyphCount.
	 * 
	 * @param glyphCount The highest glyph index to accept
	 * @return A Set of Integers that represents all CIDs mapped to a glyph index
	 * in the accepted range.
	 */
	public Set<Integer> glyphIndicesUpTo(int glyphCount) {
		Set<Integer> gidSet = new HashSet<Integer>();
		try {
			byte[] gidMap = fontFileStream.getData();
			// Each entry is a 2-byte big-endian glyph index, and an odd trailing byte is ignored.
			// For example, bytes 0x01 0x02 give glyph 258 for the CID at that entry index.
			for (int i = 0; i < gidMap.length >> 1; i++) {
				int gid = (gidMap[i*2] << 8) | (gidMap[i*2 + 1] & 0xff);
				gid &= 0xFFFF;
				// The comparison is inclusive, so a glyph index equal to glyphCount is also
				// accepted.
				if (gid <= glyphCount)
					gidSet.add(i);
			}
		} catch (PDFException e) {
			// If the stream can't be read, whatever was gathered so far is returned, normally an
			// empty set.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
		return gidSet;
	}
}

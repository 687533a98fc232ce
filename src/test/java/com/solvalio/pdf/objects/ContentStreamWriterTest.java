/*
 * Checks ContentStreamWriter output through getRawBytes, decoded as ISO-8859-1 so each byte reads
 * as one character. It covers state operators, raw text, number operators and shape paths written
 * in call order, quadratic segments turned into cubics, a copy's independent buffer, and
 * dictionary entries kept out of the content bytes.
 */
package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/** All write paths of the content stream writer go into one buffer, in call order. */
class ContentStreamWriterTest {

	@Test
	void operatorsAndTextShareOneBuffer() throws Exception {
		ContentStreamWriter w = new ContentStreamWriter();
		w.saveState();
		w.append("1 0 0 RG\n");
		w.writeNumberOperator("w", 2.5);
		// The rectangle becomes a move to its first corner, a line to each further corner and back
		// to the start, then h and the paint operator.
		w.writeShapePath(new Rectangle2D.Double(0, 0, 10, 20), "S");
		w.restoreState();
		assertEquals("q\n1 0 0 RG\n2.5 w\n0 0 m\n10 0 l\n10 20 l\n0 20 l\n0 0 l\nh\nS\nQ\n",
				new String(w.getRawBytes(), "ISO-8859-1"));
	}

	@Test
	void quadraticSegmentIsWrittenAsItsCubic() throws Exception {
		ContentStreamWriter w = new ContentStreamWriter();
		w.writeShapePath(new QuadCurve2D.Double(0, 0, 30, 60, 90, 0), "S");
		// The cubic control points come from the quadratic ones as P0 + 2/3 (P1 - P0) = (20, 40)
		// and P2 + 2/3 (P1 - P2) = (90 - 40, 0 + 40) = (50, 40).
		assertEquals("0 0 m\n20 40 50 40 90 0 c\nS\n", new String(w.getRawBytes(), "ISO-8859-1"));
	}

	@Test
	void copyKeepsItsOwnBuffer() throws Exception {
		ContentStreamWriter w = new ContentStreamWriter();
		w.saveState();
		ContentStreamWriter copy = (ContentStreamWriter) w.copy();
		copy.restoreState();
		// The restore sent to the copy must not reach the source's buffer, which still holds only
		// the q.
		assertEquals("q\n", new String(w.getRawBytes(), "ISO-8859-1"));
		assertEquals("q\nQ\n", new String(copy.getRawBytes(), "ISO-8859-1"));
	}

	@Test
	void dictionaryEntryIsNotWrittenIntoContent() throws Exception {
		ContentStreamWriter w = new ContentStreamWriter();
		w.writeDictOperator("Resources", new PdfDictionary());
		assertEquals(0, w.getRawBytes().length);
		assertEquals(true, w.getRaw("Resources") instanceof PdfDictionary);
	}
}

/*
 * Feeds PostScript calculator programs to ObjectParser through a PdfTokenReader and collects the
 * tokens. Braces and operators come back as strings, numbers as Integer or Double and true as
 * Boolean, while comments yield nothing.
 */
package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tokens of a PostScript calculator function, as PostScriptFunction reads them. */
class ObjectParserTest {

	private static List<Object> tokens(String program) throws Exception {
		PdfTokenReader reader = new PdfTokenReader(program.getBytes("ISO-8859-1"));
		ObjectParser parser = new ObjectParser();
		List<Object> res = new ArrayList<Object>();
		Object t = parser.nextObject(reader);
		// nextObject marks the end of input with an EndMarker object, so the loop stops on that
		// type rather than on null.
		while (!(t instanceof ObjectParser.EndMarker)) {
			res.add(t);
			t = parser.nextObject(reader);
		}
		return res;
	}

	@Test
	void readsBracesNumbersBooleansAndOperators() throws Exception {
		List<Object> t = tokens("{2 exch sub -0.5 mul true {dup}if}");
		assertEquals("{", t.get(0));
		assertEquals(Integer.valueOf(2), t.get(1));
		assertEquals("exch", t.get(2));
		assertEquals("sub", t.get(3));
		assertEquals(Double.valueOf(-0.5), t.get(4));
		assertEquals("mul", t.get(5));
		assertEquals(Boolean.TRUE, t.get(6));
		assertEquals("{", t.get(7));
		assertEquals("dup", t.get(8));
		assertEquals("}", t.get(9));
		assertEquals("if", t.get(10));
		assertEquals("}", t.get(11));
		assertEquals(12, t.size());
	}

	@Test
	void skipsCommentsAndEndsWithMarker() throws Exception {
		List<Object> t = tokens("% a comment\n{ 1.5e1 }  % trailing\n");
		// Only {, 15.0 and } remain once both comments are dropped, and 1.5e1 shows that exponent
		// notation is read as a Double.
		assertEquals(3, t.size());
		assertEquals(Double.valueOf(15.0), t.get(1));
		assertTrue(tokens("   ").isEmpty());
	}
}

/*
 * Checks that StreamBuffer packs added objects into one object stream. Two objects are added under
 * object numbers 12 and 15, then build() gives a stream whose N, First and Type entries are read
 * back. Its decoded data is split at First into a header of number/offset pairs and a body, and
 * the second pair's offset is used to find the second object's text in the body.
 */
package com.solvalio.writer2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * An object stream lists each object's number and its offset in the body, and First points past
 * that list.
 */
public class StreamBufferTest {

	@Test
	public void headerListsObjectNumbersWithTheirBodyOffsets() throws Exception {
		StreamBuffer buffer = new StreamBuffer();
		// Only the object number (12) and generation 0 of each reference are used by the
		// assertions; the test expects the numbers in the header in the order the objects were
		// added.
		buffer.addObject(new com.solvalio.pdf.objects.PdfReference(null, 12, 0), new PdfString("abc"));
		buffer.addObject(new com.solvalio.pdf.objects.PdfReference(null, 15, 0), new PdfName("Name"));
		assertEquals(2, buffer.getObjectCount());

		PdfStream stream = buffer.build();
		assertEquals(2, number(stream.get("N")));
		String data = new String(stream.getDecodedData(), StandardCharsets.ISO_8859_1);
		int first = number(stream.get("First"));
		// Offsets in the header count from the start of the body, not of the whole data, which is
		// why the second object is looked up with body.substring(second).
		String header = data.substring(0, first);
		String body = data.substring(first);

		// Expected header text is "12 0 15 n": entries[1] is 0 because the first object starts the
		// body, and n is the length of the first object's data plus any separator.
		String[] entries = header.trim().split(" ");
		assertEquals("12", entries[0]);
		assertEquals("0", entries[1]);
		assertEquals("15", entries[2]);
		int second = Integer.parseInt(entries[3]);
		// The second object starts where the first one's data ends.
		assertEquals("/Name", body.substring(second).trim());
		assertEquals("ObjStm", ((PdfName) stream.get("Type")).getName());
	}

	/**
	 * Casts to PdfNumber2, so an entry of another type fails the test with a ClassCastException.
	 */
	private static int number(PdfObject o) {
		return ((PdfNumber2) o).getValue();
	}
}

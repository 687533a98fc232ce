/*
 * Builds AudioStreamObject from javax.sound AudioInputStreams and checks the stored sample bytes
 * and the E, B, C and R entries. Signed 16-bit little-endian samples are stored byte-swapped with
 * encoding Signed. Unsigned 8-bit data is kept as is with encoding Raw, and float PCM makes the
 * constructor throw PDFException.
 */
package com.solvalio.pdf.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.PDFException;

class AudioStreamObjectTest {

	private static AudioInputStream stream(AudioFormat format, byte[] data) {
		// The stream length is counted in frames, the byte count divided by the frame size. For
		// example, 4 bytes with 2-byte frames give 2 frames.
		return new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
	}

	@Test
	void littleEndianSamplesAreStoredBigEndian() throws Exception {
		AudioFormat le = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2, 8000f, false);
		// Two 16-bit samples, 0x0102 and 0x0304, each written low byte first.
		AudioStreamObject sound = new AudioStreamObject(stream(le, new byte[] { 0x02, 0x01, 0x04, 0x03 }));

		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, 0x04 }, sound.getRawBytes());
		assertEquals("Signed", sound.getResolved("E").getText());
		assertEquals(16, sound.getResolved("B").getIntValue());
		assertEquals(1, sound.getResolved("C").getIntValue());
		assertEquals(8000.0, sound.getResolved("R").getDoubleValue(), 0.001);
	}

	@Test
	void unsignedEightBitIsRaw() throws Exception {
		// Two channels of one byte each give a frame size of 2, so the four bytes form two stereo
		// frames.
		AudioFormat u8 = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 11025f, 8, 2, 2, 11025f, false);
		AudioStreamObject sound = new AudioStreamObject(stream(u8, new byte[] { 1, 2, 3, 4 }));

		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, sound.getRawBytes());
		assertEquals("Raw", sound.getResolved("E").getText());
		assertEquals(2, sound.getResolved("C").getIntValue());
	}

	@Test
	void floatSamplesAreRefused() {
		AudioFormat f = new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, 8000f, 32, 1, 4, 8000f, true);
		assertThrows(PDFException.class, () -> new AudioStreamObject(stream(f, new byte[8])));
	}
}

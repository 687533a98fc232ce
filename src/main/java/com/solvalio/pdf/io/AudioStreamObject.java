package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A sound object (a stream of type Sound) holding the samples of an audio stream: R is the
 * sample rate, C the number of channels, B the bits per sample and E the encoding (Raw, Signed,
 * muLaw or ALaw). Samples of more than 8 bits are stored big-endian.
 */
public class AudioStreamObject extends PdfStream {

	public AudioStreamObject(AudioInputStream stream) throws PDFException {
		AudioFormat format = stream.getFormat();

		String encodingName;
		AudioFormat.Encoding encoding = format.getEncoding();
		// Only the two PCM encodings and the two companded ones map to a Sound E value; anything
		// else is refused before any data are read.
		if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding))
			encodingName = "Raw"; //$NON-NLS-1$
		else if (AudioFormat.Encoding.PCM_SIGNED.equals(encoding))
			encodingName = "Signed"; //$NON-NLS-1$
		else if (AudioFormat.Encoding.ULAW.equals(encoding))
			encodingName = "muLaw"; //$NON-NLS-1$
		else if (AudioFormat.Encoding.ALAW.equals(encoding))
			encodingName = "ALaw"; //$NON-NLS-1$
		else
			throw new PDFException("Unsupported audio format: " + encoding); //$NON-NLS-1$

		AudioInputStream in = stream;
		// 8-bit samples have no byte order, so only wider little-endian samples are converted; the
		// sizes and rates stay the same.
		if (format.getSampleSizeInBits() > 8 && !format.isBigEndian()) {
			// PDF sound samples are big-endian.
			AudioFormat bigEndian = new AudioFormat(encoding, format.getSampleRate(), format.getSampleSizeInBits(),
					format.getChannels(), format.getFrameSize(), format.getFrameRate(), true);
			try {
				in = AudioSystem.getAudioInputStream(bigEndian, stream);
			} catch (IllegalArgumentException e) {
				// AudioSystem throws IllegalArgumentException when no installed converter supports
				// the requested format.
				throw new PDFException("Cannot convert audio data to big-endian: " + format, e); //$NON-NLS-1$
			}
		}

		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// This reads to the end of the stream; a read that returns 0 also ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Cannot read audio data", e); //$NON-NLS-1$
		}

		putEntry("Type", new PdfName("Sound")); //$NON-NLS-1$ //$NON-NLS-2$
		// The sample rate is taken from the original format, which the byte-order conversion
		// leaves unchanged.
		putEntry("R", new PdfNumber(format.getSampleRate())); //$NON-NLS-1$
		putEntry("C", new PdfInteger(format.getChannels())); //$NON-NLS-1$
		putEntry("B", new PdfInteger(format.getSampleSizeInBits())); //$NON-NLS-1$
		putEntry("E", new PdfName(encodingName)); //$NON-NLS-1$
		setData(data);
	}
}

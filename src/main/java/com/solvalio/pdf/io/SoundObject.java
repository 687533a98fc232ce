package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfStreamSource;
import com.solvalio.pdf.objects.PdfValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Wrapper for a PDF Sound object.
 * 
 *
 */
public class SoundObject extends PdfStream {

	/**
	 * Creates a sound object from an existing dictionary and stream source.
	 * 
	 */
	private SoundObject(PdfDictionary dict, PdfStreamSource source) {
		// Used only by copy, which passes this object as the dictionary and shares its stream
		// source.
		super(dict, source);
	}

	/**
	 * Constructs a PDF sound object out of raw audio data.
	 * 
	 */
	public SoundObject(AudioInputStream stream) throws PDFException {
		super();

		AudioFormat format = stream.getFormat();
		putEntry("Type", new PdfName("Sound")); //$NON-NLS-1$ //$NON-NLS-2$
		// R, C and B come from the format as given. The endian conversion below keeps the rate,
		// channels and sample size, so these entries stay valid.
		putEntry("R", new PdfNumber(format.getSampleRate())); //$NON-NLS-1$
		putEntry("C", new PdfInteger(format.getChannels())); //$NON-NLS-1$
		putEntry("B", new PdfInteger(format.getSampleSizeInBits())); //$NON-NLS-1$

		// Unsupported encodings throw here, before any audio is read.
		putEntry("E", new PdfName(encodingName(format))); //$NON-NLS-1$

		if (!format.isBigEndian()) {
			// If it's little endian, convert it to big endian.
			stream = AudioSystem
					.getAudioInputStream(new AudioFormat(format.getEncoding(), format.getSampleRate(),
							format.getSampleSizeInBits(), format.getChannels(), format.getFrameSize(), format.getFrameRate(),
							true), stream);
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(baos);

			// The buffer holds exactly one frame. The loop reads until the end of the stream and
			// writes every byte each read returns.
			byte buff[] = new byte[format.getFrameSize()];

			int read = stream.read(buff);
			while (read != -1) {
				dos.write(buff, 0, read);
				read = stream.read(buff);
			}

			// finish writes the remaining compressed bytes into baos; without it, toByteArray
			// would return truncated data.
			dos.finish();

			setData(baos.toByteArray());
			// This marks the data as Flate-compressed so readers inflate it before use.
			putEntry("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			throw new PDFException("Error reading from input stream."); //$NON-NLS-1$
		}
	}

	public static String encodingName(AudioFormat format) throws PDFException {
		if (format.getEncoding().equals(AudioFormat.Encoding.ALAW)) {
			return "ALaw"; //$NON-NLS-1$
		} else if (format.getEncoding().equals(AudioFormat.Encoding.ULAW)) {
			return "muLaw"; //$NON-NLS-1$
		} else if (format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
			return "Signed"; //$NON-NLS-1$
		} else if (format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
			return "Raw"; //$NON-NLS-1$
		} else {
			throw new PDFException("Unsupported audio format: " + format.getEncoding()); //$NON-NLS-1$
		}
	}

	@Override
	public PdfObject copy() {
		// The parent is cleared so the copy is not attached where the original is.
		SoundObject newObject = new SoundObject(this, this.source);
		newObject.setParent((PdfValue) null);
		return newObject;
	}

}

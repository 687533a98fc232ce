/*
 * Wraps another pixel source and remaps each sample it reads through a PDF decode array. Size,
 * bounds and close calls go straight to the wrapped source. The constructor turns each min/max
 * pair into an offset and a slope, and readRow or readRows apply them in place to the samples the
 * wrapped source has just written.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class DecodeImageSource implements PixelSource {

	private PixelSource source;

	private double[] mins;
	private double[] scales;
	private int maxValue = 255;

	/**
	 * Applies the decode array of the PDF image to the samples read from the source.
	 */
	public DecodeImageSource(PixelSource source, double[] decode) {
		this.source = source;

		int n = decode.length / 2;

		// Largest sample value for the wrapped source's bit depth: 8 bits give 255 and 1 bit gives
		// 1. This replaces the field's initial 255.
		maxValue = (1 << source.getBitsPerComponent()) - 1;

		this.mins = new double[n];
		this.scales = new double[n];

		for (int i = 0; i < n; i++) {
			mins[i] = decode[i * 2];
			// Slope per sample step. Decode [1, 0] at 8 bits gives min 1 and scale -1/255, which
			// inverts the samples.
			scales[i] = (decode[i * 2 + 1] - mins[i]) / (double) maxValue;
		}
	}

	/**
	 * True when any min/max pair differs from the identity pair 0, 1. Null gives false, and a
	 * trailing unpaired entry is ignored.
	 */
	public static boolean needsDecode(double[] decode) {
		if (decode == null) return false;

		for (int i = 0; i < decode.length - 1; i+= 2) {
			if (decode[i] != 0 || decode[i + 1] != 1) return true;
		}

		return false;
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		source.setBounds(bounds);
	}

	// closes the underlying source
	@Override
	public void close() {
		source.close();
	}

	@Override
	public int getHeight() {
		return source.getHeight();
	}

	@Override
	public int getWidth() {
		return source.getWidth();
	}

	@Override
	public int getBitsPerComponent() {
		return source.getBitsPerComponent();
	}

	@Override
	public int getNumComponents() {
		return source.getNumComponents();
	}


	@Override
	public int readRows(int[] rgbValues, int offset, int lines) throws PDFException {

		int linesRead = source.readRows(rgbValues, offset, lines);

		// map the sample values using the decode array

		for (int l = 0; l < linesRead; l++) {
			for (int x = 0; x < source.getWidth(); x++) {
				for (int c = 0; c < source.getNumComponents(); c++) {
					// Maps the sample into the decode range, scales it back to 0..maxValue and
					// clamps. With [1, 0] at 8 bits, 0 becomes 255 and 255 becomes 0.
					rgbValues[offset] = (int) (((mins[c] + (rgbValues[offset] * scales[c])) * maxValue));
					rgbValues[offset] = rgbValues[offset] < 0 ? 0 : (rgbValues[offset] > maxValue ? maxValue : rgbValues[offset]);
					offset++;
				}


			}
		}

		return linesRead;
	}

	@Override
	public void readRow(int[] rgbValues, int offset) throws PDFException {
		source.readRow(rgbValues, offset);

		// map the sample values using the decode array
		for (int x = 0; x < source.getWidth(); x++) {
			for (int c = 0; c < source.getNumComponents(); c++) {
				rgbValues[offset] = (int) (((mins[c] + (rgbValues[offset] * scales[c])) * maxValue)) ;
				rgbValues[offset] = rgbValues[offset] < 0 ? 0 : (rgbValues[offset] > maxValue ? maxValue : rgbValues[offset]);
				offset++;
			}
		}
	}
}

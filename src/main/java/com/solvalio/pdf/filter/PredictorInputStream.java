/*
 * Undoes PNG or TIFF predictor filtering on decoded image rows, one row per fillBuffer call. The
 * constructor reads and checks the parameters and sizes two row buffers. readNextRow swaps them
 * before each read, so priorRow holds the previous decoded row, all zeros before the first.
 * Predictor values of 10 and above take the PNG path, where each row carries its own filter byte.
 * Lower values take the TIFF path, which changes data only for predictor 2.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream which can decode using a predictor
 */
public class PredictorInputStream extends DecodingInputStream {

	private int predictor = 1;
	private int colors = 1;
	private int bitsPerComponent = 8;

	int columns = 1;

	private int samplesPerRow, bytesPerPixel, rowBytes;
	private byte[] currentRow;
	private byte[] priorRow;

	public PredictorInputStream(InputStream in, PdfDictionary params) throws PDFException {
		super(in);

		if (params.getResolved("Predictor") != null)
			predictor = StringUtil.toInt(params.getResolved("Predictor"));

		if (params.getResolved("Columns") != null)
			columns = StringUtil.toInt(params.getResolved("Columns"));

		if (params.getResolved("Colors") != null)
			colors = StringUtil.toInt(params.getResolved("Colors"));

		if (params.getResolved("BitsPerComponent") != null)
			bitsPerComponent = StringUtil.toInt(params.getResolved("BitsPerComponent"));

		if (columns < 1)
			throw new IllegalArgumentException("Invalid predictor Columns: " + columns);
		if (colors < 1)
			throw new IllegalArgumentException("Invalid predictor Colors: " + colors);
		if (bitsPerComponent != 1 && bitsPerComponent != 2 && bitsPerComponent != 4
				&& bitsPerComponent != 8 && bitsPerComponent != 16)
			throw new IllegalArgumentException("Invalid predictor BitsPerComponent: " + bitsPerComponent);

		// Row bytes round the bit count up: 10 columns of one 1-bit colour give (10 + 7) >> 3 = 2.
		// Working in long lets the overflow check run before the casts.
		long samples = (long) columns * colors;
		long rowLength = (samples * bitsPerComponent + 7) >> 3;
		if (samples > Integer.MAX_VALUE || rowLength > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Predictor row size too large");

		samplesPerRow = (int) samples;
		// Bytes per pixel also round up: 3 colours at 8 bits give 3, and one 1-bit colour gives 1.
		bytesPerPixel = (int) (((long) bitsPerComponent * colors + 7) >> 3);
		rowBytes = (int) rowLength;

		currentRow = new byte[rowBytes];
		priorRow = new byte[rowBytes];
		buffer = new byte[rowBytes];
	}

	@Override
	protected int fillBuffer (byte[] buffer) throws IOException {
		if (decodeRow ())
		{
			System.arraycopy (currentRow, 0, buffer, 0, rowBytes);
			return rowBytes;
		}
		return 0;
	}

	private boolean decodeRow () throws IOException {
		if (predictor >= 10)
			return decodePngRow ();
		return decodeTiff ();
	}

	private boolean readNextRow () throws IOException {
		byte[] tmp = priorRow; priorRow = currentRow; currentRow = tmp;
		int n = input.read (currentRow, 0, rowBytes);
		if (n <= 0)
			return false;
		return true;
	}

	private boolean decodePngRow () throws IOException {
		// each PNG-predicted row starts with its filter type byte
		int type = input.read ();
		// PNG filter bytes 0 to 4 map to 10 to 14. A value of 10 or any value outside 11 to 14
		// matches no case and leaves the row as read.
		type += 10;
		if (!readNextRow ())
			return false;
		switch (type) {
			case 11: decodeSub (); break;
			case 12: decodeUp (); break;
			case 13: decodeAverage (); break;
			case 14: decodePaeth (); break;
		}
		return true;
	}

	private void decodeSub () {
		// Adds the already decoded byte one pixel to the left; the first pixel stays as read.
		for (int i = bytesPerPixel; i < rowBytes; ++i)
			currentRow[i] = (byte)((currentRow[i - bytesPerPixel] & 0xff) + (currentRow[i] & 0xff));
	}

	private void decodeUp () {
		for (int i = 0; i < rowBytes; ++i)
			currentRow[i] = (byte)((priorRow[i] & 0xff) + (currentRow[i] & 0xff));
	}

	private void decodeAverage () {
		for (int i = 0; i < rowBytes; ++i) {
			int v1;
			if (i - bytesPerPixel < 0)
				v1 = 0;
			else
				v1 = currentRow[i - bytesPerPixel] & 0xff;
			// The floor of the mean of left and above is added, with left taken as 0 for the first
			// pixel: left 100 and above 51 add 151 >> 1 = 75.
			currentRow[i] = (byte)((currentRow[i] & 0xff) + ((v1 + (priorRow[i] & 0xff)) >> 1));
		}
	}

	private void decodePaeth () {
		for (int i = 0; i < rowBytes; ++i) {
			int v1, v2, v3;

			if (i - bytesPerPixel < 0) {
				v1 = 0;
				v3 = 0;
			} else {
				v1 = currentRow[i - bytesPerPixel] & 0xff;
				v3 = priorRow[i - bytesPerPixel] & 0xff;
			}
			v2 = priorRow[i] & 0xff;
			int p = v1 + v2 - v3;
			int pa = Math.abs (p - v1);
			int pb = Math.abs (p - v2);
			int pc = Math.abs (p - v3);
			// Picks the neighbour nearest to left + above - upper-left, preferring left, then
			// above. For example, left 10, above 20 and upper-left 15 give p = 15 and distances 5,
			// 5 and 0, so upper-left is added.
			if (pa <= pb && pa <= pc)
				currentRow[i] = (byte)(v1 + (currentRow[i] & 0xff));
			else if (pb <= pc)
				currentRow[i] = (byte)(v2 + (currentRow[i] & 0xff));
			else
				currentRow[i] = (byte)(v3 + (currentRow[i] & 0xff));
		}
	}

	private boolean decodeTiff () throws IOException {
		if (!readNextRow ())
			return false;

		if (predictor == 2) {
			if (bitsPerComponent == 8) {		
				// Running in place from left to right, each byte adds the decoded byte of the same
				// colour one pixel earlier, wrapping modulo 256.
				for (int i = colors; i < rowBytes; i++) {
					currentRow[i] += currentRow[i - colors];
				}
			} else {
				BitBuffer bb = new BitBuffer (currentRow);
				int src = 0;
				// Offsets count bits: dst starts one pixel in and src trails it by one pixel, so
				// the first column stays unchanged.
				int dst = colors * bitsPerComponent;
				for (int i = 1; i < columns; ++i) {
					for (int k = 0; k < colors; ++k) {
						int v = bb.readBits (src, bitsPerComponent);
						v += bb.readBits (dst, bitsPerComponent);
						bb.writeBits (dst, bitsPerComponent, v);
						src += bitsPerComponent;
						dst += bitsPerComponent;
					}
				}
			}
		}
		return true;
	}

}

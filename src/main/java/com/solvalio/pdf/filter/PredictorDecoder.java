/*
 * Undoes PNG and TIFF predictors on decompressed bytes, configured by Predictor, Columns, Colors
 * and BitsPerComponent. decode validates these and sizes the row buffers. With Predictor 10 or
 * more, decodePngRow runs row by row, each row a filter-type byte followed by bytesPerRow bytes,
 * and the decoded rows are collected into a new array. Lower values go to decodeTiff, which
 * changes the given array in place and returns it, acting only for Predictor 2.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;

public class PredictorDecoder {
	
	private byte[]	data;
	private int		pos;
	
	/**
	 * Defaults used when a key is absent from the dictionary.
	 */
	private int		predictor = 1;
	private int		colors = 1;
	private int		bitsPerComponent = 8;
	int				columns = 1;
	
	private int		samplesPerRow;
	private int		bytesPerPixel;
	private int		bytesPerRow;
	
	private byte[]	curRow;
	private byte[]	prevRow;
	
	public byte[] decode(byte[] data, PdfDictionary decodeParams) throws PDFException {
		this.data = data;
		
		if (decodeParams.getResolved("Predictor") != null) {
			predictor = StringUtil.toInt(decodeParams.getResolved("Predictor"));
		}
		
		if (decodeParams.getResolved("Columns") != null) {
			columns = StringUtil.toInt(decodeParams.getResolved("Columns"));
		}
		
		if (decodeParams.getResolved("Colors") != null) {
			colors = StringUtil.toInt(decodeParams.getResolved("Colors"));
		}
		
		if (decodeParams.getResolved("BitsPerComponent") != null) {
			bitsPerComponent = StringUtil.toInt(decodeParams.getResolved("BitsPerComponent"));
		}
		
		if (columns < 1 || colors < 1 || !isValidBitsPerComponent(bitsPerComponent)) {
			throw new PDFException("Invalid predictor parameters.");
		}
		
		// Computed in long so that huge Columns or Colors are rejected instead of overflowing.
		// Example: 5 columns, 3 colors and 8 bits give 15 bytes per row and 3 per pixel; at 1 bit
		// per component a pixel still counts as one byte.
		long rowBytes = ((long) columns * colors * bitsPerComponent + 7) >> 3;
		if ((long) columns * colors > Integer.MAX_VALUE || rowBytes > Integer.MAX_VALUE - 8) {
			throw new PDFException("Invalid predictor parameters.");
		}
		
		samplesPerRow = columns * colors;
		bytesPerPixel = (colors * bitsPerComponent + 7) >> 3;
		bytesPerRow = (int) rowBytes;
		
		curRow = new byte[bytesPerRow];
		prevRow = new byte[bytesPerRow];
		pos = 0;
		
		if (predictor >= 10) {
			ChunkedByteArray out = new ChunkedByteArray();
			
			while (decodePngRow()) {
				out.write(curRow, 0, bytesPerRow);
			}
			return out.toByteArray();
		} else {
			decodeTiff();
			return data;
		}
	}
	
	private static boolean isValidBitsPerComponent(int bpc) {
		return bpc == 1 || bpc == 2 || bpc == 4 || bpc == 8 || bpc == 16;
	}
	
	/**
	 * prevRow takes the last decoded row, and the old buffer is refilled with the next raw row; a
	 * short final row fills only its front, and the rest keeps that buffer's earlier bytes.
	 */
	private boolean swapRows() {
		byte[] tmp = prevRow;
		prevRow = curRow;
		curRow = tmp;
		if (pos + bytesPerRow <= data.length) {
			System.arraycopy(data, pos, curRow, 0, bytesPerRow);
			pos += bytesPerRow;
			return true;
		} else if (pos < data.length) {
			System.arraycopy(data, pos, curRow, 0, data.length - pos);
			pos = data.length;
			return true;
		} else {
			return false;
		}
	}
	
	private boolean decodePngRow() {
		// At least a filter byte and one data byte must remain.
		if (pos >= data.length - 1) {
			return false;
		}
		
		int filter = data[pos] & 0xFF;
		// Maps PNG filter types 0-4 to 10-14; type 0 and unknown types leave the row unchanged.
		filter += 10;
		++pos;
		
		if (!swapRows()) {
			return false;
		}
		
		switch (filter) {
			case 11:
				unfilterSub();
				break;
			case 12:
				unfilterUp();
				break;
			case 13:
				unfilterAverage();
				break;
			case 14:
				unfilterPaeth();
				break;
		}
		
		return true;
	}
	
	private void unfilterSub() {
	   // Bytes of the first pixel have no left neighbour and stay as they are.
	   for (int x = bytesPerPixel; x < bytesPerRow; ++x) {
		   curRow[x] = (byte)((curRow[x - bytesPerPixel] & 0xff) + (curRow[x] & 0xff));
	   }
	}
	
	private void unfilterUp() {
		for (int x = 0; x < bytesPerRow; ++x) {
			// prevRow starts zeroed, so on the first row this adds nothing.
			curRow[x] = (byte)((prevRow[x] & 0xff) + (curRow[x] & 0xff));
		}
	}
	
	private void unfilterAverage() {
		for (int x = 0; x < bytesPerRow; ++x) {
			int left = x < bytesPerPixel ? 0 : (curRow[x - bytesPerPixel] & 0xff);
			int up   = prevRow[x] & 0xff;
			curRow[x] = (byte)(((left + up) >> 1) + (curRow[x] & 0xff));
		}
	}
	
	private void unfilterPaeth() {
		for (int x = 0; x < bytesPerRow; ++x) {
			int left   = x < bytesPerPixel ? 0 : (curRow[x - bytesPerPixel] & 0xff);
			int up     = prevRow[x] & 0xff;
			int upLeft = x < bytesPerPixel ? 0 : (prevRow[x - bytesPerPixel] & 0xff);
			
			int p = left + up - upLeft;
			int pa = Math.abs(p - left);
			int pb = Math.abs(p - up);
			int pc = Math.abs(p - upLeft);
			
			// Adds whichever neighbour is closest to left + up - upLeft, preferring left, then up,
			// on ties. Example: left 10, up 20, upLeft 5 give p 25 and distances 15, 5, 20, so up
			// is added.
			if (pa <= pb && pa <= pc) {
				curRow[x] = (byte)(left + curRow[x]);
			} else if (pb <= pc) {
				curRow[x] = (byte)(up + curRow[x]);
			} else {
				curRow[x] = (byte)(upLeft + curRow[x]);
			}
		}
	}
	
	private void decodeTiff() {
		if (predictor == 2) {
			
			// Each byte adds the already decoded byte one pixel earlier in its row; byte
			// arithmetic wraps mod 256.
			if (bitsPerComponent == 8) {
				int c;
				int p;
				
				for (p = 0; p < data.length; p += bytesPerRow) {
					
					int end = p + bytesPerRow;
					if (end > data.length) {
						end = data.length;
					}
					
					for (c = p + colors; c < end; ++c) {
						data[c] += data[c - colors];
					}
				}
			} else {
				// Other depths go through BitBuffer, adding each sample to the same component of
				// the previous pixel; writeBits keeps only the low bitsPerComponent bits, so the
				// sums wrap.
				BitBuffer input = new BitBuffer(data);
				int inPos = 0;
				int outPos = 0;
				int i, j;
				int p;
				int prev, cur;
				
				for (i = 0; i < data.length; i += bytesPerRow) {
					inPos = i * 8;
					outPos = inPos + colors * bitsPerComponent;
					long rowEndBit = Math.min((long) i + bytesPerRow, (long) data.length) * 8;
					// Stops at the column count or where the next pixel would run past the end of
					// a short final row.
					for (j = 1; j < columns && (long) outPos + (long) colors * bitsPerComponent <= rowEndBit; ++j) {
						for (p = 0; p < colors; ++p) {
							prev = input.readBits(inPos, bitsPerComponent);
							cur = input.readBits(outPos, bitsPerComponent);
							
							int val = prev + cur;
							input.writeBits(outPos, bitsPerComponent, val);
							inPos += bitsPerComponent;
							outPos += bitsPerComponent;
						}
					}
				}
			}
		}
	}
}

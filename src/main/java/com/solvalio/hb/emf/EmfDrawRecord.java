/*
 * Base for metafile records that paint pixels: subclasses implement draw, and createImage decodes
 * an embedded bitmap into a BufferedImage. It reads little-endian header fields and unpacks 32,
 * 24, 8, 4 or 1 bit rows, stored bottom-up, into a top-down pixel array; it returns null for bad
 * sizes or other depths.
 */
package com.solvalio.hb.emf;

import com.solvalio.metafile.record.EmfRecord;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public abstract class EmfDrawRecord implements EmfRecord {
	
	public abstract void draw(Graphics2D g, float width, float height);
	
	
	protected BufferedImage createImage(byte[] data) {
		
		// Header fields are little-endian: bytes 4 to 7 hold the width and bytes 8 to 11 the
		// height.
		int bitmapWidth = (data[7] & 0xFF) << 24 | (data[6] & 0xFF) << 16 | (data[5] & 0xFF) << 8 | data[4] & 0xFF;
		int bitmapHeight = (data[11] & 0xFF) << 24 | (data[10] & 0xFF) << 16 | (data[9] & 0xFF) << 8 | data[8] & 0xFF;
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			return null;
		}
		// Multiplying as long keeps a size such as 50000 by 50000 from overflowing int before the
		// check.
		long pixelCount = (long) bitmapWidth * bitmapHeight;
		// no supported bit depth stores more than eight pixels per byte
		if (pixelCount > Integer.MAX_VALUE || pixelCount > (long) data.length * 8) {
			return null;
		}
		int[] rgbData = new int[(int) pixelCount];
		
		// At 32 and 24 bits the pixels start here; at the palette depths the colour table starts
		// here, and the pixels follow it.
		int pixelOffset =  (data[3] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | data[0] & 0xFF;
		int bitsPerPixel = (data[15] & 0xFF) << 8 | data[14] & 0xFF;
		
		int colorDataLength = (data[23] & 0xFF) << 24 | 
					(data[22] & 0xFF) << 16 | 
					(data[21] & 0xFF) << 8 | 
					data[20] & 0xFF;
		// A zero length is replaced by rows padded to four bytes: width 3 at 24 bits gives (72 +
		// 31) & ~31 = 96 bits, or 12 bytes per row.
		if (colorDataLength == 0) {
			colorDataLength = ((bitmapWidth * bitsPerPixel + 31) & ~31)>>3;
			colorDataLength *= bitmapHeight;
		}
		// Zero means the full palette for the depth, 256 or 16 entries; the 1-bit branch ignores
		// this count.
		int numUsedColors = 
				(data[35] & 0xFF) << 24 | 
				(data[34] & 0xFF) << 16 | 
				(data[33] & 0xFF) << 8 | 
				data[32] & 0xFF;
		
		if (bitsPerPixel == 32) {
			int offset = (colorDataLength/bitmapHeight) - (4*bitmapWidth);
			int pnt = pixelOffset;
			for (int i = 0; i < bitmapHeight; ++i) {
				for (int j = 0; j < bitmapWidth; ++j) {
					int c = ((data[pnt + 2] & 0xFF) << 16) 
							| ((data[pnt + 1] & 0xFF) << 8) 
							| data[pnt + 0] & 0xFF;
					// Rows arrive bottom-up, so in a 4-row image, file row 0 fills image row 3.
					rgbData[(bitmapWidth * (bitmapHeight - i -1)) + j] = c;
					pnt += 4;
				}
				pnt += offset;
			}
		} else if (bitsPerPixel == 24) {
			// Padding is the stride minus the packed bytes: the 12-byte stride above with width 3
			// skips 12 - 9 = 3 bytes per row.
			int offset = (colorDataLength/bitmapHeight) - (3*bitmapWidth);
			int pnt = pixelOffset;
			for (int i = 0; i < bitmapHeight; ++i) {
				for (int j = 0; j < bitmapWidth; ++j) {
					int c = 0xFF000000 | 
							((data[pnt + 2] & 0xFF) << 16) | 
							((data[pnt + 1] & 0xFF) << 8) | 
							data[pnt + 0] & 0xFF;
					rgbData[(bitmapWidth * (bitmapHeight - i -1)) + j] = c;
					pnt += 3;
				}
				pnt += offset;
			}
		}else if (bitsPerPixel == 8) {
			int numEntries = 256;
			if (numUsedColors > 0) {
				numEntries = numUsedColors;
			}
			int pnt = pixelOffset;

			int colorTable[] = new int[numEntries];
			for (int i = 0; i < numEntries; ++i) {
				colorTable[i] = 0xFF000000 | 
						((data[pnt + 2 ] & 0xFF) << 16) | 
						((data[pnt + 1 ] & 0xFF) << 8) | 
						data[pnt + 0 ] & 0xFF;
				pnt += 4;
			}
			// Padding here comes from the bytes left after the table: 8 bytes left with width 3
			// and height 2 gives 8/2 - 3 = 1.
			int offset = ((data.length - pnt)/bitmapHeight) - bitmapWidth;

			for (int i = 0; i < bitmapHeight; ++i) {
				for (int j = 0; j < bitmapWidth; ++ j) {
					// An index beyond the table throws ArrayIndexOutOfBoundsException, which the
					// drawing subclasses catch as a RuntimeException.
					rgbData[(bitmapWidth * (bitmapHeight - i -1)) + j] = colorTable[data[pnt] & 0xFF];
					++pnt;
				}
				pnt += offset;
			}
		} else if (bitsPerPixel == 4) {
			int numEntries = 16;
			if (numUsedColors > 0) {
				numEntries = numUsedColors;
			}
			int pnt = pixelOffset;

			int colorTable[] = new int[numEntries];
			for (int i = 0; i < numEntries; ++i) {
				colorTable[i] = 0xFF000000 | 
						((data[pnt + 2 ] & 0xFF) << 16) | 
						((data[pnt + 1 ] & 0xFF) << 8) | 
						data[pnt + 0 ] & 0xFF;
				pnt += 4;
			}
			// Two pixels share a byte, so a row of width 5 uses (5 + 1) / 2 = 3 bytes.
			int offset = ((data.length - pnt)/bitmapHeight) - ((bitmapWidth + 1) / 2);

			for (int i = 0; i < bitmapHeight; ++i) {
				int baseVal = bitmapWidth * (bitmapHeight - i -1);
				for (int j = 0; j < bitmapWidth; j += 2) {
					int value = data[pnt++] & 0xff;
					int val1 = (value & 0xF0) >> 4;
					int val2 = (value & 0x0F);
					rgbData[baseVal + j] = colorTable[val1];
					if (j == bitmapWidth - 1) break; // for odd bitmapWidth
					rgbData[baseVal + j + 1] = colorTable[val2];

				}
				pnt += offset;
			}
		} else if (bitsPerPixel == 1) {
			int numEntries = 2;
			int pnt = pixelOffset;

			int colorTable[] = new int[numEntries];
			for (int i = 0; i < numEntries; ++i) {
				colorTable[i] = 0xFF000000 |
						((data[pnt + 2 ] & 0xFF) << 16) |
						((data[pnt + 1 ] & 0xFF) << 8) |
						data[pnt + 0 ] & 0xFF;
				pnt += 4;
			}
			// Width / 8 rounds down, so the partial last byte counts in the padding: for width 10
			// and a 4-byte stride, pnt moves 1 within the row and 3 after it.
			int byteOffset = ((colorDataLength / bitmapHeight) - (bitmapWidth / 8));

			for (int i = 0; i < bitmapHeight; ++i) {
				int bitNumber = 7; // most significant bit.
				for (int j = 0; j < bitmapWidth; ++ j) {
					if ((data[pnt] & (1 << bitNumber)) != 0) {
						rgbData[(bitmapWidth * (bitmapHeight - i -1)) + j] = colorTable[1];
					} else {
						rgbData[(bitmapWidth * (bitmapHeight - i -1)) + j] = colorTable[0];
					}
					bitNumber--;
					if (bitNumber == -1) {
						bitNumber = 7; // reset to most significant bit
						++pnt;
					}
				}
				pnt += byteOffset;
			}
		}
		else {
			// other bit depths are not supported
			return null;
		}
		
		// The RGB type ignores the alpha bits set on the 24-bit and palette colours.
		BufferedImage image = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_RGB);
		image.getRaster().setDataElements(0, 0, bitmapWidth, bitmapHeight, rgbData);
		return image;
	}
	
	

}

/*
 * Estimates how far a page image is rotated and rotates it back. The image is reduced to one bit
 * per pixel, and the set bits of each row are counted per byte column. Those counts are summed
 * along sheared lines in both directions, and the shear whose row profile changes most sharply
 * between neighbouring rows gives the angle. deskew then rotates the original image by that angle
 * about its center onto a white background, so corners uncovered by the rotation stay white.
 */
package com.solvalio.jb.graphics;

import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class Deskew {
	
	public static BufferedImage deskew(BufferedImage src) {
		double skew = measureSkew(src);
		double w = src.getWidth()/2.0, h = src.getHeight()/2.0;
		
		AffineTransformOp aop = new AffineTransformOp(AffineTransform.getRotateInstance(skew, w, h), AffineTransformOp.TYPE_BICUBIC);
		BufferedImage backingImage = aop.createCompatibleDestImage(src, null);
		Graphics2D g2d = backingImage.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, backingImage.getWidth(), backingImage.getHeight());
		return aop.filter(src, backingImage);
	}
	
	public static double measureSkew(BufferedImage src) {
		// create a clean black and white image
		BufferedImage bim = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		// Drawing into a new 1-bit image gives computeSkewAngle a private copy to rewrite in
		// place, leaving src unchanged.
		Graphics2D g2d = bim.createGraphics();
		g2d.drawImage(src, 0, 0, null);
		g2d.dispose();
		
		double skew = computeSkewAngle(bim);
		if( LicenseValidator.isDevEnabled() )
			System.out.println("skew angle: " + (-180.0 / Math.PI * skew)); //$NON-NLS-1$
		return skew;
	}

	/**
	 * Built once when first used and shared by every later call.
	 */
	private static class BitTables {

		static int[] bitCounts = new int[0x100];
		static int[] reversedBits = new int[0x100];
		
		// number of set bits and bit-reversed value of every byte
		static {
			for (int i = 0; i < 0x100; i++) {
				int v = i, c = 0;
				do {
					c += v & 0x01;
				} while ((v >>= 1) != 0);
				// Reverses in three swaps: nibbles, then bit pairs, then single bits. For 0x01
				// this gives 0x10, then 0x40, then 0x80. Bits above 0xFF left by the nibble shift
				// are dropped by the masks.
				int nibbles = i << 4 | i >> 4;
				int pairs = (nibbles & 0xcc) >> 2 | (nibbles & 0x33) << 2;
				int reversed = (pairs & 0xaa) >> 1 | (pairs & 0x55) << 1;
				bitCounts[i] = c;
				reversedBits[i] = reversed;
			}
		}
		
	}

	private static int bytesPerRow(int width) {
		return (width + 7) / 8;
	}

	/**
	 * Gives the smallest power of two not below n; for example, 5 gives 8, and any n up to 1 gives
	 * 1.
	 */
	private static int nextPowerOfTwo(int n) {
		int x = 1;
		while (x < n) {
			x <<= 1;
		}
		return x;
	}

	private static double computeSkewAngle(BufferedImage image) {
		DataBuffer db = image.getRaster().getDataBuffer();

		int rowBytes = bytesPerRow(image.getWidth());

		// invert and bit-reverse each byte, then mask the last byte of every row
		int dbIdx = 0;
		int endByteMask = (0xFF << ((image.getWidth() + 7) % 8)) & 0xFF;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < rowBytes; x++) {
				// Inverting makes dark pixels the set bits, and reversing puts the leftmost pixel
				// of each byte in bit 0.
				int v = (~db.getElem(dbIdx)) & 0xFF;
				db.setElem(dbIdx, BitTables.reversedBits[v]);
				dbIdx++;
			}
			db.setElem(dbIdx - 1, (db.getElem(dbIdx - 1) & endByteMask));
		}

		// sums holds 2*width-1 shears. Index width-1 means no shear; lower indices come from the
		// da=-1 pass and higher ones from the da=1 pass. The second call rewrites the shared
		// middle entry.
		int width = nextPowerOfTwo(rowBytes);
		int[] sums = new int[2 * width - 1];

		projectionSums(image.getWidth(), image.getHeight(), db, 1, sums);
		projectionSums(image.getWidth(), image.getHeight(), db, -1, sums);

		int i;
		int maxvalue = 0;
		double totalvalue = 0;
		int maxindex = 0;
		for (i = 0; i < 2 * width - 1; i++) {
			if (sums[i] > maxvalue) {
				maxvalue = sums[i];
				maxindex = i;
			}
			totalvalue += sums[i];
		}
		// Treats the image as straight unless the best value exceeds three times the total divided
		// by the image height; for example, height 100 and total 1000 need a maximum above 30.
		if (maxvalue <= 3.0 * totalvalue / image.getHeight())
			return 0.0;
		else
			return Math.atan((maxindex - width + 1) / (8.0 * width));
	}

	private static void projectionSums(int width, int height, DataBuffer db, int da, int[] sums) {
		int rowWords = nextPowerOfTwo(bytesPerRow(width));
		int rowBytes = bytesPerRow(width);

		// Both buffers hold one block of height entries per byte column. Blocks past rowBytes stay
		// zero as padding up to the power-of-two count.
		int[] toggle = new int[rowWords * height];
		int[] data = new int[rowWords * height];
		for (int r = 0; r < height; r++) {
			int i = r * rowBytes;
			for (int w = 0; w < rowBytes; w++) {
				// With da=1 the columns are read from the right end of the row, so the same shear
				// steps run in the opposite direction.
				if (da > 0) {
					int rev = db.getElem(0, i + rowBytes - 1 - w);
					data[height * w + r] = BitTables.bitCounts[rev];
				} else {
					int cnt = db.getElem(0, i + w);
					data[height * w + r] = BitTables.bitCounts[cnt];
				}
			}
		}

		int[] from = data;
		int[] to = toggle;
		int section = 1;

		// Each pass merges neighbouring blocks of size section. Outputs 2w and 2w+1 add the second
		// block shifted up by w and w+1 rows, and values shifted past the last row are dropped.
		do {
			int sectionIdx = 0;
			while (sectionIdx < rowWords) {
				for (int w = 0; w < section; w++) {
					int toidxOdd = height * (sectionIdx + (2 * w + 1));
					int toidxEven = height * (sectionIdx + (2 * w));
					int fromidx = height * (sectionIdx + w);
					int fromidx2 = height * (sectionIdx + w + section);
					for (int r = 0; r < height; r++) {
						to[toidxOdd + r] = from[fromidx + r];
						to[toidxEven + r] = from[fromidx + r];

						if (r + w < height)
							to[toidxEven + r] += from[fromidx2 + r + w];

						if (r + w + 1 < height)
							to[toidxOdd + r] += from[fromidx2 + r + w + 1];
					}
				}
				sectionIdx += (2 * section);
			}

			// Swapping makes this pass's output the next pass's input, so after the loop from
			// holds the final sums.
			int[] temp = from;
			from = to;
			to = temp;
			section <<= 1;
		} while (section < rowWords);

		for (int w = 0; w < rowWords; w++) {
			int r;
			int sqsum = 0;
			int wbeg = height * w;
			// The sum of squared differences between neighbouring row totals grows when the totals
			// change abruptly from row to row.
			for (r = 0; r + 1 < height; r++) {
				int diff = (from[wbeg + r] - from[wbeg + r + 1]);
				sqsum += diff * diff;
			}
			// The sign of da decides whether block w lands above or below the middle index
			// rowWords-1.
			sums[rowWords - 1 + da * w] = sqsum;
		}
	}
}

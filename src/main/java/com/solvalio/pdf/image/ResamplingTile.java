package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

/**
 * Resamples pixels of four interleaved samples each, one axis at a time: it averages when
 * shrinking and picks the nearest sample when enlarging.
 */
public class ResamplingTile extends Resampler {

	private final static int CHANNELS = 4;

	protected ResamplingTile (PixelSource from, Rectangle r, float sx, float sy) throws PDFException {
		super(from, r, sx, sy);
	}

	@Override
	protected void processRow (int[] samples) {

		// horizontal scaling down - average source pixels
		if (scaleX < 1) {
			// One scaled source row goes into window slot nextSourceRow % windowHeight. The window
			// is a ring of windowHeight rows, rowStride ints apart.
			int readIdx, writeIdx, ri = nextSourceRow % windowHeight * rowStride;

			int r1;
			int g1;
			int b1;
			int a1;


			// Loop through pixels in the target area
			int xs, xd = targetRect.x;		// xd = destination space .. xs = source space
			int strt, end;
			int range[] = new int[2];

			for (int dx = 0, sx2 = sourceRect.x,
				 sx2Range = sourceRect.x + sourceRect.width - 1;

				 dx < targetRect.width;

				 dx++, xd++)
			{
				xs = xd;

				// Get the color components that the current target position is
				// based on
				computeRange(xs, scaleX, invScaleX, sx2, sx2Range, range);
				strt = range[0];
				end = range[1];

				// Now average (or just pick) required parts of current scanline
				// to recreate current "pixel" in the target
				r1 = g1 = b1 = a1 = 0;

				int countPixels = end - strt + 1;

				// Get the initial index value in the rgb buffer
				readIdx = (strt - sourceRect.x) * CHANNELS;
				// samples holds only the source rectangle's columns, so indexes are taken relative
				// to sourceRect.x.
				for (int xx = strt; xx <= end; xx++) {
					r1 += samples[readIdx++];
					g1 += samples[readIdx++];
					b1 += samples[readIdx++];
					a1 += samples[readIdx++];
				}

				// Rounded mean, clamped to 0..maxValue; for example, a sum of 10 over 3 pixels
				// gives (int)(0.5 + 3.33) = 3.
				r1 = (int) (0.5f + (float) r1 / (float) (countPixels));
				writeIdx = ri++;
				window[writeIdx] = (r1 > maxValue ? maxValue : (r1 < 0 ? 0 : r1));

				g1 = (int) (0.5f + (float) g1 / (float) (countPixels));
				writeIdx = ri++;
				window[writeIdx] = (g1 > maxValue ? maxValue : (g1 < 0 ? 0 : g1));

				b1 = (int) (0.5f + (float) b1 / (float) (countPixels));
				writeIdx = ri++;
				window[writeIdx] = (b1 > maxValue ? maxValue : (b1 < 0 ? 0 : b1));

				a1 = (int) (0.5f + (float) a1 / (float) (countPixels));
				writeIdx = ri++;
				window[writeIdx] = (a1 > maxValue ? maxValue : (a1 < 0 ? 0 : a1));
			}

		} else {
			// horizontal enlarging or no scaling, pick the nearest source pixel

			int writeIdx, readIdx,
					ri = nextSourceRow % windowHeight * rowStride;

			int
					r1,
					g1,
					b1,
					a1;

			int xs, xd = targetRect.x;
			int sx2Range = sourceRect.x + sourceRect.width - 1;

			for (int dx = 0;  dx < targetRect.width;  dx++, xd++) {
				// Convert target position to source position
				xs = (int) (xd / scaleX);
				// xd / scaleX truncates, so scaleX 2 and xd 5 give column 2. The clamp keeps the
				// last target columns on the last source column.
				if (xs > sx2Range) {
					xs = sx2Range;
				}

				// Get pixel from current source scanline..
				readIdx = (xs - sourceRect.x) * CHANNELS;
				r1 = samples[readIdx++];
				g1 = samples[readIdx++];
				b1 = samples[readIdx++];
				a1 = samples[readIdx++];

				writeIdx = ri++;
				// Enlarged samples are copied unclamped; decodeRow clamps them.
				window[writeIdx] = (r1);

				writeIdx = ri++;
				window[writeIdx] = (g1);

				writeIdx = ri++;
				window[writeIdx] = (b1);

				writeIdx = ri++;
				window[writeIdx] = (a1);
			}
		}
	}

	@Override
	protected void decodeRow (int dy, int[] tileBuf, int dataOffset) {
		// vertical scaling - compact
		if (scaleY < 1) {
			int readIdx;
			int strt, end;
			int range[] = new int[2];

			int r1,
					g1,
					b1,
					a1,
					rr, gg, bb, aa, countPixels;

			// Get the color components that the current target row
			// is based on
			computeRange(dy, scaleY, invScaleY, sourceRect.y, sourceRect.y
						+ sourceRect.height - 1, range);
			strt = range[0];
			end = range[1];

			for (int dx = 0;  dx < targetRect.width;  dx++) {
				r1 = g1 = b1 = a1 = 0;
				countPixels = end - strt + 1;

				for (int i = strt;  i <= end;  i++) {
					// Window rows are targetRect.width pixels apart, and rows strt..end must all
					// still be in the ring, so windowHeight must cover end - strt + 1 rows.
					readIdx = (i % windowHeight * targetRect.width + dx) * CHANNELS;
					r1 += window[readIdx + 0];
					g1 += window[readIdx + 1];
					b1 += window[readIdx + 2];
					a1 += window[readIdx + 3];
				}

				tileBuf[dataOffset++] = maxValue < (rr = (int) (0.5f + (float) r1 / (float) (countPixels))) ? maxValue
							: (rr < 0 ? 0 : rr);
				tileBuf[dataOffset++] = maxValue < (gg = (int) (0.5f + (float) g1 / (float) (countPixels))) ? maxValue
							: (gg < 0 ? 0 : gg);
				tileBuf[dataOffset++] = maxValue < (bb = (int) (0.5f + (float) b1 / (float) (countPixels))) ? maxValue
							: (bb < 0 ? 0 : bb);
				tileBuf[dataOffset++] = maxValue < (aa = (int) (0.5f + (float) a1 / (float) (countPixels))) ? maxValue
							: (aa < 0 ? 0 : aa);
			}
		} else {

			int cr, cg, cb, ca;

			// vertical expanding or no scaling, use simple conversion

			int sy = (int) (dy / scaleY);	// sy = src image y not tile
			// Target rows past the source rectangle reuse its last row.
			if (sy > sourceRect.y + sourceRect.height - 1) {
				sy = sourceRect.y + sourceRect.height - 1;
			}

			for (int dx = 0;  dx < targetRect.width;  dx++) {
				int readIdx = (sy % windowHeight * targetRect.width + dx) * CHANNELS;

				cr = window[readIdx + 0];
				cg = window[readIdx + 1];
				cb = window[readIdx + 2];
				ca = window[readIdx + 3];

				tileBuf[dataOffset++] = maxValue < cr ? maxValue : (cr < 0 ? 0 : cr);
				tileBuf[dataOffset++] = maxValue < cg ? maxValue : (cg < 0 ? 0 : cg);
				tileBuf[dataOffset++] = maxValue < cb ? maxValue : (cb < 0 ? 0 : cb);
				tileBuf[dataOffset++] = maxValue < ca ? maxValue : (ca < 0 ? 0 : ca);
			}
		}
	}
}

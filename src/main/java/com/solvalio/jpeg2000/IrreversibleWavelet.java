/*
 * Reconstructs a component in place from its 9/7 wavelet sub-bands, one resolution level at a
 * time. synthesize runs a row pass and then a column pass per level. Each pass copies up to four
 * lines of the int data (fixed point, 8192 per unit) into the float scratch samples, calls
 * applyLifting, and rounds the results back. lowWidth, highWidth and parity are per-instance state
 * that must be set before each load and applyLifting call. filterLine is a separate fixed-point
 * lifting pass over one interleaved line.
 */
package com.solvalio.jpeg2000;

/**
 * IrreversibleWavelet - irreversible wavelet transform (9/7)
 * 
 */
public class IrreversibleWavelet extends BandUtil
{
	/**
	 * Synthesize Bands
	 * 
	 * @param tdc
	 * @param bandOffset
	 */
	static void synthesize (CodeBlockBounds tdc, int bandOffset)
	{
		// One instance per direction keeps its own widths and parity, while both share the scratch
		// array assigned below, so the row and column passes reuse the same buffer.
		IrreversibleWavelet irreversibleWavelet = new IrreversibleWavelet();
		IrreversibleWavelet irreversibleWavelet2 = new IrreversibleWavelet();
		int band = 0;
		int nextBand = 0;

		CodeBlockGrid compGrid = tdc.resolutions[band];
		int resWidth = compGrid.x1 - compGrid.x0;
		int resHeight = compGrid.y1 - compGrid.y0;
		int compWidth = tdc.x1 - tdc.x0;
		int compHeight = tdc.y1 - tdc.y0;

		// One float[4] row per position along a line; column j holds that position in the j-th of
		// up to four lines handled together. The array is sized from maxExtent over the
		// resolutions, plus five.
		irreversibleWavelet.samples = new float[maxExtent(tdc.resolutions, bandOffset) + 5][];

		for (int i = 0; i < irreversibleWavelet.samples.length; i++) {
			irreversibleWavelet.samples[i] = new float[4];
		}
		irreversibleWavelet2.samples = irreversibleWavelet.samples;

		// Runs bandOffset - 1 times: for bandOffset 3 the body sees band2 = 1 then 0, and nextBand
		// becomes 1 then 2, so each pass builds resolution nextBand from the one below.
		for (int band2 = bandOffset - 1; band2-- > 0;) {
			int dataPos1 = 0;
			int dataPos2 = 0;
			// samples left in the component from dataPos1 on
			int remaining = compWidth * compHeight;
			// The previous resolution's width and height give the low-pass counts, and the new
			// size minus them gives the high-pass counts; for example, width 3 then 5 yields
			// lowWidth 3 and highWidth 2.
			irreversibleWavelet.lowWidth = resWidth;
			irreversibleWavelet2.lowWidth = resHeight;
			nextBand++;
			compGrid = tdc.resolutions[nextBand];
			resWidth = compGrid.x1 - compGrid.x0;
			resHeight = compGrid.y1 - compGrid.y0;
			irreversibleWavelet.highWidth = resWidth - irreversibleWavelet.lowWidth;
			// An odd x0 puts the low-pass samples at odd positions of the interleaved line.
			irreversibleWavelet.parity = compGrid.x0 % 2;
			int height = resHeight;
			// Four rows per group: each row holds its low coefficients followed by its high ones,
			// and the interleaved result overwrites the same four rows.
			while (height > 3) {
				irreversibleWavelet.loadInterleaved(tdc.data, dataPos1, compWidth, remaining);

				irreversibleWavelet.applyLifting();
				int col = resWidth;
				while (--col >= 0) {
					// Converts back to fixed point; the int cast after adding 0.5 truncates toward
					// zero.
					tdc.data[dataPos1 + col] = (int) (irreversibleWavelet.samples[col][0] * 8192.f + 0.5f);
					tdc.data[dataPos1 + col + compWidth] = (int) (irreversibleWavelet.samples[col][1] * 8192.f + 0.5f);
					tdc.data[dataPos1 + col + compWidth * 2] = (int) (irreversibleWavelet.samples[col][2] * 8192.f + 0.5f);
					tdc.data[dataPos1 + col + compWidth * 3] = (int) (irreversibleWavelet.samples[col][3] * 8192.f + 0.5f);
				}
				dataPos1 += compWidth * 4;
				remaining -= compWidth * 4;
				height -= 4;

			}

			// After the loop height is 0 to 3, so this is the number of leftover rows.
			if ((height & 3) != 0) {
				int leftovers = height & 3;

				irreversibleWavelet.loadInterleaved(tdc.data, dataPos1, compWidth, remaining);
				irreversibleWavelet.applyLifting();
				int col = resWidth;
				while (--col >= 0) {
					// Deliberate fall-through: three leftover rows write rows 2, 1 and 0, while
					// one leftover row writes only row 0.
					switch (leftovers) {
					case 3:
						tdc.data[dataPos1 + col + compWidth * 2] = (int) (irreversibleWavelet.samples[col][2]
								* 8192.f + 0.5f);
					case 2:
						tdc.data[dataPos1 + col + compWidth] = (int) (irreversibleWavelet.samples[col][1] * 8192.f + 0.5f);
					case 1:
						tdc.data[dataPos1 + col] = (int) (irreversibleWavelet.samples[col][0] * 8192.f + 0.5f);
					}
				}

			}

			// Column pass over the same level: the previous height is the low count, y0 sets the
			// parity, and height now counts columns.
			irreversibleWavelet2.highWidth = resHeight - irreversibleWavelet2.lowWidth;
			irreversibleWavelet2.parity = compGrid.y0 % 2;
			height = resWidth;

			// loadSplit reads four adjacent columns, low rows first and then the high rows stored
			// below them, and all resHeight rows are written back; a width of 5 leaves one column
			// for the tail.
			while (height > 3) {

				irreversibleWavelet2.loadSplit(tdc.data, dataPos2, compWidth, 4);

				irreversibleWavelet2.applyLifting();

				for (int u = 0; u < resHeight; u++) {
					for (int v = 0; v < 4; v++) {
						tdc.data[dataPos2 + u * compWidth + v] = (int) (irreversibleWavelet2.samples[u][v] * 8192.f + 0.5f);
					}
				}

				dataPos2 += 4;
				height -= 4;
			}
			if ((height & 3) != 0) {
				height &= 3;

				irreversibleWavelet2.loadSplit(tdc.data, dataPos2, compWidth, height);

				irreversibleWavelet2.applyLifting();

				for (int u = 0; u < resHeight; u++) {
					for (int v = 0; v < height; v++) {
						tdc.data[dataPos2 + u * compWidth + v] = (int) (irreversibleWavelet2.samples[u][v] * 8192.f + 0.5f);
					}
				}
			}

		}
	}



	/**
	 * Load interleaved data
	 * 
	 * @param data
	 * @param startOffset
	 * @param stride
	 * @param xEnd - number of values available from startOffset on
	 */
	void loadInterleaved (int[] data, int startOffset, int stride, int xEnd)
	{
		// The first round loads the low half at positions parity, parity + 2, and so on; the
		// second loads the high half, which starts lowWidth values further along each row, at the
		// other parity. With parity 0, lowWidth 3 and highWidth 2, data[s..s+2] go to rows 0, 2
		// and 4, and data[s+3..s+4] go to rows 1 and 3.
		int offset = parity;
		int height = lowWidth;

		for (int i = 0; i < 2; i++) {
			int y = 0;

			// The checked path is taken when the fourth line of this half could reach xEnd, or
			// when offset, stride or startOffset is not a multiple of 16; it reads each later line
			// only while its index stays below xEnd.
			if (height + 3 * stride >= xEnd || (offset & 0xf) != 0 || (stride & 0xf) != 0
					|| (startOffset & 0xf) != 0) {

				while (y < height) {
					samples[offset + y * 2][0] = data[startOffset + y] / 8192.f;

					if (y + stride < xEnd) {
						samples[offset + y * 2][1] = data[startOffset + y + stride] / 8192.f;

						if (y + stride * 2 < xEnd) {
							samples[offset + y * 2][2] = data[startOffset + y + stride * 2] / 8192.f;

							if (y + stride * 3 < xEnd) {
								samples[offset + y * 2][3] = data[startOffset + y + stride * 3] / 8192.f;
							}
						}
					}

					y++;
				}
			} else {

				while (y < height) {
					samples[offset + y * 2][0] = data[startOffset + y] / 8192.f;
					samples[offset + y * 2][1] = data[startOffset + y + stride] / 8192.f;
					samples[offset + y * 2][2] = data[startOffset + y + stride * 2] / 8192.f;
					samples[offset + y * 2][3] = data[startOffset + y + stride * 3] / 8192.f;
					y++;
				}
			}

			offset = 1 - parity;

			startOffset += lowWidth;

			xEnd -= lowWidth;

			height = highWidth;
		}
	}

	/**
	 * Load split data
	 * 
	 * @param data
	 * @param startOffset
	 * @param stride
	 * @param count
	 */
	void loadSplit (int[] data, int startOffset, int stride, int count)
	{
		// Scratch row parity + 2y takes low row y, and the other parity takes the high rows stored
		// after them; columns 0 to count - 1 map to adjacent image columns.
		int offset = parity;

		for (int y = 0; y < lowWidth; y++) {
			for (int x = 0; x < count; x++) {
				samples[offset + y * 2][x] = data[startOffset + y * stride + x] / 8192.f;
			}
		}
		startOffset = startOffset + lowWidth * stride;
		offset = 1 - parity;

		for (int y = 0; y < highWidth; y++) {
			for (int x = 0; x < count; x++) {
				samples[offset + y * 2][x] = data[startOffset + y * stride + x] / 8192.f;
			}
		}
	}

	/**
	 * Scale column step
	 * 
	 * @param samples
	 * @param xIndex
	 * @param lowWidth
	 * @param alpha
	 */
	void scaleRows (float[][] samples, int xIndex, int lowWidth, float alpha)
	{
		// Touches lowWidth rows, every second one from xIndex, in all four columns; lowWidth here
		// is just that count.
		int x = 0;

		while (x < lowWidth) {
			samples[xIndex + x * 2][0] *= alpha;
			samples[xIndex + x * 2][1] *= alpha;
			samples[xIndex + x * 2][2] *= alpha;
			samples[xIndex + x * 2][3] *= alpha;
			x++;
		}
	}

	/**
	 * Lift column step
	 * 
	 * @param samples
	 * @param oddIndex
	 * @param evenIndex
	 * @param highWidth
	 * @param loopCount
	 * @param alpha
	 */
	void liftStep (float[][] samples, int oddIndex, int evenIndex, int highWidth, int loopCount, float alpha)
	{

		// Each target row evenIndex - 1 gains alpha times the sum of its two neighbours. The left
		// neighbour starts at oddIndex, which for the first target may equal the right one to
		// mirror the edge, and afterwards is the previous right neighbour. The highWidth parameter
		// is the total number of targets, and loopCount is how many of them have a right
		// neighbour.
		int index = oddIndex;

		for (int x = 0; x < loopCount; x++) {

			float evenIn0 = samples[index][0];
			float evenIn1 = samples[index][1];
			float evenIn2 = samples[index][2];
			float evenIn3 = samples[index][3];

			float oddIn0 = samples[evenIndex - 1][0];
			float oddIn1 = samples[evenIndex - 1][1];
			float oddIn2 = samples[evenIndex - 1][2];
			float oddIn3 = samples[evenIndex - 1][3];

			float evenOut0 = samples[evenIndex][0];
			float evenOut1 = samples[evenIndex][1];
			float evenOut2 = samples[evenIndex][2];
			float evenOut3 = samples[evenIndex][3];

			samples[evenIndex - 1][0] = oddIn0 + (evenIn0 + evenOut0) * alpha;
			samples[evenIndex - 1][1] = oddIn1 + (evenIn1 + evenOut1) * alpha;
			samples[evenIndex - 1][2] = oddIn2 + (evenIn2 + evenOut2) * alpha;
			samples[evenIndex - 1][3] = oddIn3 + (evenIn3 + evenOut3) * alpha;

			index = evenIndex;
			evenIndex += 2;
		}

		// Targets with no right neighbour count the left one twice, so each gains 2 * alpha times
		// that single row.
		alpha += alpha;
		if (loopCount < highWidth) {

			float delta0 = samples[index][0] * alpha;
			float delta1 = samples[index][1] * alpha;
			float delta2 = samples[index][2] * alpha;
			float delta3 = samples[index][3] * alpha;

			for (; loopCount < highWidth; loopCount++) {
				samples[evenIndex - 1][0] += delta0;
				samples[evenIndex - 1][1] += delta1;
				samples[evenIndex - 1][2] += delta2;
				samples[evenIndex - 1][3] += delta3;

				evenIndex += 2;
			}
		}
	}

	
	
	/**
	 * Apply the scaling and lifting steps to the samples
	 */
	void applyLifting ()
	{
		int lowOffset, highOffset;

		if (parity == 0) {
			if (highWidth <= 0 && lowWidth <= 1)
				return;
			lowOffset = 0;
			highOffset = 1;
		} else {
			if (lowWidth <= 0 && highWidth <= 1)
				return;
			lowOffset = 1;
			highOffset = 0;
		}

		// Scaling comes first, then lifting with DELTA, GAMMA, BETA and ALPHA, alternating between
		// low and high rows; each step reads what the previous one wrote, so the order matters.
		scaleRows(samples, lowOffset, lowWidth, SCALE);

		scaleRows(samples, highOffset, highWidth, INV_SCALE);

		// With parity 0, lowWidth 3 and highWidth 2, this step updates rows 0 and 2 from rows 1+1
		// and 1+3, then row 4 from twice row 3; the next step updates rows 1 and 3 from rows 0+2
		// and 2+4.
		liftStep(samples, highOffset, lowOffset + 1, lowWidth, Math.min(lowWidth, highWidth - lowOffset), DELTA);

		liftStep(samples, lowOffset, highOffset + 1, highWidth, Math.min(highWidth, lowWidth - highOffset), GAMMA);

		liftStep(samples, highOffset, lowOffset + 1, lowWidth, Math.min(lowWidth, highWidth - lowOffset), BETA);

		liftStep(samples, lowOffset, highOffset + 1, highWidth, Math.min(highWidth, lowWidth - highOffset), ALPHA);

		
	}
	
	
	/**
	 * Apply the lifting steps to a row of fixed-point data
	 * @param data - row of data
	 * @param lowWidth - size of low subband
	 * @param highWidth - size of high subband
	 * @param parity
	 */
	@Override
	protected void filterLine(int[] data, int lowWidth, int highWidth, int parity) 
	{	     
    	// Works in place on one interleaved line: four lifting passes, each reading the previous
    	// pass's output, then one scaling pass per set. A neighbour index before the start takes
    	// the set's first element and one past its end takes the last, so edges repeat.
    	if(parity == 0) {
    		    		
            if (lowWidth > 0 || highWidth > 1) {         
                int k;
                
                for (k = 0; k < lowWidth; ++k) {
                	// With lowWidth 3 and highWidth 2, at k = 2 both even neighbours are past the
                	// end, so data[5] uses data[2] twice.
                	data[2*k + 1] -= FixedMath.fixedMultiply(
                			(k < 0 ? data[0] : k >= highWidth ? data[2*(highWidth - 1)] : data[2*k]) 
                			+ (k + 1 < 0 ? data[0] : k + 1 >= highWidth ? data[2*(highWidth - 1)] : data[2*(k + 1)]),
                			12993);
                }
                for (k = 0; k < highWidth; ++k) {
                	data[2*k] -= FixedMath.fixedMultiply(
                			(k - 1 < 0 ? data[1] : k - 1 >= lowWidth ? data[2*(lowWidth - 1) + 1] : data[2*(k - 1) + 1]) 
                			+ (k < 0 ? data[1] : k >= lowWidth ? data[2*(lowWidth - 1) + 1] : data[2*k + 1]),
                			434);
                }
                for (k = 0; k < lowWidth; ++k) {
                	data[2*k + 1] += FixedMath.fixedMultiply(
                			(k < 0 ? data[0] : k >= highWidth ? data[2*(highWidth - 1)] : data[2*k]) 
                			+ (k + 1 < 0 ? data[0] : k + 1 >= highWidth ? data[2*(highWidth - 1)] : data[2*(k + 1)]),
                			7233);
                }
                for (k = 0; k < highWidth; ++k) {
                	data[2*k] += FixedMath.fixedMultiply( 
                			(k - 1 < 0 ? data[1] : k - 1 >= lowWidth ? data[2*(lowWidth - 1) + 1] : data[2*(k - 1) + 1]) 
                			+ (k < 0 ? data[1] : k >= lowWidth ? data[2*(lowWidth - 1) + 1] : data[2*k + 1]),
                			3633);
                }
                
                for (k = 0; k < lowWidth; ++k) {
                	data[2*k + 1] = FixedMath.fixedMultiply(data[2*k + 1], 
                			5038);
                }
                
                for (k = 0; k < highWidth; ++k) {
                	data[2*k] = FixedMath.fixedMultiply(data[2*k], 
                			6659);
                }         	
            }
    	}
    	else {
    		    		       
            // Here the lowWidth set sits at even positions, and each of its values takes its odd
            // neighbours at k and k - 1.
            if (highWidth > 0 || lowWidth > 1) {
            	int k;

                for (k = 0; k < lowWidth; ++k) {
                	data[2*k] -= FixedMath.fixedMultiply(
                			(k < 0 ? data[1] : k >= highWidth ? data[2*(highWidth - 1) + 1] : data[2*k + 1]) 
                			+ (k - 1 < 0 ? data[1] : k - 1 >= highWidth ? data[2*(highWidth - 1) + 1] : data[2*(k - 1) + 1]),
                			12993);
                }   
                for (k = 0; k < highWidth; ++k) {
                	data[2*k + 1] -= FixedMath.fixedMultiply(
                			(k < 0 ? data[0] : k >= lowWidth ? data[2*(lowWidth - 1)] : data[2*k]) 
                			+ (k + 1 < 0 ? data[0] : k + 1 >= lowWidth ? data[2*(lowWidth - 1)] : data[2*(k + 1)]),
                			434);
                }
                for (k = 0; k < lowWidth; ++k) {
                	data[2*k] += FixedMath.fixedMultiply(
                			(k < 0 ? data[1] : k >= highWidth ? data[2*(highWidth - 1) + 1] : data[2*k + 1]) 
                			+ (k - 1 < 0 ? data[1] : k - 1 >= highWidth ? data[2*(highWidth - 1) + 1] : data[2*(k - 1) + 1]),
                			7233);
                }
                for (k = 0; k < highWidth; ++k) {
                	data[2*k + 1] += FixedMath.fixedMultiply(
                			(k < 0 ? data[0] : k >= lowWidth ? data[2*(lowWidth - 1)] : data[2*k]) 
                			+ (k + 1 < 0 ? data[0] : k + 1 >= lowWidth ? data[2*(lowWidth - 1)] : data[2*(k + 1)]),
                			3633);
                }

                for (k = 0; k < lowWidth; ++k) {
                	data[2*k] = FixedMath.fixedMultiply(data[2*k], 
                			5038);
                }
                for (k = 0; k < highWidth; ++k) {
                	data[2*k + 1] = FixedMath.fixedMultiply(data[2*k + 1], 
                			6659);
                }              
            }
    	}
	}

	/**
	 * @param codeSeg
	 * @return
	 */
	static boolean decodeTile (CodeBlockBounds codeSeg)
	{
		// A fresh instance per call means no lowWidth, highWidth or parity state carries over from
		// an earlier tile.
		IrreversibleWavelet waveletData = new IrreversibleWavelet();
		return waveletData.inverseTransform(codeSeg);
	}

	static int getLevels(int maxValue) 
	{
		return 0;
	}
	
	/**
	 * Table lookup.
	 * 
	 * @param level
	 *            - level to index
	 * @param bandIndex
	 * @return the double
	 */
	static double lookupTable (int level, int bandIndex)
	{
		// Indexed band first and level second, the reverse of the parameter order.
		return normsHigh[bandIndex][level];
	}
	
	/** The Constant ALPHA. */
	final static float ALPHA = 1.5861343F;
	
	/** The Constant BETA. */
	final static float BETA = 0.052980117F;
	
	/** The Constant GAMMA. */
	final static float GAMMA = -0.8829111F;
	
	/** The Constant DELTA. */
	final static float DELTA = -0.44350687F;
	
	/** The Constant SCALE. */
	final static float SCALE = 1.2301741F;
	
	/** The Constant INV_SCALE. */
	final static float INV_SCALE = 1.6257324F;
	
	/** The low width. */
	int lowWidth;
	
	/** The high width. */
	int highWidth;
	
	/** The parity. */
	int parity;
	
	/** The samples. */
	float[][] samples;
}

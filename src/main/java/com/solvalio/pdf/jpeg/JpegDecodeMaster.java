/*
 * Sets up decoding and steers its passes. createMaster builds the object, installs it as
 * codecState.entropy and computes scaled frame and per-component geometry in initFrame. It then
 * checks and trims the scan list and picks arithmeticCoding, the first pass type and the pass
 * count. Each pass is begun by flushBits, which loads the current scan via initScan, lays out MCUs
 * via computeMcuLayout and starts the relevant controllers; finishEncoding then moves passType,
 * scanIndex and passIndex on. Nearly all results go into shared JpegCodecState fields.
 */
package com.solvalio.pdf.jpeg;

import java.io.IOException;

public class JpegDecodeMaster implements JpegCodecState.EntropyEncoder {
	/**
	 * main_pass is only ever the first pass of a non-fixed setup, because finishEncoding never
	 * returns to it; with arithmetic coding, huff_opt_pass and output_pass then alternate per
	 * scan.
	 */
	private enum PassType {
		main_pass, huff_opt_pass, output_pass
	};

	PassType passType;/* the type of pass */
	/**
	 * Raised once in each finishEncoding, and once more when flushBits skips a pass; compared with
	 * passCount - 1 to spot the final pass.
	 */
	int passIndex;
	/**
	 * scanCount, or twice scanCount when arithmeticCoding gives each scan two passes.
	 */
	int passCount;
	/**
	 * Position in codecState.coefBuffers that initScan reads.
	 */
	int scanIndex;
	/**
	 * True while the current pass is the last one; read through isSuspended.
	 */
	private boolean halted;
	/**
	 * Set per pass in flushBits and startPass; read through isFlushed.
	 */
	private boolean ready;

	public JpegDecodeMaster() {
		super();
	}

	/**
	 * Picks the smallest N from 1 to 15 with restartInterval * N >= mcusPerRow * stateFlag, or 16
	 * if none qualifies, and stores it in markerLength and jfifMarker. It sets mcusPerColumn and
	 * blockRow to the image width and height times stateFlag, divided by N and rounded up.
	 * Example: stateFlag 8, mcusPerRow 4 and restartInterval 10 fail for N 1 to 3 (10, 20 and 30
	 * are below 32) and pass at N 4, so a 100 x 50 image gives 200 x 100. A width or height of
	 * 2^24 or more is rejected first.
	 */
	public static void chooseScale(JpegCodecState codecState) throws JpegException {
		if ((((long) codecState.imageWidth >> 24) != 0)
				|| (((long) codecState.imageHeight >> 24) != 0)) {
			throw new JpegException("Image too big: " + codecState.imageWidth + " x " + codecState.imageHeight);
		}

		if (codecState.restartInterval >= codecState.mcusPerRow * codecState.stateFlag) {
			/* 1/1 scaling */
			codecState.mcusPerColumn = codecState.imageWidth * codecState.stateFlag;
			codecState.blockRow = codecState.imageHeight * codecState.stateFlag;
			codecState.markerLength = 1;
			codecState.jfifMarker = 1;
		} else if (codecState.restartInterval * 2 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 2);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 2);
			codecState.markerLength = 2;
			codecState.jfifMarker = 2;
		} else if (codecState.restartInterval * 3 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 3);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 3);
			codecState.markerLength = 3;
			codecState.jfifMarker = 3;
		} else if (codecState.restartInterval * 4 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 4);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 4);
			codecState.markerLength = 4;
			codecState.jfifMarker = 4;
		} else if (codecState.restartInterval * 5 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 5);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 5);
			codecState.markerLength = 5;
			codecState.jfifMarker = 5;
		} else if (codecState.restartInterval * 6 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 6);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 6);
			codecState.markerLength = 6;
			codecState.jfifMarker = 6;
		} else if (codecState.restartInterval * 7 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 7);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 7);
			codecState.markerLength = 7;
			codecState.jfifMarker = 7;
		} else if (codecState.restartInterval * 8 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 8);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 8);
			codecState.markerLength = 8;
			codecState.jfifMarker = 8;
		} else if (codecState.restartInterval * 9 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 9);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 9);
			codecState.markerLength = 9;
			codecState.jfifMarker = 9;
		} else if (codecState.restartInterval * 10 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 10);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 10);
			codecState.markerLength = 10;
			codecState.jfifMarker = 10;
		} else if (codecState.restartInterval * 11 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 11);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 11);
			codecState.markerLength = 11;
			codecState.jfifMarker = 11;
		} else if (codecState.restartInterval * 12 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 12);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 12);
			codecState.markerLength = 12;
			codecState.jfifMarker = 12;
		} else if (codecState.restartInterval * 13 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 13);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 13);
			codecState.markerLength = 13;
			codecState.jfifMarker = 13;
		} else if (codecState.restartInterval * 14 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 14);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 14);
			codecState.markerLength = 14;
			codecState.jfifMarker = 14;
		} else if (codecState.restartInterval * 15 >= codecState.mcusPerRow * codecState.stateFlag) {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 15);
			codecState.blockRow = (int) BufferMath.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 15);
			codecState.markerLength = 15;
			codecState.jfifMarker = 15;
		} else {
			codecState.mcusPerColumn = (int) BufferMath
					.ceilDivide((long) codecState.imageWidth * codecState.stateFlag, 16);
			codecState.blockRow = (int) BufferMath
					.ceilDivide((long) codecState.imageHeight * codecState.stateFlag, 16);
			codecState.markerLength = 16;
			codecState.jfifMarker = 16;
		}
	}

	/**
	 * Used when the scale is fixed: markerLength and jfifMarker must already be equal, and that
	 * value becomes stateFlag. For example, 4 and 4 gives stateFlag 4, while 4 and 8 throws.
	 */
	private static void setDctSize(JpegCodecState codecState) throws JpegException {
		if (codecState.markerLength != codecState.jfifMarker) {
			throw new JpegException("Bad DCT Size: " + codecState.markerLength + " x " + codecState.jfifMarker);
		}

		codecState.stateFlag = codecState.markerLength;
	}

	/**
	 * Fixes the scale and validates the frame. It derives the largest sampling factors into
	 * numScans (horizontal) and overflow (vertical), then fills each component's block size, size
	 * in blocks and padded size in samples, and finally maxLines. computeMcuLayout later reads the
	 * widthInBlocks, heightInBlocks and blockWidth set here.
	 */
	private static void initFrame(JpegCodecState codecState, boolean fixed) throws JpegException {
		if (fixed) {
			setDctSize(codecState);
		} else {
			chooseScale(codecState);
		}

		// The range is checked here because chooseScale leaves stateFlag unchanged and setDctSize
		// copies markerLength into it without a bound.
		if (codecState.stateFlag < 1 || codecState.stateFlag > 16) {
			throw new JpegException("BAD DCT Size: " + codecState.stateFlag + " x " + codecState.stateFlag);
		}

		// Sizes 2 to 7 each get their own table; 1 and 8 through 16 all fall to HISTOGRAM_8.
		switch (codecState.stateFlag) {
		case 2:
			codecState.histogram = BufferMath.HISTOGRAM_2;
			break;
		case 3:
			codecState.histogram = BufferMath.HISTOGRAM_3;
			break;
		case 4:
			codecState.histogram = BufferMath.HISTOGRAM_4;
			break;
		case 5:
			codecState.histogram = BufferMath.HISTOGRAM_5;
			break;
		case 6:
			codecState.histogram = BufferMath.HISTOGRAM_6;
			break;
		case 7:
			codecState.histogram = BufferMath.HISTOGRAM_7;
			break;
		default:
			codecState.histogram = BufferMath.HISTOGRAM_8;
			break;
		}
		// Highest coefficient index kept for small blocks: stateFlag 4 gives 4 * 4 - 1 = 15, and 8
		// or more stays at 63. dropScansAboveLimit clips scans to this value.
		codecState.restartSlots = codecState.stateFlag < 8 ? codecState.stateFlag * codecState.stateFlag - 1 : 63;

		if (codecState.blockRow <= 0 || codecState.mcusPerColumn <= 0 || codecState.passNumber <= 0
				|| codecState.numComponents <= 0) {
			throw new JpegException("Empty Image");
		}

		if ((codecState.blockRow > JpegConstants.MAX_DIM) || (codecState.mcusPerColumn > JpegConstants.MAX_DIM)) {
			throw new JpegException("Image too big: " + codecState.mcusPerColumn + " x " + codecState.blockRow);
		}

		// Computed in long so that an int overflow is caught. A width of 50,000,000 with 3
		// components gives 150,000,000 and passes. A width of 1,000,000,000 with 3 gives
		// 3,000,000,000, which truncates to a different int and throws.
		long lLineSize = (long) codecState.imageWidth * codecState.numComponents;
		int lineSize = (int) lLineSize;
		if (lineSize != lLineSize) {
			throw new JpegException("Width overflow");
		}

		if (codecState.scanNumber != JpegConstants.PRECISION) {
			throw new JpegException("Bad precision: " + codecState.scanNumber);
		}

		if (codecState.passNumber > JpegConstants.MAX_COMPONENTS) {
			throw new JpegException("Too many components in image: " + codecState.passNumber);
		}

		codecState.numScans = 1;
		codecState.overflow = 1;

		// Both maxima start at 1 and grow to the largest hSamp and vSamp; e.g. factors 2x2, 1x1
		// and 1x1 give numScans 2 and overflow 2.
		for (int ci = 0; ci < codecState.passNumber; ci++) {
			ComponentInfo component = codecState.componentInfos[ci];
			if (component.hSamp <= 0 || component.hSamp > 4 || component.vSamp <= 0
					|| component.vSamp > 4) {
				throw new JpegException("Bad sampling");
			}

			codecState.numScans = Math.max(codecState.numScans, component.hSamp);
			codecState.overflow = Math.max(codecState.overflow, component.vSamp);
		}

		for (int ci = 0; ci < codecState.passNumber; ci++) {
			ComponentInfo component = codecState.componentInfos[ci];

			component.index = ci;

			// Doubles scale2 while the widened block stays within 8 (finished) or 4 (otherwise)
			// and numScans is still a multiple of hSamp * scale2 * 2. Example: markerLength 2,
			// finished false, numScans 2, hSamp 1. First, 2 <= 4 and 2 % 2 == 0, so scale2 becomes
			// 2. Next, 4 <= 4 but 2 % 4 != 0, so the loop stops and blockWidth is 4. The vertical
			// loop below does the same with jfifMarker, overflow and vSamp.
			int scale2 = 1;
			while (codecState.markerLength * scale2 <= (codecState.finished ? 8 : 4)
					&& codecState.numScans % (component.hSamp * scale2 * 2) == 0) {
				scale2 *= 2;
			}

			component.blockWidth = codecState.markerLength * scale2;

			scale2 = 1;
			while (codecState.jfifMarker * scale2 <= (codecState.finished ? 8 : 4)
					&& codecState.overflow % (component.vSamp * scale2 * 2) == 0) {
				scale2 *= 2;
			}

			component.blockHeight = codecState.jfifMarker * scale2;

			// Keeps the block no more than twice as wide as tall, or the reverse: blockWidth 8
			// with blockHeight 2 becomes 4.
			if (component.blockWidth > component.blockHeight * 2) {
				component.blockWidth = component.blockHeight * 2;
			} else if (component.blockHeight > component.blockWidth * 2) {
				component.blockHeight = component.blockWidth * 2;
			}

			/* Size in DCT blocks */
			long width_in_blocks = BufferMath.ceilDivide((long) codecState.mcusPerColumn * component.hSamp,
					codecState.numScans * codecState.stateFlag);
			long height_in_blocks = BufferMath.ceilDivide((long) codecState.blockRow * component.vSamp,
					codecState.overflow * codecState.stateFlag);
			// Example: mcusPerColumn 100, hSamp 1, numScans 2 and stateFlag 8 give ceil(100 / 16)
			// = 7 blocks across.
			component.widthInBlocks = (int) width_in_blocks;
			component.heightInBlocks = (int) height_in_blocks;

			/*
			 * Size in samples
			 */
			width_in_blocks = BufferMath.ceilDivide(
					(long) codecState.mcusPerColumn * (component.hSamp * component.blockWidth), codecState.numScans
							* codecState.stateFlag);
			height_in_blocks = BufferMath.ceilDivide(
					(long) codecState.blockRow * (component.vSamp * component.blockHeight), codecState.overflow
							* codecState.stateFlag);
			// The same division with blockWidth folded in: with blockWidth 4 in the example above,
			// ceil(400 / 16) = 25 samples.
			component.paddedWidth = (int) width_in_blocks;
			component.paddedHeight = (int) height_in_blocks;

			component.active = true;
		}

		// MCU rows in the frame: blockRow 100 with overflow 2 and stateFlag 8 gives ceil(100 / 16)
		// = 7.
		codecState.maxLines = (int)BufferMath.ceilDivide(codecState.blockRow, codecState.overflow * codecState.stateFlag);
	}

	/**
	 * Checks the scan list in coefBuffers and throws JpegException on any breach. The first scan
	 * decides the mode. A spectral range of 0 to 63 means sequential, where each component must
	 * appear in exactly one full-range scan. Anything else means progressive, where state holds,
	 * for each component and coefficient, the last successiveLow seen (-1 for none), so that the
	 * approximation order can be enforced.
	 */
	private static void validateScans(JpegCodecState codecState) throws JpegException {
		boolean[] seen = new boolean[JpegConstants.MAX_COMPONENTS];
		int[][] state = new int[JpegConstants.MAX_COMPONENTS][64];
		if (codecState.scanCount <= 0) {
			throw new JpegException("Bad number of scans: " + codecState.scanCount);
		}

		int i = 0;
		if (codecState.coefBuffers[i].spectralStart == 0 && codecState.coefBuffers[i].spectralEnd == 63) {
			codecState.interlaced = false;
			for (int ci = 0; ci < codecState.passNumber; ci++) {
				seen[ci] = false;
			}
		} else {
			codecState.interlaced = true;

			for (int ci = 0; ci < codecState.passNumber; ci++) {
				for (int coefi = 0; coefi < 64; coefi++) {
					state[ci][coefi] = -1;
				}
			}
		}

		for (int ok = 1; ok <= codecState.scanCount; ok++) {
			int b = codecState.coefBuffers[i].componentCount;
			if (b <= 0 || b > 4) {
				throw new JpegException("Bad component count: " + b);
			}
			for (int a = 0; a < b; a++) {
				int c = codecState.coefBuffers[i].componentIndices[a];
				if (c < 0 || c >= codecState.passNumber) {
					throw new JpegException("Bad component index: " + c);
				}

				// Component indices in a scan must be strictly increasing, which also rules out
				// duplicates.
				if (a > 0 && c <= codecState.coefBuffers[i].componentIndices[a - 1]) {
					throw new JpegException("Bad component index: " + c);
				}
			}

			int ss = codecState.coefBuffers[i].spectralStart;
			int se = codecState.coefBuffers[i].spectralEnd;
			int ah = codecState.coefBuffers[i].successiveHigh;
			int al = codecState.coefBuffers[i].successiveLow;

			if (codecState.interlaced) {
				int maxApprox = 10;
				if (ss < 0 || ss >= 64 || se < ss || se >= 64 || ah < 0
						|| ah > maxApprox || al < 0 || al > maxApprox) {
					throw new JpegException("Bad script");
				}
				// A scan starting at 0 may carry only the DC term, and AC scans may name only a
				// single component.
				if (ss == 0) {
					if (se != 0) {
						throw new JpegException("Bad script");
					}
				} else {
					/* AC scans may have only one component */
					if (b != 1) {
						throw new JpegException("Bad script");
					}
				}

				for (int a = 0; a < b; a++) {
					int[] thisi = state[codecState.coefBuffers[i].componentIndices[a]];
					// An AC scan is refused until an earlier scan has covered that component's DC
					// term.
					if (ss != 0 && thisi[0] < 0) {
						throw new JpegException("Bad script");
					}

					int coefi;
					// The first scan of a coefficient needs successiveHigh 0. Each later scan must
					// have successiveHigh equal to the stored successiveLow, and successiveLow one
					// less. Example: DC with ah 0, al 1 stores 1; a refinement with ah 1, al 0
					// passes and stores 0; repeating ah 1, al 0 then throws.
					for (coefi = ss; coefi <= se; coefi++) {
						if (thisi[coefi] < 0) {
							/* first scan of this coefficient */
							if (ah != 0) {
								throw new JpegException("Bad script");
							}
						} else {
							/* not first scan */
							if (ah != thisi[coefi] || al != ah - 1) {
								throw new JpegException("Bad script");
							}
						}
						thisi[coefi] = al;
					}
				}
			} else {
				/* For non-progressive scan, check for duplicate scans */
				if (ss != 0 || se != 63 || ah != 0 || al != 0) {
					throw new JpegException("Bad script");
				}

				// seen marks components that already have their full scan; a second one throws.
				for (int a = 0; a < b; a++) {
					int c = codecState.coefBuffers[i].componentIndices[a];

					if (seen[c]) {
						throw new JpegException("Bad script");
					}
					seen[c] = true;
				}
			}

			i++;
		}

		// Every component must end with its DC term covered (progressive) or its scan seen
		// (sequential).
		if (codecState.interlaced) {
			for (int ci = 0; ci < codecState.passNumber; ci++) {
				if (state[ci][0] < 0) {
					throw new JpegException("Missing data.");
				}
			}
		} else {
			for (int ci = 0; ci < codecState.passNumber; ci++) {
				if (seen[ci] == false) {
					throw new JpegException("Missing data.");
				}
			}
		}
	}

	/**
	 * Compacts coefBuffers in place, keeping order, so that only scans starting at or below
	 * restartSlots remain, with their spectralEnd clipped to it. scanCount shrinks to the kept
	 * count, and entries past it are left as they were. Example with restartSlots 15: 0..0 and
	 * 1..5 stay, 6..63 becomes 6..15, and 16..63 is dropped.
	 */
	private static void dropScansAboveLimit(JpegCodecState codecState){
		CoefficientBlock[] scanInfo = codecState.coefBuffers;
		int         dest;
		int         src;

		dest = src = 0;
		for (; src < codecState.scanCount;  src++) {
			if (src != dest) {
				scanInfo[dest] = scanInfo[src];
			}
			if (scanInfo[dest].spectralStart <= codecState.restartSlots) {
				if (scanInfo[dest].spectralEnd > codecState.restartSlots){
					scanInfo[dest].spectralEnd = codecState.restartSlots;
				}
				dest++;
			}
		}
		codecState.scanCount = dest;
	}

	/**
	 * Loads the scan at scanIndex into scanComponents and rowOffset, then sets the spectral start
	 * and end and the two approximation values, held in pendingBits, blockIndex, scanProgress and
	 * codeBuffer. Progressive scans copy these from the scan entry and return early. Sequential
	 * scans, and the case with no scan list, take the full range 0 to stateFlag * stateFlag - 1
	 * with no approximation.
	 */
	private void initScan(JpegCodecState codecState) throws JpegException {
		if (codecState.coefBuffers != null) {
			CoefficientBlock scanInfo  = codecState.coefBuffers[scanIndex];

			codecState.rowOffset = scanInfo.componentCount;
			for (int ci = 0; ci < scanInfo.componentCount; ci++) {
				codecState.scanComponents[ci] = codecState.componentInfos[scanInfo.componentIndices[ci]];
			}
			if (codecState.interlaced) {
				/* progressive mode: take the values from the scan */

                codecState.pendingBits = scanInfo.spectralStart;
                codecState.blockIndex = scanInfo.spectralEnd;
                codecState.scanProgress = scanInfo.successiveHigh;
                codecState.codeBuffer = scanInfo.successiveLow;

                return;
            }
        } else {
            /* no scan list: a single scan over all components */
            if (codecState.passNumber > 4)
                throw new JpegException("Bad component count: " + codecState.passNumber);
            codecState.rowOffset = codecState.passNumber;
            for (int ci = 0; ci < codecState.passNumber; ci++) {
            	codecState.scanComponents[ci] = codecState.componentInfos[ci];
            }
        }

        // For example, stateFlag 4 gives blockIndex 15 and stateFlag 8 gives 63.
        codecState.pendingBits = 0;
        codecState.blockIndex = codecState.stateFlag * codecState.stateFlag - 1;
        codecState.scanProgress = 0;
        codecState.codeBuffer = 0;
	}

	/**
	 * Derives MCU geometry for the scan prepared by initScan: the MCUs across (sampleSlots) and
	 * down (mcuRowsInScan), each component's blocks per MCU and the size of its last partial MCU.
	 * It also fills tableCache, which maps each block slot in an MCU to that component's position
	 * in the scan.
	 */
	private static void computeMcuLayout(JpegCodecState codecState) throws JpegException {
		if (codecState.rowOffset == 1){
	        /* Non-interleaved (single-component) scan.  The MCU is the same as a block,
	         * and we don't need to worry about making dummy blocks.
	         */
	        ComponentInfo        componentInfo;

	        componentInfo = codecState.scanComponents[0];
	        codecState.sampleSlots = componentInfo.widthInBlocks;
	        codecState.mcuRowsInScan = componentInfo.heightInBlocks;
	        componentInfo.blocksPerMcuH = 1;
	        componentInfo.blocksPerMcuV = 1;
	        componentInfo.blocksPerMcu = 1;
	        componentInfo.mcuRowStride = componentInfo.blockWidth;
	        componentInfo.lastMcuWidth = 1;

	        // Blocks in the final MCU row: heightInBlocks 7 with vSamp 2 leaves 1, and an exact
	        // multiple leaves a full vSamp.
	        int lastlines = componentInfo.heightInBlocks % componentInfo.vSamp;
	        if (lastlines == 0)
	            lastlines = componentInfo.vSamp;
	        componentInfo.lastMcuHeight = lastlines;

	        codecState.bufferSize = 1;
	        codecState.tableCache[0] = 0;
		}else{
		    /* Overall image size in MCUs */
		    if (codecState.rowOffset <= 0 || codecState.rowOffset > 4)
		        throw new JpegException("Bad component count: " + codecState.rowOffset);


		    // An interleaved MCU covers numScans * stateFlag columns and overflow * stateFlag rows
		    // of the scaled image, rounded up.
		    codecState.sampleSlots = (int) BufferMath.ceilDivide((long)codecState.mcusPerColumn, codecState.numScans * codecState.stateFlag);
		    codecState.mcuRowsInScan = (int) BufferMath.ceilDivide((long)codecState.blockRow, codecState.overflow * codecState.stateFlag);

		    /* Fill the tableCache array with component indices for entire MCU. */
		    codecState.bufferSize = 0;

		    ComponentInfo componentInfo;
		    for (int ci = 0; ci < codecState.rowOffset; ci++) {
		        componentInfo = codecState.scanComponents[ci];
		        componentInfo.blocksPerMcuH = componentInfo.hSamp;
		        componentInfo.blocksPerMcuV = componentInfo.vSamp;
		        componentInfo.blocksPerMcu = componentInfo.blocksPerMcuH * componentInfo.blocksPerMcuV;
		        componentInfo.mcuRowStride = componentInfo.blocksPerMcuH * componentInfo.blockWidth;

		        int lastColWidth = componentInfo.widthInBlocks % componentInfo.blocksPerMcuH;
		        if (lastColWidth == 0)
		            lastColWidth = componentInfo.blocksPerMcuH;
		        componentInfo.lastMcuWidth = lastColWidth;

		        int lastRowHeight = componentInfo.heightInBlocks % componentInfo.blocksPerMcuV;
		        if (lastRowHeight == 0)
		            lastRowHeight = componentInfo.blocksPerMcuV;
		        componentInfo.lastMcuHeight = lastRowHeight;

		        int blockNum = componentInfo.blocksPerMcu;
		        // At most 10 blocks per MCU. Three components sampled 2x2, 1x1 and 1x1 need 4 + 1
		        // + 1 = 6 slots, so tableCache becomes 0, 0, 0, 0, 1, 2; four components at 2x2
		        // would need 16 and throw.
		        if (codecState.bufferSize + blockNum > 10)
		            throw new JpegException("MCU Size");
		        while (blockNum-- > 0) {
		        	codecState.tableCache[codecState.bufferSize++] = ci;
		        }
		    }
		}

		/*
		 * Scale the per-row count by the MCUs per row, capped at 65535.
		 */
		if (codecState.restartInRows > 0){
		    // A restartInRows of 0 or less leaves bufferedBytes unchanged; otherwise, e.g., 2 rows
		    // of 7 MCUs gives 14.
		    codecState.bufferedBytes = (int) Math.min((long)codecState.restartInRows * codecState.sampleSlots, 65535L);
		}

	}

	/**
	 * Starts the pass named by passType. main_pass starts the controllers and marks the pass
	 * flushed only without arithmetic coding. huff_opt_pass may skip itself and drop into the
	 * output-pass code. output_pass writes markers and headers for the current scan. Each path
	 * that starts a pass records in the suspended flag whether passIndex is the final pass.
	 */
	@Override
	public void flushBits(JpegCodecState codecState) throws IOException, JpegException {
		switch (this.passType) {
		  case main_pass:
				initScan(codecState);
				computeMcuLayout(codecState);

				/* If it's a single-pass operation, skip the rest */
				if (codecState.progressive == false) {
					// These three controllers are started only when codecState.progressive is
					// false.
					codecState.mainCtl.startPass(codecState);
					codecState.coefCtl.startPass(codecState);
					codecState.post.startPass(codecState, JpegCodecState.BufferMode.JBUF_PASS_THRU);
				}

				codecState.converter.startPass(codecState);
				codecState.markerHandler.writeMarker(codecState, codecState.arithmeticCoding);
				// With more than one pass planned, the pass controller saves what it passes
				// through.
				codecState.passController.startPass(codecState, this.passCount > 1 ? JpegCodecState.BufferMode.JBUF_SAVE_AND_PASS
						: JpegCodecState.BufferMode.JBUF_PASS_THRU);
				codecState.prep.startPass(codecState, JpegCodecState.BufferMode.JBUF_PASS_THRU);

			  if (codecState.arithmeticCoding) {
				  setFlushed(false);
				  setSuspended(this.passIndex == this.passCount -1);
			  }else{
				  setFlushed(true);
				  setSuspended(this.passIndex == this.passCount -1);
			  }
			  return;
		  case huff_opt_pass:
			  initScan(codecState);
			  computeMcuLayout(codecState);
			  // A scan that starts at coefficient 0 with a nonzero successiveHigh gets no separate
			  // huff_opt pass: it counts as done, and control continues with the output-pass code
			  // after the switch.
			  if (codecState.pendingBits == 0 && codecState.scanProgress != 0){
				  passType = PassType.output_pass;
				  this.passIndex++;
				  break;
			  }

			  codecState.markerHandler.writeMarker(codecState, true);
			  codecState.passController.startPass(codecState, JpegCodecState.BufferMode.JBUF_CRANK_DEST);

			  setFlushed(false);
			  setSuspended(this.passIndex == this.passCount -1);
			  return;
		  case output_pass:
			  break;
		  default:
			  throw new JpegException("Invalid pass_type: "+ this.passType);
		}

		// With arithmetic coding, the scan at this scanIndex was already set up by the preceding
		// main_pass or huff_opt_pass, so it is not set up again.
		if (!codecState.arithmeticCoding){
		    initScan(codecState);
		    computeMcuLayout(codecState);
		}

		codecState.markerHandler.writeMarker(codecState, false);
		codecState.passController.startPass(codecState, JpegCodecState.BufferMode.JBUF_CRANK_DEST);

		// The frame header is written only before the first scan; every pass reaching here writes
		// its scan header.
		if (this.scanIndex == 0) {
			codecState.marker.writeFrameHeader(codecState);
		}

		codecState.marker.writeScanHeader(codecState);
		setFlushed(false);
		setSuspended(this.passIndex == this.passCount -1);
	}

	/**
	 * Clears the flushed flag of codecState.entropy, which createMaster sets to this object, then
	 * writes the frame and scan headers.
	 */
	@Override
	public void startPass(JpegCodecState codecState) throws IOException, JpegException {
        codecState.entropy.setFlushed(false);
		codecState.marker.writeFrameHeader(codecState);
		codecState.marker.writeScanHeader(codecState);
	}

	/**
	 * Closes the scan, then advances passType and the counters. With arithmetic coding, a
	 * non-fixed run goes main, then output on the same scan, then huff_opt and output for each
	 * later scan, matching passCount = 2 * scanCount. Without it, every pass after any first main
	 * pass is an output pass, and each pass moves to the next scan.
	 */
	@Override
	public void finishEncoding(JpegCodecState codecState) throws IOException, JpegException {
		codecState.markerHandler.finishScan(codecState);

		switch (this.passType) {
		case main_pass:
			this.passType = PassType.output_pass;
			if (!codecState.arithmeticCoding) {
				this.scanIndex++;
			}
			break;
		case huff_opt_pass:
			this.passType = PassType.output_pass;
			break;
		case output_pass:
			if (codecState.arithmeticCoding) {
				this.passType = PassType.huff_opt_pass;
			}
			this.scanIndex++;
			break;
		default:
			break;
		}

		this.passIndex++;
	}

	/**
	 * Runs initFrame before the scan checks, because dropScansAboveLimit depends on the
	 * restartSlots it computes. Without a scan list, a single sequential scan over all components
	 * is assumed.
	 */
	public static void createMaster(JpegCodecState codecState, boolean fixed) throws JpegException {
		JpegDecodeMaster master = new JpegDecodeMaster();
		codecState.entropy = master;
		master.halted = false;

		initFrame(codecState, fixed);

		if (codecState.coefBuffers != null) {
			validateScans(codecState);
			if (codecState.stateFlag < 8) {
				dropScansAboveLimit(codecState);
			}
		}else{
			codecState.interlaced = false;
			codecState.scanCount = 1;
		}

		/* Decide whether to use arithmetic coding */
		if ((codecState.interlaced || codecState.stateFlag < 8) && codecState.optimizeCoding == false) {
			// Only ever switched on here; when the test fails, the value already in codecState
			// stays.
			codecState.arithmeticCoding = true;
		}

		/* Set the first pass_type accordingly */
		if (fixed) {
			// A fixed setup with arithmetic coding starts at huff_opt_pass so that each scan gets
			// two passes; a non-fixed setup always begins with main_pass.
			if (codecState.arithmeticCoding) {
				master.passType = PassType.huff_opt_pass; /* not output_pass */
			} else {
				master.passType = PassType.output_pass;
			}
		} else {
			master.passType = PassType.main_pass;
		}

		/* Set up for the first pass */
		master.scanIndex = 0;
		master.passIndex = 0;

		if (codecState.arithmeticCoding) {
			// Two passes per scan with arithmetic coding and one without; e.g. 5 scans give 10 or
			// 5.
			master.passCount = codecState.scanCount * 2;
		} else {
			master.passCount = codecState.scanCount;
		}
	}

	@Override
	public boolean isFlushed() {
	  return ready;
	}

	@Override
	public void setFlushed(boolean val) {
	  this.ready = val;
	}

	@Override
	public boolean isSuspended() {
		return halted;
	}

	@Override
	public void setSuspended(boolean val) {
		this.halted = val;
	}
}

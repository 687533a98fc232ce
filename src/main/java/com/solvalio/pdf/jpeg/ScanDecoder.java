/*
 * Decodes the MCUs of the current MCU row range and inverse-transforms each block into the
 * component row buffers. It returns 0 when the entropy decoder suspends, after saving the row and
 * column to resume from. It returns 3 after moving to the next MCU row, and 4 once the last row is
 * done and the finisher has run.
 */
package com.solvalio.pdf.jpeg;

import java.io.IOException;

public class ScanDecoder implements ScanProcessor {
	public static final ScanDecoder INSTANCE = new ScanDecoder();

	@Override
	public int decodeMcus(DecodeContext ctx, SampleBuffers.BufferSet buffers) throws JpegException, IOException {
		McuRange mcuRange = ctx.mcuRange;
		int endCol = ctx.mcuColumns-1;
		int endRow = ctx.mcuRows - 1;
		int col = 0;

		for(int row = mcuRange.startRow; row < mcuRange.endRow; row++){
			for(col = mcuRange.startCol; col <= endCol; col++){
				//reset the MCU block states
				if (ctx.restartCountdown != 0){
					for (int block = 0; block < ctx.stateCount; block++){
						mcuRange.blockStates[block].reset();
					}
				}

				// Try to decode one MCU
				if (!ctx.entropyDecoder.decoder.decodeMcu(ctx, mcuRange.blockStates)) {
					//suspended with more data to come
					mcuRange.startRow = row;
					mcuRange.startCol = col;

					return 0;
				}

				int blockOffset = 0;

				for(int c = 0; c < ctx.componentCount; c++){
					ComponentInfo component = ctx.components[c];

					// Inactive components still use up their block slots, so later components'
					// offsets stay aligned.
					if (!component.active){
						blockOffset += component.blocksPerMcu;
						continue;
					}
					BlockIdct idct = ctx.idctController.methods[component.index];
					// The last MCU column may hold only lastMcuWidth blocks, but blockOffset still
					// advances by the full blocksPerMcuH.
					int blockNum = col < endCol ? component.blocksPerMcuH : component.lastMcuWidth;
					SampleBuffers.RowBuffer out = buffers.rowBuffers[component.index];
					int outRow = row * component.blockHeight;
					int outCol = col * component.mcuRowStride;

					for(int i = 0; i < component.blocksPerMcuV; i++){
						//clip partial mcu
						if (ctx.mcuRowIndex < endRow || row + i < component.lastMcuHeight){
							// In the final MCU row, block rows are kept only while row + i <
							// lastMcuHeight; e.g. lastMcuHeight 1, vSamp 2 at row 0 keeps i 0 and
							// skips i 1.
							int curCol = outCol;
							for(int j = 0; j < blockNum; j++){
								idct.idct(ctx, component, mcuRange.blockStates[blockOffset + j].coefficients, out, outRow, curCol);
								curCol += component.blockWidth;
							}
						}
						blockOffset += component.blocksPerMcuH;
						outRow += component.blockHeight;
					}
				}
			}
			// A resumed row restarts at its saved column only once; later rows start at 0.
			mcuRange.startCol = 0;
		}

		ctx.mcuCount++;
		if (++ctx.mcuRowIndex < ctx.mcuRows){
			mcuRange.nextRow(ctx);
			return 3;
		}

		ctx.finisher.finish(ctx);
		return 4;
	}
}

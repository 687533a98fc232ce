package com.solvalio.pdf.jpeg;

/**
 * Upsamples the decoded component rows to the full output resolution and
 * hands them on to the color converter.
 */
public class ComponentBuffer {
	/** Per-component row buffers used for storing upsampled data. */
	SampleBuffers.BufferSet sampleBuffers;

	/** Upsampler implementations for each component. */
	Upsampler upsamplers[];
	/** Next row of the upsampled row group to hand out. */
	int rowsDone;

	/** Number of output rows still to be produced. */
	int rowsAvailable;

	/** Vertical sampling factor for each component. */
	int vertSampling[] = new int[JpegConstants.MAX_COMPONENTS];

	/** Horizontal ratios for upsampling. */
	byte hRatio[] = new byte[JpegConstants.MAX_COMPONENTS];

	/** Vertical ratios for upsampling. */
	byte vRatio[] = new byte[JpegConstants.MAX_COMPONENTS];

	/**
	 * Creates a new component buffer and initializes resamplers based on the
	 * component sampling factors in the decode context.
	 *
	 * @param ctx active decode context
	 * @throws JpegException if unsupported sampling is encountered
	 */
	public ComponentBuffer(DecodeContext ctx) throws JpegException {
		sampleBuffers = new SampleBuffers.BufferSet(JpegConstants.MAX_COMPONENTS);

		upsamplers = new Upsampler[JpegConstants.MAX_COMPONENTS];

		if (ctx.ccir601Sampling)
			throw new JpegException("JPEG: CCIR601 Not Implemented.");

		for (int i = 0; i < ctx.numComponents; i++) {
			ComponentInfo comp = ctx.componentInfos[i];
			// Scaled horizontal factor, relative to the smallest scaled DCT size; for example
			// factor 1, scaled size 8 and minimum 8 give 1, which with a maximum of 2 selects
			// half-width upsampling.
			int h = comp.hSamp * comp.dctHScaledSize / ctx.minDctHScaledSize;
			int v = comp.vSamp * comp.dctVScaledSize / ctx.minDctVScaledSize;

			int max_h = ctx.maxHSampFactor;
			int max_v = ctx.maxVSampFactor;

			boolean need_buffer = true;
			vertSampling[i] = v;

			// Components the output does not need get no upsampler work and no buffer, so their
			// row slot stays null until processRows allocates one.
			if (!comp.componentNeeded) {
				upsamplers[i] = NoResampler.INSTANCE;
				need_buffer = false;
			} else {
				// Full-resolution components are copied straight through and need no private
				// buffer of their own.
				if (h == max_h && v == max_v) {
					upsamplers[i] = CopyUpsampler.INSTANCE;
					need_buffer = false;
				} else {
					// Each test below assumes the earlier ones failed; the order matters because
					// the half test would also match some cases meant for the fractional path.
					if (h * 2 == max_h && v == max_v)
						upsamplers[i] = HalfResampler.INSTANCE;
					else {
						if (h * 2 == max_h && v * 2 == max_v)
							upsamplers[i] = QuarterResampler.INSTANCE;
						else {
							// Integer ratios only; for example a maximum of 4 with h=2 stores
							// hRatio 2. A ratio that does not divide evenly is rejected here,
							// before any row is produced.
							if (max_h % h == 0 && max_v % v == 0) {
								this.upsamplers[i] = FractionalResampler.INSTANCE;
								this.hRatio[i] = (byte) (max_h / h);
								this.vRatio[i] = (byte) (max_v / v);
							} else
								throw new JpegException("JPEG: Fract Sample Not Implemented.");
						}
					}
				}
			}

			if (need_buffer) {
				// Row length is rounded up to a multiple of the largest horizontal factor, so an
				// upsampler can write whole groups past the visible width.
				int row_stride = (int) BufferMath.roundUp(ctx.outputWidth, ctx.maxHSampFactor);
				sampleBuffers.rowBuffers[i] = new SampleBuffers.RowBuffer(ctx.maxVSampFactor);
				for (int j = 0; j < ctx.maxVSampFactor; j++)
					sampleBuffers.rowBuffers[i].rows[j] = new byte[row_stride];
			}
		}
	}

	/**
	 * Resets the row counters at the start of an output pass.
	 *
	 * @param ctx active decode context
	 */
	public void startPass(DecodeContext ctx) {
		// Starting at maxVSampFactor makes the first processRows call upsample a fresh row group
		// before handing out any rows.
		rowsDone = ctx.maxVSampFactor;
		rowsAvailable = ctx.outputHeight;
	}

	/**
	 * Processes image rows by upsampling component data and writing it
	 * into an output buffer.
	 *
	 * @param ctx active decode context
	 * @param buf source buffer set
	 * @param in_row_grp_ctr current input row group counter
	 * @param in_row_grps_avail number of available input row groups
	 * @param out buffer to receive processed output rows
	 * @param out_row_grps_done counter tracking consumed output rows
	 * @param out_row_grps_avail maximum number of output rows available
	 */
	public final void processRows(DecodeContext ctx, SampleBuffers.BufferSet buf, int in_row_grp_ctr[],
			int in_row_grps_avail, byte out[][], int out_row_grps_done[], int out_row_grps_avail) {
		// A full row group has been handed out, so every component is upsampled again from the
		// current input group.
		if (rowsDone >= ctx.maxVSampFactor) {
			for (int ci = 0; ci < ctx.numComponents; ci++) {
				ComponentInfo comp = ctx.componentInfos[ci];
				// Lazily fills slots left null by the constructor, so every component has a target
				// buffer before upsampling.
				if (sampleBuffers.rowBuffers[ci] == null)
					sampleBuffers.rowBuffers[ci] = new SampleBuffers.RowBuffer(ctx.maxVSampFactor, ctx.outputWidth);
				// The input row offset is the group counter times this component's vertical
				// factor.
				upsamplers[ci].upsample(ctx, comp, buf.rowBuffers[ci], in_row_grp_ctr[0] * this.vertSampling[ci],
						sampleBuffers.rowBuffers[ci]);
			}
			rowsDone = 0;
		}

		// Rows handed out are limited by what is left in the group, by the image rows still due,
		// and by the room in the output.
		int rows_avail = ctx.maxVSampFactor - rowsDone;
		if (rows_avail > rowsAvailable)
			rows_avail = rowsAvailable;
		rows_avail = Math.min(rows_avail, out_row_grps_avail - out_row_grps_done[0]);

		ctx.colorConverter.convert(ctx, sampleBuffers, rowsDone, out, out_row_grps_done[0], rows_avail);

		out_row_grps_done[0] += rows_avail;
		rowsAvailable -= rows_avail;
		rowsDone += rows_avail;
		// The input group counter moves on only once the whole upsampled group has been consumed,
		// which may take several calls.
		if (rowsDone >= ctx.maxVSampFactor) /* completed a row group */
			in_row_grp_ctr[0]++;
	}

	/**
	 * Interface for components that upsample a source row into a target buffer.
	 */
	public static interface Upsampler {
		/**
		 * Upsamples a row from the input buffer for a specific component.
		 *
		 * @param ctx active decode context
		 * @param compptr component information
		 * @param input input row buffer
		 * @param rowIndex row index to process
		 * @param output output row buffer
		 */
		void upsample(DecodeContext ctx, ComponentInfo compptr, SampleBuffers.RowBuffer input, int rowIndex,
				SampleBuffers.RowBuffer output);
	}
}

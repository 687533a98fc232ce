/*
 * Sets up a DecodeContext by hand with two components and drives ComponentBuffer directly, calling
 * startPass before processRows. The output is expected to repeat the smaller component's samples
 * up to the largest sampling factor, with pixels interleaved. The constructor must reject a factor
 * whose ratio to the largest is not whole.
 */
package com.solvalio.pdf.jpeg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Upsampling of subsampled components to the output resolution before they are interleaved.
 */
class ComponentBufferTest {

	private static ComponentInfo component(int h, int v) {
		ComponentInfo c = new ComponentInfo();
		c.hSamp = h;
		c.vSamp = v;
		return c;
	}

	@Test
	void halfWidthComponentIsRepeatedAcrossTheRow() throws JpegException {
		DecodeContext ctx = new DecodeContext();
		ctx.numComponents = 2;
		ctx.componentInfos = new ComponentInfo[] { component(2, 1), component(1, 1) };
		ctx.maxHSampFactor = 2;
		ctx.maxVSampFactor = 1;
		ctx.outputWidth = 4;
		ctx.outputHeight = 1;

		SampleBuffers.BufferSet in = new SampleBuffers.BufferSet(2);
		in.rowBuffers[0] = new SampleBuffers.RowBuffer(new byte[][] { { 10, 20, 30, 40 } });
		in.rowBuffers[1] = new SampleBuffers.RowBuffer(new byte[][] { { 5, 7 } });

		ComponentBuffer buffer = new ComponentBuffer(ctx);
		buffer.startPass(ctx);
		byte[][] out = new byte[1][8];
		buffer.processRows(ctx, in, new int[] { 0 }, 1, out, new int[] { 0 }, 1);

		// Component 1 has half the horizontal factor, so 5 fills pixels 0 and 1 and 7 fills pixels
		// 2 and 3. Each is paired with 10 to 40 from component 0.
		assertArrayEquals(new byte[] { 10, 5, 20, 5, 30, 7, 40, 7 }, out[0]);
	}

	@Test
	void samplingRatiosThatDoNotDivideAreRejected() {
		DecodeContext ctx = new DecodeContext();
		ctx.numComponents = 2;
		ctx.componentInfos = new ComponentInfo[] { component(3, 1), component(2, 1) };
		ctx.maxHSampFactor = 3;
		ctx.maxVSampFactor = 1;
		ctx.outputWidth = 3;
		// 3 is no multiple of 2, so component 1 cannot be scaled up by a whole factor.
		assertThrows(JpegException.class, () -> new ComponentBuffer(ctx));
	}
}

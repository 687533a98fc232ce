package com.solvalio.pdf.blend;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

/**
 * Holds the transfer functions defined in the active graphics state and applies them to color components.
 */
public class TransferState {
	/**
	 * The array is kept as given; index 0 to 2 serve RGB and CMY, and index 3 serves gray and
	 * black.
	 */
	private PDFFunction functions[];
	private FunctionEvaluator[] cachedFunctions;
	/**
	 * Single-slot buffers reused by every call, so concurrent calls on one instance would
	 * overwrite each other's values.
	 */
	private float[] input = new float[1];
	private float[] output = new float[1];

	public TransferState(PDFFunction functions[]) {
		this.functions = functions;
	}

	/**
	 * Apply the red, green and blue transfer functions to the given RGB color.
	 * 
	 * @param rgb
	 *            an RGB color
	 */
	public void applyRgb(float[] rgb) {
		// Evaluators are created on the first call and reused on every later call.
		if (cachedFunctions == null) {
			cachedFunctions = new FunctionEvaluator[4];
			cachedFunctions[0] = functions[0].createEvaluator();
			cachedFunctions[1] = functions[1].createEvaluator();
			cachedFunctions[2] = functions[2].createEvaluator();
			cachedFunctions[3] = functions[3].createEvaluator();
		}

		// Each component is written back as soon as it is evaluated, so if a later evaluation
		// throws, earlier components keep their transferred values and the rest keep their input.
		try {
			input[0] = rgb[0];
			cachedFunctions[0].evaluate(input, output);
			rgb[0] = output[0];

			input[0] = rgb[1];
			cachedFunctions[1].evaluate(input, output);
			rgb[1] = output[0];

			input[0] = rgb[2];
			cachedFunctions[2].evaluate(input, output);
			rgb[2] = output[0];
		} catch (PDFException e) {
			// evaluation errors are ignored
		}
	}

	/**
	 * Apply the gray transfer function to the given gray color.
	 * 
	 * @param gray
	 *            a gray-space color component
	 */
	public void applyGray(float[] gray) {
		if (cachedFunctions == null) {
			cachedFunctions = new FunctionEvaluator[4];
			cachedFunctions[0] = functions[0].createEvaluator();
			cachedFunctions[1] = functions[1].createEvaluator();
			cachedFunctions[2] = functions[2].createEvaluator();
			// Gray uses the fourth function, the same slot that CMYK uses for black.
			cachedFunctions[3] = functions[3].createEvaluator();
		}

		try {
			input[0] = gray[0];
			cachedFunctions[3].evaluate(input, output);
			gray[0] = output[0];
		} catch (PDFException e) {
			// evaluation errors are ignored
		}
	}

	/**
	 * Apply the cyan, magenta, yellow, and black transfer functions to the given CMYK color.
	 * 
	 * @param cmyk
	 *            a CYMK color
	 */
	public void applyCmyk(float[] cmyk) {
		if (cachedFunctions == null) {
			cachedFunctions = new FunctionEvaluator[4];
			cachedFunctions[0] = functions[0].createEvaluator();
			cachedFunctions[1] = functions[1].createEvaluator();
			cachedFunctions[2] = functions[2].createEvaluator();
			cachedFunctions[3] = functions[3].createEvaluator();
		}

		try {
			input[0] = cmyk[0];
			cachedFunctions[0].evaluate(input, output);
			cmyk[0] = output[0];

			input[0] = cmyk[1];
			cachedFunctions[1].evaluate(input, output);
			cmyk[1] = output[0];

			input[0] = cmyk[2];
			cachedFunctions[2].evaluate(input, output);
			cmyk[2] = output[0];

			input[0] = cmyk[3];
			cachedFunctions[3].evaluate(input, output);
			cmyk[3] = output[0];
		} catch (PDFException e) {
			// evaluation errors are ignored
		}
	}
}

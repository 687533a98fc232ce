/*
 * Runs a parsed PostScript calculator function. Inputs are clamped to the domain and pushed as
 * doubles, the root procedure runs on the stack, and the values left behind are popped into the
 * output and clamped to the range.
 */
package com.solvalio.rb.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;

import java.util.Stack;

public class PostScriptEvaluator implements FunctionEvaluator {

	private PostScriptFunction spec;
	private float[] clippedInputs;
	PostScriptEvaluator(PostScriptFunction spec) {
		this.spec = spec;
	}

	public float[] evaluate(float[] input, float[] output) throws PDFException {
		if (clippedInputs == null || clippedInputs.length != input.length) {
			clippedInputs = new float[input.length];
		}
		for (int ctr=0;ctr<clippedInputs.length;ctr++) {
			clippedInputs[ctr] = Math.min(Math.max(input[ctr], spec.domain[ctr][0]), spec.domain[ctr][1]);
		}
		
		//execute the function now. All the output will be on the stack
		Stack<Object> stack = new Stack<Object>();
		for (int ctr=0;ctr<input.length;ctr++) stack.push(Double.valueOf(clippedInputs[ctr]));
		
		spec.root.execute(stack);
		
		if (output == null || output.length != stack.size()) output = new float[spec.range.length];
		
		// The top of the stack is the last output, so slots fill from the end: with two outputs
		// and stack [a, b], output[1] is b and output[0] is a.
		for (int ctr=output.length-1;stack.size() > 0 && ctr >= 0;ctr--) {
			output[ctr] = StringUtil.toFloat((stack.pop()));
			output[ctr] = Math.min(Math.max(output[ctr], spec.range[ctr][0]), spec.range[ctr][1]);
		}
		return output;
	}
}

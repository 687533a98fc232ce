/*
 * Rewrites a list of content operators so that text set in a negative-size font is drawn at the
 * positive size with a y-flipped text state instead. It walks the operators once, tracking a
 * graphics state and a flipped flag. While flipped, each negatable operator is negated before it
 * is applied and emitted. Save and restore operators push and pop the state together with its
 * flag. Form XObjects are rewritten in place by a nested flipper that starts from the current
 * state.
 */
package com.solvalio.pdf.content;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.CharSpacingOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.HorizontalScalingOperator;
import com.solvalio.pdf.content.operator.NegatableOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.TextLeadingOperator;
import com.solvalio.pdf.content.operator.TextMatrixOperator;
import com.solvalio.pdf.content.operator.TextRiseOperator;
import com.solvalio.pdf.content.operator.WordSpacingOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public class ContentFlipper {
	private boolean flipped = false;
	private GraphicsState state = new GraphicsState();
	private Stack<GraphicsState> stateStack = new Stack<GraphicsState>();
	private Stack<Boolean> flagStack = new Stack<Boolean>();

	/**
	 * Each call uses a new flipper, so the state and the flag start at their defaults.
	 */
	public static SafeVector<ContentOperator> flipContent(Collection<ContentOperator> ops){
		return new ContentFlipper().flipOperators(ops);
	}

	// Fonts with a negative size are made positive and the text state is flipped around them instead
	private SafeVector<ContentOperator> flipOperators(Collection<ContentOperator> ops){
		SafeVector<ContentOperator> result = new SafeVector<ContentOperator>(ops.size());
		for (ContentOperator op: ops){

			if (op instanceof NegatableOperator){
				if (op instanceof FontOperator){
					FontBase2 font = ((FontOperator) op).getFont();
					if (font.getSize() < 0){
						((FontOperator) op).setFont(font.deriveFont(-font.getSize()));
						if (flipped == false){
							flipped = true;
							// On entering flipped mode, the flip operators are emitted ahead of
							// the font operator, which is added at the end of the loop.
							appendFlipOperators(state.imageParams, result);
						}
					} else {
						// A positive-size font after a flipped one calls appendFlipOperators
						// again, which negates the same values back. For example, a char spacing
						// of 2 became -2 on entry and returns to 2 here, and a second (1,-1) scale
						// restores the text matrix's orientation.
						if (flipped){
							appendFlipOperators(state.imageParams, result);
							flipped = false;
						}
					}
				} else {
					if (flipped){
						((NegatableOperator) op).negate();
					}
					((NegatableOperator) op).apply(state);
					// While flipped, BT is emitted at once. A negated identity text matrix
					// operator is then applied to the state and emitted in BT's place at the end
					// of the loop.
					if (op instanceof BeginTextOperator){
						if (flipped){
							
							
							
							result.add(op);
							
							TextMatrixOperator newOp = new TextMatrixOperator(new AffineTransform());
							newOp.negate();
							newOp.apply(state);
							
							op = newOp;
						}
					}
				}
				
			
			} else if (op instanceof SaveStateOperator){
				// The flag is saved with the state so that a restore returns to whichever mode was
				// active at the save.
				stateStack.push(state.copy());
				flagStack.push(flipped);
			} else if (op instanceof RestoreStateOperator) {
				if (!stateStack.isEmpty()){
					state = stateStack.pop();
					flipped = flagStack.pop();
				} else {

					// A restore with nothing saved starts again from a default, unflipped state.
					state = new GraphicsState();
					flipped = false;
				}
			} else if (op instanceof XObjectOperator){
				List<ContentOperator> formOps = ((XObjectOperator) op).getXObject().getOperators();
				ContentFlipper formFlipper = new ContentFlipper();
				// The form continues from a copy of the current state and flag. Its rewritten
				// operators replace its own list in place, and the XObject operator itself is
				// still emitted.
				formFlipper.state = state.copy();
				formFlipper.flipped = flipped;
				SafeVector<ContentOperator> flippedForm = formFlipper.flipOperators(formOps);
				formOps.clear();
				formOps.addAll(flippedForm);
			}



			result.add(op);
		}
		return result;
	}

	/**
	 * Negates the text values in gp in place and emits an operator carrying each new value. Zero
	 * char spacing, word spacing, leading and rise are skipped, since negating zero changes
	 * nothing. Horizontal scale and the text matrix are always emitted: a scale of 1.0 becomes
	 * -1.0, and the matrix gets a (1,-1) scale. The matrix operator receives a copy, not gp's own
	 * matrix object.
	 */
	private static void appendFlipOperators(GraphicsParams gp, List<ContentOperator> result) {

		if (gp.charSpacing != 0){
			gp.charSpacing = -gp.charSpacing;
			result.add(new CharSpacingOperator(gp.charSpacing));
		}
		if (gp.wordSpacing != 0){
			gp.wordSpacing = -gp.wordSpacing;
			result.add(new WordSpacingOperator(gp.wordSpacing));
		}
		if (gp.leading != 0){
			gp.leading = -gp.leading;
			result.add(new TextLeadingOperator(gp.leading));
		}
		if (gp.textRise != 0){
			gp.textRise = -gp.textRise;
			result.add(new TextRiseOperator(gp.textRise));
		}
		gp.horizontalScale = -gp.horizontalScale;
		result.add(new HorizontalScalingOperator(gp.horizontalScale));
		gp.getMatrix().scale(1, -1);
		result.add(new TextMatrixOperator(new AffineTransform(gp.getMatrix())));
	}

}

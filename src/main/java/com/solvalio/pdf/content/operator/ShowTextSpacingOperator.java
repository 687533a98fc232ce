/*
 * Sets character and word spacing, moves to the next line and shows text. getValue and setValue
 * stand for the word spacing, as DoubleValueOperator requires. addItems and addOffsetItems split
 * the operator back into T*, Tc and Tw, and addOffsetItems then appends what the superclass adds.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.util.List;

/**
 * Combines the operators that set word and character spacing with
 * showing text on the next line. When applied, the word and character
 * spacing are set and the text is shown at the start of the next line.
 */
public class ShowTextSpacingOperator extends TextShowOperator implements SpacingOperator, DoubleValueOperator {
	protected double charSpacing;
	protected double wordSpacing;

	public ShowTextSpacingOperator(char[] chars, LayerVisibilityChange[] vis, double charSpacing, double wordSpacing) {
		super(chars, vis);
		this.charSpacing = charSpacing;
		this.wordSpacing = wordSpacing;
	}

	@Override
	public void apply(ContentProcessor processor) {
		ColorConstants state = processor.getState();
		// Spacing and the line reset come before paintText, so painting runs with the state this
		// operator sets.
		state.params.charSpacing = charSpacing;
		state.params.wordSpacing = wordSpacing;
		state.params.resetLine();

		paintText(processor);
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		// The writer gets the chars and both spacings in a single call, not the three separate
		// operators that addItems builds.
		writer.moveNextLineShowTextSpaced(chars, charSpacing, wordSpacing);
	}
	
	@Override
	public double getValue() {
		return wordSpacing;
	}
	
	@Override
	public double getCharSpacing() {
		return charSpacing;
	}
	
	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.imageParams.charSpacing = charSpacing;
		graphicsState.imageParams.wordSpacing = wordSpacing;
		graphicsState.imageParams.resetLine();
	}
	
	@Override
	protected void addOffsetItems(List<ContentOperator> ops, GraphicsParams p) {
		// T* comes first and the spacing operators follow, all ahead of whatever the superclass
		// adds.
		ops.add(new NextLineOperator());
		ops.add(new CharSpacingOperator(getCharSpacing()));
		ops.add(new WordSpacingOperator(getValue()));

		super.addOffsetItems(ops, p);
	}
	
	@Override
	public void addItems(List<ContentOperator> ops) {
		// Unlike addOffsetItems, only the three state operators are added and nothing comes from
		// the superclass.
		ops.add(new NextLineOperator());
		ops.add(new CharSpacingOperator(getCharSpacing()));
		ops.add(new WordSpacingOperator(getValue()));
	}
	

	@Override
	public void setCharSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}

	@Override
	public void setValue(double value) {
		this.wordSpacing = value;
	}

	@Override
	public void negate() {
		// Both spacings flip sign, so 0.5 and 2 become -0.5 and -2.
		charSpacing = -charSpacing;
		wordSpacing = -wordSpacing;
	}
}

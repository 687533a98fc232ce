/*
 * Sets the stroke or fill color from a component array, with the stroke flag choosing the side. On
 * a ContentProcessor it turns the components into a paint through the inherited resolveColor,
 * using that side's current color space and the processor's output space, and installs the paint
 * on the state. Writing emits SC or sc, or SCN or scn when the named flag is set.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.colorspace.ColorConverter;

public class ColorOperator2 extends ColorOperator {
	private float colors[];
	/**
	 * True selects the stroking color and false the non-stroking one; every method branches on it.
	 */
	private boolean stroke;
	/**
	 * Chooses the SCN/scn keyword in writeTo; it has no effect on getName.
	 */
	private boolean named;
	/**
	 * Keyword reported by getName; the three-argument constructor derives it from stroke alone.
	 */
	private String operatorName;

	/** True for a fill color operator, false for a stroke color operator. */
	public boolean isFill() {
		return !stroke;
	}

	public ColorOperator2(float colors[], boolean stroke, boolean named, String operator) {
		this.colors = colors;
		this.stroke = stroke;
		this.named = named;
		this.operatorName = operator;
	}

	public ColorOperator2(float colors[], boolean stroke, boolean named) {
		// e.g. stroke=true gives "SC" and false gives "sc", even when named is true.
		this(colors, stroke, named, stroke ? "SC" : "sc");
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		ShapePainter p = null;

		if (stroke) {
			// Resolution reads the stroke color space already in the state, so an earlier color
			// space operator must have run first.
			p = resolveColor(contentProcessor.getState().getStrokeColorSpace(), colors, contentProcessor.getOutputColorSpace());
			contentProcessor.getState().setStrokePaint(p);
		} else {
			p = resolveColor(contentProcessor.getState().getFillColorSpace(), colors, contentProcessor.getOutputColorSpace());
			contentProcessor.getState().setFillPaint(p);
		}
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		if (stroke) {
			// Standalone replay resolves the color against a fixed XYZ output space, not the
			// processor's own output space.
			// Same state layout as ColorOperator3: the stroke color space spec and components are
			// kept in fillPaint/dashArray, the fill ones in strokePaint/dashPhase.
			graphicsState.strokeColorSpace = resolveColor(graphicsState.fillPaint != null ? graphicsState.fillPaint.color : null, colors, ColorConverter.XYZ_SPACE);
			graphicsState.dashArray = colors;
		} else {
			graphicsState.fillColorSpace = resolveColor(graphicsState.strokePaint != null ? graphicsState.strokePaint.color : null, colors, ColorConverter.XYZ_SPACE);
			graphicsState.dashPhase = colors;
		}
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// The keyword here comes from stroke and named, not from operatorName.
		if (stroke) {
			if (named) {
				contentStreamWriter.writeFloatsOperator("SCN", colors);
			} else {
				contentStreamWriter.writeFloatsOperator("SC", colors);
			}
		} else {
			if (named) {
				contentStreamWriter.writeFloatsOperator("scn", colors);
			} else {
				contentStreamWriter.writeFloatsOperator("sc", colors);
			}
		}
	}

	public float[] getColors() {
		return colors;
	}

	@Override
	public boolean isStroke() {
		return stroke;
	}

	@Override
	public ColorOperator2 copy() {
		// The copy shares the same colors array, so changing a component through one changes the
		// other; setColors only swaps the reference.
		return new ColorOperator2(colors, stroke, named, operatorName);
	}

	@Override
	public String getName() {
		return operatorName;
	}

	public void setColors(float[] newColors) {
		this.colors = newColors;
	}

}

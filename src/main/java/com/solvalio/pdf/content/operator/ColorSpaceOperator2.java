/*
 * Links a painter-based color space to its components for one side, stroke or fill. Replaying into
 * a GraphicsState records the painter, components, name and side. On a ContentProcessor it acts
 * only when that side's current color space is a pattern space, and then hands the painter an RGB
 * color built from the components. Writing emits just the component numbers.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.PatternColorSpace;
import com.solvalio.rb.shading.Painter;

public class ColorSpaceOperator2 implements GraphicsStateOperator {
	private Painter colorSpace;
	private float components[];
	private String name;
	/**
	 * Filled on the first toColor call and kept for the life of the object.
	 */
	private ShapePainter cachedColor;
	private boolean stroke;

	public ColorSpaceOperator2(Painter colorSpace, float components[], boolean stroke, String name) {
		this.colorSpace = colorSpace;
		this.components = components;
		this.name = name;
		this.stroke = stroke;
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.painter = colorSpace;
		graphicsState.colorPoints = components;
		graphicsState.name = name;
		graphicsState.painterForStroke = stroke;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		ColorConverter ccs;
		if (stroke) {
			ccs = contentProcessor.getState().getStrokeColorSpace();
		} else {
			ccs = contentProcessor.getState().getFillColorSpace();
		}

		// Color spaces that are not pattern spaces leave the painter untouched.
		if (ccs instanceof PatternColorSpace) {
			colorSpace.setPaint(toColor(ccs));
		}
	}

	private ShapePainter toColor(ColorConverter cs) {
		// Once set, the cache wins, so a later call with a different color space gets the first
		// result.
		if (cachedColor == null) {
			// Without a converter, only gray (one component, e.g. 0.5 becomes 0.5,0.5,0.5) and RGB
			// (three components) are mapped; any other length leaves the result null.
			if (cs == null) {
				if (components.length == 3) {
					cachedColor = new RgbColor(components[0], components[1], components[2]);
				} else if (components.length == 1) {
					cachedColor = new RgbColor(components[0], components[0], components[0]);
				} 
			} else {
				cachedColor = new RgbColor(cs.toRgb(components));
			}
		}
		
		return cachedColor;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// A null components array writes nothing.
		if (components != null) {
			contentStreamWriter.writeFloats(components);
		}
	}

	@Override
	public ContentOperator copy() {
		return new ColorSpaceOperator2(colorSpace, components, stroke, name);
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isStroke() {
		return stroke;
	}
	
	public float[] getComponents() {
		return this.components;
	}

	public Painter getColorSpace() {
		return colorSpace;
	}
}

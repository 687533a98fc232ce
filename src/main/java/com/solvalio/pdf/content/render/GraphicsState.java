/*
 * Mutable set of drawing parameters that content processing updates and saves. The defaults are an
 * identity transform, an empty clip path, dash {0}, fill and stroke paint from
 * Colors.getInstance() with no pattern, a width-1 stroke style and the default painters. copy
 * gives transform, clip and imageParams new objects but shares every other reference, so arrays
 * and objects held here must be replaced rather than edited in place if saved states are to stay
 * unchanged.
 */
package com.solvalio.pdf.content.render;

import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.shading.Painter;
import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.ColorTransform;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.HalftoneOperator;
import com.solvalio.pdf.content.operator.SoftMaskDef;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.content.operator.TransferFunctionOperator;
import com.solvalio.pdf.content.operator.TransparencyGroup;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class GraphicsState {
	public AffineTransform transform = new AffineTransform();
	/**
	 * Empty path by default; the ContentStreamProcessor constructors that take a crop rectangle or
	 * a clip replace it.
	 */
	public Shape clip = new GeneralPath();
	public float[] dashArray = {0};
	public float[] dashPhase = {0};
	public PaintSpec fillPaint = new PaintSpec(Colors.getInstance(), null);
	public PaintSpec strokePaint = new PaintSpec(Colors.getInstance(), null);
	public FontOperator clipState;
	public AlphaOperator fillAlpha;
	public AlphaOperator strokeAlpha;
	public SoftMaskDef softMask;
	public HalftoneOperator textState;
	public TransferFunctionOperator fillBlend;
	public TransferFunctionOperator strokeBlend;
	public TransparencyGroup font;
	public GraphicsParams imageParams = new GraphicsParams();

	public float[] colorComponents;
	public float lineWidth;
	public double miterLimit;
	public double lineCapScale;
	public Rectangle2D bounds;
	/**
	 * Boxed so that null can stand apart from every int value.
	 */
	public Integer fillRenderingIntent = null;
	public Integer strokeRenderingIntent = null;
	public StrokeStyle stroke = new StrokeStyle( 1f );
	public float flatness;
	public ColorTransform colorTransform; 
	public Painter painter;
	public float colorPoints[];
	public ShapePainter colorValue;
	public boolean overprint;
	/** True when {@link #painter} was set for stroking, false for filling. */
	public boolean painterForStroke;
	public ShapePainter fillColorSpace = ColorConstants.DEFAULT_PAINTER;
	public ShapePainter strokeColorSpace = ColorConstants.DEFAULT_PAINTER;
	public String name;
	public String label;

	public GraphicsState copy() {
		GraphicsState copy = new GraphicsState();
		copy.transform = new AffineTransform(transform);
		// new GeneralPath turns any Shape clip into a path of its own.
		copy.clip = new GeneralPath(clip);
		// Arrays are shared, not cloned, between the copy and this state.
		copy.dashArray = dashArray;
		copy.dashPhase = dashPhase;
		copy.fillPaint = fillPaint;
		copy.strokePaint = strokePaint;
		copy.clipState = clipState;
		copy.fillAlpha = fillAlpha;
		copy.strokeAlpha = strokeAlpha;
		copy.softMask = softMask;
		copy.textState = textState;
		copy.fillBlend = fillBlend;
		copy.strokeBlend = strokeBlend;
		copy.font = font;
		// imageParams is duplicated through its own copy method rather than shared.
		copy.imageParams = imageParams.copy();

		copy.colorComponents = colorComponents;
		copy.lineWidth = lineWidth;
		copy.miterLimit = miterLimit;
		copy.lineCapScale = lineCapScale;
		copy.bounds = bounds;
		copy.fillRenderingIntent = fillRenderingIntent;
		copy.strokeRenderingIntent = strokeRenderingIntent;
		copy.stroke = stroke; 
		copy.flatness = flatness;
		copy.colorTransform = colorTransform;
		copy.fillColorSpace = fillColorSpace;
		copy.strokeColorSpace = strokeColorSpace;
		copy.painter = painter;
		copy.colorPoints = colorPoints;
		copy.colorValue = colorValue;
		copy.overprint = overprint;
		copy.painterForStroke = painterForStroke;
		copy.name = name;
		copy.label = label;
		return copy;
	}

	public float getFillAlpha() {
		// With no alpha operator the fill is fully opaque, 1.
		return fillAlpha == null ? 1 : fillAlpha.getAlpha();
	}


	public float getStrokeAlpha() {
		// Stroking uses the same default of 1.
		return strokeAlpha == null ? 1 : strokeAlpha.getAlpha();
	}

}

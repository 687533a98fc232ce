/*
 * Holds one graphics state's paint data: fill and stroke painters, fill and stroke color
 * converters, fill and stroke alpha states, a current matrix and a text parameter object. The
 * constructor fills in the static defaults and picks the kind of alpha state. copy and copyLite
 * each build a new instance with the same alpha kind, then overwrite its fields from this one.
 * ContentProcessor keeps one instance as its live state and saves copies of it.
 */
package com.solvalio.pdf.content;

import com.solvalio.pdf.blend.BlendState;
import com.solvalio.pdf.blend.Composites;
import com.solvalio.pdf.blend.RenderState;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;

import java.awt.geom.AffineTransform;

public class ColorConstants {
	/**
	 * Changed by concatenateMatrix. getMatrix and getTransform hand out this object itself, so a
	 * caller that changes the result changes this state.
	 */
	private AffineTransform matrix = new AffineTransform();
	protected RenderState fillAlpha, strokeAlpha;
	protected ShapePainter fillPaint, strokePaint;
	private ColorConverter fillColorSpace, strokeColorSpace;
	/**
	 * Public and not final, so assigning it changes the painter of every instance built
	 * afterwards, including those made by copy, copyLite and a reset.
	 */
	public static ShapePainter defaultPaint = RgbColor.BLACK;
	/** The painter a new graphics state starts with. */
	public static final ShapePainter DEFAULT_PAINTER = RgbColor.BLACK;
	public static ColorConverter defaultColorSpace = Colors.getInstance();
	public GraphicsParams textState = new GraphicsParams();
	/** Other names of textState; always the same object. */
	public GraphicsParams params = textState;
	public GraphicsParams textParams = textState;

	/**
	 * true gives BlendState alpha objects and false gives Composites. Copies and resets read the
	 * kind back with instanceof BlendState, so the choice made here carries through to them.
	 */
	public ColorConstants(boolean blend){
		fillPaint = defaultPaint;
		strokePaint = defaultPaint;
		fillColorSpace = defaultColorSpace;
		strokeColorSpace = defaultColorSpace;


		if (blend){
			fillAlpha = new BlendState();
			strokeAlpha = new BlendState();
		} else {

			fillAlpha = new Composites();
			strokeAlpha = new Composites();
		}

	}

	/**
	 * Alpha states come from snapshot, and the text state comes from GraphicsParams.copy, which
	 * gives it its own matrix and offset array. Painters and color converters are shared
	 * references. The params and textParams aliases are pointed at the new text state so all three
	 * stay one object. The blend argument only decides the matrix: true starts the copy at
	 * identity, false copies this matrix.
	 */
	public ColorConstants copy(boolean blend){
		// The alpha kind comes from this state's fill alpha, not from the blend argument.
		ColorConstants copied = new ColorConstants (fillAlpha instanceof BlendState);
		copied.fillAlpha = fillAlpha.snapshot();
		copied.strokeColorSpace = strokeColorSpace;
		copied.fillPaint = fillPaint;
		copied.strokePaint = strokePaint;
		copied.fillColorSpace = fillColorSpace;
		copied.strokeAlpha = strokeAlpha.snapshot();
		copied.textState = textState.copy();
		copied.params = copied.textState;
		copied.textParams = copied.textState;
		if (blend){
			copied.matrix = new AffineTransform();
		} else {
			copied.matrix = new AffineTransform(matrix);
		}
		return copied;
	}

	/**
	 * Differs from copy in two ways: it uses the alpha states' copy method instead of snapshot,
	 * and it leaves the text state as the fresh default the constructor made, with params and
	 * textParams still pointing at it.
	 */
	public ColorConstants copyLite(boolean blend){
		ColorConstants copied = new ColorConstants (fillAlpha instanceof BlendState);
		copied.fillAlpha = fillAlpha.copy();
		copied.strokeColorSpace = strokeColorSpace;
		copied.fillPaint = fillPaint;
		copied.strokePaint = strokePaint;
		copied.fillColorSpace = fillColorSpace;
		copied.strokeAlpha = strokeAlpha.copy();
		if (blend){
			copied.matrix = new AffineTransform();
		} else {
			copied.matrix = new AffineTransform(matrix);
		}
		return copied;
	}


	
	public void setStrokePaint(ShapePainter painter){
		strokePaint = painter;
	}
	public void setFillPaint(ShapePainter painter){
		fillPaint = painter;
	}
	
	/** Other names of setFillPaint, setStrokePaint, setFillColorSpace and setStrokeColorSpace. */
	public void setFillPainter(ShapePainter painter) {
		setFillPaint(painter);
	}

	public void setStrokePainter(ShapePainter painter) {
		setStrokePaint(painter);
	}

	public void setFillSpace(ColorConverter space) {
		setFillColorSpace(space);
	}

	public void setStrokeSpace(ColorConverter space) {
		setStrokeColorSpace(space);
	}

	public void setFillColor(ShapePainter painter) {
		setFillPaint(painter);
	}

	public void setStrokeColor(ShapePainter painter) {
		setStrokePaint(painter);
	}

	public ShapePainter getFillPaint() {
		return fillPaint;
	}

	public ShapePainter getStrokePaint() {
		return strokePaint;
	}

	public ColorConverter getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(ColorConverter fillColor) {
		this.fillColorSpace = fillColor;
	}
	public ColorConverter getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(ColorConverter stroke) {
		this.strokeColorSpace = stroke;
	}

	/**
	 * AffineTransform.concatenate applies newTransform to coordinates before the existing matrix.
	 * With a matrix scaling by 2, concatenating translate(1,0) maps (0,0) to (1,0) and then to
	 * (2,0).
	 */
	public void concatenateMatrix(AffineTransform newTransform) {
		matrix.concatenate(newTransform);
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	/** Other name of getMatrix. */
	public AffineTransform getTransform() {
		return matrix;
	}

}

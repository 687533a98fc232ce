package com.solvalio.pdf.content;

import com.solvalio.font3.FontBase2;

import java.awt.geom.AffineTransform;

/**
 * Text state: spacing, leading, rise, horizontal scale, render mode, and a text matrix plus an
 * offset built up since the matrix was last set.
 */
public class GraphicsParams {

	public double charSpacing = 0;
	public FontBase2 font;
	public double leading = 0;
	private AffineTransform matrix = new AffineTransform();
	private double [] offset = {0,0};

	public double textRise = 0;
	public double horizontalScale = 1.0;
	public double wordSpacing = 0;



	/**
	 * Mode bits are 1 fill, 2 stroke and 4 clip; combined modes are sums, e.g. CLIP_STROKE = 4 +
	 * 2.
	 */
	public static final int NONE = 0;
	public static final int FILL = 1;
	public static final int STROKE = 2;
	public static final int FILL_STROKE = 3;
	public static final int CLIP = 4;
	public static final int CLIP_FILL = 5;
	public static final int CLIP_STROKE = 6;
	public static final int CLIP_FILL_STROKE = 7;

	public static final int DEFAULT_MODE = NONE;

	public int textRenderMode = DEFAULT_MODE;

	private boolean textOpen;

	public GraphicsParams copy(){
		GraphicsParams copied = new GraphicsParams();
		copied.charSpacing = charSpacing;
		copied.font = font;
		copied.leading = leading;
		copied.matrix = new AffineTransform(matrix);
		copied.textRenderMode = textRenderMode;
		copied.textRise = textRise;
		copied.textOpen = textOpen;
		copied.horizontalScale = horizontalScale;
		copied.wordSpacing = wordSpacing;
		copied.offset = offset.clone();
		return copied;
	}
	/**
	 * Same as copy, but the new instance starts from a zero offset.
	 */
	public GraphicsParams copyWithoutOffset() {
		GraphicsParams copied = new GraphicsParams();
		copied.charSpacing = charSpacing;
		copied.font = font;
		copied.leading = leading;
		copied.matrix = new AffineTransform(matrix);
		copied.textRenderMode = textRenderMode;
		copied.textRise = textRise;
		copied.textOpen = textOpen;
		copied.horizontalScale = horizontalScale;
		copied.wordSpacing = wordSpacing;
		return copied;
	}

	/**
	 * Offset and rise are applied before the horizontal scale, so they are not scaled. E.g. offset
	 * (10,0), rise 2 and scale 0.5 put the origin at (10,2) in matrix space and halve glyph
	 * widths.
	 */
	public AffineTransform getRenderMatrix() {
		AffineTransform trans = new AffineTransform(matrix);
		trans.translate(offset[0], offset[1] + textRise);
		trans.scale(horizontalScale, 1.0);
		return trans;
	}

	public AffineTransform getMatrix() {
		return matrix;
	}

	/** Other names of getRenderMatrix, getMatrix, setMatrix, getOffset and newLine. */
	public AffineTransform getRenderTransform() {
		return getRenderMatrix();
	}

	public AffineTransform getCurrentTransform() {
		return getRenderMatrix();
	}

	public AffineTransform getTextMatrix() {
		return getMatrix();
	}

	public AffineTransform getTransform() {
		return getMatrix();
	}

	public AffineTransform getMatrixCopy() {
		return new AffineTransform(matrix);
	}

	public void setTextMatrix(AffineTransform m) {
		setMatrix(m);
	}

	public double[] getTextPosition() {
		return getOffset();
	}

	public void resetLine() {
		newLine();
	}

	/**
	 * True when the render mode fills, strokes or clips with the glyphs. textRenderMode holds the
	 * Tr operand as written (0 fill, 1 stroke, 2 fill+stroke, 3 invisible, 4-6 the same plus clip,
	 * 7 clip only), as isNotFilled, isStrokeOrFill and hasClip read it.
	 */
	public boolean isFill() {
		return isNotFilled();
	}

	public boolean isStroke() {
		return isStrokeOrFill();
	}

	public boolean isClip() {
		return hasClip();
	}

	/** True when the render mode strokes the glyphs. */
	public boolean isStroked() {
		return isStroke();
	}

	/** Other names of isFill and isStroke, for the text showing operators. */
	public boolean isFillText() {
		return isFill();
	}

	public boolean isStrokeText() {
		return isStroke();
	}

	public boolean isFillMode() {
		return isFill();
	}

	public boolean isStrokeMode() {
		return isStroke();
	}

	/** True when the fill alpha applies to the text, that is when the glyphs are filled. */
	public boolean isFillTextAlpha() {
		return isFill();
	}

	/** True when the stroke alpha applies to the text, that is when the glyphs are stroked. */
	public boolean isStrokeTextAlpha() {
		return isStroke();
	}

	/** True when the glyphs are painted (filled or stroked), not only invisible or clipping. */
	public boolean isVisible() {
		return isFill() || isStroke();
	}

	/** The offset moved since the text matrix was last set. */
	public double[] getOrigin() {
		return getOffset();
	}

	/** True between BT and ET. */
	public boolean isTextOpen() {
		return textOpen;
	}

	public void setTextOpen(boolean open) {
		textOpen = open;
	}
	/**
	 * Keeps the given transform itself; the offset starts again from zero.
	 */
	public void setMatrix(AffineTransform matrix) {
		this.matrix = matrix;
		resetOffset();
	}
	//Horizontal advance is scaled by the horizontal scale
	public void advance(double[] advance){
		// E.g. an advance of (10,0) at scale 0.8 moves the x offset by 8.
		offset [0] += advance[0] * horizontalScale;
		offset [1] += advance[1];
	}

	/**
	 * Unlike advance, this move is not scaled.
	 */
	public void moveBy(double[] offsets) {
		offset[0] += offsets[0];
		offset[1] += offsets[1];
	}


	public double[] getOffset() {
		return offset.clone();
	}
	/**
	 * Moves the matrix down by the leading and drops the pending offset.
	 */
	public void newLine() {
		matrix.translate(0, -leading);
		resetOffset();

	}
	public void resetOffset() {
		offset[1] = offset[0] = 0;

	}

	public boolean hasClip(){
		return textRenderMode == CLIP || textRenderMode == CLIP_FILL || textRenderMode == CLIP_STROKE || textRenderMode == CLIP_FILL_STROKE;
	}
	public boolean isNotFilled() {
		return textRenderMode == NONE || textRenderMode == STROKE || textRenderMode == CLIP || textRenderMode == CLIP_STROKE;
	}
	/**
	 * True when exactly one of the fill and stroke bits is set.
	 */
	public boolean isStrokeOrFill() {
		return textRenderMode == FILL || textRenderMode == STROKE ||textRenderMode == CLIP_FILL ||textRenderMode == CLIP_STROKE;
	}


	/**
	 * The offset is folded into the matrix but is not cleared here.
	 */
	public void applyOffset() {
		matrix.translate(offset[0], offset[1]);

	}
}

/*
 * Draws page content onto a Graphics2D while keeping a ColorConstants render state beside it.
 * Painting calls first set the graphics composite from the fill or stroke alpha state, then pass
 * the shape, glyphs or image to the fill or stroke painter, which draws through the public
 * graphics field. saveState pairs a render state copy with the current graphics and continues on a
 * child graphics; restoreState disposes the child and returns to both. applyTransform moves the
 * render state matrix and the graphics together, while pushTransform and pushScale move only the
 * graphics.
 */
package com.solvalio.pdf.content;

import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.BlendState;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.rb.function.PDFFunction;
import com.solvalio.rb.shading.Shading;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Stack;

public class ContentProcessor {

	/**
	 * Public because painters such as RgbColor and SampledPaint set the color or paint and fill
	 * through it directly. It is replaced on every saveState and restoreState, so a reference kept
	 * from before a restore may point to a disposed graphics.
	 */
	public Graphics2D graphics;
	/**
	 * Set only by the image constructor and passed on to child processors. It is null when drawing
	 * to a bare Graphics2D, which makes hasImage and allowsKnockout false.
	 */
	private BufferedImage image;
	/**
	 * The graphics transform recorded by saveBaseTransform, or in a child processor the parent's
	 * transform at the time the child was created.
	 */
	private AffineTransform baseTransform = new AffineTransform();
	/**
	 * Holds transforms saved by pushTransform and pushScale for popTransform. It is separate from
	 * stateStack, so saveState and restoreState do not touch it.
	 */
	private Stack<AffineTransform> transformStack = new Stack<AffineTransform>();

	private ColorConstants renderState;

	private Stack<SavedState> stateStack;
	/**
	 * Width 1, butt caps, miter joins with limit 10 and no dash. The stroke setters rebuild from
	 * whichever BasicStroke is current.
	 */
	private static final Stroke DEFAULT_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, null, 0f);
	/**
	 * The text clip shapes gathered so far, in device space; null means none have been gathered.
	 */
	private GeneralPath clipPath;
	public static final AffineTransform IDENTITY = new AffineTransform();
	/** The path matrix used to fill a shape in user space. */
	public static final AffineTransform DEFAULT_FILL = IDENTITY;
	public static final AffineTransform DEFAULT_MATRIX = IDENTITY;
	/** The glyph transform used when glyphs are drawn without one of their own. */
	public static final AffineTransform DEFAULT_DRAW_MODE = IDENTITY;
	/** Other name of DEFAULT_FILL, as passed to ShapePainter.fill. */
	public static final AffineTransform defaultComposite = DEFAULT_FILL;
	/**
	 * True while the graphics is the JDK print peek graphics, detected by class name. drawImage
	 * clears it the first time it meets a blend composite.
	 */
	private boolean peekMode = false;
	/**
	 * Set by setPrinting. isPrinting reports true when either this flag or a printer device says
	 * so.
	 */
	boolean printing = false;

	/**
	 * The clip is set on the child graphics made by the other constructor, limiting drawing to the
	 * image's width and height.
	 */
	public ContentProcessor(BufferedImage renderTo) {
		this(renderTo.createGraphics());
		graphics.setClip(0, 0, renderTo.getWidth(), renderTo.getHeight());
		image = renderTo;
	}

	public ContentProcessor(Graphics2D renderTo) {
		// Devices other than raster screens use blend-state compositing
		boolean blend = !(renderTo.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_RASTER_SCREEN);

		renderState = new ColorConstants(blend);
		stateStack = new Stack<SavedState>();
		// A child of the given graphics, so transform, clip and stroke changes made here do not
		// alter the caller's graphics.
		graphics = (Graphics2D) renderTo.create();

		peekMode = ("sun.print.PeekGraphics".equals(graphics.getClass().getName())); 
		
		graphics.setStroke(DEFAULT_STROKE);


	}


	/**
	 * Used by copy and copyLite. The child shares the parent's image and peek mode, takes the
	 * parent's current transform as its base, draws on its own child graphics and starts with an
	 * empty save stack. Graphics.create carries the parent's stroke and clip over. The printing
	 * flag is not passed on, so it starts false.
	 */
	ContentProcessor(ContentProcessor parent, ColorConstants newState) {
		renderState = newState;
		stateStack = new Stack<SavedState>();
		image = parent.image;
		baseTransform = parent.graphics.getTransform();
		graphics = (Graphics2D) parent.graphics.create();
		peekMode = parent.peekMode;
	}
	/**
	 * The child's render state comes from ColorConstants.copy: blend true restarts its matrix at
	 * identity, and the text state is copied.
	 */
	public ContentProcessor copy(boolean blend){
		return new ContentProcessor(this, renderState.copy(blend));
	}
	/**
	 * The child's render state comes from ColorConstants.copyLite, so its text state starts at
	 * defaults.
	 */
	public ContentProcessor copyLite(boolean blend) {
		return new ContentProcessor(this, renderState.copyLite(blend));
	}

	/**
	 * The processor a transparency group is drawn with: like copyLite, its alpha states read
	 * through to this one and its text state starts fresh.
	 */
	public ContentProcessor copyForGroup(boolean blend) {
		return copyLite(blend);
	}

	/**
	 * True when knockout compositing can be used: drawing for the screen into an image whose
	 * raster holds the backdrop, not for a printer.
	 */
	public boolean allowsKnockout() {
		return image != null && !isPrinting() && !peekMode;
	}

	/** Other names of getRenderState. */
	public ColorConstants getState() {
		return renderState;
	}

	public ColorConstants getGraphicsState() {
		return renderState;
	}

	public ColorConstants state() {
		return renderState;
	}

	/** The text state of the render state. */
	public GraphicsParams getGraphicsParams() {
		return renderState.textState;
	}

	/** Other names of getFillPaint and getStrokePaint. */
	public ShapePainter getFillPainter() {
		return getFillPaint();
	}

	public ShapePainter getStrokePainter() {
		return getStrokePaint();
	}

	/** True when drawing for the screen rather than for a printer. */
	public boolean isForDisplay() {
		return !isPrinting();
	}

	public boolean isPainting() {
		return isForDisplay();
	}

	/** Other names of drawShape, clipShape, applyTransform, setDashPattern, applyPattern and getClip. */
	public void strokeShape(Shape shape) {
		drawShape(shape);
	}

	public void clip(Shape shape) {
		clipShape(shape);
	}

	public void concatTransform(AffineTransform transform) {
		applyTransform(transform);
	}

	public void setDash(float[] pattern, float phase) {
		setDashPattern(pattern, phase);
	}

	public void applySoftMask(SoftMask mask) {
		applyPattern(mask);
	}

	public void setTransferFunctions(PDFFunction[] functions) {
		setOptions(functions);
	}

	public void paintShading(Shading shading, AffineTransform shadingMatrix) {
		drawShading(shading, shadingMatrix);
	}

	public Shape getClipShape() {
		return getClip();
	}

	/** Ends a text object: glyphs drawn with a clipping render mode become the clip. */
	public void finishText() {
		applyClip();
	}

	/** Starts again from the default render state (paints, alphas, text state). */
	public void resetGraphicsState() {
		// Keeps the alpha kind (blend or composite). The graphics, its stroke and its clip are
		// left as they are.
		renderState = new ColorConstants(renderState.fillAlpha instanceof BlendState);
	}

	/** Drops the text clip gathered and closes the text object. */
	public void clearText() {
		resetClip();
		renderState.textState.setTextOpen(false);
	}

	/** The color space of the output device. */
	public ColorSpace getOutputColorSpace() {
		return getDeviceColorSpace();
	}

	public ColorSpace getColorSpace() {
		return getDeviceColorSpace();
	}

	public ShapePainter getFillPaint() {
		return renderState.fillPaint;
	}
	public ShapePainter getStrokePaint() {
		return renderState.strokePaint;
	}
	/**
	 * The saved entry holds a copy of the render state with its matrix kept, plus the graphics in
	 * use. Drawing continues on a child of that graphics, so later transform, clip and stroke
	 * changes land on the child and are dropped on restore.
	 */
	public void saveState() {
		SavedState newState = new SavedState();
		newState.renderState = renderState.copy(false);
		newState.graphics = graphics;
		graphics = (Graphics2D) graphics.create();
		stateStack.push(newState);

	}



	/**
	 * The current child graphics is disposed before the saved one is put back. With nothing saved,
	 * only the render state is reset, keeping its alpha kind; the graphics, transform and clip
	 * stay as they are.
	 */
	public void restoreState() {
		if (stateStack.size() > 0){
			Graphics2D toDispose = graphics;
			toDispose.dispose();

			SavedState state = stateStack.pop();
			renderState = state.renderState;
			graphics = state.graphics;

		} else {
			renderState = new ColorConstants(renderState.fillAlpha instanceof BlendState);
		}



	}


	public Composite getComposite(){
		return renderState.fillAlpha.getComposite(this);
	}

	public void drawShading(Shading shading, AffineTransform shadingMatrix) {
		graphics.setComposite(renderState.fillAlpha.getComposite(this));
		shading.paintClip(this,shadingMatrix);
	}

	/**
	 * If setting the composite or filling throws, the error is logged and the fill is tried once
	 * more with the fill alpha state's active composite. An error from that retry reaches the
	 * caller.
	 */
	public void fillShape(Shape shape, AffineTransform pathMatrix) {

		try{

			graphics.setComposite(renderState.fillAlpha.getComposite(this));

			renderState.fillPaint.fill(this, shape, pathMatrix);
		} catch (Throwable t){
			LicenseValidator.logThrowable(t);
			graphics.setComposite(renderState.fillAlpha.getActiveComposite());
			renderState.fillPaint.fill(this, shape, pathMatrix);
		}

	}
	public void drawImage(Image image, int x, int y){
		try{
			Composite toUse = renderState.fillAlpha.getComposite(this);
			graphics.setComposite(toUse);
			// In peek mode, the first blend composite switches peek mode off for the rest of this
			// processor and calls drawMetrics before the image is drawn. From then on
			// allowsKnockout can return true.
			if (peekMode){
				if (toUse instanceof BlendComposite){
					peekMode = false;
					drawMetrics(toUse);
				}
			}
			graphics.drawImage(image, x, y, null);
		} catch (Throwable t){
			LicenseValidator.logThrowable(t);
			graphics.setComposite(renderState.fillAlpha.getActiveComposite());
			graphics.drawImage(image, x, y, null);

		}


	}

	public void drawImageAtOrigin(Image frame) {
		drawImage(frame, 0, 0);
	}

	/**
	 * Draws with whatever composite the graphics already has. Only the fallback after an error
	 * sets the fill alpha's active composite.
	 */
	public void drawImageNoComposite(Image image, int x, int y){
		try{
			graphics.drawImage(image, x, y, null);
		} catch (Throwable t){
			LicenseValidator.logThrowable(t);
			graphics.setComposite(renderState.fillAlpha.getActiveComposite());
			graphics.drawImage(image, x, y, null);
		}
	}

	/**
	 * Glyphs are painted with the fill alpha composite and the fill painter, with dx and dy passed
	 * on as the outline origin.
	 */
	public void fillGlyphs(GlyphVector glyphs, float dx, float dy){
		graphics.setComposite(renderState.fillAlpha.getComposite(this));
		renderState.fillPaint.fillGlyphs(this,glyphs, dx, dy);
	}


	/**
	 * Strokes use the stroke alpha composite and pass IDENTITY to the painter as the path matrix.
	 */
	public void drawShape(Shape shape){
		graphics.setComposite(renderState.strokeAlpha.getComposite(this));
		renderState.strokePaint.draw(this, shape, IDENTITY);
	}



	public void resetClip(){
		clipPath = null;
	}

	// Clip shapes are collected in device space
	public void addToClip(Shape clipShape) {
		// Each shape is mapped through the current graphics transform when it is added, so later
		// transform changes do not move shapes already gathered. For example, a 10-unit box added
		// under a scale of 2 is stored 20 device units wide. append with false keeps the shapes as
		// separate subpaths.
		if (clipPath == null){
			clipPath = new GeneralPath(graphics.getTransform().createTransformedShape(clipShape));
		} else {
			clipPath.append(graphics.getTransform().createTransformedShape(clipShape), false);
		}
	}

	public void applyClip() {
		if (clipPath != null){
			try {
				// clipPath is already in device space, so the transform is set to identity for the
				// clip call and then put back. Without this the path would be transformed a second
				// time.
				AffineTransform matrix = graphics.getTransform();
				graphics.setTransform(IDENTITY);
				graphics.clip(clipPath);
				graphics.setTransform(matrix);
			} catch (Throwable t){

			}
		}
	}

	/**
	 * The same name goes to both the fill and the stroke alpha states.
	 */
	public void setGraphicsStateName(String name) {
		renderState.fillAlpha.setBlendName(name);
		renderState.strokeAlpha.setBlendName(name);
	}

	/**
	 * The same functions go to both the fill and the stroke alpha states.
	 */
	public void setOptions(PDFFunction[] converters) {
		renderState.fillAlpha.setColorConverters(converters);
		renderState.strokeAlpha.setColorConverters(converters);
	}

	public BufferedImage getImage() {

		return image;
	}

	public boolean hasImage (){
		if (image != null){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Graphics.getClip returns the clip in current user space, so its coordinates change whenever
	 * the transform does.
	 */
	public Shape getClip() {
		return graphics.getClip();
	}

	/**
	 * Concatenates onto the current transform (render state matrix and graphics together), e.g.
	 * {@code cp.transform.translate(x, y)}.
	 */
	public final class TransformAccess {
		public void translate(double tx, double ty) {
			applyTransform(AffineTransform.getTranslateInstance(tx, ty));
		}

		public void scale(double sx, double sy) {
			applyTransform(AffineTransform.getScaleInstance(sx, sy));
		}

		public void rotate(double theta) {
			applyTransform(AffineTransform.getRotateInstance(theta));
		}

		public void concatenate(AffineTransform at) {
			applyTransform(at);
		}

		/** A copy of the current graphics transform. */
		public AffineTransform get() {
			return graphics.getTransform();
		}
	}

	public final TransformAccess transform = new TransformAccess();

	/**
	 * The render state matrix and the graphics transform are concatenated with the same matrix,
	 * which keeps them in step.
	 */
	public void applyTransform(AffineTransform newTransform) {
		renderState.concatenateMatrix(newTransform);
		graphics.transform(newTransform);

	}

	public void setFillAlpha(float alpha){
		renderState.fillAlpha.setAlpha(alpha);
	}

	/**
	 * The current stroke must be a BasicStroke, or the cast throws ClassCastException. Each stroke
	 * setter copies the other five attributes and replaces one.
	 */
	public void setLineWidth(float width){
		BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
		BasicStroke newStroke = new BasicStroke(width, oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
		graphics.setStroke(newStroke);
	}

	public void setLineCap(int capStyle){
		BasicStroke oldStroke = (BasicStroke)graphics.getStroke();
		BasicStroke newStroke = new BasicStroke(oldStroke.getLineWidth(), capStyle, oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
		graphics.setStroke(newStroke);
	}

	public void setLineJoin(int joinStyle){
		BasicStroke oldStroke = (BasicStroke)graphics.getStroke();
		BasicStroke newStroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), joinStyle, oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
		graphics.setStroke(newStroke);
	}

	public void setStrokeAlpha(float alpha) {
		renderState.strokeAlpha.setAlpha(alpha);
	}

	public void setMiterLimit(float limit){
		BasicStroke oldStroke = (BasicStroke)graphics.getStroke();
		BasicStroke newStroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), limit, oldStroke.getDashArray(), oldStroke.getDashPhase());
		graphics.setStroke(newStroke);
	}

	/**
	 * BasicStroke throws IllegalArgumentException for a dash array of all zeros or with a negative
	 * entry, and a null pattern gives a solid line.
	 */
	public void setDashPattern(float [] pattern, float phase){
		BasicStroke oldStroke = (BasicStroke)graphics.getStroke();
		BasicStroke newStroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), pattern, phase);
		graphics.setStroke(newStroke);
	}

	/**
	 * Intersects the current clip in user space; the gathered text clip is not involved.
	 */
	public void clipShape(Shape path) {
		graphics.clip(path);
	}


	public ColorConstants getRenderState() {

		return renderState;
	}

	/**
	 * The soft mask is passed together with the current graphics transform.
	 */
	public void applyPattern(SoftMask mask) {
		renderState.fillAlpha.applySoftMask(mask, graphics.getTransform());
	}

	/**
	 * The flag is stored through the fill alpha state's setAntialiased, and isFillOverprint reads
	 * it back from the same state.
	 */
	public void setFillOverprint(boolean flag){

		renderState.fillAlpha.setAntialiased(flag);
	}

	public void setStrokeOverprint(boolean flag){
		renderState.strokeAlpha.setAntialiased(flag);
	}

	public boolean isFillOverprint() {
		return renderState.fillAlpha.isAntialiased();
	}
	public boolean isStrokeOverprint() {
		return renderState.strokeAlpha.isAntialiased();
	}





	/**
	 * Graphics.getTransform returns a copy, so later transform changes do not alter the stored
	 * base.
	 */
	public void saveBaseTransform() {

		this.baseTransform = graphics.getTransform();
	}


	public AffineTransform getBaseTransform() {
		return baseTransform;
	}

	/**
	 * Saves the current transform before applying the new one. Every push needs a matching
	 * popTransform, and a pop with nothing pushed throws EmptyStackException.
	 */
	public void pushTransform(AffineTransform positionMatrix) {
		transformStack.push(graphics.getTransform());
		graphics.transform(positionMatrix);
	}

	public void popTransform() {
		AffineTransform t = transformStack.pop();
		if (t != null){
			graphics.setTransform(t);
		}
	}

	/**
	 * Pairs with popTransform in the same way as pushTransform.
	 */
	public void pushScale(double scaleX, double scaleY) {
		transformStack.push(graphics.getTransform());
		graphics.scale(scaleX, scaleY);

	}

	public ColorSpace getDeviceColorSpace() {

		return graphics.getDeviceConfiguration().getColorModel().getColorSpace();
	}

	/**
	 * True only for a CMYK device color space combined with the text antialiasing hint set to
	 * RenderHints.VALUE_TEXT_ANTIALIAS_ON. The hint is compared by identity.
	 */
	public boolean isCmykHinted(){
		if (getDeviceColorSpace().getType() == ColorSpace.TYPE_CMYK && graphics.getRenderingHint(RenderHints.KEY_TEXT_ANTIALIAS) == RenderHints.VALUE_TEXT_ANTIALIAS_ON)
		{
			return true;
		} else {
			return false;
		}
	}

	// Reflectively calls getMetrics().draw(graphics) on the peek graphics
	private void drawMetrics(Composite toUse){
		// Errors from the reflective lookup or call are printed, and drawing carries on.
		try {
			Object metrics = graphics.getClass().getMethod("getMetrics").invoke(graphics);
			metrics.getClass().getMethod("draw", Graphics2D.class).invoke(metrics, graphics);
		} catch (Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * True when setPrinting set the flag or the graphics device is a printer.
	 */
	public boolean isPrinting() {
		if (printing || graphics.getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_PRINTER){
			return true;
		} else {
			return false;
		}
	}
	public void setPrinting(boolean printing){
		this.printing = printing;
	}

	/**
	 * One saveState entry: the render state copy to return to, and the graphics that was current
	 * before saveState created its child.
	 */
	private static class SavedState  {
		ColorConstants renderState;
		Graphics2D graphics;

	}


	
}

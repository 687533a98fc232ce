/*
 * Edits the paint properties of a drawn object (colour, line width, alpha, font, line cap and
 * join) by inserting operators just before the object's own operation in the shared operations
 * list, and records each insertion as an undo command. After each insert, a setter scans the
 * operations that follow to decide whether the previous value must be put back right after the
 * object's operation, so later drawing keeps its look. The cached graphics state is updated to
 * match, and listeners are notified last. getStateOperations and buildStateOperations build a
 * save-state prefix that re-creates colours, alpha, line width and transform for the object.
 */
package com.solvalio.jb.f.path;

import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.ColorOperator2;
import com.solvalio.pdf.content.operator.ColorOperator;
import com.solvalio.pdf.content.operator.ColorSpaceOperator;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.ExtendedTextOperator;
import com.solvalio.pdf.content.operator.LineCapOperator;
import com.solvalio.pdf.content.operator.LineJoinOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.content.operator.TransparencyGroup;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.ShapeSwapCommand;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.command.Annotation;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All setters follow one index pattern: the new operator goes in at currOp, which moves the
 * object's operation to currOp + 1, so any restoring operator goes in at currOp + 2, just after
 * it.
 */
public abstract class AbstractPaintEditor extends AbstractRenderObject {

	public AbstractPaintEditor(GraphicsState graphicsState, RenderContext context, List<ContentOperator> operations, Vector<AbstractRenderObject> children, ChangeListener2 listener) {
		super(graphicsState, context, operations, children, listener);
	}

	public abstract boolean hasFill();

	public abstract boolean hasStroke();

	public abstract void applyFill(boolean wasApplied, Vector<Annotation> undoCommands);

	public abstract void applyStroke(boolean wasApplied, Vector<Annotation> undoCommands);

	/**
	 * Converts the fill paint's colour space value with the components in state.dashArray to
	 * packed RGB; the Color(int) constructor makes the result opaque.
	 */
	public Color getFillColor() {
		return new Color(state.fillPaint.color.toRgb(state.dashArray));
	}

	/**
	 * Does the same conversion for the stroke side, pairing strokePaint with dashPhase.
	 */
	public Color getStrokeColor() {
		return new Color(state.strokePaint.color.toRgb(state.dashPhase));
	}

	public void setFillOrStrokeColor(Color c, boolean fill, Vector<Annotation> undoCommands) {

		// Nothing is inserted and no listener is notified when the current operation is absent
		// from the list.
		if (!isInRenderList())
			return;

		// cleared when a later painting operation in this scope still uses the old color
		boolean spotMissing = true;

		// cleared when a later painting operation in this scope still uses the old color space
		boolean saveMissing = true;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		// fill selects the fillPaint/dashArray side that getFillColor reads; CS/SC/RG set that side
		// (see ColorSpaceOperator.applyTo), so true writes stroke operators and false fill ones.
		PaintSpec currPaint = fill ? state.fillPaint : state.strokePaint;
		// These are read before the state is overwritten below, so the restore operators carry the
		// old components.
		float[] currFill = fill ? state.dashArray : state.dashPhase;

		// Scan the following operations, tracking the save state depth and the shallowest depth
		// at which the color space or the color is set again, to find out whether the old values
		// have to be restored after the current operation.

		int depth = 0;
		// MAX_VALUE means the value has not been set again at any depth that is still open.
		// minStrokeDepth is lowered only by ExtendedTextOperator; minFillDepth is lowered by that
		// and by ColorOperator.
		int minFillDepth = Integer.MAX_VALUE, minStrokeDepth = Integer.MAX_VALUE;

		for (int i = currOp + 1; i < operations.size(); i++) {
			ContentOperator operation = operations.get(i);

			// Example: after q, then a matching ColorOperator, then a ConditionalOperator at depth
			// 1, only saveMissing clears. The following Q resets minFillDepth, and a
			// ConditionalOperator at depth 0 then clears spotMissing as well and stops the scan.
			if (operation instanceof ConditionalOperator) {
				if (minStrokeDepth > depth) {
					saveMissing = false;

					if (minFillDepth > depth) {
						spotMissing = false;
						break;
					}
				}

				if (depth <= 0)
					break;
			} else if (operation instanceof SaveStateOperator) {
				depth++;
			} else if (operation instanceof RestoreStateOperator) {
				// Leaving a scope discards resets made inside it, because the restore brings back
				// the earlier value.
				if (depth == minFillDepth)
					minFillDepth = Integer.MAX_VALUE;

				if (depth == minStrokeDepth)
					minStrokeDepth = Integer.MAX_VALUE;

				// A restore at depth 0 closes the scope that holds the current operation, so no
				// later operation can see the change.
				if (depth > 0)
					depth--;
				else
					break;
			} else if (operation instanceof ExtendedTextOperator && ((ExtendedTextOperator) operation).isVisible() == fill) {
				if (depth < minFillDepth)
					minFillDepth = depth;

				if (depth < minStrokeDepth)
					minStrokeDepth = depth;
			} else if (operation instanceof ColorOperator && ((ColorOperator) operation).isVisible() == fill) {
				if (depth < minFillDepth)
					minFillDepth = depth;
			}

		}

		// A colour restore is never inserted without a colour-space restore.
		if (saveMissing)
			spotMissing = true;

		// PdfNull as the colour space means the paint holds plain components, so only a component
		// operator is written and the colour space is left alone.
		if (currPaint.color == PdfNull.getInstance()) {

			// Example: Color(255, 128, 0) gives {1.0, 0.50196, 0.0}.
			float newFill[] = new float[] { c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f };

			// insert the new color operation
			ColorOperator2 op = new ColorOperator2(newFill, fill, false);
			// The undo command is created before the list changes, so it records index currOp.
			undoCommands.add(new InsertRangeCommand(op, operations, currOp));
			operations.add(currOp, op);

			if (fill)
				state.dashArray = newFill;
			else
				state.dashPhase = newFill;

			// restore the old color after the current operation
			if (!spotMissing) {
				ColorOperator2 restoreOp = new ColorOperator2(currFill, fill, false);
				undoCommands.add(new InsertRangeCommand(restoreOp, operations, currOp + 2));
				operations.add(currOp + 2, restoreOp);
			}
		} else {

			// The cached paint is switched to PdfNull below, so a second call on the same object
			// takes the component-only branch above.
			ColorOperator3 op = fill ? ColorOperator3.createRgbStrokeFromInt(c.getRGB()) : ColorOperator3.createRgbFillFromInt(c.getRGB());

			// insert the new color operator
			undoCommands.add(new InsertRangeCommand(op, operations, currOp));
			operations.add(currOp, op);
			float newFill[] = new float[] { c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f };

			if (fill) {
				state.dashArray = newFill;
				state.fillPaint = new PaintSpec(PdfNull.getInstance());
			} else {
				state.dashPhase = newFill;
				state.strokePaint = new PaintSpec(PdfNull.getInstance());
			}

			// restore the old color space and color after the current operation where still needed
			if (!spotMissing && !saveMissing) {

				// With a pattern, the old state needs a separate colour-space operator followed by
				// the old components at currOp + 3. Without a pattern, a single ColorOperator3
				// carries both the components and the space.
				if (currPaint.pattern != null) {
					ColorSpaceOperator colorSpace = new ColorSpaceOperator(currPaint.color, currPaint.pattern, fill);
					undoCommands.add(new InsertRangeCommand(colorSpace, operations, currOp + 2));
					operations.add(currOp + 2, colorSpace);
					ColorOperator2 restoreOp = new ColorOperator2(currFill, fill, false);
					undoCommands.add(new InsertRangeCommand(restoreOp, operations, currOp + 3));
					operations.add(currOp + 3, restoreOp);
				} else {
					op = new ColorOperator3(currFill, currPaint.color, fill);
					undoCommands.add(new InsertRangeCommand(op, operations, currOp + 2));
					operations.add(currOp + 2, op);
				}

			} else if (!saveMissing) {
				// Only the old colour space is still used later, so only the space is reinserted.
				ColorSpaceOperator colorSpace = new ColorSpaceOperator(currPaint.color, currPaint.pattern, fill);
				undoCommands.add(new InsertRangeCommand(colorSpace, operations, currOp + 2));
				operations.add(currOp + 2, colorSpace);
			}
		}

		// Passing false means no BoundsRestoreCommand is added, because a colour change is
		// reported as not affecting bounds.
		notifyListeners(false, undoCommands);
	}

	/**
	 * Returns the stored width times getScaleFactor and snaps it to the nearest integer when
	 * within 0.0001 (2.00003 becomes 2). Without a stroke style the width is 1.
	 */
	public float getLineWidth() {
		if (state.stroke != null) {
			float lw = (float) (state.stroke.getLineWidth() * getScaleFactor());
			if (Math.abs(lw - Math.round(lw)) < 0.0001)
				lw = Math.round(lw);
			return lw;
		} else {
			return 1f;
		}
	}

	public void setLineWidth(float width, Vector<Annotation> undoCommands) {

		// Dividing by the scale factor reverses getLineWidth. Example: with a scale of 2, a width
		// of 3 is stored as 1.5 and reads back as 3. This is computed before the render-list
		// check.
		float storedWidth = (float) (width / getScaleFactor());

		if (!isInRenderList())
			return;

		int currOp = operations.indexOf(getCurrentOperation());

		// -1 marks that no earlier width exists, and in that case no restore is inserted.
		float oldWidth = -1;
		if (state.stroke != null)
			oldWidth = state.stroke.getLineWidth();

		state.stroke = new StrokeStyle(storedWidth);
		undoCommands.add(new InsertRangeCommand(state.stroke, operations, currOp));
		operations.add(currOp, state.stroke);

		if (oldWidth >= 0) {
			if (hasLaterOperation(StrokeStyle.class)) {
				StrokeStyle op = new StrokeStyle(oldWidth);
				undoCommands.add(new InsertRangeCommand(op, operations, currOp + 2));
				operations.add(currOp + 2, op);
			}
		}

		// true: a width change can alter bounds, so a form context also records a
		// BoundsRestoreCommand.
		notifyListeners(true, undoCommands);
	}

	public void setFillAlpha(float fillAlpha, Vector<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		//stored alpha 
		float oldFill = 1;
		// The new alpha is cached in state.strokeAlpha with the true flag. An unset old value
		// counts as 1 when it is restored.
		if (state.strokeAlpha != null)
			oldFill = state.strokeAlpha.getAlpha();

		// insert the new alpha
		state.strokeAlpha = new AlphaOperator(fillAlpha, true);

		undoCommands.add(new InsertRangeCommand(state.strokeAlpha, operations, currOp));
		operations.add(currOp, state.strokeAlpha);

		if (hasLaterOperation(AlphaOperator.class)) {
			// restore the old alpha after the current operation
			AlphaOperator op = new AlphaOperator(oldFill, true);
			undoCommands.add(new InsertRangeCommand(op, operations, currOp + 2));
			operations.add(currOp + 2, op);
		}

		notifyListeners(true, undoCommands);
	}

	public void setStrokeAlpha(float fillAlpha, Vector<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		//stored alpha 
		float oldFill = 1;
		// This mirrors setFillAlpha but uses state.fillAlpha and the false flag.
		// getStateOperations re-emits only this field.
		if (state.fillAlpha != null)
			oldFill = state.fillAlpha.getAlpha();

		// insert the new alpha
		state.fillAlpha = new AlphaOperator(fillAlpha, false);

		undoCommands.add(new InsertRangeCommand(state.fillAlpha, operations, currOp));
		operations.add(currOp, state.fillAlpha);

		if (hasLaterOperation(AlphaOperator.class)) {
			// restore the old alpha after the current operation
			AlphaOperator op = new AlphaOperator(oldFill, false);
			undoCommands.add(new InsertRangeCommand(op, operations, currOp + 2));
			operations.add(currOp + 2, op);
		}

		notifyListeners(true, undoCommands);
	}

	public void setFontName(String fontName, Vector<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		String oldFont = null;
		// oldFont stays null when no font was cached, and that null is passed to the restoring
		// TransparencyGroup.
		if (state.font != null)
			oldFont = state.font.getName();

		state.font = new TransparencyGroup(fontName);
		undoCommands.add(new InsertRangeCommand(state.font, operations, currOp));
		operations.add(currOp, state.font);

		if (hasLaterOperation(TransparencyGroup.class)) {
			// restore the old value after the current operation
			TransparencyGroup tg = new TransparencyGroup(oldFont);
			undoCommands.add(new InsertRangeCommand(tg, operations, currOp + 2));
			operations.add(currOp + 2, tg);
		}

		notifyListeners(true, undoCommands);
	}

	public void setLineCap(int lineCap, Vector<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		int oldCap = 0;
		// The cap is cached in state.fillRenderingIntent. An unset value is treated as 0 for the
		// restore.
		if (state.fillRenderingIntent != null)
			oldCap = state.fillRenderingIntent;

		state.fillRenderingIntent = lineCap;
		LineCapOperator lco = new LineCapOperator(state.fillRenderingIntent);
		undoCommands.add(new InsertRangeCommand(lco, operations, currOp));
		operations.add(currOp, lco);

		if (hasLaterOperation(LineCapOperator.class)) {
			// restore the old value after the current operation
			lco = new LineCapOperator(oldCap);
			undoCommands.add(new InsertRangeCommand(lco, operations, currOp + 2));
			operations.add(currOp + 2, lco);
		}

		notifyListeners(true, undoCommands);
	}

	public void setLineJoin(int lineJoin, Vector<Annotation> undoCommands) {

		if (!isInRenderList())
			return;

		// position of current operation
		int currOp = operations.indexOf(getCurrentOperation());

		int oldJoin = 0;
		// The join is cached in state.strokeRenderingIntent. An unset value is treated as 0 for
		// the restore.
		if (state.strokeRenderingIntent != null)
			oldJoin = state.strokeRenderingIntent;

		state.strokeRenderingIntent = lineJoin;
		LineJoinOperator ljo = new LineJoinOperator(state.strokeRenderingIntent);
		undoCommands.add(new InsertRangeCommand(ljo, operations, currOp));
		operations.add(currOp, ljo);

		if (hasLaterOperation(LineJoinOperator.class)) {
			// restore the old value after the current operation
			ljo = new LineJoinOperator(oldJoin);
			undoCommands.add(new InsertRangeCommand(ljo, operations, currOp + 2));
			operations.add(currOp + 2, ljo);
		}

		notifyListeners(true, undoCommands);
	}

	/**
	 * Measures the length of the unit vector (0, 1) after the transform, ignoring translation. A
	 * length below 1 maps to 1 minus that length, and 0 maps to 1, so setLineWidth never divides
	 * by zero. Example: a uniform scale of 2 gives 2, and a scale of 0.25 gives 0.75.
	 */
	private double getScaleFactor() {
		AffineTransform at = new AffineTransform(state.transform);
		Point2D.Double midPoint = new Point2D.Double(0, 1);

		at.deltaTransform(midPoint, midPoint);
		double scaleFactor = Point2D.distance(0, 0, midPoint.x, midPoint.y);

		if (scaleFactor == 0)
			return 1;
		else if (scaleFactor < 1)
			return 1 - scaleFactor;
		else
			return scaleFactor;
	}

	// false when an operator of the given class is set again later in the same graphics state,
	// so the old value does not have to be restored after the current operation
	private boolean hasLaterOperation(Class<?> c) {
		// A ConditionalOperator returns true at any depth, because depth never goes negative. A
		// restore at depth 0 returns false, and so does a matching operator at depth 0. Reaching
		// the end of the list returns true. Matches inside nested saves are ignored because their
		// restore undoes them.
		int currOp = operations.indexOf(getCurrentOperation());

		int depth = 0;

		int i = 1 + currOp;
		while (i < operations.size()) {

			ContentOperator operation = operations.get(i);

			if (operation instanceof ConditionalOperator) {
				if (depth >= 0)
					return true;
			} else if (operation instanceof SaveStateOperator) {
				depth++;
			} else if (operation instanceof RestoreStateOperator) {
				if (depth > 0)
					depth--;
				else
					return false;
			} else if (depth == 0 && c.isInstance(operation)) {
				return false;
			}

			i++;
		}

		return true;
	}

	/**
	 * A pattern paint is flattened to RGB through toRgb; otherwise the components and colour space
	 * are written as they are. The stroke-side operator is always added before the fill-side one.
	 */
	private void addColorOperators(List<ContentOperator> curOperations) {

		// Generate colors (fillPaint/dashArray hold the stroke colour, strokePaint/dashPhase the fill)
		if (state.fillPaint.pattern != null) {
			ContentOperator op = ColorOperator3.createRgbStrokeFromInt(state.fillPaint.color.toRgb(state.dashArray));
			curOperations.add(op);
		} else {
			ContentOperator op = new ColorOperator3(state.dashArray, state.fillPaint.color, true);
			curOperations.add(op);
		}

		if (state.strokePaint.pattern != null) {
			ContentOperator op = ColorOperator3.createRgbFillFromInt(state.strokePaint.color.toRgb(state.dashPhase));
			curOperations.add(op);
		} else {
			ContentOperator op = new ColorOperator3(state.dashPhase, state.strokePaint.color, false);
			curOperations.add(op);
		}

	}

	/**
	 * The list opens with a save-state operator but never adds the matching restore, so the caller
	 * must close it. The full absolute transform is concatenated last.
	 */
	protected List<ContentOperator> getStateOperations() {

		List<ContentOperator> curOperations = new ArrayList<ContentOperator>();
		curOperations.add(new SaveStateOperator());

		addColorOperators(curOperations);

		// Update alpha
		if (state.fillAlpha != null) {
			ContentOperator op = state.fillAlpha.copy();
			curOperations.add(op);
		}

		if (state.stroke != null) {
			ContentOperator op = state.stroke.copy();
			curOperations.add(op);
		}

		// Update transform
		ConcatMatrixOperator op = new ConcatMatrixOperator(new AffineTransform(state.transform));
		curOperations.add(op);

		return curOperations;
	}

	//Generate the graphics state operations, with the transform relative to stateInfo's transform

	protected List<ContentOperator> buildStateOperations(GraphicsState stateInfo) {

		// This differs from getStateOperations only in the matrix: inverse(stateInfo.transform)
		// concatenated with state.transform, which yields state.transform when applied inside
		// stateInfo's space. If stateInfo's transform is not invertible, concatInverse gives the
		// identity.
		List<ContentOperator> curOperations = new ArrayList<ContentOperator>();
		curOperations.add(new SaveStateOperator());

		addColorOperators(curOperations);

		// Update alpha
		if (state.fillAlpha != null) {
			ContentOperator op = state.fillAlpha.copy();
			curOperations.add(op);
		}

		if (state.stroke != null) {
			ContentOperator op = state.stroke.copy();
			curOperations.add(op);
		}

		// Update transform
		AffineTransform at = concatInverse(stateInfo.transform, state.transform);
		ConcatMatrixOperator op = new ConcatMatrixOperator(at);
		curOperations.add(op);

		return curOperations;
	}

	protected void transformClip(AffineTransform at, Vector<Annotation> undoCommands) {
		// With a clip operator, its object-space shape is transformed by at, which can be undone
		// through ShapeSwapCommand, and the cached clip is rebuilt from it through
		// state.transform.
		if (clipPath != null) {
			GeneralPath gp = new GeneralPath(clipPath.getShape());
			gp.transform(at);

			undoCommands.add(new ShapeSwapCommand(clipPath, clipPath.getShape(), gp));
			clipPath.setShape(gp);
			state.clip = state.transform.createTransformedShape(gp);
		} else {
			try {
				// Without a clip operator, only the cached clip moves, through state.transform ·
				// at · inverse, so at acts in object space. If the transform is not invertible,
				// the clip is left unchanged.
				AffineTransform inverse = state.transform.createInverse();
				inverse.preConcatenate(at);
				inverse.preConcatenate(state.transform);
				state.clip = inverse.createTransformedShape(state.clip);
			} catch (NoninvertibleTransformException e) {
			}
		}
	}

}

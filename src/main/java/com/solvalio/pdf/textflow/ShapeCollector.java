package com.solvalio.pdf.textflow;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * This is a simple component intended to collect the paths rendered in
 * a content stream. It collects only the shapes of painted paths,
 * transformed by the current graphics state.
 */
public class ShapeCollector extends ContentStreamProcessor {
	private Vector<Shape> shapes;

	/**
	 * Creates a new Shape collector and associates it with a clip rectangle.
	 */
	public ShapeCollector(Rectangle2D clip) {
		super(clip);
	}
	
	public ShapeCollector(GraphicsState gs) {
		super(gs);
	}

	/**
	 * Collects the shapes from a list of operators
	 */
	public Vector<Shape> collectShapes(List<ContentOperator> operators) throws PDFException {
		// A fresh vector per call, so each call returns only the shapes from its own operators and
		// earlier results are not changed by later calls.
		shapes = new Vector<Shape>();
		
		processOperators(operators);

		return shapes;
	}

	/**
	 * @see com.solvalio.pdf.content.render.ContentStreamProcessor#processPaint(com.solvalio.pdf.content.operator.ConditionalOperator)
	 */
	@Override
	protected void processPaint(ConditionalOperator cond) {
		if (!(cond instanceof PathPaintOperator)) return;
		
		// Stores the path in device space by applying the current transform at paint time; later
		// transform changes do not affect shapes already collected.
		Shape shape = graphicsState.transform.createTransformedShape(((PathPaintOperator)cond).getShape());
		shapes.add(shape);
	}

	/**
	 * Process xobjects with a copy of the current graphics state
	 * @see com.solvalio.pdf.content.render.ContentStreamProcessor#processShading(com.solvalio.pdf.content.operator.XObjectOperator)
	 */
	@Override
	protected void processShading(XObjectOperator op) throws PDFException {		
		// The nested form gets a copy of the state, so concatenating its matrix cannot change the
		// transform used for operators after this one.
		GraphicsState state = graphicsState.copy();
		state.transform.concatenate(op.getXObject().getMatrix());
		
		ShapeCollector collector = new ShapeCollector(state);
		
		// Shapes from the nested stream are appended at this point, keeping paint order across
		// nesting levels.
		shapes.addAll(collector.collectShapes(op.getXObject().getOperators()));
	}

}

package com.solvalio.pdf.textflow;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * This is a simple component intended to collect the glyphs rendered in
 * a content stream. Currently it collects only the text, not the
 * surrounding paths or images.
 */
public class GlyphCollector extends ContentStreamProcessor {
	private Vector<TextRunNode> glyphs;

	/**
	 * Creates a new Glyph collector and associates it with a clip rectangle.
	 */
	public GlyphCollector(Rectangle2D clip) {
		super(clip);
	}

	/**
	 * Creates a new Glyph collector that starts from the given graphics state.
	 */
	public GlyphCollector(GraphicsState gs) {
		super(gs);
	}

	/**
	 * Collects the text from a list of operators
	 */
	public Vector<TextRunNode> collectGlyphs(List<ContentOperator> operators) throws PDFException {
		// Each call starts a new vector, so the result holds only glyphs from these operators plus
		// any nested forms.
		glyphs = new Vector<TextRunNode>();
		
		processOperators(operators);

		return glyphs;
	}

	/**
	 * @see com.solvalio.pdf.content.render.ContentStreamProcessor#processPaint(com.solvalio.pdf.content.operator.ConditionalOperator)
	 */
	@Override
	protected void processPaint(ConditionalOperator cond) {
		if (!(cond instanceof TextContent)) return;

		// This writes the clip name into the shared imageParams object before it is handed to
		// TextRunNode, so every glyph after this point sees the same object.
		graphicsState.imageParams.font = graphicsState.clipState.getFont();
		glyphs.add(new TextRunNode((TextContent) cond, graphicsState.imageParams, graphicsState.transform, new Color(graphicsState.strokePaint.color.toRgb(graphicsState.dashPhase))));
	}

	/**
	 * Process xobjects with a copy of the current graphics state
	 * @see com.solvalio.pdf.content.render.ContentStreamProcessor#processShading(com.solvalio.pdf.content.operator.XObjectOperator)
	 */
	@Override
	protected void processShading(XObjectOperator op) throws PDFException {		
		// The nested form gets a copied state, so adding its matrix does not leak into operators
		// that follow in this stream.
		GraphicsState state = graphicsState.copy();
		state.transform.concatenate(op.getXObject().getMatrix());
		
		GlyphCollector collector = new GlyphCollector(state);
		
		// Glyphs from the nested form are inserted where the form is invoked, keeping drawing
		// order.
		glyphs.addAll(collector.collectGlyphs(op.getXObject().getOperators()));
	}
}

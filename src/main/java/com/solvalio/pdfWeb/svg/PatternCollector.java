package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.shading.Painter;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.HashSet;
import java.util.List;

/**
 * Used to gather patterns for this SVG document.
 */
public class PatternCollector extends ContentStreamProcessor {

	/**
	 * Current assigned pattern entry index
	 */
	private int index;

	/**
	 * The collected pattern entries.
	 */
	public HashSet<PatternEntry> patterns = new HashSet<PatternEntry>();

	/**
	 * Font registry holding all fonts for the SVG document
	 */
	private FontRegistry fontRegistry;

	/**
	 * Constructs a new PatternCollector.
	 * 
	 * @param clip
	 *            the initial clip path
	 */
	public PatternCollector(Shape clip, int index, FontRegistry fontRegistry) {
		// The registry is shared with nested collectors so every pattern's fonts end up in one
		// table.
		super(clip);
		this.index = index;
		this.fontRegistry = fontRegistry;
	}

	/**
	 * Retrieves Patterns from the supplied content stream.
	 */
	public void collect(List<ContentOperator> operators) throws PDFException {
		processOperators(operators);
	}

	/**
	 * Handles painting an XObject.
	 */
	@Override
	protected void processShading(XObjectOperator xOp) throws PDFException {

		GraphicsState gs = graphicsState.copy();
		gs.transform.concatenate(xOp.getXObject().getMatrix());

		// add the XObject's shape to the clip path
		GeneralPath path = new GeneralPath(xOp.getXObject().getBBox());
		path.transform(gs.transform);
		Shape clip = StringUtil.intersect(path, gs.clip);

		PatternCollector visitor = new PatternCollector(clip, index, fontRegistry);
		visitor.collect(xOp.getXObject().getOperators());
		patterns.addAll(visitor.patterns);
	}

	@Override
	protected void processPaint(ConditionalOperator paint) throws PDFException {
		if (paint instanceof PathPaintOperator) {
			PathPaintOperator pOp = (PathPaintOperator) paint;
			// Only filling paint ops whose fill color space is a pattern painter are recorded.
			if (pOp.isFill() && graphicsState.fillColorSpace instanceof Painter) {
				Painter painter = (Painter) graphicsState.fillColorSpace;
				patterns.add(new PatternEntry(painter, index, graphicsState.clip));
				// Passing true resets the registry's graphics state so pattern content starts from
				// a default state.
				fontRegistry.collect(painter.getChildren(), true); // Collect font glyphs specific to this pattern
			}
		}
	}

	public static String patternKey(Painter painter) {
		PdfReference fref = painter.getStream().getReference();
		// Produces keys like "pat_12_0" for object 12, generation 0, so each pattern reference
		// gets one key.
		return new StringBuilder().append("pat_").append(fref.getObjectNumber()).append("_").append(fref.getGeneration()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Helper class to hold pattern entry data
	 */
	public static class PatternEntry {

		/**
		 * Pattern object
		 */
		public Painter painter;
		public PdfReference ref;
		public int index;
		public Shape shape;

		/**
		 * Creates a new PatternEntry.
		 */
		public PatternEntry(Painter painter, int index, Shape shape) {
			this.painter = painter;
			this.ref = painter.getStream().getReference();
			this.index = index;
			this.shape = shape;
		}

		@Override
		public int hashCode() {
			return ref.getObjectNumber() ^ ref.getGeneration() ^ index;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof PatternEntry) {
				PatternEntry me = (PatternEntry) o;
				// Unlike MaskEntry, the clip shape is ignored, so one pattern used under different
				// clips is collected once per index.
				if (ref.equals(me.ref) && index == me.index)
					return true;
				return false;
			}
			return false;
		}
	}

}

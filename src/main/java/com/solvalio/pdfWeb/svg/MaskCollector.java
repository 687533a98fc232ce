/*
 * Walks a content stream and collects the soft masks set by extended graphics state operators.
 * Each mask is tagged with the caller's index and the clip in force when it is set. XObjects are
 * entered through a nested collector whose clip is the XObject's bounding box, transformed by the
 * current matrix and intersected with the current clip; the nested results are merged into this
 * set. Paint operators record nothing.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.ExtGStateOperator;
import com.solvalio.pdf.content.operator.SoftMaskDef;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.blend.SoftMask;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.io.StringUtil;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.HashSet;
import java.util.List;

/**
 * Used to gather image masks in the SVG document.
 */
public class MaskCollector extends ContentStreamProcessor {

	/**
	 * Current assigned mask entry index
	 */
	private int index;

	/**
	 * The collected mask entries.
	 */
	public HashSet<MaskEntry> masks = new HashSet<MaskEntry>();

	/**
	 * Constructs a new MaskCollector.
	 * 
	 * @param clip
	 *            the initial clip path
	 */
	public MaskCollector(Shape clip, int index) {
		super(clip);
		this.index = index;
	}

	/**
	 * Retrieves masks from the supplied content stream.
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
		// The matrix is concatenated on a copy, so the outer state's transform stays unchanged for
		// the operators that follow.
		gs.transform.concatenate(xOp.getXObject().getMatrix());

		// add the XObject's shape to the clip path
		GeneralPath path = new GeneralPath(xOp.getXObject().getBBox());
		path.transform(gs.transform);
		// The bounding box is first mapped through the combined transform so that it lies in the
		// same space as the clip it is intersected with.
		Shape clip = StringUtil.intersect(path, gs.clip);

		// Passing the same index on tags nested masks exactly like masks found at this level.
		MaskCollector visitor = new MaskCollector(clip, index);
		visitor.collect(xOp.getXObject().getOperators());
		masks.addAll(visitor.masks);
	}

	@Override
	protected void processPaint(ConditionalOperator paint) throws PDFException {
	}

	@Override
	protected void processOther(ContentOperator op) {
		if (op instanceof ExtGStateOperator) {
			ExtGStateOperator eOp = (ExtGStateOperator) op;

			for (ContentOperator cop : eOp.getOperators()) {
				if (cop instanceof SoftMaskDef) {
					SoftMask mask = ((SoftMaskDef) cop).getMask();
					if (mask != null) {
						PdfReference ref = mask.getGroup();
						if (ref != null) {
							// A mask with no group reference is skipped because hashCode and
							// equals both read the reference.
							masks.add(new MaskEntry(ref, mask, index, graphicsState.clip));
						}
					}
				}
			}
		}
	}

	/**
	 * Helper class to hold mask entry data
	 */
	public static class MaskEntry {

		public PdfReference ref;
		public SoftMask mask;
		public int index;
		public Shape shape;

		/**
		 * Creates a new MaskEntry.
		 */
		public MaskEntry(PdfReference ref, SoftMask mask, int index, Shape shape) {
			this.ref = ref;
			this.mask = mask;
			this.index = index;
			this.shape = shape;
		}

		@Override
		public int hashCode() {
			// XOR of object number, generation and index, for example object 12, generation 0,
			// index 3 gives 12^0^3 = 15.
			return ref.getObjectNumber() ^ ref.getGeneration() ^ index;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof MaskEntry) {
				MaskEntry me = (MaskEntry) o;
				// Shapes are compared too, so one mask group under two different clips gives two
				// entries.
				if (ref.equals(me.ref) && index == me.index && SvgContentWriter.shapesEqual(shape, me.shape))
					return true;
				return false;
			}
			return false;
		}
	}

}

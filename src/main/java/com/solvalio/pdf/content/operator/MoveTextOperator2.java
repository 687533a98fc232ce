package com.solvalio.pdf.content.operator;

import java.awt.geom.AffineTransform;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * Move text block Encountered 'TD' operator
 * <ul>
 * <li>New line matrix: Multiply line matrix by a transform with X offset tx and Y offset ty
 * <li>Reset text matrix to the line matrix
 * <li>New text leading: the negated Y offset ty.
 * </ul>
 *
 */
public class MoveTextOperator2 implements NegatableOperator
{
	private double tx, ty;

	public MoveTextOperator2(double tx, double ty)
	{
		this.tx = tx;
		this.ty = ty;
	}

	public void apply(ContentProcessor processor)
	{

		ColorConstants rs = processor.getRenderState();
		/*
		 * The two operands tx and ty shall denote a translation vector in unscaled text space. The operation shall set Tm
		 * and Tlm to the product of that translation and Tlm.
		 */
		AffineTransform m;
		m = rs.textState.getMatrixCopy();
		// translate concatenates on the right, so the offset is given in unscaled text space and
		// then mapped by the current matrix.
		m.translate(tx, ty);

		rs.textState.setMatrix(m);
		// TD also sets the leading, e.g. operands 0 -14 give a leading of 14.
		rs.textState.leading = -ty;

	}

	public void write(ContentStreamWriter writer)
	{
		writer.writeNumbersOperator("TD", new double[] { tx, ty });
	}

	public void applyToState(GraphicsState gs)
	{

		AffineTransform m;
		m = gs.imageParams.getMatrixCopy();
		m.translate(tx, ty);

		gs.imageParams.setMatrix(m);
		gs.imageParams.leading = -ty;
	}

	public ContentOperator copy()
	{
		return new MoveTextOperator2(tx, ty);
	}

	public String getOperatorName()
	{
		return "TD";
	}

	public void negate()
	{
		// Only the vertical move flips, and the leading set on apply flips sign with it.
		ty = -ty;
	}

	public double getTy()
	{
		return ty;
	}

}

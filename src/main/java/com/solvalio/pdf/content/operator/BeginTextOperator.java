package com.solvalio.pdf.content.operator;

import java.awt.geom.AffineTransform;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

/**
 * Begin text block Encountered 'BT' operator.
 * <ul>
 * <li>Initializes the text state, including the line matrix and text matrix to
 * identity.
 * </ul>
 *
 */
public class BeginTextOperator implements NegatableOperator
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.pdf.content.operator.ContentOperator#apply(com.solvalio.pdf.content.ContentProcessor)
	 */
	public void apply(ContentProcessor processor)
	{
		// A new AffineTransform is identity, so each text block starts from the text-space origin
		// whatever the previous block left behind.
		processor.getRenderState().textState.setMatrix(new AffineTransform());
		processor.getRenderState().textState.setTextOpen(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvalio.pdf.content.operator.ContentOperator#write(com.solvalio.pdf.objects.ContentStreamWriter)
	 */
	public void write(ContentStreamWriter writer)
	{
		writer.writeOperator("BT");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvalio.pdf.content.operator.GraphicsStateOperator#applyToState(com.solvalio.pdf.content.render.GraphicsState)
	 */
	public void applyToState(GraphicsState gs)
	{
		// Does the same reset on a GraphicsState so state snapshots agree with what apply does.
		gs.imageParams.setMatrix(new AffineTransform());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.pdf.content.operator.ContentOperator#copy()
	 */
	public ContentOperator copy()
	{
		return new BeginTextOperator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.pdf.content.operator.ContentOperator#getOperatorName()
	 */
	public String getOperatorName()
	{
		return "BT";
	}

	/**
	 * BT has no operands, so negating it leaves it unchanged.
	 */
	@Override
	public void negate()
	{ // Nothing to negate
	}

}

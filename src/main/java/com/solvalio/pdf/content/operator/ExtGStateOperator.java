/*
 * Wraps a named extended graphics state as the list of operators it stands for. apply runs each
 * operator against the processor in list order, and applyTo forwards only the ones that are
 * graphics-state operators. writeTo writes only the gs reference to the resource name, not the
 * operators.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;

import java.util.Vector;

/**
 * Applies the operators of a named extended graphics state resource.
 */
public class ExtGStateOperator implements GraphicsStateOperator {
	private String resourceName;
	private Vector<ContentOperator> operators;
	
	public ExtGStateOperator(String resourceName, Vector<ContentOperator> operators) {
		this.resourceName = resourceName;
		this.operators = operators;
	}
	
	@Override
	public void apply(ContentProcessor processor) {
		for (int i = 0; i < operators.size(); i++) {
			operators.get(i).apply(processor);
		}
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.writeNameOperator("gs", new PdfName(resourceName)); //$NON-NLS-1$
	}

	@Override
	public ContentOperator copy() {
		// The copy shares the same Vector, so changes made through getOperators show in both.
		return new ExtGStateOperator(resourceName, operators);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		for (int i = 0; i < operators.size(); i++) {
			if (operators.get(i) instanceof GraphicsStateOperator) {
				((GraphicsStateOperator)operators.get(i)).applyTo(graphicsState);
			}
		}
	}

	@Override
	public String getName() {
		return "gs"; //$NON-NLS-1$
	}

	public String getResourceName() {
		return resourceName;
	}

	public Vector<ContentOperator> getOperators() {
		return operators;
	}
}

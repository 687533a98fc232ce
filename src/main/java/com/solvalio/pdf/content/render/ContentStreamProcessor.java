/*
 * Walks a list of content operators in order, keeping a current GraphicsState and a stack for save
 * and restore. For each operator it calls beforeOperator, applies any state change, and dispatches
 * by type to popState, pushState, processPaint, processShading or processOther, then calls
 * afterOperator. Subclasses supply processPaint and processShading and may override the hooks.
 */
package com.solvalio.pdf.content.render;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.GraphicsStateOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.TextArrayOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Stack;

public abstract class ContentStreamProcessor {
	protected GraphicsState graphicsState = new GraphicsState();
	protected Stack<GraphicsState> graphicsStack = new Stack<GraphicsState>();

	public ContentStreamProcessor(Rectangle2D pageCrop) {
		// The page crop rectangle becomes the starting clip.
		graphicsState.clip = new GeneralPath(pageCrop);
	}

	/**
	 * Constructor with a specified initial clip.
	 * 
	 * @param clip
	 */
	protected ContentStreamProcessor(Shape clip) {
		graphicsState.clip = clip;
	}

	/**
	 * Keeps gs itself, rather than a copy, as the current state.
	 */
	public ContentStreamProcessor(GraphicsState gs) {
		graphicsState = gs;
	}

	protected void processOperators(List<ContentOperator> operators) throws PDFException {
		for (int i = 0; i < operators.size(); i++) {
			ContentOperator thisOperator = operators.get(i);
			beforeOperator(thisOperator);
			// Certain operators change the graphics state, apply these to the graphics state if the operator represents a state change.
			if (thisOperator instanceof GraphicsStateOperator) {
				((GraphicsStateOperator) thisOperator).applyTo(graphicsState);
			}

			// Restore the state (pop)
			if (thisOperator instanceof RestoreStateOperator) {
				// The else-if chain sends each operator to exactly one branch; a state operator
				// that matches none of them still reaches processOther.
				popState();
			}
			// Save the state (push)
			else if (thisOperator instanceof SaveStateOperator) {
				pushState();
			}
			else if (thisOperator instanceof ConditionalOperator) {
				processPaint((ConditionalOperator) thisOperator);
				// After painting, a text operator receives the current imageParams object when
				// that object has a font set.
				if (thisOperator instanceof TextContent && graphicsState.imageParams.font != null)
					((TextContent)thisOperator).setState(graphicsState.imageParams);
			}
			else if (thisOperator instanceof XObjectOperator) {
				processShading((XObjectOperator) thisOperator);
				
			}
			// Parse any other operators that are left
			else {
				processOther(thisOperator);
			}
			afterOperator(thisOperator);
		}
	}

	protected void afterOperator(ContentOperator thisOperator) {
	}

	protected void beforeOperator(ContentOperator thisOperator) throws PDFException {
	}

	protected void processOther(ContentOperator thisOperator) throws PDFException {
	}

	protected abstract void processPaint(ConditionalOperator thisOperator) throws PDFException;

	protected abstract void processShading(XObjectOperator thisOperator) throws PDFException;

	protected void popState() {
		// A restore with an empty stack is ignored, and the current state stays in place.
		if (!graphicsStack.isEmpty()) {
			graphicsState = graphicsStack.pop();
		}
	}

	protected void pushState() {
		// A copy is pushed so that later changes to the current state do not reach the saved one,
		// within the limits of GraphicsState.copy.
		graphicsStack.push(graphicsState.copy());
	}

	/**
	 * Returns false at the first PdfString element, and true for an empty array or one holding no
	 * strings.
	 */
	protected boolean hasNoSpecialItems(TextArrayOperator tp2) {
		boolean bBasic = true;
		{
			PdfArray txtA = tp2.getTextArray();
			for (int i = 0; i < txtA.size(); i++) {
				if (txtA.get(i) instanceof PdfString) {
					return false;
				}
			}
		}

		return bBasic;
	}
}

/*
 * Holds transfer functions for a graphics state, normalised to exactly four. It tells the
 * processor to use them or, when all four are identity functions, to use none.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.function.IdentityFunction;
import com.solvalio.rb.function.PDFFunction;

public class TransferFunctionOperator implements GraphicsStateOperator {
	private String name;
	private PDFFunction[] functions;
	private boolean identity;

	public TransferFunctionOperator(String name, PDFFunction[] functions) {
		this.name = name;
		// A non-null array needs at least one entry. Four are kept as given, more are cut to the
		// first four, and fewer repeat the first, so [f, g] becomes [f, f, f, f].
		if (functions != null) {
			if (functions.length == 4) {
				this.functions = functions;
			} else {
				if (functions.length > 4) {
					this.functions = new PDFFunction[4];
					System.arraycopy(functions, 0, this.functions, 0, 4);
				} else {
					this.functions = new PDFFunction[] { functions[0], functions[0], functions[0], functions[0] };
				}
			}
			
			identity = this.functions[0] instanceof IdentityFunction && this.functions[1] instanceof IdentityFunction
					&& this.functions[2] instanceof IdentityFunction && this.functions[3] instanceof IdentityFunction;
		} else {
			// A null array counts as identity, so apply clears the functions and
			// hasTransferFunctions returns false.
			identity = true;
		}
	}

	@Override
	public void apply(ContentProcessor processor) {
		if (identity) {
			processor.setTransferFunctions((PDFFunction[])null);
		} else {
			processor.setTransferFunctions(functions);
		}
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
	}
	
	@Override
	public ContentOperator copy() {
		return new TransferFunctionOperator(name, functions);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public boolean hasTransferFunctions() {
		if (functions == null || identity) {
			return false;
		}
		
		return true;
	}
	
	public PDFFunction[] getTransferFunctions() {
		return functions;
	}
	
	@Override
	public void applyTo(GraphicsState graphicsState) {
		// Only the names TR and TR2 are recorded, in fillBlend and strokeBlend; any other name
		// leaves the graphics state unchanged.
		if (StringUtil.isEqual(name, "TR")) { //$NON-NLS-1$
			graphicsState.fillBlend = this;
		} else if (StringUtil.isEqual(name, "TR2")) { //$NON-NLS-1$
			graphicsState.strokeBlend = this;
		}
		
	}
}

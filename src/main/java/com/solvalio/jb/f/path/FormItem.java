/*
 * Extends the form-object render element with a caller-supplied list of marked-content operators,
 * which getEntries returns unchanged; a PDFException from the superclass constructor aborts
 * construction.
 */
package com.solvalio.jb.f.path;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.GraphicsState;

import java.util.List;
import java.util.Vector;

public class FormItem extends FormXObject implements ItemListSource {

	private List<MarkedContentOperator> entries;

	public FormItem(XObjectOperator op, GraphicsState graphicsState,
			RenderContext pdfDocSpecifics, List<ContentOperator> items,
			Vector<AbstractRenderObject> result, ProcessDocument doc, 
			ChangeListener2 flowOptions, List<MarkedContentOperator> entries) throws PDFException {
		
		super(op, graphicsState, pdfDocSpecifics, items, result, doc, flowOptions);
		// The entries are kept only after the superclass constructor succeeds, and the list is
		// stored by reference.
		this.entries = entries;
		
	}

	@Override
	public List<MarkedContentOperator> getEntries() {
		return entries;
	}
	
	

}

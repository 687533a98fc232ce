package com.solvalio.pdfua.fonts;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.DepthFirstIterator;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.annotations.ShapeIterator;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ResourceHandler;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * Abstract Matterhorn Fonts checkpoints.
 *
 */
public abstract class FontCheck extends Check implements ResourceHandler, ComplianceCheck{
	
	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public String getCheckpointName() {
		return "Matterhorn Checkpoint 31: Fonts";
	}
	
	/**
	 * Report a failure.
	 * @param failure
	 * @param field
	 */
	protected void report(String failure, FormFieldAnnotation field) {
		// Ordinary failures are reported with fixOnly false.
		report (failure, field, false);
	}
	
	/**
	 * Report a failure to the field's options.
	 * @param failure
	 * @param field
	 * @param fixOnly
	 */
	protected void report(String failure, FormFieldAnnotation field, boolean fixOnly) {
		PageInfo pi = createFailure(failure, field, fixOnly);
		// Failures accumulate on the field's options list; nothing is removed, so running a check
		// twice adds duplicates.
		field.getOptions().addResult(pi);
	}
	
	/**
	 * Create an instance of PageInfo with the rectangle, and description.
	 * @param failure
	 * @param field
	 * @param fixOnly
	 * @return the failure item
	 */
	protected PageInfo createFailure(String failure, FormFieldAnnotation field, boolean fixOnly) {
		// The item carries both the page bounds and the field bounds so the failure can be located
		// on its page.
		return new RectangleItem(getCheckpointName(), failure, field.getPageInfo().getPageNumber(),
				field.getBounds(), fixOnly, this);
	}
	
	@Override
	public boolean check(DocumentProvider dp) {
		// Enabled only for the one check that is the document's current model.
		return this.equals(dp.getModel());
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Walks the painted content of the node's page and checks each FormFieldAnnotation found.
	 * @throws ConformanceException 
	 * @throws PDFException 
	 */
	@Override
	public void visit(AnnotationNode node) throws PDFException, ConformanceException {
		// Painted items are collected into shapes first so the iterator sees content in the page's
		// own structure.
		List paintedElements = node.getPageInfo().page.getContents(true);

		Vector shapes = new ContentCollector((PdfPage)node.getPageInfo().page, null).collect(paintedElements);
		
		ShapeIterator shapeIterator = new ShapeIterator(shapes, node);
		
		
		// The iterator is wrapped as an Iterable because DepthFirstIterator takes one; it hands
		// out the same ShapeIterator each time, so it can only be walked once.
		DepthFirstIterator contentTree = new DepthFirstIterator(new Iterable<Element2>() {

			@Override
			public Iterator<Element2> iterator() {
				return shapeIterator;
			}
		});
		
		while (contentTree.hasNext()) {
			Element2 element = contentTree.next();
			
			// Only form field annotations are checked; every other element in the tree is passed
			// over.
			if (element instanceof FormFieldAnnotation) {
				FormFieldAnnotation field = (FormFieldAnnotation)element;
				check(field);
			}
		}
	}
	
	/**
	 * Evaluate the font used by a FormFieldAnnotation.
	 * @param field
	 * @throws ConformanceException 
	 * @throws PDFException 
	 */
	protected abstract void check(FormFieldAnnotation field) throws ConformanceException, PDFException;
}

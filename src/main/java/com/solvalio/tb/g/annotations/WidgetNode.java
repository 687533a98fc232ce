/*
 * Node for a single page annotation. On construction it may generate a missing appearance. Its
 * iterator exposes the appearance's collected shapes as a PageAnnotationNode, followed by a
 * flushable node that rewrites the appearance stream on flush if onChange has marked this node
 * dirty. Without an appearance form it has no children.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WidgetNode extends AnnotatedNodeBase implements Element2, ChangeListener2 {
	private PdfAnnotation widget;
	/**
	 * Appearance form read from the annotation and read again after regeneration; null leaves this
	 * node without children.
	 */
	private FormXObject appearance;
	private boolean dirty;
	
	public WidgetNode(AnnotationNode parent, PdfAnnotation widget) {
		super(parent);
		this.widget = widget;
		this.appearance = widget.getAppearanceForm();
		
		try {
			PdfDictionary dict = widget.getAppearanceDictionary();
			// Regeneration is attempted only when the form or the appearance dictionary is missing
			// and the parent reports itself dirty.
			if ((appearance == null || dict == null)) {
				if (parent.isDirty()) {
					// A FormField is rebuilt only when it is also a FieldWidget, and other
					// FormFields keep their missing appearance; a non-field annotation has one
					// generated with NeedsAppearance switched on just for that call.
					if (widget instanceof FormField) {
						FormField f = (FormField)widget;
						if (widget instanceof FieldWidget) {
							f.rebuildAppearance();
						}
					} else {
						widget.setNeedsAppearance(true);
						widget.generateAppearance();
						widget.setNeedsAppearance(false);
					}
					
					appearance = widget.getAppearanceForm();
				}
			}
		} catch (PDFException e) {
			// A failure is logged, and the node keeps whatever appearance it had, which may be
			// none.
			LicenseValidator.logThrowable(e);
		}
	}
	
	public PdfAnnotation getWidget() {
		return widget;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		if (appearance != null) {
			List<Element2> list = new ArrayList<Element2>();

			ContentCollector collector = new ContentCollector((PdfPage)getPageInfo().page, this);
			try {
				Vector<AbstractRenderObject> shapes = collector.collect(appearance.getOperators());
				// The shapes go into a PageAnnotationNode using the appearance's own resources,
				// placed before the flushable node.
				list.add(new PageAnnotationNode(shapes, WidgetNode.this, appearance.getResources()));
				list.add(new FlushableNode() {
					@Override
					public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
						visitor.visit(this);
					}
	
					@Override
					public Iterator<Element2> iterator() {
						return Element2.EMPTY;
					}
	
					@Override
					public void flush() throws PDFException {
						// dirty becomes true only through onChange, so an unedited appearance is
						// never rewritten.
						if (dirty) {
							WidgetNode.this.commitAppearance();
						}
					}
				});
				
				return list.iterator();
			} catch (PDFException e) {
			}
		} 
		
		// Reached when there is no appearance or when collecting its operators failed.
		return Element2.EMPTY;
	}
	
	@Override
	public void onChange(AbstractRenderObject obj, boolean isMaster) {
		this.dirty = true;
	}

	// Rewrites the appearance stream from its current operators
	public void commitAppearance() throws PDFException {
		ContentStreamWriter csw = new ContentStreamWriter();
        // Operators are serialized in list order, so the new stream replays them in the same
        // sequence.
        for(int i = 0; i < appearance.getOperators().size(); i++) {
			ContentOperator co = appearance.getOperators().get(i);
			co.writeTo(csw);
        }
		
		// The appearance's dictionary is cast to a stream, and its data is replaced in place with
		// the written bytes.
		PdfStream str = (PdfStream) appearance.getDictionary();
		str.setData(csw.getRawBytes());
	}
}

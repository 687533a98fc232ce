/*
 * Walks a document's content once and calls applyDefaultRgb on each colour whose resolved colour
 * model reports exactly 5 components. convertToCmyk runs a ContentProcessor over the stored
 * Context2 with this object as content source and as the only template, and check registers it
 * with the visitor as operator, stroke, clip and fill handler. Form-field text and image paths are
 * handled once per stroke and once per fill, while links and appearances are handled once. No
 * layers, marks or extra processing steps are supplied, and no exception is caught here, so
 * failures from applyDefaultRgb propagate to the caller of convertToCmyk.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.pdf.PDFException;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ImageColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.PathColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ShadingColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.TextColorSpace;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ContentProcessor;
import com.solvalio.tb.parser.ContentSource;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RgbToCmykConverter implements ContentSource, Visitable, FillHandler, ClipHandler, StrokeHandler, OperatorVisitor {

	/**
	 * Document whose content is walked; it is handed to each ContentProcessor that convertToCmyk
	 * builds.
	 */
	private Context2 document;


	public RgbToCmykConverter(Context2 document) {
		this.document = document;
	}


	@Override
	public void setMarks(List<Notifiable> marks) {
		// Not Implemented
	}


	/**
	 * A new processor is built on every call, so repeated calls repeat the whole walk.
	 */
	public void convertToCmyk() throws PDFException, ConformanceException {
		new ContentProcessor(document, this, null).runProcessing();
	}


	@Override
	public List<? extends Visitable> getTemplates() {
		// This converter is the only template, returned in a newly built list each time.
		List<Visitable> list = new ArrayList<Visitable>();
		list.add(this);
		return list;
	}


	@Override
	public List<? extends Subscriber> getLayers() {
		return Collections.emptyList();
	}


	@Override
	public List<? extends Notifiable> getMarks() {
		return Collections.emptyList();
	}


	@Override
	public Collection<? extends ConversionStep> getProcessors() {
		return Collections.emptyList();
	}


	@Override
	public void check(Visitor visitor) {
		// Each cast picks a different visitor overload, so the same object is registered under
		// four roles.
		visitor.visit((OperatorVisitor)this);
		visitor.visit((StrokeHandler)this);
		visitor.visit((ClipHandler)this);
		visitor.visit((FillHandler)this);
	}


	@Override
	public void visit(FormFieldAnnotation formField) throws ConformanceException, PDFException {
		TextElement field = formField.getField();
		// Stroke and fill colours are tested independently; a field using both gets two calls,
		// stroke first.
		if (field.hasStroke()) {
			processPage(true, formField);
		}
		if (field.hasFill()) {
			processPage(false, formField);
		}
	}


	private void processPage(boolean stroke, FormFieldAnnotation formField) throws PDFException, ConformanceException {
		// The stroke flag selects which of the text's two colours the wrapper reads.
		TextColorSpace textColorSpace = new TextColorSpace(formField, stroke);
		ColorModelBase cs = textColorSpace.getColorSpace();
		// A null model or any count other than 5 leaves the colour unchanged.
		if (cs != null && cs.componentCount() == 5) {
			textColorSpace.applyDefaultRgb();
		}
	}
	

	@Override
	public void visit(ImageAnnotation imageAnnotation) throws ConformanceException, PDFException {
		PathElement image = imageAnnotation.getImage();
		if (image.hasStroke()) {
			processAnnotation(image, true, imageAnnotation);
		}
		if (image.hasFill()) {
			processAnnotation(image, false, imageAnnotation);
		}
	}


	private void processAnnotation(PathElement image, boolean stroke, ImageAnnotation imageAnnotation) throws PDFException, ConformanceException {
		// Same test as processPage, applied to the image annotation's path colour for the given
		// stroke flag.
		PathColorSpace pathColorSpace = new PathColorSpace(imageAnnotation, stroke);
		ColorModelBase cs = pathColorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 5) {
			pathColorSpace.applyDefaultRgb();
		}
	}


	@Override
	public void check(LinkAnnotation link) throws ConformanceException, PDFException {
		// Links carry a single colour, so there is no stroke/fill split here.
		ImageColorSpace colorSpace = new ImageColorSpace(link);
		ColorModelBase cs = colorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 5) {
			colorSpace.applyDefaultRgb();
		}
	}


	@Override
	public void visit(AppearanceAnnotation appearance) throws ConformanceException, PDFException {
		// Appearance colours get the same 5-component test; an UnavailableColorSpaceException is
		// not caught here.
		ShadingColorSpace colorSpace = new ShadingColorSpace(appearance);
		ColorModelBase cs = colorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 5) {
			colorSpace.applyDefaultRgb();
		}
	}
	

}

/*
 * Walks a document's content once and calls reprocess on each colour whose resolved colour model
 * reports exactly 9 components. convertToRgb builds a ContentProcessor over the stored Context2
 * with this object as its content source, getTemplates offers this object as the only template,
 * and check hands it to the visitor under its four handler roles. Form-field text and image paths
 * are tested separately for stroke and fill colour, while links and appearances are tested once
 * each. No layers, marks or extra conversion steps are supplied, so the callbacks below are the
 * only work done.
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
import com.solvalio.tb.parser.PdfaDocument.UnavailableColorSpaceException;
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

public class CmykToRgbConverter implements ContentSource, Visitable, FillHandler, ClipHandler, StrokeHandler,
		OperatorVisitor {

	/**
	 * Document whose content is walked; it is passed to each ContentProcessor built in
	 * convertToRgb.
	 */
	private Context2 document;


	public CmykToRgbConverter(Context2 document) {
		this.document = document;
	}


	/**
	 * Each call builds a new ContentProcessor, so calling this twice walks the content twice.
	 */
	public void convertToRgb() throws PDFException, ConformanceException {
		new ContentProcessor(document, this, null).runProcessing();
	}
	

	@Override
	public List<? extends Visitable> getTemplates() {
		// A new list is built on each call, and it holds only this object, so the processor's sole
		// template is this converter.
		List<Visitable> list = new ArrayList<Visitable>();
		list.add(this);
		return list;
	}


	@Override
	public List<? extends Subscriber> getLayers() {
		return Collections.emptyList();
	}


	/**
	 * Marks are discarded; getMarks returns an empty list whatever is passed here.
	 */
	@Override
	public void setMarks(List<Notifiable> marks) {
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
		// The casts select the visitor overload for each interface, so one object is registered
		// four times under different roles.
		visitor.visit((OperatorVisitor)this);
		visitor.visit((StrokeHandler)this);
		visitor.visit((ClipHandler)this);
		visitor.visit((FillHandler)this);
	}


	@Override
	public void visit(FormFieldAnnotation formField) throws ConformanceException, PDFException {
		TextElement field = formField.getField();
		// Stroke and fill are tested independently, so a field with both is processed twice,
		// stroke colour first.
		if (field.hasStroke()) {
			processPage(true, formField);
		}
		if (field.hasFill()) {
			processPage(false, formField);
		}
	}


	private void processPage(boolean stroke, FormFieldAnnotation formField) throws PDFException, ConformanceException {
		// The boolean selects the stroke colour (true) or the fill colour (false) of the field's
		// text.
		TextColorSpace colorSpace = new TextColorSpace(formField, stroke);
		ColorModelBase cs = colorSpace.getColorSpace();
		// A null model leaves the colour untouched, and so does any component count other than 9.
		if (cs != null && cs.componentCount() == 9) {
			colorSpace.reprocess();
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
		// Same test as processPage, but the colour is read from the image annotation's path using
		// the stroke flag.
		PathColorSpace colorSpace = new PathColorSpace(imageAnnotation, stroke);
		ColorModelBase cs = colorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 9) {
			colorSpace.reprocess();
		}
	}


	@Override
	public void check(LinkAnnotation link) throws ConformanceException, PDFException {
		// A link carries one colour with no stroke or fill split, so it is tested once.
		ImageColorSpace colorSpace = new ImageColorSpace(link);
		ColorModelBase cs = colorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 9) {
			colorSpace.reprocess();
		}
	}


	@Override
	public void visit(AppearanceAnnotation appearance) throws ConformanceException, PDFException {
		ShadingColorSpace colorSpace = new ShadingColorSpace(appearance);
		ColorModelBase cs = colorSpace.getColorSpace();
		if (cs != null && cs.componentCount() == 9) {
			// Only this handler catches UnavailableColorSpaceException, wrapping it so the method
			// still throws only the ConformanceException or PDFException it declares.
			try {
				colorSpace.reprocess();
			} catch (UnavailableColorSpaceException e) {
				throw new ConformanceException(e);
			}
		}
	}
	

}

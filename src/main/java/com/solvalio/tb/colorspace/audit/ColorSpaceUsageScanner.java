/*
 * Walks page content through a Visitor and publishes a ColorSpaceUsage event for every painted
 * object whose colour model resolves to non-null. Text and path elements yield one event per
 * painted side, stroke first and then fill. Images and shadings yield one event each. Each event
 * carries its ObjectColorSpace adapter, so a listener can later query the object or change its
 * colour space. Events are dispatched from inside the visit calls to listeners added through
 * addListener.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.colorspace.audit.issue.ColorSpaceUsage;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ImageColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ObjectColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.PathColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ShadingColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.TextColorSpace;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;

public class ColorSpaceUsageScanner implements FillHandler, ClipHandler, StrokeHandler, OperatorVisitor, Subscriber {
	/**
	 * Listener registry that every usage event is dispatched through.
	 */
	private ListenerList issues = new ListenerList();

	@Override
	public void check(Visitor visitor) {
		// The casts choose which visit overload registers this object for each handler role.
		visitor.visit((FillHandler) this);
		visitor.visit((ClipHandler) this);
		visitor.visit((StrokeHandler) this);
		visitor.visit((OperatorVisitor) this);

	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException, PDFException {
		final TextElement text = annotation.getField();
		// A text that is both stroked and filled produces two events, each with its own
		// TextColorSpace.
		if (text.hasStroke()) {
			addTextIssue(true, annotation);
		}
		if (text.hasFill()) {
			addTextIssue(false, annotation);
		}
	}

	/**
	 * The model is captured when the event is built. getMessage reads its name only when it is
	 * called.
	 */
	private void addTextIssue(boolean stroke, FormFieldAnnotation annotation) throws PDFException, ConformanceException {
		final TextColorSpace textSpace = new TextColorSpace(annotation, stroke);
		final ColorModelBase colorSpace = textSpace.getColorSpace();
		// A null model means nothing could be resolved, and no event is raised.
		if (colorSpace != null) {
			addIssue(new ColorSpaceUsage() {

				@Override
				public String getMessage() {
					return "Text object uses " + colorSpace.getName() + " based color space.";
				}

				@Override
				public ObjectColorSpace getObject() {
					return textSpace;
				}
			});

		}
	}

	/**
	 * The declared exceptions let a listener failure during dispatch surface from the visit call.
	 */
	private void addIssue(ColorSpaceUsage issue) throws PDFException, ConformanceException {
		issues.dispatch(issue);
	}

	@Override
	public void visit(ImageAnnotation annotation) throws ConformanceException, PDFException {
		final PathElement path = annotation.getImage();
		// As for text, stroke and fill are checked separately, so both can be reported for one
		// path.
		if (path.hasStroke()) {
			addPathIssue(path, true, annotation);
		}
		if (path.hasFill()) {
			addPathIssue(path, false, annotation);
		}
	}

	private void addPathIssue(final PathElement path, boolean stroke, ImageAnnotation annotation) throws PDFException, ConformanceException {
		final PathColorSpace pathSpace = new PathColorSpace(annotation, stroke);
		final ColorModelBase colorSpace = pathSpace.getColorSpace();
		if (colorSpace != null) {
			addIssue(new ColorSpaceUsage() {

				@Override
				public String getMessage() {
					return "Path object uses " + colorSpace.getName() + " based color space.";
				}

				@Override
				public ObjectColorSpace getObject() {
					return pathSpace;
				}
			});

		}
	}

	@Override
	public void check(LinkAnnotation annotation) throws ConformanceException, PDFException {
		// Images have no stroke or fill split, so one adapter covers the whole image.
		final ImageColorSpace imageSpace = new ImageColorSpace(annotation);
		final ColorModelBase colorSpace = imageSpace.getColorSpace();
		if (colorSpace != null) {
			addIssue(new ColorSpaceUsage() {

				@Override
				public String getMessage() {
					return "Image object uses " + colorSpace.getName() + " based color space.";
				}

				@Override
				public ObjectColorSpace getObject() {
					return imageSpace;
				}
			});

		}
	}

	@Override
	public void visit(AppearanceAnnotation annotation) throws ConformanceException, PDFException {
		// ShadingColorSpace throws ClassCastException if the annotation's current operation is not
		// a shading operator.
		final ShadingColorSpace shadingSpace = new ShadingColorSpace(annotation);
		final ColorModelBase colorSpace = shadingSpace.getColorSpace();
		if (colorSpace != null) {
			addIssue(new ColorSpaceUsage() {

				@Override
				public String getMessage() {
					return "Shading uses " + colorSpace.getName() + " based color space.";
				}

				@Override
				public ObjectColorSpace getObject() {
					return shadingSpace;
				}
			});

		}
	}

	@Override
	public void addListener(Notifiable listener) {
		issues.addListener(listener);
	}

	@Override
	public void removeListener(Notifiable listener) {
		issues.removeListener(listener);
	}

	@Override
	public Class<? extends Event2> getEventType() {
		return ColorSpaceUsage.class;
	}

}

/*
 * Inspects each annotation's graphics state for four transparency features. These are a soft mask
 * that holds a mask, fill alpha below 1, stroke alpha below 1, and a blend mode other than Normal.
 * Every annotation kind funnels its state into one reporting method, which dispatches a separate
 * TransparencyPageEvent for each feature found. Each event carries only the annotation context, so
 * a listener learns which annotation was affected but not which feature.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.TransparencyPageEvent;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;
import com.solvalio.tb.visitor.node.TextHandler;
import com.solvalio.tb.visit.OperatorVisitor;

public class TransparencyCheckCollector implements Subscriber, StrokeHandler, OperatorVisitor, ClipHandler, FillHandler, TextHandler, Visitable {

	/**
	 * Listeners get events synchronously while the annotation is visited; with none added,
	 * findings are dropped.
	 */
	private ListenerList listeners = new ListenerList();
		
	@Override
	public void visit(ImageAnnotation image) throws ConformanceException, PDFException {
		reportGraphicIssues(image, image.getImage().getState());
	}
	
	@Override
	public void visit(FormFieldAnnotation field) throws ConformanceException, PDFException {
		reportGraphicIssues(field, field.getField().getState());
	}
	
	@Override
	public void check(LinkAnnotation link) throws ConformanceException, PDFException {
		reportGraphicIssues(link, link.getText().getState());
	}
	
	@Override
	public void visit(SignatureAnnotation signature) throws PDFException, ConformanceException {
		reportGraphicIssues(signature, signature.getResource().getState());
	}
	
	@Override
	public void visit(AppearanceAnnotation appearance) throws ConformanceException, PDFException {
		reportGraphicIssues(appearance, appearance.getAppearance().getState());
	}
		
	/**
	 * Tests run in a fixed order: mask, fill alpha, stroke alpha, blend mode. Each hit dispatches
	 * its own event, so a state with fill alpha 0.5 and stroke alpha 0.5 yields two events for the
	 * same context.
	 */
	private void reportGraphicIssues(final AnnotationContext context, GraphicsState gState) throws PDFException, ConformanceException {
		if (hasMaskGroup(gState)) {
			listeners.dispatch(new TransparencyPageEvent() {
				@Override
				public AnnotationContext getPage() {
					return context;
				}
			});
		}
		
		if (hasFillAlpha(gState)) {
			listeners.dispatch(new TransparencyPageEvent() {
				@Override
				public AnnotationContext getPage() {
					return context;
				}
			});
		}
		
		if (hasStrokeAlpha(gState)) {
			listeners.dispatch(new TransparencyPageEvent() {
				@Override
				public AnnotationContext getPage() {
					return context;
				}
			});
		}
		
		if (hasBlendMode(gState)) {
			listeners.dispatch(new TransparencyPageEvent() {
				@Override
				public AnnotationContext getPage() {
					return context;
				}
			});
		}
	}
	
	/**
	 * A missing transparency group or a null blend mode counts as no blend mode. Only Normal
	 * passes, so Compatible is reported here although BlendModeChecker accepts it.
	 */
	private boolean hasBlendMode(GraphicsState gs) {
		if (gs.font != null && gs.font.getBlendMode() != null && !gs.font.getBlendMode().equals("Normal")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Alpha exactly 1 passes and 0.99 is reported; there is no rounding tolerance.
	 */
	private boolean hasStrokeAlpha(GraphicsState gs)  {
		if (gs.strokeAlpha != null && gs.strokeAlpha.getAlpha() < 1) {
			return true;
		}
		
		return false;
	}
	
	private boolean hasFillAlpha(GraphicsState gs)  {
		if (gs.fillAlpha != null && gs.fillAlpha.getAlpha() < 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A soft mask object with no mask inside is treated as no soft mask.
	 */
	private boolean hasMaskGroup(GraphicsState gs) {
		if (gs.softMask != null && gs.softMask.getMask() != null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void check(Visitor visitor) {
		// Registers itself for text, clip, stroke, fill and operator visits, in that order.
		visitor.visit((TextHandler)this);
		visitor.visit((ClipHandler)this);
		visitor.visit((StrokeHandler)this);
		visitor.visit((FillHandler)this);
		visitor.visit((OperatorVisitor)this);
	}

	@Override
	public void addListener(Notifiable listener)  {
		listeners.addListener(listener);
	}

	@Override
	public void removeListener(Notifiable listener) {
		listeners.removeListener(listener);
	}

	@Override
	public Class<TransparencyPageEvent> getEventType() {
		return TransparencyPageEvent.class;
	}
}

/*
 * Checks the blend mode held in each annotation's graphics state. It raises a ColorSpaceEvent for
 * any mode BlendState does not support, except Compatible. Each annotation kind supplies its state
 * from its own content object, and all kinds share one reporting path. The event carries the blend
 * mode text, the context's options as its element, and the page number, and it reaches listeners
 * in the order they were added.
 */
package com.solvalio.tb.k.d.c.transparency.rules;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.blend.BlendState;
import com.solvalio.pdf.content.operator.TransparencyGroup;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events.ColorSpaceEvent;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.event.Notifiable;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.visitor.Visitable;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;
import com.solvalio.tb.visitor.node.TextHandler;
import com.solvalio.tb.visit.OperatorVisitor;

public class BlendModeChecker implements StrokeHandler, OperatorVisitor, ClipHandler, FillHandler, TextHandler, Visitable, Subscriber {

	/**
	 * With no listeners added, an invalid blend mode is still detected but dispatching it has no
	 * effect.
	 */
	private ListenerList listeners = new ListenerList();
		
	@Override
	public void visit(ImageAnnotation image) throws ConformanceException, PDFException {
		reportBlendMode(image, image.getImage().getState());
	}
	
	@Override
	public void visit(FormFieldAnnotation field) throws ConformanceException, PDFException {
		reportBlendMode(field, field.getField().getState());
	}
	
	@Override
	public void check(LinkAnnotation link) throws ConformanceException, PDFException {
		reportBlendMode(link, link.getText().getState());
	}
	
	@Override
	public void visit(SignatureAnnotation signature) throws PDFException, ConformanceException {
		reportBlendMode(signature, signature.getResource().getState());
	}
	
	@Override
	public void visit(AppearanceAnnotation appearance) throws ConformanceException, PDFException {
		reportBlendMode(appearance, appearance.getAppearance().getState());
	}
		
	/**
	 * When the state's font field holds no transparency group, there is no blend mode to check and
	 * no event is raised.
	 */
	private void reportBlendMode(final AnnotationContext context, GraphicsState gState) throws PDFException, ConformanceException {		
		TransparencyGroup tGroup = gState.font;
		if (tGroup != null) {
			// Declared final so the anonymous event can return it after this method ends.
			final String blendMode = tGroup.getBlendMode();
			if (!isAllowedBlendMode(blendMode)) {
				listeners.dispatch(new ColorSpaceEvent() {
					@Override
					public String getText() {
						return blendMode;
					}

					@Override
					public ErrorHandler getElement() {
						// The event reads options and page number only when a listener asks for
						// them, so they reflect the context at that moment.
						return context.getOptions();
					}

					@Override
					public int getPageIndex() {
						return context.getPageInfo().getPageNumber();
					}
				});
			}
		}		
	}
	
	/**
	 * Compatible is accepted even when BlendState does not support it; every other unsupported
	 * name fails.
	 */
	private boolean isAllowedBlendMode(String blendMode) {
		if (!BlendState.isBlendModeSupported(blendMode) && !blendMode.equals("Compatible")) {
			return false;
		}

		return true;
	}
	
	/**
	 * Registers itself for text, clip, stroke, fill and operator visits, in that order.
	 */
	@Override
	public void check(Visitor visitor) {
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
	public Class<ColorSpaceEvent> getEventType() {
		return ColorSpaceEvent.class;
	}
}

/*
 * Declares one visit overload per element type. Each element's accept passes itself, and the
 * compiler picks the matching overload, as CanvasContext does. Page, node, annotation and
 * object-walk types each have their own method. All overloads may throw PDFException; all except
 * the PageAnnotationNode and FlushableNode ones may also throw ConformanceException.
 */
package com.solvalio.tb.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.annotations.FlushableNode;
import com.solvalio.tb.g.annotations.PageAnnotationNode;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.g.annotations2.SignatureAnnotation;
import com.solvalio.tb.g.annotations2.WidgetGroup;
import com.solvalio.tb.g.nodes.ListNode;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.g.nodes.SimpleNode;
import com.solvalio.tb.g.nodes.TerminalNode;
import com.solvalio.tb.g.nodes.ValueNode;
import com.solvalio.tb.g.visit.DictionaryNode;
import com.solvalio.tb.g.visit.ScalarNode;
import com.solvalio.tb.g.visit.StreamNode;
import com.solvalio.tb.parser.ConformanceException;

public interface ElementVisitor {

	/**
	 * Reached from CanvasContext.accept with the page-level context itself.
	 */
	void visit(CanvasContext page) throws PDFException, ConformanceException;

	void visit(SimpleNode simpleNode) throws PDFException, ConformanceException;

	void visit(TerminalNode terminalNode) throws PDFException, ConformanceException;

	void visit(ListNode listNode) throws PDFException, ConformanceException;

	void visit(ValueNode valueNode) throws PDFException, ConformanceException;

	void visit(AnnotationNode annotationNode) throws PDFException, ConformanceException;

	void visit(WidgetNode widgetObserver) throws PDFException, ConformanceException;

	/**
	 * Declares only PDFException, so an implementation cannot throw ConformanceException from
	 * here.
	 */
	void visit(PageAnnotationNode pageAnnotationObserver) throws PDFException;

	void visit(ScalarNode scalarObserver) throws PDFException, ConformanceException;

	void visit(DictionaryNode resourceObserver) throws PDFException, ConformanceException;

	void visit(StreamNode streamObserver) throws PDFException, ConformanceException;

	void visit(SignatureAnnotation signatureObserver) throws PDFException, ConformanceException;

	void visit(LinkAnnotation linkObserver) throws PDFException, ConformanceException;

	void visit(ImageAnnotation imageObserver) throws PDFException, ConformanceException;

	void visit(AppearanceAnnotation appearanceObserver) throws PDFException, ConformanceException;

	void visit(FormFieldAnnotation formFieldObserver) throws PDFException, ConformanceException;

	void visit(WidgetGroup formGroupObserver) throws PDFException, ConformanceException;

	/**
	 * RootNode is the first element that DefaultContext yields, ahead of CanvasContext.
	 */
	void visit(RootNode contentRootObserver) throws PDFException, ConformanceException;

	/**
	 * Like the PageAnnotationNode overload, this allows only PDFException.
	 */
	void visit(FlushableNode cache) throws PDFException;
}

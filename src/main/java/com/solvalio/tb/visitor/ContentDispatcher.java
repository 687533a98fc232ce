/*
 * Fans each visited node out to a list of handlers chosen by the node's type. Every visit overload
 * except the one for FlushableNode walks its own public list in insertion order and hands the node
 * to each entry. The lists start empty and are filled from outside, mainly by ElementCollector,
 * which files each handler into the list for its interface. Between calls the dispatcher holds
 * only these lists, so visiting the same node again reaches the same handlers. ContentScanner
 * extends this class and fires an event before three of the overloads delegate here.
 */
package com.solvalio.tb.visitor;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.content.ElementVisitor;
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
import com.solvalio.tb.visit.draw.AnnotationVisitor;
import com.solvalio.tb.visit.draw.ImageVisitor;
import com.solvalio.tb.visit.draw.ShapeVisitor;
import com.solvalio.tb.visit.draw.TextVisitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.DrawingHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.FormHandler;
import com.solvalio.tb.visitor.node.MarkHandler;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.tb.visitor.node.PathVisitor;
import com.solvalio.tb.visitor.node.ResourceHandler;
import com.solvalio.tb.visitor.node.ShapeHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;
import com.solvalio.tb.visitor.node.TextHandler;
import com.solvalio.tb.visit.OperatorVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor that passes each visited node to every handler registered
 * in the list kept for that node type.
 */
public class ContentDispatcher implements ElementVisitor {
     /**
      * Each list holds the handlers for one node type, and they are called in the order they were
      * added. ElementCollector appends to fifteen of the eighteen lists through its Visitor
      * overloads; it does not add to blendModes, stops or bitmaps. Because the lists are public,
      * any code holding the dispatcher can also add or remove entries directly.
      */
     public final List<TextVisitor> gradients;
     public final List<PageHandler> pageHandlers;
    public final List<AnnotationVisitor> patterns;

    public final List<ImageVisitor> blendModes;
    /**
     * This is the PathVisitor from the visit.draw package, written in full because the
     * visitor.node PathVisitor is imported for pathVisitors.
     */
    public final List<com.solvalio.tb.visit.draw.PathVisitor> stops;

    public final List<ShapeVisitor> bitmaps;
    public final List<ResourceHandler> resourceHandlers;
    public final List<FormHandler> formHandlers;

    public final List<ShapeHandler> shapeHandlers;

    public final List<DrawingHandler> drawingHandlers;

    public final List<MarkHandler> markHandlers;
    public final List<TextHandler> textHandlers;
    public final List<ClipHandler> clipHandlers;
    public final List<StrokeHandler> strokeHandlers;
    public final List<FillHandler> fillHandlers;

    public final List<OperatorVisitor> textStates;
    public final List<PathVisitor> pathVisitors;
    public final List<Handler> handlers;

    /**
     * Every list starts empty, so a visit on a fresh dispatcher returns without calling anything
     * until handlers are added.
     */
    public ContentDispatcher() {
        gradients = new ArrayList();
        pageHandlers = new ArrayList();
        patterns = new ArrayList();

        blendModes = new ArrayList();
        stops = new ArrayList();

        bitmaps = new ArrayList();

        resourceHandlers = new ArrayList();
        formHandlers = new ArrayList();
        shapeHandlers = new ArrayList();
        drawingHandlers = new ArrayList();
        markHandlers = new ArrayList();
        textHandlers = new ArrayList();
        clipHandlers = new ArrayList();
        strokeHandlers = new ArrayList();
        fillHandlers = new ArrayList();
        textStates = new ArrayList();
        pathVisitors = new ArrayList();
        handlers = new ArrayList();
    }

    /**
     * Handlers run one after another. If one throws, the exception propagates and the later
     * handlers in the list are not called for this node. A handler that adds to the list being
     * walked makes the ArrayList iterator throw ConcurrentModificationException.
     */
    @Override
    public void visit(RootNode node) throws PDFException, ConformanceException {
        for (TextVisitor visitor : gradients) {
            visitor.visit(node);
        }
    }

    @Override
    public void visit(CanvasContext context) throws PDFException, ConformanceException {
        for (PageHandler handler : pageHandlers) {
            handler.visit(context);
        }
    }

    /**
     * This overload declares no checked exceptions, so the AnnotationVisitor calls here cannot
     * throw any; the same holds for the ScalarNode and WidgetGroup overloads.
     */
    @Override
    public void visit(SimpleNode node) {
        for (AnnotationVisitor pattern : patterns) {
            pattern.visit(node);
        }
    }

    /**
     * ImageVisitor entries are reached through check rather than visit.
     */
    @Override
    public void visit(TerminalNode node) {
        for (ImageVisitor blendMode : blendModes) {
            blendMode.check(node);
        }
    }

    @Override
    public void visit(ListNode node) throws PDFException {
        for (com.solvalio.tb.visit.draw.PathVisitor stop : stops) {
            stop.visit(node);
        }
    }

    @Override
    public void visit(ValueNode node) throws PDFException {
        for (ShapeVisitor bitmap : bitmaps) {
            bitmap.visit(node);
        }
    }


    @Override
    public void visit(AnnotationNode node) throws PDFException, ConformanceException {
        for (ResourceHandler handler : resourceHandlers) {
            handler.visit(node);
        }
    }

    @Override
    public void visit(WidgetNode node) throws PDFException, ConformanceException {
        for (FormHandler handler : formHandlers) {
            handler.visit(node);
        }
    }

    @Override
    public void visit(ScalarNode node) {
        for (ShapeHandler shapeHandler : shapeHandlers) {
            shapeHandler.visit(node);
        }
    }


    @Override
    public void visit(DictionaryNode node) throws PDFException, ConformanceException {
        for (DrawingHandler handler : drawingHandlers) {
            handler.visit(node);
        }
    }


    @Override
    public void visit(StreamNode node) throws PDFException {
        for (MarkHandler handler : markHandlers) {
            handler.visit(node);
        }
    }

    @Override
    public void visit(SignatureAnnotation node) throws PDFException, ConformanceException {
        for (TextHandler handler : textHandlers) {
            handler.visit(node);
        }
    }

    /**
     * ClipHandler entries are likewise reached through check.
     */
    @Override
    public void visit(LinkAnnotation node) throws ConformanceException, PDFException {
        for (ClipHandler state : clipHandlers) {
            state.check(node);
        }
    }

    @Override
    public void visit(ImageAnnotation node) throws ConformanceException, PDFException {
        for (StrokeHandler strokeHandler : strokeHandlers) {
            strokeHandler.visit(node);
        }
    }

    @Override
    public void visit(AppearanceAnnotation node) throws ConformanceException, PDFException {
        for (FillHandler handler : fillHandlers) {
            handler.visit(node);
        }
    }

    @Override
    public void visit(FormFieldAnnotation node) throws ConformanceException, PDFException {
        for (OperatorVisitor state : textStates) {
            state.visit(node);
        }
    }

    @Override
    public void visit(WidgetGroup node) {
        for (PathVisitor visitor : pathVisitors) {
            visitor.visit(node);
        }
    }

    /**
     * No handler list is consulted here: the node itself is told to flush, and any PDFException
     * from flush reaches the caller.
     */
    @Override
    public void visit(FlushableNode node) throws PDFException {
        node.flush();
    }

    /**
     * Entries of the Handler list are called through check, and only PDFException can leave this
     * loop.
     */
    @Override
    public void visit(PageAnnotationNode node) throws PDFException {
        for (Handler handler : handlers) {
            handler.check(node);
        }
    }
}

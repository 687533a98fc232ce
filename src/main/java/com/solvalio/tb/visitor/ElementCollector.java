/*
 * Registers handlers with a ContentDispatcher by double dispatch. visitAll asks each Visitable to
 * check this collector, and the object's check method calls back the visit overload for its own
 * handler type. That overload appends the object to the matching public list of the dispatcher.
 * The collector keeps only the dispatcher reference, so repeated batches all land in the same
 * dispatcher.
 */
package com.solvalio.tb.visitor;

import com.solvalio.tb.visit.draw.AnnotationVisitor;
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

import java.util.List;

/**
 * Visits handlers and adds each one to the matching list of a
 * {@link ContentDispatcher}.
 */
public class ElementCollector implements Visitor {
    private ContentDispatcher handlers;

    public ElementCollector(ContentDispatcher handlers) {
        this.handlers = handlers;
    }

    /**
     * Nodes are checked in list order, and whatever they file keeps that order in the dispatcher's
     * lists. Nothing filters duplicates: a handler passed twice is added twice and then runs twice
     * per visited node. A null list or a null element throws NullPointerException.
     */
    public void visitAll(List<? extends Visitable> nodes) {
        for (Visitable visitable : nodes) {
            visitable.check(this);
        }
    }

    /**
     * Which overload runs is decided by the handler's check implementation, not here. An object
     * implementing several handler interfaces is filed only under those its check calls.
     */
    @Override
    public void visit(StrokeHandler node) {
        handlers.strokeHandlers.add(node);
    }

    @Override
    public void visit(OperatorVisitor state) {
        handlers.textStates.add(state);
    }

    @Override
    public void visit(ClipHandler state) {
        handlers.clipHandlers.add(state);
    }

    @Override
    public void visit(FillHandler node) {
        handlers.fillHandlers.add(node);
    }

    @Override
    public void visit(TextHandler node) {
        handlers.textHandlers.add(node);
    }

    @Override
    public void visit(PageHandler node) {
        handlers.pageHandlers.add(node);
    }

    @Override
    public void visit(FormHandler node) {
        handlers.formHandlers.add(node);
    }

    @Override
    public void visit(ResourceHandler node) {
        handlers.resourceHandlers.add(node);
    }

    @Override
    public void visit(ShapeHandler node) {
        handlers.shapeHandlers.add(node);
    }

    @Override
    public void visit(DrawingHandler node) {
        handlers.drawingHandlers.add(node);
    }

    @Override
    public void visit(MarkHandler node) {
        handlers.markHandlers.add(node);
    }

    @Override
    public void visit(PathVisitor node) {
        handlers.pathVisitors.add(node);
    }

    @Override
    public void visit(AnnotationVisitor state) {
        handlers.patterns.add(state);
    }

    @Override
    public void visit(TextVisitor state) {
        handlers.gradients.add(state);
    }

    @Override
    public void visit(Handler state) {
        handlers.handlers.add(state);
    }
}

/*
 * Declares one visit overload per handler interface, letting a handler's check method pick the
 * overload that matches its own type. ElementCollector implements it to file each handler into the
 * matching ContentDispatcher list.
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

/**
 * Visitor with one method per handler type. Implementations of
 * {@link Visitable} call the matching method from their check method.
 */
public interface Visitor {

    void visit(StrokeHandler visitor);

    void visit(OperatorVisitor visitor);

    void visit(ClipHandler visitor);

    void visit(FillHandler visitor);

    void visit(TextHandler visitor);

    void visit(Handler state);

    void visit(PageHandler visitor);

    void visit(FormHandler visitor);

    void visit(ResourceHandler visitor);

    void visit(ShapeHandler visitor);

    void visit(DrawingHandler visitor);

    void visit(MarkHandler visitor);

    /**
     * Takes the PathVisitor from the visitor.node package, whose entries receive WidgetGroup
     * nodes, not the one in visit.draw.
     */
    void visit(PathVisitor node);

    void visit(AnnotationVisitor node);

    void visit(TextVisitor node);
}

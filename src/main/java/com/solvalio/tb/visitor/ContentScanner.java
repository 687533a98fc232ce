/*
 * Extends the dispatcher so that visiting a RootNode, CanvasContext or AnnotationNode first passes
 * a new event to one of three slots and then runs the inherited handler loop. Each slot is an
 * anonymous subclass of the private Slot class that reports the event class it carries: PageEvent,
 * DocumentEvent2 or SaveEvent. Because the event goes out before super.visit, slot subscribers see
 * it before any registered handler gets the node.
 */
package com.solvalio.tb.visitor;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.nodes.RootNode;
import com.solvalio.tb.event.DocumentEvent2;
import com.solvalio.tb.event.Event2;
import com.solvalio.tb.event.PageEvent;
import com.solvalio.tb.event.SaveEvent;
import com.solvalio.tb.event.Subscriber;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.k.d.c.transparency.rules.ListenerList;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatcher that, before passing a root node, a canvas context or an
 * annotation node on to the registered handlers, adds an event to the
 * slot kept for that kind of node. The slots are returned by
 * {@link #getHandlers()}.
 */
public class ContentScanner extends ContentDispatcher {
    private Slot textSlot;
    private Slot imageSlot;
    private Slot formSlot;

    /**
     * The three slots are created once and kept for the scanner's life. getHandlers therefore
     * returns a new list on every call, but always with these same objects, in text, image, form
     * order.
     */
    public ContentScanner() {
        textSlot = new Slot() {
            @Override
            public Class<? extends Event2> getEventType() {
                return PageEvent.class;
            }
        };

        imageSlot = new Slot() {
            @Override
            public Class<? extends Event2> getEventType() {
                return DocumentEvent2.class;
            }
        };

        formSlot = new Slot() {
            @Override
            public Class<? extends Event2> getEventType() {
                return SaveEvent.class;
            }
        };
    }

    @Override
    public void visit(RootNode node) throws PDFException, ConformanceException {
        textSlot.dispatch(new PageEvent() {});
        super.visit(node);
    }

    @Override
    public void visit(CanvasContext context) throws PDFException, ConformanceException {
        imageSlot.dispatch(new DocumentEvent2() {});
        super.visit(context);
    }

    @Override
    public void visit(AnnotationNode node) throws PDFException, ConformanceException {
        formSlot.dispatch(new SaveEvent() {});
        super.visit(node);
    }

    public List<Subscriber> getHandlers() {
        List list = new ArrayList();
        list.add(textSlot);
        list.add(imageSlot);
        list.add(formSlot);
        return list;
    }

    private abstract class Slot extends ListenerList implements Subscriber {
    }
}

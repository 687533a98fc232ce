package com.solvalio.tb.visitor;

/**
 * Visitable object interface. Provides accepting interface for the visitor to
 * visit itself.
 */
public interface Visitable {

    /**
     * Implementations call back the one visit overload that matches their own type.
     */
    void check(Visitor visitor);
}

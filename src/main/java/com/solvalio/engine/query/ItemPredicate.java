package com.solvalio.engine.query;

/**
 * Criterion that layout items are matched against.
 */
public interface ItemPredicate {

}

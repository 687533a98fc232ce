package com.solvalio.tb.visitor;

/**
 * A "tag" interface which is another checkpoint
 * for a visitor to visit and process.
 */
public interface Node2 extends Visitable {

}

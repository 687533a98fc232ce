package com.solvalio.ib.layout2;

/**
 * Declares nothing beyond ElementBase, which is itself empty.
 */
public class SpacerElement extends ElementBase {
}

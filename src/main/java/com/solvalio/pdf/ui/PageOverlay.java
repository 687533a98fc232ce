package com.solvalio.pdf.ui;

/**
 * Marks a component laid over a page view (rather than an annotation of the page): it keeps its
 * own visibility when the annotation widgets of the page are shown or hidden.
 */
public interface PageOverlay {
}

package com.solvalio.bb.b.e.paragraph;

/**
 * The formatting of a paragraph style (or of the style a paragraph is based on): its run
 * properties and its paragraph properties together, i.e. the aggregate ReportPanel.
 * A property that is not set is null, so a style can fall back to the style it is based on.
 */
public interface BasedOnStyle extends ReportPanel {
}

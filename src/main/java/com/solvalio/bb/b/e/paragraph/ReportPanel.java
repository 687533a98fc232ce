package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.runstyles.RunProperties;

/**
 * This interface encapsulates the formatting information provided by either a paragraph or by a style.
 * It aggregates the RunProperties and the ParagraphFormatting interfaces.
 *
 *
 */
public interface ReportPanel  extends RunProperties, ParagraphFormatting {

}

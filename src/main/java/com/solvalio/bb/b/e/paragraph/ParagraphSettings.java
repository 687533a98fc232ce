/*
 * Declares what a paragraph settings holder offers: refreshing, its style id, run defaults,
 * alignment value and formatting source.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.text.Alignment;

public interface ParagraphSettings {
	public void refresh();
	public String getStyleId();
	public XmlRunProperties getParagraphDefaults();
	public Alignment getAlignmentValue();
	public ParagraphFormatting getPropertiesSource();
}

/*
 * A paragraph style is a ResolvedParagraphProperties built from the same four arguments, with no
 * behaviour of its own.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.runstyles.XmlRunProperties;

public class ParagraphStyle extends ResolvedParagraphProperties {

	
	public ParagraphStyle(String styleId, BasedOnStyle basedOn, ParagraphPropertiesImpl pPr, XmlRunProperties rPr) {
		super(styleId, basedOn, pPr, rPr);
	}

}

/*
 * Canvas that also exposes the page being checked and the resources in effect for drawing on it.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.parser.PageInfo;

public interface AnnotationContext extends Canvas {
	public PageInfo getPageInfo();
	public PageResources getEffectiveResources();
}

/*
 * Flags visible annotations that have neither a Contents entry nor Alt text on their structure
 * element. Field widgets, popups and links are excluded, and an annotation counts as visible when
 * its hidden flag is clear and its rectangle touches the page crop box. Failures go through the
 * base class's reporting path. One shared instance is exposed through the static accessor.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.awt.geom.Rectangle2D;

public class AnnotationAltTextFailure extends AnnotationFailureBase {
	
	private static AnnotationAltTextFailure instance = new AnnotationAltTextFailure ();
	
	public static AnnotationAltTextFailure getAnnotationAltCheckpoint () {
		return instance;
		}

	@Override
	public void visit(WidgetNode item) throws PDFException, ConformanceException {
		// isAnnotatable screens out field widgets, popups and links, so only other annotation
		// kinds go on.
		if (isAnnotatable (item)) {
			PdfAnnotation annot = item.getWidget ();
			
			if (annot.isHidden ()) {
				return;
				}
			
			Rectangle2D r = annot.getPdfRectangle ();
			
			// An annotation whose rectangle misses the crop box entirely is exempt from the check.
			if (! item.getPageInfo ().page.getCropBox ().intersects (r)) {
				return;
				}

			PdfDictionary dict = annot.getDictionary ();
			PdfObject contents = dict.getResolved ("Contents");
			
			if (contents == null) {	
				StructNode structElement = getStructElement (item);
				
				// A missing structure element (no numeric StructParent, or no matching tree node)
				// produces no report; only a present element that lacks Alt text fails.
				if (structElement != null && structElement.getAlternateText () == null) {
					reportFailure ("Annotation does not have a Contents entry or an Alt description", item);
					}
				}
			}
		}
	
	@Override
	public String getConformanceLevel() {
		return "An annotation other than annotations of type Link, Widget or Popup whose hidden flag is not set and whose rectangle is not outside the crop-box and does not have a Contents key does not have an alternative description (in the form of an Alt entry in the enclosing structure element";
		}
	
	@Override
	public String getTitle () {
		return "Matterhorn Failure Condition 28-004";
		}

}

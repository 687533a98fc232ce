/*
 * Reports any visited annotation whose dictionary Subtype is the name TrapNet, without regard to
 * the widget's Java type. Reporting goes through AnnotationFailureBase, and the check is reached
 * through its shared instance.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;

public class TrapNetCheck extends AnnotationFailureBase{
	private static TrapNetCheck INSTANCE = new TrapNetCheck();

	public static TrapNetCheck getInstance(){
		return INSTANCE;
	}

	@Override
	public void visit(WidgetNode an) throws PDFException, ConformanceException {
		PdfObject subtype = an.getWidget().getDictionary().getResolved("Subtype");
		// The subtype must be a PdfName. A string or other object that spells TrapNet does not
		// match, and neither does a missing Subtype.
		if (subtype instanceof PdfName && "TrapNet".equals(((PdfName)subtype).getName())){
			reportFailure("TrapNet annotation found", an);
		}
		
	}
	
	@Override
	public String getConformanceLevel() {
		return "An annotation of subtype TrapNet exists.";
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Condition 28-007";
	}
}

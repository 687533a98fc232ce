package com.solvalio.preflight.checks.pdfa.sections.annotations;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.TransparencyAnnotation;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.compliance.ComplianceOptions2;

/**
 * Conversion step that filters transparency annotations out of the document
 * when the compliance options do not allow them. If none was filtered out,
 * the source document is refreshed when the step is executed.
 */
public class BlendingRestorer implements ConversionStep, PageHandler {

	/**
	 * The context whose source document is refreshed when execute runs.
	 */
	private Context2 page;
	/**
	 * Set to false when the filter drops a transparency annotation. The refresh then does not run.
	 */
	private boolean needsRestore;
	
	public BlendingRestorer(Context2 page){
		this.page = page;
		needsRestore = true;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.tb.parser.ConversionStep#execute()
	 */
	@Override
	public void execute() throws ConformanceException, PDFException {
		
		if (needsRestore){
			page.getDocument().sourceDocument.refresh(true, false);
		}
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}
	@Override
	public void visit(CanvasContext pc) throws PDFException,
			ConformanceException {
		// Transparency annotations are kept only in transparency mode 3. Options that are not a
		// ComplianceOptions keep them all.
		needsRestore = true;
		boolean allowsTransparency = true;
		
		ComplianceOptions2 co = pc.getDatabase().getSignatureInfo();
		if (co instanceof ComplianceOptions) {
			allowsTransparency = ((ComplianceOptions) co).getInvalidAnnotationOption() == 3;
		}
		
		final boolean blendingAllowed = allowsTransparency;
		// Annotations are filtered only in dirty mode, so needsRestore stays true in a check-only
		// run.
		if (pc.isDirty()) {
			DocumentUtils.setAnnotationFilter(pc.getDocument().sourceDocument, new DocumentUtils.AnnotationFilter() {
				
				@Override
				public boolean matchesAnnotation(FieldWidget t) {
					if (blendingAllowed == false) {
						if (t instanceof TransparencyAnnotation) {
							needsRestore  = false;
							return false;
						}
					}
	
					return true;
				}
			});
			
		}
	}
}

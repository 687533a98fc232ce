/*
 * Checks that any page with annotations has a Tabs entry of S, and provides the result-reporting
 * helpers used by annotation checks. check(Visitor) hands this object to the visitor, which calls
 * back visit for each AnnotationNode. Each failure becomes a RectangleItem added to the node's
 * options, carrying the checkpoint name, message, page number, optional bounds and flag. One
 * shared instance is reached through getInstance.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ResourceHandler;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class AnnotationTabsCheck extends Check implements ResourceHandler, ComplianceCheck{
	private static AnnotationTabsCheck INSTANCE = new AnnotationTabsCheck(); 

	public static AnnotationTabsCheck getInstance(){
		return INSTANCE;
	}

	@Override
	public void check(Visitor content){
        content.visit(this);
    }

    @Override
	public boolean check(DocumentProvider dp)  {
        // Whether this check applies depends on equality with the document's model object.
        return equals(dp.getModel());
	}

    @Override
	public String getCheckpointName(){
        return "Matterhorn Checkpoint 28: Annotations";
	}

    protected void reportFailure(String p, AnnotationNode an) {
        reportFailureFlagged(p, an, false);        
    }

    /**
     * Reports a failure with a highlight area, mapping the rectangle into page space before it is
     * stored.
     */
    protected void reportFailureBounds(String p, AnnotationNode an, Rectangle2D r) throws PDFException {
        // flip the y axis so the bounds are in page space
        AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, an.getPageInfo().getPageHeight());
        // The transform maps (x, y) to (x, H - y). For example, with a page height of 792, a
        // rectangle spanning y from 100 to 150 becomes one spanning 642 to 692.
        PageInfo pi = createResult(p, an, false, at.createTransformedShape(r).getBounds2D());
        an.getOptions().addResult(pi);
    }

    protected void reportFailureFlagged(String p, AnnotationNode an, boolean isFlagged) {
        PageInfo pi = createResult(p, an, isFlagged, null);
        an.getOptions().addResult(pi);
    }

    /**
     * b may be null, and the plain and flagged reports pass null so that no area is stored.
     */
    private PageInfo createResult(String p, AnnotationNode an, boolean isFlagged, Rectangle2D b){
    	return new RectangleItem(getCheckpointName(), p, an.getPageInfo().getPageNumber(), b, isFlagged, this);
    }
    
    @Override
	public String toString(){
    	return getTitle();
    }

	@Override
	public String getConformanceLevel() {
		return "A page containing an annotation does not have a Tabs entry with a value of S";
	}

	@Override
	public void visit(AnnotationNode an) throws PDFException, ConformanceException {
		// Without this guard a page that has no annotations would also be required to have Tabs.
		if (an.getPageInfo().page.getAnnotations().isEmpty())
			return;
		
		// The test runs for each annotation visited, so a page with several annotations can report
		// the same failure several times.
		PdfObject tabs = an.getPageInfo().pageDict.getResolved("Tabs");
		if (tabs == null) {
			reportFailure("A page containing an annotation does not contain a Tabs key.", an);
		} else if (!"S".equals(tabs.getText())) {
			reportFailure("A page containing an annotation has a Tabs key with a value other than S.", an);
		}
	}

	@Override
	public String getTitle() {
		return "Matterhorn Failure Conditions 28-008 and 28-009";
	}

}

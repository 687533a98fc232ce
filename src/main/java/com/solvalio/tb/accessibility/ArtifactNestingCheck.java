/*
 * Walks the rendered content of one page and reports each painted node whose enclosing
 * marked-content marks are missing, or that mixes Artifact marks with marks the structure tree
 * refers to. visit builds the page's node list with ClipAwareFormBuilder, reads the page's
 * StructParents value, and starts checkNesting with an empty mark list. checkNesting gathers marks
 * as it descends, recurses into form XObjects with their own built children and StructParents
 * value, and has classifyMark label each gathered mark for every other node. The shared instance
 * keeps no per-page fields, so results leave only through reportFailureAt.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ClipAwareFormBuilder;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.jb.f.path.FormXObject;
import com.solvalio.jb.f.path.ItemListSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.parser.ConformanceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ArtifactNestingCheck extends RealContentCheckpoint {
	private static ArtifactNestingCheck INSTANCE = new ArtifactNestingCheck();
	
	/**
	 * classifyMark returns only Artifact, Content or NA; Other is never produced by it.
	 */
	private enum MarkType { Artifact, Content, NA, Other }

	public static ArtifactNestingCheck getInstance(){
		return INSTANCE;
	}

	private ArtifactNestingCheck(){}
	
	/**
	 * containingMarks is ordered outermost first, and each node gets a fresh copy with its own
	 * entries appended, so marks added for one sibling never leak to the next. structParents is
	 * the key for MCID lookups in the structure tree, and is -1 when no numeric StructParents was
	 * found.
	 */
	@SuppressWarnings("null")
	private void checkNesting(AnnotationNode startNode, List<AbstractRenderObject> nodes, List<MarkedContentOperator> containingMarks, int structParents) throws PDFException{
		for (AbstractRenderObject node : nodes){
			List<MarkedContentOperator> marks = new ArrayList<MarkedContentOperator>(containingMarks);
			
			if (node instanceof ItemListSource)
				marks.addAll(((ItemListSource) node).getEntries());
			
			if (node instanceof FormXObject){
				FormXObject fx = (FormXObject) node;
				List contents = fx.getFormObject().getOperators();
				// The form's content is read in a copy of the state it is drawn in, with the form
				// matrix applied (as the content tree builder does).
				GraphicsState formState = fx.getState().copy();
				formState.transform.concatenate(fx.getFormObject().getMatrix());
				Vector<AbstractRenderObject> children = new ClipAwareFormBuilder(formState, fx, fx).buildNodes(contents);
				
				// A form with its own numeric StructParents switches the lookup key for everything
				// inside it; otherwise the enclosing value is inherited, e.g. page 7 and form 12
				// make the children use 12, while a form without the entry keeps 7.
				int childTabs = structParents;
				PdfObject sp = fx.getFormObject().getDictionary().getResolved("StructParents");
				if (sp instanceof PdfNumber2)
					childTabs = ((PdfNumber2) sp).getIntValue();
				
				// The form node itself is never judged; only the nodes built from its content are.
				checkNesting(startNode, children, marks, childTabs);
			} else {
				// Every other node is painted content: the clip-aware builder makes no nodes for
				// clipping paths.
				
				int matterhorn03 = -1;
				// Index of the outermost Artifact mark, or -1; breaking at the first hit keeps an
				// inner second Artifact from moving it.
				for (int i = 0; i < marks.size(); i++){
					if (classifyMark(marks.get(i), startNode, structParents) == MarkType.Artifact){
						matterhorn03 = i; 
						break;
					}
				}
				
				int matterhorn04 = -1;
				for (int i = 0; i < marks.size(); i++){
					if (classifyMark(marks.get(i), startNode, structParents) == MarkType.Content){
						matterhorn04 = i; 
						break;
					}
				}
				
				// the outer of the two marks decides which one is nested in the other
				if (matterhorn03 != -1 && matterhorn04 != -1){
					// The lower index is the outer mark: marks [Artifact, Span with MCID 3] give 0
					// < 1, so real content sits inside an artifact, while [Span with MCID 3,
					// Artifact] gives the other message. A node with only one of the two kinds
					// passes.
					if (matterhorn03 < matterhorn04)
						reportFailureAt("Marked real content nested in Artifact content", startNode, node.getTransformedBounds());
					else 
						reportFailureAt("Artifact nested in real content", startNode, node.getTransformedBounds());
				} else if (matterhorn03 == -1 && matterhorn04 == -1){
					boolean isPath = node instanceof FormXObject;
					reportFailureAt("Content is neither marked as Artifact nor tagged as real content.", startNode, node.getTransformedBounds());
				}
			}
		}
	}
	
	@Override
	public void visit(AnnotationNode node) throws PDFException, ConformanceException {
		List contents = node.getPageInfo().page.getContents(true);
		Vector<AbstractRenderObject> nodes = new ClipAwareFormBuilder((PdfPage) node.getPageInfo().page, null).buildNodes(contents);
		
		// Stays -1 when the page dictionary has no numeric StructParents, and -1 is then the key
		// used for every MCID lookup on the page.
		int structParents = -1;
		PdfObject sp = node.getPageInfo().pageDict.getResolved("StructParents");
		if (sp instanceof PdfNumber2)
			structParents = ((PdfNumber2) sp).getIntValue();
		
		checkNesting(node, nodes, new ArrayList<MarkedContentOperator>(), structParents);
	}
	
	/**
	 * Artifact is recognised by its tag alone, whatever the operator type. Content needs a
	 * BeginMarkedContentOperator whose properties are a dictionary with a numeric MCID that
	 * getElement resolves for structParents. Every other case is NA.
	 */
	private MarkType classifyMark(MarkedContentOperator moc, AnnotationNode parent, int structParents) throws PDFException{
		String tag = moc.getTag();
		if (tag == null)
			return MarkType.NA;
		else if (tag.equals("Artifact"))
			return MarkType.Artifact;
		else if (moc instanceof BeginMarkedContentOperator) {
			PdfObject properties = ((BeginMarkedContentOperator) moc).getProperties();
			if (properties instanceof PdfDictionary){
				PdfObject mcidObject = ((PdfDictionary) properties).getResolved("MCID");
				if (mcidObject instanceof PdfNumber2){
					int mcid = ((PdfNumber2) mcidObject).getIntValue();
					// real content is marked content that the structure tree refers to
					if (parent.getDocument().getStructTree().getElement(structParents, mcid) != null)
						return MarkType.Content;
				}
			}
		}
		
		return MarkType.NA;
	}

	@Override
	public String getConformanceLevel() {
		return "Content marked as Artifact is present inside tagged content or vice versa.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 01, items 003, 004, and 005";
	}
}

/*
 * Enforces that PrinterMark annotations stay out of logical structure. When the annotation's
 * numeric StructParent resolves to a structure element, one failure is reported. Without a numeric
 * StructParent, the appearance form is parsed into render objects, and each object is judged by
 * the marked-content operators around it. Nested form XObjects are expanded recursively and carry
 * the enclosing markings down, so content inside a form is judged by both the outer marks and its
 * own.
 */
package com.solvalio.tb.k.matterhorn.annot;

import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.jb.f.path.ItemListSource;
import com.solvalio.jb.f.path.ShadingObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrinterMarkFailure extends AnnotationFailureBase {
	
	private static PrinterMarkFailure instance = new PrinterMarkFailure ();
	
	public static PrinterMarkFailure getPrinterMarkCheckpoint () {
		return instance;
		}

	@Override
	public void visit(WidgetNode item) throws PDFException, ConformanceException {

		PdfAnnotation annotation = item.getWidget ();
		PdfDictionary dict = annotation.getDictionary ();
		
		PdfObject subtype = dict.getResolved ("Subtype");
		
		// Only PrinterMark subtypes are examined; any other annotation goes straight to the link
		// step below.
		if (subtype instanceof PdfName && "PrinterMark".equals (((PdfName) subtype).getName ())) {
			PdfObject structParent = dict.getResolved ("StructParent");
			
			// A numeric StructParent ends the check here either way: a resolved element fails, and
			// an unresolved one passes without the appearance being scanned.
			if (structParent instanceof PdfNumber2) {
				StructNode node = item.getDocument ().getStructTree ().getElement (((PdfNumber2) structParent).getValue ());
				
				if (node != null) {
					reportFailure ("A PrinterMark annotation is included in logical structure.", item);
					}
				}
			else {
				// The appearance stream is scanned starting with an empty list of enclosing
				// markings.
				FormXObject xform = annotation.getAppearanceForm ();
				ContentCollector factory = new ContentCollector ((PdfPage) item.getPageInfo ().page, null);
				Vector<AbstractRenderObject> nl = factory.collect (xform.getOperators ());
				
				checkPrinterMarkContent (nl, item, new ArrayList<MarkedContentOperator> ());
				}
			}
		
		if (item.getWidget () instanceof LinkAnnotation) {
			PdfDictionary adict = item.getWidget ().getDictionary ();
			adict.getResolved ("Contents");
			}
		}

	/**
	 * Walks the render objects in order. For each object, markings holds the enclosing operators
	 * from outer levels followed by the object's own entries. Form XObjects recurse with that
	 * combined list, and shading objects are skipped. Every other object is classified: a
	 * structure-linked marking reports real content, and otherwise the lack of an Artifact marking
	 * reports unmarked content. Each offending object adds its own failure, so many offending
	 * objects yield many failures.
	 */
	private void checkPrinterMarkContent(Vector<AbstractRenderObject> nl, WidgetNode item, List<MarkedContentOperator> outer) throws PDFException {
		for (AbstractRenderObject n : nl) {
			// A fresh copy per object keeps one object's entries from leaking into its siblings
			// and into the list passed to nested forms.
			List<MarkedContentOperator> markings = new ArrayList<> (outer);
			
			if (n instanceof ItemListSource) {
				List<MarkedContentOperator> mlist = ((ItemListSource) n).getEntries ();
				markings.addAll (mlist);
				}
			
			if (n instanceof com.solvalio.jb.f.path.FormXObject) {
				com.solvalio.jb.f.path.FormXObject fxobj = (com.solvalio.jb.f.path.FormXObject) n;
				List fopList = fxobj.getFormObject ().getOperators ();
				ContentCollector factory = new ContentCollector (fxobj.getState (), fxobj, fxobj);
				Vector<AbstractRenderObject> fnl = factory.collect (fopList);
				checkPrinterMarkContent (fnl, item, markings);
				continue;
				}
			
			if (n instanceof ShadingObject) {
				continue;
				}
			
			// Index of the first Artifact marking, or -1 when there is none; only the comparison
			// with -1 is used.
			int artifact = -1;
			
			for (int i = 0; i < markings.size (); ++i) {
				MarkedContentOperator o = markings.get (i);
				
				ContentMarkKind markKind = classifyMarking (o, item);
				
				if (markKind == ContentMarkKind.Artifact) {
					artifact = i;
					break;
					}
				}

			int content = -1;
			
			for (int i = 0; i < markings.size (); ++i) {
				MarkedContentOperator o = markings.get (i);
				
				ContentMarkKind markKind = classifyMarking (o, item);
				
				if (markKind == ContentMarkKind.Content) {
					content = i;
					break;
					}
				}
			
			// Real content takes precedence: if an object is wrapped by both an Artifact marking
			// and a structure-linked one, only the content failure is reported.
			if (content != -1) {
				reportFailure ("The appearance stream of a PrinterMark annotation contains content marked as real content.", item);
				continue;
				}
			
			if (artifact == -1) {
				reportFailure ("The appearance stream of a PrinterMark annotation contains content not marked as Artifact.", item);
				}
			}
		}

	private enum ContentMarkKind {
		Artifact,
		Content,
		NA,
		Other
		}
	
	/**
	 * Returns Artifact for an Artifact tag. Returns Content when a BeginMarkedContentOperator's
	 * properties hold an MCID that, together with the page's StructParents number, resolves to a
	 * structure element. Otherwise it returns NA, including for untagged operators and for tags
	 * that resolve to nothing.
	 */
	private ContentMarkKind classifyMarking (MarkedContentOperator operator, WidgetNode item) throws PDFException {
		String tag = operator.getTag ();
		
		if(tag == null) {
			//not marked content
			return ContentMarkKind.NA;
			}
		
		if (tag.equals ("Artifact")) {
			return ContentMarkKind.Artifact; 
			}
		
		//real content is found through the MCID in the properties dictionary
		if (operator instanceof BeginMarkedContentOperator) {
			PdfObject prop = ((BeginMarkedContentOperator) operator).getProperties ();
			
			if (prop instanceof PdfDictionary) {
				PdfObject mcID = ((PdfDictionary) prop).getResolved ("MCID");
				
				if (mcID instanceof PdfNumber2) {
					int mcidVal =((PdfNumber2) mcID).getValue ();
					// For example, a page StructParents of 3 and an MCID of 7 ask the structure
					// tree for getElement(3, 7). A page without a numeric StructParents can never
					// yield Content.
					PdfObject structParentsEntry = item.getPageInfo ().pageDict.getResolved ("StructParents");
			
		            if (structParentsEntry instanceof PdfNumber2) {
		            	int structParent = ((PdfNumber2) structParentsEntry).getValue ();
		            	
		            	StructNode element = item.getDocument ().getStructTree ().getElement (structParent, mcidVal);
		            	
		            	if (element != null) {
		            		return ContentMarkKind.Content;
		            		}
			            }
					}
				}
			}
		
		return ContentMarkKind.NA;
		}

	@Override
	public String getConformanceLevel() {
		return "A PrinterMark annotation is included in logical structure.";
		}
	
	@Override
	public String getTitle () {
		return "Matterhorn Failure Condition 28-017";
		}

}

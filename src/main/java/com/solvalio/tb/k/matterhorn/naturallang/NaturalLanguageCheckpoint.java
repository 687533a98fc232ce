/*
 * Reports text whose natural language cannot be determined from its structure element. For each
 * item passed to visit, the item's marked-content entries are scanned from the last entry to the
 * first. The first Artifact met ends the scan with no check. The first entry that resolves through
 * its MCID and the page's StructParents to a structure element is treated as declared content.
 * That element's language must be non-blank; a blank or missing value yields a failure located at
 * the item's bounds through the base class.
 */
package com.solvalio.tb.k.matterhorn.naturallang;

import com.solvalio.jb.f.path.ItemListSource;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.MarkedContentOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.structure.StructNode;

import java.util.List;

public class NaturalLanguageCheckpoint extends NaturalLanguageCheckpointBase {

	@Override
	public String getConformanceLevel() {
		return "Natural language for text in page content cannot be determined.";
	}

	@Override
	public String getTitle() {
		return "Matterhorn 11-001";
	}
	
	private enum ContentMarkKind {
		Artifact,
		Content,
		NA,
		Other
		}
	
	/**
	 * hasDeclaredContent and findContentElement run the same backward scan, so the element used
	 * here comes from the Content marking that made hasDeclaredContent true.
	 */
	@Override
	public void visit(FormFieldAnnotation item) throws ConformanceException, PDFException {
		if (hasDeclaredContent(item)) {
			StructNode contentElement = findContentElement(item);
			String lang = contentElement.getLanguage ();
			
			// Only the element's own language is consulted, and whitespace-only values count as
			// missing; for example, a value of two spaces trims to empty and fails.
			if (lang == null || lang.trim ().isEmpty ()) {
				reportFailure("Natural language for text in page content cannot be determined.", item);
				}
			}
		}
	 
	/**
	 * Returns the element of the first Content marking met in the backward scan. Returns null if
	 * an Artifact marking comes first, if there is no Content marking, or if the item is not an
	 * ItemListSource.
	 */
	private StructNode findContentElement (FormFieldAnnotation item) throws PDFException {
		TextElement m = item.getField ();
		
		if (m instanceof ItemListSource) {
			List<MarkedContentOperator> operators = ((ItemListSource) m).getEntries ();
			
			// The last entry is examined first. With entries [a P marking whose MCID resolves,
			// Artifact], the Artifact is seen first and the result is null.
			for (int i = operators.size () - 1; i >= 0; --i) {
				MarkedContentOperator o = operators.get (i);
				
				ContentMarkKind markKind = classifyMarking (o, item);
				
				if (markKind == ContentMarkKind.Content) {
					return getStructElement (o, item);
					}
				else if (markKind == ContentMarkKind.Artifact) {
					return null;
					}
				}
			}
		
		return null;
		}
	
	/**
	 * Uses the same scan as findContentElement but only answers whether a Content marking is met
	 * before any Artifact. Text with no markings, or text that is not an ItemListSource, counts as
	 * undeclared and is not checked.
	 */
	private boolean hasDeclaredContent (FormFieldAnnotation item) throws PDFException {
		TextElement m = item.getField ();
		
		if (m instanceof ItemListSource) {
			List<MarkedContentOperator> operators = ((ItemListSource) m).getEntries ();
			
			for (int i = operators.size () - 1; i >= 0; --i) {
				MarkedContentOperator o = operators.get (i);
				
				ContentMarkKind markKind = classifyMarking (o, item);
				
				if (markKind == ContentMarkKind.Content) {
					return true;
					}
				else if (markKind == ContentMarkKind.Artifact) {
					return false;
					}
				}
			}
		
		return false;
		}
	
	/**
	 * Repeats the MCID lookup from classifyMarking to return the element itself. Returns null when
	 * the operator has no properties dictionary, has no numeric MCID, or when the page lacks a
	 * numeric StructParents.
	 */
	private StructNode getStructElement (MarkedContentOperator operator, FormFieldAnnotation item) throws PDFException {
		if (operator instanceof BeginMarkedContentOperator) {
			PdfObject prop = ((BeginMarkedContentOperator) operator).getProperties ();
			
			if (prop instanceof PdfDictionary) {
				PdfObject mcID = ((PdfDictionary) prop).getResolved ("MCID");
				
				if (mcID instanceof PdfNumber2) {
					int mcidVal = ((PdfNumber2) mcID).getValue ();
					PdfObject structParentsEntry = item.getPageInfo ().pageDict.getResolved ("StructParents");

		            if (structParentsEntry instanceof PdfNumber2) {
		            	int structParent = ((PdfNumber2) structParentsEntry).getValue ();
		            	
		            	return item.getDocument ().getStructTree ().getElement (structParent, mcidVal);
			            }
					}
				}
			}
		
		return null;
		}
	
	/**
	 * Follows the same rules as the PrinterMark classification: Artifact for an Artifact tag,
	 * Content when the MCID and the page StructParents resolve to an element, and NA otherwise.
	 */
	private ContentMarkKind classifyMarking (MarkedContentOperator operator, FormFieldAnnotation item) throws PDFException {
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
					int mcidVal = ((PdfNumber2) mcID).getValue ();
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
	
}

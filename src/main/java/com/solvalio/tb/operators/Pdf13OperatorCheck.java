/*
 * Checks and enforces that content streams use only the operator names in a fixed PDF 1.3 set.
 * checkOperator reports a single operator through the ErrorHandler. check works differently: it
 * walks every page of a tagged document, descends into form XObjects and pattern painters reached
 * from it, and removes disallowed operators in place. The two seen-sets are shared across the
 * whole document pass. They let each XObject dictionary and each painter be visited once, even
 * when several pages or forms reference it or the references form a cycle.
 */
package com.solvalio.tb.operators;

import com.solvalio.tb.pdfx.checks.ComplianceCheck;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.rb.shading.Painter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All operators that are not PDF 1.3 operators are forbidden.
 */
public class Pdf13OperatorCheck implements OperatorCheck, ComplianceCheck {
	/**
	 * Shared category text passed to ErrorHandler.addMessage for every violation; the per-operator
	 * detail goes in the second argument.
	 */
	private final static String pdf13Message = "Operators not defined in PDF 1.3"; //$NON-NLS-1$
	
	/**
	 * Allow-list of operator names, filled once in the static block and only read afterwards.
	 * Lookups are exact and case-sensitive, so "S" and "s" are separate entries.
	 */
	private final static Set<String> pdf13Operators;
	static {
		pdf13Operators = new HashSet<String>();
		pdf13Operators.add("cs"); //$NON-NLS-1$ 
		pdf13Operators.add("CS"); //$NON-NLS-1$
		
		pdf13Operators.add("sc"); //$NON-NLS-1$ 
		pdf13Operators.add("scn"); //$NON-NLS-1$ 
		pdf13Operators.add("SC");  //$NON-NLS-1$
		pdf13Operators.add("SCN");  //$NON-NLS-1$
		pdf13Operators.add("g");  //$NON-NLS-1$
		pdf13Operators.add("G");  //$NON-NLS-1$
		pdf13Operators.add("rg");  //$NON-NLS-1$
		pdf13Operators.add("RG");  //$NON-NLS-1$
		pdf13Operators.add("k");  //$NON-NLS-1$
		pdf13Operators.add("K"); //$NON-NLS-1$ 
		
		// path painting
		pdf13Operators.add("S");   //$NON-NLS-1$
		pdf13Operators.add("s");   //$NON-NLS-1$
		pdf13Operators.add("F");  //$NON-NLS-1$
		pdf13Operators.add("f");  //$NON-NLS-1$
		pdf13Operators.add("f*");  //$NON-NLS-1$
		pdf13Operators.add("B");  //$NON-NLS-1$
		pdf13Operators.add("B*");  //$NON-NLS-1$
		pdf13Operators.add("b");  //$NON-NLS-1$
		pdf13Operators.add("b*");  //$NON-NLS-1$
		pdf13Operators.add("n");  //$NON-NLS-1$
		
		// path construction
		pdf13Operators.add("m");  //$NON-NLS-1$
		pdf13Operators.add("l");   //$NON-NLS-1$
		pdf13Operators.add("c");  //$NON-NLS-1$
		pdf13Operators.add("v");  //$NON-NLS-1$
		pdf13Operators.add("y");  //$NON-NLS-1$
		pdf13Operators.add("re");  //$NON-NLS-1$
		pdf13Operators.add("h");  //$NON-NLS-1$
		pdf13Operators.add("W");   //$NON-NLS-1$
		pdf13Operators.add("W*");  //$NON-NLS-1$
		
		//graphics state
		pdf13Operators.add("Q");  //$NON-NLS-1$
		pdf13Operators.add("q");  //$NON-NLS-1$
		pdf13Operators.add("cm");  //$NON-NLS-1$
		pdf13Operators.add("w");  //$NON-NLS-1$
		pdf13Operators.add("J");  //$NON-NLS-1$
		pdf13Operators.add("j");  //$NON-NLS-1$
		pdf13Operators.add("M");  //$NON-NLS-1$
		pdf13Operators.add("d");  //$NON-NLS-1$
		pdf13Operators.add("ri");  //$NON-NLS-1$
		pdf13Operators.add("i");  //$NON-NLS-1$
		pdf13Operators.add("gs");  //$NON-NLS-1$
		
		//type 3 font
		pdf13Operators.add("d0");  //$NON-NLS-1$
		pdf13Operators.add("d1");  //$NON-NLS-1$
		
		// compat
		pdf13Operators.add("BX");  //$NON-NLS-1$
		pdf13Operators.add("EX");  //$NON-NLS-1$
		
		pdf13Operators.add("sh");  //$NON-NLS-1$
		
		//text state and text
		pdf13Operators.add("BT");  //$NON-NLS-1$
		pdf13Operators.add("ET");   //$NON-NLS-1$
		pdf13Operators.add("Td");   //$NON-NLS-1$
		pdf13Operators.add("TD");   //$NON-NLS-1$
		pdf13Operators.add("Tm");   //$NON-NLS-1$
		pdf13Operators.add("T*");   //$NON-NLS-1$
		pdf13Operators.add("Tc");   //$NON-NLS-1$
		pdf13Operators.add("Tw");   //$NON-NLS-1$
		pdf13Operators.add("Tz");   //$NON-NLS-1$
		pdf13Operators.add("TL");   //$NON-NLS-1$
		pdf13Operators.add("Tf");   //$NON-NLS-1$
		pdf13Operators.add("Tr");   //$NON-NLS-1$
		pdf13Operators.add("Ts");   //$NON-NLS-1$
		pdf13Operators.add("Tj");   //$NON-NLS-1$
		pdf13Operators.add("'");   //$NON-NLS-1$
		pdf13Operators.add("\"");   //$NON-NLS-1$
		pdf13Operators.add("TJ");   //$NON-NLS-1$
		
		//xobject, marked content
		pdf13Operators.add("Do");   //$NON-NLS-1$
		pdf13Operators.add("BMC");   //$NON-NLS-1$
		pdf13Operators.add("BDC");   //$NON-NLS-1$
		pdf13Operators.add("EMC");   //$NON-NLS-1$
		pdf13Operators.add("DP");   //$NON-NLS-1$
		pdf13Operators.add("MP");   //$NON-NLS-1$
		pdf13Operators.add("BI");   //$NON-NLS-1$
		pdf13Operators.add("EI");   //$NON-NLS-1$
		pdf13Operators.add("ID");   //$NON-NLS-1$
		
		pdf13Operators.add("BM");   //$NON-NLS-1$
		
		// others
		pdf13Operators.add("%%EOF"); //$NON-NLS-1$
		// These entries are matched the same way as real operator names, so tokens carrying these
		// names are neither reported nor stripped.
		pdf13Operators.add("QPaintMessage"); //$NON-NLS-1$
	}
	
	@Override
	public String getDescription() {
		return "PDF/X does not allow any operators that are not defined in the PDF 1.3 specification."; 
	}
	
	/**
	 * For example, an operator named "Xyz" is not in the set and produces the message "Operator
	 * Xyz is not PDF 1.3 compliant" tagged with index i. Allowed names produce nothing.
	 */
	@Override
	public void checkOperator(ContentOperator co, ErrorHandler errors, int i) {
		if (!pdf13Operators.contains(co.getName())) {
			errors.addMessage(pdf13Message, "Operator " + co.getName() + " is not PDF 1.3 compliant", i); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Unlike checkOperator, this pass adds nothing to errors. It rewrites content so that only
	 * allowed operators remain, and it returns at once for untagged documents.
	 */
	@Override
	public void check(PdfaDocument document, ErrorHandler errors) throws PDFException, ConformanceException {
		if (!document.isTagged()) {
			// this check is NA for untagged documents
			return;
		}
		
		// Created once per call and shared by every page, so a form or pattern used on many pages
		// is filtered only on its first encounter.
		Set<PdfDictionary> checkedXobjects = new HashSet<PdfDictionary>(); 
		Set<Painter> checkedPainters = new HashSet<Painter>(); 
		
		for (PageInfo page : document.pages) {
			List<ContentOperator> filteredContents = new ArrayList<ContentOperator>();
			List<ContentOperator> contents = page.page.getContents(true);
			// Disallowed operators are only left out of filteredContents here. The list is never
			// modified during iteration, which avoids a ConcurrentModificationException.
			for (ContentOperator operator : contents) {
				//check if allowed
				if (pdf13Operators.contains(operator.getName())) {
					// Copying allowed operators in their original order keeps the surviving stream
					// sequence intact.
					filteredContents.add(operator);
				}
					
				if (operator instanceof XObjectOperator) {
					XObjectOperator xObjectOperator = (XObjectOperator) operator;
					// Deduplication is keyed on the XObject's dictionary, so two operators that
					// reference the same form share one visit.
					if (!checkedXobjects.contains(xObjectOperator.getXObject().getDictionary())) {
						checkXObject(xObjectOperator, checkedXobjects, checkedPainters);
					}
				} else if (operator instanceof PatternColorOperator) {
					PatternColorOperator pco = (PatternColorOperator) operator;
					ShapePainter sp = pco.getPattern();
					// Only painters of type Painter have their own operator list to descend into;
					// any other ShapePainter is left alone.
					if (sp instanceof Painter) {
						Painter p = (Painter) sp;
						if (!checkedPainters.contains(p)) {
							checkForm(p, checkedXobjects, checkedPainters);
						}
					}
				}
			}
			
			// Because filteredContents is an ordered subset of contents, a smaller size means at
			// least one operator was dropped. When nothing was dropped, the page is not touched.
			if (filteredContents.size() < contents.size()) {
				// operations were removed
				contents.clear();
				// The list obtained from getContents is refilled in place, and then the page is
				// passed to ImagePlacer.refreshPage.
				contents.addAll(filteredContents);
				ImagePlacer.refreshPage((PdfPage) (page.page));
			}
		}
	}
	
	/**
	 * Same filter-and-recurse step as check, applied to a painter's child operators. When
	 * something was removed, writeStream is called on the painter.
	 */
	private void checkForm(Painter painter, Set<PdfDictionary> checkedXobjects, Set<Painter> checkedPainters) throws PDFException {
		// The painter is marked before its children are scanned, so a pattern that reaches itself
		// through nested forms or patterns stops instead of recursing forever.
		checkedPainters.add(painter);
		
		List<ContentOperator> filteredContents = new ArrayList<ContentOperator>();
		List<ContentOperator> contents = painter.getChildren();
		for (ContentOperator operator : contents) {
			//check if allowed
			if (pdf13Operators.contains(operator.getName())) {
				filteredContents.add(operator);
			}
				
			if (operator instanceof XObjectOperator) {
				XObjectOperator xObjectOperator = (XObjectOperator) operator;
				if (!checkedXobjects.contains(xObjectOperator.getXObject().getDictionary())) {
					checkXObject(xObjectOperator, checkedXobjects, checkedPainters);
				}
			} else if (operator instanceof PatternColorOperator) {
				PatternColorOperator pco = (PatternColorOperator) operator;
				ShapePainter sp = pco.getPattern();
				if (sp instanceof Painter) {
					Painter p = (Painter) sp;
					if (!checkedPainters.contains(p)) {
						checkForm(p, checkedXobjects, checkedPainters);
					}
				}
			}
		}
		
		if (filteredContents.size() < contents.size()) {
			// operations were removed
			contents.clear();
			contents.addAll(filteredContents);
			// Runs only when at least one operator was removed, so unchanged painters are not
			// rewritten.
			painter.writeStream();
		}
	}

	/**
	 * Filters a form XObject's operators and recurses into nested forms and patterns through the
	 * shared sets. When something was removed, expandForm is called on the referencing operator.
	 */
	private void checkXObject(XObjectOperator operator, Set<PdfDictionary> checkedXobjects, Set<Painter> checkedPainters) throws PDFException {
		// Adding the dictionary before the loop stops recursion when a form draws itself, directly
		// or through other forms.
		checkedXobjects.add(operator.getXObject().getDictionary());

		List<ContentOperator> filteredContents = new ArrayList<ContentOperator>();
		List<ContentOperator> contents = operator.getXObject().getOperators();
		for (ContentOperator componentOperator : contents) {
			//check if allowed
			if (pdf13Operators.contains(componentOperator.getName())) {
				filteredContents.add(componentOperator);
			}

			if (componentOperator instanceof XObjectOperator) {
				// check xobjects
				XObjectOperator componentXObjectOperator	= (XObjectOperator) componentOperator;
				// A nested form is skipped if any page, painter or outer form has already
				// processed it during this pass.
				if (!checkedXobjects.contains(componentXObjectOperator.getXObject().getDictionary())) {
					checkXObject(componentXObjectOperator, checkedXobjects, checkedPainters);
				}
			} else if (componentOperator instanceof PatternColorOperator) {
				PatternColorOperator pco = (PatternColorOperator) componentOperator;
				ShapePainter sp = pco.getPattern();
				if (sp instanceof Painter) {
					Painter p = (Painter) sp;
					if (!checkedPainters.contains(p)) {
						checkForm(p, checkedXobjects, checkedPainters);
					}
				}
			}
		}

		if (filteredContents.size() < contents.size()) {
			// operations were removed
			contents.clear();
			contents.addAll(filteredContents);
			// Called only after a removal, once the XObject's operator list has been replaced with
			// the filtered one.
			operator.expandForm();
		}
	}
}

/*
 * Base for matchers that check a structure element's children, holding the RuleFactory through
 * which they create matchers for nested elements. Each predicate compares the element's standard
 * type with one fixed tag name, so an element whose standard type is null fails every test.
 * matchesAny accepts anything. Subclasses combine these predicates with ListIterator walks or
 * loops over children.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

/**
 * Allows common tags to be tested
 */
abstract public class TagMatcher implements TreeMatcher {

	/**
	 * Shared with subclasses; TableMatcher uses it to get the matcher for a Caption's content.
	 */
	protected RuleFactory factory;

	public TagMatcher(RuleFactory factory) {
		this.factory = factory;
	}

	protected boolean isTable(StructNode elem) throws PDFException {
		return "Table".equals(elem.getStandardType());
	}
	
	protected boolean isCaption(StructNode elem) throws PDFException {
		return "Caption".equals(elem.getStandardType());
	}
	
	/**
	 * Both cell types, header TH and data TD, count as a cell.
	 */
	protected boolean isCell(StructNode elem) throws PDFException {
		String stdType = elem.getStandardType();
		if (!"TH".equals(stdType) && !"TD".equals(stdType)) {
			return false;
		}
		return true;
	}
	
	protected boolean isRow(StructNode elem) throws PDFException {
		return "TR".equals(elem.getStandardType());
	}
	
	protected boolean isTHead(StructNode elem) throws PDFException {
		return "THead".equals(elem.getStandardType());
	}

	protected boolean isTBody(StructNode elem) throws PDFException {
		return "TBody".equals(elem.getStandardType());
	}
	
	protected boolean isTFoot(StructNode elem) throws PDFException {
		return "TFoot".equals(elem.getStandardType());
	}
	
	protected boolean isListItem(StructNode elem) throws PDFException {
		return "LI".equals(elem.getStandardType());
	}
	
	protected boolean isList(StructNode elem) throws PDFException {
		return "L".equals(elem.getStandardType());
	}
	
	protected boolean isListBody(StructNode elem) throws PDFException {
		return "LBody".equals(elem.getStandardType());
	}
	
	protected boolean isLabel(StructNode elem) throws PDFException {
		return "Lbl".equals(elem.getStandardType());
	}
	
	/**
	 * Accepts every element without looking at it. TocMatcher uses it for Lbl entries.
	 */
	protected boolean matchesAny(StructNode elem) {
		return true;
	}
	
	protected boolean isTOC(StructNode elem) throws PDFException {
		return "TOC".equals(elem.getStandardType());
	}

	protected boolean isLink(StructNode elem) throws PDFException {
		return "Link".equals(elem.getStandardType());
	}

	protected boolean isParagraph(StructNode elem) throws PDFException {
		return "P".equals(elem.getStandardType());
	}
	
	protected boolean isNonStruct(StructNode elem) throws PDFException {
		return "NonStruct".equals(elem.getStandardType());
	}
	
	protected boolean isReference(StructNode elem) throws PDFException {
		return "Reference".equals(elem.getStandardType());
	}
	
	protected boolean isTOCI(StructNode elem) throws PDFException {
		return "TOCI".equals(elem.getStandardType());
	}
	

}

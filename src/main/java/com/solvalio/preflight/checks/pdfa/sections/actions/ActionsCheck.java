/*
 * Checks the actions a PDF/A document may run. It reports any action whose type is outside a fixed
 * allow list, and any Named action whose name is not one of four page-navigation names; in dirty
 * mode it also removes them. check registers the single instance with the visitor three times, so
 * it is called back for form widgets, for each page's annotation node and for the document canvas.
 * Each callback finds an action dictionary and hands it to reportDisallowedAction, which walks the
 * action and everything reachable through Next. When that returns true and the node is dirty, the
 * entry holding the head action is deleted from its dictionary.
 */
package com.solvalio.preflight.checks.pdfa.sections.actions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.g.annotations.AnnotationNode;
import com.solvalio.tb.g.annotations.WidgetNode;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.FormHandler;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.tb.visitor.node.ResourceHandler;
import com.solvalio.db.document.PageInfo;
import com.solvalio.db.document.model.PageEntry;

import java.util.HashSet;
import java.util.Set;

public class ActionsCheck extends Check implements FormHandler, ResourceHandler, PageHandler {

	/**
	 * Shared instance; the class has no instance fields, so one object serves every run.
	 */
	public static final ActionsCheck INSTANCE = new ActionsCheck();
	
	/**
	 * Values of the S entry that pass; any other type string is reported.
	 */
	private static Set<String> ALLOWED_ACTION_TYPES;
	/**
	 * Accepted N values of a Named action, consulted only after S has been found to be Named.
	 */
	private static Set<String> ALLOWED_NAMED_ACTIONS;
	
	static {
		ALLOWED_ACTION_TYPES = new HashSet<String>();
		ALLOWED_ACTION_TYPES.add("GoTo");
		ALLOWED_ACTION_TYPES.add("GoToR");
		ALLOWED_ACTION_TYPES.add("Thread");
		ALLOWED_ACTION_TYPES.add("URI");
		ALLOWED_ACTION_TYPES.add("Hide");
		ALLOWED_ACTION_TYPES.add("Named");
		ALLOWED_ACTION_TYPES.add("SubmitForm");
		
		ALLOWED_NAMED_ACTIONS = new HashSet<String>();
		ALLOWED_NAMED_ACTIONS.add("NextPage");
		ALLOWED_NAMED_ACTIONS.add("PrevPage");
		ALLOWED_NAMED_ACTIONS.add("FirstPage");
		ALLOWED_NAMED_ACTIONS.add("LastPage");
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Actions";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#getCheckpointName()
	 */
	@Override
	public String getCheckpointName() {
		return "PDFA_6_6_1";
	}
	
	/**
	 * pageNumber is -1 for document-level actions such as outline entries and OpenAction.
	 */
	private PageInfo createActionError(String action, int pageNumber){
		return new PageEntry(getTitle(), action + " is not an allowed action.", pageNumber, true);
	}
	
	/**
	 * Returns true when this action or any action chained after it is rejected, so callers can
	 * drop the whole entry. visited is shared across the recursion and stops Next cycles: a
	 * dictionary seen before adds false and is not reported again. Example: a GoTo whose Next
	 * array holds an allowed URI and a Launch reports Launch once and returns true.
	 */
	private boolean reportDisallowedAction(PdfDictionary obj, int pageNumber, ErrorHandler eh, Set<PdfDictionary> visited) throws PDFException{
		boolean retval = false;
		
		if (visited.contains(obj)){
			return false;
		}
		
		visited.add(obj);
		
		PdfObject actionType = obj.getResolved("S");
		// A rejected S is reported by its own text, and a Named action reaches the name test only
		// because its type passed.
		if(!ALLOWED_ACTION_TYPES.contains(actionType.getText())){
			eh.addResult(createActionError(actionType.getText(), pageNumber));
			retval = true;
		} else if(actionType.getText().equals("Named")) {
			PdfObject actionName = obj.getResolved("N");
			if(!ALLOWED_NAMED_ACTIONS.contains(actionName.getText())){
				eh.addResult(createActionError(actionName.getText(), pageNumber));
				retval = true;
			}			
		} 
		
		
		// Next may be one action dictionary or an array of them; each branch is combined with |=
		// so an earlier true is never lost and every chained action still gets reported.
		PdfObject next = obj.getResolved("Next");
		if (next instanceof PdfDictionary) {			
			retval |= reportDisallowedAction((PdfDictionary) next, pageNumber, eh, visited);
		} else if (next instanceof PdfArray) {
			PdfArray nextArr = (PdfArray) next;
			for (int i = 0; i < nextArr.size(); i++) {
				retval |= reportDisallowedAction((PdfDictionary) nextArr.get(i), pageNumber, eh, visited);
			}
		}
		
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.FormHandler#visit(com.solvalio.tb.g.annotations.WidgetNode)
	 */
	@Override
	public void visit(WidgetNode an) throws PDFException {
		// Only the widget's A entry is examined; a rejected chain removes the whole A entry when
		// the node is dirty, allowed actions in the chain included.
		PdfDictionary widgetDict = an.getWidget().getDictionary();
		PdfDictionary actionDict = (PdfDictionary) widgetDict.getResolved("A");
		if (actionDict != null) {
			if (reportDisallowedAction(actionDict, an.getPageInfo().getPageNumber(), an.getOptions(), new HashSet<PdfDictionary>())) {
				if (an.isDirty()) {
					widgetDict.removeIgnoreCase("A");
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.ResourceHandler#visit(com.solvalio.tb.g.annotations.AnnotationNode)
	 */
	@Override
	public void visit(AnnotationNode an) throws PDFException {
		// The page dictionary's AA entry is read here, and only its page-open and page-close
		// triggers are checked; each gets a fresh visited set so one chain's dictionaries do not
		// hide the other's.
		PdfDictionary pageDict = an.getPageInfo().pageDict;
		PdfDictionary aDict = (PdfDictionary) pageDict.getResolved("AA");
		if (aDict != null) {
			PdfDictionary actionDict = (PdfDictionary) aDict.getResolved(ActionEventMap.PAGE_OPEN);
			if (actionDict != null) {
				if (reportDisallowedAction(actionDict, an.getPageInfo().getPageNumber(), an.getOptions(), new HashSet<PdfDictionary>())) {
					if (an.isDirty()) {
						aDict.removeIgnoreCase(ActionEventMap.PAGE_OPEN);
					}
				}
			}
			
			actionDict = (PdfDictionary) aDict.getResolved(ActionEventMap.PAGE_CLOSE);
			if (actionDict != null) {
				if (reportDisallowedAction(actionDict, an.getPageInfo().getPageNumber(), an.getOptions(), new HashSet<PdfDictionary>())) {
					if (an.isDirty()) {
						aDict.removeIgnoreCase(ActionEventMap.PAGE_CLOSE);
					}
				}
			}			
		}
	}

	/**
	 * Walks the outline tree depth first, checking each node's A action. Siblings are followed
	 * through Next until Last is reached, a node comes round again, or a non-dictionary is found.
	 */
	private void checkOutlines(PdfDictionary outlineNode, CanvasContext pc) throws PDFException {
		PdfDictionary a = null;
		PdfObject ao = outlineNode.getResolved("A");
		if (ao instanceof PdfDictionary){
			a = (PdfDictionary) ao;
		}
		if (a != null) {
			// -1 marks an outline error as not tied to a page.
			if (reportDisallowedAction(a, -1, pc.getOptions(), new HashSet<PdfDictionary>())) {
				if (pc.isDirty()) {
					outlineNode.removeIgnoreCase("A");
				}
			}
		}

		PdfObject first = outlineNode.getResolved("First");
		PdfObject last = outlineNode.getResolved("Last");
		
		Set<PdfDictionary> siblings = new HashSet<PdfDictionary>();
		while ((first != null) && (first instanceof PdfDictionary) && siblings.add((PdfDictionary) first)) {
			PdfDictionary node = (PdfDictionary) first;
			checkOutlines(node, pc);
			// Reference comparison: the loop stops at the exact object that Last resolves to, even
			// if further nodes are linked through Next.
			if (first == last) {
				break;
			}
			
			first = node.getResolved("Next");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.tb.visitor.node.PageHandler#visit(com.solvalio.tb.content.CanvasContext)
	 */
	@Override
	public void visit(CanvasContext pc) throws PDFException, ConformanceException {
		PdfDictionary catalog = pc.getDocument().catalog;
		
		// Document-level checks run in order: outline tree, OpenAction, then the Names
		// dictionary's javascript entry, each reporting with page -1.
		PdfDictionary outlines = (PdfDictionary) catalog.getResolved("Outlines");
		if (outlines != null) {
			checkOutlines(outlines, pc);
		}

		PdfObject openAction = catalog.getResolved("OpenAction");
		// Only a dictionary OpenAction is treated as an action; any other form fails the
		// instanceof test and is left alone.
		if ((openAction instanceof PdfDictionary) && reportDisallowedAction((PdfDictionary) openAction, -1, pc.getOptions(), new HashSet<PdfDictionary>())) {
			if (pc.isDirty()) {
				catalog.removeIgnoreCase("OpenAction");
			}
		}

		PdfObject names = catalog.getResolved("Names");

		if (names instanceof PdfDictionary) {
			PdfDictionary nameDict = (PdfDictionary) names;
			PdfObject jsNames = nameDict.getResolved("javascript");
			// PDF/A does not allow Javascript
			if ((jsNames != null)) {
				// Presence alone is reported, whatever the entry holds; the entry is removed only
				// in dirty mode.
				pc.getOptions().addResult(new PageEntry(getTitle(), "JavaScript is not allowed in PDF/A but JavaScript entry exists in Names dictionary", -1, true));
				if (pc.isDirty()) {
					nameDict.removeIgnoreCase("javascript");
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.preflight.checks.Check#check(com.solvalio.tb.visitor.Visitor)
	 */
	@Override
	public void check(Visitor visitor) {
		// Each cast selects a different visit overload on the visitor, registering this object for
		// widgets, annotation nodes and the page canvas.
		visitor.visit((FormHandler) this);
		visitor.visit((ResourceHandler) this);
		visitor.visit((PageHandler) this);

	}
}

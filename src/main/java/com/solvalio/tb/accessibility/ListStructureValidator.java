/*
 * Decides whether a root node's children form an accepted list shape by trying two patterns and
 * passing if either holds. checkRootChildren requires every child to be an AnnotatableNode whose
 * own children are all ContainerNodes. checkList instead reads the children in order: a
 * ColumnAware or CaptionAware node first, then a run of CaptionAware nodes, then one final
 * PageAware node. Each node in that sequence must itself pass checkAllChildren.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.structure.model.AnnotatableNode;
import com.solvalio.preflight.structure.model.CaptionAware;
import com.solvalio.preflight.structure.model.ColumnAware;
import com.solvalio.preflight.structure.model.ContainerNode;
import com.solvalio.preflight.structure.model.LeafVisitable;
import com.solvalio.preflight.structure.model.Node2;
import com.solvalio.preflight.structure.model.PageAware;

import java.util.Iterator;
import java.util.List;

public class ListStructureValidator {
	private LeafVisitable root;

	public ListStructureValidator(LeafVisitable root){
		if (root == null)
			throw new IllegalArgumentException();
		
		this.root = root;
	}
	
	public boolean isValid() throws PDFException {
		// checkList runs only when checkRootChildren fails. A root with no children already passes
		// the first pattern, because the loop in checkAllChildren never runs.
		if (checkRootChildren() || checkList())
			return true;
		else
			return false;
	}
	
	private boolean checkRootChildren() throws PDFException{
		return checkAllChildren(root);
	}

	private boolean checkAllChildren(Node2 node) throws PDFException {
		for (Node2 child : node.getChildNodes()){
			if (child instanceof AnnotatableNode) {
				if (!checkNestedChildren((AnnotatableNode) child))
					return false;
			} else
				return false;
		}
		
		return true;
	}

	private boolean checkNestedChildren(AnnotatableNode listItem) throws PDFException {
		// A list item with no children passes.
		for (Node2 child : listItem.getChildNodes())
			if (!(child instanceof ContainerNode))
				return false;
		return true;
	}

	private boolean checkList() throws PDFException {
		List<Node2> children = root.getChildNodes();
		if (children.isEmpty())
			return false;
		
		Iterator<Node2> iter = children.iterator();
		// The emptiness test above guarantees that next() has an element here.
		Node2 child = iter.next();
		
		if (child instanceof ColumnAware){
			if (!checkListItem((ColumnAware) child))
				return false;
		} else if (child instanceof CaptionAware){
			if (!checkLabel((CaptionAware) child))
				return false;
		} else 
			return false;
		
		// A single valid first child is enough.
		if (!iter.hasNext())
			return true;
		
		while (iter.hasNext()){
			child = iter.next();
			if (child instanceof CaptionAware){
				if (!checkLabel((CaptionAware) child))
					return false;
			} else
				break;
		}
		
		// child is now the first node after the caption run, or the last caption when every
		// remaining child was a caption. In both cases it must be PageAware and also the last
		// child, e.g. [ColumnAware, Caption, Caption, PageAware] passes, while [ColumnAware,
		// PageAware, Caption] fails on the trailing node.
		if (child instanceof PageAware){
			if (!checkListBody((PageAware) child))
				return false;
		} else 
			return false;
		
		if (iter.hasNext())
			return false;
		
		return true;
	}

	private boolean checkListBody(PageAware body) throws PDFException {
		// The cast assumes the node is also a Node2; one that isn't throws ClassCastException.
		return checkAllChildren((Node2) body);
	}

	private boolean checkLabel(CaptionAware caption) throws PDFException {
		return checkAllChildren((Node2) caption);
	}

	private boolean checkListItem(ColumnAware item) throws PDFException {
		return checkAllChildren((Node2) item);
	}
}

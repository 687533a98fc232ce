package com.solvalio.sb.objgraph;

import com.solvalio.pdf.PDFException;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.indirect.IndirectPage;
import com.solvalio.sb.indirect.ObjectStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps each object referenced by the pages to a node that records where it is used, then writes
 * those nodes into a new ObjectGraph. A node's kind depends on whether the object is used by one
 * page, by several pages, or by a set that includes the marker page index.
 */
public class ObjectGraphBuilder {

	/** Page index passed to the nodes when they are merged */
	private int pageCount;

	/**
	 * Object nodes by object number
	 */
	private Map<Integer, ObjectNode> nodes = new HashMap<Integer, ObjectNode>();

	/** Dependency graph of objects and pages */
	private ObjectGraph graph;

	/** Used to retrieve pages and their associated objects */
	private ObjectStore resolver;

	/**
	 * Create a new ObjectGraphBuilder which will populate the returned ObjectGraph
	 * with object dependencies
	 * @param pages - List of the document pages
	 * @throws PDFException
	 */
	public ObjectGraphBuilder(List<IndirectPage> pages, int pageNum, ObjectStore loader) throws PDFException {
		resolver = loader;
		pageCount = pageNum;
		Iterator<IndirectPage> iter = pages.iterator();

		int index = 0;
		List<PageNode> pageNodes = new ArrayList<PageNode>();

		while (iter.hasNext()) {
			IndirectPage page = iter.next();
			pageNodes.add(new PageNode(page));
			
			// Page indexes start at 0 and follow list order, so they match the positions in the
			// ObjectGraph's page node array.
			collectReferences(index++, page);
		}

		graph = new ObjectGraph(pageNodes);
		// This runs only after the graph exists and every page has been seen, so each node is
		// applied in its final kind. The order of the HashMap values is unspecified.
		finishNodes();	
	}


	/**
	 * for all objects referenced by the page:
	 * 		if already found
	 * 			merge the page index into the stored node
	 * 		else
	 * 			save new SingleNode
	 * @throws PDFException
	 */
	private void collectReferences(int index, IndirectPage page) throws PDFException {
		for (IndirectObject obj : page.getPageObject().getReferencedObjects(resolver)) {
			Integer objNum = obj.getObjectNumber();

			ObjectNode stored = nodes.get(objNum);
			
			if (stored != null) {
				// update the sharing node
				ObjectNode newNode = stored.merge(index, pageCount);
				// merge may return a different node, so the map entry has to be replaced. Keeping
				// the old one would lose the conversion to a Split or Uniform node.
				nodes.put(objNum, newNode);
			} else {
				// save the first occurrence of this object
				nodes.put(objNum, new SingleNode(index, obj));
			}
		}
	}



	private void finishNodes() throws PDFException {
		Collection<ObjectNode> objNodes = nodes.values();
		for (ObjectNode objectNode : objNodes) {
			objectNode.apply(graph);
		}
	}


	public ObjectGraph getGraph() {
		return graph;
	}
}

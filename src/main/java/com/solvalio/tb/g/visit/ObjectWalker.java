/*
 * Walks the object graph reachable from a root when accepted, handing each array to the visitor as
 * a ScalarNode and each dictionary as a DictionaryNode, plus a StreamNode for streams. After the
 * walk it refreshes every source page if the document is dirty. The visited set comes from the
 * caller, so objects already seen by earlier walks that share the set are skipped too.
 */
package com.solvalio.tb.g.visit;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Set;

public class ObjectWalker extends CanvasWrapper implements Element2 {
	private PdfObject root;
	/**
	 * Shared with the caller; both references and the objects they resolve to are added, so each
	 * is taken at most once.
	 */
	private Set<PdfObject> visited;

	public PdfObject getRoot() {
		return root;
	}

	public ObjectWalker(PdfObject rootObject, Canvas parent, Set<PdfObject> visitedObjects) {
		super(parent);
		this.root = rootObject;
		this.visited = visitedObjects;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		if (root == null) {
			return;
		}
		
		// Visit every object reachable from the root once, resolving references on the way
		ArrayDeque<PdfObject> queue = new ArrayDeque<>();
		// push and pop both work at the head of the deque, so objects come out last in, first out,
		// and the walk goes depth first.
		queue.push(root);
		visited.add(root);
		
		while (!queue.isEmpty()) {
			PdfObject current = queue.pop();
			if (current instanceof PdfArray) {
				(new ScalarNode((PdfArray)current, this)).accept(visitor);
			} else if (current instanceof PdfDictionary) {
				DictionaryNode node = new DictionaryNode((PdfDictionary)current, this);
				node.accept(visitor);
				if (current instanceof PdfStream) {
					StreamNode stream = new StreamNode((PdfStream) current, node);
					stream.accept(visitor);
				}
			}
			
			if (current instanceof PdfContainer) {
				PdfContainer.ObjectIterator it = ((PdfContainer)current).iterator();
				while (it.hasNext()) {
					PdfObject obj = it.next();
					
					if (visited.contains(obj)) {
						continue;
					}
					
					// A reference is marked before it is resolved, so meeting it again is skipped
					// without another resolve; a null resolution is dropped.
					if (obj instanceof PdfReference) {
						visited.add(obj);
						obj = obj.resolve();
					}
					
					if (obj != null && !visited.contains(obj)) {
						queue.push(obj);
						visited.add(obj);
					}
				}
			}
		}
		
		PdfaDocument d = getDocument();
		// Placement runs once after the whole walk, over every page of the source document:
		// when the fixes changed objects (the parser is dirty), each page commits its content and
		// rebuilds its caches from the changed dictionaries.
		if (d.pdfDocument.isDirty()) {
			int total = d.sourceDocument.getPageCount();
			for (int i = 0; i < total; i++) {
				ImagePlacer.refreshPage(d.sourceDocument.getPage(i));
			}
		}
		
	}

	@Override
	public Iterator<Element2> iterator() {
		return Element2.EMPTY;
	}

}

/*
 * Walks and edits a PDF page tree, and records the attributes a page inherits from its ancestors.
 * The static helpers treat any node with a Kids entry as an intermediate Pages node and every
 * other kid as a page. They locate a zero-based page index by summing each intermediate node's
 * Count, and they keep Count on the path to the root in step on insert and remove. Each recursive
 * helper carries an identity set of visited nodes so that a Kids loop does not recurse forever.
 * Instances hold resources, media box, crop box and rotation, taking each from the parent PageInfo
 * when the page itself lacks it.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PageInfo {
	
	private PageResources resources;
	private Rectangle2D mediaBox;
	private Rectangle2D cropBox;
	private int rotation;
	
	public interface PageEditor {
		public PdfDictionary getNode();
		public void applyToPage(PageInfo pageToEdit, PdfDictionary pageNode, int pageNumber) throws PDFException;
	}
	
	/**
	 * Callback that forEachPage invokes once for each leaf node it reaches, depth first in Kids
	 * order.
	 */
	public interface PageVisitor {
		public void visit(PdfDictionary pageNode) throws PDFException;
	}
	
	public static void forEachPage(PdfDictionary pagesNode, PageVisitor visitor) throws PDFException {
		forEachPage(pagesNode, visitor, newNodeSet());
	}
	
	private static Set<PdfDictionary> newNodeSet() {
		return Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>());
	}
	
	/**
	 * A null node, including a catalog without Pages, is reported as a PDFException rather than as
	 * a null dereference.
	 */
	private static void forEachPage(PdfDictionary pagesNode, PageVisitor visitor, Set<PdfDictionary> visited) throws PDFException {
		if (pagesNode == null)
			throw new PDFException("Missing Pages entry in file catalog.");
		
		visited.add(pagesNode);
		PdfArray kids = (PdfArray)pagesNode.getResolved("Kids");
		
		for (int k = 0; k < kids.size(); k++) {
			PdfObject childNode = kids.get(k);
			// Only dictionary kids are followed; other kinds of Kids entries are skipped.
			if (childNode instanceof PdfDictionary) {
				PdfDictionary dictChildNode = (PdfDictionary)childNode;
				
				String nodeType = getNodeType(dictChildNode);
				// Reference comparison works because getNodeType only returns these two string
				// literals, which Java interns; a type produced any other way would need equals.
				if (nodeType == "Pages") {
					if (!visited.contains(dictChildNode)) {
						forEachPage(dictChildNode, visitor, visited);
					}
				} else {
					visitor.visit(dictChildNode);
				}				
			}
		}
	}
	
	/**
	 * A node counts as Pages purely by having a Kids entry; its Type entry is not read.
	 */
	public static String getNodeType(PdfDictionary pdfNode) throws PDFException {
		if (pdfNode.getResolved("Kids") != null) {
			return "Pages";
		} else {
			return "Page";
		}
	}
	
	/**
	 * Appends pageNode as an indirect object at the end of parentNode's Kids, creating Kids if it
	 * is absent, and increments only this node's Count. Ancestors must update their own Count, as
	 * insertPageAt does after recursing.
	 */
	public static PdfReference insertPage(DocumentParser documentParser, 
			PdfDictionary parentNode, PdfDictionary pageNode, int rotation) throws PDFException {
		// Add the new Page to the parent node's Kids array
		PdfArray kids = (PdfArray)parentNode.getResolved("Kids");
		if (kids == null) {
			kids = new PdfArray();
			parentNode.putEntry("Kids", kids);
		}
		
		PdfReference pageRef = kids.addIndirect(pageNode);
		
		// Set the parent
		pageNode.addIndirect("Parent", parentNode);
		
		// Set the page rotation where it differs from the parent's
		inheritRotation(parentNode, pageNode, rotation);

		// Update the parent node's page count
		int pageCount = StringUtil.toInt(parentNode.getResolved("Count"));
		pageCount++;
		parentNode.putEntry("Count", new PdfNumber2(pageCount));
		
		return pageRef;
	}

	/**
	 * Writes Rotate on the page only when it differs from the parent's own Rotate entry, so a
	 * matching value is left to inheritance; e.g. parent 90 with rotation 90 writes nothing, while
	 * rotation 0 writes 0.
	 */
	private static void inheritRotation(PdfDictionary parentNode,
			PdfDictionary pageNode, int rotation) throws PDFException {
		int parentRotation = StringUtil.toInt(parentNode.getResolved("Rotate"));
		if (rotation != parentRotation) {
			pageNode.putEntry("Rotate", new PdfNumber2(rotation));
		}
	}
	
	public static PdfReference insertPageAt(DocumentParser documentParser, 
			PdfDictionary rootNode, PdfDictionary pageNode, int pageIndex, int rotation) throws PDFException {
		return insertPageAt(documentParser, rootNode, pageNode, pageIndex, rotation, newNodeSet());
	}
	
	/**
	 * Places pageNode at zero-based position pageIndex among the pages under this node.
	 */
	private static PdfReference insertPageAt(DocumentParser documentParser, 
			PdfDictionary rootNode, PdfDictionary pageNode, int pageIndex, int rotation, Set<PdfDictionary> visited) throws PDFException {
		visited.add(rootNode);
		int pageCount = StringUtil.toInt(rootNode.getResolved("Count"));
		
		// Any index at or past this node's Count appends to its own Kids, e.g. index 5 in a node
		// counting 5 pages.
		if (pageIndex >= pageCount) {
			// If the index is not below the page count, then append the page
			PdfArray kids = (PdfArray)rootNode.getResolved("Kids");
			PdfReference pageRef = kids.addIndirect(pageNode);
			pageNode.addIndirect("Parent", rootNode);
			rootNode.putEntry("Count", new PdfNumber2(pageCount + 1));

			inheritRotation(rootNode, pageNode, rotation);

			return pageRef;
		} else {		
			int curPageIndex = 0;
			PdfArray kids = (PdfArray)rootNode.getResolved("Kids");
			for (int k = 0; k < kids.size(); k++) {
				PdfDictionary childNode = (PdfDictionary)kids.get(k);
	
				if (getNodeType(childNode) == "Pages") {
					if (visited.contains(childNode)) {
						continue;
					}
					int childCount = StringUtil.toInt(childNode.getResolved("Count"));
					// Uses >= so that an index just past a child's range goes into that child.
					// With Kids [Pages of 2, page] and pageIndex 2, 0 + 2 >= 2 sends index 2 into
					// the child, which appends the page after its two pages; this is the same
					// position as before the leaf.
					if (curPageIndex + childCount >= pageIndex) {
						PdfReference pageRef = insertPageAt(documentParser, childNode, pageNode, pageIndex - curPageIndex, rotation, visited);
						// Each ancestor bumps its own Count after the descendant has inserted,
						// which keeps the counts on the path in step.
						rootNode.putEntry("Count", new PdfNumber2(pageCount + 1));
						return pageRef;
					} else {
						curPageIndex += childCount;
					}
				} else if (curPageIndex == pageIndex) {
					// Inserting at k places the new page before the leaf that currently holds that
					// index.
					PdfReference pageRef = kids.insertReference(k, pageNode);
					
					pageNode.addIndirect("Parent", rootNode);
					
					inheritRotation(rootNode, pageNode, rotation);
					
					rootNode.putEntry("Count", new PdfNumber2(pageCount + 1));
					return pageRef;
				} else {
					curPageIndex++;
				}
			}
		}
		
		// No position found in the tree: append the page to this node
		return insertPage(documentParser, rootNode, pageNode, 0);
	}
	
	public static void removePage(PdfDictionary rootNode, int pageNumber) throws PDFException {
		removePage(rootNode, pageNumber, newNodeSet());
	}
	
	/**
	 * Uses the same zero-based descent as findPageLocation, with > so that an index equal to a
	 * child's count skips past that child. Each node on the path decrements its Count after the
	 * removal below it. An index beyond this node's pages, by the Counts read, matches no kid and
	 * changes nothing.
	 */
	private static void removePage(PdfDictionary rootNode, int pageNumber, Set<PdfDictionary> visited) throws PDFException {
		visited.add(rootNode);
		int curPage = 0;
		PdfArray kids = (PdfArray)rootNode.getResolved("Kids");
		for (int k = 0; k < kids.size(); k++) {
			PdfDictionary childNode = (PdfDictionary)kids.get(k);
			if (getNodeType(childNode) == "Pages") {
				if (visited.contains(childNode)) {
					continue;
				}
				int childCount = StringUtil.toInt(childNode.getResolved("Count"));
				if (curPage + childCount > pageNumber) {
					removePage(childNode, pageNumber - curPage, visited);
					
					int pageCount = StringUtil.toInt(rootNode.getResolved("Count"));
					pageCount--;
					rootNode.putEntry("Count", new PdfNumber2(pageCount));
					break;
				} else {
					curPage += childCount;
				}
			} else if (curPage == pageNumber) {
				// Only the Kids entry is dropped; the page dictionary itself is not modified.
				kids.remove(k);
				int pageCount = StringUtil.toInt(rootNode.getResolved("Count"));
				pageCount--;
				rootNode.putEntry("Count", new PdfNumber2(pageCount));
				break;
			} else {
				curPage++;
			}
		}
	}
	

	/**
	 * Returns the Kids entry unresolved, so an indirect kid comes back as its reference; a missing
	 * page yields a PdfNull rather than null.
	 */
	public static PdfObject getPage(PdfDictionary rootNode, int pageNumber) throws PDFException {
		PageLocation pageLoc = findPageLocation(rootNode, pageNumber);
		if (pageLoc != null) {
			return pageLoc.kids.getUnresolved(pageLoc.index);
		} else {
			return new PdfNull();
		}
	}
	
	/**
	 * Identifies one slot: the Kids array that holds the page and the page's index in that array.
	 */
	private static class PageLocation {
		public PdfArray kids;
		public int index;
		
		public PageLocation(PdfArray kids, int index) {
			this.kids = kids;
			this.index = index;
		}
	}
	
	private static PageLocation findPageLocation(PdfDictionary rootNode, int pageNumber) throws PDFException {
		return findPageLocation(rootNode, pageNumber, newNodeSet());
	}
	
	/**
	 * Example: with Kids [page, Pages of 3, page] and pageNumber 3, the first page makes curPage
	 * 1, then 1 + 3 > 3 descends into the middle node with index 2.
	 */
	private static PageLocation findPageLocation(PdfDictionary rootNode, int pageNumber, Set<PdfDictionary> visited) throws PDFException {
		visited.add(rootNode);
		int curPage = 0;
		PdfArray kids = (PdfArray)rootNode.getResolved("Kids");
		for (int k = 0; k < kids.size(); k++) {
			PdfDictionary childNode = (PdfDictionary)kids.get(k);
			if (getNodeType(childNode) == "Pages") {
				if (visited.contains(childNode)) {
					continue;
				}
				int childCount = StringUtil.toInt(childNode.getResolved("Count"));
				if (curPage + childCount > pageNumber) {
					return findPageLocation(childNode, pageNumber - curPage, visited);
				} else {
					curPage += childCount;
				}
			} else if (curPage == pageNumber) {
				return new PageLocation(kids, k);
			} else {
				curPage++;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the root node of the page tree.
	 * 
	 * @param rootNode -- The node from which to start looking upwards.
	 */
	
	public static PdfDictionary findRootNode(PdfDictionary rootNode) throws PDFException {
		// Climbs Parent links until a node has none. If a parent repeats, the climb stops early
		// and the last node before the repeat is returned.
		Set<PdfDictionary> visited = newNodeSet();
		visited.add(rootNode);
		while (rootNode.getResolved("Parent") != null) {
			PdfDictionary parent = (PdfDictionary)rootNode.getResolved("Parent");
			if (!visited.add(parent)) {
				break;
			}
			rootNode = parent;
		}
		
		return rootNode;
	}

	/**
	 * Leaves all fields unset: null resources and boxes, and rotation 0.
	 */
	public PageInfo() {}
	
	public PageInfo(PdfDictionary pageNode, PageInfo parentInfo, PageResourceManager resourceManager) throws PDFException {
		
		PageResources parentResources = null;
		if (parentInfo != null) {
			parentResources = parentInfo.getResources();
		}
		
		PdfDictionary resourcesDict = (PdfDictionary)pageNode.getResolved("Resources");
		// Resources are built only when the page has its own Resources dictionary or the parent
		// has resources; otherwise getResources returns null.
		if (resourcesDict != null || parentResources != null) {
			resources = new PageResources(pageNode, parentResources);
		}
		
		// Each box falls back to the parent's value only when toRectangle returns null for the
		// page's own entry.
		mediaBox = PdfConversions.toRectangle((PdfArray)pageNode.getResolved("MediaBox"));
		if (mediaBox == null && parentInfo != null) {
			mediaBox = parentInfo.getMediaBox();
		}
		
		cropBox = PdfConversions.toRectangle((PdfArray)pageNode.getResolved("CropBox"));
		if (cropBox == null && parentInfo != null) {
			cropBox = parentInfo.getCropBox();
		}
		
		// The page's own Rotate is read first, and it is replaced by the parent's rotation only
		// when the entry is absent.
		rotation = StringUtil.toInt(pageNode.getResolved("Rotate"));
		if (pageNode.getResolved("Rotate") == null && parentInfo != null) {
			rotation = parentInfo.getRotation();
		}
	}

	public PageResources getResources() {
		return resources;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public int getRotation() {
		return rotation;
	}

	public void setCropBox(Rectangle2D cropBox) {
		this.cropBox = cropBox;
	}

	public void setMediaBox(Rectangle2D mediaBox) {
		this.mediaBox = mediaBox;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

}

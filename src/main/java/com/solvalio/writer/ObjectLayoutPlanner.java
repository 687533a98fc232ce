package com.solvalio.writer;

import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.writer2.StreamBuffer;
import com.solvalio.jb.graphics.CompressedXrefEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;
import com.solvalio.sb.objgraph.ObjectGraph;
import com.solvalio.sb.objgraph.ObjectGraphBuilder;
import com.solvalio.sb.objgraph.PageNode;
import com.solvalio.sb.indirect.DocumentVisitor;
import com.solvalio.sb.indirect.EncryptionDictionary;
import com.solvalio.sb.indirect.IndirectCatalog;
import com.solvalio.sb.indirect.IndirectObject;
import com.solvalio.sb.indirect.IndirectPage;
import com.solvalio.sb.indirect.ObjectContent;
import com.solvalio.sb.indirect.ObjectStore;
import com.solvalio.sb.indirect.ObjectStreamHolder;
import com.solvalio.sb.indirect.TrailerReferences;
import com.solvalio.sb.linear.LinearizationDict;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper to set up the objects and their object numbers for output to a document.
 */
public class ObjectLayoutPlanner {

	private Map<Integer, IndirectObject> objectsByNumber = new HashMap<Integer, IndirectObject>();
	private LinearizationDict xrefTable;
	private int catalogNumber;
	private int baseNumber = 0;

	private List<IndirectObject> headObjects = new ArrayList<IndirectObject>();
	private List<IndirectObject> pageObjects = new LinkedList<IndirectObject>();
	private List<IndirectObject> pageObjectsBuffer;
	private List<IndirectObject> catalogObjects = new ArrayList<IndirectObject>();
	private List<IndirectObject> catalogObjectsBuffer;
	private List<List<IndirectObject>> objectGroups = new ArrayList<List<IndirectObject>>();
	private List<List<IndirectObject>> objectGroupsBuffer;
	private List<List<IndirectObject>> groupLabels = new ArrayList<List<IndirectObject>>();
	private List<IndirectObject> embeddedObjects = new ArrayList<IndirectObject>();
	private List<IndirectObject> embeddedObjectsBuffer;
	private Set<IndirectObject> unorderedObjects = new HashSet<IndirectObject>();
	private List<IndirectObject> unorderedObjectsBuffer;

	private int maxNumber;

	private TrailerReferences metadata;

	private EncryptionDictionary encryptionObject;
	private StandardSecurityHandler securityHandler;
	private boolean useBuffers = true;
	private List<CompressedXrefEntry> pageIndexes;
	private int pageTreeNumber = 0;
	private List<CompressedXrefEntry> objectIndexes;
	private int startNumber = 0;

	/**
	 * Construct a new layout planner for the given input trailer file and partitioning object sets for downstream output.
	 * 
	 * @param trailer
	 *            the contents of the tail of the input document to be copied
	 * @param useBuffers
	 *            if object streams and buffers should be used for compression
	 * @throws PDFException
	 *             in the event that the trailer fails to load
	 * @throws IOException
	 *             in the event of a failure to read from the trailer buffer
	 */
	public ObjectLayoutPlanner(DocumentTrailer trailer, boolean useBuffers) throws PDFException, IOException {
		this.useBuffers = useBuffers;
		if (useBuffers) {
			pageObjectsBuffer = new ArrayList<IndirectObject>();
			catalogObjectsBuffer = new ArrayList<IndirectObject>();
			objectGroupsBuffer = new ArrayList<List<IndirectObject>>();
			embeddedObjectsBuffer = new ArrayList<IndirectObject>();
			unorderedObjectsBuffer = new ArrayList<IndirectObject>();
		}

		securityHandler = trailer.getSecurity();
		ObjectStore store = new ObjectStore(securityHandler);

		SignatureDictionary xrefTable = trailer.getXrefTable();
		if (xrefTable != null) {
			encryptionObject = store.resolveSignature(xrefTable.getReference());
		}

		// Identify the document catalog and extract the page tree for re-processing
		IndirectCatalog catalog = store.resolveCatalog(trailer.getRoot().getReference());
		metadata = new TrailerReferences(trailer.getTrailer());
		collectHeadObjects(catalog, metadata, store);

		// Use the graph builder to help sort objects into earliest needed connected components
		ObjectGraph graph = buildLayout(trailer.getObjects(), store);
		// Must run before the catalog and embedded sets are filled, because groupObjects places
		// the page at baseNumber into pageObjects and the graph inputs into unorderedObjects.
		groupObjects(graph.newCursor(), baseNumber);
		embeddedObjects.addAll(graph.getLastRefs());
		catalogObjects.addAll(graph.getFirstRefs());

		// Collect the remaining page tree and trailer objects
		unorderedObjects.addAll(catalog.getPageTree().collectUnordered(store));
		unorderedObjects.addAll(metadata.getInfoRefs(store));
		if (catalog.getPageTree().isFlatPageTree()) {
			pageObjects.addAll(catalog.getPageTree().collectPages(store));
			// Objects already claimed by the catalog or embedded sets are dropped so no object
			// appears in two sets; validate checks this disjointness.
			pageObjects.removeAll(catalogObjects);
			pageObjects.removeAll(embeddedObjects);
		} else {
			unorderedObjects.addAll(catalog.getPageTree().collectPages(store));
		}

		// Pruning must precede assignNumbers, since an object left in two sets would get numbered
		// twice and trigger the duplicate check in numberObjects.
		pruneUnordered();
		assert validate();

		// Numbers are assigned before references are resolved, because resolution looks objects up
		// by their previous numbers in objectsByNumber.
		assignNumbers(store);
		resolveReferences();

		if (useBuffers) {
			fillBuffers();
		}
	}

	/**
	 * Convert distributed lists of objects that have been assigned numbers into partitioned object streams and regular objects to map back to buffers. Add compressed references to the accompanying index list.
	 * 
	 * @throws IOException
	 *             on error reading the buffered data
	 * @throws PDFException
	 *             on error during fill function
	 */
	private void fillBuffers() throws IOException, PDFException {
		pageIndexes = new ArrayList<CompressedXrefEntry>();
		objectIndexes = new ArrayList<CompressedXrefEntry>();

		Iterator<List<IndirectObject>> bufferIt = objectGroupsBuffer.iterator();
		for (List<IndirectObject> list : objectGroups) {
			// objectGroupsBuffer has one entry per group, added in assignNumbers, so next() stays
			// aligned with objectGroups; those entries are empty lists, so group objects are never
			// indexed here.
			fillIndexes(list, bufferIt.next(), objectIndexes);
		}
		fillIndexes(embeddedObjects, embeddedObjectsBuffer, objectIndexes);
		fillIndexes(unorderedObjects, unorderedObjectsBuffer, objectIndexes);
		fillIndexes(pageObjects, pageObjectsBuffer, pageIndexes);
		fillIndexes(catalogObjects, catalogObjectsBuffer, pageIndexes);
	}

	/**
	 * Compare two values and determine their corresponding order.
	 * 
	 * @param first
	 *            the first input
	 * @param second
	 *            the second input to compare
	 * @return an integer indicating whether the values are equivalent, or which precedes the other
	 * @throws PDFException
	 *             on error reading the compared values
	 */
	private int compareValues(PdfObject first, PdfObject second) throws PDFException {
		// Orders dictionaries first, then arrays, then all other objects by text; dictionaries
		// with a Type sort before those without and compare by type name.
		if (first instanceof PdfDictionary) {
			if (second instanceof PdfDictionary) {
				PdfDictionary dictFirst = ((PdfDictionary) first);
				PdfDictionary dictSecond = (PdfDictionary) second;

				PdfObject typeFirst = dictFirst.getResolvedExact("Type");
				PdfObject typeSecond = dictSecond.getResolvedExact("Type");
				if (typeFirst != null) {
					if (typeSecond != null) {
						return typeFirst.getText().compareTo(typeSecond.getText());
					} else {
						return -1;
					}
				} else if (typeSecond != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return -1;
			}
		} else if (second instanceof PdfDictionary) {
			return 1;
		} else if (first instanceof PdfArray) {
			if (second instanceof PdfArray) {
				return 0;
			} else {
				return -1;
			}
		} else if (second instanceof PdfArray) {
			return 1;
		}

		return first.getText().compareTo(second.getText());
	}

	/**
	 * Write the buffered objects into the object streams held in the source collection and generate compressed indexes as locators to their content.
	 * 
	 * @param from
	 *            the source location of all objects
	 * @param to
	 *            the buffered objects to be written into the allocated streams
	 * @param toIndexes
	 *            the list to add the compressed entries against
	 * @throws IOException
	 *             on error retrieving stream data
	 * @throws PDFException
	 *             on error writing
	 */
	private void fillIndexes(Collection<IndirectObject> from, List<IndirectObject> to, List<CompressedXrefEntry> toIndexes) throws IOException, PDFException {
		// The buffer is sorted by the object numbers assigned in assignNumbers, so each object
		// stream receives objects in ascending number order and the index entries follow that
		// order.
		Collections.sort(to, new Comparator<IndirectObject>() {
			@Override
			public int compare(IndirectObject o1, IndirectObject o2) {
				return Integer.compare(o1.getObjectNumber(), o2.getObjectNumber());
			}
		});

		PdfStream last = null;
		int holderObjectNumber = 0;
		StreamBuffer buffer = null;

		Iterator<IndirectObject> srcIt = from.iterator();
		for (IndirectObject obj : to) {
			// Skips non-holder entries of the source until the next ObjectStreamHolder;
			// packObjectStreams appended exactly one holder per 100 buffered objects, so this
			// never runs past the end when counts match.
			while (last == null) {
				IndirectObject holder = srcIt.next();
				if (holder instanceof ObjectStreamHolder) {
					last = ((ObjectStreamHolder) holder).getStream();
					holderObjectNumber = holder.getObjectNumber();
					buffer = new StreamBuffer();
				}
			}

			PdfReference objRef = obj.getReference();
			buffer.addObject(objRef, obj.getContent().getObject());
			// The index within the stream is the entry count minus one, e.g. the third object
			// written gets index 2.
			toIndexes.add(new CompressedXrefEntry(objRef.getObjectNumber(), holderObjectNumber, buffer.getObjectCount() - 1));

			// Each object stream holds at most 100 objects
			if (buffer.getObjectCount() >= 100) {
				buffer.populateStream(last);
				last = null;
				buffer = null;
			}
		}

		// Flushes a partly filled final stream, e.g. 250 objects give streams of 100, 100 and 50.
		if (last != null) {
			buffer.populateStream(last);
		}
	}

	/**
	 * Given a list of page dictionaries, construct an ordered layout plan of which pages to invoke first.
	 * 
	 * @param pageRefs
	 *            the page dictionaries of the document
	 * @param store
	 *            the object store to interpret input objects
	 * @return an object graph plan for downstream partitioning of sets
	 * @throws PDFException
	 *             in the event that a document error occurs during the graph traversal
	 */
	private ObjectGraph buildLayout(List<PdfDictionary> pageRefs, ObjectStore store) throws PDFException {
		List<IndirectPage> pages = wrapObjects(pageRefs, store);
		ObjectGraph graph = new ObjectGraphBuilder(pages, baseNumber, store).getGraph();

		return graph;
	}

	private void pruneUnordered() {
		Set<IndirectObject> ordered = new HashSet<IndirectObject>(pageObjects);
		ordered.addAll(catalogObjects);
		for (Collection<IndirectObject> group : objectGroups) {
			ordered.addAll(group);
		}
		ordered.addAll(embeddedObjects);
		unorderedObjects.removeAll(ordered);

		// Head objects are kept out of the unordered objects
		unorderedObjects.removeAll(headObjects);
		// Head objects that also landed in an ordered set stay in that set and are dropped from
		// the head list.
		headObjects.removeAll(ordered);
	}

	private boolean hasUniqueElements(Collection<IndirectObject> list) {
		if (new HashSet<IndirectObject>(list).size() == list.size()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validate() {
		if (!hasUniqueElements(headObjects)) {
			return false;
		}
		
		if (!hasUniqueElements(pageObjects)) {
			return false;
		}

		if (!hasUniqueElements(catalogObjects)) {
			return false;
		}

		if (!hasUniqueElements(embeddedObjects)) {
			return false;
		}

		if (!hasUniqueElements(headObjects)) {
			return false;
		}

		Set<IndirectObject> seen = new HashSet<IndirectObject>(pageObjects);
		if (!addAllUnique(seen, catalogObjects)) {
			return false;
		}

		for (Collection<IndirectObject> group : objectGroups) {
			if (!addAllUnique(seen, group)) {
				return false;
			} else if (!hasUniqueElements(group)) {
				return false;
			}
		}

		if (!addAllUnique(seen, embeddedObjects)) {
			return false;
		}

		// This intersection is computed but never read; the result of validate depends only on the
		// addAllUnique calls.
		Set<IndirectObject> duplicateBuffer = new HashSet<IndirectObject>(seen);
		duplicateBuffer.retainAll(unorderedObjects);
		if (!addAllUnique(seen, unorderedObjects)) {
			return false;
		}

		if (!addAllUnique(seen, headObjects)) {
			return false;
		}

		return true;
	}

	private boolean addAllUnique(Set<IndirectObject> seen, Collection<IndirectObject> add) {
		for (IndirectObject obj : add) {
			if (!seen.add(obj)) {
				return false;
			}
		}

		return true;
	}

	private static List<IndirectPage> wrapObjects(List<PdfDictionary> pageRefs, ObjectStore store) throws PDFException {
		List<IndirectPage> pages = new ArrayList<IndirectPage>();
		for (PdfDictionary pageRef : pageRefs) {
			IndirectPage page = store.resolvePage(pageRef.getReference());
			pages.add(page);
		}
		return pages;
	}

	/**
	 * Let each object's content and the trailer references resolve against the numbered objects.
	 * 
	 * @throws SigningException
	 *             in the event of an internal object content instantiation failure
	 */
	private void resolveReferences() throws SigningException {
		for (IndirectObject value : objectsByNumber.values()) {
			ObjectContent content = value.getContent();
			if (content instanceof DocumentVisitor) {
				((DocumentVisitor) content).resolve(objectsByNumber);
			}
		}

		metadata.resolve(objectsByNumber);
	}

	/**
	 * Assign new object numbers to all object sets in output order.
	 */
	private void assignNumbers(ObjectStore store) throws SigningException {
		// Object numbers start at 1, since number 0 is not used for ordinary objects.
		int topNumber = 1;
		for (List<IndirectObject> list : objectGroups) {
			if (useBuffers) {
				// Group objects are packed into a throwaway list, so packable objects are moved
				// out of the group and never numbered or indexed.
				packObjectStreams(list, new ArrayList<IndirectObject>(), store);
				objectGroupsBuffer.add(Collections.<IndirectObject> emptyList());
			}
			topNumber = numberObjects(list, topNumber);
		}

		int finalEmbedded = topNumber;
		if (useBuffers) {
			packObjectStreams(embeddedObjects, embeddedObjectsBuffer, store);
			// Objects moved into a stream buffer are also removed from the group labels so the
			// labels list only directly written objects.
			removeFromGroups(embeddedObjectsBuffer);
		}
		finalEmbedded = numberObjects(embeddedObjects, finalEmbedded);

		int finalOver = finalEmbedded;
		if (useBuffers) {
			packObjectStreams(unorderedObjects, unorderedObjectsBuffer, store);
		}
		finalOver = numberObjects(unorderedObjects, finalOver);

		if (useBuffers) {
			// Reserves one number before the buffered objects; the post-increment stores the
			// current value and advances past it.
			startNumber = finalOver++;
			for (List<IndirectObject> list : objectGroupsBuffer) {
				finalOver = numberObjects(list, finalOver);
			}

			finalOver = numberObjects(embeddedObjectsBuffer, finalOver);

			// Number buffered unordered objects sorted by their content
			List<IndirectObject> newList = new ArrayList<IndirectObject>(unorderedObjectsBuffer);
			// Sorting by content clusters dictionaries by their Type name, then arrays, then other
			// values, so similar objects share streams; a read failure counts as equal and keeps
			// the pair's relative order.
			Collections.sort(newList, new Comparator<IndirectObject>() {
				@Override
				public int compare(IndirectObject o1, IndirectObject o2) {
					try {
						return compareValues(o1.getContent().getObject(), o2.getContent().getObject());
					} catch (PDFException e) {
						return 0;
					}
				}
			});
			finalOver = numberObjects(newList, finalOver);
		}

		// Reserves the number right after all earlier objects for the catalog slot; the head
		// objects follow it.
		catalogNumber = finalOver++;

		finalOver = numberObjects(headObjects, finalOver);
		if (useBuffers) {
			packObjectStreams(pageObjects, pageObjectsBuffer, store);
		}
		finalOver = numberObjects(pageObjects, finalOver);
		if (useBuffers) {
			packObjectStreams(catalogObjects, catalogObjectsBuffer, store);
			removeFromGroups(catalogObjectsBuffer);
		}
		finalOver = numberObjects(catalogObjects, finalOver);
		
		if (useBuffers) {
			// A second reserved number precedes the buffered page and catalog objects, in the same
			// way as startNumber.
			pageTreeNumber = finalOver++;
			finalOver = numberObjects(pageObjectsBuffer, finalOver);
			finalOver = numberObjects(catalogObjectsBuffer, finalOver);
		}

		// maxNumber is one past the highest assigned number.
		maxNumber = finalOver;
	}

	/**
	 * Remove supplied objects from the group label lists
	 * 
	 * @param destroy
	 *            the list of objects to dissociate from their groups
	 */
	private void removeFromGroups(List<IndirectObject> destroy) {
		Set<IndirectObject> check = new HashSet<IndirectObject>(destroy);

		for (List<IndirectObject> container : groupLabels) {
			List<IndirectObject> keep = new ArrayList<IndirectObject>();
			for (IndirectObject obj : container) {
				if (!check.contains(obj)) {
					keep.add(obj);
				}
			}

			if (keep.size() < container.size()) {
				container.clear();
				container.addAll(keep);
			}
		}
		
	}

	/**
	 * Remove compressible objects from the supplied set and allocate containers to aggregate them
	 * 
	 * @param mod
	 *            the list of objects to be modified in-place with any truncated entries
	 * @param buffer
	 *            the destination for moving objects for compression
	 * @param store
	 *            the store to provide instantiation of new stream containers
	 */
	private void packObjectStreams(Collection<IndirectObject> mod, List<IndirectObject> buffer, ObjectStore store) {
		List<IndirectObject> newList = new ArrayList<>();

		for (IndirectObject obj : mod) {
			if (isPackable(obj)) {
				buffer.add(obj);
			} else {
				newList.add(obj);
			}
		}

		mod.clear();
		mod.addAll(newList);

		// One object stream for every 100 buffered objects
		int required = buffer.size() / 100;
		if (buffer.size() % 100 > 0) {
			required++;
		}

		for (int i = 0; i < required; i++) {
			PdfStream stream = new PdfStream();
			// Holders are appended after the kept objects, so they are numbered after them within
			// the same set.
			mod.add(new ObjectStreamHolder(stream, store));
		}
	}

	/**
	 * Determine if an object may be stored within an object stream.
	 * 
	 * @param obj
	 *            a reference to be evaluated
	 * @return true if the object could be compressed within an object stream
	 */
	private boolean isPackable(IndirectObject obj) {
		PdfObject contents = obj.getContent().getObject();
		// Streams, encryption and signature dictionaries, pages and PdfNumber2 values are written
		// as plain objects rather than packed.
		if (isEncryptionDictionary(contents) || contents instanceof PdfStream || contents instanceof PdfNumber2 || contents instanceof SignatureDictionary || isPage(contents)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isPage(PdfObject obj) {
		if (obj instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) obj;
			try {
				PdfObject type = dict.getResolved("Type");
				if ((type != null) && type.isNameEqual("Page")) {
					return true;
				} else {
					return false;
				}
			} catch (PDFException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean isEncryptionDictionary(PdfObject enc) {
		try {
			// Compares by value against the handler's encryption dictionary; with no handler
			// nothing counts as an encryption dictionary.
			if (enc instanceof PdfDictionary && getSecurityHandler() != null && ((PdfDictionary) enc).equalsValue(getSecurityHandler().getEncryptDict())) {
				return true;
			} else {
				return false;
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return false;
		}
	}

	/**
	 * For a given list of objects and a specified number to start at, enumerate them and assign incrementing object numbers to them.
	 * 
	 * @param objects
	 *            the list of objects to assign document numbers
	 * @param next
	 *            the index to begin enumerating with, next available
	 * @return the index that follows the final allocated number
	 * @throws SigningException
	 *             in the event of duplicate object numbers encountered
	 */
	private int numberObjects(Collection<IndirectObject> objects, int next) throws SigningException {
		for (IndirectObject o : objects) {
			int oNum = o.getObjectNumber();
			// The old number is read first because objectsByNumber is keyed by the previous
			// number, which resolveReferences uses to map old references to the renumbered
			// objects.
			o.setObjectNumber(next++);
			// Newly created stream holders have no previous number and are never entered into the
			// map.
			if (o instanceof ObjectStreamHolder) {
				continue;
			}

			if (objectsByNumber.containsKey(oNum)) {
				throw new SigningException("Duplicate object number of sorted objects encountered, all must be unique.");
			}
			objectsByNumber.put(oNum, o);
		}

		return next;
	}

	/**
	 * Iterate through the nodes of the object graph, putting the page of the node at the given index into the page objects and every other page into a group of its own.
	 * 
	 * @param cursor
	 *            the cursor over the graph nodes
	 * @param baseNumber
	 *            the index of the node whose page goes into the page objects
	 * @throws PDFException
	 *             in the event that the traversal corresponds to an ill-formed component
	 */
	private void groupObjects(ObjectGraph.NodeCursor cursor, int baseNumber) throws PDFException {
		int sequence = 0;
		while (cursor.hasNext()) {
			PageNode next = cursor.next();

			List<IndirectObject> add;
			// Only the node at position baseNumber feeds pageObjects; every other node gets its
			// own group plus a matching label list, so groupLabels stays index-aligned with
			// objectGroups.
			if (baseNumber == sequence++) {
				add = pageObjects;
			} else {
				add = new ArrayList<IndirectObject>();
				objectGroups.add(add);
				groupLabels.add(next.getOutputs());
			}
			add.add(next.getPage());

			unorderedObjects.addAll(next.getInputs());
		}
	}

	/**
	 * Add the catalog, the head objects of its page tree and the encryption references of the trailer to the head objects.
	 * 
	 * @param catalog
	 *            the document catalog paired with the page tree
	 * @param refs
	 *            the trailer references
	 * @param store
	 *            the store to resolve unloaded references in the tree
	 * @throws PDFException
	 *             in the event that invalid assignments occur
	 * @throws IOException
	 *             on error reading from a shallow page
	 */
	private void collectHeadObjects(IndirectCatalog catalog, TrailerReferences refs, ObjectStore store) throws PDFException, IOException {
		headObjects.add(catalog);
		headObjects.addAll(catalog.getPageTree().collectHeads(store));

		// The set prevents encryption references that are already head objects from being added
		// twice.
		Set<IndirectObject> collect = new HashSet<IndirectObject>(headObjects);

		for (IndirectObject obj : refs.getEncryptRefs(store)) {
			if (collect.add(obj)) {
				headObjects.add(obj);
			}
		}
	}

	public List<List<IndirectObject>> getObjectGroups() {
		return objectGroups;
	}

	public List<IndirectObject> getHeadObjects() {
		return headObjects;
	}

	public List<IndirectObject> getPageObjects() {
		return pageObjects;
	}

	public List<IndirectObject> getCatalogObjects() {
		return catalogObjects;
	}

	public List<IndirectObject> getEmbeddedObjects() {
		return embeddedObjects;
	}

	public List<IndirectObject> getUnorderedObjects() {
		return new ArrayList<IndirectObject>(unorderedObjects);
	}

	public List<List<IndirectObject>> getGroupLabels() {
		return groupLabels;
	}

	public LinearizationDict getXrefTable() throws IOException, PDFException {
		if (xrefTable == null) {
			// Requires at least one page object; an empty pageObjects list makes get(0) throw.
			IndirectObject main = pageObjects.get(0);
			xrefTable = new LinearizationDict(catalogNumber, baseNumber, main.getObjectNumber(), getGroupCount());
		}

		return xrefTable;
	}

	public int getGroupCount() {
		// The page objects count as one extra group alongside objectGroups.
		return objectGroups.size() + 1;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public Set<Integer> getObjectNumbers() {
		return objectsByNumber.keySet();
	}

	public TrailerReferences getMetadata() {
		return metadata;
	}

	public EncryptionDictionary getEncryptionObject() {
		return encryptionObject;
	}

	public StandardSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	public List<CompressedXrefEntry> getPageIndexes() {
		return pageIndexes;
	}

	public List<CompressedXrefEntry> getObjectIndexes() {
		return objectIndexes;
	}

	public boolean isUseBuffers() {
		return useBuffers;
	}

	public int getPageTreeNumber() {
		return pageTreeNumber;
	}

	public int getStartNumber() {
		return startNumber;
	}

}

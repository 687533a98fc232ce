/*
 * Reads a document's cross-reference data through the inherited parser while keeping one
 * XrefSection per table or stream read, each with its own offset and entries, in reading order.
 * The readers add to the shared entries map only object numbers not yet in addedObjectStreams,
 * whereas each section records its own entries. isValidSignature finds the first section holding a
 * signature widget's dictionary and inspects sections at lower indexes. For each one it uses
 * hasOnlySignatureXrefs or hasOnlyDssXrefs to check whether it holds only objects tied to a
 * signature field, a DSS dictionary, the trailer or xref streams. resolveInSection temporarily
 * swaps the inherited entries map so objects resolve against one section.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.NullObjectResolver;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.io2.ObjectStreamRef;
import com.solvalio.pdf.io2.ObjectStreamResolver;
import com.solvalio.pdf.io2.OffsetObjectRef;
import com.solvalio.pdf.io2.OffsetTokenReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class SignatureXrefParser extends DocumentParser {

	/**
	 * One cross-reference table or stream: the references it lists mapped to their locations, plus
	 * the offset recorded when it was read.
	 */
	public class XrefSection {
		private Hashtable<PdfReference, ObjectEntry> entries = new Hashtable<PdfReference, ObjectEntry>();
		private long offset;

		public XrefSection(long offset) {
			this.offset = offset;
		}
		
		/**
		 * A linear scan on object number and generation, so matching does not depend on how
		 * PdfReference implements equals and hashCode.
		 */
		public boolean containsRef(PdfReference ref) {
			PdfReference ref2;
			for (Enumeration<PdfReference> e = entries.keys(); e.hasMoreElements(); ) {
				ref2 = e.nextElement();
				if (ref2.getObjectNumber() == ref.getObjectNumber() && ref2.getGeneration() == ref.getGeneration()) {
					return true;
				}
			}
			return false;
		}

		public void addEntry(PdfReference ref, ObjectEntry objectEntry) {
			entries.put(ref, objectEntry);
		}
		
		public Enumeration<PdfReference> refs() {
			return entries.keys();
		}

		public Set<PdfReference> refSet() {
			return entries.keySet();
		}
		
		public void removeEntry(PdfReference ref) {
			entries.remove(ref);
		}
		
		public ObjectEntry getEntry(PdfReference ref) {
			return entries.get(ref);
		}
		
		/**
		 * Returns the live map, which resolveInSection installs as the inherited entries while
		 * resolving.
		 */
		public Hashtable<PdfReference, ObjectEntry> getEntries() {
			return entries;
		}

		private long getOffset() {
			
			return offset;
		}
	}
	
	/**
	 * Appended in reading order; for a chain of xref streams, each stream's section comes before
	 * the one its Prev entry points to.
	 */
	private Vector<XrefSection> sections;
	
	public SignatureXrefParser(DocumentSource ds) throws PDFException, IOException {
		documentSource = ds;
		byteSource = ds.openData();
		readXref();
	}
	
	/**
	 * Created before loadXref because the readers overridden below append to it.
	 */
	private void readXref() throws IOException, PDFException {
		sections = new Vector<XrefSection>();
		checkLinearized();
		loadXref();
	}
	
	/**
	 * The result comes from whichever step below decides first. The scan runs from the widget's
	 * section down toward index 0.
	 */
	public boolean isValidSignature(SignatureWidget sw) throws PDFException {
		int secIndex = -1;
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).containsRef(sw.getDict().getReference())) {
				secIndex = i;
				break;
			}
		}
		
		// A widget reference found in no section yields true.
		if (secIndex == -1) {
			LicenseValidator.devPrint("Signature not found");
			return true;
		}
		
		// With exactly two byte ranges, true when the second range ends before the section's
		// offset; ranges ending at 9000 against an offset of 12000 return true.
		if (sw.getByteRanges() != null && sw.getByteRanges().size() == 2 && sw.getByteRanges().get(1).getEnd() < sections.get(secIndex).getOffset()) {
			return true;
		}
		
		// No section has a lower index, so there is nothing to inspect.
		if (secIndex == 0) {
			return false; 
		}
		// Each lower section either decides the result or passes to the next lower index; if all
		// pass, the result is false.
		for (int i = secIndex - 1; i >= 0; i--) {
			XrefSection section = sections.get(i);
			PdfDictionary sigDict = findSignatureDict(section);
			PdfDictionary dssDict = null;
			// Without a signature field dictionary, a section with a DSS dictionary decides at
			// once: false when it holds only DSS-related objects, true otherwise. A section with
			// neither yields true.
			if (sigDict == null) {
				if ((dssDict = findDssDict(section)) != null) {
					return !hasOnlyDssXrefs(dssDict, section);
				}
				return true;
			}
			
			// Any object beyond those tied to this signature field yields true.
			if (!hasOnlySignatureXrefs(sigDict, section)) {
				return true;
			}
			
			// For a field without V, find the first higher-index section listing it whose
			// signature dictionary has V. If that index is above secIndex the result is true;
			// otherwise the search stops and the scan goes on.
			if (sigDict.getResolved("V") == null) {
				for (int j = i + 1; j < sections.size(); j++) {
					if (sections.get(j).containsRef(sigDict.getReference())) {
						if (findSignatureDict(sections.get(j)).getResolved("V") != null) {
							if (j > secIndex) {
								return true;
							}
							break;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns a dictionary of the section with FT Sig and no Contents. Hashtable key order is
	 * unspecified, so when several match, which one comes back is not fixed by insertion order.
	 */
	private PdfDictionary findSignatureDict(XrefSection section) {
		try {
			PdfObject ret;
			for (Enumeration<PdfReference> e = section.refs(); e.hasMoreElements(); ) {
				ret = resolveInSection(e.nextElement(), section);
				if (ret instanceof PdfDictionary) {
					PdfDictionary retDic = (PdfDictionary) ret;
					if (retDic.getResolved("FT") != null && retDic.getResolved("FT").getText().equals("Sig") && retDic.getResolved("Contents") == null) {
						return retDic;
					}
				}
			}
		} catch (PDFException e1) {
			// an unreadable section counts as having no signature dictionary
		}
		return null;
	}
	
	/**
	 * Returns the DSS value of the first dictionary in the section that has one. An indirect value
	 * is resolved within the same section, and an inline dictionary is returned as is.
	 */
	private PdfDictionary findDssDict(XrefSection section) {
		try {
			PdfObject ret, ret2;
			for (Enumeration<PdfReference> e = section.refs(); e.hasMoreElements(); ) {
				ret = resolveInSection(e.nextElement(), section);
				if (ret instanceof PdfDictionary) {
					ret2 = ((PdfDictionary) ret).getRaw("DSS");
					if (ret2 instanceof PdfReference) {
						return (PdfDictionary) resolveInSection((PdfReference) ret2, section);
					} else if (ret2 instanceof PdfDictionary) {
						return (PdfDictionary) ret2;
					}
				}
			}
		} catch (PDFException e1) {
			// an unreadable section counts as having no DSS dictionary
		}
		return null;
	}
	
	/**
	 * Installs a section's map as the inherited entries so getObject resolves against it. It
	 * starts at the given section's index and moves to higher indexes until an object is found,
	 * then puts the previous map back.
	 */
	private PdfObject resolveInSection(PdfReference ref, XrefSection section) throws PDFException {
		// looks in the given section first, then in the sections following it
		Hashtable<PdfReference, ObjectEntry> currentEntries = entries;
		int secIndex = sections.indexOf(section);
		int oldIndex = secIndex;
		PdfObject ret = null;
		while (ret == null && secIndex < sections.size() - 1) {
			entries = sections.get(secIndex).getEntries();
			ret = getObject(ref);
			if (ret != null && secIndex != oldIndex) {
				LicenseValidator.debugPrint("make sure this change to resolve in SigModifHelper makes sense, see PS-6588");
			}
			
			++secIndex;
		}
		entries = currentEntries;
		return ret;
	}
	
	/**
	 * True when every reference in the section is expected. Expected means reachable from the DSS
	 * dictionary, an xref stream object, the trailer's Info or Root, or Root's Metadata. Object
	 * streams and arrays are handled below.
	 */
	private boolean hasOnlyDssXrefs(PdfDictionary dssDict, XrefSection secToCheck) throws PDFException {
		
		Set<PdfReference> dssRefs = collectReachableRefs(dssDict);
		if (xrefObjRefs != null) {
			dssRefs.addAll(xrefObjRefs);
		}
		if (getTrailer().getResolved("Info") != null) {
			dssRefs.add(((PdfDictionary) getTrailer().getResolved("Info")).getReference());
		}
		PdfDictionary root;
		if (getTrailer().getResolved("Root") != null) {
			root = (PdfDictionary) getTrailer().getResolved("Root");
			dssRefs.add(root.getReference());
			if (root.getResolved("Metadata") != null) {
				dssRefs.add(((PdfStream) root.getResolved("Metadata")).getReference());
			}
		}
		
		Vector<PdfReference> secRefs = new Vector<PdfReference>();
		secRefs.addAll(secToCheck.refSet());
		
		// objects of the DSS tree, the trailer and the xref streams are expected
		secRefs.removeAll(dssRefs);
		
		// Removing at j and decrementing j keeps the loop on the element that shifts into position
		// j.
		for (int j = 0; j < secRefs.size(); j++) {
			PdfObject obj = resolveInSection(secRefs.get(j), secToCheck);
			if (obj instanceof PdfStream && ((PdfStream) obj).getResolved("Type") != null && ((PdfStream) obj).getResolved("Type").getText().equalsIgnoreCase("ObjStm")) {
				secRefs.remove(j--);
			}
			// An empty array starts with allElementsInList false and is never dropped; an array
			// [12 0 R] is dropped when 12 0 R is in dssRefs.
			if (obj instanceof PdfArray) {
				boolean allElementsInList = ((PdfArray) obj).size() > 0;
				for (int i = 0; i < ((PdfArray) obj).size() && allElementsInList; i++){
					allElementsInList &= dssRefs.contains(((PdfArray) obj).getElement(i));
				}
				if (allElementsInList) {
					// a non-empty array holding only expected references is expected too
					LicenseValidator.debugPrint("unrelated array in XREF table w/only related contents see PS-6588");
					secRefs.remove(j--);
				}
			}
		}
		
		if (LicenseValidator.isDevEnabled() && secRefs.size() > 0) {
			System.out.println("\nUnrelated DSS XRefs:");
			for (int i = 0; i < secRefs.size(); i++) {
				System.out.println(" " + secRefs.get(i) + ": " + secRefs.get(i).resolve());
			}
		}
		
		// Leftover references are section objects outside the expected set.
		if (secRefs.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The same test as hasOnlyDssXrefs, but for a signature field. The expected set also takes the
	 * AcroForm dictionary, its Fields entry when indirect, and the Annots entry of the field's
	 * page when indirect. Leftover dictionaries with FT Sig are accepted too.
	 */
	private boolean hasOnlySignatureXrefs(PdfDictionary signatureDict, XrefSection secToCheck) throws PDFException {
		
		Set<PdfReference> sigRefs = collectReachableRefs(signatureDict);
		if (xrefObjRefs != null) {
			sigRefs.addAll(xrefObjRefs);
		}
		if (getTrailer().getResolved("Info") != null) {
			sigRefs.add(((PdfDictionary) getTrailer().getResolved("Info")).getReference());
		}
		PdfDictionary root;
		if (getTrailer().getResolved("Root") != null) {
			root = (PdfDictionary) getTrailer().getResolved("Root");
			sigRefs.add(root.getReference());
			if (root.getResolved("Metadata") != null) {
				sigRefs.add(((PdfStream) root.getResolved("Metadata")).getReference());
			}
			if (root.getResolved("AcroForm") != null) {
				PdfDictionary acroForm = (PdfDictionary) root.getResolved("AcroForm");
				sigRefs.add(acroForm.getReference());
				PdfObject ret = acroForm.getRaw("Fields");
				if (ret instanceof PdfReference) {
					sigRefs.add((PdfReference) ret);
				}
			}
			// The page is resolved against the checked section, so its Annots entry is the one
			// that section holds.
			if (signatureDict.getRaw("P") != null) {
				PdfObject ret = signatureDict.getRaw("P");
				PdfDictionary sigPage = (PdfDictionary) resolveInSection((PdfReference) ret, secToCheck);
				if (sigPage != null) {
					ret = sigPage.getRaw("Annots");
					if (ret instanceof PdfReference) {
						sigRefs.add((PdfReference) ret);
					}
				}
			}
		}
		
		Vector<PdfReference> secRefs = new Vector<PdfReference>();
		secRefs.addAll(secToCheck.refSet());
		
		// objects related to the signature, the trailer and the xref streams are expected
		secRefs.removeAll(sigRefs);
		
		// Object streams and other signature field dictionaries are accepted; anything else stays
		// in secRefs.
		for (int j = 0; j < secRefs.size(); j++) {
			PdfObject obj = resolveInSection(secRefs.get(j), secToCheck);
			if (obj instanceof PdfStream && ((PdfStream) obj).getResolved("Type") != null) {
				// object streams are ignored
				if (((PdfStream) obj).getResolved("Type").getText().equalsIgnoreCase("ObjStm")) {
					secRefs.remove(j--);
				}
			}
			else if (obj instanceof PdfDictionary && ((PdfDictionary) obj).getResolved("FT") != null && ((PdfDictionary) obj).getResolved("FT").getText().equals("Sig")) {
				secRefs.remove(j--);
			}
		}
		
		if (LicenseValidator.isDevEnabled() && secRefs.size() > 0) {
			System.out.println("\nUnrelated Signature XRefs:");
			for (int i = 0; i < secRefs.size(); i++) {
				System.out.println(" " + secRefs.get(i) + ": " + secRefs.get(i).resolve());
			}
		}
		
		if (secRefs.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gathers the dictionary's own reference and the references one level down: each indirect
	 * value, and, for values resolving to containers, the references they report. The page under P
	 * adds only its own reference and its Annots array's reference. Keys whose value resolves to
	 * null add nothing.
	 */
	private Set<PdfReference> collectReachableRefs(PdfDictionary dssDict) throws PDFException {
		Set<PdfReference> dssRefs = new HashSet<PdfReference>();
		
		dssRefs.add(dssDict.getReference());
		Enumeration<String> keys = dssDict.getKeys();
		String key;
		PdfObject obj, obj2;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			obj = dssDict.getRaw(key);
			obj2 = dssDict.getResolved(key);
			if (obj2 != null) {
				if (obj instanceof PdfReference) {
					dssRefs.add((PdfReference) obj);
				}
				if (key.equals("P") && obj2 instanceof PdfDictionary) {
					obj = ((PdfDictionary) obj2).getResolved("Annots");
					if (obj instanceof PdfArray) {
						dssRefs.add(((PdfArray) obj).getReference());
					}
				}
				else if (obj2 instanceof PdfContainer) {
					dssRefs.addAll(((PdfContainer) obj2).getReferences());
				}
			}
		}
		return dssRefs;
	}
	
	/**
	 * Prunes the previous section, then reads a classic table into a new one. Each subsection
	 * header start/count is followed by count rows of offset, generation and keyword. The loop
	 * ends at the first non-number token, which must be trailer.
	 */
	@Override
	protected void readXrefTable(ByteSource bs, Set<Integer> addedObjectStreams) throws PDFException {
		pruneOlderEntries(bs);

		sections.add(new XrefSection(bs.getPosition()));
		PdfObject obj = ObjectReader.readToken(bs);
		int start;
		while (obj instanceof PdfNumber2) {
			start = obj.getIntValue();
			obj = ObjectReader.readToken(bs);
			if (obj instanceof PdfNumber2) {
				// A header 5 3 covers objects 5 to 7 and raises objectCount to at least 7.
				objectCount = Math.max(objectCount, (start + obj.getIntValue()) - 1);
				for (int i = 0; i < obj.getIntValue(); ++i) {
					PdfObject offset = ObjectReader.readToken(bs);
					PdfObject generation = ObjectReader.readToken(bs);
					PdfObject keyword = ObjectReader.readToken(bs);

					// add to the entries map
					if (offset instanceof PdfNumber2 && generation instanceof PdfNumber2) {
						// In-use rows for objects other than 0 with a positive offset always go
						// into the section, but reach the shared map only for a new object number.
						if (keyword.isStringEqual("n") && start != 0 && offset.getIntValue() > 0) {
							PdfReference ref = new PdfReference(this, start, generation.getIntValue());
							
							if (!addedObjectStreams.contains(start))
							{
								entries.put
									(new PdfReference(this, start, generation.getIntValue()), new OffsetObjectRef(offset.getIntValue()));
								addedObjectStreams.add(start);
							}
							sections.get(sections.size() - 1).addEntry(ref,new OffsetObjectRef(offset.getIntValue()));
						} else if (start != 0 && keyword.isStringEqual("f")) {
							PdfReference ref = new PdfReference(this, start, generation.getIntValue());
							if (!addedObjectStreams.contains(start)) {
								// mark it as null
								entries.put(ref, new NullObjectResolver());
								addedObjectStreams.add(start);
							}
						}

						// Rows map to consecutive object numbers counting up from the header's
						// start value.
						++start;
					} else {
						throw new PDFException("Invalid token at cross-reference table: " + offset + " and " + generation);
					}
				}
			}
			obj = ObjectReader.readToken(bs);
		}
		
		// we should have hit the trailer, or there was a format problem
		if (obj.isStringEqual("trailer")) {
			readTrailerSection(bs, addedObjectStreams);
		}
		else {
			throw new PDFException("Invalid token at cross-reference table: " + obj);
		}
	}
	

	/**
	 * Removes from the most recently added section every offset entry before the table now being
	 * read. A table at 5000 drops an entry at 4200 but keeps one at 6100. Object stream entries
	 * are left alone, and linearized files or an empty list skip this.
	 */
	private void pruneOlderEntries(ByteSource bs) {
		// drops offset entries of the last read section that lie before the table being read
		if (isLinearized() || sections.size() < 1) {
			return;
		}
		
		long secPos = bs.getPosition();
		XrefSection currSection = sections.get(sections.size() - 1);
		PdfReference key;
		ObjectEntry entry;
		for (Enumeration<PdfReference> e = currSection.refs(); e.hasMoreElements(); ) {
			key = e.nextElement();
			entry = currSection.getEntry(key);
			if (entry instanceof OffsetObjectRef) {
				if (((OffsetObjectRef) entry).offset < secPos) {
					currSection.removeEntry(key);
				}
			}
		}
	}

	/**
	 * Uses the inherited startXref as this stream's section offset.
	 */
	@Override
	protected void readXrefStream(PdfStream stmXRef, Set<Integer> addedObjectStreams) throws PDFException {
		readXrefStream(stmXRef, addedObjectStreams, startXref);
	}

	/**
	 * Decodes an xref stream into a new section using the W field widths, then follows Prev to
	 * older xref streams by recursion.
	 */
	protected void readXrefStream(PdfStream stmXRef, Set<Integer> addedObjectStreams, long xrefOffset) throws PDFException {
		// according to the spec, the W field will be in the trailer/stream dict.
		PdfArray widthsArray = (PdfArray) stmXRef.getResolved("W");
		int[] widths = new int[widthsArray.size()];
		int rowSize = 0;

		// collect the widths
		for (int i = 0; i < widths.length; i++) {
			// W [1 2 1] gives 4-byte rows: a type byte, a 2-byte offset and a 1-byte generation.
			widths[i] = widthsArray.getResolved(i).getIntValue();
			rowSize += widths[i];
		}

		// get the index?
		PdfArray index = (PdfArray) stmXRef.getResolved("Index");

		// if not there, create one
		if (index == null) {
			// Without Index, the rows cover objects 0 to Size-1; with no numeric Size, the stream
			// is skipped and no section is added.
			PdfObject size = stmXRef.getResolved("Size");
			if (size == null || !(size instanceof PdfNumber2))
				return;
			index = new PdfArray();
			index.add(new PdfNumber2(0));
			index.add(size);
		}

		sections.add(new XrefSection(xrefOffset));
		
		byte[] data = stmXRef.getDecodedData();
		int rawIndex = 0;
		int type, startObjNum, count, fieldIndex;
		long physicalOffset;
		int generationNum;

		// Index is read as start/count pairs; a trailing unpaired element is ignored.
		for (int i = 0; i + 1 < index.size(); i += 2) {
			startObjNum = index.getResolved(i).getIntValue();
			count = index.getResolved(i + 1).getIntValue();
			objectCount = Math.max(objectCount, startObjNum + count - 1);

			// for each object in table
			for (int j = 0; j < count; j++) {
				// assume it's 1 for normal object.
				type = 1;
				// A zero-width type field makes every row type 1.
				if (widths[0] != 0) {
					type = readBigEndian(data, rawIndex, widths[0]);
				}
				fieldIndex = rawIndex + widths[0];
				// normal type
				if (type == 1) {
					physicalOffset = readBigEndian(data, fieldIndex, widths[1]);
					generationNum = readBigEndian(data, fieldIndex + widths[1], widths[2]);

					PdfReference ref = new PdfReference(this, startObjNum, generationNum);

					if (!addedObjectStreams.contains(startObjNum)) {
						entries.put(ref, new OffsetObjectRef(physicalOffset));
						addedObjectStreams.add(startObjNum);
					}
					
					sections.get(sections.size() - 1).addEntry(ref, new OffsetObjectRef(physicalOffset));
				}
				// object stream type
				else if (type == 2) {
					// Compressed objects get generation 0, and one ObjectStreamRef per stream
					// number is shared through objStreams. These entries reach the section only
					// for a new object number.
					PdfReference ref = new PdfReference(this, startObjNum, 0);

					if (!addedObjectStreams.contains(startObjNum)) {
	
						Integer streamRefId = readBigEndian(data, fieldIndex, widths[1]);
						if (objStreams == null) {
							objStreams = new Hashtable<Integer, ObjectStreamRef>();
						}
						
						ObjectStreamRef objectStreamRef = objStreams.get(streamRefId);
						if (objectStreamRef == null) {
							objectStreamRef = new ObjectStreamRef(streamRefId, this);
							objStreams.put(streamRefId, objectStreamRef);
						}
						
						entries.put(ref, new ObjectStreamResolver(objectStreamRef, ref)); 
						addedObjectStreams.add(startObjNum);
						
						sections.get(sections.size() - 1).addEntry(ref, new ObjectStreamResolver(objectStreamRef, ref));
					}
				}

				// Rows of other types are skipped but still advance the object number and the row
				// position.
				++startObjNum;
				// every row has the same size
				rawIndex += rowSize;
			}
		}

		// handle additional xrefs
		PdfObject extraXrefObj = stmXRef.getResolved("Prev");
		// The chain continues only when the offset starts with num gen obj and holds a stream
		// whose Type is xref; anything else ends it quietly.
		if (extraXrefObj != null && extraXrefObj instanceof PdfNumber2) {

			// Get the file offset
			int offset = extraXrefObj.getIntValue();

			// Prepare for reading the stream dictionary
			OffsetTokenReader offsetReader = new OffsetTokenReader(byteSource, offset);

			// object number of the previous xref stream object
			PdfObject objNumTk = ObjectReader.readToken(offsetReader);

			if (objNumTk instanceof PdfNumber2) {
				int objNum = objNumTk.getIntValue();
				// generation number of the previous xref stream object
				PdfObject genNumTk = ObjectReader.readToken(offsetReader);

				if (genNumTk instanceof PdfNumber2) {
					int genNum = genNumTk.getIntValue();
					// obj keyword
					PdfObject objTok = ObjectReader.readToken(offsetReader);
					if (objTok.isStringEqual("obj")) {
						PdfObject xRefStm = ObjectReader.readIndirectObject(offsetReader, this);
						// Continue only if I have read a stream
						if (xRefStm != null && xRefStm instanceof PdfStream) {
							// The content must be a XRef
							PdfObject typeObj = ((PdfDictionary) xRefStm).getResolved("Type");
							// Its reference joins xrefObjRefs, which both hasOnly checks treat as
							// expected, and the recursion records the Prev offset as that
							// section's offset.
							if (typeObj != null && typeObj.isNameEqual("xref")) {
								// Put the objNum to skip reading it again and read the table
								xrefObjRefs.add(new PdfReference(this, objNum, genNum));
								readXrefStream((PdfStream) xRefStm, addedObjectStreams, offset);
							}
						}
					}
				}
			}
		}
	}
}

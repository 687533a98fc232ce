/*
 * Rewrites a PDF's font objects in place so that equal font data is stored once. Font programs are
 * bucketed by stream length and compared by value, and duplicate descriptors are pointed at one
 * kept stream. Equal descriptors, and equal first descendants of Type0 fonts, are shared the same
 * way by changing the dictionary that refers to them. For equal non-Type0 fonts, and for groups of
 * subset fonts lacking ToUnicode that are replaced by one newly embedded font, a map from old to
 * new font reference is built and applied by replaceFontReferences to page resources, annotation
 * appearance resources and nested form XObjects. Lookups can install indirect references for
 * direct descriptors and descendants, so even the comparison steps change the document.
 */
package com.solvalio.optimize;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.FontEncodingUtil;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.FontSource;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontMerger {

	/**
	 * Supplies the font list, the configuration used by findFont, and the target of new embeddings
	 * in mergeToUnicodeFonts.
	 */
	private FontEmbedder document;
	/**
	 * Snapshot of the embedder's fonts taken at construction, so fonts embedded later are not in
	 * it; mergeToUnicodeFonts reads the live list instead.
	 */
	private List<PdfFontResource> fonts;

	public FontMerger(FontEmbedder document) {
		this.document = document;
		this.fonts = new ArrayList<PdfFontResource>(document.getFonts().size());
		this.fonts.addAll(document.getFonts());
	}

	/**
	 * Identifies an embedded font program by its stream reference; equality and hashing use only
	 * that reference, so two descriptors sharing one stream collapse to one set entry. fileSize is
	 * the stream length, used only to bucket candidates, and fontFileKey records which descriptor
	 * key held the stream so the replacement is written back under that same key.
	 */
	private static class FontFileEntry {
		PdfReference fontFileRef;
		int fileSize;
		PdfDictionary fontDescriptor;
		String fontFileKey;

		FontFileEntry(PdfStream fontFile, PdfDictionary fontDescriptor, String fontFileKey) throws PDFException {
			this.fontFileRef = fontFile.getReference();
			this.fileSize = fontFile.getLength();
			this.fontDescriptor = fontDescriptor;
			this.fontFileKey = fontFileKey;
		}

		public int getFileSize() {
			return fileSize;
		}

		@Override
		public int hashCode() {
			return fontFileRef.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FontFileEntry)
				return fontFileRef.equals(((FontFileEntry) obj).fontFileRef);

			return false;
		}
	}

	/**
	 * Pairs a descriptor reference with the descriptor and the font dictionary pointing at it; for
	 * a Type0 font that dictionary is the first descendant, not the Type0 font itself. Equality
	 * uses only descriptorRef, so fonts sharing one descriptor count once in a set.
	 */
	private static class FontEntry {
		PdfReference descriptorRef;
		PdfDictionary descriptor;
		PdfDictionary fontDict;

		public FontEntry(PdfReference descriptorRef, PdfDictionary descriptor, PdfDictionary fontDict) {
			this.descriptorRef = descriptorRef;
			this.descriptor = descriptor;
			this.fontDict = fontDict;
		}

		@Override
		public int hashCode() {
			return descriptorRef.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FontEntry)
				return descriptorRef.equals(((FontEntry) obj).descriptorRef);

			return false;
		}

		public FontFileEntry toFontFileEntry() throws PDFException {
			try {
				PdfStream fontFile = null;
				String fontFileKey = null;

				// Keys are tried in the order FontFile, FontFile2, FontFile3, and the first one
				// present wins; a descriptor with none of them gives null below.
				if(descriptor.getRaw("FontFile") != null){
					fontFile = descriptor.getAs("FontFile", PdfStream.class);
					fontFileKey = "FontFile";
				}else if(descriptor.getRaw("FontFile2") != null){
					fontFile = descriptor.getAs("FontFile2", PdfStream.class);
					fontFileKey = "FontFile2";
				}else if(descriptor.getRaw("FontFile3") != null){
					fontFile = descriptor.getAs("FontFile3", PdfStream.class);
					fontFileKey = "FontFile3";
				}

				if (fontFile == null) {
					return null;
				}

				return new FontFileEntry(fontFile, descriptor, fontFileKey);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.logThrowable(e);
				return null;
			}
		}
		
		/**
		 * checks the descriptor for an embedded font file
		 */
		boolean hasFontFile() throws PDFException{
			// True when any of the three keys resolves to a value.
			return !(descriptor.getResolved("FontFile") == null && descriptor.getResolved("FontFile2") == null && descriptor.getResolved("FontFile3") == null);
		}
	}

	/**
	 * Finds font programs embedded more than once with equal value and points each duplicate's
	 * descriptor at one kept stream. Only streams of equal length are compared, which limits the
	 * pairwise comparisons to each length bucket.
	 */
	public void mergeDuplicateFontFiles() throws PDFException {

		// Maps a stream length to its distinct font-file entries; the set drops an entry whose
		// stream reference is already present.
		Hashtable<Integer, Set<FontFileEntry>> sizeFontFiles = new Hashtable<Integer, Set<FontFileEntry>>();

		for(PdfFontResource font:fonts){
			FontEntry entry = getFontEntry(font.getDictionary());
			if (entry != null) {
				FontFileEntry fileEntry = entry.toFontFileEntry();

				if (fileEntry != null) {
					// grab previous entries in map
					Integer fileSize = fileEntry.getFileSize();
					Set<FontFileEntry> buckets = sizeFontFiles.get(fileSize);
					if (buckets == null) {
						buckets = new HashSet<FontFileEntry>();
						sizeFontFiles.put(fileSize, buckets);
					}

					buckets.add(fileEntry);
				}
			}
		}

		if (sizeFontFiles.size() > 0) {
			Hashtable<FontFileEntry, FontFileEntry> dupMap = new Hashtable<FontFileEntry, FontFileEntry>();
			Enumeration<Set<FontFileEntry>> bucketEnum = sizeFontFiles.elements();
			while (bucketEnum.hasMoreElements()) {
				Set<FontFileEntry> currSet = bucketEnum.nextElement();
				// A bucket with a single entry has nothing to match.
				if (currSet.size() > 1) {
					findDuplicateFontFiles(currSet, dupMap);
				}
			}

			// walk the dupMap
			if (dupMap.size() > 0) {

				for (Map.Entry<FontFileEntry, FontFileEntry> dupEntry:dupMap.entrySet()) {
					FontFileEntry duplicate = dupEntry.getKey();
					FontFileEntry original = dupEntry.getValue();


					// Example: entries A, B and C of length 4000 where B equals A by value give
					// dupMap {B to A}, so B's descriptor now names A's reference under B's own
					// key, for instance FontFile2.
					duplicate.fontDescriptor.putEntry(duplicate.fontFileKey, original.fontFileRef);
				}
			}
		}
	}

	/**
	 * Compares every pair within one length bucket by the value of the resolved objects and
	 * records duplicate-to-first-match in duplicates. A matched entry is removed from the working
	 * list and so never later serves as an original; every recorded value is therefore never
	 * itself a key, and no chains need resolving.
	 */
	private void findDuplicateFontFiles(Set<FontFileEntry> sameSizeFontFiles, Hashtable<FontFileEntry, FontFileEntry> duplicates) throws PDFException {
		List<FontFileEntry> entries = new ArrayList<FontFileEntry>(sameSizeFontFiles);
		for (int idx = 0; idx < entries.size(); idx++) {

			FontFileEntry fffEntry = entries.get(idx);


			PdfObject fontFileObj = fffEntry.fontFileRef.resolve();

			// An entry whose reference does not resolve to a dictionary is neither used as an
			// original nor matched against one.
			if (fontFileObj instanceof PdfDictionary) {

				PdfDictionary original = (PdfDictionary) fontFileObj;

				// compare with remaining entries
				int compareIdx = idx + 1;
				// After a removal the next entry shifts into compareIdx, so the index advances
				// only on a mismatch.
				while (compareIdx < entries.size()) {
					FontFileEntry compareFFF = entries.get(compareIdx);

					PdfObject compareFontFileObj = compareFFF.fontFileRef.resolve();

					if (compareFontFileObj instanceof PdfDictionary) {
						// compare two fonts files
						if(original.equalsValue((PdfDictionary) compareFontFileObj)) {
							// record in duplicates
							duplicates.put(compareFFF, fffEntry);

							// don't process again
							entries.remove(compareIdx);
						} else
							compareIdx++;
					} else
						compareIdx++;
				}
			}
		}
	}

	/**
	 * Shares descriptors between fonts: descriptors with an embedded file are matched ignoring
	 * FontName, those without are matched on every key, and the two groups are never compared with
	 * each other.
	 */
	public void mergeFontDescriptors() throws PDFException {
		HashSet<FontEntry> fdEntriesWithFontFile = new HashSet<FontEntry>();
		HashSet<FontEntry> fdEntriesWithoutFontFile = new HashSet<FontEntry>();

		for(PdfFontResource font:fonts) {
			
			FontEntry fdEntry = getFontEntry(font.getDictionary());
			if (fdEntry != null) {
				if (fdEntry.hasFontFile())
					fdEntriesWithFontFile.add(fdEntry);
				else
					fdEntriesWithoutFontFile.add(fdEntry);
			}
		}


		// Keys are lower-cased before the skip test in sameFontDescriptor, so skipped names must
		// be given in lower case.
		HashSet<String> nonFontKeys = new HashSet<String>();
		nonFontKeys.add("fontname");
		mergeFontDescriptorGroup(fdEntriesWithFontFile, nonFontKeys);
		mergeFontDescriptorGroup(fdEntriesWithoutFontFile, null);
	}

	/**
	 * Pairwise compares the descriptors of one group; on a match the later font dictionary's
	 * FontDescriptor is set to the first one's reference. Returns how many dictionaries were
	 * repointed: descriptors D1, D2 and D3 with D3 equal to D1 give 1, and D3's font then names
	 * D1.
	 */
	private int mergeFontDescriptorGroup(HashSet<FontEntry> group, HashSet<String> nonFontKeys) throws PDFException {
		int merged = 0;
		List<FontEntry> entries = new ArrayList<FontEntry>(group);

		// test for matches within this collection
		for (int idx = 0; idx < entries.size(); idx++) {
			FontEntry fft = entries.get(idx);

			int compareIdx = idx + 1;

			while (compareIdx < entries.size()) {
				FontEntry oft = entries.get(compareIdx);

				if (sameFontDescriptor(fft.descriptor, oft.descriptor, nonFontKeys)) {
					// replace reference
					oft.fontDict.putEntry("FontDescriptor", fft.descriptorRef);

					// remove from list
					entries.remove(compareIdx);

					// increment merged
					merged++;
				} else {
					compareIdx++;
				}
			}
		}

		return merged;
	}

	/**
	 * attempt to merge more complex Type 0 font definitions
	 */
	public int mergeCidFonts(ProcessDocument document) throws PDFException {
		// Sorts font resources into four sets, by Type0 or not and by whether a font file is
		// found; each set drops entries with a font reference already present.
		HashSet<CidFontEntry> fffType0Fonts = new HashSet<CidFontEntry>();
		HashSet<CidFontEntry> fffType0NoFileFonts = new HashSet<CidFontEntry>();
		HashSet<CidFontEntry> fffCidFonts = new HashSet<CidFontEntry>();
		HashSet<CidFontEntry> fffType1Fonts = new HashSet<CidFontEntry>();

		// build collection of Cid fonts
		for(PdfFontResource font:fonts){
			// get cid font
			if(font.isDirect()){
				// Only resources whose isDirect() is true are considered, and getObject() supplies
				// the reference that resource dictionaries are later matched against.
				CidFontEntry cidFontEntry = new CidFontEntry(font.getObject(), font.getDictionary());
				if (cidFontEntry != null) {
					// segregate by type
					if (cidFontEntry.isType0()) {
						// hasFontFile goes through getFontEntry, which may install an indirect
						// reference for a direct descriptor as a side effect.
						if (cidFontEntry.hasFontFile())
							fffType0Fonts.add(cidFontEntry);
						else
							fffType0NoFileFonts.add(cidFontEntry);
					} else {
						if (cidFontEntry.hasFontFile())
							fffCidFonts.add(cidFontEntry);
						else
							fffType1Fonts.add(cidFontEntry);
					}
				}
			}
		}

		// test for matches within font families
		int merged = 0;

		// The skip set grows between the two pairs of calls: the first pair ignores only widths,
		// the second also ignores basefont and fontname, so adding those keys earlier would loosen
		// the first pass.
		HashSet<String> nonFontKeys = new HashSet<String>();

		nonFontKeys.add("widths");
		// Type0 fonts share descendants instead of being remapped, and their merge counts are not
		// added to the result.
		mergeCidDescendants(fffType0NoFileFonts, nonFontKeys);
		// Non-Type0 fonts are remapped in resource dictionaries; their widths, skipped here, are
		// checked separately by sameWidths.
		merged += mergeCidGroup(fffType1Fonts, nonFontKeys, document);

		nonFontKeys.add("basefont");
		nonFontKeys.add("fontname");
		mergeCidDescendants(fffType0Fonts, nonFontKeys);
		merged += mergeCidGroup(fffCidFonts, nonFontKeys, document);


		return merged;
	}

	/**
	 * Pairwise compares whole font dictionaries, also requiring equal widths, and maps each later
	 * match's reference to the first one's; page and annotation resources are then rewritten with
	 * that map. The font dictionaries themselves are left unchanged, and the result is the number
	 * of fonts remapped.
	 */
	private int mergeCidGroup(HashSet<CidFontEntry> group, HashSet<String> nonFontKeys, ProcessDocument document) throws PDFException {
		HashMap<PdfReference, PdfReference> referenceMap = new HashMap<PdfReference, PdfReference>();
		List<CidFontEntry> entries = new ArrayList<CidFontEntry>(group);
		for (int idx = 0; idx < entries.size(); idx++) {
			CidFontEntry fft = entries.get(idx);

			int compareIdx = idx + 1;
			while (compareIdx < entries.size()) {
				CidFontEntry oft = entries.get(compareIdx);

				// compare fonts
				if (sameFontDescriptor(fft.fontDict, oft.fontDict,nonFontKeys)) {
					// ensure widths are identical
					if (sameWidths(fft.fontDict, oft.fontDict)) {
						// record in reference map
						referenceMap.put(oft.fontRef, fft.fontRef);

						// no need to scan further
						entries.remove(compareIdx);

					} else
						compareIdx++;
				} else
					compareIdx++;
			}
		}

		// adjust references in document pages
		replaceFontReferences(document, referenceMap);

		return referenceMap.size();
	}
	
	/**
	 * walk resources replacing font references to aggregate fonts
	 */
	private void replaceFontRefs(ResourceCategory fonts, ResourceCategory xobjs,
			Map<PdfReference, PdfReference> referenceMap, Set<PdfReference> imageRefs) throws PDFException {
		// walk fontd dictionary
		Enumeration<?> fontEnum = fonts.keys();
		if (fontEnum != null) {
			while (fontEnum.hasMoreElements()) {
				// resolve font dictionary
				String fontName = (String) fontEnum.nextElement();
				// The entry value is looked up in the map exactly as get returns it, so only
				// entries equal to a mapped reference are replaced and all others stay.
				PdfObject fontDict = fonts.get(fontName);

				// look for font defintion in merge map
				if (referenceMap.containsKey(fontDict)) {
					// replace
					fonts.put(fontName, referenceMap.get(fontDict));
				}
			}
		}

		// walk xobjects dictionary
		Enumeration<?> xobjEnum = xobjs.keys();
		if (xobjEnum != null) {
			while (xobjEnum.hasMoreElements()) {
				// resolve xobject dictionary
				String xobjName = (String) xobjEnum.nextElement();
				PdfDictionary xobjRef = xobjs.getDictionary(xobjName);

				// scan forms
				if (xobjRef instanceof PdfDictionary) {
					PdfDictionary xobj = xobjRef;;

					// check type
					PdfObject type = xobj.getResolved("Subtype");
					// imageRefs records each form already visited, so a form reached again,
					// through sharing or a cycle, is not scanned twice and the recursion cannot
					// loop.
					if (type != null && type.isNameEqual("Form") && imageRefs.add(xobj.getReference())) {
						// use containers resources
						PageResources formResources = new PageResources(xobj);
						replaceFontRefs(formResources.getFonts(), formResources.getXObjects(), referenceMap, imageRefs);
					}
				}
			}
		}
	}


	/**
	 * build the font descriptor entry for a font dictionary, using the
	 * first descendant font of a Type0 font
	 */
	private static FontEntry getFontEntry(PdfDictionary fft) throws PDFException {
		// examine type
		PdfObject fontType = fft.getResolved("Subtype");
		try {
			// For a Type0 font only the first descendant is examined; a missing or empty
			// DescendantFonts array gives null.
			if (fontType != null && fontType.isNameEqual("Type0")) {
				// get dependent fonts
				PdfArray cidFonts = fft.getAs("DescendantFonts", PdfArray.class);
				if (cidFonts != null && cidFonts.size() > 0) {

					// assumes one item in this array
					PdfDictionary cidFont = (PdfDictionary) cidFonts.get(0);

					// check for stream
					PdfReference ff = resolveFontFileRef(cidFont, "FontDescriptor");
					// ff is the descriptor's reference, made indirect first if it was a direct
					// value, so the entry has a stable identity that other fonts can point at.
					if (ff != null) {
						// build descriptor
						PdfDictionary fontDescriptor = cidFont.getAs("FontDescriptor", PdfDictionary.class);
						return new FontEntry(ff, fontDescriptor, cidFont);
					}
				}
			} else {
				// check for stream
				PdfReference ff = resolveFontFileRef(fft, "FontDescriptor");
				if (ff != null) {
					PdfDictionary fontDescriptor = fft.getAs("FontDescriptor", PdfDictionary.class);
					// This path builds an entry only when the descriptor itself comes back
					// non-null.
					if (fontDescriptor != null) {
						// build new font file entry
						return new FontEntry(ff, fontDescriptor, fft);
					}
				}
			}
		} catch(InvalidPdfObjectException e) {
			// Lookup failures are logged and give null, just as a font with no descriptor does.
			LicenseValidator.logThrowable(e);
		}
		return null;
	}

	/*
	 * resolve reference or install it
	 */
	private static PdfReference resolveFontFileRef(PdfDictionary obj, String key) {
		//reverse search for reference
		PdfObject ref = obj.getRaw(key);
		// With no entry nothing is returned and obj is not changed.
		if (ref == null)
			return null;

		if (ref instanceof PdfReference)
			return (PdfReference) ref;

		// build reference
		PdfReference m_ref = obj.getRefTarget().createReference(ref);

		// install reference
		obj.putEntry(key, m_ref);

		// A direct value has now been replaced in obj by a new reference from its reference
		// target, so this call changes the dictionary and later calls return that same reference.
		return m_ref;
	}
	
	/**
	 * resolve reference or install it
	 */
	private static PdfReference resolveDescendantRef(PdfArray array, int index) {
		// resolve reference
		PdfObject ref = array.getRaw(index);

		// if ref exists, use it
		if (ref instanceof PdfReference)
			return (PdfReference) ref;

		// build reference
		PdfReference m_ref = array.getRefTarget().createReference(ref);

		// install reference
		array.set(index, m_ref);

		// As in resolveFontFileRef, a direct element is swapped in place for a new reference to
		// it, so later lookups at that index return the same reference.
		return m_ref;
	}

	/*
	 * test font descriptor for equality
	 */
	private boolean sameFontDescriptor(PdfDictionary fd1, PdfDictionary fd2, HashSet<String> skippedKeys) throws PDFException {		
		// compare sizes
		if (fd1.size() != fd2.size())
			return false;

		// walk keys
		Enumeration<?> keys = fd1.getKeys();
		// The sizes were compared over all keys, skipped ones included, so two dictionaries
		// differing only by an extra skipped key never match.
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Lower-casing makes the skip test case-insensitive against the lower-case names the
			// callers pass.
			String lcKey = key.toLowerCase();

			// test for skipped keys
			if (skippedKeys != null && skippedKeys.contains(lcKey))
				continue;

			// compare key value pairs
			PdfObject val1 = fd1.getOriginal(key);
			PdfObject val2 = fd2.getOriginal(key);

			// test for mismatch
			if (!OptimizeHelper.equalObjects(val1, val2))
				return false;
		}

		// return match
		return true;
	}

	/*
	 * 
	 * test cid font for equal widths
	 */
	private boolean sameWidths(PdfDictionary fd1, PdfDictionary fd2) throws PDFException {
		// Absent on both sides counts as equal and absent on one side as different; otherwise the
		// resolved values are compared by value.
		PdfObject w1 = fd1.getResolved("widths");
		PdfObject w2 = fd2.getResolved("widths");

		// handle nulls
		if (w1 == null && w2 == null)
			return true;

		if (w1 == null || w2 == null)
			return false;


		return w1.equalsValue(w2);
	}


	/**
	 * Makes Type0 fonts with equal first descendants share one descendant: the first font's
	 * descendant becomes an indirect reference, and each later match's DescendantFonts[0] is set
	 * to it. The Type0 dictionaries stay separate, so resource dictionaries need no rewrite; the
	 * result is the number of fonts repointed.
	 */
	private int mergeCidDescendants(HashSet<CidFontEntry> group, HashSet<String> nonFontKeys) throws PDFException {
		// test for matches within font families
		int merged = 0;

		List<CidFontEntry> entries = new ArrayList<CidFontEntry>(group);

		for (int idx = 0; idx < entries.size(); idx++) {
			CidFontEntry fft = entries.get(idx);

			// get decendent
			PdfDictionary fftDecendant = fft.getDescendantFont();

			int compareIdx = idx + 1;
			while (compareIdx < entries.size()) {
				CidFontEntry oft = entries.get(compareIdx);

				// compare fonts
				if (sameFontDescriptor(fftDecendant, oft.getDescendantFont(), nonFontKeys)) {
					try {
						// replace decendants
						PdfArray fftDecendants = fft.fontDict.getAs("DescendantFonts", PdfArray.class);
						// A direct descendant is turned into a reference here so that it can be
						// shared.
						PdfReference fftDecRef = resolveDescendantRef(fftDecendants, 0);

						PdfArray oftDecendants = oft.fontDict.getAs("DescendantFonts", PdfArray.class);
						oftDecendants.set(0, fftDecRef);

						// no longer worth while scanning further
						entries.remove(compareIdx);

						// record merge
						merged++;
					} catch (InvalidPdfObjectException e) {
						LicenseValidator.logThrowable(e);
					}
				} else
					compareIdx++;
			}
		}

		return merged;
	}

	/**
	 * Identifies a font resource by its reference; equality and hashing use only fontRef, while
	 * fontDict is the font dictionary itself, Type0 or not.
	 */
	private static class CidFontEntry {
		PdfReference fontRef;
		PdfDictionary fontDict;

		CidFontEntry(PdfReference fontRef, PdfDictionary fontDict) {
			this.fontRef = fontRef;
			this.fontDict = fontDict;
		}

		/*
		 * check font descriptor for file
		 */
		public boolean hasFontFile() throws PDFException {
			// For Type0 fonts getFontEntry looks through the first descendant and may install a
			// descriptor reference.
			FontEntry fe = FontMerger.getFontEntry(fontDict);
			if(fe != null)
				return fe.hasFontFile();
			
			return false;
		}

		/*
		 * check for Type0 font type
		 */
		public boolean isType0() throws PDFException {
			// test for Type0
			PdfObject type = fontDict.getResolved("Subtype");
			if (type != null && type.isNameEqual("Type0"))
				return true;

			return false;
		}

		/*
		 * get decendent from font dictionary
		 */
		public PdfDictionary getDescendantFont() throws PDFException {
			try {
				PdfArray decendants = fontDict.getAs("DescendantFonts", PdfArray.class);
				// A missing DescendantFonts array gives null, as does a lookup failure below.
				if (decendants == null)
					return null;

				return (PdfDictionary) decendants.get(0);
			} catch(InvalidPdfObjectException e) {
				LicenseValidator.logThrowable(e);
				return null;
			}

		}

		@Override
		public int hashCode() {
			return fontRef.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CidFontEntry)
				return fontRef.equals(((CidFontEntry) obj).fontRef);

			return false;
		}
	}

	/**
	 * merge subset fonts of the same family and encoding that have no
	 * ToUnicode map into one embedded font
	 */
	public int mergeToUnicodeFonts(ProcessDocument document) throws PDFException {
		// Groups subset fonts without a ToUnicode entry by name minus subset prefix and by
		// encoding name, embeds one replacement font for each group of two or more, and rewrites
		// resource references. The count is of fonts redirected, not groups: three subsets mapped
		// to one new font add 3.
		int matchCount = 0;
		HashMap<FontFamilyKey, List<PdfFontResource>> subFonts = new HashMap<FontFamilyKey,List<PdfFontResource>>();
		// Reads the embedder's current font list, not the snapshot taken at construction.
		for(PdfFontResource font:this.document.getFonts()){
			// skip non subsets
			if(font.hasSubsetPrefix() && font.getDictionary().getRaw("ToUnicode") == null){

				// assemble sub key
				FontFamilyKey key = new FontFamilyKey(font.getNameWithoutSubset(), FontEncodingUtil.getEncodingName(font.getDictionary()));

				// get family from map
				subFonts.putIfAbsent(key, new ArrayList<PdfFontResource>()); 
				subFonts.get(key).add(font);

			}
		}


		HashMap<PdfReference, PdfReference> targetMap = new HashMap<PdfReference, PdfReference>();
		// scan families
		for(FontFamilyKey fontKey:subFonts.keySet()){
			List<PdfFontResource> subList = subFonts.get(fontKey);
			// A family with a single subset is left alone.
			if(subList.size() > 1){
				PdfFontResource mergedFont = embedMergedSubsetFont(subList);

				// When no replacement font can be embedded the group stays as it was.
				if(mergedFont != null){

					for(PdfFontResource sourceFont:subFonts.get(fontKey)){
						// Every source font of the group, the first included, maps to the new
						// font's reference; the old font objects are not removed here.
						targetMap.put(sourceFont.getObject(), mergedFont.getObject());

						matchCount++;
					}
				}
			}
		}

		replaceFontReferences(document, targetMap);

		// return match count
		return matchCount;
	}

	/**
	 * Does nothing for an empty map. For each page it rewrites the page resources and each
	 * annotation's appearance-form resources, each with a fresh visited set, so a form reached
	 * from both a page and an annotation is walked once per root.
	 */
	private void replaceFontReferences(ProcessDocument document, HashMap<PdfReference, PdfReference> targetMap) throws PDFException {
		// replace references on pages
		if(targetMap.size() > 0){

			for(int pageIdx = 0; pageIdx < document.getPageCount(); pageIdx++){
				PageResources pageResources = ImagePlacer.findPageResources(document.getPage(pageIdx));

				// scan resoruces font dictionary
				if (pageResources != null) {
					HashSet<PdfReference> imageRefs = new HashSet<PdfReference>();
					replaceFontRefs(pageResources.getFonts(), pageResources.getXObjects(), targetMap, imageRefs);
				}


				// scan annotation appearances
				for(Annotation ja:document.getPage(pageIdx).getAnnotations()){
					// Annotations without an appearance form are skipped, and each annotation is
					// treated as a PdfAnnotation.
					PageResources annotResources = (((PdfAnnotation) ja).getAppearanceForm() == null) ? null : ((PdfAnnotation) ja).getAppearanceForm().getResources();

					// scan resoruces font dictionary
					if (annotResources != null) {
						HashSet<PdfReference> imageRefs = new HashSet<PdfReference>();
						replaceFontRefs(annotResources.getFonts(), annotResources.getXObjects(), targetMap, imageRefs);
					}
				}
			}
		}
	}
	/**
	 * Builds one font covering every character the subsets use: it collects characters from each
	 * source's CmapRanges, looks up a font by those characters plus the first font's family and
	 * style, and embeds it when it is local. Returns null when the lookup throws, finds nothing or
	 * gives a non-local font, or when embedding fails.
	 */
	private PdfFontResource embedMergedSubsetFont(List<PdfFontResource> mergeFontList) throws PDFException{

		Set<Character> unicodes = new HashSet<Character>();
		FontSource fi;
		try {
			// scan font for individual characters
			for(PdfFontResource pdf:mergeFontList){
				FontSource pdfSource = new FontSource(pdf);
				CmapRanges cranges = pdfSource.getUnicodes();
				if(cranges != null){					
					for(int rangeIdx = 0; rangeIdx < cranges.getRangeCount(); rangeIdx++){
						// Ranges are inclusive at both ends, so a range from 0x41 to 0x43 adds A,
						// B and C.
						for(char charIdx = cranges.getRange(rangeIdx)[0]; charIdx <= cranges.getRange(rangeIdx)[1]; charIdx++){
							unicodes.add(charIdx);
						}
					}
				}
			}


			// find font
			boolean bold = (mergeFontList.get(0).getStyle() & 1) != 0;
			// Style comes from the first font only, with value 1 read as bold and value 2 as
			// italic, so a style of 3 gives both.
			boolean italic = (mergeFontList.get(0).getStyle() & 2) != 0;
			fi = document.getConfig().findFont(unicodes, mergeFontList.get(0).getFamilyName(), bold, italic);
		} catch (Throwable t) {
			// Any throwable raised while reading the sources or searching, errors included, is
			// logged and ends the merge with null.
			LicenseValidator.logThrowable(t);
			return null;
		}

		if(fi == null){
			// record error
			LicenseValidator.devPrint("mergeSubsetFonts()- No font found for family " + mergeFontList.get(0).getFamilyName());
			return null;
		}

		// Stays null unless the found font is local and embedding succeeds.
		PdfFontResource newFont = null;

		// embed font
		if(fi.isLocal()){
			OpenTypeFont of = fi.getLocalFont();

			// configure appearance
			AppearanceState appearance = new AppearanceState();
			appearance.setLabel(FontEmbedder.chooseEncoding(unicodes));
			appearance.setLevel(AppearanceState.LEVEL_HIGH);
			appearance.setActive(true);
			appearance.setVisible(false);

			// set locked
			if(of.isLoaded()){
				// A font that is already loaded is embedded inactive and locked instead of active.
				appearance.setActive(false);
				appearance.setLocked(true);
			}
			// embed font
			try {
				newFont = document.embedFont(of.getFilePath(), of.getFontIndex(), appearance, unicodes);
			} catch (Exception e) {
				// Embedding failures are logged and give null rather than propagating.
				LicenseValidator.logThrowable(e);
			}
		}
		return newFont;
	}
	

/*
 * Font family key
 */
class FontFamilyKey {
	/**
	 * Name without the subset prefix; together with encoding it forms the grouping key, and
	 * hashCode needs both fields to be non-null.
	 */
	String family;
	String encoding;

	/*
	 * constructor
	 */
	public FontFamilyKey(String family, String encoding) {
		super();
		this.family = family;
		this.encoding = encoding;
	}
	
	/*
	 * test for equality
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof FontFamilyKey && family.equals(((FontFamilyKey) other).family)
				&& encoding.equals(((FontFamilyKey) other).encoding))
			return true;
		
		return false;
	}
	
	/*
	 * return hashcode
	 */
	@Override
	public int hashCode() {
		// A sum of the field hashes, consistent with equals since equal keys have equal fields;
		// swapping family and encoding gives the same hash but unequal keys.
		return family.hashCode() + encoding.hashCode();
	}
	
	/*
	 * descriptize key
	 */
	@Override
	public String toString() {
		// A family Serif with encoding WinAnsiEncoding prints as Serif:WinAnsiEncoding.
		return family + ":" + encoding;
	}
}


}

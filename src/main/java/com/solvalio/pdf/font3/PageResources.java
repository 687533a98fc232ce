package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io2.Lexer;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfValue;
import com.solvalio.rb.document.ByteRangeEditor;
import com.solvalio.util.LicenseValidator;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Resources of a content container such as a page or a form: the named
 * patterns, graphic states, properties, fonts, shadings, color spaces and
 * XObjects. A name that is not found here is looked up in the parent
 * resources.
 * 
 * Also holds helpers to merge resource dictionaries and to rename the operands
 * of content stream operators after a merge.
 */
public class PageResources {

	private PdfObject procSet; // resolved procSet
	private ResourceCategory extGStates;
	private ResourceCategory patterns;
	private ResourceCategory properties;
	private ResourceCategory fonts;
	private ResourceCategory shadings;
	private ResourceCategory colorSpaces;
	private ResourceCategory xObjects;

	private PdfDictionary container;
	private String resourceKey;
	private PdfDictionary resources = null;

	/**
	 * Resources searched when a name is not found in this one.
	 */
	private PageResources parent;

	private static PdfArray defaultProcSet;

	/**
	 * Reads the Resources entry of the given container.
	 * 
	 * @param container node containing the given resources
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PageResources(PdfDictionary container) throws PDFException {
		this(container, "Resources", null);
	}

	/**
	 * Reads the Resources entry of the given container.
	 * 
	 * @param container node containing the given resources
	 * @param parent    - resources searched when a name is not found here
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PageResources(PdfDictionary container, PageResources parent) throws PDFException {
		this(container, "Resources", parent);
	}

	/**
	 * Reads the entry with the given key of the container as the resources
	 * dictionary.
	 * 
	 * @param container   node containing the given resources
	 * @param resourceKey - the key of the resources dictionary in the container
	 * @param parent      - resources searched when a name is not found here
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PageResources(PdfDictionary container, String resourceKey, PageResources parent) throws PDFException {
		this.parent = parent;
		this.container = container;
		this.resourceKey = resourceKey;
		if (this.container != null) {
			try {
				// If the entry is not a dictionary, the error is logged and the resources stay
				// null, so every category starts empty.
				this.resources = this.container.getAs(resourceKey, PdfDictionary.class);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.devPrint("Container's resources entry not a PDFDictionary: " + e.getMessage());
			}
		}
		setResources(this.resources);
	}

	public PdfDictionary getContainer() {
		return container;
	}

	/**
	 * Sets the resources dictionary and builds the categories from it.
	 * 
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void setResources(PdfDictionary resources) throws PDFException {
		this.resources = resources;
		if (resources != null) {
			// The last argument is the name prefix used when this category generates a new
			// resource name.
			this.patterns = new ResourceCategory(getSubDictionary(resources, "Pattern"), "Pattern", "P");
			this.extGStates = new ResourceCategory(getSubDictionary(resources, "ExtGState"), "ExtGState", "GS");
			this.properties = new ResourceCategory(getSubDictionary(resources, "Properties"), "Properties", "PR");
			this.fonts = new ResourceCategory(getSubDictionary(resources, "Font"), "Font", "f");
			this.shadings = new ResourceCategory(getSubDictionary(resources, "Shading"), "Shading", "sh");
			this.colorSpaces = new ResourceCategory(getSubDictionary(resources, "ColorSpace"), "ColorSpace", "cs");
			this.xObjects = new ResourceCategory(getSubDictionary(resources, "XObject"), "XObject", "xo");
			// ProcSet is kept resolved. A missing resources dictionary gets the shared default
			// ProcSet.
			this.procSet = resources.getResolved("ProcSet");
		} else {
			this.patterns = new ResourceCategory(null, "Pattern", "P");
			this.extGStates = new ResourceCategory(null, "ExtGState", "GS");
			this.properties = new ResourceCategory(null, "Properties", "PR");
			this.fonts = new ResourceCategory(null, "Font", "f");
			this.colorSpaces = new ResourceCategory(null, "ColorSpace", "cs");
			this.shadings = new ResourceCategory(null, "Shading", "sh");
			this.xObjects = new ResourceCategory(null, "XObject", "xo");
			this.procSet = defaultProcSet();
		}
	}

	private static PdfDictionary getSubDictionary(PdfDictionary container, String key) throws PDFException {
		// A category entry that is not a dictionary is treated as absent.
		return (container.getResolved(key) instanceof PdfDictionary ? (PdfDictionary) container.getResolved(key) : null);
	}

	/**
	 * Gets the shading with a given name, looking in the parent resources when it
	 * is not found here.
	 * 
	 * @param shName
	 * @throws PDFException
	 */
	public PdfDictionary findShading(String shName) throws PDFException {
		// Lookup checks this level first, then walks up the parent chain; a name defined here
		// hides the parent's.
		PdfDictionary shading = shadings.getDictionary(shName);
		if (shading == null && parent != null)
			shading = parent.findShading(shName);

		return shading;
	}

	public PdfDictionary findFont(String fontName) throws PDFException {
		PdfDictionary font = fonts.getDictionary(fontName);
		if (font == null && parent != null)
			font = parent.findFont(fontName);

		return font;
	}

	public PdfObject findColorSpace(String csName) throws PDFException {
		PdfObject cs = colorSpaces.getResource(csName);
		if (cs == null && parent != null)
			cs = parent.findColorSpace(csName);

		return cs;
	}

	public PdfDictionary findXObject(String xoName) throws PDFException {
		PdfDictionary xo = xObjects.getDictionary(xoName);
		if (xo == null && parent != null)
			xo = parent.findXObject(xoName);

		return xo;
	}

	public void forgetXObject(String xoName) throws PDFException {
		xObjects.removeName(xoName);
	}

	public PdfDictionary findPattern(String patternName) throws PDFException {
		PdfDictionary pattern = patterns.getDictionary(patternName);
		if (pattern == null && parent != null)
			pattern = parent.findPattern(patternName);

		return pattern;
	}

	public PdfDictionary findExtGState(String gsName) throws PDFException {
		PdfDictionary gs = extGStates.getDictionary(gsName);
		if (gs == null && parent != null)
			gs = parent.findExtGState(gsName);

		return gs;
	}

	public PdfDictionary findProperties(String prName) throws PDFException {
		PdfDictionary properties = this.properties.getDictionary(prName);
		if (properties == null && parent != null)
			properties = parent.findProperties(prName);

		return properties;
	}

	public String nameExtGState(PdfReference ref) throws PDFException {
		return extGStates.getName(ref, getOrCreateResources(true));
	}

	public String namePattern(PdfDictionary pattern, PdfReference ref) throws PDFException {
		return patterns.getName(ref, getOrCreateResources(true));
	}

	/**
	 * keepFontName is the name preferred for the font, or null.
	 */
	public String nameFont(PdfReference ref, String keepFontName) throws PDFException {
		return fonts.addReferenceWithPrefix(ref, getOrCreateResources(true), null, keepFontName);
	}

	/**
	 * Images are put in the XObject category with the name prefix Img.
	 * 
	 * @throws PDFException
	 */
	public String nameImage(PdfReference ref) throws PDFException {
		return xObjects.addReferenceWithPrefix(ref, getOrCreateResources(true), "Img", null);
	}

	public String nameColorSpace(PdfReference ref) throws PDFException {
		return colorSpaces.addReferenceWithPrefix(ref, getOrCreateResources(true), "cs", null);
	}

	/**
	 * Forms are put in the XObject category with the name prefix Frm.
	 * 
	 * @throws PDFException
	 */
	public String nameForm(PdfReference ref) throws PDFException {
		return xObjects.addReferenceWithPrefix(ref, getOrCreateResources(true), "Frm", null);
	}

	/**
	 * Like nameForm, but with a preferred name for the form.
	 * 
	 * @throws PDFException
	 */
	public String nameFormPreferred(PdfReference ref, String preferred) throws PDFException {
		return xObjects.addReferenceWithPrefix(ref, getOrCreateResources(true), "Frm", preferred);
	}

	/**
	 * Removes the XObject with the given name from the XObject dictionary of these
	 * resources.
	 * 
	 * @param xObjectName the xObjects name used in Resources to be deleted
	 * @return true if the entry was found and deleted
	 * @throws PDFException
	 */
	public boolean removeXObject(String xObjectName) throws PDFException {
		boolean found = false;
		PdfObject xObjects = this.resources == null ? null : this.resources.getResolved("XObject");
		if (xObjects != null && xObjects instanceof PdfDictionary) {
			PdfDictionary dictionary = (PdfDictionary) xObjects;
			PdfObject entryObj = dictionary.getRaw(xObjectName);
			if (entryObj != null) {
				// The name is removed from both the XObject dictionary and the cached category, so
				// later lookups do not return a stale reference. resources must be non-null here.
				if (entryObj instanceof PdfReference) {
					// Drop the reference from the XObject category as well
					this.xObjects.removeReference((PdfReference) entryObj);
				}
				dictionary.removeIgnoreCase(xObjectName);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Copies the resource categories of the page's ancestors into the page's own
	 * Resources and takes the MediaBox from the nearest ancestor that has one when
	 * the page has none.
	 * 
	 * @return true if any ancestor has Resources
	 */
	public static boolean mergeParentResources(PdfDictionary pageDict) throws PDFException {
		boolean changed = false;

		PdfDictionary resDict = (PdfDictionary) pageDict.getResolved("Resources");
		PdfDictionary parentDict = (PdfDictionary) pageDict.getResolved("Parent");

		Set<PdfReference> visited = new HashSet<PdfReference>();
		while (parentDict != null) {
			// if we have a self reference, return
			if (visited.contains(parentDict.getReference()))
				break;
			visited.add(parentDict.getReference());

			// update the resources if document has them
			PdfDictionary pResDict = (PdfDictionary) parentDict.getResolved("Resources");
			if (pResDict != null) {
				changed = true;
				// Resources are created only when some ancestor actually has them, and the new
				// dictionary starts with the default ProcSet.
				if (resDict == null) {
					resDict = new PdfDictionary();
					resDict.putEntry("ProcSet", defaultProcSet());
					pageDict.putEntry("Resources", resDict);
				}
				// Each category is copied only if the page lacks it, so the nearest ancestor that
				// has a category wins and farther ancestors are ignored for it.
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("XObject"), "XObject");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("Shading"), "Shading");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("Font"), "Font");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("ColorSpace"), "ColorSpace");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("Pattern"), "Pattern");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("ExtGState"), "ExtGState");
				copyResourceCategory(resDict, (PdfDictionary) pResDict.getResolved("Properties"), "Properties");
			}

			if (parentDict.getResolved("Parent") instanceof PdfDictionary)
				parentDict = (PdfDictionary) parentDict.getResolved("Parent");
			else
				parentDict = null;
		}
		if (pageDict.getResolved("MediaBox") == null) {
			parentDict = (PdfDictionary) pageDict.getResolved("Parent");
			Set<PdfReference> visitedForMediaBox = new HashSet<PdfReference>();
			while (parentDict != null) {
				// if we have a self reference, stop
				if (!visitedForMediaBox.add(parentDict.getReference()))
					break;

				PdfObject pMediaBox = parentDict.getResolved("MediaBox");
				if (pMediaBox != null) {
					if (pMediaBox instanceof PdfArray) {
						// The nearest ancestor MediaBox that is an array is copied onto the page;
						// values that are not arrays are skipped and the walk continues upward.
						pageDict.putEntry("MediaBox", ((PdfArray) pMediaBox).copy());
						break;
					}
				}

				// This cast assumes every Parent entry is a dictionary, unlike the resource walk
				// above, which checks the type first.
				parentDict = (PdfDictionary) parentDict.getResolved("Parent");
			}
		}

		return changed;
	}

	/**
	 * Returns the resources dictionary. When there is none and createParents is
	 * set, a new one is put into the container, filled with the categories and
	 * the ProcSet of the nearest ancestor that has resources.
	 * 
	 * @param createParents - create the dictionary when missing
	 * @return the created or existing dictionary
	 * @throws com.solvalio.pdf.PDFException
	 */
	public PdfDictionary getOrCreateResources(boolean createParents) throws PDFException {
		// We have a container which doesn't have a Resources entry
		if (this.resources == null && createParents) {
			// The new dictionary is assigned even when there is no container. In that case null is
			// returned now, but later calls return this detached dictionary.
			this.resources = new PdfDictionary();
			if (this.container == null) {
				return null;
			}
			// The dictionary is stored in the container before the ancestor's categories are
			// copied in. If a copy step fails, the container still keeps a partly filled Resources
			// entry.
			this.container.putEntry(resourceKey, this.resources);
			PageResources resAncestor = findResourcesAncestor();
			if (resAncestor != null) {
				this.xObjects.copyFrom(resAncestor.xObjects, this.resources);
				this.extGStates.copyFrom(resAncestor.extGStates, this.resources);
				this.colorSpaces.copyFrom(resAncestor.colorSpaces, this.resources);
				this.patterns.copyFrom(resAncestor.patterns, this.resources);
				this.fonts.copyFrom(resAncestor.fonts, this.resources);
				this.shadings.copyFrom(resAncestor.shadings, this.resources);
				this.properties.copyFrom(resAncestor.properties, this.resources);

				PdfObject ancestorProcSet = resAncestor.procSet;
				if (ancestorProcSet != null) {
					PdfObject resolved = ancestorProcSet.resolve();
					if (resolved != null && resolved instanceof PdfArray)
						this.procSet = ((PdfArray) resolved).copy();
				}

				// ProcSet is filled in only when an ancestor has resources. Without an ancestor,
				// the new dictionary gets no ProcSet entry.
				if (this.procSet == null) {
					this.procSet = defaultProcSet();
				}

				// A ProcSet that is a container is copied again before it is stored. The default
				// ProcSet is a single shared static array, so storing it directly would let every
				// user edit the same instance.
				if (this.procSet instanceof PdfContainer) {
					this.procSet = ((PdfContainer) this.procSet).copy();
				}
				this.resources.putEntry("ProcSet", this.procSet);
			}
		}
		return resources;
	}

	private PageResources findResourcesAncestor() {
		PageResources pe = this.parent;
		while (pe != null) {
			if (pe.resources != null)
				return pe;
			pe = pe.parent;
		}
		return null;
	}

	/**
	 * Copies the entries of a parent's category into a new category dictionary of
	 * the given resources, unless the resources already have that category.
	 * 
	 * @param newResources    - resources receiving the category
	 * @param parentResources - the parent's category dictionary
	 * @param key             - the key for this resource, ex. XObject, Font, etc.
	 * @throws PDFException
	 */
	private static void copyResourceCategory(PdfDictionary newResources, PdfDictionary parentResources, String key)
			throws PDFException {
		// Entries are copied raw, so references are shared rather than duplicated. A category that
		// already exists in the new resources, even one that is empty, is left untouched.
		if (parentResources != null && newResources.getResolved(key) == null) {
			PdfDictionary newEntry = new PdfDictionary();
			Enumeration<?> eKeys = parentResources.getKeys();
			while (eKeys.hasMoreElements()) {
				String entryKey = (String) eKeys.nextElement();
				PdfObject entryValue = parentResources.getRaw(entryKey);
				newEntry.putEntry(entryKey, entryValue);
			}
			newResources.putEntry(key, newEntry);
		}
	}

	/**
	 * The default procset entry.
	 * 
	 * @return a shared array with PDF, Text, ImageB, ImageC and ImageI.
	 */
	private static PdfArray defaultProcSet() {
		if (defaultProcSet == null) {
			defaultProcSet = new PdfArray();
			defaultProcSet.add(new PdfName("PDF"));
			defaultProcSet.add(new PdfName("Text"));
			defaultProcSet.add(new PdfName("ImageB"));
			defaultProcSet.add(new PdfName("ImageC"));
			defaultProcSet.add(new PdfName("ImageI"));
		}
		return defaultProcSet;
	}

	public List<PdfObject> getFontEntries() {
		List<PdfObject> removeAssociatedFonts = new LinkedList<PdfObject>();
		if (fonts.resources == null)
			return removeAssociatedFonts;

		Enumeration<?> vEnum = fonts.resources.getValues();
		while (vEnum.hasMoreElements()) {
			removeAssociatedFonts.add((PdfObject) vEnum.nextElement());
		}
		return removeAssociatedFonts;
	}

	/**
	 * Fill the hashtable provided with info that will later be used in matchFonts
	 * 
	 * @param fontInfo (output) font references keyed by BaseFont name; the value
	 *                 is a single reference or a set of references
	 */
	public void indexFontsByBaseFont(Hashtable<String, Object> fontInfo) throws PDFException {
		if (fonts == null)
			return;
		Vector<PdfReference> fntRefs = fonts.getReferences();
		if (fntRefs == null || fntRefs.size() == 0) {
			return;
		}
		// Take a census of the fonts on this page and add them to our hash table
		for (int i = 0; i < fntRefs.size(); i++) {
			PdfReference p = fntRefs.get(i);
			PdfObject pdfO = p.resolve();
			if (!(pdfO instanceof PdfDictionary))
				continue;

			PdfDictionary f = (PdfDictionary) pdfO;
			PdfObject baseFnt = f.getResolved("BaseFont");
			if (baseFnt == null || !(baseFnt instanceof PdfName))
				continue;

			String baseFntName = baseFnt.getStringValue();
			Object o_fntRef = fontInfo.get(baseFntName);
			if (o_fntRef == null) {
				fontInfo.put(baseFntName, p);
			} else if (o_fntRef instanceof HashSet) {
				HashSet fontSet = (HashSet) o_fntRef;
				fontSet.add(p);
			} else if (o_fntRef instanceof PdfReference) {
				// We already have one font with this basefont
				// Let's create a set for it
				PdfReference fntRef = (PdfReference) o_fntRef;
				// A second entry with the same base font becomes a set only when it is a different
				// reference. A repeat of the same reference leaves the single entry in place.
				if (!p.equals(fntRef)) {
					// We need 2 or more font entries for it to matter
					HashSet<PdfReference> fontSet = new HashSet<PdfReference>();
					fontSet.add(fntRef);
					fontSet.add(p);
					fontInfo.put(baseFntName, fontSet);
				}
			}
		}
	}

	/**
	 * Match the fonts of these resources (after those of the parent) with indexed
	 * fonts that have the same base font name and equal content.
	 * 
	 * @param fontInfo        Hashtable with previously indexed fonts
	 * @param enrichedEntries (output) maps a font reference to the matching indexed
	 *                        font reference
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void matchFonts(Hashtable<String, Object> fontInfo, Hashtable<PdfObject, PdfReference> enrichedEntries) throws PDFException {

		if (fonts == null)
			return;

		if (fontInfo == null || fontInfo.size() == 0)
			return;

		// Match the parent's fonts first
		if (parent != null) {
			parent.matchFonts(fontInfo, enrichedEntries);
		}

		Vector<PdfReference> fntRefs = fonts.getReferences();
		if (fntRefs == null || fntRefs.size() == 0) {
			return;
		}

		for (int i = 0; i < fntRefs.size(); i++) {
			PdfReference p = fntRefs.get(i);

			// Already matched
			if (enrichedEntries.get(p) != null)
				continue;

			PdfObject pdfO = p.resolve();
			if (!(pdfO instanceof PdfDictionary))
				continue;

			PdfDictionary f = (PdfDictionary) pdfO;
			PdfObject baseFnt = f.getResolved("BaseFont");
			if (baseFnt == null || !(baseFnt instanceof PdfName))
				continue;

			String baseFntName = baseFnt.getStringValue();
			Object o_fntRef = fontInfo.get(baseFntName);

			if (o_fntRef == null)
				continue;

			// A base font name maps either to a single reference or, once two distinct references
			// share it, to a set. Both shapes must be handled here.
			if (o_fntRef instanceof Set<?>) {
				Set<PdfReference> fontSet = (Set<PdfReference>) o_fntRef;
				Iterator<PdfReference> iter = fontSet.iterator();
				while (iter.hasNext()) {
					PdfReference fntRef = iter.next();
					// The first indexed font whose content is deep-equal to this one wins; the
					// rest of the set is not examined.
					if (f.deepEquals(fntRef.resolve())) {
						enrichedEntries.put(p, fntRef);
						break;
					}
				}
			} else if (o_fntRef instanceof PdfReference) {
				PdfReference fntRef = (PdfReference) o_fntRef;
				if (f.deepEquals(fntRef.resolve())) {
					enrichedEntries.put(p, fntRef);
				}
			}
		}
	}

	/**
	 * List the references of all image XObjects in these resources.
	 * 
	 * @return list of references to image XObjects
	 */
	public List<PdfReference> listImages() {
		List<PdfReference> allImagesRefs = new LinkedList<PdfReference>();
		
		if(xObjects.resources == null)
			return allImagesRefs;
		
		Enumeration<?> xoObjects = xObjects.resources.getValues();
		while (xoObjects.hasMoreElements()) {
			try {
				PdfObject oXObjectRef = (PdfObject) xoObjects.nextElement();
				if (oXObjectRef instanceof PdfReference) {
					PdfReference xObjectRef = (PdfReference) oXObjectRef;
					PdfObject pdfO = xObjectRef.resolve();
					if (pdfO instanceof PdfDictionary) {
						PdfDictionary resource = (PdfDictionary) pdfO;
						PdfObject resSubtype = resource.getResolved("Subtype");
						if (resSubtype != null && resSubtype.isNameEqual("Image"))
							allImagesRefs.add(xObjectRef);
					}
				}
			} catch (PDFException e) {
				continue;
			}
		}
		return allImagesRefs;
	}

	/**
	 * Scan all XObjects of these resources (after those of the parent) looking for
	 * matches with indexed XObjects
	 * 
	 * @param imgInfoHash  indexed XObject references keyed by stream size
	 * @param xObjectsHash (output) maps an XObject reference to the matching
	 *                     indexed reference
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void remapXObjects(Hashtable<Integer, Set<PdfReference>> imgInfoHash, Hashtable<PdfObject, PdfReference> xObjectsHash) throws PDFException {
		if (imgInfoHash == null || imgInfoHash.size() == 0) {
			return;
		}
		// Try to use the resources from the top first
		if (parent != null) {
			parent.remapXObjects(imgInfoHash, xObjectsHash);
		}
		HashSet<PdfReference> done = new HashSet<PdfReference>();
		remapCategory(xObjects, imgInfoHash, xObjectsHash, done);
	}

	/**
	 * Helper method for xObject remapping. Descends into forms that have no
	 * candidates of the same size.
	 */
	private void remapCategory(ResourceCategory category, Hashtable<Integer, Set<PdfReference>> imgInfoHash,
			Hashtable<PdfObject, PdfReference> xObjectsHash, Set<PdfReference> visitedForms) throws PDFException {
		Vector<PdfReference> fntRefs = category.getReferences();
		if (fntRefs == null || fntRefs.size() == 0) {
			return;
		}

		for (int i = 0; i < fntRefs.size(); i++) {
			PdfReference p = fntRefs.get(i);
			// References that are already mapped, possibly by the parent pass, are skipped. This
			// is why the parent runs first in remapXObjects.
			if (xObjectsHash.get(p) != null)
				continue;

			PdfObject pdfO = p.resolve();
			if (pdfO instanceof PdfStream) {
				PdfStream xObjectStream = (PdfStream) pdfO;
				// Candidates are keyed by stream size, so only streams of equal length are
				// compared in full.
				Set<PdfReference> candidates = imgInfoHash.get(xObjectStream.getLength());
				if (candidates != null) {
					Iterator<PdfReference> iter = candidates.iterator();
					while (iter.hasNext()) {
						PdfReference fntRef = iter.next();
						if (((PdfStream) pdfO).equalsVisited(fntRef.resolve(), new HashSet())) {
							// Map these two
							xObjectsHash.put(p, fntRef);
							break;
						}
					}
				} else if (xObjectStream.getResolved("Subtype").isNameEqual("Form")) {
					// Each form is descended into at most once per top-level call, which stops
					// recursion on forms that contain themselves.
					if (visitedForms.add(xObjectStream.getReference())) {
						remapCategory(new PageResources(xObjectStream).xObjects, imgInfoHash, xObjectsHash, visitedForms);
					}
				}
			}
		}
	}

	/**
	 * Merge the resources srcDict into destDict.
	 * 
	 * @param destDict        Destination resources dictionary
	 * @param srcDict         Source resources dictionary
	 * @param importedObjects map of imported objects, or null to add the entries
	 *                        as they are
	 * @return the renamed entries per category, for example
	 *         {ExtGState={GS0=GS0_1}}
	 * @throws com.solvalio.pdf.PDFException
	 */
	public static Hashtable<String, Hashtable<String, String>> mergeResources(PdfDictionary destDict, PdfDictionary srcDict, Hashtable<PdfObject, PdfReference> importedObjects) throws PDFException {
		
		// Prepare hashtable with key = category, value = (old name -> new name) for
		// the entries that were added to the destination with a different alias
		Hashtable<String, Hashtable<String, String>> aliasHash = new Hashtable<String, Hashtable<String, String>>();

		mergeCategory(destDict, srcDict, "Pattern", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "ExtGState", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "Properties", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "Font", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "Shading", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "ColorSpace", aliasHash, importedObjects);
		mergeCategory(destDict, srcDict, "XObject", aliasHash, importedObjects);
		return aliasHash;
	}

	private static void mergeCategory(PdfDictionary destDict, PdfDictionary srcDict, String category,
			Hashtable<String, Hashtable<String, String>> aliasHash, Hashtable<PdfObject, PdfReference> importedObjects)
			throws PDFException {
		PdfDictionary srcCategory = (PdfDictionary) srcDict.getEntry(category);
		if (srcCategory != null) {
			PdfDictionary destCategory = (PdfDictionary) destDict.getEntry(category);
			if (destCategory == null) {
				// Only an indirect category dictionary is imported through the destination
				// document; a direct one is added as it is.
				if (importedObjects != null && srcCategory.getOwner() instanceof PdfReference) {
					// An indirect category dictionary is imported into the destination document
					destDict.putEntry(category, destDict.getReference().getDocument()
							.importObject(srcCategory.getReference(), srcCategory, importedObjects));
				} else {
					destDict.addIndirect(category, srcCategory);
				}
			} else {
				Hashtable<String, String> renamedCategory = mergeDictionary(destCategory, srcCategory, importedObjects);
				if (renamedCategory != null)
					aliasHash.put(category, renamedCategory);
			}
		}
	}

	/**
	 * This method will merge dest and src and return a Hashtable with all names
	 * redefined.
	 * 
	 * @param destDict
	 * @param srcDict
	 * @param importedObjects
	 * @return Hashtable containing names that were redefined, or null if none
	 * @throws com.solvalio.pdf.PDFException
	 */
	private static Hashtable<String, String> mergeDictionary(PdfDictionary destDict, PdfDictionary srcDict, Hashtable<PdfObject, PdfReference> importedObjects) throws PDFException {
		
		Hashtable<String, String> renamedEntries = new Hashtable<String, String>();
		Enumeration<?> eKeys = srcDict.getKeys();

		while (eKeys.hasMoreElements()) {
			String curKey = (String) eKeys.nextElement();
			PdfObject srcEntry = srcDict.getEntry(curKey);

			// A key that is absent or does not resolve in the destination is copied straight
			// across and is not reported as renamed.
			if (destDict.getResolved(curKey) == null) {
				if (importedObjects != null && srcEntry instanceof PdfValue) {
					PdfReference srcRef = ((PdfValue) srcEntry).getReference();
					destDict.putEntry(curKey, destDict.getReference().getDocument()
							.importObject(srcRef, srcEntry, importedObjects));
				} else {
					destDict.addIndirect(curKey, srcEntry);
				}
				continue;
			}

			PdfObject newEntry = srcDict.getRaw(curKey);
			PdfObject oldEntry = destDict.getRaw(curKey);
			// A key already present in the destination is kept when it holds the same raw object
			// from the same document. Otherwise the source entry is added under the first free
			// alias, for example GS0_1, then GS0_2.
			if (!oldEntry.equals(newEntry) || oldEntry.getDocument() != newEntry.getDocument()) {
				// The key is taken by a different entry: add under a new alias
				int i = 1;
				String newAlias = curKey + "_" + i;
				// getRaw is used to probe for a free alias, so an alias key is treated as taken
				// even when its value does not resolve.
				while (destDict.getRaw(newAlias) != null) {
					i++;
					newAlias = curKey + "_" + i;
				}

				renamedEntries.put(curKey, newAlias);
				if (importedObjects != null && srcEntry instanceof PdfValue) {
					PdfReference srcRef = ((PdfValue) srcEntry).getReference();
					destDict.putEntry(newAlias, destDict.getReference().getDocument()
							.importObject(srcRef, srcEntry, importedObjects));
				} else {
					destDict.addIndirect(newAlias, srcEntry);
				}
			}
		}

		// Returns null rather than an empty table, so mergeCategory records a category only when
		// at least one of its names actually changed.
		if (renamedEntries.size() == 0) {
			return null;
		}

		return renamedEntries;
	}

	/**
	 * Scan the contents of this stream looking for operators whose operands were
	 * renamed during a merge.
	 * 
	 * @param renamedEntries the renamed entries per category
	 * @param pdfStream
	 * @return the updated contents
	 */
	public static byte[] rewriteContent(Hashtable<String, Hashtable<String, String>> renamedEntries, PdfStream pdfStream) throws PDFException {
		byte[] contents = pdfStream.getContentBytes();
		// The editor is created before the early return. When no category was renamed, the
		// original bytes come back unchanged.
		ByteRangeEditor contentsEditor = new ByteRangeEditor();
		if (renamedEntries == null || renamedEntries.size() == 0) {
			return contents;
		}

		// Replace all fonts affected
		Hashtable<String, String> fontAliasHash = renamedEntries.get("Font");
		if (fontAliasHash != null) {
			byte[] encodedTf = "Tf".getBytes();
			int locOfTf = indexOfToken(contents, 0, encodedTf);
			while (locOfTf != -1) {
				int locOfArg1 = tokenStart(contents, locOfTf, null);
				if (locOfArg1 != -1) {
					StringBuffer sname = new StringBuffer();
					int locOfArg2 = tokenStart(contents, locOfArg1, sname);
					if (locOfArg2 != -1 && sname.charAt(0) == '/') {
						String arg2 = fontAliasHash.get(sname.substring(1));
						if (arg2 != null) {
							arg2 += " ";
							byte[] arg2B = arg2.getBytes();
							// The font name is the second token before Tf, after the size. Its
							// bytes after the slash, up to the size, are replaced with the alias
							// plus a space. applyRanges keeps the byte at the range start, so the
							// slash stays and the replacement text is the bare alias name.
							contentsEditor.addRange(locOfArg2, locOfArg1, arg2B);
						}
					}
				}
				// Searching resumes after the current operator so the same occurrence is not
				// matched again. All ranges refer to the original bytes and are applied together
				// at the end.
				locOfTf = indexOfToken(contents, locOfTf + encodedTf.length, encodedTf);
			}
		}

		// Replace all xObjects affected
		Hashtable<String, String> xObjectAliasHash = renamedEntries.get("XObject");
		if (xObjectAliasHash != null) {
			replaceOperands(contents, "Do".getBytes(), xObjectAliasHash, contentsEditor);
		}

		// Replace all extended states
		Hashtable<String, String> extGstateAliasHash = renamedEntries.get("ExtGState");
		if (extGstateAliasHash != null) {
			replaceOperands(contents, "gs".getBytes(), extGstateAliasHash, contentsEditor);
		}

		// Replace all color spaces
		Hashtable<String, String> colorSpaceAliasHash = renamedEntries.get("ColorSpace");
		if (colorSpaceAliasHash != null) {
			// Both the stroking (CS) and the non-stroking (cs) color-space operators take a name
			// operand, so both are rewritten with the same alias table.
			replaceOperands(contents, "CS".getBytes(), colorSpaceAliasHash, contentsEditor);
			replaceOperands(contents, "cs".getBytes(), colorSpaceAliasHash, contentsEditor);
		}

		// Replace all shadings
		Hashtable<String, String> shadingAliasHash = renamedEntries.get("Shading");
		if (shadingAliasHash != null) {
			replaceOperands(contents, "sh".getBytes(), shadingAliasHash, contentsEditor);
		}

		// Replace all patterns
		Hashtable<String, String> patternAliasHash = renamedEntries.get("Pattern");
		if (patternAliasHash != null) {
			replaceOperands(contents, "SCN".getBytes(), patternAliasHash, contentsEditor);
			replaceOperands(contents, "scn".getBytes(), patternAliasHash, contentsEditor);
		}

		// Replace all properties
		Hashtable<String, String> propertiesAliasHash = renamedEntries.get("Properties");
		if (propertiesAliasHash != null) {
			replaceOperands(contents, "BDC".getBytes(), propertiesAliasHash, contentsEditor);
			replaceOperands(contents, "DP".getBytes(), propertiesAliasHash, contentsEditor);
		}

		// Apply all changes to contents
		if (contentsEditor.hasRanges()) {
			return contentsEditor.applyRanges(contents);
		}
		
		return contents;
	}

	private static void replaceOperands(byte[] contents, byte[] encodedOperator, Hashtable<String, String> aliasHash, ByteRangeEditor contentsEditor) {
		int locOfXObject = indexOfToken(contents, 0, encodedOperator);
		while (locOfXObject != -1) {
			StringBuffer sname = new StringBuffer();
			int locOfStartArg = tokenStart(contents, locOfXObject, sname);
			if (locOfStartArg != -1 && sname.charAt(0) == '/') {
				String arg = aliasHash.get(sname.substring(1));
				if (arg != null) {
					arg += " ";
					byte[] encodedArg = arg.getBytes();
					// Replaces everything after the operand's slash up to the operator with the
					// alias and one trailing space, so the operator stays separated from the new
					// operand.
					contentsEditor.addRange(locOfStartArg, locOfXObject, encodedArg);
				}
			}
			locOfXObject = indexOfToken(contents, locOfXObject + encodedOperator.length, encodedOperator);
		}
	}

	private static int indexOfToken(byte[] contents, int posStart, byte[] token) {
		
		int tokenPos = -1;
		for (int i = posStart; i < contents.length; i++) {
			// Matching only begins after a separator, so "Tf" inside a longer token such as "xTf"
			// is never matched. A match at offset 0 is also missed, because tokenPos starts at -1.
			if (Lexer.isTokenSeparator(contents[i])) {
				tokenPos = 0;
			} else if (tokenPos != -1 && contents[i] == token[tokenPos]) {
				tokenPos++;
				if (tokenPos >= token.length) {
					// The byte after the match must be a separator or the end of the data, so a
					// token that merely starts with the operator, such as "Tfx", is rejected.
					if (i == contents.length - 1 || Lexer.isTokenSeparator(contents[i + 1])) {
						// Returns the index of the operator's first byte. For a 2-byte token whose
						// last byte is at i = 10, the result is 9.
						return (i - token.length) + 1;
					}
					// A match that runs into a non-separator resets the state, so scanning resumes
					// only after the next separator.
					tokenPos = -1;
				}
			} else {
				tokenPos = -1;
			}
		}

		return -1;
	}

	/**
	 * Read contents backwards for the token before the given position.
	 * 
	 * @param contents
	 * @param pos
	 * @param name (output) the token found, may be null
	 * @return position where the token started, or -1
	 */
	private static int tokenStart(byte[] contents, int pos, StringBuffer name) {
		int i = pos;
		// Walks back over whitespace from just before pos, then over the token itself. The loops
		// stop at index 1, so byte 0 is never examined as whitespace; a token starting at offset 0
		// yields -1.
		while (--i > 0 && Lexer.isWhitespace(contents[i])) {
		}
		if (i <= 0) {
			return -1;
		}

		int last = i;
		// The scan stops on a '/' without consuming past it, so a name operand keeps its leading
		// slash. Callers rely on that slash to tell a name from a number or other operand.
		while (--i > 0 && !Lexer.isWhitespace(contents[i]) && contents[i] != '/') {
		}
		// After a whitespace stop, i points one byte before the token; step forward so the
		// returned index is the token's first byte. A '/' stop needs no step, since the slash
		// belongs to the token.
		if (Lexer.isWhitespace(contents[i])) {
			i++;
		}

		if (name != null) {
			// The token runs from i to last inclusive. For "/F1 12 Tf", the first call from Tf
			// returns the start of "12", and the second call from there returns the start of "/F1"
			// with name "/F1".
			name.append(new String(contents, i, last - i + 1));
		}
		return i;
	}

	public ResourceCategory getFonts() {
		return fonts;
	}

	public ResourceCategory getXObjects() {
		return xObjects;
	}

	public ResourceCategory getColorSpaces() {
		return colorSpaces;
	}

	public ResourceCategory getExtGStates() {
		return extGStates;
	}

	public ResourceCategory getPatterns() {
		return patterns;
	}

	public ResourceCategory getProperties() {
		return properties;
	}

	public ResourceCategory getShadings() {
		return shadings;
	}

	public PdfDictionary getResources() {
		return resources;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof PageResources) {
			// Two instances are equal when this one's resources dictionary equals the other's.
			// Otherwise the comparison falls back to comparing the parents.
			if (this.resources != null && this.resources.equals(((PageResources) obj).resources))
				return true;
			if (this.parent != null)
				return this.parent.equals(((PageResources) obj).parent);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// hashCode follows the same order as equals: the resources dictionary first, then the
		// parent.
		if (resources != null)
			return resources.hashCode();
		if (parent != null)
			return parent.hashCode();
		else
			return super.hashCode();
	}

	/**
	 * Tells whether any ancestor of the given node has a Resources entry.
	 * 
	 * @param resources the node whose Parent chain is searched
	 * @return true if an ancestor has Resources
	 * @throws PDFException
	 */
	public static boolean hasParentResources(PdfDictionary resources) throws PDFException {
		boolean resourceTreeRoot = false;
		
		PdfDictionary parentDict = (PdfDictionary) resources.getResolved("Parent");

		Set<PdfReference> visited = new HashSet<PdfReference>();
		while (parentDict != null) {
			// if we have a self reference, return
			if (visited.contains(parentDict.getReference()))
				break;
			visited.add(parentDict.getReference());

			// The walk continues to the root even after Resources are found, so a loop in the
			// Parent chain is still guarded by visited.
			if ((PdfDictionary) parentDict.getResolved("Resources") != null)
				resourceTreeRoot = true;

			if (parentDict.getResolved("Parent") instanceof PdfDictionary)
				parentDict = (PdfDictionary) parentDict.getResolved("Parent");
			else
				parentDict = null;
		}

		return resourceTreeRoot;
	}
}

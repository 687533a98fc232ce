/*
 * Serves one parsed document's resources: helper loaders are built lazily on first use and the
 * load methods just delegate to them. It also indexes each resource dictionary reachable from the
 * AcroForm, the page tree, annotation and field appearances, and from fonts, XObjects and patterns
 * nested inside those, keyed by reference. getImages, getFormXObjects and getResourceSets read
 * that index, building it on first use; reload discards and rebuilds it. A single visited set
 * shared across one indexing pass makes each dictionary be processed once, which also stops cycles
 * between forms that refer to each other.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.rb.function.FunctionFactory;
import com.solvalio.rb.function.PDFFunction;
import com.solvalio.rb.shading.PatternCache;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageResourceManager implements com.solvalio.pdf.resources.DocumentResources {

	private LayerManager cacheStore;


	/**
	 * Callback pair for walkPageTree: visitResources fires for each tree node that carries its own
	 * Resources dictionary, visitPage for each kid that is not a Pages node, given the nearest
	 * resources above it.
	 */
	public interface PageTreeVisitor {

		void visitResources(PageResources res) throws PDFException;

		void visitPage(PdfDictionary pageDict, PageResources res) throws PDFException;

	}


	private DocumentParser document;

	private PDFDocumentBase reader;

	private FontEmbedder pageSet;

	private ColorSpaceFactory appearanceProvider;

	private PdfFontFactory textRenderer;

	private ImageLoader imageLoader;

	private PatternCache colorManager;

	/**
	 * Stays null until getResourceSets first needs it; reload sets it back to null to force a
	 * fresh index.
	 */
	private Map<PdfReference, PageResources> resourcesByRef;

	private FontCache patternCache;

	private FunctionFactory fontCache;


	public PageResourceManager(PDFDocumentBase reader, DocumentParser document) {
		this.reader = reader;
		this.document = document;

		resourcesByRef = null;
	}


	public DocumentParser getDocument() {
		return document;
	}


	public PDFDocumentBase getReader() {
		return reader;
	}


	/**
	 * This and the other lazy getters create their helper once per manager on first call and
	 * return the same instance afterwards.
	 */
	public FontEmbedder getPageSet() {
		if (pageSet == null) {
			pageSet = new FontEmbedder(this);
		}
		return pageSet;
	}


	public ColorSpaceFactory getAppearanceProvider() {
		if (appearanceProvider == null) {
			appearanceProvider = new ColorSpaceFactory(this);
		}
		return appearanceProvider;
	}


	public PdfFontFactory getTextRenderer() {
		if (textRenderer == null) {
			textRenderer = new PdfFontFactory(this);
		}
		return textRenderer;
	}


	public FontCache getPatternCache() {
		if (patternCache == null) {
			patternCache = new FontCache(this);
		}
		return patternCache;
	}


	public FunctionFactory getFontCache() {
		if (fontCache == null) {
			fontCache = new FunctionFactory();
		}
		return fontCache;
	}


	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this);
		}
		return imageLoader;
	}


	public LayerManager getCacheStore() {
		if (cacheStore == null) {
			cacheStore = new LayerManager();
		}
		return cacheStore;
	}


	public PatternCache getColorManager() {
		if (colorManager == null) {
			colorManager = new PatternCache(this);
		}
		return colorManager;
	}


	public FontBase2 layoutText(PdfDictionary fontDict, float fontSize, PageResources resources) throws PDFException {
		return getTextRenderer().createFont(fontDict, fontSize, resources);
	}


	public FontBase2 layoutTextInFont(PdfDictionary fontDict, float fontSize, PageResources resources, String fontName) throws PDFException {
		return getTextRenderer().loadFont(fontDict, fontSize, resources, fontName);
	}


	@Override
	public List<? extends com.solvalio.pdf.resources.FontInfo> getFonts() {
		return getPageSet().getFonts();
	}


	/**
	 * Pulls image entries from each indexed resource set into a set, so an image listed by several
	 * resource dictionaries is returned once if PdfImage treats those entries as equal.
	 */
	@Override
	public List<? extends PdfImage> getImages() {
		Set<PdfImage> pdfImages = new HashSet<PdfImage>();
		for (PageResources resources : getResourceSets()) {
			for (PdfObject imageObj : resources.listImages()) {
				// This should be always the case.
				if (imageObj instanceof PdfReference) {
					pdfImages.add(new PdfImage(this, (PdfReference) imageObj));
				} else {
					System.out.println("ERROR: Unexpected internal object for image.");
				}
			}
		}

		return new LinkedList<PdfImage>(pdfImages);
	}

	
	@Override
	public List<com.solvalio.pdf.resources.ImageInfo> getPageImages() throws PDFException {
		// Pages are scanned in index order from 0, so the result lists page 0's placements first;
		// each page is re-parsed through its content stream on every call.
		ArrayList<com.solvalio.pdf.resources.ImageInfo> images = new ArrayList<com.solvalio.pdf.resources.ImageInfo>();
		for (int i = 0; i < reader.getPageCount(); i++) {
			images.addAll(PageImageCollector.collectImages(this, i, (BasePage) reader.getIPage(i)));
		}
		return images;
	}


	/**
	 * Only XObjects whose resolved Subtype is the name Form are kept, and the entry is added as
	 * stored, before resolution; the set drops repeats across resource sets.
	 */
	public Collection<PdfObject> getFormXObjects() throws PDFException {
		Set<PdfObject> objs = new HashSet<PdfObject>();
		for (PageResources resources : getResourceSets()) {
			ResourceCategory xObjects = resources.getXObjects();
			Enumeration<String> names = xObjects.getNames();
			if (names != null) {
				while (names.hasMoreElements()) {
					String name = names.nextElement();
					PdfDictionary xObjDict = xObjects.getDictionary(name);
					if (xObjDict.getResolved("Subtype").isNameEqual("Form")) {
						objs.add(xObjects.getEntry(name));
					}
				}
			}
		}
		return objs;
	}


	public ImageBase loadImage(PdfStream imageStm, PageResources res) throws PDFException {
		return getImageLoader().getImage(imageStm, res);
	}


	public ImageBase loadImageCached(PdfStream imageStm, PageResources res, ObjectCacheEntry cache) throws PDFException {
		return getImageLoader().parseImage(this, imageStm, res, cache);
	}


	public void evictImage(PdfReference imageRef) {
		getImageLoader().removeImage(imageRef);
	}


	public ColorConverter loadAppearance(PdfObject appearRef, PageResources res) throws PDFException {
		return getAppearanceProvider().getColorSpace(appearRef, res);
	}


	public ColorConverter loadAppearanceCached(PdfObject appearObj, PageResources res, ObjectCacheEntry cache) throws PDFException {
		// The caller's cache is keyed by the appearance object itself, so a repeat lookup for the
		// same object skips loadAppearance.
		ColorConverter cc = (ColorConverter) cache.get(appearObj);
		if (cc == null) {
			cc = loadAppearance(appearObj, res);
			cache.put(appearObj, cc);
		}
		return cc;
	}


	public FormXObject loadPattern(PdfDictionary patternDict, PageResources res) throws PDFException {
		return getPatternCache().getFont(patternDict, res);
	}


	public ShapePainter loadColorSpace(PdfDictionary spaceObj) throws PDFException {
		return getColorManager().getPattern(spaceObj);
	}


	public PDFFunction loadFont(PdfObject obj, int i) throws PDFException {
		return getFontCache().getFunction(obj, i);
	}


	/**
	 * Returns null when there is no reader; otherwise the index is built on first call and later
	 * calls reuse it.
	 */
	public Collection<PageResources> getResourceSets() {
		if (reader == null) {
			return null;
		}

		if (resourcesByRef == null) {
			indexResources(reader);
		}

		return resourcesByRef.values();
	}


	public void reload() {
		resourcesByRef = null;
		getResourceSets();
	}


	/**
	 * Indexing runs in two passes over one visited set: AcroForm default resources and field
	 * appearances first, then the page tree from the catalog's Pages entry. A PDFException from
	 * any step ends indexing silently, leaving whatever had been registered by then.
	 */
	private void indexResources(final PDFDocumentBase doc) {
		if (resourcesByRef == null) {
			resourcesByRef = new HashMap<PdfReference, PageResources>();
		} else if (resourcesByRef.size() > 0) {
			resourcesByRef.clear();
			if (pageSet != null) {
				pageSet.clearCache();
			}
		}

		final HashSet<PdfDictionary> visited = new HashSet<PdfDictionary>();

		try {
			FormData fields = doc.getAcroForm();
			if (fields != null) {
				AcroForm acroForm = (AcroForm) fields;
				PageResources frmRes = acroForm.getResources();
				// The form's default resources are walked for nested entries but are not
				// registered themselves, since registerResources is never called on them.
				collectPageResources(frmRes, visited);

				for (int i = 0; i < acroForm.getFieldList().size(); i++) {
					FormField currField = (FormField) acroForm.getFieldList().get(i);
					PdfDictionary appear = currField.getDict();
					PdfDictionary apdict = null;
					try {
						apdict = appear.getAs("AP", PdfDictionary.class);
					} catch (InvalidPdfObjectException e) {
						// On a malformed AP entry apdict stays null, so collectAppearanceResources
						// returns at once and the next field is still processed.
						LicenseValidator.devPrint("AP entry not a dictionary type: " + e.getMessage());
					}

					collectAppearanceResources(apdict, frmRes, visited);
				}
			}

			PdfDictionary trailer = document.getTrailer();
			// Both checks throw into the outer catch, so a document without a trailer or root
			// catalog indexes only its form resources.
			if (trailer == null) {
				throw new PDFException("Unable to parse document");
			}

			PdfDictionary catalog = (PdfDictionary) trailer.getDereferenced("Root");
			if (catalog == null) {
				throw new PDFException("Missing root catalog.");
			}

			PdfDictionary nodes = (PdfDictionary) catalog.getResolved("Pages");
			walkPageTree(nodes, new PageTreeVisitor() {
				@Override
				public void visitResources(PageResources res) throws PDFException {
					// Registering before descending means a node's own resources are in the map
					// before any nested dictionaries found through them.
					registerResources(res);
					collectPageResources(res, visited);
				}

				@Override
				public void visitPage(PdfDictionary obj, PageResources resources) throws PDFException {
					PdfObject annotsObj = obj.getResolved("Annots");
					if (annotsObj != null && annotsObj instanceof PdfArray) {
						PdfArray annotsArray = (PdfArray) annotsObj;
						for (int i = 0; i < annotsArray.size(); i++) {
							try {
								// A bad annotation entry is skipped on its own, so the remaining
								// annotations on the page are still scanned.
								PdfDictionary annot = annotsArray.getAs(i, PdfDictionary.class);
								if (annot != null) {
									PdfDictionary apdict = annot.getAs("AP", PdfDictionary.class);
									collectAppearanceResources(apdict, resources, visited);
								}
							} catch (InvalidPdfObjectException e2) {

							}
						}
					}

					// The page dictionary itself is passed on, so a page carrying its own
					// Resources is registered with the inherited resources as its parent.
					collectFormResources(obj, resources, visited);
				}
			}, null);

		} catch (PDFException x) {
		}
	}


	/**
	 * Collects font, image, and pattern resources that are specified in a page's annotation appearance dictionary.
	 */
	private void collectAppearanceResources(PdfDictionary apDict, PageResources parentRes, HashSet<PdfDictionary> visited) throws PDFException {
		// Each of the N, D and R entries is handled alike: a stream value is a single appearance
		// form, while a plain dictionary maps state names to forms, and only its values given as
		// references are resolved and walked.
		if (apDict == null) {
			return;
		}

		// Normal appearance
		PdfObject v = apDict.getResolved("N");
		if (v instanceof PdfDictionary) {
			PdfDictionary n = (PdfDictionary) v;
	
			if (n != null) {
				if (n instanceof PdfStream) {
					collectFormResources(n, parentRes, visited);
				} else {
					Enumeration<PdfObject> nValues = n.getValues();
					while (nValues != null && nValues.hasMoreElements()) {
						PdfObject irefVal = nValues.nextElement();
						if (irefVal instanceof PdfReference) {
							PdfDictionary nForm = (PdfDictionary) ((PdfReference)irefVal).resolve();
							collectFormResources(nForm, parentRes, visited);
						}
					}
				}
			}
		}

		v = apDict.getResolved("D");
		if (v instanceof PdfDictionary) {
			PdfDictionary d = (PdfDictionary) v;
	
			if (d != null) {
				if (d instanceof PdfStream) {
					collectFormResources(d, parentRes, visited);
				} else {
					Enumeration<PdfObject> dValues = d.getValues();
					while (dValues != null && dValues.hasMoreElements()) {
						PdfObject irefVal = dValues.nextElement();
						if (irefVal instanceof PdfReference) {
							PdfDictionary dForm = (PdfDictionary) ((PdfReference)irefVal).resolve();
							collectFormResources(dForm, parentRes, visited);
						}
					}
				}
			}
		}

		v = apDict.getResolved("R");
		if (v instanceof PdfDictionary) {
			PdfDictionary r = (PdfDictionary) v;
	
			if (r != null) {
				if (r instanceof PdfStream) {
					collectFormResources(r, parentRes, visited);
				} else {
					Enumeration<PdfObject> rValues = r.getValues();
					while (rValues != null && rValues.hasMoreElements()) {
						PdfObject irefVal = rValues.nextElement();
						if (irefVal instanceof PdfReference) {
							PdfDictionary rForm = (PdfDictionary) ((PdfReference)irefVal).resolve();
							collectFormResources(rForm, parentRes, visited);
						}
					}
				}
			}
		}
	}


	/**
	 * Every font, XObject and pattern in the three categories goes through collectFormResources,
	 * so any of them that has its own Resources dictionary gets registered and searched in turn.
	 */
	private void collectPageResources(PageResources res, HashSet<PdfDictionary> visited) throws PDFException {
		ResourceCategory fonts = res.getFonts();
		Enumeration<String> fNames = fonts.getNames();
		while (fNames != null && fNames.hasMoreElements()) {
			String fname = fNames.nextElement();
			PdfDictionary font = fonts.getDictionary(fname);
			collectFormResources(font, res, visited);
		}

		ResourceCategory xObjects = res.getXObjects();
		Enumeration<String> xNames = xObjects.getNames();
		while (xNames != null && xNames.hasMoreElements()) {
			String name = xNames.nextElement();
			PdfObject obj = xObjects.getResource(name);
			// XObject entries that do not resolve to a dictionary are skipped; streams count as
			// dictionaries here.
			if (obj instanceof PdfDictionary) {
				PdfDictionary xObj = (PdfDictionary) obj;
				collectFormResources(xObj, res, visited);
			}
		}

		ResourceCategory patterns = res.getPatterns();
		Enumeration<String> pNames = patterns.getNames();
		while (pNames != null && pNames.hasMoreElements()) {
			String name = pNames.nextElement();
			PdfDictionary pattern = (PdfDictionary) patterns.getResource(name);
			collectFormResources(pattern, res, visited);
		}
	}


	private void registerResources(PageResources res) {
		if (res.getResources() == null) {
			return;
		}

		// The first resources seen for a reference are kept; a later PageResources for the same
		// reference, possibly with another parent, is dropped.
		if (resourcesByRef.containsKey(res.getResources().getReference())) {
			return;
		}

		resourcesByRef.put(res.getResources().getReference(), res);
	}


	/**
	 * Static recursion down the page tree: a node with a Resources dictionary gets a new
	 * PageResources chained to the inherited one, and that becomes the parent passed to its kids;
	 * a node without one passes the inherited set on unchanged. The first call passes null as the
	 * parent.
	 */
	private static void walkPageTree(PdfDictionary nodeObj, PageTreeVisitor visitor, PageResources parent) throws PDFException {
		if (nodeObj == null)
			return;

		PageResources res = parent;

		PdfDictionary resDict = null;
		try {
			resDict = nodeObj.getAs("Resources", PdfDictionary.class);
		} catch (InvalidPdfObjectException d) {
			LicenseValidator.devPrint("Resources entry not a Dictionary type: " + d.getMessage());
		}

		if (resDict != null){
			res = new PageResources(nodeObj, parent);
			visitor.visitResources(res);
		}

		PdfArray kids = (PdfArray) nodeObj.getResolved("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfObject child = null;
				try {
 					PdfDictionary childDict = kids.getAs(i, PdfDictionary.class);
 					if (childDict != null) {
 						// A kid whose node type compares equal to Pages is descended into; any
 						// other kid is handed to visitPage.
 						if (PageInfo.getNodeType(childDict) == "Pages") {
 							walkPageTree(childDict, visitor, res);
 						} else {
 							visitor.visitPage(childDict, res);
 						}
 					} else {
 						// Null and malformed kids are logged and skipped so the remaining kids of
 						// the same node are still walked.
 						LicenseValidator.debugPrint("Kids array entry returned invalid null value. Document may be corrupt.");
 					}
				} catch (InvalidPdfObjectException e) {
					LicenseValidator.debugPrint("Kids array entry returned invalid entry. Document may be corrupt.");
				}
			}
		}
	}


	private void collectFormResources(PdfDictionary xForm, PageResources parent, HashSet<PdfDictionary> visited) throws PDFException {
		if (xForm == null) {
			return;
		}

		// Marking the dictionary before descending is what ends recursion when forms or fonts
		// refer back to one another.
		if (visited.contains(xForm)) {
			return;
		}
		visited.add(xForm);

		PdfDictionary resDict = null;
		try {
			resDict = xForm.getAs("Resources", PdfDictionary.class);
		} catch (InvalidPdfObjectException d) {
			LicenseValidator.devPrint("Resources entry not a Dictionary type: " + d.getMessage());
		}

		// Dictionaries without a Resources entry end the walk here; those with one are registered,
		// chained to the parent and searched for further nested entries.
		if (resDict != null) {
			PageResources res = new PageResources(xForm, parent);
			registerResources(res);
			collectPageResources(res, visited);
		}
	}
}

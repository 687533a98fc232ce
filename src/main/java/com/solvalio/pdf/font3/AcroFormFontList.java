package com.solvalio.pdf.font3;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Lists fonts from the AcroForm default resources (DR) or, when useAcroForm is false, from the
 * fonts of the whole document. Fonts with composite encodings are left out. The list is rebuilt
 * only when the font count changes.
 */
public class AcroFormFontList extends FontList {
	private boolean useAcroForm = false;
	private PDFDocumentBase source = null;
	private int lastCount = -1;
	
	private static Set<String> COMPOSITE_ENCODINGS = new HashSet<String>();
	
	/** Fonts with these encodings are left out of the list */
	static {
		COMPOSITE_ENCODINGS.add("UniKS-UTF16-H");
		COMPOSITE_ENCODINGS.add("UniKS-UTF16-V");
		COMPOSITE_ENCODINGS.add("UniJIS-UTF16-H");
		COMPOSITE_ENCODINGS.add("UniJIS-UTF16-V");
		COMPOSITE_ENCODINGS.add("Composite-custom");
	}

	public AcroFormFontList(PDFDocumentBase source, boolean useAcroForm) {
		this.useAcroForm = useAcroForm;
		this.source = source;
		if (this.useAcroForm) {
			listName = "DR";
		} else {
			listName = "Document";
		}
			
		refresh(); // pre-populate fonts
	}
	
	/**
	 * The font count is the only sign of change, so if fonts are swapped while the count stays the
	 * same, the stale list is kept.
	 */
	private void refresh() {
		// if not using AcroForm DR, use document font list
		if (!useAcroForm) {
			List<PdfFontResource> fl = source.getLayerContext().getPageSet().getFonts();
			if (fl.size() == lastCount) { // already refreshed.
				return;
			}
			lastCount = fl.size();
			fonts = new LinkedList<FontSource>();
			for (PdfFontResource font : fl) {
				String encoding = FontUtils.getEncodingName(font);
				if (!COMPOSITE_ENCODINGS.contains(encoding)) {
					FontSource fs = new FontSource(font);
					fonts.add(fs);
				}
			}
			
			return;
		}

		// first check if font list is already correct size
		if (fonts.size() == lastCount) { // already refreshed.
			return;
		}
		
		// create fresh list
		fonts = new LinkedList<FontSource>();
		
		// load DR fonts 
		try {
			PageResources pr = null;
			FormData fd = source.getAcroForm();
			if (fd != null) {
				// use existing form
				pr = ((AcroForm)fd).getResources();
			} else {
				// create form resources from document.
				PdfDictionary acroDict = findAcroForm();
				if (acroDict != null) {
					pr = AcroForm.resourcesFrom(acroDict);
				}
			}
			if (pr != null) {
				// The set drops duplicate resources, though that depends on how PdfFontResource
				// defines equality; iteration order, and so the list order, is not fixed.
				PageResourceManager layerContext = source.getLayerContext();
				Set<PdfFontResource> fontSet = new HashSet<PdfFontResource>();
				Iterator<PdfObject> fontEntries = pr.getFontEntries().iterator();
				while (fontEntries.hasNext()) {
					Object font = fontEntries.next();
					if (font instanceof PdfReference) {
						try {
							// References that resolve to null are skipped, and a reference that
							// throws skips only that font.
							if (((PdfReference)font).resolve() != null) {
								fontSet.add(new PdfFontResource(layerContext, (PdfReference)font));
							}
						} catch (PDFException e) {
							// don't let a single font fail causing the listing to fail
							continue;
						}
					} else if (font instanceof PdfDictionary) {
						fontSet.add(new PdfFontResource(layerContext, (PdfDictionary) font));
					} else {
						// unexpected interal object
						System.out.println("ERROR: Unexpected internal object for font dictionary.");
					}
				}
				
				Iterator<PdfFontResource> fs = fontSet.iterator();
				while (fs.hasNext()) {
					PdfFontResource fi = fs.next();
	
					String encoding = FontUtils.getEncodingName(fi);
					if (!COMPOSITE_ENCODINGS.contains(encoding)) {
						FontSource fs2 = new FontSource(fi);
						fonts.add(fs2);
					}
				}
			}
		} catch (PDFException e) {
			System.out.println(e.getClass().getSimpleName() + ": " + "loading DR font list: " + e.getMessage());
		}
		lastCount = fonts.size();
	}
	
	/**
	 * Returns null when the catalog's AcroForm entry is missing or is not a dictionary.
	 */
	private PdfDictionary findAcroForm() throws PDFException {
		PdfDictionary trailer = DocumentUtils.getParser(source).getTrailer();
		PdfDictionary root = (PdfDictionary) trailer.getDereferenced("Root");
		PdfObject acroFormObj = root.getResolved("AcroForm");
		PdfDictionary acroForm = null;
		if (acroFormObj != null && acroFormObj instanceof PdfDictionary) {
			acroForm = (PdfDictionary) acroFormObj;
		}
		return acroForm;
	}
	
	@Override
	public FontSource findFont(String family, boolean bold, boolean italic, Set<Character> missingChars, boolean ignoreCache) {
		// refresh list incase new fonts have been added or removed.
		refresh();
		
		// find the font
		return super.findFont(family, bold, italic, missingChars, ignoreCache);
	}
}

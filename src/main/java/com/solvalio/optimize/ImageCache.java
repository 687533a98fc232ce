/*
 * Holds replacement image data keyed by the reference of each cached image XObject, plus an index
 * from each such image's smask reference to a pair of that reference and the image's data, so a
 * writer can recognise mask streams by their own reference.
 */
package com.solvalio.optimize;

import com.solvalio.image.encode.ContentFontPair;
import com.solvalio.image.encode.FontResourcePair;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * stores a list of images from a pdf file along with their transparency
 */
public class ImageCache {
	private Hashtable<PdfReference, FontResourcePair> imagesByRef = new Hashtable<PdfReference, FontResourcePair>();
	private Hashtable<PdfReference, ContentFontPair> smasksByRef = new Hashtable<PdfReference, ContentFontPair>();

	public ImageCache(){
	}
	

	public FontResourcePair getImage(PdfReference xobjRef) {
		return imagesByRef.get(xobjRef);
	}

	public void cacheImage(PdfStream xobj, FontResourcePair imageData) {
		imagesByRef.put(xobj.getReference(), imageData);

		// Only an indirect smask is indexed, and caching an image again replaces its earlier data.
		PdfObject smaskVal = xobj.getRaw("smask");
		if (smaskVal != null && smaskVal instanceof PdfReference) {
			PdfReference smaskRef = (PdfReference) smaskVal;
			smasksByRef.put(smaskRef, new ContentFontPair(smaskRef, imageData));
		}
		
	}

	/**
	 * Counts images only, not masks.
	 */
	public int size() {
		return imagesByRef.size();
	}

	public Enumeration<PdfReference> imageRefs() {
		return imagesByRef.keys();
	}
	
	/*
	 * return smask data by key
	 */
	public ContentFontPair getSmask(PdfReference ref) {
		return smasksByRef.get(ref);
	}
}

package com.solvalio.optimize;

import com.solvalio.jb.imaging.ImageData;
import com.solvalio.jb.imaging.SmaskData;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * stores a list of images from a pdf file along with their transparency
 */
public class ImageCache {
	/**
	 * Both tables are keyed by object reference; caching an image again replaces its earlier
	 * entry.
	 */
	private Hashtable<PdfReference, ImageData> imagesByRef = new Hashtable<PdfReference, ImageData>();
	private Hashtable<PdfReference, SmaskData> smasksByRef = new Hashtable<PdfReference, SmaskData>();

	public ImageCache(){
	}
	

	public ImageData getImage(PdfReference xobjRef) {
		return (ImageData) imagesByRef.get(xobjRef);
	}

	public void cacheImage(PdfStream xobj, ImageData imageData) {
		imagesByRef.put(xobj.getReference(), imageData);

		PdfObject smaskVal = xobj.getRaw("smask");
		// Only an indirect smask is recorded, because the writer looks masks up by reference; an
		// inline mask gets no entry.
		if (smaskVal != null && smaskVal instanceof PdfReference) {
			PdfReference smaskRef = (PdfReference) smaskVal;
			smasksByRef.put(smaskRef, new SmaskData(smaskRef, imageData));
		}
		
	}

	public int size() {
		return imagesByRef.size();
	}

	public Enumeration<PdfReference> imageRefs() {
		return imagesByRef.keys();
	}
	
	/*
	 * return smask data by key
	 */
	public SmaskData getSmask(PdfReference ref) {
		return smasksByRef.get(ref);
	}
}

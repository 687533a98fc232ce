/*
 * Turns PDF image streams into ImageBase objects, choosing the subclass from the image-mask flag
 * and then the stream's filter. getImage serves referenced streams from a cache keyed by
 * PdfReference. It resolves the color space through the shared PageResourceManager and caches the
 * result. parseImage handles inline images: it first copies their abbreviated keys to full names
 * and never caches. Both paths build through createImage, which either rethrows failures or
 * returns a placeholder, depending on the global PDFErrorHandling setting.
 */
package com.solvalio.pdf.font3;

import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.render.imaging.CachedBilevelImage;
import com.solvalio.render.imaging.JBIG2Image;
import com.solvalio.render.imaging.Jpeg2000Image;
import com.solvalio.render.imaging.PlaceholderImage;
import com.solvalio.render.imaging.StreamImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.image.DctImage;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageMask;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

public class ImageLoader {
	/**
	 * Filled only by getImage and emptied per entry by removeImage; parseImage never touches it.
	 */
	private ObjectCacheEntry<PdfReference, ImageBase> imageCache;
	private PageResourceManager resources;
	
	private static final String IMAGE_MASK = "imagemask";

	public ImageLoader(PageResourceManager resources) {
		imageCache = new ObjectCacheEntry<PdfReference, ImageBase>();
		this.resources = resources;
	}
	
	/**
	 * True only when something is cached under this stream's reference, so it reflects earlier
	 * getImage calls, not whether the stream can be decoded.
	 */
	public boolean hasImage(PdfStream is) {
		PdfReference r = is.getReference();
		ImageBase ib = imageCache.get(r);
		
		if (ib != null) {
			return true;
		}
		return false;
	}

	public ImageBase getImage(PdfStream is, PageResources pageResources) throws PDFException {
		PdfReference r = is.getReference();
		
		ImageBase ib = imageCache.get(r);
		if (ib != null) {
			return ib;
		}
		
		// This converter is kept when the stream has no ColorSpace entry or when loading it throws
		// a PDFException, which is logged rather than propagated.
		ColorConverter cscs = PdfNull.getInstance();
		PdfObject csObj = is.getResolved("ColorSpace");
		if (csObj != null) {
			try {
				cscs = resources.loadAppearance(csObj, pageResources);
			} catch (PDFException d) {
				LicenseValidator.debugPrint("Error creating color space for image, fallback to default RGB color space.");
			}
		}

		ImageBase image = createImage(is, cscs, pageResources);
		
		// A stream without a reference is rebuilt on every call, because there is no key to cache
		// it under.
		if (r != null) {
			imageCache.put(r, image);
		}
		
		return image;
	}
	
	/**
	 * Unlike getImage, this mutates the stream by adding full-name entries. It also lets a
	 * color-space failure propagate, and it uses the cache-aware loadAppearanceCached with the
	 * caller's cache entry.
	 */
	public ImageBase parseImage(PageResourceManager resouces, PdfStream image, PageResources formRes, ObjectCacheEntry oce) throws PDFException {
		// copy the abbreviated inline image keys to their full names
		aliasEntry(image, "CS", "ColorSpace");
		aliasEntry(image, "BPC", "BitsPerComponent");
		aliasEntry(image, "D", "Decode");
		aliasEntry(image, "F", "Filter");
		aliasEntry(image, "H", "Height");
		aliasEntry(image, "IM", IMAGE_MASK);
		aliasEntry(image, "W", "Width");
		aliasEntry(image, "DP", "DecodeParms");
		
		ColorConverter cscs = PdfNull.getInstance();
		PdfObject csObj = image.getResolved("ColorSpace");
		if (csObj != null) {
			cscs = resouces.loadAppearanceCached(csObj, formRes, oce);
		}
		
		return createImage(image, cscs, formRes);
	}

	private void aliasEntry(PdfStream image, String alias, String entry) throws PDFException {
		// When both the abbreviation and the full key are present, the abbreviated value
		// overwrites the full one.
		if (image.getResolved(alias) != null) {
			image.set(entry, image.getResolved(alias));
		}
	}

	private ImageBase createImage(PdfStream is, ColorConverter cscs, PageResources pageResources) throws PDFException {
		try {
			// check for an image mask
			if (is.getResolved(IMAGE_MASK) != null && StringUtil.toBoolean(is.getResolved(IMAGE_MASK))) {
				return  new ImageMask(is, resources, pageResources);
			} else {
				LayerVisibilityChange layerVis = null;
				// If OC is present but not a dictionary, the cast throws, and the Throwable
				// handler below deals with it.
				PdfDictionary clip = (PdfDictionary) is.getEntry("OC");
				if (clip != null) {
					layerVis = new LayerVisibilityChange(clip, resources.getCacheStore());
				}
				
				if (is.hasFilter("DCTDecode")
						|| is.hasFilter("DCT")) {
					DctImage dctImage = new DctImage(is, resources, pageResources);
					dctImage.setClip(layerVis);
					return dctImage;
				} else if (is.hasFilter("JPXDecode")) {
					Jpeg2000Image jpx2Image = new Jpeg2000Image(is, resources, pageResources);
					jpx2Image.setClip(layerVis);
					return jpx2Image;
				} else if (is.hasFilter("JBIG2Decode")) {
					JBIG2Image jb2Image = new JBIG2Image(is, resources, pageResources);
					jb2Image.setClip(layerVis);
					return jb2Image;
				} else if (is.hasFilter("ccittfaxdecode") && cscs instanceof Colors) { 
					CachedBilevelImage ccittImage = new CachedBilevelImage(is, resources, pageResources);
					ccittImage.setClip(layerVis);
					return ccittImage;
				} else {
					StreamImage si = new StreamImage(is, resources, pageResources);
					si.setClip(layerVis);
					return si;
				}
			}
		} catch (Throwable t) {
			if (PDFErrorHandling.isThrowParseException()) {
				if (t instanceof PDFException) {
					throw (PDFException)t;
				} else {
					throw new PDFException("Error creating image: " + t.getMessage(), t);
				}
			} else {
				return PlaceholderImage.create(StringUtil.toInt(is.getResolved("Width")), StringUtil.toInt(is.getResolved("Height")));
			}
		}
	}
	
	/** Remove an image from cache */
	public void removeImage(PdfReference imageRef) {
		// The next getImage for this reference builds a fresh image.
		imageCache.remove(imageRef);
	}
}

package com.solvalio.optimizer;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

/**
 * The ImageInfo that the image option factories see for an image placement found on a page: the
 * image's own entries (size, bits, colour space, filter, masks) and the resolution it is placed at.
 */
public class PlacedImageInfo implements ImageInfo {
	private final com.solvalio.jb.graphics.ImageInfo placed;

	public PlacedImageInfo(com.solvalio.jb.graphics.ImageInfo placed) {
		this.placed = placed;
	}

	private ImageBase image() {
		return placed.image;
	}

	private boolean flag(String key) {
		// A missing dictionary, a missing key or a non-boolean value counts as false.
		PdfObject value = image().getDictionary() != null ? image().getDictionary().get(key) : null;
		return value instanceof PdfBoolean && ((PdfBoolean) value).getValue();
	}

	@Override
	public boolean isImageMask() {
		return flag("ImageMask");
	}

	@Override
	public boolean isInterpolate() {
		return flag("Interpolate");
	}

	/**
	 * True when the image carries a mask (soft mask, stencil or colour key) that adds transparency.
	 */
	@Override
	public boolean isAlphaChannel() {
		return image().getSoftMask() != null;
	}

	@Override
	public boolean hasSoftMask() {
		// Reads the SMask entry of the dictionary, not the mask object that isAlphaChannel asks
		// for.
		return image().getDictionary() != null && image().getDictionary().get("SMask") != null;
	}

	@Override
	public String getColorSpaceName() {
		try {
			return image().getColorSpaceName();
		} catch (PDFException e) {
			// A read failure is logged and becomes null, so callers must accept a null name.
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	@Override
	public String getFilterName() {
		try {
			return image().getFilterName();
		} catch (PDFException e) {
			// A read failure is logged and becomes null, so callers must accept a null filter.
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	@Override
	public int getWidth() {
		return image().getWidth();
	}

	@Override
	public int getBitsPerComponent() {
		return image().getBitsPerComponent();
	}

	@Override
	public int getHeight() {
		return image().getHeight();
	}

	@Override
	public float getHorizontalResolution() {
		// The resolution belongs to this placement, read from placed rather than from the image.
		return placed.getDpiX();
	}

	@Override
	public float getVerticalResolution() {
		return placed.getDpiY();
	}

	/**
	 * The placement found on the page keeps only its placed width and height, not the angle of its
	 * matrix, so the image counts as placed upright.
	 */
	@Override
	public float getRotation() {
		return 0;
	}

	/**
	 * No scaling has been applied to an image as it is found in the document.
	 */
	@Override
	public float getScaleFactor() {
		return 1;
	}
}

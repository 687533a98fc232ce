/*
 * Makes sure a document ends up with an output profile, then converts the colours that disagree
 * with it. When no profile is set, execute picks one from the colour-space counts in three cases:
 * CMYK at least equal to RGB, RGB present, or only gray. Each case has its own preference between
 * the sRGB intent and the CMYK intent, and a ConformanceException is raised when neither can be
 * added. The profile is then read again, and CmykToRgbConverter runs under an RGB profile or
 * RgbToCmykConverter under a CMYK profile.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.parser.PdfaDocument.UnavailableColorSpaceException;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.util.LicenseValidator;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

public class DocumentColorSpaceFixer implements ConversionStep {

	private Context2 document;


	public DocumentColorSpaceFixer(Context2 document) {
		this.document = document;
	}


	@Override
	public void execute() throws ConformanceException, PDFException {
		ColorSpaceCounts resources = document.getResources();
		// A profile is chosen only when none exists; an existing profile is kept, and only the
		// conversion step below runs.
		if (document.getDocument().getOutputProfile() == null) {
			int cmykCount = resources.getCmykCount();
			int rgbCount = resources.getRgbCount();
			// Example: 3 CMYK and 3 RGB uses take this branch because ties go to CMYK, while 0 and
			// 0 fall through to the gray test.
			if (cmykCount >= rgbCount && cmykCount > 0) {
				// sRGB is added when canConvertColorSpaces holds; otherwise the CMYK intent is
				// tried.
				if (canConvertColorSpaces()) {
					setDefaultOutputProfile();
				} else if (hasOutputProfile()) {
					try {
						setCmykOutputProfile();
					} catch (UnavailableColorSpaceException e) {
						throw new ConformanceException(e);
					}
				} else {
					throw new ConformanceException("Document uses device color spaces but we are unable to convert color spaces or create an appropriate document wide color space profile. Check that all included jars are included on the class path, such as cmykProfile.jar");
				}
			} else if (rgbCount > 0) {
				// With RGB ahead, the order is reversed: the CMYK intent is tried first when a
				// CMYK space can be obtained.
				if (hasOutputProfile()) {
					try {
						setCmykOutputProfile();
					} catch (UnavailableColorSpaceException e) {
						// The wrapped exception is passed to LicenseValidator.rethrowIfDev; when
						// that returns, a ConformanceException with a fixed message is thrown
						// instead.
						LicenseValidator.rethrowIfDev(new RuntimeException("setDocumentOutputProfileToCMYK() called inappropriately (programmer error)"));
						throw new ConformanceException("unable to set output profile to CMYK");
					}
				} else if (canConvertColorSpaces()) {
					setDefaultOutputProfile();
				} else {
					throw new ConformanceException("Document uses device color spaces but we are unable to convert color spaces or create an appropriate document wide color space profile. Check that all included jars are included on the class path, such as cmykProfile.jar");
				}
			} else if (resources.getGrayCount() > 0) {
				if (canConvertColorSpaces()) {
					setDefaultOutputProfile();
				} else if (hasOutputProfile()) {
					try {
						setCmykOutputProfile();
					} catch (UnavailableColorSpaceException e) {
						throw new ConformanceException(e);
					}
				} else {
					throw new ConformanceException("Document uses device color spaces but we are unable to convert color spaces or create an appropriate document wide color space profile. Check that all included jars are included on the class path, such as cmykProfile.jar");
				}
			}
		}
		
		// Convert the colours that do not match the document's output profile
		ICC_Profile profile = document.getDocument().getOutputProfile();
		// The profile is read again because the branches above may have just added one; if there
		// is still none, nothing is converted.
		if (profile != null) {
			// Example: an RGB profile with 2 RGB and 5 CMYK uses runs CmykToRgbConverter, because
			// only the RGB count is tested in this branch.
			if (profile.getColorSpaceType() == ColorSpace.TYPE_RGB && resources.getRgbCount() > 0) {
				applyCmykToRgb();
			} else if (profile.getColorSpaceType() == ColorSpace.TYPE_CMYK && resources.getCmykCount() > 0) {
				applyRgbToCmyk();
			}
		}
	}


	/**
	 * True only when a CMYK colour space can be obtained; a PDFException or
	 * UnavailableColorSpaceException counts as false.
	 */
	private boolean hasOutputProfile() {
		try {
			if (document.getDocument().getCmykColorSpace() != null) {
				return true;
			} else {
				return false;
			}
		} catch (PDFException e) {
			return false;
		} catch (UnavailableColorSpaceException e) {
			return false;
		}
	}


	private boolean canConvertColorSpaces() {
		// Short-circuits, so the counts are read only when no CMYK space is available.
		return hasOutputProfile() || hasOtherColorSpaces();
	}


	private boolean hasOtherColorSpaces() {
		ColorSpaceCounts resources = document.getResources();
		if (resources.getOtherColorSpaceCount() > 0) {
			return true;
		} else {
			return false;
		}
	}


	private void applyRgbToCmyk() throws PDFException, ConformanceException {
		RgbToCmykConverter converter = new RgbToCmykConverter(document);
		converter.convertToCmyk();
	}


	private void applyCmykToRgb() throws PDFException, ConformanceException {
		CmykToRgbConverter converter = new CmykToRgbConverter(document);
		converter.convertToRgb();
	}


	private void setCmykOutputProfile() throws PDFException, UnavailableColorSpaceException {
		// Can fail with UnavailableColorSpaceException, which each caller in execute catches and
		// wraps.
		document.getDocument().addCmykOutputIntent();
	}


	private void setDefaultOutputProfile() throws PDFException {
		document.getDocument().addSrgbOutputIntent();
	}
}

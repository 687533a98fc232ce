/*
 * Builds a soft mask from its dictionary and renders it as a raster when asked. G must be a
 * dictionary of subtype Form or Image, and only Form loads a mask source; an Image mask makes
 * render return null. S chooses between alpha mode and the default luminosity mode, and in
 * luminosity mode BC together with the group's CS gives a backdrop gray level. render draws the
 * form into a raster, runs band 0 through the transfer function when TR was a dictionary, and
 * caches the result under a soft reference, keyed by image transform and device clip bounds.
 */
package com.solvalio.pdf.blend;

import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.WritableRaster;
import java.lang.ref.SoftReference;

public class SoftMask {
	private FormXObject maskSource;
	private float backdropLuminosity = 0;
	private Color backdropColor = Color.black;
	private PDFFunction transferFunction;
	/**
	 * Held softly so the garbage collector may drop it; render rebuilds the mask when get returns
	 * null.
	 */
	private SoftReference<SoftMaskData> cachedMask = new SoftReference<SoftMaskData>(null);
	private PdfReference group;
	
	private final static int MODE_ALPHA = 0;
	private final static int MODE_LUMINOSITY = 1;
	private int mode = MODE_LUMINOSITY;

	public SoftMask(PdfDictionary dict, PageResourceManager resourceManager, PageResources resources) throws PDFException {
		// Reference of the mask dictionary itself, returned by getGroup; the local variable named
		// group further down shadows this field.
		group = dict.getReference();
		PdfObject subObj = dict.getResolved("G");
		
		if (!(subObj instanceof PdfDictionary))
			throw new PDFException("Invalid Soft Mask XObject, G entry: " + subObj);

		PdfDictionary gdict = (PdfDictionary) subObj;

		if (gdict.getResolved("Subtype").isNameEqual("Image")) {
			maskSource = null;
		} else if (gdict.getResolved("Subtype").isNameEqual("Form")) {
			maskSource = resourceManager.loadPattern((PdfStream) gdict, resources);
		} else {
			throw new PDFException("Invalid Soft Mask XObject.");
		}

		PdfObject tf = dict.getResolved("TR");
		// Any TR that is not a dictionary leaves transferFunction null, so no transfer is applied.
		if (tf != null && tf instanceof PdfDictionary)
			transferFunction = resourceManager.loadFont(tf, 0);

		mode = MODE_LUMINOSITY; // default
		PdfObject modeObj = dict.getResolved("S");
		if (modeObj != null && modeObj.isNameEqual("Alpha"))
			mode = MODE_ALPHA;
		
		if (mode == MODE_LUMINOSITY) {
			// We need the default backdrop color
			PdfObject bc = dict.getResolved("BC");
			// Each early return here keeps the defaults: luminosity 0 and a black backdrop.
			if (bc == null || !(bc instanceof PdfArray))
				return;

			PdfArray bcArr = (PdfArray) bc;

			float[] bcc = new float[bcArr.size()];

			for (int i = 0; i < bcArr.size(); i++)
				bcc[i] = (float) bcArr.get(i).getDoubleValue();

			// Find the color space for the rgb representation

			PdfObject group = gdict.getResolved("Group");
			if (group == null || !(group instanceof PdfDictionary))
				return;

			PdfObject cs = ((PdfDictionary) group).getResolved("CS");

			if (cs == null)
				return;

			// Weighted luminosity of the backdrop's RGB value
			int rgb = resourceManager.loadAppearance(cs, resources).toRgb(bcc);

			// Weights 0.3, 0.59 and 0.11 apply to the 0–255 channels, and the sum is scaled to
			// 0–1; 0xFF8000 gives (76.5 + 75.52) / 255 ≈ 0.596.
			backdropLuminosity = (((rgb & 0x00ff0000) >> 16)*0.3f + ((rgb & 0x0000ff00) >> 8)*0.59f + ((rgb & 0x000000ff) >> 0)*0.11f)/255.0f;
			// The gray backdrop color is built before the transfer function runs, so rendering
			// uses the untransformed level while getLuminosity returns the transformed one.
			backdropColor = new Color(ColorSpace.getInstance(ColorSpace.CS_GRAY), new float[] {backdropLuminosity}, 1f);
			
			// Apply the transfer function if present
			if (transferFunction != null) {
				float[] trResult = transferFunction.createEvaluator().evaluate(new float[] {backdropLuminosity}, null);
				backdropLuminosity = trResult[0];
			}
		}
	}

	private void applyTransferFunction(WritableRaster res, PDFFunction tf) {
		try {
			float[] orig = new float[1];
			float[] dummy = null;

			FunctionEvaluator eval = tf.createEvaluator();
			for (int y = 0; y < res.getHeight(); y ++) {
				for (int x = 0; x < res.getWidth(); x ++) {
					// Samples are offset by minX and minY because the raster origin need not be
					// zero; band 0 is mapped to 0–1, evaluated, and written back times 255.
					orig[0] = res.getSampleFloat(res.getMinX() + x, res.getMinY() + y, 0)/255f;
					dummy = eval.evaluate(orig, dummy);
					res.setSample(res.getMinX() + x, res.getMinY() + y, 0, dummy[0]*255f);
				}
			}
		} catch (PDFException e) {
			// On failure the exception is logged, and the pixels not yet reached stay as rendered.
			LicenseValidator.logThrowable(e);
		}

	}

	public SoftMaskData render(ContentProcessor proc, AffineTransform imgSpace) {
		if (maskSource == null) 
			return null;

		Rectangle rc = null;
		// Clip bounds in device space, or null when there is no clip; together with imgSpace they
		// decide whether the cached mask can be reused.
		if (proc.graphics.getClip() != null)
			rc = proc.graphics.getTransform().createTransformedShape(proc.graphics.getClip()).getBounds();
		SoftMaskData cache = cachedMask.get();
		if (cache != null && cache.matches(imgSpace, rc))
			return cache;

		cachedMask.clear();
		
		cache = null;
		WritableRaster res;
		if (mode == MODE_LUMINOSITY)
			res = maskSource.renderColorMask(proc, imgSpace, backdropColor);
		else
			res = maskSource.renderAlphaMask(proc, imgSpace);

		// A null raster is not cached, so the next call tries again.
		if (res != null) {
			if (transferFunction != null)
				applyTransferFunction(res, transferFunction);
			
			cache = new SoftMaskData(res, imgSpace, rc, backdropLuminosity);
			cachedMask = new SoftReference<SoftMaskData>(cache);
		}

		return cache;
	}

	public float getLuminosity() {
		return backdropLuminosity;
	}

	public PdfReference getGroup() {
		return group;
	}

	public FormXObject getSource() {
		return maskSource;
	}
}

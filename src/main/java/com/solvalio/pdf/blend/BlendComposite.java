/*
 * Implements a Java2D Composite that mixes drawn pixels into a destination using an optional blend
 * mode, a constant opacity, an optional soft-mask raster, an optional transfer state and a
 * knockout flag. createContext chooses one of three inner contexts from the color models it is
 * given. One path handles packed-int pixels. A float path handles matching color spaces. A
 * converting path first maps the source into the destination space and then hands the result to
 * the float path. Every context reads the outer instance's fields, which only the constructor
 * sets.
 */
package com.solvalio.pdf.blend;

import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class BlendComposite implements Composite {

	/**
	 * Null means no blend result is computed and the source color is mixed in directly, giving
	 * plain source-over.
	 */
	private BlendMode blendFunction;
	/**
	 * Coverage is read from band 0 as 0..255 and scaled to 0..1; null turns masking off.
	 */
	private WritableRaster softMask;
	/**
	 * Multiplies the opacity of pixels whose mask coordinates fall outside the mask raster's
	 * bounds.
	 */
	private float outsideMaskAlpha;
	/**
	 * Applied to every final pixel when non-null; the float path uses it only for RGB or gray
	 * destinations.
	 */
	private TransferState transferState;

	/**
	 * Multiplied into every source alpha before compositing.
	 */
	private float opacity;
	/**
	 * Only the float BlendingContext reads this flag; IntBlendingContext ignores it.
	 */
	private boolean knockout;

	public BlendComposite(float opacity, BlendMode blendFunction, WritableRaster smRaster, float outsideMaskAlpha, TransferState transferState, boolean knockout) {

		this.opacity = opacity;
		this.blendFunction = blendFunction;
		softMask = smRaster;
		this.outsideMaskAlpha = outsideMaskAlpha;
		this.knockout = knockout;
		this.transferState = transferState;
	}

	@Override
	public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		try {

			// The fast path reads each pixel as a single packed int, so both models must be
			// DirectColorModel with int transfer type; for example, an INT_ARGB source drawn onto
			// an INT_RGB destination lands here with dstHasAlpha false.
			if (srcColorModel instanceof DirectColorModel && dstColorModel instanceof DirectColorModel && srcColorModel.getTransferType() == DataBuffer.TYPE_INT && dstColorModel.getTransferType() == DataBuffer.TYPE_INT) {

				return new IntBlendingContext(srcColorModel.hasAlpha(), dstColorModel.hasAlpha());
			} else {
				// Equal color spaces let the float path read both pixels with the same component
				// layout; otherwise the source is converted first.
				if (srcColorModel.getColorSpace().equals(dstColorModel.getColorSpace()))
					return new BlendingContext(srcColorModel, dstColorModel);
				else
					return new ConvertingContext(srcColorModel, dstColorModel);
			}
		} catch (PDFException e) {
			// Reached when BlendingContext rejects two models whose color component counts differ.
			LicenseValidator.logThrowable(e);
		}

		// This fallback keeps only the opacity under standard source-over, and drops the blend
		// mode, soft mask, transfer state and knockout.
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity).createContext(srcColorModel, dstColorModel, hints);

	}

	public BlendMode getBlendFunction() {
		return blendFunction;
	}

	/**
	 * Internal class used when the source and destination color space are
	 * different
	 * 
	 */
	public class ConvertingContext implements CompositeContext {

		/**
		 * srcImage wraps the last source raster, and dstImage receives the converted source; both
		 * are reused across compose calls while they still fit.
		 */
		private BufferedImage srcImage, dstImage;
		private ColorConvertOp converter;
		private BlendingContext blender;
		private ColorModel srcModel;
		private ColorModel dstModel;
		private ColorModel convertModel;

		ConvertingContext(ColorModel srcModel, ColorModel dstModel) throws PDFException {
			super();
			this.srcModel = srcModel;
			this.dstModel = dstModel;

			// With null rendering hints, filter converts between the color spaces of the two
			// images it is given.
			converter = new ColorConvertOp(null);
			convertModel = dstModel;
			// The converted image must carry alpha so the source's alpha survives conversion; a
			// destination without alpha gets a byte ComponentColorModel in its own color space
			// with non-premultiplied alpha.
			if (!this.dstModel.hasAlpha()) {
				convertModel = new ComponentColorModel(this.dstModel.getColorSpace(), true, false, ComponentColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);
			}
			// convertModel shares the destination's color space, so the component-count check in
			// BlendingContext passes.
			blender = new BlendingContext(convertModel, this.dstModel);
		}

		@Override
		public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
			// Reuses the wrapper while the same source raster comes back. A raster that is not
			// writable gets its pixels copied into a new raster.
			if (srcImage == null || srcImage.getRaster() != src) {
				if (src instanceof WritableRaster) {
					srcImage = new BufferedImage(srcModel, (WritableRaster) src, false, null);
				} else {
					srcImage = new BufferedImage(srcModel, src.createCompatibleWritableRaster(), false, null);
					// The new raster starts at (0,0), so shifting by the negated minimum puts the
					// source's top-left pixel at its origin.
					srcImage.getRaster().setRect(-src.getMinX(), -src.getMinY(), src);
				}
			}

			// Sized from the source, while the blender later loops over dstIn's width and height.
			if (dstImage == null || dstImage.getWidth() != src.getWidth() || dstImage.getHeight() != src.getHeight()) {
				dstImage = new BufferedImage(convertModel, convertModel.createCompatibleWritableRaster(src.getWidth(), src.getHeight()), false, null);
			}

			// Must run before blending, because the blender reads the source through convertModel.
			converter.filter(srcImage, dstImage);
			blender.compose(dstImage.getRaster(), dstIn, dstOut);
		}

		@Override
		public void dispose() {

		}
	}

	/**
	 * Internal class used when the source and destination color space are the
	 * same
	 * 
	 */
	public class BlendingContext implements CompositeContext {
		private ColorModel srcModel;
		private ColorModel dstModel;

		/**
		 * colorCount is the number of color components and channelCount adds one slot for alpha,
		 * e.g. 4 and 5 for CMYK.
		 */
		private int channelCount;
		private int colorCount;

		boolean srcNoAlpha = false;
		boolean dstNoAlpha = false;
		/**
		 * CMYK sources are sent to blendInverted instead of blend.
		 */
		boolean cmyk = false;

		/**
		 * Create a new BlendingContext
		 * 
		 * @param srcModel
		 *            - source ColorModel
		 * @param dstModel
		 *            - destination ColorModel
		 * @throws PDFException
		 *             if the models have a different number of color components
		 */
		public BlendingContext(ColorModel srcModel, ColorModel dstModel) throws PDFException {
			super();

			// Equal counts make the same index name the same component in both component arrays.
			if (srcModel.getNumColorComponents() != dstModel.getNumColorComponents())
				throw new PDFException("Incompatible color models for compositing");

			this.srcModel = srcModel;
			this.dstModel = dstModel;

			colorCount = srcModel.getNumColorComponents();
			channelCount = colorCount + 1;

			srcNoAlpha = !this.srcModel.hasAlpha();
			dstNoAlpha = !dstModel.hasAlpha();
			cmyk = srcModel.getColorSpace().getType() == ColorSpace.TYPE_CMYK;
		}

		@Override
		public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {

			Object srcData = null;
			Object dstData = null;
			// These arrays are reused for every pixel, and srcData and dstData are passed back
			// into getDataElements so they can be reused too.
			float[] srcComp = new float[channelCount];
			float[] dstComp = new float[channelCount];
			float[] resultColor = new float[colorCount];
			float[] finalComp = new float[channelCount];

			for (int y = 0; y < dstIn.getHeight(); y++) {
				for (int x = 0; x < dstIn.getWidth(); x++) {

					// Source and destination are read at the same local coordinates, and the loop
					// bounds come from dstIn only.
					srcData = src.getDataElements(x, y, srcData);
					srcModel.getNormalizedComponents(srcData, srcComp, 0);

					dstData = dstIn.getDataElements(x, y, dstData);
					dstModel.getNormalizedComponents(dstData, dstComp, 0);

					// For a model without alpha the alpha slot is not filled by
					// getNormalizedComponents, so it is forced to fully opaque.
					if (srcNoAlpha)
						srcComp[colorCount] = 1;
					if (dstNoAlpha)
						dstComp[colorCount] = 1;

					float currentOpacity = opacity;

					if (softMask != null) {
						// Example: with a sample-model translation of (-100, -50), local pixel (3,
						// 4) reads mask pixel (103, 54).
						int maskx = x - dstIn.getSampleModelTranslateX();
						int masky = y - dstIn.getSampleModelTranslateY();

						if (softMask.getBounds().contains(maskx, masky)) {
							// Example: opacity 0.8 and a mask sample of 128 give 0.8 × 128 / 255 ≈
							// 0.40.
							currentOpacity *= softMask.getSample(maskx, masky, 0) / 255f;
						} else {
							// Outside the mask bounds the mask alpha is multiplied in, as in the
							// int path below.
							currentOpacity *= outsideMaskAlpha;
						}
					}
					float srcAlpha = srcComp[colorCount] * currentOpacity;
					float dstAlpha = dstComp[colorCount];
					// Union of the two alphas; e.g. a source alpha of 0.5 over a backdrop alpha of
					// 0.5 gives 0.75.
					float outAlpha = srcAlpha + dstAlpha * (1 - srcAlpha);

					if (blendFunction != null) {
						if (cmyk) {
							blendFunction.blendInverted(srcComp, dstComp, resultColor, colorCount, srcModel.getColorSpace(), dstModel.getColorSpace());
						} else {
							blendFunction.blend(srcComp, dstComp, resultColor, colorCount, srcModel.getColorSpace(), dstModel.getColorSpace());
						}
						for (int k = 0; k < colorCount; k++) {
							// Weights the backdrop against a mix of source and blend result.
							// Example: srcAlpha 0.5 and dstAlpha 1 give outAlpha 1 and a result of
							// 0.5·backdrop + 0.5·blend; with dstAlpha 0 the blend result drops
							// out.
							finalComp[k] = (1 - srcAlpha / outAlpha) * dstComp[k] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcComp[k] + dstAlpha * resultColor[k]);
						}
					} else {
						for (int k = 0; k < colorCount; k++) {
							// The inner term reduces to srcComp, so this is ordinary source-over;
							// e.g. srcAlpha 0.25 over an opaque backdrop gives 0.75·backdrop +
							// 0.25·source.
							finalComp[k] = (1 - srcAlpha / outAlpha) * dstComp[k] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcComp[k] + dstAlpha * srcComp[k]);
						}
					}

					finalComp[colorCount] = outAlpha;

					if (knockout) {
						for (int k = 0; k < colorCount; k++) {
							// Keeps the larger of backdrop and result per component; e.g. a
							// backdrop of 0.6 and a result of 0.3 keeps 0.6.
							finalComp[k] = dstComp[k] > finalComp[k] ? dstComp[k] : finalComp[k];
						}
					}

					if (transferState != null) {
						// Destinations in other spaces, such as CMYK, get no transfer.
						if (dstModel.getColorSpace().getType() == ColorSpace.TYPE_RGB) {
							transferState.applyRgb(finalComp);
						} else if (dstModel.getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
							transferState.applyGray(finalComp);
						}
					}

					// Fills the array last read from dstIn, so its type already suits the
					// destination model.
					dstModel.getDataElements(finalComp, 0, dstData);
					dstOut.setDataElements(x, y, dstData);
				}
			}
		}

		@Override
		public void dispose() {

		}
	}

	/**
	 * Internal Class used in case of TYPE_INT ColorModels
	 * 
	 */
	public class IntBlendingContext implements CompositeContext {

		private boolean srcHasAlpha;
		private boolean dstHasAlpha;

		/**
		 * Create a new IntBlendingContext
		 * 
		 * @param srcHasAlpha
		 *            - whether the source pixels carry alpha
		 * @param dstHasAlpha
		 *            - whether the destination pixels carry alpha
		 */
		IntBlendingContext(boolean srcHasAlpha, boolean dstHasAlpha) {
			this.srcHasAlpha = srcHasAlpha;
			this.dstHasAlpha = dstHasAlpha;
		}

		@Override
		public void compose(Raster srcIn, Raster dstIn, WritableRaster dstOut) {
			// Four-slot vectors in R, G, B, A order, as filled by unpackArgb.
			float[] srcPixel = new float[4];
			float[] dstPixel = new float[4];
			float[] outPixel = new float[4];
			float[] blendPixel = null;
			int[] tempData = new int[1];

			if (blendFunction != null)
				blendPixel = new float[4];

			Rectangle maskRect = null;
			if (softMask != null)
				maskRect = softMask.getBounds();

			// Maps pixels to mask coordinates the same way as the float path.
			int tx = dstIn.getSampleModelTranslateX();
			int ty = dstIn.getSampleModelTranslateY();

			int h = dstIn.getHeight();
			int w = dstIn.getWidth();
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {

					// Each pixel arrives as one int and is unpacked with fixed ARGB bit positions.
					srcIn.getDataElements(x, y, tempData);
					unpackArgb(tempData[0], srcPixel, srcHasAlpha);
					dstIn.getDataElements(x, y, tempData);
					unpackArgb(tempData[0], dstPixel, dstHasAlpha);

					float currOpacity = opacity;

					if (softMask != null) {
						int maskx = x - tx;
						int masky = y - ty;

						if (maskRect.contains(maskx, masky)) {
							currOpacity *= softMask.getSample(maskx, masky, 0) / 255f;
						} else {
							currOpacity *= outsideMaskAlpha;
						}
					}

					float srcAlpha = srcPixel[3] * currOpacity;
					float dstAlpha = dstPixel[3];
					float outAlpha = srcAlpha + dstAlpha * (1 - srcAlpha);

					if (blendFunction != null) {
						// Gets the full four-slot vectors, but only the first three results are
						// read.
						blendFunction.blendRgb(srcPixel, dstPixel, blendPixel);

						outPixel[0] = (1 - srcAlpha / outAlpha) * dstPixel[0] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[0] + dstAlpha * blendPixel[0]);
						outPixel[1] = (1 - srcAlpha / outAlpha) * dstPixel[1] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[1] + dstAlpha * blendPixel[1]);
						outPixel[2] = (1 - srcAlpha / outAlpha) * dstPixel[2] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[2] + dstAlpha * blendPixel[2]);
					} else {
						outPixel[0] = (1 - srcAlpha / outAlpha) * dstPixel[0] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[0] + dstAlpha * srcPixel[0]);
						outPixel[1] = (1 - srcAlpha / outAlpha) * dstPixel[1] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[1] + dstAlpha * srcPixel[1]);
						outPixel[2] = (1 - srcAlpha / outAlpha) * dstPixel[2] + (srcAlpha / outAlpha) * ((1 - dstAlpha) * srcPixel[2] + dstAlpha * srcPixel[2]);
					}

					outPixel[3] = outAlpha;

					// Always the RGB transfer, because this path treats pixels as RGB.
					if (transferState != null)
						transferState.applyRgb(outPixel);

					tempData[0] = packArgb(outPixel);
					dstOut.setDataElements(x, y, tempData);
				}
			}
		}

		/**
		 * Unpack the ARGB in a color vector
		 * 
		 * @param argb
		 *            - ARGB value
		 * @param dst
		 *            - color vector to unpack to
		 * @param hasAlpha
		 *            - flag indicating if the alpha channel of the argb is set
		 */
		private void unpackArgb(int argb, float[] dst, boolean hasAlpha) {
			// Pixels without alpha count as opaque; e.g. 0x80FF0000 with alpha unpacks to a ≈
			// 0.502, r = 1, g = b = 0.
			dst[3] = hasAlpha ? ((argb >> 24) & 0xFF) / 255f : 1;
			dst[0] = ((argb >> 16) & 0xFF) / 255f;
			dst[1] = ((argb >> 8) & 0xFF) / 255f;
			dst[2] = ((argb >> 0) & 0xFF) / 255f;
		}

		/**
		 * Pack RGB + alpha into ARGB
		 * 
		 * @param color
		 *            - color to pack
		 * @return ARGB value
		 */
		private int packArgb(float[] color) {
			// Truncates instead of rounding, e.g. 0.5 becomes 127; each value must lie in 0..1 to
			// stay within its 8 bits.
			return ((int) (color[3] * 255) << 24) | ((int) (color[0] * 255) << 16) | ((int) (color[1] * 255) << 8) | ((int) (color[2] * 255));
		}

		@Override
		public void dispose() {

		}
	}

}

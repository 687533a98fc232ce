package com.solvalio.pdf.image;

import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Rectangle;

/**
 * Mask built from a color key array: pixels whose every component lies inside its [min, max] range
 * become transparent.
 */
public class ColorKeyMask extends AlphaMask implements MaskSource {

	private int width;
	private int height;

	/**
	 * The min and max value for the keyed color components
	 */
	private int[] minKeys;
	private int[] maxKeys;

	/**
	 * The number of components in the model
	 */
	private int componentCount;

	public ColorKeyMask(PdfStream image, ColorConverter colorModel, PdfArray maskArray) throws PDFException {

		width = StringUtil.toInt(image.get("Width"));
		height = StringUtil.toInt(image.get("Height"));

		componentCount = colorModel.getNumComponents();

		// The array holds one min/max pair per component, so it needs at least 2 * componentCount
		// entries; extra entries are ignored.
		if (maskArray.size() < componentCount * 2) {
			throw new PDFException("Invalid color key mask array.");
		}

		minKeys = new int[componentCount];
		maxKeys = new int[componentCount];

		for (int i = 0; i < componentCount; i++) {
			minKeys[i] = StringUtil.toInt(maskArray.get(i * 2));
			maxKeys[i] = StringUtil.toInt(maskArray.get(i * 2 + 1));
		}
	}

	@Override
	public MaskSource render(ContentProcessor resourceManager, Rectangle bounds, float sx, float sy) throws PDFException {
		// The mask is independent of bounds and scale, so the same instance serves as its own mask
		// source.
		return this;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setClip(Rectangle maskClip) throws PDFException {
		// Only the size follows the clip; the keys are unchanged.
		width = maskClip.width;
		height = maskClip.height;
	}

	@Override
	public void applyMask(int[] rgbSamples, int sampleOffset, int[] alphaSamples, int alphaOffset) throws PDFException {
		int maskOffset = sampleOffset;
		int alphaBufferOffset = alphaOffset;

		// One alpha value is written per alpha array element from alphaOffset onward; callers pass
		// one row, which can be narrower than the image when clipped or scaled.
		for (int i = 0; i < alphaSamples.length - alphaOffset; i++) {

			// start fully transparent, as if the pixel matches the color key
			alphaSamples[alphaBufferOffset] = 0;

			// if any component is outside the min/max color values then make the alpha fully opaque
			for (int j = 0; j < componentCount; j++) {
				// Comparison uses the raw sample values, so samples must be in the same range as
				// the key array.
				if (rgbSamples[maskOffset + j] < minKeys[j] || rgbSamples[maskOffset + j] > maxKeys[j]) {
					alphaSamples[alphaBufferOffset] = 255;
					break;
				}
			}

			maskOffset += componentCount;
			alphaBufferOffset++;
		}
	}
	@Override
	public PixelSource getSource() throws PDFException {
		throw new PDFException("createGraySource should not be called on ColorKeyMask");
	}
}

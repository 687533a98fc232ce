/*
 * Draws general PDF sample images by choosing a chain of pixel sources and a painter from the
 * color space, the mask type and the scale. getDecoder picks a reader by component count and wraps
 * it to apply the Decode array. createPainter then adds index lookup, color-key alpha and scaling
 * stages as needed. drawForPrinter prints unmasked one-component 1-bit images as a two-color
 * packed image, and everything else through scaled or direct drawing depending on the rendering
 * hint.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.image.ColorKeyMask;
import com.solvalio.pdf.image.DecodeImageSource;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImagePainter;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.RenderParams;
import com.solvalio.pdf.image.ScaledImageSource;
import com.solvalio.pdf.image.TiledImagePainter;
import com.solvalio.pdf.image2.BitPackedImageSource;
import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.LookupColorSpace;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class StreamImage extends ImageBase {

	public StreamImage(PdfStream imageStream, PageResourceManager resources, PageResources pageResources) throws PDFException {
		super(imageStream, resources, pageResources);
	}
	
	@Override
	protected RenderParams createPainter(ContentProcessor cnt, Rectangle destination, float horizontalScale, float verticalScale) throws PDFException {
		// The decoder is clipped to the destination only on the unit-scale path; when scaling,
		// ScaledImageSource receives the destination instead.
		PixelSource source = getDecoder();
		
		if (horizontalScale == 1 && verticalScale == 1) {
			source.setBounds(destination);
			if (colorSpace instanceof LookupColorSpace) {
				// Color-key masks on lookup images go through AlphaRasterSource and are painted
				// with ImagePainter rather than the tiled painter.
				if (mask != null && mask instanceof ColorKeyMask) {
					AlphaRasterSource alphaSource = new AlphaRasterSource(source, (LookupColorSpace) colorSpace, (ColorKeyMask) mask);
					ColorConverter baseSpace = ((LookupColorSpace) colorSpace).getBaseSpace();
					ImagePainter painter = new ImagePainter(baseSpace);
					return new RenderParams(alphaSource, colorSpace, painter);
				} else {
					ColorConverter baseSpace = ((LookupColorSpace) colorSpace).getBaseSpace();
					// The painter works in the lookup's base space, while RenderParams still
					// carries the lookup space itself.
					IndexedRasterSource indexedSource = new IndexedRasterSource(source, (LookupColorSpace) colorSpace);
					
					TiledImagePainter painter = new TiledImagePainter(baseSpace);
					return new RenderParams(indexedSource, colorSpace, painter);
				}
			} else {
				TiledImagePainter painter = new TiledImagePainter(colorSpace);
				return new RenderParams(source, colorSpace, painter);
			}

		} else {
			if (colorSpace instanceof LookupColorSpace) {
				if (mask != null && mask instanceof ColorKeyMask) {
					AlphaRasterSource alphaSource = new AlphaRasterSource(source, (LookupColorSpace) colorSpace, (ColorKeyMask) mask);
					// The color-key stage runs on unscaled source pixels, before ScaledImageSource
					// resamples them.
					ScaledImageSource scaledAlphaSource = ScaledImageSource.create(alphaSource, destination, horizontalScale, verticalScale);
					ColorConverter baseSpace = ((LookupColorSpace) colorSpace).getBaseSpace();
					ImagePainter painter = new ImagePainter(baseSpace);
					return new RenderParams(scaledAlphaSource, colorSpace, painter);
				} else {
					ColorConverter baseSpace = ((LookupColorSpace) colorSpace).getBaseSpace();
					IndexedRasterSource indexedSource = new IndexedRasterSource(source, (LookupColorSpace) colorSpace);
					ScaledImageSource scaledSource = ScaledImageSource.create(indexedSource, destination, horizontalScale, verticalScale);
					
					TiledImagePainter painter = new TiledImagePainter(baseSpace);
					return new RenderParams(scaledSource, colorSpace, painter);
				}
			} else {
				ScaledImageSource scaledSource = ScaledImageSource.create(source, destination, horizontalScale, verticalScale);
				TiledImagePainter painter = new TiledImagePainter(colorSpace);
				
				return new RenderParams(scaledSource, colorSpace, painter);
			}
		}
	}

	@Override
	public PixelSource getDecoder() throws PDFException {
		PixelSource source;
		// One-component images use a source built from the stream dictionary; multi-component data
		// is unpacked from the decoded stream at bitsPerComponent bits per sample.
		if (colorSpace.getNumComponents() == 1) {
			source = StreamImageSource.createFromDictionary(dict);
		} else {
			source = BitPackedImageSource.create(dict.getDecodedStream(), width, height, bitsPerComponent, colorSpace.getNumComponents());
		}
		
		// For lookup color spaces the Decode array is not applied here, so sample values pass
		// through as read.
		if (DecodeImageSource.needsDecode(decode) && !(colorSpace instanceof LookupColorSpace))
			source = new DecodeImageSource(source, decode);
		
		return source;
	}
	
	@Override
	public int getComponentCount() {
		return colorSpace.getNumComponents();
	}

	private BufferedImage buildBilevelImage() throws PDFException {
		// Samples 0 and 1 are mapped through the color space to packed RGB ints, whose bits 16–23,
		// 8–15 and 0–7 become the palette's red, green and blue.
		int low = colorSpace.toRgb(new float[]{0});
		int high = colorSpace.toRgb(new float[]{1});
		// A descending Decode array such as [1 0] swaps the two palette entries instead of
		// inverting the pixel data.
		if (decode != null && decode.length >= 2 && decode[0] > decode[1]) {
			int tmp = low;
			low = high;
			high = tmp;
		}
		
		byte[] red   = new byte[] {(byte) ((low >> 16) & 0xff), (byte) ((high >> 16) & 0xff)};
		byte[] green = new byte[] {(byte) ((low >>  8) & 0xff), (byte) ((high >>  8) & 0xff)};
		byte[] blue  = new byte[] {(byte) ((low >>  0) & 0xff), (byte) ((high >>  0) & 0xff)};
		
		IndexColorModel colorModel = new IndexColorModel(1, 2, red, green, blue);
		
		byte[] dataBuffer = dict.getDecodedData();
		
		// One bit per pixel, with each row padded to a whole byte.
		WritableRaster raster = Raster.createPackedRaster(
				new DataBufferByte(dataBuffer, dataBuffer.length),
				width, height, 1, null);
		
		return new BufferedImage(colorModel, raster, false , null);
	}
	
	@Override
	protected void drawForPrinter(ContentProcessor cnt, float horizontalScale, float verticalScale)
			throws PDFException {
		// Only unmasked one-component 1-bit images take the banded path, the layout
		// buildBilevelImage produces.
		if (mask == null && colorSpace.getNumComponents() == 1 &&
				bitsPerComponent == 1) {
			drawInBands(cnt, buildBilevelImage());
		} else {
			Object oldRenderHint = cnt.graphics.getRenderingHint(RenderHints.KEY_RENDERING);
			// An unset hint counts as quality and picks the scaled path; any other hint value
			// draws directly.
			if (oldRenderHint == null || oldRenderHint == RenderHints.VALUE_RENDER_QUALITY) {
				drawScaled(cnt, horizontalScale, verticalScale);
			} else {
				drawDirect(cnt);
			}
		}
	}
}

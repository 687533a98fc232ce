/*
 * Handles a one-bit stencil image that takes its color from the current fill color or fill Painter
 * instead of carrying colors of its own. The constructor checks BitsPerComponent and, when the
 * JBIG2 filter is present, builds that decoder. getDecoder then returns either the JBIG2 source or
 * a 1-bit stream source, wrapped for the Decode array when needed. createPainter scales that
 * source and colors it through a StencilColorSpace. toBufferedImage and renderWithColor build
 * standalone AWT images from the same data.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.util.LicenseValidator;
import com.solvalio.render.imaging.PlaceholderImage;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.StencilColorSpace;
import com.solvalio.rb.shading.Painter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ImageMask extends ImageBase {
	private com.solvalio.render.imaging.JBIG2Image jbig2Decoder;
	
	/**
	 * BitsPerComponent, when present, must be exactly 1 or the constructor throws. When it is
	 * absent, it is set to 1.
	 */
	public ImageMask(PdfStream maskStream, PageResourceManager iResman, PageResources imageParams) throws PDFException {
		super(maskStream, iResman, imageParams);
		
		// Check BitsPerComponent
		PdfObject bpc = maskStream.get("BitsPerComponent");
		if(bpc != null) {
			if(StringUtil.toInt(bpc) != 1) {
				throw new PDFException("Invalid image mask: BitsPerComponent"); //$NON-NLS-1$
			}
		} else {
			bitsPerComponent = 1;
		}
		
		// The JBIG2 decoder is built once here and reused by getDecoder and toBufferedImage.
		if(dict.hasFilter("JBIG2Decode")) {
			jbig2Decoder = new com.solvalio.render.imaging.JBIG2Image(maskStream, iResman, imageParams);
		}
		mask = new ImageStencil(width, height);
	}
	
	@Override
	public int getComponentCount() {
		return 1;
	}

	@Override
	public PixelSource getDecoder() throws PDFException {
		PixelSource decoder;
		if(dict.hasFilter("JBIG2Decode")) {
			decoder = jbig2Decoder.getDecoder();
		} else {		
			// Non-JBIG2 data is unpacked at one bit per component. The Decode wrapper is added
			// only when needsDecode reports that the array changes values.
			decoder = StreamImageSource.createFromStream(dict.getInputStream(), 1, getWidth(), getHeight());
			if(DecodeImageSource.needsDecode(decode)) {
				decoder = new DecodeImageSource(decoder, decode);
			}
		}
		return decoder;
	}

	@Override
	protected RenderParams createPainter(ContentProcessor cp, Rectangle clipDestination, float xImageScale, float yImageScale) throws PDFException {
		PixelSource decoder = getDecoder();		
		StencilColorSpace colors = new StencilColorSpace(cp.getFillPaint().getColor());		
		// Samples pass through the StencilColorSpace, so marked pixels take the current fill
		// color.
		ScaledImageSource scaled = ScaledImageSource.create(decoder, clipDestination, xImageScale, yImageScale);	
		return new RenderParams(scaled, colors, new TiledImagePainter(colors));
	}

	@Override
	public ColorConverter getColorSpace() {
		return Colors.getInstance();
	}

	public BufferedImage toBufferedImage() throws PDFException {	
		if(jbig2Decoder != null) {
			return jbig2Decoder.toImage();
		}
		
		// Create a binary byte raster to return
		PixelSource decoder = getDecoder();
		
		int[] rowBuf = new int[decoder.getWidth()];
		
		// Rows are packed one bit per pixel, most significant bit first, and padded to whole
		// bytes. A width of 10 gives 2 bytes per row, with the last 6 bits left at 0.
		int rasterWidth = (decoder.getWidth() + 7) / 8;
		byte[] rasterBuf = new byte[decoder.getHeight() * rasterWidth];
		
		for(int y = 0; y < decoder.getHeight(); y++) {
			decoder.readRow(rowBuf, 0);
			int bitIndex = 7, bufIndex = y * rasterWidth;
			for(int x = 0; x < rowBuf.length; x++) {				
				if(rowBuf[x] != 0) {
					rasterBuf[bufIndex] |= (1 << bitIndex);
				}
				
				// reset for next byte
				if(--bitIndex < 0) {
					bitIndex = 7;
					bufIndex++;
				}
			}
		}
		
		// Create buffered image
		WritableRaster imageRaster = Raster.createPackedRaster(new DataBufferByte(rasterBuf, rasterBuf.length),
				getWidth(), getHeight(), 1, null);
		byte[] goodForAlpha = new byte[]{0, (byte) 0xff};
		// The two-entry palette maps bit 0 to black and bit 1 to white in all three channels.
		IndexColorModel icm = new IndexColorModel(1, 2, goodForAlpha, goodForAlpha, goodForAlpha);
		return new BufferedImage(icm, imageRaster, false, null);
	}

	public synchronized BufferedImage renderWithColor(Color c) {		
		try {
			// RGB is used when mask is null and ARGB otherwise, so pixels that are not painted can
			// stay transparent.
			int imageType = (mask == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			BufferedImage image = new BufferedImage(getPaddedWidth(), getPaddedHeight(), imageType);
			ContentProcessor cp = new ContentProcessor(image);
			cp.getGraphicsState().setFillColor(new RgbColor(c.getRGB()));
			
			drawDirect(cp);
			return image;	
			
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
		}
		
		// Any Throwable is logged and replaced by a placeholder of the padded size, so the caller
		// always gets an image back.
		return PlaceholderImage.create(getPaddedWidth(), getPaddedHeight()).toImage();
	}

	@Override
	public void paint(ContentProcessor cp) {    	
		if(cp.getFillPaint() instanceof Painter) {
        	// For a Painter fill, these two steps map the unit square onto the padded image area
        	// with y flipped and the origin moved to the top edge. The painter then fills that 1
        	// by 1 rectangle.
        	cp.transform.translate(0, paddedHeight);
        	cp.transform.scale(paddedWidth, -paddedHeight);
        	((Painter) cp.getFillPaint()).fillShape(cp, new Rectangle(1, 1), ContentProcessor.defaultComposite);
        } else {
        	super.paint(cp);
        }	
	}
}

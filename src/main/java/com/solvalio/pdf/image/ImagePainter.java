package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.CMMException;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.print.PrinterGraphics;

public class ImagePainter extends ImagePainter2 {
	/**
	 * Renders image sample data using the contiguous raster implementation.
	 */

	private ColorConverter converter;
	private static final ColorConvertOp colorConvertOp = new ColorConvertOp(null);

	public ImagePainter(ColorConverter converter) {
		this.converter = converter;        
	}

	/**
	 * Sets up a bitmap and colorspaces and renders the pixel source and alpha to the bitmap.
	 */
	@Override
	public void paint (ContentProcessor context, Rectangle clip, PixelSource ps, MaskSource matte) throws PDFException {

		// Mac printer graphics take a separate path that builds packed int ARGB images.
		if ((context.graphics instanceof PrinterGraphics)
				&& DesktopUtil.isMac()) {
			paintPrinter(context, clip, ps, matte);
			return;
		}

		ColorSpace colorSpace = converter.getColorSpace();
		int colorChannelCount = colorSpace.getNumComponents();
		int totalChannels = colorChannelCount + 1; // +1 for the alpha channel
		int dataBufferType = DataBuffer.TYPE_BYTE;
		int alphaTransparency = Transparency.TRANSLUCENT;

		// size the raster data buffer by desired memory footprint in MB
		int totalBufferSizeInBytes = PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024;
		// Rows per chunk come from the memory budget at one byte per channel, including alpha; for
		// example 4 MB with 4 channels and 1024 columns gives 1024 rows.
		int rowsPerChunk = totalBufferSizeInBytes / totalChannels / clip.width; // bytes divided by the number of bytes in a row
		int imageHeight = rowsPerChunk > clip.height ? clip.height : rowsPerChunk;

		// setup an raster compatible with the ComponentColorModel and rasterize
		WritableRaster wr = Raster.createInterleavedRaster(dataBufferType, clip.width, imageHeight, totalChannels, null);
		byte[] targetRaster = ((DataBufferByte) wr.getDataBuffer()).getData();
		ColorModel colorModel = new ComponentColorModel(colorSpace, true, false, alphaTransparency, 0);
		BufferedImage image = new BufferedImage(colorModel, wr, false, null);

		// convert to the output color space of the context when needed
		ColorSpace outputCS = context.getOutputColorSpace();

		BufferedImage outputImage = null;
		// The output image is allocated once and reused for every chunk.
		boolean needsConvOp = needsConversion(colorSpace, outputCS, wr.getWidth() * wr.getHeight());
		if (needsConvOp){
			outputImage = context.graphics.getDeviceConfiguration().createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
		}

		for (int imageYOffset = clip.y, lastY = clip.y + clip.height; imageYOffset < lastY; imageYOffset += imageHeight) {

			int rowsToProcess = Math.min(imageHeight, lastY - imageYOffset);
			int targetOffset = 0;

			// Each sample row holds the color components followed by one alpha value per pixel, so
			// ps must supply colorChannelCount + 1 components.
			int[] sampleBuffer = new int[clip.width * ps.getNumComponents()];
			int[] bitmapRow = new int[clip.width * (ps.getNumComponents() - 1)];

			for (int y = 0; y < rowsToProcess; y++) {
				ps.readRow(sampleBuffer, 0);

				// copy the sample buffer data into the color and alpha buffers                
				for (int x = 0, samplePixels = 0, colorPixels = 0; x < clip.width; x++) {
					for (int c = 0; c < colorChannelCount; c++) {
						bitmapRow[colorPixels++] = sampleBuffer[samplePixels++];                        
					}
					++samplePixels; // account for alpha channel
				}

				// Color conversion writes the color bytes of each interleaved pixel; the alpha
				// byte is filled in afterwards.
				converter.convertImage(bitmapRow, clip.width, 1, ps.getBitsPerComponent(), targetRaster, targetOffset, true);

				// copy the alpha values from the mask
				int byteOffset = targetOffset + colorChannelCount;
				int alphaIndex = colorChannelCount;

				for (int x = 0; x < clip.width; x++) {
					// Alpha goes into the last byte of each pixel; its source index steps by
					// totalChannels, which must match the sample stride.
					targetRaster[byteOffset] = (byte) sampleBuffer[alphaIndex];
					byteOffset += totalChannels;
					alphaIndex += totalChannels;
				}

				targetOffset += clip.width * totalChannels;
			}

			// render the bitmap
			if (rowsToProcess == imageHeight) {
				if (needsConvOp){
					try{
						colorConvertOp.filter(image, outputImage);
					}catch (CMMException cmmex){
						LicenseValidator.logThrowable(cmmex);
						if (colorSpace instanceof ICC_ColorSpace)
						{
							// clear the rendering intent in the profile header and retry
							ICC_ColorSpace iccColorSpace = (ICC_ColorSpace)colorSpace;
							byte[] profdata = iccColorSpace.getProfile().getData(ICC_Profile.icSigHead);
							// Bytes 64 and 65 of the ICC header are cleared before the conversion
							// is retried; if both are already zero the error is rethrown as a
							// PDFException.
							int nOffset = 64;
							if ((profdata[nOffset] != 0) || (profdata[nOffset+1] != 0)){
								profdata[nOffset+1] = 0;
								profdata[nOffset] = 0;
								iccColorSpace.getProfile().setData(ICC_Profile.icSigHead, profdata);
								colorModel = new ComponentColorModel(iccColorSpace, true, false, alphaTransparency, 0);
								image = new BufferedImage(colorModel, wr, false, null);
								colorConvertOp.filter(image, outputImage);							
							}else
								throw new PDFException("Error converting image colors.", cmmex);
						}
					}
					context.drawImage(outputImage, clip.x, imageYOffset);
				}
				else
					context.drawImage(image, clip.x, imageYOffset);
			} else {
				BufferedImage subImage = image.getSubimage(0, 0, image.getWidth(), rowsToProcess);
				if (needsConvOp){
					BufferedImage subOutput = outputImage.getSubimage(0, 0, image.getWidth(), rowsToProcess);
					try{
						colorConvertOp.filter(subImage, subOutput);	
					}catch (CMMException cmmex){
						LicenseValidator.logThrowable(cmmex);
						if (colorSpace instanceof ICC_ColorSpace)
						{
							// clear the rendering intent in the profile header and retry
							ICC_ColorSpace iccColorSpace = (ICC_ColorSpace)colorSpace;
							byte[] profdata = iccColorSpace.getProfile().getData(ICC_Profile.icSigHead);
							int nOffset = 64;
							if ((profdata[nOffset] != 0) || (profdata[nOffset + 1] != 0)){
								profdata[nOffset + 1] = 0;
								profdata[nOffset] = 0;
								iccColorSpace.getProfile().setData(ICC_Profile.icSigHead, profdata);
								colorModel = new ComponentColorModel(iccColorSpace, true, false, alphaTransparency, 0);
								image = new BufferedImage(colorModel, wr, false, null);
								colorConvertOp.filter(image, outputImage);							
							}else
								throw new PDFException("Error converting image colors.", cmmex);
						}
					}
					context.drawImage(subOutput, clip.x, imageYOffset);					
				}
				else
					context.drawImage(subImage, clip.x, imageYOffset);
			}
		}
	}

	private void paintPrinter(ContentProcessor context, Rectangle clip,
			PixelSource ps, MaskSource matte) throws PDFException {

		// size the raster data buffer by desired memory footprint in MB
		int totalBufferSizeInBytes = PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024;
		// Packed int pixels take 4 bytes each, so the chunk height is the budget divided by 4 and
		// by the width.
		int rowsPerChunk = totalBufferSizeInBytes / 4 / clip.width; // 4 bytes per int pixel
		int imageHeight = rowsPerChunk > clip.height ? clip.height : rowsPerChunk;

		// one int per pixel, with an alpha channel only when there is a mask
		BufferedImage image = new BufferedImage(clip.width, imageHeight,  matte == null? BufferedImage.TYPE_INT_RGB  : BufferedImage.TYPE_INT_ARGB);
		int[] targetRaster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		int totalChannels = converter.getColorSpace().getNumComponents() + 1; // +1 for the alpha channel

		for (int imageYOffset = clip.y, lastY = clip.y + clip.height; imageYOffset < lastY; imageYOffset += imageHeight) {

			int rowsToProcess = Math.min(imageHeight, lastY - imageYOffset);
			int targetOffset = 0;

			int[] sampleBuffer = new int[clip.width * ps.getNumComponents()];
			int[] bitmapRow = new int[clip.width * (ps.getNumComponents() - 1)];

			for (int y = 0; y < rowsToProcess; y++) {
				ps.readRow(sampleBuffer, 0);

				// copy the sample buffer data into the color and alpha buffers
				for (int x = 0, samplePixels = 0, colorPixels = 0; x < clip.width; x++) {
					for (int c = 0; c < totalChannels - 1; c++) {
						bitmapRow[colorPixels++] = sampleBuffer[samplePixels++];
					}
					++samplePixels; // account for alpha channel
				}

				converter.convertToArgb(bitmapRow, clip.width, 1, ps.getBitsPerComponent(), targetRaster, targetOffset);

				// copy the alpha values from the sample buffer
				int byteOffset = targetOffset;
				int matteIndex = totalChannels - 1;

				for (int x = 0; x < clip.width; x++) {
					// Keeps the RGB bits from convertToArgb and puts the sample's alpha value in
					// the top byte.
					targetRaster[byteOffset] = (targetRaster[byteOffset] & 0xFFFFFF) | (sampleBuffer[matteIndex] << 24);
					byteOffset++;
					matteIndex += totalChannels;
				}

				targetOffset += clip.width;
			}

			// render the bitmap
			if (rowsToProcess == imageHeight) {
				context.drawImage(image, clip.x, imageYOffset);
				
				// On this Mac printing path with Java major version 6, a fresh image is allocated
				// after every full chunk is drawn instead of reusing the drawn one.
				if ((context.graphics instanceof PrinterGraphics)
						&& DesktopUtil.isMac() && (DesktopUtil.getJavaMajorVersion() == 6)) {
					image = new BufferedImage(clip.width, imageHeight, matte == null? BufferedImage.TYPE_INT_RGB  : BufferedImage.TYPE_INT_ARGB);
					targetRaster = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
				}
			} else {
				BufferedImage subImage = image.getSubimage(0, 0, image.getWidth(), rowsToProcess);
				context.drawImage(subImage, clip.x, imageYOffset);
			}
		}
	}

	/**
	 * cellSize is not used in the decision.
	 */
	private boolean needsConversion(ColorSpace colorSpace, ColorSpace outputCS, int cellSize){
		// no conversion is needed when the colorspaces are the same
		if (colorSpace.equals(outputCS)){
			return false;
		}
		// gray colorspaces are drawn without conversion
		else if (colorSpace.getType() == ColorSpace.TYPE_GRAY){
			return false;
		}
		return true;
	}	

}

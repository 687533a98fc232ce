package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.CMMException;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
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
import java.util.LinkedList;

/**
 * Paints a PixelSource in bands of rows. The number of rows per band is
 * derived from the image painting memory set in PDFRenderHints, and the
 * pixels are converted to the destination colorspace as needed.
 */
public class TiledImagePainter extends ImagePainter2 {
	private ColorConverter converter;

	/**
	 * Shared by every painter and thread, and guarded by synchronizing on the list itself. Ops are
	 * reused rather than rebuilt for each image, so the pool holds at most as many ops as were
	 * ever out at once.
	 */
	private static LinkedList<ColorConvertOp> opPool = new LinkedList<ColorConvertOp> ();
	/**
	 * Matched as a substring of a CMMException message to choose the sleep-and-retry path.
	 */
	private static final String ERROR_528_MARKER = "error528";

	/**
	 * Creates a new TiledImagePainter using the supplied ColorConverter.
	 * 
	 * @param converter
	 */
	public TiledImagePainter(ColorConverter converter) {
		this.converter = converter;
	}

	/**
	 * @see com.solvalio.pdf.image.ImagePainter2#paint(com.solvalio.pdf.content.ContentProcessor,
	 *      java.awt.Rectangle, com.solvalio.pdf.image.PixelSource,
	 *      com.solvalio.pdf.image.MaskSource)
	 */
	@Override
	public void paint(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
		ColorSpace destColorSpace = cp.getDeviceColorSpace();
		ColorSpace imageColorSpace = converter.getColorSpace();

		// Printing on a Mac always takes the packed int path, ahead of any color space comparison.
		if (cp.graphics instanceof PrinterGraphics && DesktopUtil.isMac()) {
			renderArgb(cp, imageRect, src, disp);
		} else if (!destColorSpace.equals(imageColorSpace) && imageColorSpace != Colors.colorSpace) {
			// Colorspaces don't match
			if (imageColorSpace instanceof ICC_ColorSpace) {
				// ICC image spaces are converted band by band with a ColorConvertOp, from the
				// converter's space to the destination space.
				renderWithIccConversion(cp, imageRect, src, disp);
			} else if (destColorSpace.isCS_sRGB()) {
				// An sRGB destination can take packed int pixels from the converter directly, with
				// no ColorConvertOp.
				renderArgb(cp, imageRect, src, disp);
			} else {
				// Any other pair of spaces goes through the fixed ColorConverter.LINEAR_RGB_SPACE
				// and then a ColorConvertOp to the destination.
				renderViaStaticSpace(cp, imageRect, src, disp);
			}
		} else {
			// Reached when the spaces are equal or the image space is Colors.colorSpace; samples
			// are written in the converter's space and drawn without conversion.
			renderDirect(cp, imageRect, src, disp);
		}
	}

	/**
	 * Iterates over the source pixels converting them to the REFERENCE colorspace and then drawing the images in the 
	 * actual destination colorspace.
	 * 
	 * @param cp
	 * @param imageRect
	 * @param src
	 * @param disp
	 * @throws PDFException 
	 */
	private void renderViaStaticSpace(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
		ColorSpace refColorSpace = ColorConverter.LINEAR_RGB_SPACE;
				
		// One byte per component, plus one alpha byte after the color bytes when a mask is
		// present; for example, RGB with a mask gives 4.
		int cmSize = refColorSpace.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
        int transparency = disp == null ? Transparency.OPAQUE : Transparency.TRANSLUCENT;  // Transparency type for color model

        // Determine number of rows that can be done at a time
        int ichunkRows = (PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024/ cmSize / imageRect.width);
        // Rows per band = memory budget / bytes per pixel / width, capped at the image height. For
        // example, 4 MB, 4 bytes and 1000 pixels wide give 4194304 / 4 / 1000 = 1048 rows. The int
        // product holds only for budgets under 2048 MB, and the width must be non-zero.
        if (ichunkRows > imageRect.height) {
            ichunkRows = imageRect.height;
        }
        int chunkRows = ichunkRows;

		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				imageRect.width, chunkRows, cmSize, null);
		// Rows are written straight into the raster's backing array, so task shows them without a
		// copy.
		byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
		// color model used with dest image
        ColorModel  cm = new ComponentColorModel(refColorSpace, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		BufferedImage task = new BufferedImage(cm, raster, false, null);

		ColorSpace destColorSpace = cp.getDeviceColorSpace();
		// task2 has the destination's component count but the same width and band height as task,
		// so one band filters into it whole.
		int cmSize2 = destColorSpace.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
		
		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster2 = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				task.getWidth(), task.getHeight(), cmSize2, null);
		// color model used with dest image
        ColorModel  cm2 = new ComponentColorModel(destColorSpace, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
        
		BufferedImage task2 = new BufferedImage(cm2, raster2, false, null);
		
		int startY = imageRect.y;
		int endY = imageRect.y + imageRect.height;
		int rowOffset;
		int srcValues[];
		
        // holds one row of source samples
        srcValues = new int[imageRect.width * src.getNumComponents()];
        int dispValues[] = null;
        int matte[] = null;
        
        if (disp != null) {
            dispValues = new int[imageRect.width];
            matte = disp.getMatte();
        }
        
        // Taken from the shared pool and handed back at the end. With no hints, the op converts
        // from the source image's color space to the destination image's color space.
        ColorConvertOp op = acquireConvertOp();

		while (startY < endY) {
			// offset at beginning of copy..end of copy or end of window
            int yOffset = startY + Math.min(chunkRows,  endY - startY);
            // Restarts at zero on every band because the raster holds one band, not the whole
            // image.
            int dataOffset = 0;

			for (int y = startY; y < yOffset; y++) {
                // Rows are pulled in order, one per loop pass, so exactly imageRect.height rows
                // are read in total.
                src.readRow(srcValues, 0);
                
                converter.convertToRgbBytesWithPad(srcValues, imageRect.width, 1, src.getBitsPerComponent(), data, dataOffset, disp != null);
                if (disp != null) {
                    disp.applyMask(srcValues, 0, dispValues, 0);

                    // Alpha follows the color bytes and repeats every cmSize bytes; with RGB plus
                    // alpha it lands at bytes 3, 7, 11 and so on.
                    rowOffset = dataOffset + refColorSpace.getNumComponents();
                    for (int j = 0; j < imageRect.width; j++) {
                        // The cast keeps only the low 8 bits of each mask value.
                        data[rowOffset] = (byte) dispValues[j];
                        rowOffset += cmSize;
                    }
                    
                    // Matte removal runs after alpha is stored and rewrites only the color bytes.
                    if (matte != null) {
                        // Handle Matteing
                        applyAlphaMask(data, dataOffset, converter.getNumComponents(), dispValues, matte);
                    }
                }

				dataOffset += (imageRect.width * cmSize);
			}

			// copy tile from WritableRaster to graphics
			if (yOffset - startY == chunkRows) {
				// Use whole image
				op.filter(task, task2);
				
				// A full band fills task and task2 exactly, so both are used whole.
				cp.drawImage(task2, imageRect.x, startY);
			} else {
				// Use a subimage
                BufferedImage lsub = task.getSubimage(0, 0, task.getWidth(), yOffset - startY);
				// The last band may be shorter. The subimages share the band rasters, so only the
				// rows just written are converted and drawn.
				BufferedImage lsub2 = task2.getSubimage(0, 0, task2.getWidth(), yOffset - startY);
				op.filter(lsub, lsub2);
				
				cp.drawImage(lsub2, imageRect.x, startY);
			}

			// On the last band this steps past endY, which ends the loop.
			startY += chunkRows;
		}
		
		releaseConvertOp(op);
	}
	
	/**
	 * Iterates over the source pixels, draws the images in the 
	 * actual destination colorspace.
	 * 
	 * @param cp
	 * @param imageRect
	 * @param src
	 * @param disp
	 * @throws PDFException 
	 */
	private void renderDirect(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
		// The converter's own space is used for both the sample layout and the color model, so no
		// ColorConvertOp is needed.
		ColorSpace destColorSpace = converter.getColorSpace();
		
		int cmSize = destColorSpace.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
        int transparency = disp == null ? Transparency.OPAQUE : Transparency.TRANSLUCENT;  // Transparency type for color model

        // Determine number of rows that can be done at a time
        int ichunkRows = (PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024/ cmSize / imageRect.width);
        if (ichunkRows > imageRect.height) {
            ichunkRows = imageRect.height;
        }
        int chunkRows = ichunkRows;

		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				imageRect.width, chunkRows, cmSize, null);
		byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
		// color model used with dest image
        ColorModel  cm = new ComponentColorModel(destColorSpace, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		BufferedImage task = new BufferedImage(cm, raster, false, null);

		int startY = imageRect.y;
		int endY = imageRect.y + imageRect.height;
		int rowOffset;
		int srcValues[];
		
        // holds one row of source samples
        srcValues = new int[imageRect.width * src.getNumComponents()];
        int dispValues[] = null;
        int matte[] = null;
        
        if (disp != null) {
            dispValues = new int[imageRect.width];
            matte = disp.getMatte();
        }
        
		while (startY < endY) {
			// offset at beginning of copy..end of copy or end of window
            int yOffset = startY + Math.min(chunkRows,  endY - startY);
            int dataOffset = 0;

			for (int y = startY; y < yOffset; y++) {
                src.readRow(srcValues, 0);
                
                // Writes in the converter's color space, which matches cm.
                converter.convertImage(srcValues, imageRect.width, 1, src.getBitsPerComponent(), data, dataOffset, disp != null);
                if (disp != null) {
                    disp.applyMask(srcValues, 0, dispValues, 0);

                    rowOffset = dataOffset + destColorSpace.getNumComponents();
                    for (int j = 0; j < imageRect.width; j++) {
                        data[rowOffset] = (byte) dispValues[j];
                        rowOffset += cmSize;
                    }
                    
                    if (matte != null) {
                        // Handle Matteing
                        applyAlphaMask(data, dataOffset, converter.getNumComponents(), dispValues, matte);
                    }
                }

				dataOffset += (imageRect.width * cmSize);
			}

			// copy tile from WritableRaster to graphics
			if (yOffset - startY == chunkRows) {
				// Use whole image
				cp.drawImage(task, imageRect.x, startY);
			} else {
				// Use a subimage
                BufferedImage lsub = task.getSubimage(0, 0, task.getWidth(), yOffset - startY);
				cp.drawImage(lsub, imageRect.x, startY);
			}

			startY += chunkRows;
		}
	}

	/**
	 * Create an instance of ComponentColorModel.
	 *
	 * If the CMM fails to create it, a PixelColorModel is created instead.
	 *
	 * @param cs			Colorspace to use in the color model.
	 * @param transparency
	 * @return
	 */
    private ColorModel createColorModel(ColorSpace cs, int transparency) {
	ColorModel cm;
	
	// Only CMMException is caught. The fallback keeps the same color space and transparency, and
	// alpha is present exactly when transparency is not OPAQUE.
	try {
	    cm = new ComponentColorModel(cs, transparency != Transparency.OPAQUE, false, transparency, DataBuffer.TYPE_BYTE);
	} catch (java.awt.color.CMMException e) {
	    LicenseValidator.devPrint("CMM error caught on CM, retrying...");
	    // Replace CM with a similer pure Java CM.
	    cm = new PixelColorModel(cs, transparency);
	}

	return cm;
    }
	
	/**
	 * Iterates over the source pixels in the ICC colorspace of the ColorConverter and converts them
	 * with a ColorConvertOp to the destination colorspace, recovering from some CMM errors.
	 * 
	 * @param cp
	 * @param imageRect
	 * @param src
	 * @param disp
	 * @throws PDFException 
	 */
	private void renderWithIccConversion(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
		// This is the converter's color space and the source side of the conversion; the target
		// comes from cp.getDeviceColorSpace() below.
		ColorSpace destColorSpace = converter.getColorSpace();
		
		int cmSize = destColorSpace.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
        int transparency = disp == null ? Transparency.OPAQUE : Transparency.TRANSLUCENT;  // Transparency type for color model

        // Determine number of rows that can be done at a time
        int ichunkRows = (PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024/ cmSize / imageRect.width);
        if (ichunkRows > imageRect.height) {
            ichunkRows = imageRect.height;
        }
        int chunkRows = ichunkRows;

		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				imageRect.width, chunkRows, cmSize, null);
		byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
		// color model used with dest image
        ColorModel  cm = createColorModel(destColorSpace, transparency);
		BufferedImage task = new BufferedImage(cm, raster, false, null);
		
		ColorSpace destColorSpace2 = cp.getDeviceColorSpace();
		int cmSize2 = destColorSpace2.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
		
		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster2 = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				task.getWidth(), task.getHeight(), cmSize2, null);
		// color model used with dest image
        ColorModel  cm2 = new ComponentColorModel(destColorSpace2, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		BufferedImage task2 = new BufferedImage(cm2, raster2, false, null);

		int startY = imageRect.y;
		int endY = imageRect.y + imageRect.height;
		int rowOffset;
		int srcValues[];
		
        // holds one row of source samples
        srcValues = new int[imageRect.width * src.getNumComponents()];
        int dispValues[] = null;
        int matte[] = null;
        
        if (disp != null) {
            dispValues = new int[imageRect.width];
            matte = disp.getMatte();
        }
        
        ColorConvertOp op = acquireConvertOp();

		while (startY < endY) {
			// offset at beginning of copy..end of copy or end of window
            int yOffset = startY + Math.min(chunkRows,  endY - startY);
            int dataOffset = 0;

			for (int y = startY; y < yOffset; y++) {
                src.readRow(srcValues, 0);
                
                converter.convertImage(srcValues, imageRect.width, 1, src.getBitsPerComponent(), data, dataOffset, disp != null);
                if (disp != null) {
                    disp.applyMask(srcValues, 0, dispValues, 0);

                    rowOffset = dataOffset + destColorSpace.getNumComponents();
                    for (int j = 0; j < imageRect.width; j++) {
                        data[rowOffset] = (byte) dispValues[j];
                        rowOffset += cmSize;
                    }
                    
                    if (matte != null) {
                        // Handle Matteing
                        applyAlphaMask(data, dataOffset, converter.getNumComponents(), dispValues, matte);
                    }
                }

				dataOffset += (imageRect.width * cmSize);
			}

			// copy tile from WritableRaster to graphics
			if (yOffset - startY == chunkRows) {
				// Use whole image
				
				try {
					op.filter(task, task2);
				} catch (CMMException e) {
				    // First, check if CMM error 528 is thrown
				    if (e.getMessage().indexOf(ERROR_528_MARKER) != -1) {
						// Retried once after a 100 ms pause. A second CMMException is not caught
						// here and leaves this method unwrapped.
						LicenseValidator.debugPrint("CMM error 528 caught, retrying.");
						// Sleep and try again.
						try {
						    Thread.sleep(100);
						} catch (Throwable e2) {
						    // If the sleep is interrupted, the thread only yields before retrying.
						    Thread.yield();
						}
						op.filter(task, task2);
						LicenseValidator.debugPrint("CMM error 528 handled.");
					} else if (destColorSpace instanceof ICC_ColorSpace) {
	                    // Not error 528; the ICC header may have non-zero bytes at offset 64
					    ICC_ColorSpace ics = (ICC_ColorSpace) destColorSpace;
					    // The edited bytes take effect only once they are written back with
					    // setData below.
					    byte[] iccProfileData = ics.getProfile().getData(1751474532);
	                    // If these header bytes are already zero, this is some other error
					    int headerStart = 40 + 24;
	                    // 40 + 24 = 64, so bytes 64 and 65 are checked. When both are already
	                    // zero, clearing them cannot help, and the error is rethrown as a
	                    // PDFException.
	                    if (iccProfileData[headerStart] == 0 && iccProfileData[headerStart + 1] == 0) {
							LicenseValidator.logThrowable(e);
							throw new PDFException("Error converting image colors.", e);	// This is some other error
	                    }
	                    // Clear the header bytes and retry with a new color model
	                    iccProfileData[headerStart+1] = iccProfileData[headerStart] = 0;
	                    // This changes the profile held by destColorSpace, so every later user of
	                    // that color space sees the cleared bytes.
	                    ics.getProfile().setData(1751474532, iccProfileData);
	                    ColorModel  cm3 = createColorModel(destColorSpace, transparency);
	                    // The new image wraps the same raster, so the band's pixels are kept and
	                    // only the color model is rebuilt.
	                    task = new BufferedImage(cm3, raster, false, null);
	                    op.filter(task, task2);
						LicenseValidator.debugPrint("CMM ICC header error, handled.");
					} else {
						LicenseValidator.logThrowable(e);
						throw new PDFException("Error converting image colors.", e);	// This is some other error
					}
				}
				
				cp.drawImage(task2, imageRect.x, startY);
			} else {
				// Use a subimage
                BufferedImage lsub = task.getSubimage(0, 0, task.getWidth(), yOffset - startY);
				BufferedImage lsub2 = task2.getSubimage(0, 0, task2.getWidth(), yOffset - startY);
				try {
					op.filter(lsub, lsub2);
				} catch (CMMException e) {
					// First, check if CMM error 528 is thrown
				    if (e.getMessage().indexOf(ERROR_528_MARKER) != -1) {
						// Same recovery as for a full band, applied to the shorter last band.
						LicenseValidator.debugPrint("CMM error 528 caught, retrying.");
						// Sleep and try again.
						try {
						    Thread.sleep(100);
						} catch (Throwable e2) {
						    Thread.yield();
						}
						op.filter(lsub, lsub2);
						LicenseValidator.debugPrint("CMM error 528 handled.");
					} else if (destColorSpace instanceof ICC_ColorSpace) {
	                    // Not error 528; the ICC header may have non-zero bytes at offset 64
					    ICC_ColorSpace ics = (ICC_ColorSpace) destColorSpace;
					    byte[] iccProfileData = ics.getProfile().getData(1751474532);
	                    // If these header bytes are already zero, this is some other error
					    int headerStart = 40 + 24;
	                    if (iccProfileData[headerStart] == 0 && iccProfileData[headerStart + 1] == 0) {
							LicenseValidator.logThrowable(e);
							throw new PDFException("Error converting image colors.", e);	// This is some other error
	                    }
	                    // Clear the header bytes and retry with a new color model
	                    iccProfileData[headerStart+1]=iccProfileData[headerStart]=0;
	                    ics.getProfile().setData(1751474532, iccProfileData);
	                    ColorModel  cm3 = createColorModel(destColorSpace, transparency);
	                    task = new BufferedImage(cm3, raster, false, null);
	                    op.filter(task, task2);
						LicenseValidator.debugPrint("CMM ICC header error, handled.");
					} else {
						LicenseValidator.logThrowable(e);
						throw new PDFException("Error converting image colors.", e);	// This is some other error
					}
				}
				
				cp.drawImage(lsub2, imageRect.x, startY);
			}

			startY += chunkRows;
		}
		
		releaseConvertOp(op);
	}
	
	/**
	 * Iterates over the source PixelSource with the ColorConverter and creates a BufferedImage of
	 * type INT_RGB or INT_ARGB which is then drawn via the ContentProcessor.
	 * 
	 * @param cp
	 * @param imageRect
	 * @param src
	 * @param disp
	 * @throws PDFException 
	 */	
	private void renderArgb(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
        // Four bytes per int pixel; for example, 4 MB and 2000 pixels wide give 4194304 / 4 / 2000
        // = 524 rows.
        int ichunkRows = (PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024/ 4 / imageRect.width);
        if (ichunkRows > imageRect.height) {
            ichunkRows = imageRect.height;
        }
        int chunkRows = ichunkRows;

		// INT_RGB ignores the top byte. INT_ARGB is used only when a mask supplies alpha.
		BufferedImage vibr = new BufferedImage(imageRect.width, chunkRows, disp == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		// Backing array with one int per pixel and rows width ints apart, which is why rowOffset
		// advances by imageRect.width.
		int dataBuf[] = ((DataBufferInt) vibr.getRaster().getDataBuffer()).getData();

		int startY = imageRect.y;
		int endY = imageRect.y + imageRect.height;
		int bufOffset;
		int rowOffset;
		int srcValues[], dispValues[] = null;
		int y;
		int yOffset;
		int matte[] = null;

		srcValues = new int[imageRect.width * src.getNumComponents()];

		if (disp != null) {
			dispValues = new int[imageRect.width];
			matte = disp.getMatte();
		}
		
		while (startY < endY) {
			// check to see if we're at the end of tile
			if (endY - startY > chunkRows) {
				yOffset = startY + chunkRows;
			} else {
				// at end of tile, copy all remaining rows of the image
				yOffset = endY;
			}

			rowOffset = 0;
			
			for (y = startY;  y < yOffset;  y++) {
				src.readRow(srcValues, 0);
				
				converter.convertToArgb(srcValues, imageRect.width, 1, src.getBitsPerComponent(), dataBuf, rowOffset);
				if (disp != null) {
					disp.applyMask(srcValues, 0, dispValues, 0);

					if (matte == null) {
						bufOffset = rowOffset;
						for (int j = 0; j < imageRect.width; j++) {
							// Keeps the RGB bits and puts the mask value in the top byte; mask
							// values are expected in 0..255.
							dataBuf[bufOffset] = (dataBuf[bufOffset] & 0x00FFFFFF)
                                    | (dispValues[j] << 24);
							bufOffset++;
						}
					} else {
						// Handle Matteing
						applyMatteArgb(dataBuf, rowOffset, dispValues, matte);
					}
				}

				rowOffset += imageRect.width;
			}

			// copy tile to graphics
			if (yOffset - startY == chunkRows) {
				// Use whole image
				cp.drawImage(vibr, imageRect.x, startY);
				
				// On a Mac printing under Java 6, each full band gets a fresh buffer, so the image
				// just passed to drawImage is never overwritten by the next band's rows.
				if (cp.graphics instanceof PrinterGraphics && DesktopUtil.isMac() && DesktopUtil.getJavaMajorVersion() == 6) { 
					vibr = new BufferedImage(imageRect.width, chunkRows, disp == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
					dataBuf = ((DataBufferInt) vibr.getRaster().getDataBuffer()).getData();
				}
			} else {
				// Use a subimage
				BufferedImage lsub = vibr.getSubimage(0, 0, vibr.getWidth(), yOffset - startY);
				cp.drawImage(lsub, imageRect.x, startY);
			}

			startY += chunkRows;
		}
	}

	/**
	 * Removes the matte from one row of interleaved bytes: c = (c' - m) / a + m, clamped to
	 * 0..255. Each pixel is numComponents color bytes followed by one alpha byte, alpha.length
	 * pixels are processed, and matte needs numComponents entries. For example, c' = 200, m = 255
	 * and a = 128/255 give (200 - 255) / 0.502 + 255 ≈ 145.
	 */
	private void applyAlphaMask(byte data[], int dataOffset, int numComponents,
			int alpha[], int matte[]) {
		float a, t;

		for (int i = 0; i < alpha.length; i++) {
			a = alpha[i] / 255f;

			// Fully transparent pixels are skipped to avoid dividing by zero; opaque pixels need
			// no change.
			if (a > 0 && a < 1) {
				for (int j = 0; j < numComponents; j++) {
					// Remove the matte color from the component and clamp to 0..255
					t = (((data[dataOffset + j] & 0xFF) - matte[j]) / a + matte[j]);
					t = t < 0 ? 0 : t;
					data[dataOffset + j] = (byte) (t > 255 ? 255 : t);
				}
			}
			dataOffset += numComponents + 1;
		}
	}

	/**
	 * The int-pixel form of applyAlphaMask: puts each mask value in the top byte of its pixel and
	 * removes the matte from the RGB bits, c = (c' - m) / a + m clamped to 0..255. The matte is
	 * given in the image's color space (0..255 per component) and is converted to RGB first.
	 */
	private void applyMatteArgb(int data[], int dataOffset, int alpha[], int matte[]) throws PDFException {
		int[] matteArgb = new int[1];
		converter.convertToArgb(matte, 1, 1, 8, matteArgb, 0);
		int[] m = { (matteArgb[0] >> 16) & 0xFF, (matteArgb[0] >> 8) & 0xFF, matteArgb[0] & 0xFF };
		float a, t;

		for (int i = 0; i < alpha.length; i++) {
			int pixel = data[dataOffset + i];
			a = alpha[i] / 255f;
			if (a > 0 && a < 1) {
				int rgb = 0;
				for (int j = 0; j < 3; j++) {
					int shift = 16 - 8 * j;
					t = ((((pixel >> shift) & 0xFF) - m[j]) / a + m[j]);
					t = t < 0 ? 0 : (t > 255 ? 255 : t);
					rgb |= ((int) t) << shift;
				}
				pixel = rgb;
			}
			data[dataOffset + i] = (pixel & 0x00FFFFFF) | (alpha[i] << 24);
		}
	}

    /**
     * Draws in the image's own space. Each band is converted into a device-compatible image only
     * when needsColorConversion says so.
     */
    public void renderCompatible(ContentProcessor cp, Rectangle imageRect, PixelSource src, MaskSource disp) throws PDFException {		
		ColorSpace imageColorSpace = converter.getColorSpace();
		
		int cmSize = imageColorSpace.getNumComponents() + (disp == null ? 0 : 1);  // Size of color model pixel
        int transparency = disp == null ? Transparency.OPAQUE : Transparency.TRANSLUCENT;  // Transparency type for color model

        // Determine number of rows that can be done at a time
        int ichunkRows = (PDFRenderHints.getImagePaintingMemoryMB() * 1024 * 1024/ cmSize / imageRect.width);
        if (ichunkRows > imageRect.height) {
            ichunkRows = imageRect.height;
        }
        int chunkRows = ichunkRows;

		// Create raster to hold partial copy of image
		// and write directly to byte array
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,
				imageRect.width, chunkRows, cmSize, null);
		byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
		// color model used with dest image
        ColorModel  cm = new ComponentColorModel(imageColorSpace, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		BufferedImage task = new BufferedImage(cm, raster, false, null);
		boolean needsColorConversion = false;
		BufferedImage task2 = null;

		ColorSpace destColorSpace = cp.getDeviceColorSpace();
		
		needsColorConversion = needsColorConversion(imageColorSpace, destColorSpace, raster.getWidth() * raster.getHeight());
		
		if (needsColorConversion) {
			// Same size and transparency as task, so a full band converts into it directly.
			task2 = cp.graphics.getDeviceConfiguration()
					.createCompatibleImage(task.getWidth(), task.getHeight(), transparency);
		}

		int startY = imageRect.y;
		int endY = imageRect.y + imageRect.height;
		int rowOffset;
		int srcValues[], disValues[] = null;
		int matte[] = null;
		
        // holds one row of source samples
        srcValues = new int[imageRect.width * src.getNumComponents()];
        
        if (disp != null) {
            disValues = new int[imageRect.width];
            matte = disp.getMatte();
        }
        
        ColorConvertOp op = acquireConvertOp();
        
		while (startY < endY) {
			// offset at beginning of copy..end of copy or end of window
            int yOffset = startY + Math.min(chunkRows,  endY - startY);
            int dataOffset = 0;

			for (int y = startY; y < yOffset; y++) {
                src.readRow(srcValues, 0);
                
                converter.convertImage(srcValues, imageRect.width, 1, src.getBitsPerComponent(), data, dataOffset, disp != null);
                if (disp != null) {
                    disp.applyMask(srcValues, 0, disValues, 0);

                    rowOffset = dataOffset + imageColorSpace.getNumComponents();
                    for (int j = 0; j < imageRect.width; j++) {
                        data[rowOffset] = (byte) disValues[j];
                        rowOffset += cmSize;
                    }
                    
                    if (matte != null) {
                        // Handle Matteing
                        applyAlphaMask(data, dataOffset, converter.getNumComponents(), disValues, matte);
                    }
                }

				dataOffset += (imageRect.width * cmSize);
			}

			// copy tile from WritableRaster to graphics
			if (yOffset - startY == chunkRows) {
				// Use whole image
				if (needsColorConversion) {
					try {
						op.filter(task, task2);
					} catch (CMMException e) {
						// Only ICC image spaces get the header-byte retry here.
						if (imageColorSpace instanceof ICC_ColorSpace) {
							ICC_ColorSpace ics = (ICC_ColorSpace) imageColorSpace;
							byte[] iccProfileData = ics.getProfile().getData(1751474532);
		                    // If these header bytes are already zero, this is some other error
							int headerStart = 40 + 24;
		                    if (iccProfileData[headerStart] == 0 && iccProfileData[headerStart + 1] == 0) {
								LicenseValidator.logThrowable(e);
								throw new PDFException("Error converting image colors.", e);	// This is some other error
		                    }
		                    // Clear the header bytes and retry with a new color model
		                    iccProfileData[headerStart+1]=iccProfileData[headerStart]=0;
		                    ics.getProfile().setData(1751474532, iccProfileData);
		                    ColorModel  cm2 = new ComponentColorModel(ics, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		                    task = new BufferedImage(cm2, raster, false, null);
		                    op.filter(task, task2);
							LicenseValidator.debugPrint("CMM Reserved bytes issue, resolved.");
						}
					}
					cp.drawImage(task2, imageRect.x, startY);
				} else {
					cp.drawImage(task, imageRect.x, startY);
				}
			} else {
				// Use a subimage
                BufferedImage lsub = task.getSubimage(0, 0, task.getWidth(), yOffset - startY);
                
                if (needsColorConversion) {
				    BufferedImage lsub2 = task2.getSubimage(0, 0, task2.getWidth(), yOffset - startY);
					try {
						op.filter(lsub, lsub2);
					} catch (CMMException e) {
						LicenseValidator.logThrowable(e);
					    if (imageColorSpace instanceof ICC_ColorSpace) {
		                    // The ICC header may have non-zero bytes at offset 64
						    ICC_ColorSpace ics = (ICC_ColorSpace) imageColorSpace;
						    byte[] iccProfileData = ics.getProfile().getData(1751474532);
		                    // If these header bytes are already zero, this is some other error
						    int headerStart = 40 + 24;
		                    if (iccProfileData[headerStart] == 0 && iccProfileData[headerStart + 1] == 0) {
								throw new PDFException("Error converting image colors.", e);	// This is some other error
		                    }
		                    // Clear the header bytes and retry with a new color model
		                    iccProfileData[headerStart+1]=iccProfileData[headerStart]=0;
		                    ics.getProfile().setData(1751474532, iccProfileData);
		                    ColorModel  cm2 = new ComponentColorModel(ics, disp != null, false, transparency, DataBuffer.TYPE_BYTE);
		                    task = new BufferedImage(cm2, raster, false, null);
		                    op.filter(task, task2);
					    }
					}
					
					cp.drawImage(lsub2, imageRect.x, startY);
				} else {
					cp.drawImage(lsub, imageRect.x, startY);
				}
			}

			startY += chunkRows;
		}
		
		releaseConvertOp(op);
	}
    
    private boolean needsColorConversion(ColorSpace imageColorSpace, ColorSpace destColorSpace, int numPixels) {
    	// Equal spaces and gray image spaces are drawn without conversion; every other pair is
    	// converted.
    	if (imageColorSpace.equals(destColorSpace)) {
    		return false;
    	} else if (imageColorSpace.getType() == ColorSpace.TYPE_GRAY) {
    		return false;
    	}
    	
    	return true;
    }
    /**
     * Returns a pooled op, or a new one with no hints when the pool is empty. Callers hand it back
     * through releaseConvertOp.
     */
    private static ColorConvertOp acquireConvertOp() {
		synchronized (opPool) {
			if (opPool.size() == 0) {
				return new ColorConvertOp(null);
			} 

			return opPool.removeFirst();
		}
	}
    
    private static void releaseConvertOp(ColorConvertOp op) {
    	synchronized (opPool) {
			opPool.add(op);
		}
    }
}

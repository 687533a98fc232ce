/*
 * Decodes a JPEG stream scanline by scanline and serves it as a pixel source of 8-bit samples,
 * clipped to a rectangle. The constructor reads the header and starts decompression, setBounds
 * moves forward to the first wanted row, and readRow or readRows copy the wanted columns of each
 * scanline into an int array. All calls share one decode context and one row buffer, so reading
 * only moves forward. The static decodeImage decodes a whole stream into a new RGB image without
 * any instance.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.jpeg.ColorSpaceCodes;
import com.solvalio.pdf.jpeg.DecodeContext;
import com.solvalio.pdf.image.jpeg.JpegDecoder;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.image.jpeg.ScanlineReader;
import com.solvalio.pdf.image.jpeg.StreamSource;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.InputStream;

public class JpegImageSource implements PixelSource {
	private DecodeContext decoder = JpegDecoder.createContext(90);
	private byte[][] rowBuffers;
	private Rectangle bounds;
	
	public JpegImageSource(InputStream jpegData) throws JpegException {
		decoder.source = new StreamSource(jpegData);
		try {
			JpegDecoder.readHeader(decoder, true);
			decoder.outColorSpace = mapColorSpace(decoder.jpegColorSpace);
			ScanlineReader.startDecompress(decoder);
			// One scanline buffer of outputWidth * outputComponents bytes is reused for every row.
			// The bounds start as the whole image.
			rowBuffers = new byte[1][decoder.outputWidth * decoder.outputComponents];
			bounds = new Rectangle(decoder.outputWidth, decoder.outputHeight);
		} catch (JpegException j) {
			LicenseValidator.logThrowable(j);
			throw j;
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			throw new JpegException("Error reading JPEG header", t);
		}
	}
	
	public int getColorTransform() {
		return decoder.outColorSpace;
	}
	
	@Override
	public int getHeight() {
		return bounds.height;
	}
	
	@Override
	public int getWidth() {
		return bounds.width;
	}
	
	@Override
	public int getBitsPerComponent() {
		return 8;
	}
	
	@Override
	public int getNumComponents() {
		return decoder.outputComponents;
	}
	
	
	/**
	 * Rewrites colour-space code 3 as 2 and code 5 as 4; any other code is returned unchanged.
	 */
	private int mapColorSpace(int colorSpace){
		switch(colorSpace){
		case 3:
			return 2;
		case 5:
			return 4;
		default:
			return colorSpace;
		}
	}
	
	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		try {
			int y = bounds.y;
			
			// Rows are skipped first in whole bands of maxVerticalSampling * blockSize rows, then
			// one scanline at a time. With bands of 16 rows and bounds.y 40, two bands are skipped
			// and 8 scanlines are read and discarded.
			int bandHeight = decoder.maxVerticalSampling * decoder.blockSize;
			
			int bands = y / bandHeight;
			
			if (bands > 0) {
				// Subtracts only the rows of the bands skipBands reports as skipped, so any
				// shortfall is read off row by row below.
				y -= ScanlineReader.skipBands(decoder, bands) * bandHeight;
			}
			
			// The skip counts from the decoder's current scanline, so the top row lands at
			// bounds.y only when nothing was read before. It stops early at the end of the image.
			while (y > 0 && decoder.outputScanline < decoder.outputHeight) {
				ScanlineReader.readScanlines(decoder, rowBuffers, 1);
				y--;
			}
			this.bounds = bounds;
		} catch (JpegException j) {
			LicenseValidator.logThrowable(j);
			throw new PDFException("Error reading JPEG image", j);
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			throw new PDFException("Error reading JPEG image", t);
		}
	}
	/**
	 * Closes the jpeg stream.
	 */
	@Override
	public void close() {
		decoder.close();
	}
	
	@Override
	public int readRows(int[] rgbValues, int offset, int lines) throws PDFException {
		
		int rowsRead = 0;
		while (decoder.outputScanline < decoder.outputHeight && rowsRead < lines) {
			// Each row takes bounds.width * outColorComponents ints. The count returned is below
			// lines when the image ends first.
			readRow(rgbValues, offset + rowsRead * bounds.width * decoder.outColorComponents);
			rowsRead++;
		}
		
		return rowsRead;
	}
	@Override
	public void readRow(int[] rgbValues, int offset) throws PDFException {
		
		try {
			// Past the last scanline, nothing is written and no error is raised.
			if (decoder.outputScanline < decoder.outputHeight) {
				ScanlineReader.readScanlines(decoder, rowBuffers, 1);
				
				// Columns are cropped by starting at bounds.x in the decoded scanline, and each
				// byte is widened unsigned to 0..255.
				int decodeIndex = bounds.x * decoder.outColorComponents;
				
				for (int i = 0; i < bounds.width * decoder.outColorComponents; i++) {
					rgbValues[offset++] = rowBuffers[0][decodeIndex++] & 0xFF;
				}
			}
		} catch (JpegException j) {
			LicenseValidator.logThrowable(j);
			throw new PDFException("Error reading JPEG image", j);
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			throw new PDFException("Error reading JPEG image", t);
		}
	}
	
	public static BufferedImage decodeImage(InputStream jpegData) throws JpegException {
		DecodeContext dc = JpegDecoder.createContext(90);
		dc.source = new StreamSource(jpegData);
		
		try {
			JpegDecoder.readHeader(dc, true);
			// Forces output colour-space code 2. The packing below takes exactly three bytes per
			// pixel, with the first byte in the red position.
			dc.outColorSpace = 2;
			ScanlineReader.startDecompress(dc);
			
			// With an Adobe marker, transform 0 on code 4 marks the data as CMYK, and transform 1
			// or 2 on code 5 marks it as YCCK.
			if (dc.sawAdobeMarker) {
				if (dc.adobeTransform == 0 && dc.jpegColorSpace == 4) {
					dc.adobeColorSpace = ColorSpaceCodes.CMYK;
				}  else if (dc.jpegColorSpace == 5 &&
						(dc.adobeTransform == 1 || dc.adobeTransform == 2)) {
					dc.adobeColorSpace = ColorSpaceCodes.YCCK;
				}
			}
			BufferedImage bi = new BufferedImage(dc.outputWidth, dc.outputHeight, BufferedImage.TYPE_INT_RGB);
			int idx = 0;
			int[] imageBuffer = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
			
			byte[][] rowBuffers = new byte[1][dc.outputWidth * dc.outputComponents];
			
			while (dc.outputScanline < dc.outputHeight) {
				ScanlineReader.readScanlines(dc, rowBuffers, 1);
				
				int decodeIndex = 0;
				
				for (int col = 0; col < dc.outputWidth; col++) {
					int c0 = rowBuffers[0][decodeIndex++] & 0xFF;
					int c1 = rowBuffers[0][decodeIndex++] & 0xFF;
					int c2 = rowBuffers[0][decodeIndex++] & 0xFF;
					
					imageBuffer[idx++] = 0xFF000000 | (c0 << 16) | (c1 << 8) | c2;
					
				}
			}
			
			return bi;
			
		} catch (JpegException j) {
			LicenseValidator.logThrowable(j);
			throw j;
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			throw new JpegException("Error reading JPEG header", t);
		} 
	}
}

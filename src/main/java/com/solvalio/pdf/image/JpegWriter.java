/*
 * Encodes images as JPEG by three independent static paths, with no state shared between them.
 * writeJpegWithDpi and writeJpeg hand a BufferedImage to a javax.imageio writer; the first borrows
 * the writer from a pool and stamps JFIF density metadata, while the second uses the first
 * registered JPEG writer and writes only the raster. writeImage streams an ImageBase through the
 * project's own encoder in row chunks. Each chunk is decoded, converted by ColorConvertOp into the
 * requested ColorSpace, and then compressed.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.JpegCodecState;
import com.solvalio.pdf.jpeg.JpegCompressor;
import com.solvalio.pdf.jpeg.JpegEncoder;
import com.solvalio.pdf.jpeg.JpegException;
import com.solvalio.pdf.jpeg.SampleBuffers;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ImageConversions;
import com.solvalio.render.imaging.JpegWriterPool;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JpegWriter
{

	/**
	 * Caps the int samples buffered per chunk in writeImage; for example, w=4000 and 3 components
	 * give 16777216/12000 = 1398 rows per chunk.
	 */
	private static final int MAX_CHUNK_SAMPLES = 16777216;  //1024 * 1024 * 16;

	public static void writeJpegWithDpi(OutputStream outputStream, BufferedImage imageToSave, int xdpi, int ydpi, float quality) throws PDFException, IOException {
		// The writer comes from a shared pool and is handed back only after the stream is closed.
		ImageWriter writer = JpegWriterPool.acquire();
		
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		
		// Deriving the type from the image makes the default metadata match its layout; a null
		// metadata means the image is written without density changes.
		ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(imageToSave);
		param.setDestinationType(type);
		IIOMetadata data = writer.getDefaultImageMetadata(type, param);

		// Modify the metadata of the buffered image to have the JFIF marker
		if (data != null) {
			String metadataFormat = "javax_imageio_jpeg_image_1.0";
			Element root = (Element) data.getAsTree(metadataFormat);
			if (root != null) {
				// Density is changed only when the default metadata already carries a JFIF APP0
				// node; otherwise the metadata stays as it was.
				NodeList JFIFlist = root.getElementsByTagName("app0JFIF");
				if (JFIFlist != null && JFIFlist.getLength() > 0)
				{
					Element JFIF = (Element) JFIFlist.item(0);
					JFIF.setAttribute("Xdensity", Integer.toString(xdpi)); // set the dpi here
					JFIF.setAttribute("Ydensity", Integer.toString(ydpi)); // set the dpi here
					JFIF.setAttribute("resUnits", "1"); // set the resolution unit: dots/inch

					// getAsTree returns a separate DOM copy, so edits take effect only once pushed
					// back with setFromTree.
					data.setFromTree(metadataFormat, root);
				}
			}
		}

		// write the image
		ImageOutputStream ios = new MemoryCacheImageOutputStream(outputStream);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(imageToSave, null, data), param);
		// Closing flushes the cached bytes to outputStream but leaves outputStream itself open.
		ios.close();
		
		JpegWriterPool.release(writer);
	}
	/**
	 * Saves an image as JPEG.
	 * @param out the stream to write to.
	 * @param image the buffered image to save.
	 * @throws IOException if the image could not be written.
	 */
	public static void writeJpeg (OutputStream out, BufferedImage image, int width, int height, float quality) throws PDFException, IOException {
		// Throws PDFException when no JPEG writer is registered with ImageIO.
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("JPEG");
		ImageWriter writer;
		if (writers.hasNext ()) {
			writer = writers.next ();
		} else {
			throw new PDFException ("No JPEG Writers Available.");
		}

		ImageWriteParam param = writer.getDefaultWriteParam ();
		param.setCompressionMode (ImageWriteParam.MODE_EXPLICIT); 
		param.setCompressionQuality(quality);				

		param.setDestinationType(ImageTypeSpecifier.createFromRenderedImage(image));

		// create the streams
		ImageOutputStream iout = ImageIO.createImageOutputStream (out);
		writer.setOutput(iout);

		// The format for this object is: IIOImage(Raster raster, BufferedImage thumbnail, IIOMetadata metadata)
		// Metadata can be used to make the image into a jpeg annoted with a DPI.
		writer.write(null, new javax.imageio.IIOImage(image.getRaster(), null, null), param);

		iout.close ();
		// This writer is not pooled, so it is disposed after use.
		writer.dispose ();
	}

	public static void writeImage(ImageBase image, ColorSpace colorSpace, int dpi, OutputStream out) throws IOException, JpegException, PDFException {
		JpegCodecState cs = JpegEncoder.create (90);

		JpegEncoder.setDefaults(cs);
		JpegEncoder.setResolution(cs, dpi, false);
		JpegEncoder.setColorSpace(cs, colorSpace);
		cs.imageWidth = image.getWidth();
		cs.imageHeight = image.getHeight();
		cs.output = out;
		
		// Width, height and output must be set on the codec state before compression starts.
		JpegCompressor.start(cs, true);

		int w = image.getWidth();
		int h = image.getHeight();
		int ncomp = image.getComponentCount();
		ColorConverter converter = image.getColorSpace();

		int chunkHeight = Math.min(MAX_CHUNK_SAMPLES/(w*ncomp), h);
		int[] samples = new int[chunkHeight * w * ncomp];
		PixelSource decoder = image.getDecoder();
		int num = colorSpace.getNumComponents();
		// Sized for a full chunk, with one band per component of the target ColorSpace.
		WritableRaster dst = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, chunkHeight, num, null);
		ColorConvertOp conv = new ColorConvertOp(converter.getColorSpace(), colorSpace, null);
		// These bytes back dst, so filtering into dst or its child fills outData directly.
		byte[] outData = ((DataBufferByte) dst.getDataBuffer()).getData();


		SampleBuffers.RowBuffer rowBuffer = null;

		int next = 0;
		while (next < h) {
			// On the final chunk this can return fewer rows than chunkHeight.
			int rows = decoder.readRows (samples, 0, chunkHeight);
			
			Raster src = ImageConversions.createSampleRaster(samples, w, rows, decoder.getBitsPerComponent(), converter.getNumComponents());
			if (rows == chunkHeight) {
				conv.filter (src, dst);	
			} else {
				// The child raster covers only the rows read, so its size matches src for the
				// filter.
				WritableRaster outRaster = dst.createWritableChild(0, 0, w, rows, 0, 0, null);
				conv.filter(src, outRaster);
			}
			
			// The row buffer is reused across chunks rather than allocated each time.
			rowBuffer = JpegEncoder.fillRowBuffer(outData, rowBuffer, num, w, rows);
			JpegCompressor.writeRows(cs, rowBuffer, rows);
			next += rows;
		}

		JpegEncoder.finish (cs);
	}
}

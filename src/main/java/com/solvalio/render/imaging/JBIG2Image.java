/*
 * Represents a one-bit JBIG2-encoded PDF image. The stream's embedded data is decoded with the
 * PDFBox JBIG2 reader, preceded by any JBIG2Globals stream named in its decode parameters. The
 * decoded bytes are inverted when the Decode array is [1 0] and kept behind a soft reference, so
 * decoder, painter and toImage calls reuse them until the collector clears them. createPainter
 * either expands the one-bit rows through an IndexedRasterSource for a LookupColorSpace or paints
 * them directly, and scales only when the scale is not 1. toImage wraps the same bytes in a
 * two-entry indexed BufferedImage.
 */
package com.solvalio.render.imaging;

import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.apache.pdfbox.jbig2.JBIG2ReadParam;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.image.RenderParams;
import com.solvalio.pdf.image.ScaledImageSource;
import com.solvalio.pdf.image.TiledImagePainter;
import com.solvalio.pdf.image2.OneBitImageSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class JBIG2Image extends ImageBase
{
    private static final String GLOBALS_KEY = "JBIG2Globals";
    /**
     * The collector may clear this soft reference under memory pressure; decodeCached decodes
     * again whenever it finds it cleared.
     */
    private SoftReference<byte[]> cachedData;
    private boolean inverted = false;

    /**
     * The two-entry palette maps bit 0 to black (0,0,0) and bit 1 to white (255,255,255), using
     * the same table for red, green and blue.
     */
    private static final byte[] palette = {(byte) 0, (byte) 255};

    private static final ColorModel colorModel = new IndexColorModel (1, 2, palette, palette, palette);

    public JBIG2Image(PdfStream bitmap, PageResourceManager mgr, PageResources res) throws PDFException
    {
        super(bitmap, mgr, res);

        // BitsPerComponent may be absent, but when it is present it must be 1, because the decoded
        // data is always read as one bit per pixel.
        PdfObject bpc = bitmap.getResolved("BitsPerComponent");
        if (bpc != null && bpc.getIntValue() != 1)
        {
            throw new PDFException ("Invalid BPC value in JBIG2 image: " + bpc.getText());
        }

        inverted = hasInvertedDecode(bitmap);
    }

    public static boolean hasInvertedDecode(PdfStream bitmap) throws PDFException {
        if (bitmap.getResolved("Decode") != null)
        {
            PdfArray decode = (PdfArray) bitmap.getResolved("Decode");
            if (decode.size() >= 2)
            {
                double min = StringUtil.getDouble(decode.get(0));
                double max = StringUtil.getDouble(decode.get(1));
                // Only the exact pair [1 0] counts as inverted; any other pair, or a Decode array
                // with fewer than two entries, leaves the data as decoded.
                if (min == 1.0f && max == 0.0f)
                    return true;
            }
        }

        return false;
    }

    /**
     * Finds the decode parameters that belong to the JBIG2Decode filter. With a filter array, the
     * DecodeParms entry at the same index is taken, so for Filter [/FlateDecode /JBIG2Decode] the
     * second entry is used. A missing or non-dictionary entry gives null. With a single filter
     * name, the DecodeParms object is returned as it is.
     */
    private static PdfDictionary findDecodeParms(PdfStream bitmap) throws PDFException
    {
        PdfObject filter = bitmap.getResolved("Filter");
        if (filter instanceof PdfArray)
        {
            PdfArray filters = (PdfArray) filter;

            PdfObject parmsobj = bitmap.getResolved("DecodeParms");
            if (parmsobj instanceof PdfArray)
            {
                PdfArray parms = (PdfArray) parmsobj;

                for (int i = 0; i < filters.size(); i++)
                {
                    PdfObject fobj = filters.get(i);
                    if (fobj.isNameEqual("JBIG2Decode"))
                    {
                        if (parms.size() > i && parms.get(i) != null && parms.get(i) instanceof PdfDictionary)
                            return (PdfDictionary) parms.get(i);
                        
                        return null;
                    }
                }
            }
        }
        else if (filter instanceof PdfName && ((PdfName)filter).isNameEqual("JBIG2Decode"))
        {
            return (PdfDictionary) bitmap.getResolved("DecodeParms");
        }

        return null;
    }

    @Override
    public int getComponentCount ()
    {
        return 1;
    }

    /**
     * Synchronized so that two threads that both find the cache empty do not both decode.
     */
    private synchronized byte[] decodeCached () throws PDFException
    {
        if (this.cachedData != null)
        {
            byte[] data = this.cachedData.get();
            if (data != null)
            {
                return data;
            }
        }
        byte[] decoded = decode(this.dict, inverted);
        this.cachedData = new SoftReference<byte[]>(decoded);
        return decoded;
    }

    /**
     * Decodes the first image in the JBIG2 data and returns the bytes of its raster; when invert
     * is set, every bit is flipped in place before returning.
     */
    public static byte[] decode (PdfStream bitmap, boolean invert) throws PDFException
    {
        try
        {
            PdfStream globals = null;

            // Look for the globals in the decode parameters
            PdfDictionary parms = findDecodeParms(bitmap);
            if (parms != null)
            {
                globals = (PdfStream)parms.getResolved(GLOBALS_KEY);
            }

            // Decode
            JBIG2ImageReaderSpi impl = new JBIG2ImageReaderSpi();
            JBIG2ImageReader reader = new JBIG2ImageReader(impl);
            JBIG2ReadParam rparam = reader.getDefaultReadParam ();
            
            ImageInputStream is = null;
            if (globals != null)
            {
                // Prepend the external globals data to the embedded data.
                is = ImageIO.createImageInputStream(new SequenceInputStream (globals.getInputStream(), bitmap.getDataBeforeFilter("JBIG2Decode")));
            }
            else
            {
                is = ImageIO.createImageInputStream(bitmap.getDataBeforeFilter("JBIG2Decode"));
            }

            reader.setInput(is);
            BufferedImage img = null;

            try {
                img = reader.read(0, rparam);
            } catch (Exception e) {
                throw new PDFException("Could not read JBIG2 image", e);
            }
            // The raster's own byte array is returned without copying and is taken to hold packed
            // rows of one bit per pixel, as OneBitImageSource and the packed raster in toImage
            // read it.
            DataBufferByte buf = (DataBufferByte) img.getRaster().getDataBuffer();
            byte[] data = buf.getData ();
            if (invert)
            {
                for (int i = 0; i < data.length; i++)
                {
                    // XOR with 0xff flips all eight pixels in a byte; for example, 0x0F becomes
                    // 0xF0.
                    data[i] ^= 0xff;
                }
            }

            return data;
        }
        catch (IOException ie)
        {
            throw new PDFException("Error reading JBIG2 image.", ie);
        }

    }

    @Override
    public PixelSource getDecoder() throws PDFException
    {
        // Each call gets a fresh stream over the cached bytes, so decoders never share a read
        // position.
        return new OneBitImageSource (new ByteArrayInputStream (decodeCached()), width, height);
    }

    @Override
    public ColorConverter getColorSpace() {
        return Colors.getInstance();
    }
    
    @Override
    protected RenderParams createPainter(ContentProcessor ctx, Rectangle canvasBounds, float xScale, float yScale)
            throws PDFException {
        
        PixelSource indexed;
        PixelSource src = getDecoder();
        // With a LookupColorSpace, each one-bit value is treated as a table index and expanded to
        // base-space components, and the painter converts those components with the base space.
        if (colorSpace instanceof LookupColorSpace)
        {
            ColorConverter conv = ((LookupColorSpace)colorSpace).getBaseSpace();
            indexed = new IndexedRasterSource (src, (LookupColorSpace) colorSpace);
            if (xScale == 1.0f && yScale == 1.0f)
            {
                // At scale 1 the source is only limited to the canvas bounds; at any other scale
                // ScaledImageSource resamples it into them.
                indexed.setBounds(canvasBounds);
                return new RenderParams(indexed, colorSpace, new TiledImagePainter (conv));
            }

            indexed = ScaledImageSource.create(indexed, canvasBounds, xScale, yScale);
            return new RenderParams(indexed, colorSpace, new TiledImagePainter (conv));
        }
        else
        {
            Colors conv = Colors.getInstance();
            if (xScale == 1
                    && yScale == 1)
            {
                src.setBounds(canvasBounds);
                return new RenderParams(src, conv, new TiledImagePainter (conv));
            }
            src = ScaledImageSource.create(src, canvasBounds, xScale, yScale);
            return new RenderParams(src, conv, new TiledImagePainter (conv));
        }
    }

    @Override
    public synchronized BufferedImage toImage() {
        try {
            byte[] data = decodeCached();
            WritableRaster r = Raster.createPackedRaster(new DataBufferByte(data, data.length), getWidth(), getHeight(), 1, null);
            return new BufferedImage (colorModel, r, false, null);
        } catch (PDFException e) {
            // A decoding failure is logged and replaced by a placeholder of the padded size, so
            // callers get an image instead of the exception.
            LicenseValidator.logThrowable(e);
            return PlaceholderImage.create(getPaddedWidth(), getPaddedHeight()).toImage();
        }
    }
    
    @Override
    protected void drawForPrinter(ContentProcessor proc, float xScale, float yScale) throws PDFException {
        // Without a mask the image is drawn directly, otherwise it is drawn scaled.
        if (mask == null) {
            drawInBands (proc, toImage());
        } else {
            drawScaled(proc, xScale, yScale);
        }
    }
}

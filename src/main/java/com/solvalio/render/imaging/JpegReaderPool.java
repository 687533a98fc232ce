/*
 * Keeps up to ten reset JPEG ImageReaders in a shared stack for reuse. acquire pops the most
 * recently released reader, or, when none is pooled, returns the first ImageIO JPEG reader that
 * can read rasters. release resets a reader and pushes it back, but readers offered while ten are
 * already pooled are not kept.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;

import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class JpegReaderPool
{
    private static Vector<ImageReader> readers = new Vector<ImageReader>();

    public static ImageReader acquire() throws PDFException {
        synchronized (readers)
        {
            int sz = readers.size();
            if (sz > 0)
            {
                return readers.remove(sz - 1);
            }
        }

        ImageReader reader = null;
        Iterator<?> iter = ImageIO.getImageReadersByFormatName ("jpeg");
        while (iter.hasNext())
        {
            reader = (ImageReader) iter.next();
            if (reader.canReadRaster ())
                return reader;
        }

        throw new PDFException("No JPEG Readers");
    }

    public static void release(ImageReader reader)
    {
        synchronized (readers)
        {
            if (readers.size() < 10)
            {
                reader.reset();
                readers.add(reader);
            }
        }
    }
}

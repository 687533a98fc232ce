/*
 * Keeps up to twenty reset JPEG ImageWriters in a shared stack for reuse. acquire pops the most
 * recently released writer, or, when none is pooled, returns the first ImageIO JPEG writer that
 * can write rasters. release resets a writer and pushes it back, but writers offered while twenty
 * are already pooled are not kept.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;

import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

public class JpegWriterPool
{
    private static Vector<ImageWriter>writers = new Vector<ImageWriter>();

    public static ImageWriter acquire() throws PDFException {
        synchronized (writers)
        {
            int sz = writers.size();
            if (sz > 0)
            {
                return writers.remove(sz - 1);
            }
        }

        ImageWriter writer = null;
        Iterator<?> iter = ImageIO.getImageWritersByFormatName ("jpeg");
        while (iter.hasNext())
        {
            writer = (ImageWriter) iter.next();
            if (writer.canWriteRasters ())
                return writer;
        }

        throw new PDFException("No JPEG Writers");
    }

    public static void release(ImageWriter writer)
    {
        synchronized (writers)
        {
            if (writers.size() < 20)
            {
                writer.reset();
                writers.add(writer);
            }
        }
    }
}

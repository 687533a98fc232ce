/*
 * Pools reset ImageWriters separately for each ImageIO format name, with up to twenty per format.
 * poolFor creates a format's stack on first use while holding the table lock, and acquire and
 * release then lock only that stack. acquire pops a pooled writer or selects a new one whose
 * default metadata for the given type supports the standard format. release resets a writer and
 * pushes it onto its format's pool, and drops it when twenty are already there.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;

public class KeyedWriterPool
{
    private static Hashtable<String, Vector<ImageWriter>> writerPools = new Hashtable<String, Vector<ImageWriter>>();

    private static Vector<ImageWriter> poolFor (String name)
    {
        synchronized (writerPools)
        {
            Vector<ImageWriter> pool = writerPools.get (name);
            if (pool == null)
            {
                pool = new Vector<ImageWriter>();
                writerPools.put (name, pool);
            }
            return pool;
        }
    }

    public static ImageWriter acquire (String name, ImageTypeSpecifier type, boolean withMetadata) throws PDFException
    {
        Vector<ImageWriter> pool = poolFor (name);
        synchronized (pool)
        {
            int sz = pool.size();
            if (sz > 0)
            {
                // A pooled writer is returned as it is; type takes part only in choosing a new
                // writer below.
                return pool.remove (sz - 1);
            }
        }

        ImageWriter writer = null;
        // Only writers whose default metadata supports the standard format are used
        Iterator<?> iter = ImageIO.getImageWritersByFormatName (name);
        while (iter.hasNext())
        {
            writer = (ImageWriter) iter.next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            IIOMetadata meta = writer.getDefaultImageMetadata (type, param);
            if (meta.isStandardMetadataFormatSupported())
            {
                return writer;
            }
        }

        throw new PDFException ("No Image Writers for " + name);
    }


    public static void release (ImageWriter writer, String name)
    {
        Vector<ImageWriter> pool = poolFor (name);

        synchronized (pool)
        {
            if (pool.size() < 20)
            {
                // reset returns the writer to its initial state, clearing its output and
                // listeners, before another caller can take it.
                writer.reset();
                pool.add(writer);
            }
        }
    }
}

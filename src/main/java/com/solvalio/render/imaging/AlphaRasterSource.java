/*
 * Expands rows of palette indices from a wrapped pixel source into 8-bit colour components from a
 * LookupColorSpace table, and appends one alpha sample per pixel that a ColorKeyMask computes from
 * the raw indices. readRow pulls one source row into pixelComponents and has the mask fill alpha.
 * It then writes the base components followed by the alpha value for each pixel. readRows repeats
 * this, stepping the output offset by one row each time. Both scratch arrays are reused across
 * calls and sized to the row width, so setBounds reallocates them for the new width.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ColorKeyMask;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.rb.colorspace.LookupColorSpace;

import java.awt.Rectangle;

public class AlphaRasterSource implements PixelSource
{
    private PixelSource source;
    private LookupColorSpace colorSpace;
    private ColorKeyMask alphaMapper;
    private int pixelComponents[];
    private int alpha[];

    public AlphaRasterSource(PixelSource source, LookupColorSpace colorSpace, ColorKeyMask alphaMapper)
    {
        this.source = source;
        this.colorSpace = colorSpace;
        this.alphaMapper = alphaMapper;

        pixelComponents = new int[source.getWidth()];
        alpha = new int[source.getWidth()];
    }

    @Override
    public void close()
    {
    }

    @Override
    public int getBitsPerComponent()
    {
        return 8;
    }

    @Override
    public int getHeight()
    {
        return source.getHeight();
    }

    @Override
    public int getNumComponents()
    {
        // The extra component is the alpha sample appended after each pixel's colour, so an RGB
        // base gives 4.
        return colorSpace.getBaseSpace().getNumComponents() + 1;
    }

    @Override
    public int getWidth()
    {
        return source.getWidth();
    }

    @Override
    public void readRow(int[] bits, int idx) throws PDFException
    {
        source.readRow(pixelComponents, 0);
        byte[] lookup = colorSpace.getLookupTable();
        int numComps = colorSpace.getBaseSpace().getNumComponents();
        int bounds = lookup.length - numComps;

        // The mask reads the raw index row, before any table lookup, and writes one value per
        // pixel into alpha; the loop below reads that value back.
        alphaMapper.applyMask(pixelComponents, 0, alpha, 0);

        for (int x = 0; x < pixelComponents.length; x++)
        {
            int lindex = pixelComponents[x] * numComps;

            // A table offset that runs off the end is clamped to the last entry: with 3 components
            // and a 12-byte table, index 4 gives offset 12, which becomes 9.
            if (lindex >= lookup.length)
            {
                lindex = bounds;
            }

            for (int i = 0; i < numComps; i++)
            {
                bits[idx++] = (lookup[lindex + i] & 0xff);
            }

            bits[idx++] = (alpha[x]);
        }
    }

    @Override
    public int readRows(int[] bits, int idx, int cnt) throws PDFException
    {
        for (int y = cnt; y > 0; y--)
        {
            readRow(bits, idx);
            // Each row holds the color components plus the alpha value per pixel
            idx += getWidth() * getNumComponents();
        }

        return cnt;
    }

    @Override
    public void setBounds(Rectangle bounds) throws PDFException
    {
        source.setBounds(bounds);
        pixelComponents = new int[bounds.width];
        alpha = new int[bounds.width];
    }

}

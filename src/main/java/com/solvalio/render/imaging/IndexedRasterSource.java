/*
 * Turns rows of palette indices from a wrapped pixel source into 8-bit colour components by
 * looking each index up in a LookupColorSpace table. It writes as many values per pixel as the
 * base space has components. The indices buffer is reused for every row, and setBounds reallocates
 * it to the new width.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.rb.colorspace.LookupColorSpace;

import java.awt.Rectangle;

public class IndexedRasterSource implements PixelSource 
{
	private PixelSource source;
	private LookupColorSpace lookupSpace;
	private int[] indices;
	
	public IndexedRasterSource(PixelSource source, LookupColorSpace cspace)
	{
		this.source = source;
		this.lookupSpace = cspace;
		this.indices = new int[source.getWidth()];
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
		return lookupSpace.getBaseSpace().getNumComponents();
	}

	@Override
	public int getWidth() 
	{
		return source.getWidth();
	}

	@Override
	public void readRow(int[] bits, int idx) throws PDFException 
	{
		source.readRow(indices, 0);
		byte[] lookup = lookupSpace.getLookupTable();
		int stride = lookupSpace.getBaseSpace().getNumComponents();
		int maxidx = lookup.length - stride;
		
		for (int x = 0; x < indices.length; x++)
		{
			int lidx = indices[x] * stride;
			
			// Offsets at or past the start of the last entry are pinned to it: with stride 3 and a
			// 12-byte table, maxidx is 9, so index 5 (offset 15) reads the same entry as index 3.
			if (lidx >= maxidx)
			{
				lidx = maxidx;
			}
			
			for (int i = 0; i < stride; i++)
			{
				bits[idx++] = (lookup[lidx + i] & 0xff);
			}
		}
	}

	@Override
	public int readRows(int[] bits, int idx, int cnt) throws PDFException 
	{
		for (int y = cnt; y > 0; y--)
		{
			readRow(bits, idx);
			idx += getWidth() * lookupSpace.getBaseSpace().getNumComponents();
		}
		return cnt;
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException 
	{
		source.setBounds(bounds);
		indices = new int[bounds.width];
	}
}

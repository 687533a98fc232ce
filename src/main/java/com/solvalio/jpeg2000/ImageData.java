/*
 * Describes an image as a canvas rectangle (x0, y0) to (x1, y1) plus one ComponentData per
 * component. The BufferedImage constructor accepts only 3-component RGB, 1-component gray or
 * 4-component CMYK colour models, and copies each band into an 8-bit unsigned component.
 * computeComponentBounds then resizes the components to the tile grid. copyFrom duplicates the
 * geometry and component settings without the sample data.
 */
package com.solvalio.jpeg2000;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class ImageData
{
	/**
	 * x1 and y1 are exclusive ends: the constructor sets them to the width and height, with x0 and
	 * y0 at zero.
	 */
	int x0, y0;
	int x1, y1;
	int	numComps;
	/**
	 * Numeric code set by the BufferedImage constructor for an RGB, gray or CMYK image.
	 */
	int	colorSpaceType;
	
	ComponentData[] components;
	ComponentData[]	outputComponents;
	ComponentData	scratchComponent;
	
	byte[] data;
	
	public ImageData ()
	{
	}

	public ImageData(BufferedImage image) throws CodecException
	{
		ColorModel cm = image.getColorModel();
		numComps = cm.getNumColorComponents();
		x0 = 0;
		y0 = 0;
		x1 = image.getWidth();
		y1 = image.getHeight();

		// Set the image type
		int colorSpaceType = image.getColorModel().getColorSpace().getType();
		if ((numComps == 3) && (colorSpaceType == ColorSpace.TYPE_RGB))
			this.colorSpaceType = 1;
		else if ((numComps == 1) && (colorSpaceType == ColorSpace.TYPE_GRAY))
			this.colorSpaceType = 2;
		else if ((numComps == 4) && (colorSpaceType == ColorSpace.TYPE_CMYK))
			this.colorSpaceType = 5;
		else
			throw new CodecException("Unsupported image type: " + image.getType() + ", comps: " + image.getColorModel().getNumColorComponents());
		
		components = new ComponentData[numComps];
		for (int i = 0; i < numComps; i++)
		{
			components[i] = new ComponentData();
			components[i].subsampleX = 1;
			components[i].subsampleY = 1;
			components[i].width = image.getWidth();
			components[i].height = image.getHeight(); 
			components[i].x0 = 0;
			components[i].y0 = 0;
			components[i].bitDepth = 8;
			components[i].outputBits = 8;
			components[i].isSigned = 0;
			
			components[i].samples = new int[image.getWidth() * image.getHeight()];
			// Reads band i of the raster row by row into the flat sample array. bitDepth is set to
			// 8 above regardless of the raster's own sample size.
			image.getRaster().getSamples(0, 0, image.getWidth(), image.getHeight(), i, components[i].samples);
		}
	}

	/**
	 * Computes the bounds of each component from the image and the tile grid.
	 */
	public static void computeComponentBounds(ImageData image, TileInfo cp)
	{
		// Clamps the tile grid extent to the image area, then maps it onto each component's
		// sampling grid by ceiling division. Width and height are then reduced by shiftBits with a
		// ceiling shift.
		int tile0x0 = Math.max(cp.tileX0, image.x0);
		int tile0y0 = Math.max(cp.tileY0, image.y0);
		int tile1x1 = Math.min(cp.tileX0 + cp.numTilesX * cp.tileDx, image.x1);
		int tile1y1 = Math.min(cp.tileY0 + cp.numTilesY * cp.tileDy, image.y1);

		for (int i = 0; i < image.numComps; ++i)
		{
			ComponentData c = image.components[i];

			int t0x0 = FixedMath.ceilDiv(tile0x0, c.subsampleX);
			int t0y0 = FixedMath.ceilDiv(tile0y0, c.subsampleY);
			int t1x1 = FixedMath.ceilDiv(tile1x1, c.subsampleX);
			int t1y1 = FixedMath.ceilDiv(tile1y1, c.subsampleY);
			// Example: an image spanning 0 to 101 with subsampleX 2 maps to 0 to 51, and shiftBits
			// 1 makes the width ceil(51 / 2) = 26.
			int w	 = FixedMath.ceilShift(t1x1 - t0x0, c.shiftBits);
			int h	 = FixedMath.ceilShift(t1y1 - t0y0, c.shiftBits);

			c.width = w;
			c.height = h;
			// The origin keeps the subsampled value without the shiftBits reduction applied to
			// width and height.
			c.x0 = t0x0;
			c.y0 = t0y0;
		}
	}

	public static void copyFrom(ImageData in, ImageData out)
	{
		assert (in != null);
		assert (out != null);

		out.x0 = in.x0;
		out.y0 = in.y0;
		out.x1 = in.x1;
		out.y1 = in.y1;

		int i;
		if (out.components != null)
		{
			for (i = 0; i < out.numComps; i++)
			{
				int[] samples = out.components[i].samples;
			}
			out.components = null;
		}

		// Each new component copies the settings of in but has null samples, so callers must
		// allocate samples before use.
		out.numComps = in.numComps;
		out.components = new ComponentData[out.numComps];

		for (i = 0 ; i < out.numComps ; i++)
		{
			out.components[i] = new ComponentData(in.components[i]);
			out.components[i].samples = null;
		}
		
		out.colorSpaceType = in.colorSpaceType ;
		
		// data is copied element by element, so out gets its own byte array.
		if (in.data != null)
		{
			out.data = new byte[in.data.length];
			System.arraycopy(in.data, 0, out.data, 0, in.data.length);
		}
		else
		{
			out.data = null;
		}
	}

	/**
	 * Prints only the geometry and component 0, so components must be non-null and hold at least
	 * one entry.
	 */
	public void dump(String indent)
	{
		System.out.println(indent + "image:");
		indent += "\t";
		System.out.println(indent + "x0: " + x0 + "  y0: " + y0 + "  x1: " + x1 + "  y1: " + y1 + "  numcomps: " + numComps );
		System.out.println(indent + "comp[0]:");
		components[0].dump(indent + "\t");
	}

}

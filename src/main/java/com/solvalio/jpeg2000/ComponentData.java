/*
 * Holds one image component: its subsampling, size and origin, its bit depth and sign settings,
 * and its samples as a flat int array. ImageData fills that array row by row with width times
 * height entries.
 */
package com.solvalio.jpeg2000;

public class ComponentData
{
	int	subsampleX;
	int	subsampleY;
	
	int width;
	int height;
	int x0; 
	int	y0;
	
	int	bitDepth;
	int outputBits;
	int	isSigned;

	int flags;

	int shiftBits;

	int[] samples;
	
	public ComponentData ()
	{
	}
	
	/**
	 * Copies every field except samples, which is left null in the copy.
	 */
	public ComponentData (ComponentData other)
	{
		subsampleX	= other.subsampleX;
		subsampleY	= other.subsampleY;
		width		= other.width;
		height		= other.height;
		x0			= other.x0;
		y0			= other.y0;
		bitDepth	= other.bitDepth;
		outputBits	= other.outputBits;
		isSigned	= other.isSigned;
		flags		= other.flags;
		shiftBits	= other.shiftBits;
	}

	/**
	 * Prints samples 0 to 9 and 1000 to 1009, so a non-null array needs at least 1010 entries.
	 */
	public void dump(String indent)
	{
		System.out.print(indent);
		if (samples == null)
		{
			System.out.println("data: null");
			return;
		}
		else
		{
			System.out.println("data[0],10: " + samples[0] + " " + samples[1] + " " + samples[2] + " " + samples[3] + " " + samples[4]+ " " + samples[5]+ " " + samples[6]+" "+ samples[7] + " " + samples[8] + " " + samples[9]);
			System.out.println("data[1000],10: " + samples[1000] + " " + samples[1001] + " " + samples[1002] + " " + samples[1003] + " " + samples[1004]+ " " + samples[1005]+ " " + samples[1006]+" "+ samples[1007] + " " + samples[1008] + " " + samples[1009]);
		}
	}
}

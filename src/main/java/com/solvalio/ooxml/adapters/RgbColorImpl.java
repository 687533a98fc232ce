/*
 * Holds a three-byte red, green and blue colour and serves it both as ColorValue channels and as a
 * Color2 with no index, theme, auto flag or tint.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.ColorValue;
import com.solvalio.util.LicenseValidator;

public class RgbColorImpl implements ColorValue, Color2
	{
	private byte[] rgb;

	public RgbColorImpl(byte[] rgb)
		{
		// Any length other than three is replaced by three zero bytes after the exception goes to
		// rethrowIfDev, so the channel reads stay in bounds. A correct array is stored as given,
		// not copied.
		if (rgb.length != 3)
			{
			LicenseValidator.rethrowIfDev(new IllegalArgumentException());
			this.rgb = new byte[3];
			}
		else
			this.rgb = rgb;
		}

	@Override
	public int getBlue()
		{
		// Masking with 0xFF turns a signed byte into the range 0 to 255; for example, byte -1
		// gives 255.
		return rgb[2] & 0xFF;
		}

	@Override
	public int getGreen()
		{
		return rgb[1] & 0xFF;
		}

	@Override
	public int getRed()
		{
		return rgb[0] & 0xFF;
		}

	@Override
	public Long getIndexed()
		{
		return null;
		}

	@Override
	public Boolean isAuto()
		{
		return null;
		}

	// Four bytes with an empty leading (alpha) byte followed by red, green, blue
	@Override
	public byte[] getRgb()
		{
		byte[] argb = new byte[4];
		argb[1] = rgb[0];
		argb[2] = rgb[1];
		argb[3] = rgb[2];
		return argb;
		}

	@Override
	public Long getTheme()
		{
		return null;
		}

	@Override
	public double getTint()
		{
		return 0.0;
		}

	}

/*
 * Gives scripts the colour object, with named colour constants and an equality test, plus static
 * conversions between the tagged array form and java.awt.Color that other script objects use. An
 * array starts with a space tag, "T" for transparent or "G", "RGB" or "CMYK", followed by that
 * space's components from 0 to 1. getJavaColor turns such an array into a Color, null for
 * transparent, and getColorArray turns a Color back into an array.
 */
package com.solvalio.pdf.javascript;

import com.solvalio.rb.colorspace.CmykColorSpace;

import java.awt.color.ColorSpace;

import org.mozilla.javascript.ScriptableObject;

public class Color extends ScriptableObject {

	/**
	 * Each constant holds a space tag and its components; the getters return these shared arrays
	 * themselves.
	 */
	static public Object transparent[] = { "T" }; //$NON-NLS-1$
	static public Object black[] = { "G", 0.0f }; //$NON-NLS-1$
	static public Object white[] = { "G", 1.0f }; //$NON-NLS-1$
	static public Object red[] = { "RGB", 1.0f, 0.0f, 0.0f }; //$NON-NLS-1$
	static public Object green[] = { "RGB", 0.0f, 1.0f, 0.0f }; //$NON-NLS-1$
	static public Object blue[] = { "RGB", 0.0f, 0.0f, 1.0f }; //$NON-NLS-1$
	static public Object cyan[] = { "CMYK", 1.0f, 0.0f, 0.0f, 0.0f }; //$NON-NLS-1$
	static public Object magenta[] = { "CMYK", 0.0f, 1.0f, 0.0f, 0.0f }; //$NON-NLS-1$
	static public Object yellow[] = { "CMYK", 0.0f, 0.0f, 1.0f, 0.0f }; //$NON-NLS-1$
	static public Object dkGray[] = { "G", 0.25f }; //$NON-NLS-1$
	static public Object gray[] = { "G", 0.5f }; //$NON-NLS-1$
	static public Object ltGray[] = { "G", 0.75f }; //$NON-NLS-1$

	@Override
	public String getClassName() {
		return "Color"; //$NON-NLS-1$
	}

	// color properties
	public Object jsGet_transparent() {
		return transparent;
	}

	public Object jsGet_black() {
		return black;
	}

	public Object jsGet_white() {
		return white;
	}

	public Object[] jsGet_red() {
		return red;
	}

	public Object[] jsGet_green() {
		return green;
	}

	public Object[] jsGet_blue() {
		return blue;
	}

	public Object jsGet_cyan() {
		return cyan;
	}

	public Object jsGet_magenta() {
		return magenta;
	}

	public Object jsGet_yellow() {
		return yellow;
	}

	public Object jsGet_dkGray() {
		return dkGray;
	}

	public Object jsGet_gray() {
		return gray;
	}

	public Object jsGet_ltGray() {
		return ltGray;
	}

	public Boolean jsFunction_equal(Object c1, Object c2) {
		Object color1[] = QJSUtil.getArray(c1);
		Object color2[] = QJSUtil.getArray(c2);
		java.awt.Color col1 = getJavaColor(color1);
		java.awt.Color col2 = getJavaColor(color2);
		// Two transparent colours, both null, are equal; a transparent colour never equals an
		// opaque one.
		if (col1 == null && col2 == null) {
			return true;
		} else if (col1 == null) {
			return false;
		} else if (col2 == null) {
			return false;
		} else {
			return col1.equals(col2);
		}
	}

	/**
	 * This method will return the corresponding color object.
	 */
	public static java.awt.Color getJavaColor(Object[] color) {
		// Null or empty input gives black, as does an unknown tag further down.
		if (color == null || color.length < 1) {
			return java.awt.Color.black;
		} else {
			if (color[0].equals("T")) { //$NON-NLS-1$

				// transparent
				return null;
			} else if (color[0].equals("G")) { //$NON-NLS-1$
				// Components are parsed from their string form, so numbers and numeric strings are
				// both accepted; the tag must be followed by all of that space's components.
				float[] components = { Float.parseFloat(color[1].toString()) };
				return new java.awt.Color(ColorSpace.getInstance(ColorSpace.CS_GRAY), components, 1.0f);
			} else if (color[0].equals("RGB")) { //$NON-NLS-1$
				// For example ["RGB", 1, 0, 0] gives opaque red.
				return new java.awt.Color(Float.parseFloat(color[1].toString()), Float.parseFloat(color[2].toString()), Float.parseFloat(color[3].toString()));
			} else if (color[0].equals("CMYK")) { //$NON-NLS-1$
				CmykColorSpace cmyk = CmykColorSpace.getInstance();
				float[] components = new float[4];

				for (int i = 0; i < 4; ++i) {
					components[i] = Float.parseFloat(color[i + 1].toString());
				}

				// When the CMYK colour space cannot be built, the components are converted to RGB
				// by the colour space's own formula instead.
				try {
					return new java.awt.Color(cmyk.getColorSpace(), components, 1.0f);
				} catch (com.solvalio.pdf.PDFException e) {
					// without the CMYK profile the colour is converted by the colour space's formula
					return new java.awt.Color(cmyk.toRgb(components));
				}
			} else if (color[0] instanceof java.awt.Color) {
				return (java.awt.Color) color[0];
			} else {
				return java.awt.Color.black;
			}
		}
	}

	/***************************************************************************
	 * This method will return the array representation of the color as javascript describes
	 * it for use in the javascript core
	 */
	/** Whether the colour is in the CMYK colour space; not when that space cannot be made. */
	private static boolean isDeviceCmyk(java.awt.Color color) {
		try {
			return color.getColorSpace().equals(CmykColorSpace.getInstance().getColorSpace());
		} catch (com.solvalio.pdf.PDFException e) {
			return false;
		}
	}

	public static Object[] getColorArray(java.awt.Color color) {
		Object ret[] = null;
		// Only null or black with zero alpha counts as transparent; other colours with zero alpha
		// are still returned as colour arrays.
		if (color == null || color.equals(new java.awt.Color(0f, 0f, 0f, 0f))){
			ret = new Object[1];
			ret[0] = "T"; //$NON-NLS-1$  //Transparent
			return ret;
		}
		if (isDeviceCmyk(color)) {
			// getComponents adds alpha as a fifth value, which is dropped by copying only the
			// first four.
			float comps[] = color.getComponents(null);
			ret = new Object[5];
			ret[0] = "CMYK"; //$NON-NLS-1$
			for (int i = 0; i < 4; i++) {
				ret[i + 1] = comps[i];
			}

			return ret;

		}

		// One component means gray; any other count is reported as RGB from the first three, so
		// java.awt.Color.red yields ["RGB", 1.0, 0.0, 0.0].
		float[] compArr = color.getColorComponents(null);
		if(compArr.length != 1){
			ret = new Object[4];
			ret[0] = "RGB"; //$NON-NLS-1$
			for (int i = 0; i < 3; i++){
				ret[i+1] = compArr[i];
			}
		}else{
			ret = new Object[2];
			ret[0] = "G"; //$NON-NLS-1$
			ret[1] = compArr[0];
		}

		return ret;

	}

}

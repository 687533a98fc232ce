/*
 * Holds one process-wide opacity percentage in a static field, and apply copies it onto a file
 * attachment annotation as a fraction. The style and legacy accessors keep no state.
 */
package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.FileAttachmentAnnotation;

public class OpacityDefaults
{
	private static int opacity = 0;
	public static int STYLE_NONE = 0;
	public static int STYLE_SOLID = 1;
	public static int STYLE_DASHED = 2;


	public static void apply(FileAttachmentAnnotation attachment)
	{
		// An opacity of 0 gives 1.0 and 25 gives 0.75; the value is not clamped.
		attachment.setBorderLineWidth((100f - getOpacity()) / 100f);
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return OpacityDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		OpacityDefaults.opacity = opacity;
	}

	@Deprecated
	public static boolean isLegacyEnabled()
	{
		return true;
	}

	@Deprecated
	public static void setLegacyEnabled(boolean legacyEnabled)
	{
	}
	
	public static int getStyle() {
		// Returns STYLE_SOLID whatever setStyle was given.
		return STYLE_SOLID;
	}
	
	public static void setStyle(int style) {}
}

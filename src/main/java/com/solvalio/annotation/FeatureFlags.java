package com.solvalio.annotation;

/**
 * Process-wide switches held in static fields, all defaulting to true. They are not synchronized,
 * so a change made on one thread may not be seen promptly by another.
 */
public class FeatureFlags
{
	/**
	 * Each flag is a plain field with a getter and setter. Nothing is notified when a value
	 * changes, so readers see it only the next time they query.
	 */
	private static boolean antialiasText = true;
	private static boolean showGrid = true;
	private static boolean snapToGrid = true;
	private static boolean showRulers = true;
	private static boolean showThumbnails = true;
	private static boolean smoothScrolling = true;
	private static boolean autoZoom = true;
	private static boolean showAnnotations = true;
	private static boolean showForms = true;
	private static boolean showBookmarks = true;
	private static boolean showStatusBar = true;
	private static boolean showToolbar = true;
	private static boolean colorButtonVisible = true;
	private static boolean fillColorVisible = true;
	private static boolean textColorVisible = true;
	private static boolean lineWidthVisible = true;
	private static boolean transparencyVisible = true;
	private static boolean fontVisible = true;
	private static boolean fontSizeVisible = true;
	private static boolean boldVisible = true;
	private static boolean italicVisible = true;
	private static boolean underlineVisible = true;
	private static boolean strikethroughVisible = true;
	private static boolean alignmentVisible = true;

	public static boolean isAntialiasText()
	{
		return antialiasText;
	}

	public static void setAntialiasText(boolean antialiasText)
	{
		FeatureFlags.antialiasText = antialiasText;
	}

	public static boolean isShowGrid()
	{
		return showGrid;
	}

	public static void setShowGrid(boolean showGrid)
	{
		FeatureFlags.showGrid = showGrid;
	}

	public static boolean isSnapToGrid()
	{
		return snapToGrid;
	}

	public static void setSnapToGrid(boolean snapToGrid)
	{
		FeatureFlags.snapToGrid = snapToGrid;
	}

	public static boolean isShowRulers()
	{
		return showRulers;
	}

	public static void setShowRulers(boolean showRulers)
	{
		FeatureFlags.showRulers = showRulers;
	}

	public static boolean isShowThumbnails()
	{
		return showThumbnails;
	}

	public static void setShowThumbnails(boolean showThumbnails)
	{
		FeatureFlags.showThumbnails = showThumbnails;
	}

	public static boolean isSmoothScrolling()
	{
		return smoothScrolling;
	}

	public static void setSmoothScrolling(boolean smoothScrolling)
	{
		FeatureFlags.smoothScrolling = smoothScrolling;
	}

	public static boolean isAutoZoom()
	{
		return autoZoom;
	}

	public static void setAutoZoom(boolean autoZoom)
	{
		FeatureFlags.autoZoom = autoZoom;
	}

	public static boolean isShowAnnotations()
	{
		return showAnnotations;
	}

	public static void setShowAnnotations(boolean showAnnotations)
	{
		FeatureFlags.showAnnotations = showAnnotations;
	}

	public static boolean isShowForms()
	{
		return showForms;
	}

	public static void setShowForms(boolean showForms)
	{
		FeatureFlags.showForms = showForms;
	}

	public static boolean isShowBookmarks()
	{
		return showBookmarks;
	}

	public static void setShowBookmarks(boolean showBookmarks)
	{
		FeatureFlags.showBookmarks = showBookmarks;
	}

	public static boolean isShowStatusBar()
	{
		return showStatusBar;
	}

	public static void setShowStatusBar(boolean showStatusBar)
	{
		FeatureFlags.showStatusBar = showStatusBar;
	}

	public static boolean isShowToolbar()
	{
		return showToolbar;
	}

	public static void setShowToolbar(boolean showToolbar)
	{
		FeatureFlags.showToolbar = showToolbar;
	}

	/**
	 * Whether the ColorButton control of the annotation properties tool bars is shown.
	 */
	public static boolean isColorButtonVisible()
	{
		return colorButtonVisible;
	}

	public static void setColorButtonVisible(boolean visible)
	{
		FeatureFlags.colorButtonVisible = visible;
	}

	/**
	 * Whether the FillColor control of the annotation properties tool bars is shown.
	 */
	public static boolean isFillColorVisible()
	{
		return fillColorVisible;
	}

	public static void setFillColorVisible(boolean visible)
	{
		FeatureFlags.fillColorVisible = visible;
	}

	/**
	 * Whether the TextColor control of the annotation properties tool bars is shown.
	 */
	public static boolean isTextColorVisible()
	{
		return textColorVisible;
	}

	public static void setTextColorVisible(boolean visible)
	{
		FeatureFlags.textColorVisible = visible;
	}

	/**
	 * Whether the LineWidth control of the annotation properties tool bars is shown.
	 */
	public static boolean isLineWidthVisible()
	{
		return lineWidthVisible;
	}

	public static void setLineWidthVisible(boolean visible)
	{
		FeatureFlags.lineWidthVisible = visible;
	}

	/**
	 * Whether the Transparency control of the annotation properties tool bars is shown.
	 */
	public static boolean isTransparencyVisible()
	{
		return transparencyVisible;
	}

	public static void setTransparencyVisible(boolean visible)
	{
		FeatureFlags.transparencyVisible = visible;
	}

	/**
	 * Whether the Font control of the annotation properties tool bars is shown.
	 */
	public static boolean isFontVisible()
	{
		return fontVisible;
	}

	public static void setFontVisible(boolean visible)
	{
		FeatureFlags.fontVisible = visible;
	}

	/**
	 * Whether the FontSize control of the annotation properties tool bars is shown.
	 */
	public static boolean isFontSizeVisible()
	{
		return fontSizeVisible;
	}

	public static void setFontSizeVisible(boolean visible)
	{
		FeatureFlags.fontSizeVisible = visible;
	}

	/**
	 * Whether the Bold control of the annotation properties tool bars is shown.
	 */
	public static boolean isBoldVisible()
	{
		return boldVisible;
	}

	public static void setBoldVisible(boolean visible)
	{
		FeatureFlags.boldVisible = visible;
	}

	/**
	 * Whether the Italic control of the annotation properties tool bars is shown.
	 */
	public static boolean isItalicVisible()
	{
		return italicVisible;
	}

	public static void setItalicVisible(boolean visible)
	{
		FeatureFlags.italicVisible = visible;
	}

	/**
	 * Whether the Underline control of the annotation properties tool bars is shown.
	 */
	public static boolean isUnderlineVisible()
	{
		return underlineVisible;
	}

	public static void setUnderlineVisible(boolean visible)
	{
		FeatureFlags.underlineVisible = visible;
	}

	/**
	 * Whether the Strikethrough control of the annotation properties tool bars is shown.
	 */
	public static boolean isStrikethroughVisible()
	{
		return strikethroughVisible;
	}

	public static void setStrikethroughVisible(boolean visible)
	{
		FeatureFlags.strikethroughVisible = visible;
	}

	/**
	 * Whether the Alignment control of the annotation properties tool bars is shown.
	 */
	public static boolean isAlignmentVisible()
	{
		return alignmentVisible;
	}

	public static void setAlignmentVisible(boolean visible)
	{
		FeatureFlags.alignmentVisible = visible;
	}
}

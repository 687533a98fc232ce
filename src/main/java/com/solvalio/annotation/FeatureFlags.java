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
}

/*
 * Static wrappers that each forward one call to a PdfViewerPanel, so callers pass the panel as an
 * argument. They hold no state. Apart from hasSelection, none checks for a null panel, and calling
 * one with null throws NullPointerException.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.ui.ZoomTool;
import com.solvalio.viewer.layout.AbstractPageLayout;

/**
 * Static helpers that forward to methods of PdfViewerPanel.
 * 
 */
public class ViewerActions
{
	public static void initViewer(int iViewer)
	{
		PdfViewerPanel.initViewer(iViewer);
	}

	public static AbstractPageLayout getLayout(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.getPageLayout();
	}

	public static void closeDocument(PdfViewerPanel aViewerPanel)
	{
		aViewerPanel.closeDocument();
	}

	public static void setValue(PdfViewerPanel aViewerPanel, String aValue)
	{
		// Passes null as setValue's first argument, so only the string is forwarded.
		aViewerPanel.setValue(null, aValue);
	}

	public static void setFlag(PdfViewerPanel aViewerPanel, boolean aFlag)
	{
		aViewerPanel.setFlag(aFlag);
	}

	public static void setIndex(PdfViewerPanel aViewerPanel, int iIndex)
	{
		aViewerPanel.setIndex(iIndex);
	}

	public static boolean isReady(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.isReady();
	}

	/**
	 * The device scale of the screen the viewer is on (1.0, or 2.0 on a HiDPI screen).
	 */
	public static double getScale(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.getDeviceScale();
	}

	public static ZoomTool getDocument(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.getZoomTool();
	}

	public static void copyState(PdfViewerPanel source, PdfViewerPanel dest)
	{
		// The parameters run source then dest, but the call is made on dest, with source as its
		// argument.
		dest.copyState(source);
	}

	public static void finish(PdfViewerPanel aViewerPanel)
	{
		aViewerPanel.finish();
	}

	public static void refresh(PdfViewerPanel aViewerPanel)
	{
		aViewerPanel.refresh();
	}

	public static String getTitle(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.getTitle();
	}

	public static void advance(PdfViewerPanel aViewerPanel)
	{
		aViewerPanel.advance();
	}

	public static boolean hasSelection(PdfViewerPanel aViewerPanel)
	{
		// The only wrapper that accepts a null panel; it reports no selection in that case.
		if (aViewerPanel == null)
			return false;
		return aViewerPanel.hasSelection();
	}

	public static double getZoomFactor(PdfViewerPanel aViewerPanel, int iDPI)
	{
		// Changes the panel's zoom as a side effect: it sets the zoom from iDPI, then reads the
		// zoom of page index 0 from the panel's current page layout.
		aViewerPanel.setZoom(iDPI, true);
		return aViewerPanel.getPageLayout().getPageZoom(aViewerPanel, 0);
	}

	/**
	 * Name of the drawing tool that the Escape key does not detach, or null.
	 */
	public static String getEscapeExemptToolName(PdfViewerPanel aViewerPanel)
	{
		return aViewerPanel.getEscapeExemptToolName();
	}
}

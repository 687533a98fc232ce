/*
 * Forwards icon-size and cursor requests to IconSizes under several method names, so callers of
 * any of those names get the same scaling. One-argument methods scale by screen resolution, while
 * the variants that take a component or viewer scale for that viewer's view instead.
 */
package com.solvalio.pdf.io;

import com.solvalio.rb.icons.ScalableIcon;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

/**
 * Icon sizes scaled for the screen; other names of the IconSizes helpers.
 */
public class IconLoader {

	/** Space kept around an icon in a button. */
	public static final int ICON_MARGIN = IconSizes.MARGIN;

	/**
	 * Only static forwards live here, so no instances are made.
	 */
	private IconLoader() {
	}

	/**
	 * Every one-argument method down to adjustIconSize returns IconSizes.scaleByResolution(size)
	 * unchanged.
	 */
	public static int iconSize(int size) { return IconSizes.scaleByResolution(size); }
	public static int getIconSize(int size) { return IconSizes.scaleByResolution(size); }
	public static int load(int size) { return IconSizes.scaleByResolution(size); }
	public static int loadIcon(int size) { return IconSizes.scaleByResolution(size); }
	public static int scale(int size) { return IconSizes.scaleByResolution(size); }
	public static int scaleByResolution(int size) { return IconSizes.scaleByResolution(size); }
	public static int scaleIconSize(int size) { return IconSizes.scaleByResolution(size); }
	public static int scaledIconSize(int size) { return IconSizes.scaleByResolution(size); }
	public static int getScaledSize(int size) { return IconSizes.scaleByResolution(size); }
	public static int adjustIconSize(int size) { return IconSizes.scaleByResolution(size); }

	/** The size scaled for the viewer holding the component (for the screen if there is none). */
	public static int loadIcon(int size, Component component) {
		// A PdfViewerPanel counts as its own viewer; any other component is searched upward for an
		// enclosing one, giving null outside a viewer.
		PdfViewerPanel viewer = component instanceof PdfViewerPanel ? (PdfViewerPanel) component
				: (PdfViewerPanel) javax.swing.SwingUtilities.getAncestorOfClass(PdfViewerPanel.class, component);
		return viewer != null ? IconSizes.scaleForView(size, viewer) : IconSizes.scaleByResolution(size);
	}

	/**
	 * Unlike loadIcon(int, Component), these take the viewer directly and never fall back to
	 * screen scaling.
	 */
	public static int getScaledSize(int size, PdfViewerPanel viewer) { return IconSizes.scaleForView(size, viewer); }
	public static int scale(int size, PdfViewerPanel viewer) { return IconSizes.scaleForView(size, viewer); }

	public static Cursor createCursor(ScalableIcon icon, Point hotspot) {
		return IconSizes.createCursor(icon, hotspot);
	}
}

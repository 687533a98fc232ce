package com.solvalio.pdf.actions;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.Messages;

/**
 * Represents the GoTo PDF action. A GoTo action contains a reference to a page
 * and a method to visit that page.
 * 
 */
public class GotoAction extends Action2 {
	public static String DESCRIPTION = Messages.INSTANCE.getString("Gotoapageinthisdocument"); //$NON-NLS-1$
	private IPDFPage page; // Page where to visit
	private int left = 0; // Left location were to visit
	private int top = 0; // Top location were to visit
	/**
	 * A zoom of 0 or less means ZOOM_NO_CHANGE; see setZoom.
	 */
	private double zoom = 0;
	private String destination = null;

	public static final int ZOOM_NO_CHANGE = 0;
	public static final int ZOOM_FIT_PAGE = 1;
	public static final int ZOOM_FIT_WIDTH = 2;
	public static final int ZOOM_FIT_HEIGHT = 3;
	public static final int ZOOM_CUSTOM = 4;

	private int zoomType = ZOOM_NO_CHANGE;

	/**
	 * Constructs a new GoTo action that links to the given page.
	 */
	public GotoAction(IPDFPage page) {
		this.page = page;
	}

	/**
	 * zoomType is derived from zoom through setZoom, not passed in directly.
	 */
	public GotoAction(IPDFPage page, int left, int top, double zoom) {
		this.page = page;
		this.left = left;
		this.top = top;
		setZoom(zoom);
	}

	/**
	 * Constructs a new GoTo action to the given page with a zoom type.
	 */
	public GotoAction(IPDFPage page, int zoomType) {
		this.page = page;
		this.zoomType = zoomType;
	}

	/**
	 * Constructs a new GoTo action with a specified destination.
	 */
	public GotoAction(String destination) {
		this.destination = destination;
	}

	/**
	 * Gets the page to visit.
	 */
	public IPDFPage getPage() {
		return page;
	}

	/**
	 * Return type of the action.
	 */
	@Override
	public String getType() {
		return "GoTo"; //$NON-NLS-1$
	}

	/**
	 * Return a description of the goto
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns a string representation of the goto action
	 */
	@Override
	public String toString() {
		String val = null;
		if (destination != null) {
			val = Messages.INSTANCE.getString("Gotopage") + "-" + Messages.INSTANCE.getString("Destination") + ": " + destination; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		} else {
			// Needs a non-null page whenever destination is null; the constructor with a
			// destination leaves page null.
			int pgIndex = page.getPageIndex();
			// A negative index shows no page number; otherwise the 0-based index is shown from 1,
			// so index 0 prints as page 1.
			if (pgIndex >= 0)
				val = Messages.INSTANCE.getString("Gotopage") + " " + (pgIndex + 1) + ", Zoom: "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else
				val = "Zoom: "; //$NON-NLS-1$

			switch (zoomType) {
			case ZOOM_NO_CHANGE:
				val += Messages.INSTANCE.getString("ZoomNoChange"); //$NON-NLS-1$
				break;
			case ZOOM_FIT_PAGE:
				val += Messages.INSTANCE.getString("ZoomFitPage"); //$NON-NLS-1$
				break;
			case ZOOM_FIT_WIDTH:
				val += Messages.INSTANCE.getString("ZoomFitWidth"); //$NON-NLS-1$
				break;
			case ZOOM_FIT_HEIGHT:
				val += Messages.INSTANCE.getString("ZoomFitHeight"); //$NON-NLS-1$
				break;
			// A zoom type outside 0 to 4 adds nothing after "Zoom: ".
			case ZOOM_CUSTOM:
				val += Messages.INSTANCE.getString("ZoomCustom"); //$NON-NLS-1$
				break;
			}

			// The factor is truncated to a percent, for example 1.257 gives 125.
			if (zoomType == ZOOM_CUSTOM)
				val += ", Percent: " + Integer.toString((int) (zoom * 100)); //$NON-NLS-1$
		}

		return val;
	}

	/**
	 * @return the left
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * @param left
	 *            the left to set
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * @return the top
	 */
	public int getTop() {
		return top;
	}

	/**
	 * @param top
	 *            the top to set
	 */
	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * @return the zoom
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * @param zoom
	 *            the zoom to set
	 */
	public void setZoom(double zoom) {
		// Setting zoom overrides any zoomType set before; a later setZoomType can set a type that
		// no longer matches zoom.
		this.zoom = zoom;
		if (this.zoom <= 0)
			this.zoomType = ZOOM_NO_CHANGE;
		else
			this.zoomType = ZOOM_CUSTOM;
	}

	/**
	 * @return the zoomType
	 */
	/** Same as getZoomType(): one of the ZOOM_ constants. */
	public int getZoomMode() {
		return getZoomType();
	}

	public int getZoomType() {
		return zoomType;
	}

	/**
	 * @param zoomType
	 *            the zoomType to set
	 */
	public void setZoomType(int zoomType) {
		this.zoomType = zoomType;
	}

	/**
	 * @param destination
	 *            the destination to set
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/** Other names of getDestination and setZoomType. */
	public String getDestinationName() {
		return destination;
	}

	public void setFitType(int zoomType) {
		setZoomType(zoomType);
	}

	/** Same as getZoomType(); the getter of setFitType. */
	public int getFitType() {
		return getZoomType();
	}

	/** Same as getZoom(). */
	public double getScale() {
		return getZoom();
	}
}

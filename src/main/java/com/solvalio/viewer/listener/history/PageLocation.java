/*
 * Holds one viewer position: page index, x and y offsets, scale, zoom and a location page, with a
 * text form that lists all six values.
 */
package com.solvalio.viewer.listener.history;

public class PageLocation {
	/**
	 * pageIndex, x and y are package-private so EditableViewState can overwrite them and
	 * ViewHistory can compare them directly; the other fields stay fixed once built.
	 */
	int pageIndex;
	private int locationPage;
	int x;
	int y;
	private double scale;
	private int zoom;

	public PageLocation(int pageIndex, int x, int y, double scale, int zoom, int destinationPage) {
		this.pageIndex = pageIndex;
		this.locationPage = destinationPage;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.zoom = zoom;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public double getScale() {
		return scale;
	}

	public int getZoom() {
		return zoom;
	}
	public int getLocationPage() {
		return locationPage;
	}

	@Override
	public String toString() {
		return "Location" + describe();
	}

	/**
	 * @return Build common toString for this class
	 */
	protected String describe(){
		return " - page index[" + pageIndex + "]:location page["+ locationPage +"]:x[" + x + "]:y[" + y + "]:scale[" + scale + "]zoom[" + zoom + "]";
	}

}

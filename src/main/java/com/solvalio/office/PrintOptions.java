package com.solvalio.office;

/**
 * How the pages of a converted document are fitted on the paper when printed.
 */
public class PrintOptions {

	private boolean autoRotate;
	private boolean shrinkToMargins;
	private boolean expandToMargins;
	private boolean centerInPage;

	public PrintOptions() {
		// By default a page is rotated, shrunk and centered, but a smaller page is not enlarged.
		this(true, true, false, true);
	}

	/**
	 * The arguments follow the order of the fields: rotate, shrink, expand, center.
	 */
	public PrintOptions(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		this.autoRotate = autoRotate;
		this.shrinkToMargins = shrinkToMargins;
		this.expandToMargins = expandToMargins;
		this.centerInPage = centerInPage;
	}

	/**
	 * Whether a page is turned when its orientation differs from the paper's.
	 */
	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	/**
	 * Whether a page larger than the printable area is scaled down to it.
	 */
	public boolean isShrinkToMargins() {
		return shrinkToMargins;
	}

	public void setShrinkToMargins(boolean shrinkToMargins) {
		this.shrinkToMargins = shrinkToMargins;
	}

	/**
	 * Whether a page smaller than the printable area is scaled up to it.
	 */
	public boolean isExpandToMargins() {
		return expandToMargins;
	}

	public void setExpandToMargins(boolean expandToMargins) {
		this.expandToMargins = expandToMargins;
	}

	public boolean isCenterInPage() {
		return centerInPage;
	}

	public void setCenterInPage(boolean centerInPage) {
		this.centerInPage = centerInPage;
	}
}

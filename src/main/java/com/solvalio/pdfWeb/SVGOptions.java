package com.solvalio.pdfWeb;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Options for the conversion of PDF pages to SVG / HTML5.
 * <p>
 * Extra options are free-form name / value pairs read by the writers ("Readable", "TextCombining",
 * "ImageByReference", "FileNameBase", "ImageDir", "FontsByReference", "FontDir", "maxX", "maxY",
 * "TextFidelity", "OutputHiddenText"). An extra option that was never set reads as an empty string,
 * never as null, so the writers can test it without a null check.
 */
public class SVGOptions {

	/**
	 * How the outer SVG element is sized.
	 */
	public enum ZoomMode {
		/** Width and height in points, the page's own size. */
		ActualSize,
		/** Width and height both 100% of the container. */
		FitPage,
		/** Width 100% of the container, height following the page's aspect ratio. */
		FitWidth
	}

	/**
	 * Which fonts go into the output.
	 */
	public enum FontPlan {
		/** Text is drawn with the viewer's own fonts; no font data is written. */
		NoFonts,
		/** Only the glyphs that are used are written. */
		EmbedSubset
	}

	/**
	 * The format in which embedded fonts are written.
	 */
	public enum FontFormat {
		SVG, WOFF1, TrueType
	}

	private boolean jpegCompression = false;
	/**
	 * Read together with jpegCompression. The default is 0.8 on the 0 to 1 scale.
	 */
	private double jpegQuality = 0.8;
	private boolean pageBorder = false;
	private boolean displayAnnotations = true;
	private boolean displayFields = true;
	/**
	 * null, the default, displays every annotation type. The same holds for field types below.
	 */
	private Vector displayAnnotationTypes = null;
	private Vector displayFieldTypes = null;
	/**
	 * On by default.
	 */
	private boolean enforceExtractPermission = true;
	private boolean renderSignatureVerify = false;
	private boolean disableGoToPageLinks = false;
	/**
	 * In output units; a stroke thinner than this is widened, so that hairlines (width 0 in PDF)
	 * stay visible in SVG, where a width of 0 draws nothing.
	 */
	private float minStrokeWidth = 0.5f;
	/**
	 * Defaults: sized in points at the page's own size, used glyphs embedded, and WOFF1 as the
	 * font format.
	 */
	private ZoomMode zoomMode = ZoomMode.ActualSize;
	private FontPlan fontPlan = FontPlan.EmbedSubset;
	private FontFormat fontFormat = FontFormat.WOFF1;
	/**
	 * Holds no null values, because setExtraOption removes the name instead of storing null.
	 */
	private final Map<String, String> extraOptions = new HashMap<String, String>();

	public boolean getJPEGCompression() {
		return jpegCompression;
	}

	/**
	 * When true, images are written as JPEG at {@link #getJPEGQuality()}, otherwise as PNG.
	 */
	public void setJPEGCompression(boolean jpegCompression) {
		this.jpegCompression = jpegCompression;
	}

	public double getJPEGQuality() {
		return jpegQuality;
	}

	/**
	 * @param jpegQuality from 0 (smallest) to 1 (best)
	 */
	public void setJPEGQuality(double jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public boolean getPageBorder() {
		return pageBorder;
	}

	public void setPageBorder(boolean pageBorder) {
		this.pageBorder = pageBorder;
	}

	public boolean getDisplayAnnotations() {
		return displayAnnotations;
	}

	public void setDisplayAnnotations(boolean displayAnnotations) {
		this.displayAnnotations = displayAnnotations;
	}

	public boolean getDisplayFields() {
		return displayFields;
	}

	public void setDisplayFields(boolean displayFields) {
		this.displayFields = displayFields;
	}

	/**
	 * @return the annotation subtype names to display, or null to display all
	 */
	public Vector getDisplayAnnotationTypes() {
		return displayAnnotationTypes;
	}

	public void setDisplayAnnotationTypes(Vector displayAnnotationTypes) {
		this.displayAnnotationTypes = displayAnnotationTypes;
	}

	/**
	 * @return the field types to display, or null to display all
	 */
	public Vector getDisplayFieldTypes() {
		return displayFieldTypes;
	}

	public void setDisplayFieldTypes(Vector displayFieldTypes) {
		this.displayFieldTypes = displayFieldTypes;
	}

	public boolean isEnforceExtractPermission() {
		return enforceExtractPermission;
	}

	public void setEnforceExtractPermission(boolean enforceExtractPermission) {
		this.enforceExtractPermission = enforceExtractPermission;
	}

	public boolean isRenderSignatureVerify() {
		return renderSignatureVerify;
	}

	public void setRenderSignatureVerification(boolean renderSignatureVerify) {
		this.renderSignatureVerify = renderSignatureVerify;
	}

	public boolean isDisableGoToPageLinks() {
		return disableGoToPageLinks;
	}

	public void setDisableGoToPageLinks(boolean disableGoToPageLinks) {
		this.disableGoToPageLinks = disableGoToPageLinks;
	}

	public float getMinStrokeWidth() {
		return minStrokeWidth;
	}

	public void setMinStrokeWidth(float minStrokeWidth) {
		this.minStrokeWidth = minStrokeWidth;
	}

	public ZoomMode getZoomMode() {
		return zoomMode;
	}

	public void setZoomMode(ZoomMode zoomMode) {
		this.zoomMode = zoomMode;
	}

	public FontPlan getFontPlan() {
		return fontPlan;
	}

	public void setFontPlan(FontPlan fontPlan) {
		this.fontPlan = fontPlan;
	}

	public FontFormat getFontFormat() {
		return fontFormat;
	}

	public void setFontFormat(FontFormat fontFormat) {
		this.fontFormat = fontFormat;
	}

	/**
	 * @return the value set for the name, or an empty string if none was set
	 */
	public String getExtraOption(String name) {
		String value = extraOptions.get(name);
		// An unset name reads as "". An option set to "" cannot be told apart from one never set.
		return value == null ? "" : value;
	}

	/**
	 * Sets a free-form option; a null value removes it.
	 */
	public void setExtraOption(String name, String value) {
		// After a null value the name reads as "" again, like a name never set.
		if (value == null)
			extraOptions.remove(name);
		else
			extraOptions.put(name, value);
	}
}

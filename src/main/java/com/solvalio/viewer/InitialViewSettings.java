package com.solvalio.viewer;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

/**
 * Settings for the initial view of the viewer: page mode, page layout and magnification,
 * and whether each of them overrides the document's own setting.
 * The static fields hold the defaults that new instances start with.
 *
 */
public class InitialViewSettings
{

	/**
	 * Public key naming the attribute block written by toDictionaryString.
	 */
	public static final String initialViewKey = "InitialView"; //$NON-NLS-1$

	private static final String pageModeKey = "PageMode"; //$NON-NLS-1$
	private static final String pageLayoutKey = "PageLayout"; //$NON-NLS-1$
	private static final String magnificationKey = "Magnification"; //$NON-NLS-1$
	private static final String overridePageModeKey = "OverridePageMode"; //$NON-NLS-1$
	private static final String overridePageLayoutKey = "OverridePageLayout"; //$NON-NLS-1$
	private static final String overrideMagnificationKey = "OverrideMagnification"; //$NON-NLS-1$

	/**
	 * These static defaults are copied into each new instance by the constructor. Changing them
	 * later does not affect instances that already exist.
	 */
	private static String defaultPageMode = null; 
	private static String defaultPageLayout = null;
	private static String defaultMagnification = null;
	private static boolean defaultOverridePageMode = false;
	private static boolean defaultOverridePageLayout = false;
	private static boolean defaultOverrideMagnification = false;

	private String pageMode = null; 
	private String pageLayout = null;
	private String magnification = null;
	private boolean overridePageMode = false;
	private boolean overridePageLayout = false;
	private boolean overrideMagnification = false;
		
	/**
	 * Create InitialViewSettings and set the values to the defaults which are stored in the static fields 
	 */
	InitialViewSettings()
	{
		this.pageMode = defaultPageMode;	
		this.pageLayout = defaultPageLayout;
		this.magnification = defaultMagnification;
		this.overridePageMode = defaultOverridePageMode;
		this.overridePageLayout = defaultOverridePageLayout;
		this.overrideMagnification = defaultOverrideMagnification;
	}

	/**
	 * 
	 * @return the default page mode
	 */
	public static String getDefaultPageMode() {
		return defaultPageMode;
	}

	/**
	 * Accepts only UseNone, UseThumbs, UseOutlines, UseAttachments, or null/empty. Null or empty
	 * clears the default, and any other value throws IllegalArgumentException.
	 */
	public static void setDefaultPageMode(String defaultPageMode) {
		if (StringUtil.isEqual("UseNone", defaultPageMode) || StringUtil.isEqual("UseThumbs", defaultPageMode)//$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isEqual("UseOutlines", defaultPageMode) || StringUtil.isEqual("UseAttachments", defaultPageMode) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isNullOrEmpty((Object) defaultPageMode)){
			InitialViewSettings.defaultPageMode = defaultPageMode;
		}
		else
			throw new IllegalArgumentException("Invalid value: " + defaultPageMode); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return the default page layout
	 */
	public static String getDefaultPageLayout() {
		return defaultPageLayout;
	}

	/**
	 * Accepts only the six one-column, single-page and two-column or two-page left/right names, or
	 * null/empty. Any other value throws.
	 */
	public static void setDefaultPageLayout(String defaultPageLayout) {
		if (	StringUtil.isEqual("OneColumn", defaultPageLayout) || StringUtil.isEqual("SinglePage", defaultPageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isEqual("TwoColumnLeft", defaultPageLayout) || StringUtil.isEqual("TwoPageLeft", defaultPageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isEqual("TwoColumnRight", defaultPageLayout) || StringUtil.isEqual("TwoPageRight", defaultPageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isNullOrEmpty((Object) defaultPageLayout)){
			InitialViewSettings.defaultPageLayout = defaultPageLayout;
		}
		else
			throw new IllegalArgumentException("Invalid value: " + defaultPageLayout); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return the default magnification
	 */
	public static String getDefaultMagnification() {
		return defaultMagnification;
	}

	/**
	 * Accepts FitH, Fit, FitActual, null/empty, or a number of at least 10, so "10" and "150.5"
	 * pass but "9.9" fails. Text that is not a number fails to parse, and that failure is rethrown
	 * as IllegalArgumentException with the cause attached.
	 */
	public static void setDefaultMagnification(String defaultMagnification) {
		try {
			if (StringUtil.isEqual("FitH", defaultMagnification) 	//$NON-NLS-1$
					|| StringUtil.isEqual("Fit", defaultMagnification) || StringUtil.isEqual("FitActual", defaultMagnification) //$NON-NLS-1$ //$NON-NLS-2$ 
					|| StringUtil.isNullOrEmpty((Object) defaultMagnification)
					|| Double.valueOf(defaultMagnification) >= 10){
				InitialViewSettings.defaultMagnification = defaultMagnification;
			} else
				throw new IllegalArgumentException("Invalid value: " + defaultMagnification); //$NON-NLS-1$
			
		} catch (Exception e) {
			// This catch also wraps the IllegalArgumentException thrown just above, so callers
			// always get IllegalArgumentException whatever the cause.
			throw new IllegalArgumentException("Invalid value: " + defaultMagnification,e); //$NON-NLS-1$
		}
	}
	
	/**
	 * 
	 * @return true if the default page mode overrides the document's settings. 
	 */
	public static boolean isDefaultOverridePageMode() {
		return defaultOverridePageMode;
	}

	/**
	 * 
	 * @param defaultOverridePageMode true if the default page mode overrides the document's settings. 
	 */
	public static void setDefaultOverridePageMode(boolean defaultOverridePageMode) {
		InitialViewSettings.defaultOverridePageMode = defaultOverridePageMode;
	}

	/**
	 * 
	 * @return true if the default page layout overrides the document's settings. 
	 */
	public static boolean isDefaultOverridePageLayout() {
		return defaultOverridePageLayout;
	}

	/**
	 * 
	 * @param defaultOverridePageLayout true if the default page layout overrides the document's settings. 
	 */
	public static void setDefaultOverridePageLayout(boolean defaultOverridePageLayout) {
		InitialViewSettings.defaultOverridePageLayout = defaultOverridePageLayout;
	}

	/**
	 * 
	 * @return true if the default magnification overrides the document's settings. 
	 */
	public static boolean isDefaultOverrideMagnification() {
		return defaultOverrideMagnification;
	}

	/**
	 * 
	 * @param defaultOverrideMagnification true if the default magnification overrides the document's settings.
	 */
	public static void setDefaultOverrideMagnification(boolean defaultOverrideMagnification) {
		InitialViewSettings.defaultOverrideMagnification = defaultOverrideMagnification;
	}
	
	/**
	 * 
	 * @return the page mode
	 */
	public String getPageMode(){
		return this.pageMode;
	}
	
	/**
	 * The same allowed values as setDefaultPageMode, applied to this instance only.
	 */
	public void setPageMode(String pageMode){
		if (StringUtil.isEqual("UseNone", pageMode) || StringUtil.isEqual("UseThumbs", pageMode) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isEqual("UseOutlines", pageMode) || StringUtil.isEqual("UseAttachments", pageMode) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isNullOrEmpty((Object) pageMode)){
			this.pageMode = pageMode;
		} else
			throw new IllegalArgumentException("Invalid value: " + pageMode); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return the page layout
	 */
	public String getPageLayout(){
		return pageLayout;
	}
	
	/**
	 * The same allowed values as setDefaultPageLayout, applied to this instance only.
	 */
	public void setPageLayout(String pageLayout){
		if (	StringUtil.isEqual("OneColumn", pageLayout) || StringUtil.isEqual("SinglePage", pageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
			|| StringUtil.isEqual("TwoColumnLeft", pageLayout) || StringUtil.isEqual("TwoPageLeft", pageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
			|| StringUtil.isEqual("TwoColumnRight", pageLayout) || StringUtil.isEqual("TwoPageRight", pageLayout) //$NON-NLS-1$ //$NON-NLS-2$ 
			|| StringUtil.isNullOrEmpty((Object) pageLayout)){
			this.pageLayout = pageLayout;
		} else
			throw new IllegalArgumentException("Invalid value: " + pageLayout); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return the magnification
	 */
	public String getMagnification(){
		return magnification;
	}
	
	/**
	 * The same rule as setDefaultMagnification: a named fit mode, null/empty, or a number of at
	 * least 10.
	 */
	public void setMagnification(String magnification){
		try {
			if (StringUtil.isEqual("FitH", magnification) 	//$NON-NLS-1$
				|| StringUtil.isEqual("Fit", magnification) || StringUtil.isEqual("FitActual", magnification) //$NON-NLS-1$ //$NON-NLS-2$ 
				|| StringUtil.isNullOrEmpty((Object) magnification)
				|| Double.valueOf(magnification) >= 10){
				this.magnification = magnification;
			} else
				throw new IllegalArgumentException("Invalid value: " + magnification); //$NON-NLS-1$
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid value: " + magnification,e); //$NON-NLS-1$
		}
	}
	
	/**
	 * 
	 * @return true if the pageMode overrides the document's settings. 
	 */
	public boolean isOverridePageMode() {
		return overridePageMode;
	}

	/**
	 * 
	 * @param overridePageMode true if the pageMode overrides the document's settings. 
	 */
	public void setOverridePageMode(boolean overridePageMode) {
		this.overridePageMode = overridePageMode;
	}

	/**
	 * 
	 * @return true if the page layout overrides the document's settings. 
	 */
	public boolean isOverridePageLayout() {
		return overridePageLayout;
	}

	/**
	 * 
	 * @param overridePageLayout true if the page layout overrides the document's settings. 
	 */
	public void setOverridePageLayout(boolean overridePageLayout) {
		this.overridePageLayout = overridePageLayout;
	}

	/**
	 * 
	 * @return true if the magnification overrides the document's settings. 
	 */
	public boolean isOverrideMagnification() {
		return overrideMagnification;
	}

	/**
	 * 
	 * @param overrideMagnification true if the magnification overrides the document's settings. 
	 */
	public void setOverrideMagnification(boolean overrideMagnification) {
		this.overrideMagnification = overrideMagnification;
	}
	
	/**
	 * Writes the default settings as an attribute string.
	 */
	public static String toDictionaryString()
	{
		// Only the static defaults are written here, never the values of any instance.
		Attributes2 attributes = new Attributes2(initialViewKey);

		attributes.put(pageModeKey, defaultPageMode);
		attributes.put(pageLayoutKey, defaultPageLayout);
		attributes.put(magnificationKey, defaultMagnification);
		attributes.put(overridePageModeKey, Boolean.toString(defaultOverridePageMode));
		attributes.put(overridePageLayoutKey, Boolean.toString(defaultOverridePageLayout));
		attributes.put(overrideMagnificationKey, Boolean.toString(defaultOverrideMagnification));

		return attributes.toString();
	}

	/**
	 * Reads the default settings from an attribute string.
	 */
	public static void load(String strDefaults)
	{
		// Keys missing from strDefaults keep their current default. The load step skips the
		// setters' checks, so values it reads are not validated.
		Attributes2 attributes = new Attributes2();
		attributes.parse(strDefaults);

		defaultPageMode = attributes.getString(pageModeKey, defaultPageMode);
		defaultPageLayout = attributes.getString(pageLayoutKey, defaultPageLayout);
		defaultMagnification = attributes.getString(magnificationKey, defaultMagnification);
		defaultOverridePageMode = StringUtil.parseBoolean(attributes.getString(overridePageModeKey), defaultOverridePageMode);
		defaultOverridePageLayout = StringUtil.parseBoolean(attributes.getString(overridePageLayoutKey), defaultOverridePageLayout);
		defaultOverrideMagnification = StringUtil.parseBoolean(attributes.getString(overrideMagnificationKey), defaultOverrideMagnification);

	}

}

/*
 * Holds the viewer's icon preferences as static state shared by the whole process: four size
 * strings, two icon toggles and a monochrome flag. Callers use the getters, and change values
 * through setters that ignore size values they cannot accept. serialize writes all seven values
 * under fixed keys into an Attributes2 string, and load parses such a string back through the same
 * setters. A key missing from the string keeps the value already held. Setting monochrome also
 * pushes a color or monochrome theme to BaseIcon.
 */
package com.solvalio.viewer;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.BaseIcon;

public class IconSettings {
	/**
	 * Passed as the name to Attributes2 when serializing.
	 */
	public static final String SETTINGS_NAME = "IconSettings"; //$NON-NLS-1$
	
	/**
	 * serialize writes under these keys and load reads under them. Renaming one makes strings
	 * saved earlier fall back to the current value for that setting.
	 */
	private static final String STANDARD_SIZE_KEY = "StandardSize"; //$NON-NLS-1$
	private static final String TOUCH_SIZE_KEY = "TouchSize"; //$NON-NLS-1$
	private static final String STANDARD_COMMENT_TREE_SIZE_KEY = "StandardCommentTreeSize"; //$NON-NLS-1$
	private static final String TOUCH_COMMENT_TREE_SIZE_KEY = "TouchCommentTreeSize"; //$NON-NLS-1$
	private static final String TOUCH_PAGE_ICONS_KEY = "TouchPageIcons"; //$NON-NLS-1$
	private static final String TAB_BUTTONS_ICONS_KEY = "TabButtonsIcons"; //$NON-NLS-1$
	private static final String MONOCHROME_KEY = "Monochrome"; //$NON-NLS-1$
	 
	/**
	 * Sizes in the widthxheight form that the size setters accept as given.
	 */
	public static final String SIZE_16X16 = "16x16"; //$NON-NLS-1$
	public static final String SIZE_24X24 = "24x24"; //$NON-NLS-1$
	public static final String SIZE_32X32 = "32x32"; //$NON-NLS-1$
	public static final String SIZE_48X48 = "48x48"; //$NON-NLS-1$
	
	/**
	 * Static fields start in source order, so touchSize must stay below standardSize, which it
	 * reads. Moving it above would make it read null.
	 */
	private static String standardSize = IconSizes.currentIconSize();
	private static String touchSize = IconSizes.nextSizeString(standardSize);
	
	private static String standardCommentTreeSize = IconSizes.currentIconSize();
	/**
	 * Based on standardSize, not standardCommentTreeSize; both start from
	 * IconSizes.currentIconSize(), so at startup they are equal.
	 */
	private static String touchCommentTreeSize = IconSizes.nextSizeString(standardSize);
	
	private static boolean touchPageIcons = true;
	private static boolean tabButtonsIcons = true;
	
	private static boolean monochrome = false;
	
	/**
	 * The value is first passed to IconSizes.sizeNameToPixels. A non-null result is stored in its
	 * place. An empty value is ignored. Any other value is stored as given only if it contains "x"
	 * and IconSizes.parseSizeWidth gives a nonzero width. Rejected values leave the old size in
	 * place and raise no error. The other three size setters follow the same steps.
	 */
	public static void setStandardSize(String standardSize) {
		if (IconSizes.sizeNameToPixels(standardSize) != null) {
			IconSettings.standardSize = IconSizes.sizeNameToPixels(standardSize);
			return;
		}
		
		if (StringUtil.isEmpty((Object)standardSize)) {
			return;
		}
		
		// When not using the default key words, ensure this is a valid size. i.e.: widthxheight
		if (standardSize.contains("x") && IconSizes.parseSizeWidth(standardSize) != 0) { //$NON-NLS-1$
			IconSettings.standardSize = standardSize;
		}
	}
	
	public static String getStandardSize() {
		return standardSize;
	}
	
	/**
	 * Same steps as setStandardSize, applied to the touch size.
	 */
	public static void setTouchSize(String touchSize) {
		if (IconSizes.sizeNameToPixels(touchSize) != null) {
			IconSettings.touchSize = IconSizes.sizeNameToPixels(touchSize);
			return;
		}
		
		if (StringUtil.isEmpty((Object)touchSize)) {
			return;
		}
		
		// When not using the default key words, ensure this is a valid size. i.e.: widthxheight
		if (touchSize.contains("x") && IconSizes.parseSizeWidth(touchSize) != 0) { //$NON-NLS-1$
			IconSettings.touchSize = touchSize;
		}
	}
	
	public static String getTouchSize() {
		return touchSize;
	}
	
	/**
	 * Same steps as setStandardSize, applied to the standard comment tree size.
	 */
	public static void setStandardCommentTreeSize(String standardCommentTreeSize) {
		if (IconSizes.sizeNameToPixels(standardCommentTreeSize) != null) {
			IconSettings.standardCommentTreeSize = IconSizes.sizeNameToPixels(standardCommentTreeSize);
			return;
		}
		
		if (StringUtil.isEmpty((Object)standardCommentTreeSize)) {
			return;
		}
		
		// When not using the default key words, ensure this is a valid size. i.e.: widthxheight
		if (standardCommentTreeSize.contains("x") && IconSizes.parseSizeWidth(standardCommentTreeSize) != 0) { //$NON-NLS-1$
			IconSettings.standardCommentTreeSize = standardCommentTreeSize;
		}
	}
	
	public static String getStandardCommentTreeSize() {
		return standardCommentTreeSize;
	}
	
	/**
	 * Same steps as setStandardSize, applied to the touch comment tree size.
	 */
	public static void setTouchCommentTreeSize(String touchCommentTreeSize) {
		if (IconSizes.sizeNameToPixels(touchCommentTreeSize) != null) {
			IconSettings.touchCommentTreeSize = IconSizes.sizeNameToPixels(touchCommentTreeSize);
			return;
		}
		
		if (StringUtil.isEmpty((Object)touchCommentTreeSize)) {
			return;
		}
		
		// When not using the default key words, ensure this is a valid size. i.e.: widthxheight
		if (touchCommentTreeSize.contains("x") && IconSizes.parseSizeWidth(touchCommentTreeSize) != 0) { //$NON-NLS-1$
			IconSettings.touchCommentTreeSize = touchCommentTreeSize;
		}
	}
	
	public static String getTouchCommentTreeSize() {
		return touchCommentTreeSize;
	}
	
	public static void setTouchPageIcons(boolean touchPageIcons) {
		IconSettings.touchPageIcons = touchPageIcons;
	}
	
	public static boolean getTouchPageIcons() {
		return touchPageIcons;
	}
	
	public static void setTabButtonsIcons(boolean tabButtonsIcons) {
		IconSettings.tabButtonsIcons = tabButtonsIcons;
	}
	
	public static boolean getTabButtonsIcons() {
		return tabButtonsIcons;
	}
	
	/**
	 * Calls BaseIcon.applyTheme on every call, even when the value does not change, so icons are
	 * themed again each time load runs.
	 */
	public static void setMonochrome(boolean monochrome) {
		IconSettings.monochrome = monochrome;
		BaseIcon.applyTheme(BaseIcon.defaultColor, monochrome ? "Monochrome" : "Color"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static boolean getMonochrome() {
		return monochrome;
	}
	
	/**
	 * Writes all seven settings; the booleans are stored as "true" or "false". load reads the
	 * returned string.
	 */
	public static String serialize() {
		Attributes2 attr = new Attributes2(SETTINGS_NAME);
		
		attr.setAttribute(STANDARD_SIZE_KEY, standardSize);
		attr.setAttribute(TOUCH_SIZE_KEY, touchSize);

		attr.setAttribute(STANDARD_COMMENT_TREE_SIZE_KEY, standardCommentTreeSize);
		attr.setAttribute(TOUCH_COMMENT_TREE_SIZE_KEY, touchCommentTreeSize);
		
		attr.setAttribute(TOUCH_PAGE_ICONS_KEY, Boolean.toString(touchPageIcons));
		attr.setAttribute(TAB_BUTTONS_ICONS_KEY, Boolean.toString(tabButtonsIcons));
		
		attr.setAttribute(MONOCHROME_KEY, Boolean.toString(monochrome));
		
		return attr.toString();
	}

	/**
	 * Each size read uses the current value as its default, so an absent key passes the current
	 * value back through its setter, which keeps it. Present keys are checked by the setters, so a
	 * bad size in the string is dropped and the current one kept.
	 */
	public static void load(String str) {
		Attributes2 attr = new Attributes2();
		attr.parse(str);
		
		setStandardSize(attr.getString(STANDARD_SIZE_KEY, standardSize));
		setTouchSize(attr.getString(TOUCH_SIZE_KEY, touchSize));
		
		setStandardCommentTreeSize(attr.getString(STANDARD_COMMENT_TREE_SIZE_KEY, standardCommentTreeSize));
		setTouchCommentTreeSize(attr.getString(TOUCH_COMMENT_TREE_SIZE_KEY, touchCommentTreeSize));
		
		// The two toggles are assigned directly because they have no side effects. The current
		// value is the fallback given to StringUtil.toBoolean.
		touchPageIcons = StringUtil.toBoolean(attr.getString(TOUCH_PAGE_ICONS_KEY), touchPageIcons);
		tabButtonsIcons = StringUtil.toBoolean(attr.getString(TAB_BUTTONS_ICONS_KEY), tabButtonsIcons); 
		
		// Goes through the setter, unlike the toggles above, so the icon theme is applied again
		// after loading.
		setMonochrome(StringUtil.toBoolean(attr.getString(MONOCHROME_KEY), monochrome));
	}
}

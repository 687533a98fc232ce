/*
 * Attaches per-panel state to Swing components as client properties, so viewer code can hang
 * flags, models, listeners and options on a PdfViewerPanel or JComponent without adding fields to
 * it. All keys in the upper block except one are private Object instances; an Object compares by
 * identity, so those properties are reachable only through the static setter and getter pairs here
 * or through the getters that hand a key out. The readers differ in how they treat an absent
 * value: some return null, some count only Boolean.TRUE as true, and some count anything but
 * Boolean.FALSE as true. The named options further down use String keys built from one shared
 * prefix and resolve through a single private helper that applies a per-option default.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.annotation.FlagSetter;
import com.solvalio.pdf.ui.SelectionController;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rendering.watermark.PageRenderer;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 *  This class holds keys that will be used to put client properties to a particular PdfViewerPanel.
 */
public class ClientProperties {

	/** Individual Panel State*/
	private static final Object FLAG_KEY_G = new Object() ;
	/**
	 * Each key below is a distinct new Object(), so no two keys can collide, and no value stored
	 * by other code under a different key can be read by mistake.
	 */
	private static final Object FLAG_KEY_BB = new Object();
	private static final Object FLAG_KEY_M = new Object();
	private static final Object FLAG_KEY_R = new Object();
	private static final Object FLAG_KEY_S = new Object();
	private static final Object FLAG_KEY_Q = new Object();
	/**
	 * Holds the PageRenderer written by setPageRenderer; getModelO() with no argument hands out
	 * this key, and getModelO(panel) reads the value.
	 */
	private static final Object MODEL_KEY_O = new Object();
	private static final Object FLAG_KEY_W = new Object();
	/**
	 * Holds whatever installPdfPageN copied from the panel; getPdfPageKeyN reads it and
	 * clearPdfPageN empties it.
	 */
	private static final Object PAGE_KEY_N = new Object();
	private static final Object PAGE_KEY_Y = new Object();
	/**
	 * Holds the SelectionController written by setModelO and read back by getPageState and by
	 * getSelectionController.
	 */
	private static final Object PAGE_KEY_P = new Object();
	private static final Object FONT_KEY_X = new Object();
	/**
	 * Unlike its Object neighbours, this key is a String, and Strings compare by value, so any
	 * code that uses the same text reaches this property without going through this class.
	 */
	private static final String ENABLE_ANNOT_IMPORT_PROGRESS_KEY = "enable_annot_import_progress";
	private static final Object LISTENER_KEY_I = new Object();
	private static final Object FLAG_KEY_F = new Object();
	private static final Object TEXT_KEY_J = new Object();
	private static final Object CONFIG_KEY_L = new Object();
	private static final Object ROOT_PANE_KEY = new Object();
	private static final Object DOCUMENT_LISTENER_KEY = new Object();
	private static final Object FLAG_KEY_FB = new Object();
	private static final Object INTEGER_KEY = new Object();
	private static final Object BOOLEAN_KEY_AB = new Object();
	private static final Object FLAG_KEY_HB = new Object();
	private static final Object FLAG_KEY_DB = new Object();
	private static final Object FLAG_KEY_Z = new Object();
	private static final Object FLAG_KEY_CB = new Object();
	private static final Object BOOLEAN_KEY_C = new Object();
	private static final Object FLAG_KEY_E = new Object();
	private static final Object FLAG_KEY_K = new Object();
	private static final Object FLAG_KEY_U = new Object();
	private static final Object FLAG_KEY_T = new Object();
	private static final Object RESOURCE_KEY_V = new Object();
	private static final Object FLAG_KEY_D = new Object();

	private ClientProperties() { //stop accidental instantiation
	}

	/**
	 * Code outside this class needs this exact object to address the property, because a fresh new
	 * Object() would never equal it.
	 */
	public static Object getFlagKeyG() {
		return FLAG_KEY_G;
	}

	/**
	 * Passing null stores null, which isFlagG then reads as false, the same as never having set
	 * the flag.
	 */
	public static void setFlagG(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_G, v); }

	public static boolean isFlagG(PdfViewerPanel panel) {
		// Only Boolean.TRUE gives true; null, FALSE or a value of another type give false. There
		// is no null check on panel, so a null panel throws NullPointerException here, while
		// isFlagBB returns false.
		return Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_G));
		}

	public static void setFlagBB(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_BB, v); }

	public static boolean isFlagBB(PdfViewerPanel panel) {
		// Returns false for a null panel before it touches any client property, so callers may
		// pass a panel that is not yet created.
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_BB)) : false;
	}

	public static void setFlagM(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_M, v); }

	public static boolean isFlagM(PdfViewerPanel panel) {
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_M)) : false;
	}

	/**
	 * The model is stored as a plain Object, so any type is accepted; getPageModel decides the
	 * type only at the caller's side.
	 */
	public static void setPageModel(PdfViewerPanel panel, Object pageModel) { panel.putClientProperty(PAGE_KEY_Y, pageModel); }

	@SuppressWarnings("unchecked")
	public static <T> T getPageModel(PdfViewerPanel panel) {
		// The unchecked cast is erased at run time, so a wrong target type surfaces as
		// ClassCastException at the caller's assignment, not here.
		return (T) panel.getClientProperty(PAGE_KEY_Y);
	}

	/**
	 * Writes under PAGE_KEY_P, not MODEL_KEY_O; the value is read back by getPageState and
	 * getSelectionController.
	 */
	public static void setModelO(PdfViewerPanel panel, SelectionController cabinet) {
		panel.putClientProperty(PAGE_KEY_P, cabinet);
	}

	public static SelectionController getPageState(PdfViewerPanel panel) {
		return (SelectionController) panel.getClientProperty(PAGE_KEY_P);
	}

	public static Object getFlagR() {
		return FLAG_KEY_R;
	}

	public static void setFlagR(PdfViewerPanel panel, Boolean v) {
		panel.putClientProperty(FLAG_KEY_R, v);
	}

	public static boolean isFlagR(PdfViewerPanel panel) {
		// Same reading rule as isFlagG: only Boolean.TRUE counts, and a null panel is not guarded.
		return Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_R));
	}

	public static Object getFlagQ() {
		return FLAG_KEY_Q;
	}

	public static void setFlagQ(PdfViewerPanel panel, Boolean v) {
		panel.putClientProperty(FLAG_KEY_Q, v);
	}

	public static boolean isFlagQ(PdfViewerPanel panel) {
		return Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_Q));
	}

	public static Object getFlagS() {
		return FLAG_KEY_S;
	}

	public static void setFlagS(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(ClientProperties.FLAG_KEY_S, v);
	}

	public static boolean isFlagS(PdfViewerPanel panel) {
		return Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_S));
	}

	public static boolean isAnnotImportProgressEnabled(PdfViewerPanel panel) {
		// Negated test of Boolean.FALSE, so unset, null or a non-Boolean value all read as true.
		// Example: a fresh panel returns true, after setAnnotImportProgressEnabled(panel, FALSE)
		// it returns false, and after passing null it returns true again.
		return !Boolean.FALSE.equals(panel.getClientProperty(ENABLE_ANNOT_IMPORT_PROGRESS_KEY));
		}

	public static void setAnnotImportProgressEnabled(PdfViewerPanel panel, Boolean v) {
		panel.putClientProperty(ENABLE_ANNOT_IMPORT_PROGRESS_KEY, v);
		}

	public static Object getModelO() {
		return MODEL_KEY_O;
	}

	public static void setPageRenderer(PdfViewerPanel panel, PageRenderer pageRenderer){
		// Shares MODEL_KEY_O with getModelO(panel), which casts the stored value back to
		// PageRenderer.
		panel.putClientProperty(MODEL_KEY_O, pageRenderer);
	}

	public static PageRenderer getModelO(PdfViewerPanel panel){
		return (PageRenderer) panel.getClientProperty(MODEL_KEY_O);
	}

	public static void setFontKey(PdfViewerPanel panel, FlagSetter fontKey) {
		panel.putClientProperty(FONT_KEY_X, fontKey);
	}

	public static FlagSetter getFontKey(PdfViewerPanel panel) {
		return (FlagSetter) panel.getClientProperty(FONT_KEY_X);
	}

	public static void setListenerKeyI(PdfViewerPanel panel, Object listeners) {
		// Accepts any object; getListenerKeyI returns it through an unchecked generic cast, as
		// getPageModel does.
		panel.putClientProperty(LISTENER_KEY_I, listeners);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getListenerKeyI(PdfViewerPanel panel) {
		return (T) panel.getClientProperty(LISTENER_KEY_I);
	}

	public static void disableFlagF(PdfViewerPanel panel) {
		// Always writes FALSE. No method in this class writes TRUE under FLAG_KEY_F, so only other
		// code holding the key could turn the flag back on.
		panel.putClientProperty(FLAG_KEY_F, Boolean.FALSE);
	}

	public static boolean isFlagFEnabled(PdfViewerPanel panel) {
		// Unset (null) and TRUE count as enabled; FALSE or a value of another type count as
		// disabled. Example: on a fresh panel this returns true, and after disableFlagF it returns
		// false.
		if (panel.getClientProperty(FLAG_KEY_F) == null || Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_F))) {
			return true;
		}

		return false;
	}

	public static void setTextJ(PdfViewerPanel panel, String v) {
		panel.putClientProperty(TEXT_KEY_J, v);
		}

	public static String getTextJ(PdfViewerPanel panel) {
		// A non-String value stored under TEXT_KEY_J by other code would make this cast throw
		// ClassCastException.
		return (String) panel.getClientProperty(TEXT_KEY_J);
	}

	public static Object getFlagW() {
		return FLAG_KEY_W;
	}

	public static void setConfigL(PdfViewerPanel panel, Object config) {
		panel.putClientProperty(CONFIG_KEY_L, config);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getConfigL(PdfViewerPanel panel) {
		return (T) panel.getClientProperty(CONFIG_KEY_L);
	}

	/**
	 * Keeps a JRootPane reference on the panel; getStoredRootPane returns exactly what was stored,
	 * or null if nothing was.
	 */
	public static void setRootPane(PdfViewerPanel panel, JRootPane rootPane) {
		panel.putClientProperty(ROOT_PANE_KEY, rootPane);
	}

	public static JRootPane getStoredRootPane(PdfViewerPanel panel) {
		return (JRootPane) panel.getClientProperty(ROOT_PANE_KEY);
	}

	public static IDocumentListener getDocumentListener(PdfViewerPanel panel) {
		return (IDocumentListener) panel.getClientProperty(DOCUMENT_LISTENER_KEY);
	}

	public static void setDocumentListener(PdfViewerPanel panel, IDocumentListener listener) {
		panel.putClientProperty(DOCUMENT_LISTENER_KEY, listener);
	}
	
	public static void setFlagFB(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_FB, v); }

	public static boolean isFlagFB(PdfViewerPanel panel) {
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_FB)) : false;
	}

	public static Action2 getPdfPageKeyN(PdfViewerPanel pdfViewerPanel) {
		// The cast to Action2 means that installPdfPageN must have stored an Action2 or nothing;
		// null passes the cast and is returned as is.
		return (Action2) pdfViewerPanel.getClientProperty(PAGE_KEY_N);
	}

	public static void installPdfPageN(PdfViewerPanel pdfViewerPanel) {
		// Copies the reference that getPdfPage returns at call time; if the panel later returns a
		// different object, this property keeps the old one until it is installed again.
		pdfViewerPanel.putClientProperty(PAGE_KEY_N, pdfViewerPanel.getPdfPage());
	}

	public static void clearPdfPageN(PdfViewerPanel pdfViewerPanel) {
		// Storing null leaves getPdfPageKeyN returning null, the same as never installed.
		pdfViewerPanel.putClientProperty(PAGE_KEY_N, null);
	}
	
	public static void setIntegerKey(PdfViewerPanel panel, Integer pageNumber) {
		// There is no range check here; getIntegerKey returns null when the value is unset, so
		// callers that unbox to int must handle that case.
		panel.putClientProperty(INTEGER_KEY, pageNumber);
	}
	
	public static Integer getIntegerKey(PdfViewerPanel panel) {
		return (Integer) panel.getClientProperty(INTEGER_KEY);
	}
	
	public static void setBooleanAB(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(BOOLEAN_KEY_AB, v);	
	}
	
	public static Boolean getBooleanAB(PdfViewerPanel panel){
		// Returns the Boolean as stored, so null, TRUE and FALSE stay three distinct states;
		// callers unboxing it must treat null first.
		return (Boolean)panel.getClientProperty(BOOLEAN_KEY_AB);
	}
	
	public static void setFlagHB(PdfViewerPanel panel, boolean v){
		// The primitive parameter is autoboxed, so this setter always stores TRUE or FALSE and can
		// never clear the property back to unset.
		panel.putClientProperty(FLAG_KEY_HB, v);	
	}
	
	public static boolean isFlagHB(PdfViewerPanel panel){
		// Delegates to StringUtil.toBoolean with true as the fallback argument, unlike isFlagCB
		// and isFlagK, which pass false.
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_HB), true);
	}
	
	public static void setFlagDB(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_DB, v);	
	}

	public static boolean isFlagDB(PdfViewerPanel panel){
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_DB), true);
	}

	public static void setFlagZ(PdfViewerPanel panel, boolean pressed) {
		// Boxes the primitive, so once set the flag is never null again; isFlagZ still guards a
		// null panel and returns false for it.
		panel.putClientProperty(ClientProperties.FLAG_KEY_Z, pressed);
	}

	public static boolean isFlagZ(PdfViewerPanel panel) {
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_Z)) : false;
	}

	public static void setFlagCB(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_CB, v);	
	}
	
	public static boolean isFlagCB(PdfViewerPanel panel){
		// Passes false as the fallback to StringUtil.toBoolean, so its reading of an unset value
		// differs from isFlagHB and isFlagDB.
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_CB), false);
	}
	
	public static void setBooleanC(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(BOOLEAN_KEY_C, v);	
	}
	
	public static Boolean getBooleanC(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(BOOLEAN_KEY_C);
	}
	
	public static void setFlagK(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_K, v);	
	}
	
	public static boolean isFlagK(PdfViewerPanel panel){
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_K), false);
	}

	public static boolean isFlagU(PdfViewerPanel panel) {
		// Passes true as the fallback, like isFlagHB and isFlagDB.
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_U), true);
	}

	public static void setFlagU(PdfViewerPanel panel, boolean u) {
		panel.putClientProperty(FLAG_KEY_U, u);
	}
	
	public static void setFlagE(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(FLAG_KEY_E, v);	
	}
	
	/**
	 * Like getBooleanAB, this keeps null distinct from FALSE rather than collapsing it to a
	 * primitive.
	 */
	public static Boolean getFlagE(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(FLAG_KEY_E);
	}
	
	public static void setFlagT(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_T, v);	
	}

	public static boolean isFlagT(PdfViewerPanel panel){
		Object val = panel.getClientProperty(FLAG_KEY_T);
		// The instanceof test makes this equivalent to Boolean.TRUE.equals: null or a non-Boolean
		// value gives false, and it avoids a ClassCastException.
		return val instanceof Boolean ? ((Boolean)val).booleanValue() : false;
	}

	public static void setComponentResource(Component file, FileDialogState resource){
		// JFrame is not a JComponent and has no client properties of its own, so its root pane
		// holds the value; any other Component kind is silently skipped.
		if (file instanceof JComponent){
			((JComponent)file).putClientProperty(RESOURCE_KEY_V, resource);
		} else if (file instanceof JFrame){
			((JFrame)file).getRootPane().putClientProperty(RESOURCE_KEY_V, resource);
		}
	}
	
	public static FileDialogState getComponentResource(Component file){
		if (file instanceof JComponent){
			// Mirrors setComponentResource: the same component kind decides where the value is
			// looked up.
			return (FileDialogState)((JComponent)file).getClientProperty(RESOURCE_KEY_V);
		} else if (file instanceof JFrame){
			// Reads the frame's root pane, matching where setComponentResource wrote for a JFrame.
			return (FileDialogState)((JFrame)file).getRootPane().getClientProperty(RESOURCE_KEY_V);
		}
		// Reached for a null component or for one that is neither a JComponent nor a JFrame, such
		// as a plain Window, which therefore never holds the resource.
		return null;
	}
	
	public static void setFlagD(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(FLAG_KEY_D, v);	
	}
	
	/**
	 * Returns the stored Boolean unchanged, null included.
	 */
	public static Boolean getFlagD(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(FLAG_KEY_D);	
	}
	
	

	// ---------------------------------------------------------------------------------------
	// Named viewer options. Each is a Boolean client property under the key
	// "solvalio.<name>"; an unset option reads as its documented default. The setters let the
	// viewer configuration switch them.
	// ---------------------------------------------------------------------------------------

	private static final String OPTION_PREFIX = "solvalio."; //$NON-NLS-1$

	/**
	 * Shared reader for every named option: it builds the key as the prefix plus the name and
	 * falls back to the default when the value is missing.
	 */
	private static boolean option(JComponent panel, String name, boolean defaultValue) {
		// A null panel yields the default, so option getters are callable before a panel exists,
		// unlike setOption.
		if (panel == null)
			return defaultValue;
		Object v = panel.getClientProperty(OPTION_PREFIX + name);
		// Only a real Boolean counts. Example: the String "true" stored under "solvalio.touchMode"
		// is not a Boolean, so isTouchMode still returns its default false.
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
	}

	/** Sets a named option (see the is/uses/shows getters); null restores the default. */
	public static void setOption(JComponent panel, String name, Boolean value) {
		// No null guard here, so a null panel throws NullPointerException even though every getter
		// built on option tolerates null.
		panel.putClientProperty(OPTION_PREFIX + name, value);
	}

	/** Option "largeHandles", default false. */
	public static boolean useLargeHandles(JComponent panel) {
		return option(panel, "largeHandles", false);
	}

	public static void setLargeHandles(JComponent panel, Boolean value) {
		setOption(panel, "largeHandles", value);
	}

	/** Option "largeHandles", default false. */
	public static boolean hasLargeHandles(JComponent panel) {
		// Reads the same "largeHandles" key as useLargeHandles, so the two always agree.
		return option(panel, "largeHandles", false);
	}

	/** Option "largeHitArea", default false. */
	public static boolean useLargeHitArea(JComponent panel) {
		return option(panel, "largeHitArea", false);
	}

	public static void setLargeHitArea(JComponent panel, Boolean value) {
		setOption(panel, "largeHitArea", value);
	}

	/** Option "touchMode", default false. */
	public static boolean isTouchMode(JComponent panel) {
		return option(panel, "touchMode", false);
	}

	public static void setTouchMode(JComponent panel, Boolean value) {
		setOption(panel, "touchMode", value);
	}

	/** Option "linkEditMode", default false. */
	public static boolean isLinkEditMode(JComponent panel) {
		return option(panel, "linkEditMode", false);
	}

	public static void setLinkEditMode(JComponent panel, Boolean value) {
		setOption(panel, "linkEditMode", value);
	}

	/** Option "formEditMode", default false. */
	public static boolean isFormEditMode(JComponent panel) {
		return option(panel, "formEditMode", false);
	}

	public static void setFormEditMode(JComponent panel, Boolean value) {
		setOption(panel, "formEditMode", value);
	}

	/** Option "skipToolbarUpdate", default false: while set, the annotation toolbars ignore selection changes. */
	public static boolean shouldSkipUpdate(JComponent panel) {
		// No dedicated setter exists in this class; callers switch it through setOption with the
		// name "skipToolbarUpdate".
		return option(panel, "skipToolbarUpdate", false);
	}

	/** Option "showHiddenAnnotations", default false. */
	public static boolean showsHiddenAnnotations(JComponent panel) {
		return option(panel, "showHiddenAnnotations", false);
	}

	public static void setShowHiddenAnnotations(JComponent panel, Boolean value) {
		setOption(panel, "showHiddenAnnotations", value);
	}

	/** Option "scrollingEnabled", default true. */
	public static boolean isScrollingEnabled(JComponent panel) {
		// Default true: an unset or cleared option leaves scrolling on, and only an explicit FALSE
		// turns it off.
		return option(panel, "scrollingEnabled", true);
	}

	public static void setScrollingEnabled(JComponent panel, Boolean value) {
		setOption(panel, "scrollingEnabled", value);
	}

	/** Option "objectToolsMode", default false. */
	public static boolean isObjectToolsMode(JComponent panel) {
		return option(panel, "objectToolsMode", false);
	}

	public static void setObjectToolsMode(JComponent panel, Boolean value) {
		setOption(panel, "objectToolsMode", value);
	}

	/**
	 * The client property key of the "highDpi" option: property change listeners registered for
	 * this name hear when the option changes.
	 */
	public static String getHighDpiKey() {
		// Yields the same string that option and setOption build for "highDpi", so a listener
		// registered under this name matches the key setHighDpi writes.
		return OPTION_PREFIX + "highDpi"; //$NON-NLS-1$
	}

	/** Option "highDpi", default false. */
	public static boolean isHighDpi(JComponent panel) {
		return option(panel, "highDpi", false);
	}

	public static void setHighDpi(JComponent panel, Boolean value) {
		setOption(panel, "highDpi", value);
	}

	/** Option "debugOverlay", default false. */
	public static boolean isDebugOverlayEnabled(JComponent panel) {
		return option(panel, "debugOverlay", false);
	}

	public static void setDebugOverlay(JComponent panel, Boolean value) {
		setOption(panel, "debugOverlay", value);
	}

	/** Option "showAllActions", default false. */
	public static boolean showsAllActions(JComponent panel) {
		return option(panel, "showAllActions", false);
	}

	public static void setShowAllActions(JComponent panel, Boolean value) {
		setOption(panel, "showAllActions", value);
	}

	/** Option "showLinkLabels", default false. */
	public static boolean showLinkLabels(JComponent panel) {
		return option(panel, "showLinkLabels", false);
	}

	public static void setShowLinkLabels(JComponent panel, Boolean value) {
		setOption(panel, "showLinkLabels", value);
	}

	/** Option "translucentFill", default true. */
	public static boolean isTranslucentFillEnabled(JComponent panel) {
		return option(panel, "translucentFill", true);
	}

	public static void setTranslucentFill(JComponent panel, Boolean value) {
		setOption(panel, "translucentFill", value);
	}

	/** Option "toolTips", default true. */
	public static boolean isToolTipEnabled(JComponent panel) {
		return option(panel, "toolTips", true);
	}

	public static void setToolTips(JComponent panel, Boolean value) {
		setOption(panel, "toolTips", value);
	}

	/** Option "showTabOrder", default false. */
	public static boolean isTabOrderShown(JComponent panel) {
		return option(panel, "showTabOrder", false);
	}

	public static void setShowTabOrder(JComponent panel, Boolean value) {
		setOption(panel, "showTabOrder", value);
	}

	/** Option "syncEnabled", default false. */
	public static boolean isSyncEnabled(JComponent panel) {
		return option(panel, "syncEnabled", false);
	}

	public static void setSyncEnabled(JComponent panel, Boolean value) {
		setOption(panel, "syncEnabled", value);
	}

	/** Option "showPrintDialog", default true. */
	public static boolean isShowPrintDialog(JComponent panel) {
		return option(panel, "showPrintDialog", true);
	}

	public static void setShowPrintDialog(JComponent panel, Boolean value) {
		setOption(panel, "showPrintDialog", value);
	}

	/** Option "showNoteIcons", default true. */
	public static boolean isShowNoteIcons(JComponent panel) {
		return option(panel, "showNoteIcons", true);
	}

	public static void setShowNoteIcons(JComponent panel, Boolean value) {
		setOption(panel, "showNoteIcons", value);
	}

	/** Option "showHiddenFormFields", default false. */
	public static boolean isShowHiddenFormFields(JComponent panel) {
		return option(panel, "showHiddenFormFields", false);
	}

	public static void setShowHiddenFormFields(JComponent panel, Boolean value) {
		setOption(panel, "showHiddenFormFields", value);
	}

	/** Option "showFieldNames", default false. */
	public static boolean isShowFieldNames(JComponent panel) {
		return option(panel, "showFieldNames", false);
	}

	public static void setShowFieldNames(JComponent panel, Boolean value) {
		setOption(panel, "showFieldNames", value);
	}

	/** Option "rotationEnabled", default true. */
	public static boolean isRotationEnabled(JComponent panel) {
		// Default true, so rotation stays on unless the option is explicitly set to FALSE.
		return option(panel, "rotationEnabled", true);
	}

	public static void setRotationEnabled(JComponent panel, Boolean value) {
		setOption(panel, "rotationEnabled", value);
	}

	/** Option "restrictedMode", default false. */
	public static boolean isRestrictedMode(JComponent panel) {
		return option(panel, "restrictedMode", false);
	}

	public static void setRestrictedMode(JComponent panel, Boolean value) {
		setOption(panel, "restrictedMode", value);
	}

	/** Option "largeFontMode", default false. */
	public static boolean isLargeFontMode(JComponent panel) {
		return option(panel, "largeFontMode", false);
	}

	public static void setLargeFontMode(JComponent panel, Boolean value) {
		setOption(panel, "largeFontMode", value);
	}

	/** Option "interactionDisabled", default false. */
	public static boolean isInteractionDisabled(JComponent panel) {
		return option(panel, "interactionDisabled", false);
	}

	public static void setInteractionDisabled(JComponent panel, Boolean value) {
		setOption(panel, "interactionDisabled", value);
	}

	/** Option "handToolActive", default false. */
	public static boolean isHandToolActive(JComponent panel) {
		return option(panel, "handToolActive", false);
	}

	public static void setHandToolActive(JComponent panel, Boolean value) {
		setOption(panel, "handToolActive", value);
	}

	/** Option "canvasModeForced", default false. */
	public static boolean isCanvasModeForced(JComponent panel) {
		return option(panel, "canvasModeForced", false);
	}

	public static void setCanvasModeForced(JComponent panel, Boolean value) {
		setOption(panel, "canvasModeForced", value);
	}

	/** Option "canvasMode", default false. */
	public static boolean isCanvasMode(JComponent panel) {
		return option(panel, "canvasMode", false);
	}

	public static void setCanvasMode(JComponent panel, Boolean value) {
		setOption(panel, "canvasMode", value);
	}

	/** Option "blendHighlight", default true. */
	public static boolean isBlendHighlightEnabled(JComponent panel) {
		return option(panel, "blendHighlight", true);
	}

	public static void setBlendHighlight(JComponent panel, Boolean value) {
		setOption(panel, "blendHighlight", value);
	}

	public static void disableTranslucentFill(JComponent panel) {
		// Has the same effect as setTranslucentFill(panel, Boolean.FALSE); passing null to
		// setTranslucentFill afterwards restores the default true.
		setOption(panel, "translucentFill", Boolean.FALSE);
	}

	public static void disableBlendHighlight(JComponent panel) {
		// Explicit FALSE overrides the default true of isBlendHighlightEnabled until the option is
		// set to TRUE or to null.
		setOption(panel, "blendHighlight", Boolean.FALSE);
	}

	/** Measurement units shown to the user (e.g. "in", "cm", "mm", "pt"), or null for the default. */
	public static String getUnits(JComponent panel) {
		// Not read through option, because the value is a String: a null panel gives null, and so
		// does a stored value of any other type.
		Object v = panel == null ? null : panel.getClientProperty(OPTION_PREFIX + "units"); //$NON-NLS-1$
		return v instanceof String ? (String) v : null;
	}

	public static void setUnits(JComponent panel, String units) {
		// Passing null stores null, which getUnits reports as null, meaning the default units;
		// like setOption, there is no null check on panel.
		panel.putClientProperty(OPTION_PREFIX + "units", units); //$NON-NLS-1$
	}

	/**
	 * These keys share the "solvalio." prefix with the named options, so an option named
	 * "scrolling", "dialogLocation" or "selectionListener" would read and write these same
	 * properties.
	 */
	private static final String SCROLLING_PROPERTY = OPTION_PREFIX + "scrolling"; //$NON-NLS-1$
	private static final String DIALOG_LOCATION_KEY = OPTION_PREFIX + "dialogLocation"; //$NON-NLS-1$
	private static final String SELECTION_LISTENER_KEY = OPTION_PREFIX + "selectionListener"; //$NON-NLS-1$

	/** Name of the property change fired when the view scrolls or zooms. */
	public static Object getScrollingProperty() {
		// Typed as Object although the value is a String; callers comparing event property names
		// must compare with equals.
		return SCROLLING_PROPERTY;
	}

	/** Root-pane client property key under which a dialog's last location is kept. */
	public static Object getDialogLocationKey() {
		// Only the key is given here; the code that stores and reads the dialog location is
		// elsewhere.
		return DIALOG_LOCATION_KEY;
	}

	public static void setSelectionListener(JComponent panel, com.solvalio.pdf.action.SelectionListener listener) {
		// No null guard, unlike getSelectionListener, so a null panel throws NullPointerException.
		panel.putClientProperty(SELECTION_LISTENER_KEY, listener);
	}

	public static com.solvalio.pdf.action.SelectionListener getSelectionListener(JComponent panel) {
		Object v = panel == null ? null : panel.getClientProperty(SELECTION_LISTENER_KEY);
		// The instanceof test returns null rather than throwing when the key holds some other
		// type, for example one stored by hand through a String key of the same text.
		return v instanceof com.solvalio.pdf.action.SelectionListener ? (com.solvalio.pdf.action.SelectionListener) v : null;
	}

	/** Same as getPageState. */
	public static SelectionController getSelectionController(PdfViewerPanel panel) {
		// Reads PAGE_KEY_P through getPageState, so it returns the controller stored by setModelO.
		return getPageState(panel);
	}
}

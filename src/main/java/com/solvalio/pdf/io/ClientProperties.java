package com.solvalio.pdf.io;

import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.annotation.FlagSetter;
import com.solvalio.pdf.ui.PageModel;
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
	 * Each key is a distinct Object, so it can only collide with another entry if the same
	 * instance is used; the getters below are the only way other classes reach these keys.
	 */
	private static final Object FLAG_KEY_BB = new Object();
	private static final Object FLAG_KEY_M = new Object();
	private static final Object FLAG_KEY_R = new Object();
	private static final Object FLAG_KEY_S = new Object();
	private static final Object FLAG_KEY_Q = new Object();
	private static final Object MODEL_KEY_O = new Object();
	private static final Object FLAG_KEY_W = new Object();
	private static final Object PAGE_KEY_N = new Object();
	private static final Object PAGE_KEY_Y = new Object();
	private static final Object PAGE_KEY_P = new Object();
	private static final Object FONT_KEY_X = new Object();
	/**
	 * Unlike the other keys, this one is a plain String, so any code that knows the text can read
	 * or overwrite the same entry.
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

	/**
	 * All members are static; the class only groups keys and accessors.
	 */
	private ClientProperties() { //stop accidental instantiation
	}

	public static Object getFlagKeyG() {
		return FLAG_KEY_G;
	}

	/**
	 * Swing removes a client property when the value is null, so passing null clears the flag and
	 * isFlagG then reports false.
	 */
	public static void setFlagG(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_G, v); }

	public static boolean isFlagG(PdfViewerPanel panel) {
		// Only an explicit Boolean.TRUE counts; unset or non-Boolean values read as false. A null
		// panel throws here, unlike isFlagBB.
		return Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_G));
		}

	public static void setFlagBB(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_BB, v); }

	public static boolean isFlagBB(PdfViewerPanel panel) {
		// A null panel yields false instead of throwing.
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_BB)) : false;
	}

	public static void setFlagM(PdfViewerPanel panel, Boolean v) { panel.putClientProperty(FLAG_KEY_M, v); }

	public static boolean isFlagM(PdfViewerPanel panel) {
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_M)) : false;
	}

	public static void setPageModel(PdfViewerPanel panel, PageModel pageModel) { panel.putClientProperty(PAGE_KEY_Y, pageModel); }

	public static PageModel getPageModel(PdfViewerPanel panel) {
		return (PageModel) panel.getClientProperty(PAGE_KEY_Y);
	}

	/**
	 * Stored under PAGE_KEY_P, which getPageState reads; the two methods pair by key, not by name.
	 */
	public static void setModelO(PdfViewerPanel panel, SelectionController cabinet) {
		panel.putClientProperty(PAGE_KEY_P, cabinet);
	}

	public static SelectionController getPageState(PdfViewerPanel panel) {
		return (SelectionController) panel.getClientProperty(PAGE_KEY_P);
	}

	/**
	 * Returns the key itself, so callers can compare it with keys seen elsewhere.
	 */
	public static Object getFlagR() {
		return FLAG_KEY_R;
	}

	public static void setFlagR(PdfViewerPanel panel, Boolean v) {
		panel.putClientProperty(FLAG_KEY_R, v);
	}

	public static boolean isFlagR(PdfViewerPanel panel) {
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
		// Only an explicit Boolean.FALSE disables this; unset or any other value reads as enabled.
		return !Boolean.FALSE.equals(panel.getClientProperty(ENABLE_ANNOT_IMPORT_PROGRESS_KEY));
		}

	public static void setAnnotImportProgressEnabled(PdfViewerPanel panel, Boolean v) {
		panel.putClientProperty(ENABLE_ANNOT_IMPORT_PROGRESS_KEY, v);
		}

	/**
	 * Returns the key used by setPageRenderer and the one-argument getModelO.
	 */
	public static Object getModelO() {
		return MODEL_KEY_O;
	}

	public static void setPageRenderer(PdfViewerPanel panel, PageRenderer pageRenderer){
		panel.putClientProperty(MODEL_KEY_O, pageRenderer);
	}

	/**
	 * Reads the entry written by setPageRenderer; null if none was set.
	 */
	public static PageRenderer getModelO(PdfViewerPanel panel){
		return (PageRenderer) panel.getClientProperty(MODEL_KEY_O);
	}

	public static void setFontKey(PdfViewerPanel panel, FlagSetter fontKey) {
		panel.putClientProperty(FONT_KEY_X, fontKey);
	}

	public static FlagSetter getFontKey(PdfViewerPanel panel) {
		return (FlagSetter) panel.getClientProperty(FONT_KEY_X);
	}

	public static void setListenerKeyI(PdfViewerPanel panel, ListenerHolder listeners) {
		panel.putClientProperty(LISTENER_KEY_I, listeners);
	}

	public static ListenerHolder getListenerKeyI(PdfViewerPanel panel) {
		return (ListenerHolder) panel.getClientProperty(LISTENER_KEY_I);
	}

	/**
	 * There is no matching enable method; an absent entry already reads as enabled, and clearing
	 * it requires putting null under this key directly.
	 */
	public static void disableFlagF(PdfViewerPanel panel) {
		panel.putClientProperty(FLAG_KEY_F, Boolean.FALSE);
	}

	public static boolean isFlagFEnabled(PdfViewerPanel panel) {
		// Unset or TRUE means enabled; any other stored value, including a non-Boolean, means
		// disabled.
		if (panel.getClientProperty(FLAG_KEY_F) == null || Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_F))) {
			return true;
		}

		return false;
	}

	public static void setTextJ(PdfViewerPanel panel, String v) {
		panel.putClientProperty(TEXT_KEY_J, v);
		}

	public static String getTextJ(PdfViewerPanel panel) {
		return (String) panel.getClientProperty(TEXT_KEY_J);
	}

	public static Object getFlagW() {
		return FLAG_KEY_W;
	}

	public static void setConfigL(PdfViewerPanel panel, Config config) {
		panel.putClientProperty(CONFIG_KEY_L, config);
	}

	public static Config getConfigL(PdfViewerPanel panel) {
		return (Config) panel.getClientProperty(CONFIG_KEY_L);
	}

	public static void setRootPane(PdfViewerPanel panel, JRootPane rootPane) {
		panel.putClientProperty(ROOT_PANE_KEY, rootPane);
	}

	/**
	 * Returns only the stored entry, not the panel's own Swing root pane; null if setRootPane was
	 * never called.
	 */
	public static JRootPane getRootPane2(PdfViewerPanel panel) {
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
		return (Action2) pdfViewerPanel.getClientProperty(PAGE_KEY_N);
	}

	public static void installPdfPageN(PdfViewerPanel pdfViewerPanel) {
		// Stores the page object current at the time of the call; later changes to the panel's
		// page are not tracked until this is called again.
		pdfViewerPanel.putClientProperty(PAGE_KEY_N, pdfViewerPanel.getPdfPage());
	}

	public static void clearPdfPageN(PdfViewerPanel pdfViewerPanel) {
		// A null value removes the entry, so getPdfPageKeyN returns null afterwards.
		pdfViewerPanel.putClientProperty(PAGE_KEY_N, null);
	}
	
	public static void setIntegerKey(PdfViewerPanel panel, Integer pageNumber) {
		panel.putClientProperty(INTEGER_KEY, pageNumber);
	}
	
	public static Integer getIntegerKey(PdfViewerPanel panel) {
		return (Integer) panel.getClientProperty(INTEGER_KEY);
	}
	
	public static void setBooleanAB(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(BOOLEAN_KEY_AB, v);	
	}
	
	/**
	 * Returns the raw Boolean, so null (unset) is distinct from FALSE.
	 */
	public static Boolean getBooleanAB(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(BOOLEAN_KEY_AB);
	}
	
	public static void setFlagHB(PdfViewerPanel panel, boolean v){
		// The primitive is autoboxed, so this setter can never clear the entry.
		panel.putClientProperty(FLAG_KEY_HB, v);	
	}
	
	public static boolean isFlagHB(PdfViewerPanel panel){
		// Passes true as the default argument, unlike isFlagCB and isFlagK, which pass false.
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_HB), true);
	}
	
	public static void setFlagDB(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_DB, v);	
	}

	public static boolean isFlagDB(PdfViewerPanel panel){
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_DB), true);
	}

	public static void setFlagZ(PdfViewerPanel panel, boolean pressed) {
		panel.putClientProperty(ClientProperties.FLAG_KEY_Z, pressed);
	}

	public static boolean isFlagZ(PdfViewerPanel panel) {
		return panel != null ? Boolean.TRUE.equals(panel.getClientProperty(FLAG_KEY_Z)) : false;
	}

	public static void setFlagCB(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_CB, v);	
	}
	
	public static boolean isFlagCB(PdfViewerPanel panel){
		// Passes false as the default argument.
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
		// Passes true as the default argument, like isFlagHB and isFlagDB.
		return StringUtil.toBoolean(panel.getClientProperty(FLAG_KEY_U), true);
	}

	public static void setFlagU(PdfViewerPanel panel, boolean u) {
		panel.putClientProperty(FLAG_KEY_U, u);
	}
	
	public static void setFlagE(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(FLAG_KEY_E, v);	
	}
	
	public static Boolean getFlagE(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(FLAG_KEY_E);
	}
	
	public static void setFlagT(PdfViewerPanel panel, boolean v){
		panel.putClientProperty(FLAG_KEY_T, v);	
	}

	public static boolean isFlagT(PdfViewerPanel panel){
		Object val = panel.getClientProperty(FLAG_KEY_T);
		// Any non-Boolean value, or no value, reads as false.
		return val instanceof Boolean ? ((Boolean)val).booleanValue() : false;
	}

	public static void setComponentResource(Component file, FileDialogState resource){
		// A JFrame is not a JComponent, so its value lives on its root pane; any other Component
		// type is silently ignored.
		if (file instanceof JComponent){
			((JComponent)file).putClientProperty(RESOURCE_KEY_V, resource);
		} else if (file instanceof JFrame){
			((JFrame)file).getRootPane().putClientProperty(RESOURCE_KEY_V, resource);
		}
	}
	
	public static FileDialogState getComponentResource(Component file){
		if (file instanceof JComponent){
			return (FileDialogState)((JComponent)file).getClientProperty(RESOURCE_KEY_V);
		} else if (file instanceof JFrame){
			return (FileDialogState)((JFrame)file).getRootPane().getClientProperty(RESOURCE_KEY_V);
		}
		// Components other than JComponent or JFrame never hold this entry.
		return null;
	}
	
	public static void setFlagD(PdfViewerPanel panel, Boolean v){
		panel.putClientProperty(FLAG_KEY_D, v);	
	}
	
	public static Boolean getFlagD(PdfViewerPanel panel){
		return (Boolean)panel.getClientProperty(FLAG_KEY_D);	
	}
	
	
}

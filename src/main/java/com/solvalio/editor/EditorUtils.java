/*
 * Static helpers that each forward one call to a ContentEditor, or, for setLogLevel, to a static
 * ContentEditor method, with no logic of their own. The helper names differ from the editor
 * methods they call, so check the called method before changing what a helper does.
 */
package com.solvalio.editor;

import com.solvalio.edit.ContentEditTool;
import com.solvalio.edit.EditSelection;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.CommentFilter;

public class EditorUtils {

	public static void setLogLevel(int logLevel) {
		ContentEditor.applyLicenseState(logLevel);
	}

	public static void insert(ContentEditor dv, CommentFilter filter) throws PDFException {
		dv.applyRedactions(filter);
	}

	public static EditSelection getForm(ContentEditor dv) {
		return dv.getViewHelper();
	}

	public static ContentEditTool getSettings(ContentEditor dv) {
		return dv.getEditTool();
	}

	public static void refreshView(ContentEditor dv) {
		dv.refreshEditTool();
	}

	public static boolean isModified(ContentEditor dv) {
		return dv.commitPreview();
	}

	public static void setEditable(ContentEditor dv, boolean editable) {
		dv.setReusable(editable);
	}

	public static void setZoom(ContentEditor dv, int zoom) {
		dv.applyRenderProfile(zoom);
	}

	public final static int DEFAULT_FLAG = 2;
}

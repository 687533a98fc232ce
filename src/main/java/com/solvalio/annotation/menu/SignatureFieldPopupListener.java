/*
 * Controls the signature field context menu. getToolHandler builds a SignatureContextMenu once,
 * binds its delete, apply, certify, clear and move items to command strings, and keeps this
 * listener last among the popup's listeners. actionPerformed sends those commands to the sidebar
 * selection, the selected field's signing methods, or the widget's edit dialog, and passes any
 * other command to DetailsActionListener. Before each showing, popupMenuWillBecomeVisible enables
 * the items from the field's signed state, its first widget's state and the document permissions.
 */
package com.solvalio.annotation.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.EnabledDefaults;
import com.solvalio.contextmenu.SignatureContextMenu;
import com.solvalio.comments.menu.SignatureToolbar;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.annotation.ui.SignatureWidget;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.rb.menus.DetailsPopupMenu;
import com.solvalio.rb.p.toolbar.DetailsActionListener;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Signature Field popup listener, overriding the default DetailsActionListener
 * methods adding specific control to disable certain menu items.
 */
public class SignatureFieldPopupListener extends DetailsActionListener implements PopupMenuListener {

	// Signature Field context menu items:
	private final static String CLEAR_SIGNATURE_COMMAND = "SigFieldClearSignature";


	/**
	 * These command strings must match between registerListener and actionPerformed.
	 */
	private static final String APPLY_SIGNATURE_COMMAND = "SigFieldApplySignature";

	private static final String CERTIFY_SIGNATURE_COMMAND = "SigFieldApplyCertifyingSignature";

	private static final String FIELD_EDIT_COMMAND = "FieldEdit";

	
	private static final String DELETE_COMMAND = "Delete";

	
	public SignatureFieldPopupListener(NotesViewer viewer) {
		super(viewer);
	}
	
	public DetailsPopupMenu getToolHandler() {
		if (toolHandler == null) {
			// registerListener runs only together with this creation, so item listeners are
			// attached once.
			toolHandler = new SignatureContextMenu(viewer);
			registerListener();
		}
		
		PopupMenuListener[] listeners = toolHandler.getPopupMenu().getPopupMenuListeners();
		
		// keep this listener last so it runs after the others
		if (listeners != null && listeners.length > 0 && listeners[listeners.length - 1] != this){
			// Removing and re-adding moves this listener to the end of the list.
			toolHandler.getPopupMenu().removePopupMenuListener(this);
			toolHandler.getPopupMenu().addPopupMenuListener(this);
		}
		
		return toolHandler;
	}
	
	protected void registerListener() {
		super.registerListener();
		// The cast relies on getToolHandler having created a SignatureContextMenu.
		SignatureContextMenu signatureContextMenu = (SignatureContextMenu) toolHandler;

		signatureContextMenu.getDeleteItem().setActionCommand(DELETE_COMMAND);
		signatureContextMenu.getDeleteItem().addActionListener(this);

		//custom for SignatureField
		signatureContextMenu.getApplySignatureItem().setActionCommand(APPLY_SIGNATURE_COMMAND);
		signatureContextMenu.getApplySignatureItem().addActionListener(this);
		signatureContextMenu.getApplyCertifyingItem().setActionCommand(CERTIFY_SIGNATURE_COMMAND);
		signatureContextMenu.getApplyCertifyingItem().addActionListener(this);
		signatureContextMenu.getClearSignatureItem().setActionCommand(CLEAR_SIGNATURE_COMMAND);
		signatureContextMenu.getClearSignatureItem().addActionListener(this);
		
		// The move item is bound to the edit command, so choosing it opens the field's edit
		// dialog.
		signatureContextMenu.getMoveItem().setActionCommand(FIELD_EDIT_COMMAND);
		signatureContextMenu.getMoveItem().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == DELETE_COMMAND) {
			// Deletion goes through the sidebar. The widget is selected first if it isn't already,
			// so that removeSelection acts on it.
			SelectionController sidebar = (SelectionController) viewer.getSidebar();
			WidgetComponent widgetToDelete = getSelectedWidget();
			if (!sidebar.isSelected(widgetToDelete)){
				sidebar.select((AnnotationWrapper) widgetToDelete);
			}
			sidebar.removeSelection();
		} else if (e.getActionCommand() == CLEAR_SIGNATURE_COMMAND){
			ButtonField pdfSignatureField = getSelectedField();
			if (pdfSignatureField != null){
				// The signature is removed only when the field is signed and the confirm dialog
				// returns 0. The footer refresh runs for any non-null field, whether or not
				// anything was removed.
				if (pdfSignatureField.isSigned() && MessageDialog2.showConfirmDialog(viewer, NoteLabels.translator.getString("ConfirmSignClear"), 3) == 0) {
					pdfSignatureField.removeSignature();
				}
				
				// the signatures pane (the footer bar) is refreshed, since nothing else reflects the change
				((SignatureToolbar)viewer.getFooterBar()).refreshWidget((com.solvalio.pdf.form.field.SignatureWidget) pdfSignatureField);
			}
		} else if (e.getActionCommand() == APPLY_SIGNATURE_COMMAND){
			ButtonField pdfSignatureField = getSelectedField();
			// Signed fields are skipped. A PDFException is shown in an error dialog titled with
			// the ApplySignature label and is not rethrown.
			if (pdfSignatureField != null && !pdfSignatureField.isSigned()){
				try {
					((NotesViewer)viewer).applySignature(pdfSignatureField);
				} catch (PDFException e1) {
					MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ApplySignature"), e1.getMessage(), e1);
				}
			}
		} else if (e.getActionCommand() == CERTIFY_SIGNATURE_COMMAND){
			ButtonField pdfSignatureField = getSelectedField();
			// Same guard and error handling as applying a signature, but this calls the certifying
			// variant with true as its second argument.
			if (pdfSignatureField != null && !pdfSignatureField.isSigned()){
				try {
					((NotesViewer)viewer).applyCertifyingSignature(pdfSignatureField, true);
				} catch (PDFException e1) {
					MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("ApplySignature"), e1.getMessage(), e1);
				}
			}
		} else if (e.getActionCommand() == FIELD_EDIT_COMMAND) {
			WidgetComponent selectedWidget = getSelectedWidget();
			// The instanceof test is false for null, so it works as a null guard. The page view is
			// created before the dialog opens, and the dialog's parent is the window that contains
			// the widget.
			if (selectedWidget instanceof WidgetComponent){
				viewer.createPageView(selectedWidget.getPage());
				
				// prompt to edit signature field
				((SignatureWidget)selectedWidget).showDialog(SwingUtilities.windowForComponent(selectedWidget), true);
			}
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
		boolean pageReadOnly = false;
		ButtonField signatureField = getSelectedField();
		WidgetAnnotation sigWidget = signatureField.getWidgets().get(0);
		// Read-only state is taken from the first widget only: it is read-only, locked, or the
		// document does not allow field changes.
		pageReadOnly = sigWidget.isReadOnly() || sigWidget.isLocked() || !PermissionChecks.canModifyFields(viewer.getDocument());
		
		SignatureContextMenu contextMenu = (SignatureContextMenu) toolHandler;
		
		AllPDFPermissions permissions = viewer.getDocument().getPDFPermissions();
		boolean bShowDeleteMenus = true;
		// Clear is disabled only when usage rights exist and forbid form filling. Example: a
		// signed field in a document with no usage rights has clear enabled, if EnabledDefaults
		// allows it.
		if (permissions.getUsageRightsPermissions() != null && !permissions.getUsageRightsPermissions().isFillFormFieldsAllowed()){
			bShowDeleteMenus = false;
		}
		contextMenu.getClearSignatureItem().setEnabled(bShowDeleteMenus && EnabledDefaults.isEnabled() && signatureField.isSigned());
		
		boolean bFillFormFieldsAllowed = permissions.isFillFormFieldsAllowed(true);
		// Apply and certify need fill permission, EnabledDefaults, an unsigned field and a widget
		// that allows editing.
		contextMenu.getApplySignatureItem().setEnabled(bFillFormFieldsAllowed && EnabledDefaults.isEnabled() && !signatureField.isSigned() && sigWidget.isEditAllowed());
		contextMenu.getApplyCertifyingItem().setEnabled(bFillFormFieldsAllowed && EnabledDefaults.isEnabled() && !signatureField.isSigned() && sigWidget.isEditAllowed());
	
		boolean bEditModifyFieldsAllowed = permissions.isCreateModifyFieldsAllowed(true);
		// Move and delete need create/modify permission, a page that isn't read-only and an
		// unsigned field, so a signed field can't be moved or deleted from this menu.
		contextMenu.getMoveItem().setEnabled(bEditModifyFieldsAllowed && !pageReadOnly && !signatureField.isSigned());
		contextMenu.getDeleteItem().setEnabled(bEditModifyFieldsAllowed && !pageReadOnly && !signatureField.isSigned());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		//do nothing
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent evt) {
		//do nothing
	}

}

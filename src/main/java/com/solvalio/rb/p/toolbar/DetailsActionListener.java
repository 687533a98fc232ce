/*
 * Lazily builds a signature details popup menu and routes its Details item back to this listener.
 * When the item is chosen, the signature field is resolved from whatever the popup was opened on:
 * either a widget component directly, or a node in a JTree whose nearest SignatureNode ancestor
 * supplies it. A SignatureDetailsDialog then opens beside the invoking component. getToolHandler
 * must run before actionPerformed or any lookup method, because every lookup dereferences
 * toolHandler, which stays null until then.
 */
package com.solvalio.rb.p.toolbar;

import com.solvalio.pdf.annotations.components.SignatureDetailsDialog;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.rb.g.attachments.SignatureNode;
import com.solvalio.rb.menus.DetailsPopupMenu;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DetailsActionListener implements ActionListener {

	protected PdfViewerPanel viewer;
	protected DetailsPopupMenu toolHandler;

	private static final String DETAILS_COMMAND = "Details"; //$NON-NLS-1$

	public DetailsActionListener(PdfViewerPanel v) {
		viewer = v;
	}

	/**
	 * Creates the menu once and registers this listener on it, so repeated calls return the same
	 * menu without adding duplicate listeners.
	 */
	public DetailsPopupMenu getToolHandler() {
		if (toolHandler == null) {
			toolHandler = new DetailsPopupMenu(viewer);

			registerListener();
		}

		return toolHandler;
	}

	protected void registerListener() {
		toolHandler.getDetailsItem().setActionCommand(DETAILS_COMMAND);
		toolHandler.getDetailsItem().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == DETAILS_COMMAND) {
			JComponent invokingComponent = getInvokingComponent();

			SignatureWidget sig = getDetailsData();
 
			// The dialog opens only when the invoker is a Swing component and a signature was
			// resolved; otherwise the action does nothing.
			if (invokingComponent != null && sig != null) {
				// will always show below and to the right (+5 x/y offset)
				SignatureDetailsDialog dpop = new SignatureDetailsDialog();
				dpop.showDialog(invokingComponent, 5, 5, sig);
			}

		}
	}

	/**
	 * Tries the widget path first through findPdfComponent. The tree walk below is reached only
	 * when that returned null, for example when the signature's first widget has no component.
	 */
	public SignatureWidget getDetailsData() {
		WidgetComponent atw = findPdfComponent();

		if (atw != null) {
			// Assumes the widget's field is a SignatureWidget; any other type raises
			// ClassCastException.
			return (SignatureWidget) ((FieldWidget) atw.getAnnotation()).getField();
		} else if (toolHandler.getPopupMenu().getInvoker() instanceof JTree) {
			JTree tree = (JTree) toolHandler.getPopupMenu().getInvoker();

			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();

			// Climbs from the selected node, itself included, to the nearest SignatureNode. The
			// result is null when nothing is selected or no ancestor qualifies.
			while (node != null && !(node instanceof SignatureNode)) {
				node = node.getParent();
			}

			if (node != null) {
				return ((SignatureNode) node).getSignature();
			}
		}

		return null;
	}

	/**
	 * The signature field the menu was opened for (same as getDetailsData).
	 */
	public ButtonField getSelectedField() {
		// The SignatureWidget result is returned under its ButtonField type.
		return getDetailsData();
	}

	/**
	 * The widget component the menu was opened on, or null when it was opened elsewhere (e.g. on
	 * the signatures tree).
	 */
	public WidgetComponent getSelectedWidget() {
		Component invokingComp = toolHandler.getPopupMenu().getInvoker();
		if (invokingComp instanceof WidgetComponent) {
			return (WidgetComponent) invokingComp;
		}
		return null;
	}

	/**
	 * For a tree invoker, maps the selected node's signature to the component of its first widget,
	 * so tree and page invocations can share the widget path.
	 */
	protected WidgetComponent findPdfComponent() {

		Component invokingComp = toolHandler.getPopupMenu().getInvoker();

		if (invokingComp instanceof WidgetComponent) {
			return (WidgetComponent) invokingComp;
		} else if (invokingComp instanceof JTree) {

			// find the component you right-clicked upon
			JTree tree = (JTree) invokingComp;

			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();

			while (node != null && !(node instanceof SignatureNode)) {
				node = node.getParent();
			}

			if (node != null) {
				SignatureWidget sig = ((SignatureNode) node).getSignature();
				// Only the first widget of the field is used, even if the field has several.
				PdfAnnotation wd = (PdfAnnotation) sig.getWidgets().get(0);

				return (WidgetComponent) wd.getComponent();
			}

			return null;
		}

		return null;
	}

	/**
	 * Returns null when the invoker is not a JComponent, which suppresses the dialog in
	 * actionPerformed.
	 */
	protected JComponent getInvokingComponent() {

		// find the component you right-clicked upon
		Component invokingComp = toolHandler.getPopupMenu().getInvoker();

		if (invokingComp instanceof JComponent) {
			return (JComponent) invokingComp;
		}

		return null;
	}
}

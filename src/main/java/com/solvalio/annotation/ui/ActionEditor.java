package com.solvalio.annotation.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.HideFieldsAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.actions.LaunchAction;
import com.solvalio.pdf.actions.NamedAction;
import com.solvalio.pdf.actions.RemoteGotoAction;
import com.solvalio.pdf.actions.ResetFormAction;
import com.solvalio.pdf.actions.SetLayerStateAction;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * An action editor popup window. Provides controls for modifying the specified
 * action. Returns the result of the editing so that calling classes can react
 * appropriately.
 * 
 */
public class ActionEditor implements ActionListener, ItemListener {
	/**
	 * The action dialog.
	 */
	private AnnotationController dialog;

	/**
	 * The action being edited. This contains the modified action prior to
	 * saving.
	 */
	private Action2 action;

	/**
	 * The key event mode. The action is executed on mouse events.
	 */
	public static final int EVENT_MOUSE = 0;

	/**
	 * The key event mode. The action is executed on page events.
	 */
	public static final int EVENT_PAGE = 1;

	/**
	 * The key event mode. The event name is entered as free text and only
	 * JavaScript actions are allowed.
	 */
	public static final int MODE_FIELD = 3;

	/**
	 * The key event mode. No event selection is shown.
	 */
	public static final int NO_EVENT = -1;

	/**
	 * The result of the dialog execution. Used to inform the calling component
	 * of the user's input.
	 */
	private int result = RESULT_CANCELLED;

	/**
	 * The file of the current PDF document. Used to resolve relative paths of
	 * linked documents.
	 */
	private File sourceFile;

	/**
	 * The current PDF document being used.
	 */
	private IPDFDocument document;

	/**
	 * The viewer, used when opening linked documents.
	 */
	private PdfViewerPanel viewState;

	/**
	 * The list of all existing action event names. Used to verify key
	 * uniqueness.
	 */
	private Vector<String> existingNames;

	/**
	 * The event key being edited.
	 */
	private String originalName;

	/**
	 * Command for selecting an action type.
	 */
	private static final String ADD_ACTION = "Add";

	/**
	 * Flag for saving the action dialog.
	 */
	private static final String SAVE_ACTION = "Save";

	/**
	 * Flag for canceling the action dialog.
	 */
	private static final String CANCEL_ACTION = "Cancel";

	/**
	 * Flag for browsing for an external file.
	 */
	private static final String BROWSE_FILE_ACTION = "BrowseFile";

	/**
	 * Flag for changing page/destination controls.
	 */
	private static final String CHANGE_PAGE_DEST_ACTION = "ChangePageDest";

	/**
	 * Flag for enabling/disabling forms export controls.
	 */
	private static final String CHANGE_EXPORT_ACTION = "ChangeExport";

	/**
	 * Flag for setting layer visibility.
	 */
	private static final String TOGGLE_LAYERS_ACTION = "ToggleLayers";

	/**
	 * Flag for setting zoom mode.
	 */
	private static final String SET_ZOOM_ACTION = "SetZoom";

	/**
	 * Flag for toggling zoom value field.
	 */
	private static final String TOGGLE_ZOOM_ACTION = "ToggleZoom";

	/**
	 * Result - Action was saved.
	 */
	public static final int RESULT_SAVED = 0;

	/**
	 * Result - Action was not saved.
	 */
	public static final int RESULT_CANCELLED = 1;

	/**
	 * Document event mode (open, close, save and print events).
	 */
	public static final int RESULT_DOCUMENT = 2;

	/**
	 * Result - Use current zoom.
	 */
	public static final int RESULT_ZOOM = 3;

	/**
	 * Default message shown for destinations that cannot be found in the
	 * document.
	 */
	private static final String NOT_AVAILABLE_LABEL = '<' + Messages.Localizer.getString("NotAvailable") + '>';

	/**
	 * Shows the action editor dialog.
	 * 
	 * @param parent
	 *            The parent window.
	 * @param action
	 *            The action being edited.
	 * @param document
	 *            The current document being edited.
	 * @param originalName
	 *            The action's original key.
	 * @param mode
	 *            The key event mode.
	 * @param viewState
	 *            The viewer of the current document.
	 * @param multiSelected
	 *            Whether the OK button is enabled.
	 * @param existingNames
	 *            The list of all existing names.
	 * @return The result of the edit. One of Save, Cancel, or Zoom.
	 */
	public int showDialog(Window parent, Action2 action, IPDFDocument document, String originalName, int mode,
			PdfViewerPanel viewState, boolean multiSelected, Vector<String> existingNames) {

		this.action = action;
		this.viewState = viewState;
		this.existingNames = existingNames;
		this.originalName = originalName;
		this.document = document;
		// Relative paths of linked files are resolved against this file.
		this.sourceFile = FileUtils.getFile(document.getPDFSource());

		dialog = AnnotationController.create(parent);

		// setup UI
		dialog.getOkButton().setEnabled(multiSelected);
		// Mode 2 is the document mode handled in populateEvents. Both it and MODE_FIELD allow only
		// JavaScript actions.
		populateActionTypes(mode == 2 || mode == ActionEditor.MODE_FIELD);

		// Field mode uses the free-text name field instead of the event combo, and getEventName
		// returns that text.
		if (mode == ActionEditor.MODE_FIELD) {
			dialog.getHiddenField().setText(originalName);
			dialog.getHiddenField().setVisible(true);
			dialog.getNameLabel().setVisible(true);
			dialog.getActionLabel().setVisible(true);
		} else if (mode != ActionEditor.NO_EVENT)
			populateEvents(originalName, mode, existingNames);

		// Each card is registered under its panel's name, which loadActionPanel uses to show it,
		// so panel names must be distinct.
		dialog.getCardPanel().add(dialog.getGoToPagePanel(), dialog.getGoToPagePanel().getName());
		dialog.getCardPanel().add(dialog.getRemotePagePanel(), dialog.getRemotePagePanel().getName());
		dialog.getCardPanel().add(dialog.getHideShowPanel(), dialog.getHideShowPanel().getName());
		dialog.getCardPanel().add(dialog.getWebLinkPanel(), dialog.getWebLinkPanel().getName());
		dialog.getCardPanel().add(dialog.getOpenFilePanel(), dialog.getOpenFilePanel().getName());
		dialog.getCardPanel().add(dialog.getJavaScriptPanel(), dialog.getJavaScriptPanel().getName());
		dialog.getCardPanel().add(dialog.getSubmitFormPanel(), dialog.getSubmitFormPanel().getName());
		dialog.getCardPanel().add(dialog.getSetLayerVisibilityPanel(), dialog.getSetLayerVisibilityPanel().getName());
		dialog.getCardPanel().add(dialog.getNamedActionPanel(), dialog.getNamedActionPanel().getName());
		dialog.getCardPanel().add(dialog.getResetFormPanel(), dialog.getResetFormPanel().getName());

		// connect events
		dialog.getActionCombo().setActionCommand(ActionEditor.ADD_ACTION);
		// Listeners are attached before loadAction runs, so the combo selection and doClick calls
		// made while loading fire these handlers and switch cards and enable controls as if the
		// user had clicked.
		dialog.getActionCombo().addActionListener(this);
		dialog.getOkButton().setActionCommand(ActionEditor.SAVE_ACTION);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(ActionEditor.CANCEL_ACTION);
		dialog.getCancelButton().addActionListener(this);

		dialog.getOpenFileBrowseButton().setActionCommand(ActionEditor.BROWSE_FILE_ACTION);
		dialog.getOpenFileBrowseButton().addActionListener(this);
		dialog.getRemoteBrowseButton().setActionCommand(ActionEditor.BROWSE_FILE_ACTION);
		dialog.getRemoteBrowseButton().addActionListener(this);

		dialog.getFdfRadio().setActionCommand(ActionEditor.CHANGE_EXPORT_ACTION);
		dialog.getFdfRadio().addActionListener(this);
		dialog.getXfdfRadio().setActionCommand(ActionEditor.CHANGE_EXPORT_ACTION);
		dialog.getXfdfRadio().addActionListener(this);
		dialog.getHtmlRadio().setActionCommand(ActionEditor.CHANGE_EXPORT_ACTION);
		dialog.getHtmlRadio().addActionListener(this);
		dialog.getPdfRadio().setActionCommand(ActionEditor.CHANGE_EXPORT_ACTION);
		dialog.getPdfRadio().addActionListener(this);

		dialog.getPageRadio().setActionCommand(ActionEditor.CHANGE_PAGE_DEST_ACTION);
		dialog.getPageRadio().addActionListener(this);
		dialog.getDestinationRadio().setActionCommand(ActionEditor.CHANGE_PAGE_DEST_ACTION);
		dialog.getDestinationRadio().addActionListener(this);
		dialog.getRemotePageRadio().setActionCommand(ActionEditor.CHANGE_PAGE_DEST_ACTION);
		dialog.getRemotePageRadio().addActionListener(this);
		dialog.getRemoteDestinationRadio().setActionCommand(ActionEditor.CHANGE_PAGE_DEST_ACTION);
		dialog.getRemoteDestinationRadio().addActionListener(this);
		dialog.getSubmitAllFieldsCheck().addItemListener(this);

		dialog.getAllFieldsCheck().addItemListener(this);

		dialog.getOtherVisibilityRadio().setActionCommand(ActionEditor.TOGGLE_LAYERS_ACTION);
		dialog.getOtherVisibilityRadio().addActionListener(this);
		dialog.getUseCurrentVisibilityRadio().setActionCommand(ActionEditor.TOGGLE_LAYERS_ACTION);
		dialog.getUseCurrentVisibilityRadio().addActionListener(this);

		dialog.getSetVisuallyButton().setActionCommand(ActionEditor.SET_ZOOM_ACTION);
		dialog.getSetVisuallyButton().addActionListener(this);

		dialog.getZoomCombo().setActionCommand(ActionEditor.TOGGLE_ZOOM_ACTION);
		dialog.getZoomCombo().addActionListener(this);

		// load data
		loadFormFields();
		loadScripts();
		loadLayers();
		setupZoomCombo(dialog.getZoomCombo());
		loadDestinations();
		// Starts the percent field at the viewer's current scale. Example: scale 1.25 gives "125".
		// The cast truncates, so 0.999 gives "99". loadAction may overwrite it.
		dialog.getPercentField().setText(Integer.toString((int) (viewState.captureViewState().getScale() * 100.0)));

		// load original action
		loadAction(action);

		// document and field modes only allow JavaScript actions
		if (mode == 2 || mode == MODE_FIELD)
			dialog.getActionCombo().setSelectedItem(JavaScriptAction.DESCRIPTION);

		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		// The returned value is whatever the handlers assigned to result; it stays
		// RESULT_CANCELLED if neither save nor zoom ran.
		dialog.setVisible(true);
		return result;
	}

	/**
	 * Populates the action type list.
	 * 
	 * @param scriptMode
	 *            True if the action must be a javascript.
	 */
	private void populateActionTypes(boolean scriptMode) {
		Vector types = new Vector();

		if (scriptMode) {
			types.add(JavaScriptAction.DESCRIPTION);
		} else {
			types.add(GotoAction.DESCRIPTION);
			types.add(RemoteGotoAction.DESCRIPTION);
			types.add(HideFieldsAction.DESCRIPTION);
			types.add(LaunchAction.DESCRIPTION);
			types.add(UriAction.DESCRIPTION);
			types.add(ResetFormAction.DESCRIPTION);
			types.add(JavaScriptAction.DESCRIPTION);
			types.add(SubmitFormAction.DESCRIPTION);
			types.add(SetLayerStateAction.DESCRIPTION);
			types.add(NamedAction.DESCRIPTION);
		}

		dialog.getActionCombo().setModel(new DefaultComboBoxModel<Object>(types));
	}

	/**
	 * Populates the action event list. In mouse mode the list contains the
	 * mouse and focus events. In page mode the list only contains entries
	 * corresponding to page events. In document mode it contains the document
	 * events that are not yet in use.
	 * 
	 * @param originalName
	 *            The event key being edited.
	 * @param mode
	 *            The key event mode.
	 * @param existingNames
	 *            A list of existing event names. Used to verify uniqueness and
	 *            ensure no duplicate are created.
	 */
	private void populateEvents(String originalName, int mode, Vector<String> existingNames) {
		// Parallel vectors: labels.get(i) is the display text for eventNames.get(i) in the
		// renderer, so both must be appended in the same order.
		Vector eventNames = new Vector();
		Vector labels = new Vector();

		if (mode == ActionEditor.EVENT_MOUSE) {
			eventNames.add(ActionEventMap.MOUSE_UP);
			eventNames.add(ActionEventMap.MOUSE_DOWN);
			eventNames.add(ActionEventMap.MOUSE_ENTER);
			eventNames.add(ActionEventMap.MOUSE_EXIT);
			eventNames.add(ActionEventMap.ON_BLUR);
			eventNames.add(ActionEventMap.ON_FOCUS);

			labels.add(NoteLabels.translator.getString("MouseUp"));
			labels.add(NoteLabels.translator.getString("MouseDown"));
			labels.add(NoteLabels.translator.getString("MouseEntered"));
			labels.add(NoteLabels.translator.getString("MouseExited"));
			labels.add(NoteLabels.translator.getString("MouseBlur"));
			labels.add(NoteLabels.translator.getString("MouseFocus"));
		} else if (mode == ActionEditor.EVENT_PAGE) {
			eventNames.add(ActionEventMap.PAGE_OPEN);
			eventNames.add(ActionEventMap.PAGE_CLOSE);

			labels.add(Messages.Localizer.getString("Open"));
			labels.add(Messages.Localizer.getString("Close"));

			dialog.getEventLabel().setText(Messages.Localizer.getString("Page") + ":");
		} else if (mode == 2) {
			// Each document event is listed only if existingNames does not already hold it. The
			// edited key is matched against originalName by equals.
			if (!existingNames.contains("OpenAction") || "OpenAction".equals(originalName)) {
				eventNames.add("OpenAction");
				labels.add(Messages.Localizer.getString("Open"));
			}
			if (!existingNames.contains(ActionEventMap.WILL_CLOSE) || ActionEventMap.WILL_CLOSE.equals(originalName)) {
				eventNames.add(ActionEventMap.WILL_CLOSE);
				labels.add(Messages.Localizer.getString("Close"));
			}
			if (!existingNames.contains(ActionEventMap.WILL_SAVE) || ActionEventMap.WILL_SAVE.equals(originalName)) {
				eventNames.add(ActionEventMap.WILL_SAVE);
				labels.add(NoteLabels.translator.getString("BeforeSave"));
			}
			if (!existingNames.contains(ActionEventMap.DID_SAVE) || ActionEventMap.DID_SAVE.equals(originalName)) {
				eventNames.add(ActionEventMap.DID_SAVE);
				labels.add(NoteLabels.translator.getString("AfterSave"));
			}
			if (!existingNames.contains(ActionEventMap.WILL_PRINT) || ActionEventMap.WILL_PRINT.equals(originalName)) {
				eventNames.add(ActionEventMap.WILL_PRINT);
				labels.add(NoteLabels.translator.getString("BeforePrint"));
			}
			if (!existingNames.contains(ActionEventMap.DID_PRINT) || ActionEventMap.DID_PRINT.equals(originalName)) {
				eventNames.add(ActionEventMap.DID_PRINT);
				labels.add(NoteLabels.translator.getString("AfterPrint"));
			}
		}

		dialog.getEventCombo().setModel(new DefaultComboBoxModel<Object>(eventNames));
		dialog.getEventCombo().setRenderer(new ValueLabelRenderer(eventNames, labels));

		if (originalName != null)
			dialog.getEventCombo().setSelectedItem(originalName);

		dialog.getEventCombo().setVisible(true);
		dialog.getEventLabel().setVisible(true);
		dialog.getActionLabel().setVisible(true);
	}

	/**
	 * Returns the edited action.
	 * 
	 * @return The updated action.
	 */
	public Action2 getAction() {
		return action;
	}

	/**
	 * Returns the event name. If the name field is shown its text is returned,
	 * otherwise the selected event.
	 * 
	 * @return The event name.
	 */
	public String getEventName() {
		// The name field is visible only in MODE_FIELD.
		if (dialog.getHiddenField().isVisible())
			return dialog.getHiddenField().getText();

		return StringUtil.asString(dialog.getEventCombo().getSelectedItem());
	}

	/**
	 * Applies any changes to the action.
	 * 
	 * @return True if successful or false otherwise.
	 */
	private boolean applyChanges() {
		// Builds a new action from the controls and replaces the field. A false return keeps the
		// dialog open.
		String actionType = StringUtil.asString(dialog.getActionCombo().getSelectedItem());

		// Go To action
		if (StringUtil.areEqual(actionType, GotoAction.DESCRIPTION)) {
			if (dialog.getDestinationRadio().isSelected()) {
				// Removes the marker loadAction appends to unknown destinations. Example: "Intro"
				// + NOT_AVAILABLE_LABEL is saved as "Intro".
				action = new GotoAction(dialog.getDestinationCombo().getSelectedItem().toString()
						.replace(ActionEditor.NOT_AVAILABLE_LABEL, ""));
			} else {
				// The page field is 1-based and getIPage is 0-based. Example: field value 3
				// targets page index 2.
				int pageNum = StringUtil.toInt(dialog.getPageNumberField().getValue());
				// The zoom combo holds Integer values only, as set by setupZoomCombo.
				int zoomMode = ((Integer) dialog.getZoomCombo().getSelectedItem()).intValue();
				action = new GotoAction(document.getIPage(pageNum - 1), zoomMode);

				// Add zoom for the custom zoom mode
				if (zoomMode == 4) {
					double zoom = StringUtil.toInt((Object) dialog.getPercentField().getText()) / 100.0;
					((GotoAction) action).setZoom(zoom);
				}
			}
		}
		// Remote Go To action
		else if (StringUtil.areEqual(actionType, RemoteGotoAction.DESCRIPTION)) {
			// Extract remote page/dest values
			int pageNumber = StringUtil.toInt(dialog.getRemotePageField().getValue());
			// The path is stored relative to sourceFile where possible. resolveFilePath turns it
			// back into an absolute path for browsing.
			String targetFile = FileUtils.toPortablePath(dialog.getDocumentChooser().getText(), sourceFile);

			RemoteGotoAction remoteGo;

			// Add page / destination parameters
			if (dialog.getRemoteDestinationRadio().isSelected())
				remoteGo = new RemoteGotoAction(targetFile, dialog.getRemoteDestinationCombo().getSelectedItem()
						.toString().replace(ActionEditor.NOT_AVAILABLE_LABEL, ""));
			else
				remoteGo = new RemoteGotoAction(targetFile, pageNumber);

			// Add open method
			int openMode = 1;
			if (dialog.getExistingWindowRadio().isSelected()) {
				openMode = 0;
			} else if (dialog.getUserPrefWindowRadio().isSelected()) {
				openMode = 2;
			}

			remoteGo.setOpenMode(openMode);
			action = remoteGo;
		}
		// Open URI action
		else if (StringUtil.areEqual(actionType, UriAction.DESCRIPTION)) {
			String openUri = dialog.getUrlField().getText();
			action = new UriAction(openUri);
		}
		// Open File action
		else if (StringUtil.areEqual(actionType, LaunchAction.DESCRIPTION)) {
			String targetFile = FileUtils.toPortablePath(dialog.getFileField().getText(), sourceFile);
			LaunchAction lAction = new LaunchAction(targetFile);

			// The mapping is existing window 0, user preference 2, new window 1, and must match
			// the reverse mapping in loadAction.
			int pdfMode = 1;
			if (dialog.getOpenExistingWindowRadio().isSelected()) {
				pdfMode = 0;
			} else if (dialog.getOpenUserPrefRadio().isSelected()) {
				pdfMode = 2;
			}

			lAction.setLaunchMode(pdfMode);
			action = lAction;
		}
		// Show / Hide Action
		else if (StringUtil.areEqual(actionType, HideFieldsAction.DESCRIPTION)) {
			Vector fieldNames = new Vector();
			for (int i = 0; i < dialog.getHideShowList().getSelectedValues().length; i++) {
				fieldNames.add((String) dialog.getHideShowList().getSelectedValues()[i]);
			}

			action = new HideFieldsAction(fieldNames, dialog.getHideRadio().isSelected());
			return true;

		}
		// Reset form field
		else if (StringUtil.areEqual(actionType, ResetFormAction.DESCRIPTION)) {
			// With the all-fields box checked, the action is returned as constructed, with no
			// field list. Otherwise the selected fields are stored with flags 0, which loadAction
			// reads back as an explicit selection.
			action = new ResetFormAction();
			if (!dialog.getAllFieldsCheck().isSelected()) {
				List<String> fields = new Vector<String>();

				for (int i = 0; i < dialog.getResetFieldList().getModel().getSize(); i++) {
					if (dialog.getResetFieldList().getSelectionModel().isSelectedIndex(i))
						fields.add((String) dialog.getResetFieldList().getModel().getElementAt(i));
				}

				((ResetFormAction) action).setFields(fields);
				((ResetFormAction) action).setResetFlags(0);
				return true;
			}

			// javascript action
		} else if (StringUtil.areEqual(actionType, JavaScriptAction.DESCRIPTION)) {
			if (dialog.getHiddenField().isVisible()) {
				String name = dialog.getHiddenField().getText();

				// In field mode the free-text name must be non-empty and must not match another
				// existing name; keeping the original name is allowed. Returning false keeps the
				// dialog open.
				if (StringUtil.isEmpty((Object) name)) {
					MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("NameWarning"));
					return false;
				}

				if (!name.equals(originalName) && existingNames.contains(name)) {
					MessageDialog2.showWarning(dialog, NoteLabels.translator.getString("UniqueName"));
					return false;
				}
			}

			action = new JavaScriptAction(dialog.getJavaScriptArea().getText());
		}
		// Submit Form Action
		else if (StringUtil.areEqual(actionType, SubmitFormAction.DESCRIPTION)) {
			Vector fields = null;
			// These bits must match the ones loadAction reads: XFDF 0x20, HTML 4, PDF 0x100. FDF
			// sets none of them. Example: XFDF with excluded fields and empty fields sent gives 32
			// | 2 | 1 = 35.
			int exportFormat = (dialog.getXfdfRadio().isSelected() ? 32 : 0)
					| (dialog.getHtmlRadio().isSelected() ? 4 : 0)
					| (dialog.getPdfRadio().isSelected() ? 256 : 0);
			// The field list and the include/exclude and empty-field bits apply only when neither
			// PDF nor all fields is chosen. fields stays null otherwise, and loadAction treats a
			// null list as "all fields".
			if (!dialog.getPdfRadio().isSelected() && !dialog.getSubmitAllFieldsCheck().isSelected()) {
				exportFormat = exportFormat | (dialog.getSendEmptyFieldsCheck().isSelected() ? 2 : 0)
						| (dialog.getExcludeRadio().isSelected() ? 1 : 0);

				fields = new Vector();
				for (int i = 0; i < dialog.getSubmitFieldList().getSelectedValues().length; i++) {
					fields.add((String) dialog.getSubmitFieldList().getSelectedValues()[i]);
				}
			}

			// An empty URL, or one already carrying the invalid marker, is stored as the marker
			// text alone so a second save does not append the marker again.
			if (StringUtil.isEmpty((Object) dialog.getSubmitUrlField().getText())
					|| StringUtil.areEqual(dialog.getSubmitUrlField().getText(),
							'-' + Messages.Localizer.getString("InvalidURL"))) {
				action = new SubmitFormAction(new StringBuilder("-").append(Messages.Localizer.getString("InvalidURL"))
						.toString(), exportFormat);
				if (fields != null)
					((SubmitFormAction) action).setSubmitFields(fields);

			} else {
				try {
					URL validURL = new URL(dialog.getSubmitUrlField().getText());

					action = new SubmitFormAction(validURL, exportFormat);
					if (fields != null)
						((SubmitFormAction) action).setSubmitFields(fields);

				} catch (MalformedURLException e1) {
					try {
						// retry with http prefix
						URL validURL = new URL("http://" + dialog.getSubmitUrlField().getText());

						action = new SubmitFormAction(validURL, exportFormat);
						if (fields != null)
							((SubmitFormAction) action).setSubmitFields(fields);

					} catch (MalformedURLException e2) {
						// can't recover, leave invalid
						action = new SubmitFormAction(dialog.getSubmitUrlField().getText() + "-"
								+ Messages.Localizer.getString("InvalidURL"), exportFormat);
						if (fields != null)
							((SubmitFormAction) action).setSubmitFields(fields);

					}
				}
			}
		}
		// Set Layer Visibility
		else if (StringUtil.areEqual(actionType, SetLayerStateAction.DESCRIPTION)) {
			// The action either stores the current visibility of all layers
			// (an ON and an OFF state) or a single state for the selected
			// layers.

			// Set controls to layer visibility states
			if (dialog.getUseCurrentVisibilityRadio().isSelected()) {
				// Get all visible and hidden layers
				Vector visibleLayers = new Vector();
				Vector hiddenLayers = new Vector();

				for (int i = 0; i < document.getLayerCount(); i++) {
					Layer layer = document.getLayer(i);
					if (layer.isVisible()) {
						visibleLayers.add(layer);
					} else {
						hiddenLayers.add(layer);
					}
				}

				// Generate states from layers
				Vector states = new Vector();
				if (visibleLayers.size() > 0) {
					states.add(new SetLayerStateAction.LayerState(SetLayerStateAction.STATE_ON, visibleLayers));
				}

				if (hiddenLayers.size() > 0) {
					states.add(new SetLayerStateAction.LayerState(SetLayerStateAction.STATE_OFF, hiddenLayers));
				}

				action = new SetLayerStateAction(states);
				return true;
			} else {
				// Use a single state, get layer list
				List<Object> selectedLayers = Arrays.asList(dialog.getLayerList().getSelectedValues());
				// The radio's action command is parsed as the state number, so each visibility
				// radio must carry a numeric command matching a SetLayerStateAction state.
				int visibilityState = Integer.parseInt(dialog.getVisibilityGroup().getSelection().getActionCommand());

				// Create an action with only 1 state
				Vector<Layer> layers = new Vector<Layer>();
				for (Object layer : selectedLayers) {
					layers.add((Layer) layer);
				}
				SetLayerStateAction.LayerState originalLs = new SetLayerStateAction.LayerState(
						visibilityState, layers);
				Vector states = new Vector();
				states.add(originalLs);

				action = new SetLayerStateAction(states);
			}

			// Named Action
		} else if (StringUtil.areEqual(actionType, NamedAction.DESCRIPTION)) {
			action = new NamedAction(dialog.getNamedActionList().getSelectedValue().toString());
		}

		return true;
	}

	/**
	 * Resolves a file path. A relative path is resolved against the current
	 * document. Returns null for an empty path or if the path cannot be
	 * resolved.
	 * 
	 * @param filePath
	 *            The file path.
	 * @return The absolute path of the specified file.
	 */
	private String resolveFilePath(String filePath) {
		// Returns null for an empty path. If resolving fails, the error is shown and null is
		// returned.
		String path = null;

		try {
			if (StringUtil.isEmpty((Object) filePath))
				return path;

			File file = new File(filePath);

			if (!file.isAbsolute()) {
				path = FileUtils.resolvePath(filePath, sourceFile);
			} else {
				path = filePath;
			}
		} catch (Exception ex) {
			MessageDialog2.showErrorWithException(dialog, NoteLabels.translator.getString("Browse"), ex.getMessage(), ex);
		}

		return path;
	}

	/**
	 * Loads the provided action into the UI.
	 * 
	 * @param action
	 *            The action to load.
	 */
	private void loadAction(Action2 action) {
		// Selecting the type fires ADD_ACTION and switches the card. loadActionPanel at the end
		// applies the same card again after the controls are filled.
		String actionType = action.getDescription();

		this.dialog.getActionCombo().setSelectedItem(actionType);

		// load interior data
		// Go To action
		if (StringUtil.areEqual(actionType, GotoAction.DESCRIPTION)) {
			final GotoAction gotoAction = (GotoAction) action;

			// If the name is not among the document's destinations, the selection will not equal
			// it. The name is then added with NOT_AVAILABLE_LABEL appended and selected, and
			// applyChanges strips the label again.
			if (gotoAction.getDestinationName() != null) {
				dialog.getDestinationCombo().setSelectedItem(gotoAction.getDestinationName());

				if (!StringUtil.areEqual(dialog.getDestinationCombo().getSelectedItem(),
						gotoAction.getDestinationName())) {
					dialog.getDestinationCombo().addItem(gotoAction.getDestinationName() + NOT_AVAILABLE_LABEL);
					dialog.getDestinationCombo().setSelectedItem(gotoAction.getDestinationName() + NOT_AVAILABLE_LABEL);
				}

				// doClick rather than setSelected, so CHANGE_PAGE_DEST_ACTION fires and enables
				// the destination combo while disabling the page controls.
				dialog.getDestinationRadio().doClick();
			} else {
				this.dialog.getZoomCombo().setSelectedItem(Integer.valueOf((gotoAction.getZoomMode())));
				// A negative page index leaves the field empty. Otherwise index 2 is shown as 3.
				this.dialog.getPageNumberField().setValue((gotoAction.getPage()).getPageIndex() >= 0 ? Integer
						.valueOf((gotoAction.getPage()).getPageIndex() + 1) : null);

				// Example: a zoom factor of 1.5 shows as 150. A factor of zero or less shows as
				// 100.
				int zoom = (int) (gotoAction.getZoom() * 100);
				if (zoom <= 0)
					zoom = 100;

				this.dialog.getPercentField().setText(Integer.toString(zoom));
			}
			// Remote Go To action
		} else if (StringUtil.areEqual(actionType, RemoteGotoAction.DESCRIPTION)) {
			final RemoteGotoAction remoteGoto = (RemoteGotoAction) action;

			this.dialog.getRemotePageField().setValue(Integer.valueOf(remoteGoto.getRemotePageNumber()));
			this.dialog.getDocumentChooser().setText(remoteGoto.getRemoteFile());

			if (remoteGoto.getOpenMode() == 2) {
				this.dialog.getUserPrefWindowRadio().setSelected(true);
			} else if (remoteGoto.getOpenMode() == 0) {
				this.dialog.getExistingWindowRadio().setSelected(true);
			} else {
				this.dialog.getNewWindowRadio().setSelected(true);
			}

			// load the linked document's destinations later on the event thread
			Runnable getDestinationNames = new Runnable() {
				public void run() {
					Vector destinations = null;
					try {
						destinations = new ProcessDocument(resolveFilePath(remoteGoto.getRemoteFile()), viewState.getPassword())
								.getDestinationNames();
					} catch (PDFException e) {
						LicenseValidator.handleException(e);
					}

					// The radio stays enabled when the action names a destination, even if the
					// linked file cannot be read or lists none.
					dialog.getRemoteDestinationRadio().setEnabled(
							remoteGoto.getRemoteDestination() != null || destinations != null
									&& destinations.size() != 0);

					if (dialog.getRemoteDestinationRadio().isEnabled()) {
						// the linked document may not be readable, the action's destination is still shown
						if (destinations == null)
							destinations = new Vector();

						// Sorted case-insensitively. Ties are broken by the exact comparison with
						// its sign flipped, so names differing only in case keep a fixed order.
						Collections.sort(destinations, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								int result = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());

								if (result == 0)
									return -StringUtil.compareExact(o1.toString(), o2.toString());

								return result;
							}
						});

						dialog.getRemoteDestinationCombo().setModel(new DefaultComboBoxModel<Object>(destinations));

						if (remoteGoto.getRemoteDestination() != null) {
							dialog.getRemoteDestinationCombo().setSelectedItem(remoteGoto.getRemoteDestination());

							if (!StringUtil.areEqual(dialog.getRemoteDestinationCombo().getSelectedItem(),
									remoteGoto.getRemoteDestination())) {
								dialog.getRemoteDestinationCombo().addItem(
										remoteGoto.getRemoteDestination() + NOT_AVAILABLE_LABEL);
								dialog.getRemoteDestinationCombo().setSelectedItem(
										remoteGoto.getRemoteDestination() + NOT_AVAILABLE_LABEL);
							}

							dialog.getRemoteDestinationRadio().doClick();
						}

					} else {
						dialog.getRemoteDestinationCombo().removeAllItems();
						dialog.getRemoteDestinationCombo().addItem(AnnotationController.noDestinations);
					}
				}

			};

			SwingUtilities.invokeLater(getDestinationNames);

			// Open URI action
		} else if (StringUtil.areEqual(actionType, UriAction.DESCRIPTION)) {
			UriAction sourceAction = (UriAction) action;
			dialog.getUrlField().setText(sourceAction.getUri());
			// Open File action
		} else if (StringUtil.areEqual(actionType, LaunchAction.DESCRIPTION)) {
			LaunchAction sourceAction = (LaunchAction) action;

			dialog.getFileField().setText(sourceAction.getLaunchFile());

			if (sourceAction.getLaunchMode() == 2) {
				dialog.getOpenUserPrefRadio().setSelected(true);
			} else if (sourceAction.getLaunchMode() == 1) {
				dialog.getOpenNewWindowRadio().setSelected(true);
			} else if (sourceAction.getLaunchMode() == 0) {
				dialog.getOpenExistingWindowRadio().setSelected(true);
			}

			// Show / Hide action
		} else if (StringUtil.areEqual(actionType, HideFieldsAction.DESCRIPTION)) {
			HideFieldsAction hideAction = (HideFieldsAction) action;

			dialog.getHideRadio().setSelected(hideAction.isHide());
			dialog.getShowRadio().setSelected(!hideAction.isHide());

			if (hideAction.getFieldNames() != null) {
				for (int i = 0; i < hideAction.getFieldNames().size(); i++) {
					// A name missing from the list gives index -1, which the Swing selection model
					// ignores.
					int index = ((DefaultListModel) dialog.getHideShowList().getModel()).indexOf(hideAction
							.getFieldNames().get(i));
					dialog.getHideShowList().addSelectionInterval(index, index);
				}
			}
			// Reset Action
		} else if (StringUtil.areEqual(actionType, ResetFormAction.DESCRIPTION)) {
			ResetFormAction resetAction = (ResetFormAction) action;

			// Check all fields when the flag is set and no fields are listed
			if (((resetAction.getResetFlags() & 1) != 0)
					&& (resetAction.getFields() == null || resetAction.getFields().size() == 0)) {
				dialog.getAllFieldsCheck().setSelected(true);
			}

			// Otherwise uncheck all fields and select the fields in the list
			else {
				dialog.getAllFieldsCheck().setSelected(false);

				// Flag bit 1 with listed fields reloads as "all except these". Every row is
				// selected first and each listed field is then toggled. Example: rows A, B, C,
				// flag 1, fields [B] leaves A and C selected.
				if ((resetAction.getResetFlags() & 1) != 0) {
					dialog.getResetFieldList().setSelectionInterval(0,
							dialog.getResetFieldList().getModel().getSize() - 1);
				}

				if (resetAction.getFields() != null) {
					for (int i = 0; i < resetAction.getFields().size(); i++) {
						try {
							int index = ((DefaultListModel) dialog.getResetFieldList().getModel()).indexOf(resetAction
									.getFields().get(i));
							if (dialog.getResetFieldList().getSelectionModel().isSelectedIndex(index))
								dialog.getResetFieldList().removeSelectionInterval(index, index);

							else
								dialog.getResetFieldList().addSelectionInterval(index, index);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			// javascript action
		} else if (StringUtil.areEqual(actionType, JavaScriptAction.DESCRIPTION)) {
			JavaScriptAction jsAction = (JavaScriptAction) action;

			try {
				dialog.getJavaScriptArea().setText(jsAction.getScript());
			} catch (Exception ex) {
			}
		} else if (StringUtil.areEqual(actionType, SubmitFormAction.DESCRIPTION)) {
			SubmitFormAction sfAction = (SubmitFormAction) action;
			// Same bit layout as the one written by applyChanges.
			int exportFormat = sfAction.getSubmitFlags();
			dialog.getSubmitUrlField().setText(
					sfAction.getSubmitUrl() != null ? sfAction.getSubmitUrl().toString() : sfAction.getSubmitUrlText());
			dialog.getXfdfRadio().setSelected((exportFormat & 0x20) != 0);
			dialog.getHtmlRadio().setSelected((exportFormat & 4) != 0);
			if ((exportFormat & 0x100) != 0) {
				// doClick fires CHANGE_EXPORT_ACTION, which disables the field-selection controls
				// that do not apply to PDF export.
				dialog.getPdfRadio().doClick();
			}

			// A null field list means all fields are submitted.
			dialog.getSubmitAllFieldsCheck().setSelected(sfAction.getSubmitFields() == null);
			dialog.getExcludeRadio().setSelected((exportFormat & 1) != 0);
			dialog.getSendEmptyFieldsCheck().setSelected((exportFormat & 2) != 0);

			// Add form fields, if available
			if (sfAction.getSubmitFields() != null) {
				for (int i = 0; i < sfAction.getSubmitFields().size(); i++) {
					try {
						int index = ((DefaultListModel) dialog.getSubmitFieldList().getModel()).indexOf(sfAction
								.getSubmitFields().get(i));
						dialog.getSubmitFieldList().addSelectionInterval(index, index);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// Layer Visibility Actions
		} else if (StringUtil.areEqual(actionType, SetLayerStateAction.DESCRIPTION)) {
			SetLayerStateAction layerAction = (SetLayerStateAction) action;
			List states = layerAction.getLayerStates();

			// Show current visibility if multiple states (ON/OFF)
			if (states.size() == 1) {
				dialog.getOtherVisibilityRadio().setSelected(true);

				// Select the state's layers in the list
				SetLayerStateAction.LayerState ls = (SetLayerStateAction.LayerState) states.get(0);
				int state = ls.getState();

				if (state == SetLayerStateAction.STATE_ON) {
					dialog.getShowLayerRadio().setSelected(true);
				} else if (state == SetLayerStateAction.STATE_OFF) {
					dialog.getHideLayerRadio().setSelected(true);
				} else if (state == SetLayerStateAction.STATE_TOGGLE) {
					dialog.getToggleLayerRadio().setSelected(true);
				}

				DefaultListModel model = (DefaultListModel) dialog.getLayerList().getModel();
				List layers = ls.getLayers();
				int[] selectedIx = new int[layers.size()];
				int ixIx = 0;

				for (int i = 0; i < layers.size(); i++) {
					Layer layer = (Layer) layers.get(i);
					for (int j = 0; j < model.size(); j++) {
						if (model.getElementAt(j).equals(layer)) {
							selectedIx[ixIx] = j;
							ixIx++;
						}
					}
				}

				dialog.getLayerList().setSelectedIndices(selectedIx);
			} else {
				dialog.getUseCurrentVisibilityRadio().setSelected(true);
			}

		} else if (StringUtil.areEqual(actionType, NamedAction.DESCRIPTION)) {
			NamedAction sourceAction = (NamedAction) action;
			dialog.getNamedActionList().setSelectedValue(sourceAction.getActionName(), true);
		}

		loadActionPanel(actionType);
	}

	/**
	 * Loads the AcroForm fields of the document.
	 */
	private void loadFormFields() {
		DefaultListModel model = new DefaultListModel();

		if (document.getAcroForm() != null) {
			Vector fields = document.getAcroForm().getFieldList();
			for (int i = 0; i < fields.size(); i++) {
				AcroFormField field = (AcroFormField) fields.get(i);
				if (field != null)
					model.addElement(field.getFieldName());
			}
		}

		// One model is shared by the three field lists. Each list keeps its own selection.
		dialog.getHideShowList().setModel(model);
		dialog.getSubmitFieldList().setModel(model);
		dialog.getResetFieldList().setModel(model);
	}

	/**
	 * Fills the zoom combo with the zoom modes.
	 * 
	 * @param zoomCombo
	 *            The zoom combo control.
	 */
	public static void setupZoomCombo(JComboBox zoomCombo) {
		// Values and display names are parallel vectors and must stay in the same order. Custom
		// (4) comes first, so it is the default selection.
		Vector listValues = new Vector();
		listValues.add(Integer.valueOf(4));
		listValues.add(Integer.valueOf(1));
		listValues.add(Integer.valueOf(2));
		listValues.add(Integer.valueOf(3));
		listValues.add(Integer.valueOf(0));

		Vector listNames = new Vector();
		listNames.add(Messages.Localizer.getString("ZoomCustom"));
		listNames.add(Messages.Localizer.getString("ZoomFitPage"));
		listNames.add(Messages.Localizer.getString("ZoomFitWidth"));
		listNames.add(Messages.Localizer.getString("ZoomFitHeight"));
		listNames.add(Messages.Localizer.getString("ZoomNoChange"));

		DefaultComboBoxModel pageModel = new DefaultComboBoxModel(listValues);
		ValueLabelRenderer pageRenderer = new ValueLabelRenderer(listValues, listNames);

		zoomCombo.setModel(pageModel);
		zoomCombo.setRenderer(pageRenderer);
	}

	/**
	 * Loads the destination list.
	 */
	private void loadDestinations() {
		Vector destinations = null;
		try {
			// The document is expected to be a ProcessDocument. Any failure, including a failed
			// cast, is handled and leaves destinations null, which disables the destination
			// option.
			destinations = ((ProcessDocument) document).getDestinationNames();
		} catch (Exception ex) {
			LicenseValidator.handleException(ex);
		}

		// The destination option is disabled when the document lists no destinations.
		dialog.getDestinationRadio().setEnabled(destinations != null && destinations.size() != 0);

		if (dialog.getDestinationRadio().isEnabled()) {
			Collections.sort(destinations, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					int result = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());

					if (result == 0)
						return -StringUtil.compareExact(o1.toString(), o2.toString());

					return result;
				}
			});

			dialog.getDestinationCombo().setModel(new DefaultComboBoxModel<Object>(destinations));
		}
	}

	/**
	 * Loads the layers list.
	 */
	private void loadLayers() {
		DefaultListModel model = new DefaultListModel();

		for (int i = 0; i < document.getLayerCount(); i++) {
			model.addElement((document.getLayer(i)));
		}

		dialog.getLayerList().setModel(model);
	}

	/**
	 * Loads the list of named actions.
	 */
	private void loadScripts() {
		DefaultListModel model = new DefaultListModel();
		Vector scripts = NamedAction.getNamedActions();

		for (int scriptIx = 0; scriptIx < scripts.size(); scriptIx++) {
			model.addElement(scripts.get(scriptIx));
		}

		dialog.getNamedActionList().setModel(model);
	}

	/**
	 * Selects the settings panel based on the specified action.
	 * 
	 * @param actionName
	 *            The action name.
	 */
	private void loadActionPanel(String actionName) {
		CardLayout layout = (CardLayout) dialog.getCardPanel().getLayout();

		if (StringUtil.areEqual(actionName, GotoAction.DESCRIPTION)) {
			// go to page
			layout.show(dialog.getCardPanel(), dialog.getGoToPagePanel().getName());
			// Syncs the percent field with the zoom mode already selected when the card is shown.
			updateZoomField();
			dialog.getPageNumberField().grabFocus();
		} else if (StringUtil.areEqual(actionName, RemoteGotoAction.DESCRIPTION)) {
			// remote go to
			layout.show(dialog.getCardPanel(), dialog.getRemotePagePanel().getName());
			dialog.getRemotePageField().grabFocus();
		} else if (StringUtil.areEqual(actionName, UriAction.DESCRIPTION)) {
			// web link
			layout.show(dialog.getCardPanel(), dialog.getWebLinkPanel().getName());
			dialog.getUrlField().grabFocus();
		} else if (StringUtil.areEqual(actionName, LaunchAction.DESCRIPTION)) {
			// open file
			layout.show(dialog.getCardPanel(), dialog.getOpenFilePanel().getName());
			dialog.getFileField().grabFocus();
		} else if (StringUtil.areEqual(actionName, HideFieldsAction.DESCRIPTION)) {
			// show/hide
			layout.show(dialog.getCardPanel(), dialog.getHideShowPanel().getName());
			dialog.getHideRadio().grabFocus();
		} else if (StringUtil.areEqual(actionName, ResetFormAction.DESCRIPTION)) {
			// reset form
			layout.show(dialog.getCardPanel(), dialog.getResetFormPanel().getName());
		} else if (StringUtil.areEqual(actionName, JavaScriptAction.DESCRIPTION)) {
			// javascript
			layout.show(dialog.getCardPanel(), dialog.getJavaScriptPanel().getName());
		} else if (StringUtil.areEqual(actionName, SubmitFormAction.DESCRIPTION)) {
			// submit
			layout.show(dialog.getCardPanel(), dialog.getSubmitFormPanel().getName());
		} else if (StringUtil.areEqual(actionName, SetLayerStateAction.DESCRIPTION)) {
			// Layer Visibility
			layout.show(dialog.getCardPanel(), dialog.getSetLayerVisibilityPanel().getName());

			// Enable/disable layer list based on current selection
			updateLayerControls();
		} else if (StringUtil.areEqual(actionName, NamedAction.DESCRIPTION)) {
			// Named action
			layout.show(dialog.getCardPanel(), dialog.getNamedActionPanel().getName());
		} else {
			// blank
			layout.show(dialog.getCardPanel(), dialog.getBlankPanel().getName());
		}
	}

	/**
	 * Action event handler.
	 * 
	 * @param e
	 *            The event.
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by reference. This matches only because every control's command
		// was set from these same constants.
		if (e.getActionCommand() == ActionEditor.SAVE_ACTION) {
			// The dialog stays open when applyChanges rejects the input.
			if (applyChanges()) {
				result = RESULT_SAVED;
				dialog.dispose();
			}
		} else if (e.getActionCommand() == ActionEditor.CANCEL_ACTION) {
			result = RESULT_CANCELLED;
			dialog.dispose();
		} else if (e.getActionCommand() == ActionEditor.ADD_ACTION) {
			loadActionPanel(StringUtil.asString(dialog.getActionCombo().getSelectedItem()));
		} else if (e.getActionCommand() == ActionEditor.CHANGE_EXPORT_ACTION) {
			// PDF export submits no field selection, so the field controls are disabled.
			// itemStateChanged applies the same rule for the all-fields box.
			dialog.getSubmitAllFieldsCheck().setEnabled(!dialog.getPdfRadio().isSelected());
			dialog.getIncludeRadio().setEnabled(
					!dialog.getPdfRadio().isSelected() && !dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getExcludeRadio().setEnabled(
					!dialog.getPdfRadio().isSelected() && !dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getSendEmptyFieldsCheck().setEnabled(
					!dialog.getPdfRadio().isSelected() && !dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getSubmitFieldList().setEnabled(
					!dialog.getPdfRadio().isSelected() && !dialog.getSubmitAllFieldsCheck().isSelected());
		} else if (e.getActionCommand() == ActionEditor.CHANGE_PAGE_DEST_ACTION) {
			dialog.getPageNumberField().setEnabled(dialog.getPageRadio().isSelected());
			dialog.getZoomCombo().setEnabled(dialog.getPageRadio().isSelected());
			dialog.getPercentField().setEnabled(dialog.getPageRadio().isSelected());
			dialog.getSetVisuallyButton().setEnabled(dialog.getPageRadio().isSelected());

			dialog.getDestinationCombo().setEnabled(dialog.getDestinationRadio().isSelected());

			dialog.getRemotePageField().setEnabled(dialog.getRemotePageRadio().isSelected());
			dialog.getRemoteDestinationCombo().setEnabled(dialog.getRemoteDestinationRadio().isSelected());
		} else if (e.getActionCommand() == ActionEditor.BROWSE_FILE_ACTION) {
			// Both browse buttons share one command. The visible card decides which text field
			// receives the chosen path.
			if (dialog.getOpenFilePanel().isVisible()) {
				String filePath = FileDialogs.selectFilePath(dialog, resolveFilePath(dialog.getFileField().getText()),
						true, FileDialogs.MODE_CHOOSE, null, null);
				if (filePath != null) {
					dialog.getFileField().setText(filePath);
				}
			} else if (dialog.getRemotePagePanel().isVisible()) {
				String filePath = FileDialogs.selectFilePath(dialog, resolveFilePath(dialog.getDocumentChooser()
						.getText()), true, FileDialogs.MODE_CHOOSE, new String[] { "pdf" }, null);
				if (filePath != null) {
					dialog.getDocumentChooser().setText(filePath);
					Vector destinations = null;

					try {
						// Destinations are reloaded from the newly chosen file. The previous
						// file's list is replaced either way.
						destinations = new ProcessDocument(filePath, viewState.getPassword()).getDestinationNames();
					} catch (PDFException ex) {
						LicenseValidator.handleException(ex);
					}

					dialog.getRemoteDestinationRadio().setEnabled(
							destinations != null && destinations.size() != 0);

					if (dialog.getRemoteDestinationRadio().isEnabled()) {
						Collections.sort(destinations, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								int result = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());

								if (result == 0)
									return -StringUtil.compareExact(o1.toString(), o2.toString());

								return result;
							}
						});

						dialog.getRemoteDestinationCombo().setModel(new DefaultComboBoxModel<Object>(destinations));
					} else {
						dialog.getRemoteDestinationCombo().removeAllItems();
						dialog.getRemoteDestinationCombo().addItem(AnnotationController.noDestinations);
					}
				}
			}
		} else if (e.getActionCommand() == ActionEditor.TOGGLE_LAYERS_ACTION) {
			updateLayerControls();
		} else if (e.getActionCommand() == ActionEditor.TOGGLE_ZOOM_ACTION) {
			updateZoomField();
		} else if (e.getActionCommand() == ActionEditor.SET_ZOOM_ACTION) {
			// save, if possible. then exit
			applyChanges();
			result = RESULT_ZOOM;
			dialog.dispose();
		}
	}

	/**
	 * Enables/disables the layer controls.
	 */
	private void updateLayerControls() {
		boolean otherState = dialog.getOtherVisibilityRadio().isSelected();

		dialog.getHideLayerRadio().setEnabled(otherState);
		dialog.getShowLayerRadio().setEnabled(otherState);
		dialog.getToggleLayerRadio().setEnabled(otherState);
		dialog.getLayerList().setEnabled(otherState);
	}

	/**
	 * Enables the zoom field for the custom zoom mode.
	 */
	private void updateZoomField() {
		// Only custom mode (4) uses the percent value.
		boolean custom = ((Integer) dialog.getZoomCombo().getSelectedItem()).intValue() == 4;

		dialog.getPercentField().setEnabled(custom);
	}

	/**
	 * Checkbox state change listener.
	 * 
	 * @param e
	 *            The change event.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == dialog.getSubmitAllFieldsCheck()) {
			dialog.getIncludeRadio().setEnabled(!dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getExcludeRadio().setEnabled(!dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getSendEmptyFieldsCheck().setEnabled(!dialog.getSubmitAllFieldsCheck().isSelected());
			dialog.getSubmitFieldList().setEnabled(!dialog.getSubmitAllFieldsCheck().isSelected());
		} else if (e.getSource() == dialog.getAllFieldsCheck()) {
			dialog.getResetFieldList().setEnabled(!dialog.getAllFieldsCheck().isSelected());
		}
	}

}

/*
 * Edits a link annotation's border width, border style, color, highlight mode, lock flag and
 * actions through a LinkPropertiesDialog. showDialog fills each control from the annotation and
 * registers this object as listener for buttons, radios and the zoom combo using string commands.
 * It then shows the dialog and returns the result field, which Save sets to OK_OPTION and which
 * otherwise stays -1. Save, and the set-visually button through itemChanged, both go through
 * applyChanges, which compares the controls with the annotation, gathers only the differences in a
 * map keyed by property name and wraps them in an AnnotationPropertyEdit. showDialog sets every
 * field the listeners read, so it must run first.
 */
package com.solvalio.annotation.ui;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.util.LicenseValidator;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.HighlightDefaults2;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.RemoteGotoAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.ui.ValueLabelRenderer;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.CardLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;

public class PropertiesDialog2 implements ActionListener, ItemListPanel.ItemChangeListener {
	private LinkPropertiesDialog dialog;
	private LinkAnnotation annotation;
	private File file;
	private IPDFDocument document;
	/**
	 * actionPerformed compares commands by reference, so a control matches only when it was given
	 * these same constant objects, as showDialog does.
	 */
	private static final String CANCEL_COMMAND = "Cancel";
	private static final String SAVE_COMMAND = "Save";
	private static final String BROWSE_COMMAND = "BrowseFile";
	private static final String OPTION_COMMAND = "OptionChange";
	private static final String ZOOM_COMMAND = "ToggleZoom";
	private static final String PAGE_COMMAND = "SetPage";
	private static final String DEST_COMMAND = "ChangePageDest";

	/**
	 * Translated once, when the class is initialised, since these are static final fields.
	 */
	private static final String solidLabel = NoteLabels.translator.getString("Solid"); //$NON-NLS-1$

	private static final String dashedLabel = NoteLabels.translator.getString("Dashed"); //$NON-NLS-1$

	private static final String underlinedLabel = NoteLabels.translator.getString("Underlined"); //$NON-NLS-1$

	/**
	 * Stays -1 until Save runs, which sets JOptionPane.OK_OPTION; Cancel sets it back to -1.
	 */
	private int result = -1;

	private PdfViewerPanel context = null;

	/**
	 * Both values are passed unchanged to AnnotationPropertyEdit, and pageScoped also decides
	 * whether that edit reaches the undo manager.
	 */
	private int pageFlags = 0;
	private boolean pageScoped = false;

	public int showDialog(Window parent, PdfViewerPanel view, int flags, boolean pageScoped, LinkAnnotation annotation,
			boolean actionMode, IPDFDocument document, String addActionText) {
		this.annotation = annotation;
		this.document = document;
		// The current document's file, used later as the base when the remote-goto file name goes
		// through toPortablePath.
		file = FileUtils.getFile(document.getPDFSource());
		dialog = LinkPropertiesDialog.create(parent, actionMode);

		context = view;
		pageFlags = flags;
		this.pageScoped = pageScoped;

		dialog.setLocationRelativeTo(parent);

		// Line style combo box

		Vector<Character> lineStyles = new Vector<Character>();
		// Model values are the single characters the annotation stores as its border style;
		// lineLabels holds their display text in the same order.
		lineStyles.add('S'); // SOLID
		lineStyles.add('D'); // DASHED
		lineStyles.add('U'); // UNDERLINED

		Vector<String> lineLabels = new Vector<String>();
		lineLabels.add(solidLabel);
		lineLabels.add(dashedLabel);
		lineLabels.add(underlinedLabel);

		dialog.getBorderStyleCombo().setModel(new DefaultComboBoxModel<Character>(lineStyles));

		dialog.getBorderStyleCombo().setRenderer(new ValueLabelRenderer(lineStyles, lineLabels));

		dialog.getBorderStyleCombo().setSelectedItem(annotation.getBorderStyle());

		// Highlight mode combo box
		Vector<String> hlModes = new Vector<>();
		// Stored values and display labels differ here: the stored value Push sits at the same
		// position as the Inset label.
		hlModes.add("None"); //$NON-NLS-1$
		hlModes.add("Invert"); //$NON-NLS-1$
		hlModes.add("Outline"); //$NON-NLS-1$
		hlModes.add("Push"); //$NON-NLS-1$

		Vector<String> hlLabels = new Vector<>();
		hlLabels.add(Messages.Localizer.getString("None")); //$NON-NLS-1$
		hlLabels.add(NoteLabels.translator.getString("Invert")); //$NON-NLS-1$
		hlLabels.add(NoteLabels.translator.getString("Outline")); //$NON-NLS-1$
		hlLabels.add(NoteLabels.translator.getString("Inset")); //$NON-NLS-1$

		dialog.getHighlightStyleCombo().setModel(new DefaultComboBoxModel<String>(hlModes));

		dialog.getHighlightStyleCombo().setRenderer(new ValueLabelRenderer(hlModes, hlLabels));

		dialog.getHighlightStyleCombo().setSelectedItem(annotation.getHighlightMode());

		// Width
		dialog.getBorderWidthSpinner().setValue(annotation.getBorderWidth());

		// Color
		dialog.getBorderColorChooser().setColor(annotation.getColor());

		// The URI field starts with the caller's addActionText, not with any URI the annotation
		// already has.
		dialog.getUriField().setText(addActionText);

		dialog.getLockedCheckBox().setSelected(annotation.isLocked());

		// Loads the annotation's current actions into the item list panel, and the listener added
		// next routes the panel's item changes to itemChanged.
		dialog.getItemListPanel().open(dialog, context, annotation.getActions(), document, null, -1);
		dialog.getItemListPanel().addListener(this);

		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		dialog.getOkButton().setActionCommand(SAVE_COMMAND);
		dialog.getOkButton().addActionListener(this);

		dialog.getBrowseButton().setActionCommand(BROWSE_COMMAND);
		dialog.getBrowseButton().addActionListener(this);

		// All four action-type radios share OPTION_COMMAND, which ends in updateCardLayout.
		dialog.getUriRadio().addActionListener(this);
		dialog.getUriRadio().setActionCommand(OPTION_COMMAND);

		dialog.getGotoRadio().addActionListener(this);
		dialog.getGotoRadio().setActionCommand(OPTION_COMMAND);

		dialog.getRemoteGotoRadio().addActionListener(this);
		dialog.getRemoteGotoRadio().setActionCommand(OPTION_COMMAND);

		dialog.getCustomRadio().addActionListener(this);
		dialog.getCustomRadio().setActionCommand(OPTION_COMMAND);

		// The zoom combo refreshes the zoom field, the set-visually button runs itemChanged, and
		// the four destination radios enable their matching inputs.
		dialog.getController().getZoomCombo().setActionCommand(ZOOM_COMMAND);
		dialog.getController().getZoomCombo().addActionListener(this);

		dialog.getController().getSetVisuallyButton().setActionCommand(PAGE_COMMAND);
		dialog.getController().getSetVisuallyButton().addActionListener(this);

		dialog.getController().getPageRadio().setActionCommand(DEST_COMMAND);
		dialog.getController().getPageRadio().addActionListener(this);

		dialog.getController().getDestinationRadio().setActionCommand(DEST_COMMAND);
		dialog.getController().getDestinationRadio().addActionListener(this);

		dialog.getController().getRemotePageRadio().setActionCommand(DEST_COMMAND);
		dialog.getController().getRemotePageRadio().addActionListener(this);

		dialog.getController().getRemoteDestinationRadio().setActionCommand(DEST_COMMAND);
		dialog.getController().getRemoteDestinationRadio().addActionListener(this);

		dialog.getLockedCheckBox().addItemListener(new LockStateListener());

		// Destinations are loaded before updateEnabledState runs; in action mode the URI radio is
		// preselected and its card shown.
		populateDestinations();

		updateEnabledState();
		
		if (actionMode) {
			dialog.getUriRadio().setSelected(true);
			updateCardLayout();
		}

		// The viewer's current state gives the starting page and zoom: page index 0 shows as 1,
		// and a zoom of 1.5 shows as 150, truncated to an int.
		GotoAction action = view.captureViewState();

		dialog.getPageField().setText(Integer.toString(action.getPage().getPageIndex() + 1));
		dialog.getZoomField().setText(Integer.toString((int) (action.getZoom() * 100)));

		ActionEditor.setupZoomCombo(dialog.getZoomCombo());

		// updateZoomField reads the zoom combo's selection before index 0 is set on the next line.
		updateZoomField();
		dialog.getZoomCombo().setSelectedIndex(0);

		// result is returned as it stands once setVisible returns.
		dialog.setVisible(true);

		return result;
	}

	/**
	 * The 'Destination' panel has two radio buttons, one for choosing a page and one for choosing a destination.
	 * The radio button for choosing a destination is disabled if there are no destinations.
	 */
	private void populateDestinations() {
		Vector<String> names = null;

		try {
			// Any exception here, including a failed cast of document, is logged and leaves names
			// null, which disables the destination radio.
			names = ((ProcessDocument)document).getDestinationNames();
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		// The radio is enabled only for a non-empty list; otherwise sorting is skipped and the
		// destination combo keeps its existing model.
		dialog.getController().getDestinationRadio().setEnabled(names != null && names.size() != 0);
		if (dialog.getController().getDestinationRadio().isEnabled()) {

			Collections.sort(names, new Comparator<Object>() {
				/**
				 * Sort strings case-insensitively.
				 */
				@Override
				public int compare(Object o1, Object o2) {
					int t = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());
					// If the strings are equal by regular sort, reverse
					// case-
					// sensitivity to make sure the case-insensitive compare
					// consistent with equality.
					if (t == 0)
						t = -StringUtil.compare(o1.toString(), o2.toString());

					return t;
				}
			});

			dialog.getController().getDestinationCombo().setModel(new DefaultComboBoxModel<String>(names));
		}
	}

	private void updateEnabledState() {
		// OK needs permission to modify the document, while the property controls need permission
		// to change this annotation; the lock checkbox is left to its own state.
		dialog.getOkButton().setEnabled(PermissionChecks.canModifyDocument(context.getDocument()));

		setPropertiesEnabled(PermissionChecks.canChangeAnnotation(annotation, context.getDocument()));
	}

	/**
	 * Covers width, color, the action list and both combos; the URI, page and remote controls are
	 * not touched.
	 */
	private void setPropertiesEnabled(boolean b) {
		dialog.getBorderWidthSpinner().setEnabled(b);
		dialog.getBorderColorChooser().setEnabled(b);
		dialog.getItemListPanel().setEnabled(b);

		dialog.getBorderStyleCombo().setEnabled(b);
		dialog.getHighlightStyleCombo().setEnabled(b);
	}

	/**
	 * Enable the zoom field if a 'custom' zoom option is selected
	 */
	private void updateZoomField() {
		// Zoom type 4 is the one for which applyChanges reads a percentage from the zoom field;
		// the selected item must be an Integer or the cast fails.
		boolean custom = ((Integer) dialog.getZoomCombo().getSelectedItem()).intValue() == 4;

		dialog.getZoomField().setEnabled(custom);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Save applies the changes and closes the dialog; any command not matched below, which is
		// OPTION_COMMAND from the action-type radios, ends in updateCardLayout.
		if (e.getActionCommand() == SAVE_COMMAND) {
			applyChanges();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			// Cancel closes the dialog without touching the annotation.
			result = -1;
			dialog.dispose();
		} else if (e.getActionCommand() == BROWSE_COMMAND) {
			String initValue = dialog.getFileField().getText();

			// Only PDF files are offered; a null result means nothing was chosen and all fields
			// stay unchanged.
			String namePath = FileDialogs.selectFilePath(dialog, initValue, true, FileDialogs.MODE_CHOOSE,
					new String[] { "pdf" }, null);

			// if a name was chosen,populate the name field in the options panel.
			if (namePath != null) {
				dialog.getFileField().setText(namePath);

				Vector<String> names = null;

				try {
					// The chosen file is opened only to read its destination names; a PDFException
					// leaves names null, which disables the remote destination radio and fills its
					// combo with just the noDestinations placeholder.
					ProcessDocument doc = new ProcessDocument(namePath, null);

					names = doc.getDestinationNames();
				} catch (PDFException ex) {
					LicenseValidator.logThrowable(ex);
				}

				dialog.getController().getRemoteDestinationRadio().setEnabled(names != null && names.size() != 0);

				if (dialog.getController().getRemoteDestinationRadio().isEnabled()) {

					Collections.sort(names, new Comparator<Object>() {
						/**
						 * Sort strings case-insensitively.
						 */
						@Override
						public int compare(Object o1, Object o2) {
							int t = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());
							// If the strings are equal by regular sort, reverse
							// case-
							// sensitivity to make sure the case-insensitive
							// compare
							// consistent with equality.
							if (t == 0)
								t = -StringUtil.compare(o1.toString(), o2.toString());

							return t;
						}
					});

					dialog.getController().getRemoteDestinationCombo().setModel(new DefaultComboBoxModel<String>(names));
				} else {
					dialog.getController().getRemoteDestinationCombo().removeAllItems();
					dialog.getController().getRemoteDestinationCombo().addItem(AnnotationController.noDestinations);
				}
			}
		} else if (e.getActionCommand() == ZOOM_COMMAND) {
			updateZoomField();
		} else if (e.getActionCommand() == PAGE_COMMAND) {
			// The set-visually button calls itemChanged with no action, which applies the changes,
			// closes this dialog and opens an ActionDialog.
			itemChanged(null, null);
		} else if (e.getActionCommand() == DEST_COMMAND) {
			// Each input follows its radio: the page radio enables the page number, zoom, percent
			// and set-visually controls, and each destination or remote radio enables only its own
			// field.
			dialog.getController().getPageNumberField().setEnabled(dialog.getController().getPageRadio().isSelected());
			dialog.getController().getZoomCombo().setEnabled(dialog.getController().getPageRadio().isSelected());
			dialog.getController().getPercentField().setEnabled(dialog.getController().getPageRadio().isSelected());
			dialog.getController().getSetVisuallyButton().setEnabled(dialog.getController().getPageRadio().isSelected());

			dialog.getController().getDestinationCombo().setEnabled(dialog.getController().getDestinationRadio().isSelected());

			dialog.getController().getRemotePageField().setEnabled(dialog.getController().getRemotePageRadio().isSelected());
			
			dialog.getController().getRemoteDestinationCombo().setEnabled(dialog.getController().getRemoteDestinationRadio().isSelected());
		} else
			updateCardLayout();
	}

	private boolean applyChanges() {
		// Only properties whose control differs from the annotation are collected, under the keys
		// Width, BorderStyle, HighlightMode, OuterColor, Locked and Actions; an empty map means no
		// edit is created.
		HashMap<String, Object> changes = new HashMap<String, Object>();

		// Width
		if (StringUtil.parseNumber(dialog.getBorderWidthSpinner().getValue()) != annotation.getBorderWidth())
			changes.put("Width", StringUtil.parseNumber(dialog.getBorderWidthSpinner().getValue()));

		// Line style
		if (!StringUtil.areEqual(Character.valueOf(annotation.getBorderStyle()), dialog.getBorderStyleCombo().getSelectedItem()))
			changes.put("BorderStyle", StringUtil.asString(dialog.getBorderStyleCombo().getSelectedItem()).charAt(0));

		// Highlight mode
		if (!StringUtil.areEqual(annotation.getHighlightMode(), dialog.getHighlightStyleCombo().getSelectedItem()))
			changes.put("HighlightMode", dialog.getHighlightStyleCombo().getSelectedItem());

		// Color
		if (!dialog.getBorderColorChooser().getColor().equals(annotation.getColor()))
			changes.put("OuterColor", dialog.getBorderColorChooser().getColor());

		if (annotation.isLocked() != dialog.getLockedCheckBox().isSelected()) {
			changes.put("Locked", dialog.getLockedCheckBox().isSelected());
		}

		// Exactly one branch builds the new action list, picked by the selected action-type radio;
		// Custom, or no radio selected, copies the item list panel's entries.
		GotoAction newGotoAction = null;
		UriAction newUriAction = null;
		RemoteGotoAction newRemoteGotoAction = null;
		Vector<Action2> actions = new Vector<Action2>();
		if (dialog.getUriRadio().isSelected()) {
			newUriAction = new UriAction(dialog.getUriField().getText());
			actions.add(newUriAction);
		} else if (dialog.getGotoRadio().isSelected()) {
			if (dialog.getController().getDestinationRadio().isSelected()) {
				// The destination combo must have a selected item, since toString is called on it.
				newGotoAction = new GotoAction(dialog.getController().getDestinationCombo().getSelectedItem().toString());
				actions.add(newGotoAction);
			} else {
				// A blank page field is set to 1, the first page.
				if (StringUtil.isBlank(dialog.getPageField().getValue())) {
					dialog.getPageField().setValue(1);
				}

				// The 1-based page number becomes an index, so 3 gives getIPage(2).
				int pageNumber = StringUtil.toInt(dialog.getPageField().getValue());

				int zoomType = ((Integer) dialog.getZoomCombo().getSelectedItem()).intValue();

				newGotoAction = new GotoAction(document.getIPage(pageNumber - 1), zoomType);
				// For zoom type 4 the percentage text becomes a factor, so 150 gives 1.5; text
				// that is not an integer throws NumberFormatException, which nothing here catches.
				if (zoomType == 4)
					newGotoAction.setZoom(Integer.parseInt(dialog.getZoomField().getText()) / 100.0);

				actions.add(newGotoAction);
			}
		} else if (dialog.getRemoteGotoRadio().isSelected()) {
			String filename = FileUtils.toPortablePath(dialog.getFileField().getText(), file);

			int remotePageNumber = 0;

			// The remote page field also defaults to 1, and unlike the local page this number is
			// passed on without subtracting 1.
			if (StringUtil.isBlank(dialog.getController().getRemotePageField().getValue())) {
				dialog.getController().getRemotePageField().setValue(1);
			}
			remotePageNumber = StringUtil.toInt(dialog.getController().getRemotePageField().getValue());

			// A selected remote destination is used instead of the page number, which is still
			// read and parsed above.
			if(dialog.getController().getRemoteDestinationRadio().isSelected())
				newRemoteGotoAction = new RemoteGotoAction(filename, dialog.getController().getRemoteDestinationCombo().getSelectedItem().toString());
			else 
				newRemoteGotoAction = new RemoteGotoAction(filename, remotePageNumber);

			// The new-window radio maps to 1, the existing-window radio to 0, and neither selected
			// to 2.
			if (dialog.getController().getNewWindowRadio().isSelected())
				newRemoteGotoAction.setFitToWindow(1);
			else if (dialog.getController().getExistingWindowRadio().isSelected())
				newRemoteGotoAction.setFitToWindow(0);
			else
				newRemoteGotoAction.setFitToWindow(2);

			actions.add(newRemoteGotoAction);
		} else {
			// Copies the panel's actions in list order; each element must be an Action2 or the
			// cast fails.
			ListModel model = dialog.getItemListPanel().getModel();

			for (int i = 0; i < model.getSize(); i++) {
				actions.addElement((Action2) model.getElementAt(i));
			}
		}

		// Vector.equals compares element by element, so the actions count as changed when the
		// lengths, the order or any element's equals result differ.
		if (!actions.equals(annotation.getActions())) {
			changes.put("Actions", actions);
		}

		// create undo object if annotation has been changed
		if (changes.size() != 0) {
			AnnotationPropertyEdit ape = new AnnotationPropertyEdit(annotation, context, pageFlags, pageScoped,
					changes);
			ape.undo();

			// The edit is registered with the undo manager only for a NotesViewer context with
			// pageScoped set.
			if (context instanceof NotesViewer && pageScoped) {
				((NotesViewer) context).getUndoManager().addEdit(ape);
			}
		}

		// The current control values are written to HighlightDefaults2 whether or not the
		// annotation changed.
		HighlightDefaults2.setOpacity(StringUtil.parseNumber(dialog.getBorderWidthSpinner().getValue()));
		HighlightDefaults2.setColor(dialog.getBorderColorChooser().getColor());
		HighlightDefaults2.setStyle(StringUtil.asString(dialog.getBorderStyleCombo().getSelectedItem()).charAt(0));
		HighlightDefaults2.setLabel((String) dialog.getHighlightStyleCombo().getSelectedItem());

		// Save closes the dialog even when nothing changed; the return value tells itemChanged
		// whether any property differed.
		result = JOptionPane.OK_OPTION;

		dialog.dispose();

		if (changes.size() != 0)
			return true;
		else
			return false;
	}

	private void updateCardLayout() {
		JPanel holderPanel = dialog.getCardPanel();
		// The item list panel is removed on every switch and re-added only as the Custom card, so
		// it belongs to the card panel only while Custom is selected; the lock checkbox is hidden
		// on every switch.
		holderPanel.remove(dialog.getItemListPanel());
		dialog.getLockedCheckBox().setVisible(false);
		CardLayout cardLayout = (CardLayout) holderPanel.getLayout();

		if (dialog.getUriRadio().isSelected()) {
			// Cards are looked up by the radio buttons' text, so each card must have been added
			// under that same text.
			cardLayout.show(dialog.getCardPanel(), dialog.getUriRadio().getText());
			dialog.getUriField().requestFocusInWindow();
		} else if (dialog.getGotoRadio().isSelected()) {
			cardLayout.show(dialog.getCardPanel(), dialog.getGotoRadio().getText());
			dialog.getPageField().requestFocusInWindow();
		} else if (dialog.getRemoteGotoRadio().isSelected()) {
			cardLayout.show(dialog.getCardPanel(), dialog.getRemoteGotoRadio().getText());
			dialog.getFileField().requestFocusInWindow();
		} else if (dialog.getCustomRadio().isSelected()) {
			holderPanel.add(dialog.getItemListPanel(), dialog.getCustomRadio().getText());
			cardLayout.show(dialog.getCardPanel(), dialog.getCustomRadio().getText());
		}

		// pack resizes the dialog to fit the card now shown.
		dialog.pack();
	}

	@Override
	public void itemChanged(Action2 action, String description) {
		// applyChanges closes this dialog first, and its result tells the ActionDialog whether the
		// annotation changed; the cast requires context to be a NotesViewer.
		boolean changesMade = applyChanges();

		ActionDialog ad = ActionDialog.create((NotesViewer) context);

		ad.show(annotation, context.captureViewState(), action, description, changesMade);
	}

	/**
	 * Follows the lock checkbox: checking it disables the property controls, and unchecking
	 * enables them only if PermissionChecks.canEditAnnotation allows, a different check from the
	 * canChangeAnnotation used when the dialog opens.
	 */
	public class LockStateListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent event) {
			setPropertiesEnabled(!dialog.getLockedCheckBox().isSelected() && PermissionChecks.canEditAnnotation(annotation, context.getDocument()));
		}
	}
}

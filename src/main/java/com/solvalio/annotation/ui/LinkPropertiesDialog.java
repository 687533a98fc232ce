/*
 * Builds the modal link properties dialog from lazily created Swing parts; each getter creates its
 * component once and then returns that same instance, so layout code and callers share one set of
 * controls. The compact flag picks the layout: compact shows an action panel whose four radio
 * buttons sit above a card panel holding the controller's web, page and remote page panels plus
 * the item list, while the full layout puts the item list directly under the appearance settings.
 * Callers obtain instances through create, which packs the dialog, and read or fill the controls
 * through the public getters.
 */
package com.solvalio.annotation.ui;

import com.solvalio.editing.ColorButton;
import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.actions.RemoteGotoAction;
import com.solvalio.pdf.actions.UriAction;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.pdf.io.Messages;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class LinkPropertiesDialog extends BaseDialog {

	private JPanel contentPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel appearancePanel = null;

	private JSpinner borderWidthSpinner = null;
	private ColorButton borderColorChooser = null;

	private JComboBox borderStyleCombo = null;
	private JComboBox highlightStyleCombo;

	private JPanel actionPanel = null;
	private ItemListPanel itemListPanel = null;
	/**
	 * Fixed at construction and read by initialize and buildContentPanel, so it must be assigned
	 * before initialize runs.
	 */
	private boolean compact;
	private JRadioButton uriRadio = null;
	private JRadioButton gotoRadio = null;
	private JRadioButton remoteGotoRadio = null;
	private JRadioButton customRadio = null;
	private ButtonGroup actionGroup = null;
	private JPanel cardPanel = null;

	private JCheckBox lockedCheckBox = null;
	
	/**
	 * Created on first use by getController; supplies the action panels and the fields behind the
	 * convenience getters.
	 */
	private AnnotationController controller = null;

	private LinkPropertiesDialog(Frame parent, boolean compact) {
		super(parent);

		this.compact = compact;

		initialize();
	}

	private LinkPropertiesDialog(Dialog parent, boolean compact) {
		super(parent);

		this.compact = compact;

		initialize();
	}

	public static LinkPropertiesDialog create(Window parent, boolean compact) {

		LinkPropertiesDialog dialog;
		// A Frame or Dialog becomes the owner; any other window, or null, gives a dialog with a
		// null Frame owner.
		if (parent instanceof Frame) {
			dialog = new LinkPropertiesDialog((Frame) parent, compact);
		} else if (parent instanceof Dialog) {
			dialog = new LinkPropertiesDialog((Dialog) parent, compact);
		} else {
			dialog = new LinkPropertiesDialog((Frame) null, compact);
		}

		// Packing sizes the dialog to the preferred size of the content built in initialize.
		dialog.pack();
		return dialog;
	}

	private void initialize() {

		this.setModal(true);
		// Only the full layout can be resized.
		this.setResizable(!compact);
		this.setContentPane(buildContentPanel());
		this.setTitle(Messages.translator.getString("Link") + " - " + NoteLabels.translator.getString("AnnotationProperties"));

		// getOkButton returns the same button the button bar holds, so Enter presses that OK
		// button.
		this.getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel buildContentPanel() {

		if (contentPanel == null) {

			contentPanel = new JPanel(new MigLayout("fill"));

			contentPanel.add(getAppearancePanel(), "growx, wrap");

			// Compact places the item list inside the action panel's card panel; the full layout
			// adds it here directly with a separator below. Both use the one ItemListPanel
			// instance, and only one path runs per dialog.
			if (compact) {
				contentPanel.add(buildActionPanel(), "growx, wrap");
			} else {
				contentPanel.add(getItemListPanel(), "grow, wrap");
				contentPanel.add(new JSeparator(), "gapleft 10, growx, gapright 10, wrap");
			}
			// split keeps the locked check box and the button bar in one cell on the last row.
			contentPanel.add(getLockedCheckBox(), "split");
			contentPanel.add(buildButtonBar(), "growx");
		}

		return contentPanel;
	}

	public JPanel getAppearancePanel() {

		if (appearancePanel == null) {
			// The layout wraps after every two components, so each label shares a row with its
			// control, labels right-aligned in the first column.
			appearancePanel = new JPanel(new MigLayout("wrap, insets 0 0 0 0", "para[right][]")); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Appearance"))); //$NON-NLS-1$

			appearancePanel.add(new JLabel(NoteLabels.translator.getString("BorderWidth") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel.add(getBorderWidthSpinner(), "sg"); //$NON-NLS-1$
			appearancePanel.add(new JLabel(NoteLabels.translator.getString("BorderColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel.add(getBorderColorChooser());
			appearancePanel.add(new JLabel(NoteLabels.translator.getString("Style") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			appearancePanel.add(getBorderStyleCombo());
			appearancePanel.add(new JLabel(NoteLabels.translator.getString("HighlightStyle") + ":"));
			appearancePanel.add(getHighlightStyleCombo());
		}

		return appearancePanel;
	}

	public JCheckBox getLockedCheckBox() {
		if (lockedCheckBox == null) {
			lockedCheckBox = new JCheckBox(NoteLabels.translator.getString("Locked"));
		}
		return lockedCheckBox;
	}

	public ColorButton getBorderColorChooser() {
		if (borderColorChooser == null) {
			borderColorChooser = new ColorButton(false);
		}
		return borderColorChooser;
	}

	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Starts at 1.0 and steps by 1.0 within 0.0 to 1000.0; as a double model its value is
			// a Double.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 1.0));
		}
		return borderWidthSpinner;
	}

	public JComboBox getBorderStyleCombo() {
		if (borderStyleCombo == null) {
			// Both style combos start with no items; nothing in this class fills them.
			borderStyleCombo = new JComboBox<>();
		}
		return borderStyleCombo;
	}

	public JComboBox getHighlightStyleCombo() {
		if (highlightStyleCombo == null) {
			highlightStyleCombo = new JComboBox<>();
		}
		return highlightStyleCombo;
	}

	private ButtonBar buildButtonBar() {
		ButtonBar bar = ButtonBar.create();

		bar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		bar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return bar;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	public JPanel buildActionPanel() {

		if (actionPanel == null) {
			actionPanel = new JPanel(new MigLayout());
			actionPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Action")));

			actionPanel.add(getUriRadio(), "wrap");
			actionPanel.add(getGotoRadio(), "wrap");
			actionPanel.add(getRemoteGotoRadio(), "wrap");
			actionPanel.add(getCustomRadio(), "wrap");

			addSection(getController().getWebLinkPanel(), getUriRadio().getText());
			addSection(getController().getGoToPagePanel(), getGotoRadio().getText());
			addSection(getController().getRemotePagePanel(), getRemoteGotoRadio().getText());

			// Card names are the radio labels, so the card for a choice can be shown with
			// CardLayout.show using that radio's text; the item list is the card for the custom
			// choice.
			getCardPanel().add(getItemListPanel(), getCustomRadio().getText());

			actionPanel.add(getCardPanel());

			// Grouping makes the four radios mutually exclusive; none is selected until a caller
			// selects one.
			buildActionGroup();
		}
		return actionPanel;
	}

	private void addSection(JPanel panel, String title) {
		// Each card wraps its panel below a separator, with a 10 pixel top inset.
		JPanel uriSectionPanel = new JPanel(new MigLayout("insets 10 0 0 0, fill"));

		uriSectionPanel.add(new JSeparator(), "growx, wrap 10");
		uriSectionPanel.add(panel, "grow");

		getCardPanel().add(uriSectionPanel, title);
	}

	public AnnotationController getController() {
		if (controller == null) {
			// Created with a null argument; the same controller backs both the action cards and
			// the field getters below, so values entered in a card are read through those getters.
			controller = AnnotationController.create(null);
		}
		return controller;
	}

	// Convenience methods for the Controller Panels controls
	public ContextTextField getUriField() {
		return getController().getUrlField();
	}

	public JFormattedTextField getPageField() {
		return getController().getPageNumberField();
	}

	public JComboBox getDestinationField() {
		return getController().getDestinationCombo();
	}

	public JComboBox getZoomCombo() {
		return getController().getZoomCombo();
	}

	public ContextTextField getFileField() {
		return getController().getFileField();
	}

	public JFormattedTextField getZoomField() {
		return getController().getPercentField();
	}

	public JRadioButton getNamedDestRadio() {
		return getController().getDestinationRadio();
	}

	public JRadioButton getPageRadio() {
		return getController().getPageRadio();
	}

	public JButton getBrowseButton() {
		return getController().getRemoteBrowseButton();
	}

	private ButtonGroup buildActionGroup() {
		if (actionGroup == null) {
			actionGroup = new ButtonGroup();
			actionGroup.add(getUriRadio());
			actionGroup.add(getGotoRadio());
			actionGroup.add(getRemoteGotoRadio());
			actionGroup.add(getCustomRadio());
		}
		return actionGroup;
	}

	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel(new CardLayout());
		}
		return cardPanel;
	}

	public ItemListPanel getItemListPanel() {
		if (itemListPanel == null) {
			// Shared by both layouts, as the full layout's main area or the compact layout's
			// custom card.
			itemListPanel = new ItemListPanel();
		}
		return itemListPanel;
	}

	public JRadioButton getUriRadio() {
		if (uriRadio == null) {
			// Radio labels come from the action classes' DESCRIPTION constants and double as card
			// names.
			uriRadio = new JRadioButton(UriAction.DESCRIPTION);
		}
		return uriRadio;
	}

	public JRadioButton getGotoRadio() {
		if (gotoRadio == null) {
			gotoRadio = new JRadioButton(GotoAction.DESCRIPTION);
		}
		return gotoRadio;
	}

	public JRadioButton getRemoteGotoRadio() {
		if (remoteGotoRadio == null) {
			remoteGotoRadio = new JRadioButton(RemoteGotoAction.DESCRIPTION);
		}
		return remoteGotoRadio;
	}

	public JRadioButton getCustomRadio() {
		if (customRadio == null) {
			customRadio = new JRadioButton(NoteLabels.translator.getString("Customlink"));
		}
		return customRadio;
	}
}

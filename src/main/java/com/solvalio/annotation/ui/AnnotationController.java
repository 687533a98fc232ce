/*
 * Builds a modal, non-resizable dialog in which an annotation action is chosen and its settings
 * are entered. Each control is created by its getter on the first call, kept in a field, and
 * returned unchanged afterwards, so that first call fixes its text, defaults and enabled state.
 * The content pane stacks optional event and name rows, an action combo, a card panel and an
 * OK/Cancel bar. One panel for each kind of action (go to page, remote page, hide/show, reset
 * form, web link, open file, JavaScript, submit form, named action, layer visibility) is built by
 * its own getter and given a name in the same form as the blank card's key. No listeners are
 * attached here, so filling combos and lists, switching cards and reading the chosen values all go
 * through the public getters.
 */
package com.solvalio.annotation.ui;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.actions.SetLayerStateAction;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ContextTextField;
import com.solvalio.pdf.ui.InfoLabel;
import com.solvalio.pdf.ui.TabTextArea;

/**
 * Every getter below follows one rule: create the component only while its field is null,
 * configure it once, then return the cached instance. Panel getters call the child getters, so
 * asking for a panel also creates all of its children, and a child that was requested first is
 * reused when the panel is built later.
 */
@SuppressWarnings("serial")
public class AnnotationController extends BaseDialog {
	private JPanel contentPanel;

	private JButton okButton;

	private JComboBox eventCombo;

	private JComboBox actionCombo;

	private JLabel eventLabel;

	private JLabel actionLabel;

	/**
	 * CardLayout container; only the blank card is added to it here, keyed by that panel's name.
	 */
	private JPanel cardPanel;

	private JPanel goToPagePanel;

	private JFormattedTextField pageNumberField;

	private JFormattedTextField percentField;

	private JComboBox zoomCombo;

	private JButton setVisuallyButton;

	private JRadioButton pageRadio;

	private JRadioButton destinationRadio;

	private JComboBox destinationCombo;

	private JPanel remotePagePanel;

	private JFormattedTextField remotePageField;

	private JButton remoteBrowseButton;

	private ContextTextField documentChooser;

	private JRadioButton newWindowRadio;

	private JRadioButton existingWindowRadio;

	private JRadioButton userPrefWindowRadio;

	private JRadioButton remotePageRadio;

	private JRadioButton remoteDestinationRadio;

	private JComboBox remoteDestinationCombo;

	private JPanel hideShowPanel;

	private JRadioButton hideRadio;

	private JRadioButton showRadio;

	private JList hideShowList;

	private JScrollPane hideShowScroll;

	private JPanel resetFormPanel;

	private JCheckBox allFieldsCheck;

	private JList resetFieldList;

	private JScrollPane resetFieldScroll;

	private JPanel webLinkPanel;

	private ContextTextField urlField;

	private JPanel blankPanel;

	private JPanel openFilePanel;

	private JButton openFileBrowseButton;

	private ContextTextField fileField;

	private JRadioButton openNewWindowRadio;

	private JRadioButton openExistingWindowRadio;

	private JRadioButton openUserPrefRadio;

	private JButton cancelButton;

	private JPanel javaScriptPanel;

	private JScrollPane javaScriptScroll;

	private JTextArea javaScriptArea;

	private JPanel submitFormPanel;

	private JPanel namedActionPanel;

	private JScrollPane namedActionScroll;

	private JList namedActionList;

	private JTextField submitUrlField;

	private InfoLabel submitLinkExamplesField;

	private JRadioButton fdfRadio;

	private JRadioButton htmlRadio;

	private JRadioButton xfdfRadio;

	private JRadioButton pdfRadio;

	private JCheckBox submitAllFieldsCheck;

	private JScrollPane submitFieldsScroll;

	private JList submitFieldList;

	private JRadioButton includeRadio;

	private JRadioButton excludeRadio;

	private JCheckBox sendEmptyFieldsCheck;

	private JPanel submitFormatPanel;

	private JPanel submitFieldsPanel;

	private JRadioButton hideLayerRadio;

	private JRadioButton showLayerRadio;

	private JRadioButton toggleLayerRadio;

	private JList layerList;

	private JScrollPane layerScroll;

	/**
	 * Kept as a field, unlike the other ButtonGroups, so the chosen show/hide/toggle layer state
	 * can be read back through getVisibilityGroup(). It has no members until
	 * getSetLayerVisibilityPanel() runs.
	 */
	private ButtonGroup visibilityGroup;

	private JPanel setLayerVisibilityPanel;

	private JRadioButton useCurrentVisibilityRadio;

	private JRadioButton otherVisibilityRadio;

	private InfoLabel webLinkExamplesField;

	private JLabel nameLabel;

	/**
	 * Starts invisible together with nameLabel. Under hidemode 3 the pair takes no space until
	 * both are made visible.
	 */
	private JTextField hiddenField;

	/**
	 * Placeholder item, wrapped in angle brackets, that starts both destination combos. It is
	 * public so other code can tell the placeholder apart from a real entry. It is built once,
	 * when the class is initialised, so it uses the localizer's language at that moment.
	 */
	public static final String noDestinations = "<" + Messages.Localizer.getString("NoDestinations") + ">"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Private, so instances come only from create(Window), which picks the owner type. Modality is
	 * set before initialize() builds the content.
	 */
	private AnnotationController(Dialog parent) {
		super(parent);
		setModal(true);
		initialize();
	}

	private AnnotationController(Frame parent) {
		// Same steps as the Dialog-owned constructor, with a Frame as owner.
		super(parent);
		setModal(true);
		initialize();
	}

	public static AnnotationController create(Window parent) {
		AnnotationController ann;
		// The constructor is chosen by the runtime type of the owner: a Frame goes to the Frame
		// constructor, a Dialog to the Dialog one. Anything else, null included, falls to a dialog
		// with a null Frame owner. For example, create(null) fails both instanceof tests and
		// reaches the last branch.
		if (parent instanceof Frame) {
			ann = new AnnotationController((Frame) parent);
		} else if (parent instanceof Dialog) {
			ann = new AnnotationController((Dialog) parent);
		} else {
			ann = new AnnotationController((Frame) null);
		}
		return ann;
	}

	private void initialize() {
		// Repeats the modality set by the constructors. The user cannot resize the window
		// afterwards.
		setModal(true);
		setResizable(false);

		this.setTitle(NoteLabels.translator.getString("Action")); //$NON-NLS-1$
		// Building the content pane here creates the whole default layout at once: the labels, the
		// combos, the card panel with its blank card, and the button bar.
		setContentPane(getContentPanel());
		// Enter activates OK unless the focused component consumes the key. getOkButton() returns
		// the same instance that getButtonPanel() places in the bar.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getContentPanel() {
		// Rows are filled top to bottom: event, name, action, card panel, buttons. In each of the
		// first three rows 'split' keeps a label and its control in one cell. The size groups give
		// all labels (sg 2) one width and all controls (sg 1) another, so the rows line up.
		// 'hidemode 3' makes an invisible component take no space, so the hidden event and name
		// rows collapse instead of leaving gaps.
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout());
			contentPanel.add(getEventLabel(), "hidemode 3, split, sg 2, center"); //$NON-NLS-1$
			contentPanel.add(getEventCombo(), "hidemode 3, center, sg 1, wrap"); //$NON-NLS-1$
			contentPanel.add(getNameLabel(), "hidemode 3, split, sg 2, center"); //$NON-NLS-1$
			contentPanel.add(getHiddenField(), "hidemode 3, center, sg 1, wrap"); //$NON-NLS-1$
			contentPanel.add(getActionLabel(), "hidemode 3, split, sg 2, center"); //$NON-NLS-1$
			// No hidemode is given for the action combo, so if it is hidden it keeps its space.
			contentPanel.add(getActionCombo(), "center, sg 1, wrap"); //$NON-NLS-1$

			contentPanel.add(getCardPanel(), "wrap"); //$NON-NLS-1$
			// 'span, growx' stretches the button bar across the full width under the card panel.
			contentPanel.add(getButtonPanel(), "span, growx"); //$NON-NLS-1$
		}
		return contentPanel;
	}

	private ButtonBar getButtonPanel() {
		// Builds a fresh ButtonBar on every call. Its only caller is the null-checked block in
		// getContentPanel(), so the OK and Cancel buttons are placed once.
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		return buttonPanel;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return JButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.Localizer.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	/**
	 * This method initializes eventCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getEventCombo() {
		if (eventCombo == null) {
			eventCombo = new JComboBox();
			// Hidden from the start, like eventLabel. Under hidemode 3 each of the two is removed
			// from the layout on its own, so both must be made visible for the event row to show
			// properly.
			eventCombo.setVisible(false);
		}
		return eventCombo;
	}

	/**
	 * This method initializes eventLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getEventLabel() {
		if (eventLabel == null) {
			eventLabel = new JLabel(NoteLabels.translator.getString("Event") + ":"); //$NON-NLS-1$
			eventLabel.setVisible(false);
		}
		return eventLabel;
	}

	/**
	 * This method initializes actionLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getActionLabel() {
		if (actionLabel == null) {
			actionLabel = new JLabel(NoteLabels.translator.getString("Action") + ":"); //$NON-NLS-1$
			// Hidden by default, so at first the action combo appears without its label.
			actionLabel.setVisible(false);
		}
		return actionLabel;
	}

	/**
	 * This method initializes actionCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getActionCombo() {
		if (actionCombo == null) {
			actionCombo = new JComboBox();
		}
		return actionCombo;
	}

	/**
	 * This method initializes cardPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel(new CardLayout());
			// The blank panel is the first and only card added here, and CardLayout shows the
			// first card it receives. The dialog therefore opens with an empty etched area, and
			// 'jpBlank' is that card's key.
			cardPanel.add(getBlankPanel(), getBlankPanel().getName());
			cardPanel.setBorder(BorderFactory.createEtchedBorder());
		}
		return cardPanel;
	}

	/**
	 * This method initializes goToPagePanel
	 * 
	 * @return JPanel
	 */
	public JPanel getGoToPagePanel() {
		if (goToPagePanel == null) {
			// Three columns: the radio buttons, right-aligned labels, then the inputs after a
			// 10-pixel gap. The Zoom and Percent labels 'skip' the radio column so they line up
			// under the page-number label. Both numeric fields share size group 'txt' and so get
			// the same width.
			goToPagePanel = new JPanel(new MigLayout("", "[][right]10[]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			goToPagePanel.add(getPageRadio());
			goToPagePanel.add(new JLabel(NoteLabels.translator.getString("PageNumber") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			goToPagePanel.add(getPageNumberField(), "sg txt, wrap"); //$NON-NLS-1$
			goToPagePanel.add(new JLabel(NoteLabels.translator.getString("Zoom") + ":"), "skip"); //$NON-NLS-1$ //$NON-NLS-2$
			goToPagePanel.add(getZoomCombo(), "wrap"); //$NON-NLS-1$
			goToPagePanel.add(new JLabel(NoteLabels.translator.getString("Percent") + ":"), "skip"); //$NON-NLS-1$ //$NON-NLS-2$
			goToPagePanel.add(getPercentField(), "sg txt, wrap"); //$NON-NLS-1$
			// The button is centred under the inputs, with 10 pixels above it and a 20-pixel gap
			// before the destination row.
			goToPagePanel.add(getSetVisuallyButton(), "skip, split 3, span 3, gapy 10, center, wrap 20"); //$NON-NLS-1$
			goToPagePanel.add(getDestinationRadio());
			goToPagePanel.add(getDestinationCombo(), "split 3, span 3, center, wrap"); //$NON-NLS-1$
			// Named in the same form as the blank card's key.
			goToPagePanel.setName("jpGoToPage"); //$NON-NLS-1$

			// create the button group
			ButtonGroup goToGroup = new ButtonGroup();
			// Only one of page number or destination can be chosen. pageRadio is already selected
			// when it is added first, so it becomes the group's selection. If a later-added button
			// were also pre-selected, ButtonGroup.add would clear it.
			goToGroup.add(getPageRadio());
			goToGroup.add(getDestinationRadio());
		}
		return goToPagePanel;
	}

	/**
	 * This method initializes pageNumberField
	 * 
	 * @return JFormattedTextField
	 */
	public JFormattedTextField getPageNumberField() {
		if (pageNumberField == null) {
			// Integer-only format; five columns size the field for about five digits. setText only
			// fills the visible text: the field's value stays unset until an edit is committed, so
			// getValue() returns null before that and getText() gives the '1' shown.
			pageNumberField = new JFormattedTextField(NumberFormat.getIntegerInstance());
			pageNumberField.setColumns(5);
			pageNumberField.setText("1"); //$NON-NLS-1$
		}
		return pageNumberField;
	}

	/**
	 * This method initializes percentField
	 * 
	 * @return JFormattedTextField
	 */
	public JFormattedTextField getPercentField() {
		if (percentField == null) {
			percentField = new JFormattedTextField(NumberFormat.getIntegerInstance());
			// As with the page field, only the text '0' is set and the value stays unset until a
			// commit. No columns are set; its width comes from size group 'txt'.
			percentField.setText("0"); //$NON-NLS-1$
		}
		return percentField;
	}

	/**
	 * This method initializes zoomCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getZoomCombo() {
		if (zoomCombo == null) {
			zoomCombo = new JComboBox();
		}
		return zoomCombo;
	}

	/**
	 * This method initializes setVisuallyButton
	 * 
	 * @return JButton
	 */
	public JButton getSetVisuallyButton() {
		if (setVisuallyButton == null) {
			setVisuallyButton = new JButton(NoteLabels.translator.getString("SetVisually")); //$NON-NLS-1$
		}
		return setVisuallyButton;
	}

	/**
	 * This method initializes pageRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPageRadio() {
		if (pageRadio == null) {
			pageRadio = new JRadioButton(Messages.Localizer.getString("Page")); //$NON-NLS-1$
			// Selected by default, so a new go-to-page action targets a page number rather than a
			// destination.
			pageRadio.setSelected(true);
		}
		return pageRadio;
	}

	/**
	 * This method initializes destinationRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getDestinationRadio() {
		if (destinationRadio == null) {
			destinationRadio = new JRadioButton(Messages.Localizer.getString("Destination")); //$NON-NLS-1$
		}
		return destinationRadio;
	}

	/**
	 * This method initializes destinationCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getDestinationCombo() {
		if (destinationCombo == null) {
			destinationCombo = new JComboBox();
			// The placeholder is added before the size is measured, so the cap is twice the
			// preferred width of a combo holding only that item. For example, a preferred width of
			// 120 pixels gives a maximum of 240.
			destinationCombo.addItem(noDestinations);
			destinationCombo
					.setMaximumSize(new Dimension(destinationCombo.getPreferredSize().width * 2, destinationCombo.getPreferredSize().height));
			// Disabled at start, while the page radio is selected and only the placeholder is
			// listed.
			destinationCombo.setEnabled(false);
		}
		return destinationCombo;
	}

	/**
	 * @return Returns the remotePagePanel.
	 */
	public JPanel getRemotePagePanel() {
		if (remotePagePanel == null) {
			// Four columns, the first right-aligned for labels. The document field spans two
			// columns and grows, with the browse button after it.
			remotePagePanel = new JPanel(new MigLayout("fillx", "[right][][][]")); //$NON-NLS-1$ //$NON-NLS-2$
			remotePagePanel.add(new JLabel(Messages.Localizer.getString("Document") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			remotePagePanel.add(getDocumentChooser(), "growx, span 2"); //$NON-NLS-1$
			remotePagePanel.add(getRemoteBrowseButton(), "wrap"); //$NON-NLS-1$
			// 'skip, split, span' starts the open-in row under the document field and puts the
			// label and the three window radios in one cell.
			remotePagePanel.add(new JLabel(NoteLabels.translator.getString("OpenIn") + ":"), "skip, split, span"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			remotePagePanel.add(getNewWindowRadio());
			remotePagePanel.add(getExistingWindowRadio());
			// 'wrap 25' leaves 25 pixels before the page/destination block.
			remotePagePanel.add(getUserPrefWindowRadio(), "wrap 25"); //$NON-NLS-1$
			// The page and destination choice sits in its own sub-panel with a growing second
			// column, so its alignment does not follow the outer four columns.
			JPanel subPanel = new JPanel(new MigLayout("", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
			subPanel.add(getRemotePageRadio());
			subPanel.add(getRemotePageField(), "wrap"); //$NON-NLS-1$
			subPanel.add(getRemoteDestinationRadio());
			subPanel.add(getRemoteDestinationCombo());
			remotePagePanel.add(subPanel, "align left, span"); //$NON-NLS-1$
			// 1st group for the radio buttons for window opening behavior
			ButtonGroup winGroup = new ButtonGroup();
			// Window choice and target choice are kept in two separate groups, so a selection in
			// one never clears the other.
			winGroup.add(getNewWindowRadio());
			winGroup.add(getExistingWindowRadio());
			winGroup.add(getUserPrefWindowRadio());

			// 2nd group to choose between page number and destination
			ButtonGroup pageGroup = new ButtonGroup();

			// remotePageRadio, selected in its getter and added first, becomes this group's
			// selection.
			pageGroup.add(getRemotePageRadio());
			pageGroup.add(getRemoteDestinationRadio());
			remotePagePanel.setName("jpGotoPageRemote"); //$NON-NLS-1$
		}
		return remotePagePanel;
	}

	/**
	 * This method initializes newWindowRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getNewWindowRadio() {
		if (newWindowRadio == null) {
			newWindowRadio = new JRadioButton(NoteLabels.translator.getString("NewWindow")); //$NON-NLS-1$
			// Selected so a new remote-page action opens in a new window by default. It is added
			// to winGroup first and stays the selection.
			newWindowRadio.setSelected(true);
		}
		return newWindowRadio;
	}

	/**
	 * This method initializes existingWindowRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getExistingWindowRadio() {
		if (existingWindowRadio == null) {
			existingWindowRadio = new JRadioButton(NoteLabels.translator.getString("ExistingWindow")); //$NON-NLS-1$
		}
		return existingWindowRadio;
	}

	/**
	 * This method initializes userPrefWindowRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getUserPrefWindowRadio() {
		if (userPrefWindowRadio == null) {
			userPrefWindowRadio = new JRadioButton(NoteLabels.translator.getString("UserPrefWindow")); //$NON-NLS-1$
		}
		return userPrefWindowRadio;
	}

	/**
	 * This method initializes remotePageField
	 * 
	 * @return JFormattedTextField
	 */
	public JFormattedTextField getRemotePageField() {
		if (remotePageField == null) {
			remotePageField = new JFormattedTextField(NumberFormat.getIntegerInstance());
			// Same setup as the local page field: five columns, integer format, visible text '1'
			// with no committed value yet.
			remotePageField.setColumns(5);
			remotePageField.setText("1"); //$NON-NLS-1$
		}
		return remotePageField;
	}

	/**
	 * This method initializes remoteBrowseButton
	 * 
	 * @return JButton
	 */
	public JButton getRemoteBrowseButton() {
		if (remoteBrowseButton == null) {
			// Only the '...' label is set; this class attaches no action to the button.
			remoteBrowseButton = new JButton("..."); //$NON-NLS-1$
		}
		return remoteBrowseButton;
	}

	/**
	 * @return Returns the documentChooser.
	 */
	public ContextTextField getDocumentChooser() {
		if (documentChooser == null) {
			documentChooser = new ContextTextField();
		}
		return documentChooser;
	}

	/**
	 * This method initializes remotePageRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getRemotePageRadio() {
		if (remotePageRadio == null) {
			// The label ends with a colon because the page field follows it directly in the
			// sub-panel.
			remotePageRadio = new JRadioButton(NoteLabels.translator.getString("PageNumber") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			remotePageRadio.setSelected(true);
		}
		return remotePageRadio;
	}

	/**
	 * This method initializes remoteDestinationRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getRemoteDestinationRadio() {
		if (remoteDestinationRadio == null) {
			remoteDestinationRadio = new JRadioButton(Messages.Localizer.getString("Destination") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			// Disabled together with remoteDestinationCombo, so until both are enabled the remote
			// target can only be a page number.
			remoteDestinationRadio.setEnabled(false);
		}
		return remoteDestinationRadio;
	}

	/**
	 * This method initializes remoteDestinationCombo
	 * 
	 * @return JComboBox
	 */
	public JComboBox getRemoteDestinationCombo() {
		if (remoteDestinationCombo == null) {
			remoteDestinationCombo = new JComboBox();
			remoteDestinationCombo.addItem(noDestinations);
			// Capped at 1.8 times the preferred width, measured with only the placeholder listed.
			// The product is truncated to int: a preferred width of 125 gives 225, and 121 gives
			// 217 (217.8 truncated).
			remoteDestinationCombo.setMaximumSize(new Dimension((int) (remoteDestinationCombo.getPreferredSize().width * 1.8), remoteDestinationCombo
					.getPreferredSize().height));

			remoteDestinationCombo.setEnabled(false);
		}
		return remoteDestinationCombo;
	}

	/**
	 * This method initializes hideShowPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getHideShowPanel() {
		if (hideShowPanel == null) {
			// With 'flowy', 'split' stacks Show above Hide in the first cell. 'wrap' then starts a
			// new column, so the growing list sits to their right.
			hideShowPanel = new JPanel(new MigLayout("fill, flowy")); //$NON-NLS-1$
			hideShowPanel.add(getShowRadio(), "split"); //$NON-NLS-1$
			hideShowPanel.add(getHideRadio(), "wrap"); //$NON-NLS-1$
			hideShowPanel.add(getHideShowScroll(), "grow"); //$NON-NLS-1$

			// create the button group
			ButtonGroup buttonGroup = new ButtonGroup();
			// Show is added first but is unselected. Hide, selected in its getter, then becomes
			// the group's selection, so Hide is the default even though Show is listed first.
			buttonGroup.add(getShowRadio());
			buttonGroup.add(getHideRadio());
			hideShowPanel.setName("jpHideShow"); //$NON-NLS-1$
		}
		return hideShowPanel;
	}

	/**
	 * This method initializes hideRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getHideRadio() {
		if (hideRadio == null) {
			hideRadio = new JRadioButton(Messages.Localizer.getString("Hide")); //$NON-NLS-1$
			hideRadio.setSelected(true);
		}
		return hideRadio;
	}

	/**
	 * This method initializes showRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getShowRadio() {
		if (showRadio == null) {
			showRadio = new JRadioButton(Messages.Localizer.getString("Show")); //$NON-NLS-1$
		}
		return showRadio;
	}

	/**
	 * This method initializes hideShowList
	 * 
	 * @return JList
	 */
	public JList getHideShowList() {
		if (hideShowList == null) {
			hideShowList = new JList();
			// Multiple-interval selection: any set of rows, contiguous or not, can be chosen.
			hideShowList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		return hideShowList;
	}

	/**
	 * This method initializes hideShowScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getHideShowScroll() {
		if (hideShowScroll == null) {
			hideShowScroll = new JScrollPane();
			hideShowScroll.setViewportView(getHideShowList());
		}
		return hideShowScroll;
	}

	/**
	 * This method initializes resetFormPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getResetFormPanel() {
		if (resetFormPanel == null) {
			resetFormPanel = new JPanel(new MigLayout("fill, flowy")); //$NON-NLS-1$
			// Under 'flowy', 'wrap' starts a new column, so the list sits beside the checkbox and
			// grows to fill the card.
			resetFormPanel.add(getAllFieldsCheck(), "wrap"); //$NON-NLS-1$
			resetFormPanel.add(getResetFieldScroll(), "grow"); //$NON-NLS-1$
			resetFormPanel.setName("jpResetForm"); //$NON-NLS-1$
		}
		return resetFormPanel;
	}

	/**
	 * This method initializes allFieldsCheck
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getAllFieldsCheck() {
		if (allFieldsCheck == null) {
			allFieldsCheck = new JCheckBox(NoteLabels.translator.getString("AllFields")); //$NON-NLS-1$
			// Checked by default, which matches resetFieldList starting disabled.
			allFieldsCheck.setSelected(true);
		}
		return allFieldsCheck;
	}

	/**
	 * This method initializes resetFieldList
	 * 
	 * @return JList
	 */
	public JList getResetFieldList() {
		if (resetFieldList == null) {
			resetFieldList = new JList();
			resetFieldList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Disabled to match the checked all-fields box. This class adds no listener between
			// the two, so whatever toggles the box must toggle the list as well.
			resetFieldList.setEnabled(false);
		}
		return resetFieldList;
	}

	/**
	 * This method initializes resetFieldScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getResetFieldScroll() {
		if (resetFieldScroll == null) {
			resetFieldScroll = new JScrollPane();
			resetFieldScroll.setViewportView(getResetFieldList());
		}
		return resetFieldScroll;
	}

	/**
	 * This method initializes webLinkPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getWebLinkPanel() {
		if (webLinkPanel == null) {
			webLinkPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			// 'split 3' keeps the label, the URL field and the examples label in one cell; the
			// field takes the spare width through growx.
			webLinkPanel.add(new JLabel(NoteLabels.translator.getString("URL") + ":"), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$
			webLinkPanel.add(getUrlField(), "growx"); //$NON-NLS-1$
			webLinkPanel.add(getWebLinkExamplesField(), "aligny center, wrap"); //$NON-NLS-1$
			webLinkPanel.setName("jpWebLink"); //$NON-NLS-1$
		}
		return webLinkPanel;
	}

	/**
	 * This method initializes urlField
	 * 
	 * @return ContextTextField
	 */
	public ContextTextField getUrlField() {
		if (urlField == null) {
			urlField = new ContextTextField();
		}
		return urlField;
	}

	/**
	 * This method initializes blankPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getBlankPanel() {
		if (blankPanel == null) {
			blankPanel = new JPanel();
			// Its name is also its card key in getCardPanel().
			blankPanel.setName("jpBlank"); //$NON-NLS-1$
		}
		return blankPanel;
	}

	/**
	 * This method initializes openFilePanel
	 * 
	 * @return JPanel
	 */
	public JPanel getOpenFilePanel() {
		if (openFilePanel == null) {
			openFilePanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			openFilePanel.setName("jpOpenFile"); //$NON-NLS-1$
			openFilePanel.add(new JLabel(Messages.Localizer.getString("File") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			openFilePanel.add(getFileField(), "growx"); //$NON-NLS-1$
			openFilePanel.add(getOpenFileBrowseButton(), "wrap"); //$NON-NLS-1$
			// The open-in row offers the same window choice as the remote-page panel, but with
			// separate radios and its own group. The two panels therefore keep independent
			// selections.
			openFilePanel.add(new JLabel(NoteLabels.translator.getString("OpenIn") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// 'split, span' keeps the three radios in one cell across the remaining columns.
			openFilePanel.add(getOpenNewWindowRadio(), "split, span"); //$NON-NLS-1$
			openFilePanel.add(getOpenExistingWindowRadio());
			openFilePanel.add(getOpenUserPrefRadio());

			ButtonGroup buttonGroup = new ButtonGroup();
			// openNewWindowRadio, pre-selected and added first, becomes the group's selection.
			buttonGroup.add(getOpenNewWindowRadio());
			buttonGroup.add(getOpenExistingWindowRadio());
			buttonGroup.add(getOpenUserPrefRadio());
		}
		return openFilePanel;
	}

	/**
	 * This method initializes openNewWindowRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getOpenNewWindowRadio() {
		if (openNewWindowRadio == null) {
			openNewWindowRadio = new JRadioButton(NoteLabels.translator.getString("NewWindow")); //$NON-NLS-1$
			openNewWindowRadio.setSelected(true);
		}
		return openNewWindowRadio;
	}

	/**
	 * This method initializes openExistingWindowRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getOpenExistingWindowRadio() {
		if (openExistingWindowRadio == null) {
			openExistingWindowRadio = new JRadioButton(NoteLabels.translator.getString("ExistingWindow")); //$NON-NLS-1$
		}
		return openExistingWindowRadio;
	}

	/**
	 * This method initializes openUserPrefRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getOpenUserPrefRadio() {
		if (openUserPrefRadio == null) {
			openUserPrefRadio = new JRadioButton(NoteLabels.translator.getString("UserPrefWindow")); //$NON-NLS-1$
		}
		return openUserPrefRadio;
	}

	/**
	 * This method initializes openFileBrowseButton
	 * 
	 * @return JButton
	 */
	public JButton getOpenFileBrowseButton() {
		if (openFileBrowseButton == null) {
			openFileBrowseButton = new JButton("..."); //$NON-NLS-1$
		}
		return openFileBrowseButton;
	}

	/**
	 * This method initializes fileField
	 * 
	 * @return ContextTextField
	 */
	public ContextTextField getFileField() {
		if (fileField == null) {
			fileField = new ContextTextField();
		}
		return fileField;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return JButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.Localizer.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * This method initializes webLinkExamplesField
	 * 
	 * @return InfoLabel
	 */
	public InfoLabel getWebLinkExamplesField() {
		if (webLinkExamplesField == null) {
			// The text is a translated heading followed by newline-separated sample links. The
			// same string is built again for submitLinkExamplesField, so a change to one should be
			// made to both.
			webLinkExamplesField = new InfoLabel(NoteLabels.translator.getString("LinkExamples") + ":\n" + "https:\\\\www.sample.example" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "ftp:\\\\ftp.site.com" + "\n" + "file:c:\\docs\\temp.txt" + "\n" + "mailto:someone@mail.example"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return webLinkExamplesField;
	}

	/**
	 * This method initializes javaScriptPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getJavaScriptPanel() {
		if (javaScriptPanel == null) {
			javaScriptPanel = new JPanel(new MigLayout("fill, flowy")); //$NON-NLS-1$
			// The scroll pane fills the whole card, so the script area takes all of the card's
			// space.
			javaScriptPanel.add(getJavaScriptScroll(), "grow"); //$NON-NLS-1$
			javaScriptPanel.setName("jpJavaScript"); //$NON-NLS-1$
		}
		return javaScriptPanel;
	}

	/**
	 * This method initializes javaScriptScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJavaScriptScroll() {
		if (javaScriptScroll == null) {
			javaScriptScroll = new JScrollPane();
			javaScriptScroll.setViewportView(getJavaScriptArea());
		}
		return javaScriptScroll;
	}

	/**
	 * This method initializes javaScriptArea
	 * 
	 * @return JTextArea
	 */
	public JTextArea getJavaScriptArea() {
		if (javaScriptArea == null) {
			// A TabTextArea is used in place of a plain JTextArea. Five rows set its preferred
			// height, and the scroll pane handles longer scripts.
			javaScriptArea = new TabTextArea();
			javaScriptArea.setRows(5);
		}
		return javaScriptArea;
	}

	/**
	 * This method initializes submitFormPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getSubmitFormPanel() {
		if (submitFormPanel == null) {
			// 'fill' lets the fields panel grow in both directions. The first row holds the label,
			// URL field and examples label in one cell. The second row puts the format radios,
			// centred vertically, beside the fields panel.
			submitFormPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
			submitFormPanel.add(new JLabel(NoteLabels.translator.getString("URL") + ":"), "split 3"); //$NON-NLS-1$ //$NON-NLS-2$
			submitFormPanel.add(getSubmitUrlField(), "growx"); //$NON-NLS-1$
			submitFormPanel.add(getSubmitLinkExamplesField(), "wrap"); //$NON-NLS-1$
			submitFormPanel.add(getSubmitFormatPanel(), "split, aligny center"); //$NON-NLS-1$
			submitFormPanel.add(getSubmitFieldsPanel(), "grow"); //$NON-NLS-1$
			submitFormPanel.setName("jpSubmitForm"); //$NON-NLS-1$
		}
		return submitFormPanel;
	}

	/**
	 * This method initializes submitUrlField
	 * 
	 * @return JTextField
	 */
	public JTextField getSubmitUrlField() {
		if (submitUrlField == null) {
			submitUrlField = new JTextField();
		}
		return submitUrlField;
	}

	/**
	 * This method initializes submitLinkExamplesField
	 * 
	 * @return InfoLabel
	 */
	public InfoLabel getSubmitLinkExamplesField() {
		if (submitLinkExamplesField == null) {
			submitLinkExamplesField = new InfoLabel(NoteLabels.translator.getString("LinkExamples") + ":\n" + "https:\\\\www.sample.example" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "ftp:\\\\ftp.site.com" + "\n" + "file:c:\\docs\\temp.txt" + "\n" + "mailto:someone@mail.example"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return submitLinkExamplesField;
	}

	/**
	 * This method initializes submitFormatPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getSubmitFormatPanel() {
		if (submitFormatPanel == null) {
			submitFormatPanel = new JPanel(new MigLayout());
			// Each radio ends its own row, so the four formats stack in one column.
			submitFormatPanel.add(getFdfRadio(), "wrap"); //$NON-NLS-1$
			submitFormatPanel.add(getXfdfRadio(), "wrap"); //$NON-NLS-1$
			submitFormatPanel.add(getPdfRadio(), "wrap"); //$NON-NLS-1$
			submitFormatPanel.add(getHtmlRadio(), "wrap"); //$NON-NLS-1$
			ButtonGroup bGroup = new ButtonGroup();
			// FDF, selected in its getter and added to the group first, is the default format.
			bGroup.add(getFdfRadio());
			bGroup.add(getHtmlRadio());
			bGroup.add(getXfdfRadio());
			bGroup.add(getPdfRadio());
		}
		return submitFormatPanel;
	}

	/**
	 * This method initializes fdfRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getFdfRadio() {
		if (fdfRadio == null) {
			fdfRadio = new JRadioButton("FDF"); //$NON-NLS-1$
			fdfRadio.setSelected(true);
		}
		return fdfRadio;
	}

	/**
	 * This method initializes htmlRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getHtmlRadio() {
		if (htmlRadio == null) {
			htmlRadio = new JRadioButton("HTML"); //$NON-NLS-1$
		}
		return htmlRadio;
	}

	/**
	 * This method initializes xfdfRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getXfdfRadio() {
		if (xfdfRadio == null) {
			xfdfRadio = new JRadioButton("XFDF"); //$NON-NLS-1$
		}
		return xfdfRadio;
	}

	/**
	 * This method initializes pdfRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getPdfRadio() {
		if (pdfRadio == null) {
			pdfRadio = new JRadioButton("PDF"); //$NON-NLS-1$
		}
		return pdfRadio;
	}

	/**
	 * This method initializes submitFieldsPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getSubmitFieldsPanel() {
		if (submitFieldsPanel == null) {
			submitFieldsPanel = new JPanel(new MigLayout("fill, flowy")); //$NON-NLS-1$
			// The titled border frames the field options apart from the format radios.
			submitFieldsPanel.setBorder(BorderFactory.createTitledBorder(NoteLabels.translator.getString("Fields"))); //$NON-NLS-1$
			// Under 'flowy', the all-fields check, the include/exclude radios and the empty-fields
			// check stack in one cell, with 20 pixels below the check. 'wrap' starts a new column
			// for the list.
			submitFieldsPanel.add(getSubmitAllFieldsCheck(), "split, gapbottom 20"); //$NON-NLS-1$
			submitFieldsPanel.add(getIncludeRadio(), "gapleft 3"); //$NON-NLS-1$
			submitFieldsPanel.add(getExcludeRadio(), "gapleft 3"); //$NON-NLS-1$
			submitFieldsPanel.add(getSendEmptyFieldsCheck(), "wrap, gapright 5"); //$NON-NLS-1$
			// 'w n:10' sets a preferred width of 10 pixels and leaves the minimum at its default.
			// The list's width then comes from 'grow' rather than from its longest entry.
			submitFieldsPanel.add(getSubmitFieldsScroll(), "w n:10, grow"); //$NON-NLS-1$
			ButtonGroup bGroup = new ButtonGroup();
			bGroup.add(getIncludeRadio());
			bGroup.add(getExcludeRadio());
		}
		return submitFieldsPanel;
	}

	/**
	 * This method initializes submitAllFieldsCheck
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getSubmitAllFieldsCheck() {
		if (submitAllFieldsCheck == null) {
			submitAllFieldsCheck = new JCheckBox(NoteLabels.translator.getString("AllFields")); //$NON-NLS-1$
			// Checked by default. The include/exclude radios, the empty-fields check and the field
			// list all start disabled to match.
			submitAllFieldsCheck.setSelected(true);
		}
		return submitAllFieldsCheck;
	}

	/**
	 * This method initializes includeRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getIncludeRadio() {
		if (includeRadio == null) {
			includeRadio = new JRadioButton(NoteLabels.translator.getString("Include")); //$NON-NLS-1$
			// Selected while also disabled, so the group default is Include even while the choice
			// cannot be changed.
			includeRadio.setSelected(true);
			includeRadio.setEnabled(false);
		}
		return includeRadio;
	}

	/**
	 * This method initializes excludeRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getExcludeRadio() {
		if (excludeRadio == null) {
			excludeRadio = new JRadioButton(NoteLabels.translator.getString("Exclude")); //$NON-NLS-1$
			excludeRadio.setEnabled(false);
		}
		return excludeRadio;
	}

	/**
	 * This method initializes sendEmptyFieldsCheck
	 * 
	 * @return JCheckBox
	 */
	public JCheckBox getSendEmptyFieldsCheck() {
		if (sendEmptyFieldsCheck == null) {
			sendEmptyFieldsCheck = new JCheckBox(NoteLabels.translator.getString("SendEmptyFields")); //$NON-NLS-1$
			// Disabled at start along with the other per-field options.
			sendEmptyFieldsCheck.setEnabled(false);
		}
		return sendEmptyFieldsCheck;
	}

	/**
	 * This method initializes submitFieldList
	 * 
	 * @return JList
	 */
	public JList getSubmitFieldList() {
		if (submitFieldList == null) {
			submitFieldList = new JList();
			submitFieldList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Disabled like resetFieldList. Nothing in this class re-enables it when the
			// all-fields box is cleared.
			submitFieldList.setEnabled(false);
		}
		return submitFieldList;
	}

	/**
	 * This method initializes submitFieldsScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getSubmitFieldsScroll() {
		if (submitFieldsScroll == null) {
			submitFieldsScroll = new JScrollPane();
			submitFieldsScroll.setViewportView(getSubmitFieldList());
		}
		return submitFieldsScroll;
	}

	/**
	 * This method initializes useCurrentVisibilityRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getUseCurrentVisibilityRadio() {
		if (useCurrentVisibilityRadio == null) {
			// Neither visibility radio is selected in its getter; getSetLayerVisibilityPanel()
			// selects this one.
			useCurrentVisibilityRadio = new JRadioButton(NoteLabels.translator.getString("UseCurrentVisibility")); //$NON-NLS-1$
		}
		return useCurrentVisibilityRadio;
	}

	/**
	 * This method initializes otherVisibilityRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getOtherVisibilityRadio() {
		if (otherVisibilityRadio == null) {
			otherVisibilityRadio = new JRadioButton(NoteLabels.translator.getString("OtherVisibility")); //$NON-NLS-1$
		}
		return otherVisibilityRadio;
	}

	/**
	 * This method initializes setLayerVisibilityPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getSetLayerVisibilityPanel() {
		if (setLayerVisibilityPanel == null) {
			setLayerVisibilityPanel = new JPanel(new MigLayout("fill, flowx")); //$NON-NLS-1$

			// Two groups are used here: a local one for the current/other visibility choice, and
			// the kept visibilityGroup for the layer state. Unlike the other panels, selection is
			// set after the buttons join their groups, which also makes each group record the
			// selection.
			ButtonGroup visGroup = new ButtonGroup();
			visGroup.add(getUseCurrentVisibilityRadio());
			visGroup.add(getOtherVisibilityRadio());
			getUseCurrentVisibilityRadio().setSelected(true);

			// The layer radios join visibilityGroup only inside this null-checked block, which
			// runs once, so each radio is added once. Show is then made the default state.
			getVisibilityGroup().add(getShowLayerRadio());
			getVisibilityGroup().add(getHideLayerRadio());
			getVisibilityGroup().add(getToggleLayerRadio());
			getShowLayerRadio().setSelected(true);

			// 'skip 1' leaves the first cell of the row empty, and 'split 2, span 2' keeps both
			// visibility radios in one cell.
			setLayerVisibilityPanel.add(getUseCurrentVisibilityRadio(), "skip 1, split 2, span 2, align left"); //$NON-NLS-1$
			setLayerVisibilityPanel.add(getOtherVisibilityRadio(), "wrap"); //$NON-NLS-1$
			// 'flowy' on this split cell stacks Show, Hide and Toggle vertically in the first
			// column, next to the growing layer list.
			setLayerVisibilityPanel.add(getShowLayerRadio(), "split 3, flowy"); //$NON-NLS-1$
			setLayerVisibilityPanel.add(getHideLayerRadio());
			setLayerVisibilityPanel.add(getToggleLayerRadio());
			setLayerVisibilityPanel.add(getLayerScroll(), "grow"); //$NON-NLS-1$
			setLayerVisibilityPanel.setName("jpSetLayerVisibility"); //$NON-NLS-1$
		}
		return setLayerVisibilityPanel;
	}

	/**
	 * This method initializes namedActionPanel
	 * 
	 * @return JPanel
	 */
	public JPanel getNamedActionPanel() {
		if (namedActionPanel == null) {
			namedActionPanel = new JPanel(new MigLayout("fill, flowy")); //$NON-NLS-1$
			namedActionPanel.add(getNamedActionScroll(), "grow"); //$NON-NLS-1$
			// Named in the same form as the other cards.
			namedActionPanel.setName("jpNamedAction"); //$NON-NLS-1$ 
		}
		return namedActionPanel;
	}

	/**
	 * This method initializes namedActionList
	 * 
	 * @return JList
	 */
	public JList getNamedActionList() {
		if (namedActionList == null) {
			namedActionList = new JList();
			// Single selection: only one row can be chosen at a time, unlike the other lists here,
			// which allow many rows.
			namedActionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return namedActionList;
	}

	/**
	 * This method initializes namedActionScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getNamedActionScroll() {
		if (namedActionScroll == null) {
			namedActionScroll = new JScrollPane();
			namedActionScroll.setViewportView(getNamedActionList());
		}
		return namedActionScroll;
	}

	/**
	 * This method initializes hideLayerRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getHideLayerRadio() {
		if (hideLayerRadio == null) {
			hideLayerRadio = new JRadioButton(Messages.Localizer.getString("Hide")); //$NON-NLS-1$
			// The action command is the layer-state constant written in decimal. The chosen state
			// can therefore be recovered with Integer.parseInt on getActionCommand() of the model
			// selected in visibilityGroup.
			hideLayerRadio.setActionCommand(Integer.toString(SetLayerStateAction.STATE_OFF));
		}
		return hideLayerRadio;
	}

	/**
	 * This method initializes showLayerRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getShowLayerRadio() {
		if (showLayerRadio == null) {
			showLayerRadio = new JRadioButton(Messages.Localizer.getString("Show")); //$NON-NLS-1$
			// Carries the 'on' state constant as its action command, in the same decimal form as
			// the Hide radio.
			showLayerRadio.setActionCommand(Integer.toString(SetLayerStateAction.STATE_ON));
		}
		return showLayerRadio;
	}

	/**
	 * This method initializes toggleLayerRadio
	 * 
	 * @return JRadioButton
	 */
	public JRadioButton getToggleLayerRadio() {
		if (toggleLayerRadio == null) {
			toggleLayerRadio = new JRadioButton(Messages.Localizer.getString("Toggle")); //$NON-NLS-1$
			// Carries the toggle state constant as its action command, read back the same way as
			// the Hide and Show radios.
			toggleLayerRadio.setActionCommand(Integer.toString(SetLayerStateAction.STATE_TOGGLE));
		}
		return toggleLayerRadio;
	}

	/**
	 * This method initializes layerScroll
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getLayerScroll() {
		if (layerScroll == null) {
			layerScroll = new JScrollPane();
			layerScroll.setViewportView(getLayerList());
		}
		return layerScroll;
	}

	/**
	 * This method initializes layerList
	 * 
	 * @return JList
	 */
	public JList getLayerList() {
		if (layerList == null) {
			layerList = new JList();
			// Multiple-interval selection, so one action can cover many layers.
			layerList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		return layerList;
	}

	/**
	 * This method initializes visibilityGroup
	 * 
	 * @return ButtonGroup
	 */
	public ButtonGroup getVisibilityGroup() {
		if (visibilityGroup == null) {
			// Created with no members. The layer radios join it only when
			// getSetLayerVisibilityPanel() first runs, so before that getSelection() returns null.
			visibilityGroup = new ButtonGroup();
		}
		return visibilityGroup;
	}

	/**
	 * This method initializes hiddenField
	 * 
	 * @return JTextField
	 */
	public JTextField getHiddenField() {
		if (hiddenField == null) {
			hiddenField = new JTextField();
			// Starts hidden, as does nameLabel; under hidemode 3 the name row takes no space until
			// both are shown.
			hiddenField.setVisible(false);
		}
		return hiddenField;
	}

	/**
	 * This method initializes nameLabel
	 * 
	 * @return JLabel
	 */
	public JLabel getNameLabel() {
		if (nameLabel == null) {
			// The label text ends in a colon and a space, unlike the other labels, which end in a
			// bare colon.
			nameLabel = new JLabel(Messages.Localizer.getString("Name") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
			nameLabel.setVisible(false);
		}
		return nameLabel;
	}

}

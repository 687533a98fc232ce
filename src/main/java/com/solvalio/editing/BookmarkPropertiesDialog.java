/*
 * A modal, non-resizable bookmark properties dialog with an Action tab (title field and action
 * list) and an Appearance tab (text color, bold and italic toggles, save-as-default box), above an
 * OK and Cancel bar. Each part is created lazily by its getter and cached, so the layout code and
 * the controller that fills the dialog get the same instances whatever order they ask in. show
 * builds and packs the dialog but does not make it visible; the caller fills the fields, attaches
 * its listeners and then calls setVisible.
 */
package com.solvalio.editing;

import net.miginfocom.swing.MigLayout;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.ItemListPanel;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ContextTextField;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BookmarkPropertiesDialog extends BaseDialog {
	private JPanel rootPanel = null;
	private JTabbedPane tabbedPane = null;
	private JPanel actionPanel = null;
	private ContextTextField titleField = null;
	private ItemListPanel actionsList = null;
	private JPanel appearancePanel = null;
	private ColorButton colorButton = null;
	private EtchedToggleButton boldToggle = null;
	private EtchedToggleButton italicToggle = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JCheckBox saveDefaultBox;

	public BookmarkPropertiesDialog(Dialog owner) {
		super(owner);
		initialize();
	}

	public BookmarkPropertiesDialog(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * The constructor is chosen by the owner's type, and a window that is neither a Frame nor a
	 * Dialog, or null, gives an ownerless dialog.
	 */
	public static BookmarkPropertiesDialog show(Window owner) {

		BookmarkPropertiesDialog bpd = null;

		if (owner instanceof Frame)
			bpd = new BookmarkPropertiesDialog((Frame) owner);
		else if (owner instanceof Dialog)
			bpd = new BookmarkPropertiesDialog((Dialog) owner);
		else
			bpd = new BookmarkPropertiesDialog((Frame) null);

		// The dialog is packed while both tabs are still present.
		bpd.pack();

		return bpd;

	}

	private void initialize() {
		// Being modal, the dialog makes the caller's setVisible(true) block until it is disposed.
		this.setModal(true);
		setResizable(false);
		setTitle(NoteLabels.translator.getString("BookmarkProperties"));
		setContentPane(buildRootPanel());

		// This first call to getOkButton creates the button, and the same instance is later placed
		// in the button bar, so Enter triggers the OK listener.
		getRootPane().setDefaultButton(getOkButton());
	}

	private JPanel buildRootPanel() {
		if (rootPanel == null) {
			rootPanel = new JPanel(new MigLayout("fill"));

			// The tabs span the full row and take the spare space, with the button bar wrapped
			// onto the row below.
			rootPanel.add(getTabbedPane(), "grow, wrap, span");

			rootPanel.add(buildButtonPanel(), "growx");
		}
		return rootPanel;
	}

	/**
	 * The Action tab is added first at index 0, which is the index the controller removes when it
	 * edits several bookmarks or none.
	 */
	public JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// Scrolled tab layout keeps the tabs on one row instead of wrapping.
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

			tabbedPane.addTab(NoteLabels.translator.getString("Action"), buildActionPanel());
			tabbedPane.addTab(NoteLabels.translator.getString("Appearance"), buildAppearancePanel());
		}
		return tabbedPane;
	}

	private JPanel buildActionPanel() {

		if (actionPanel == null) {
			actionPanel = new JPanel(new MigLayout("fill"));

			// split keeps the label and the title field on one row, with a 10-pixel gap between
			// them.
			actionPanel.add(new JLabel(NoteLabels.translator.getString("BookmarkTitle") + ":"), "split, gapright 10");
			actionPanel.add(getTitleField(), "growx, wrap");
			actionPanel.add(new JLabel(NoteLabels.translator.getString("BookmarkActions")), "wrap");
			// The action list grows to fill the rest of the tab.
			actionPanel.add(getActionsList(), "grow, wrap");
		}

		return actionPanel;
	}

	private JPanel buildAppearancePanel() {
		if (appearancePanel == null) {
			appearancePanel = new JPanel(new MigLayout());

			appearancePanel.add(new JLabel(NoteLabels.translator.getString("TextColor") + ":"));
			// The color button gets a fixed width of 60.
			appearancePanel.add(getColorButton(), "w 60, wrap");

			appearancePanel.add(new JLabel(NoteLabels.translator.getString("TextStyle") + ":"));
			// The shared size group BI gives the bold and italic toggles equal sizes on one split
			// row.
			appearancePanel.add(getBoldToggle(), "split, sg BI");
			appearancePanel.add(getItalicToggle(), "sg BI, wrap");

			appearancePanel.add(getSaveDefaultBox());
		}

		return appearancePanel;
	}

	public ItemListPanel getActionsList() {
		if (actionsList == null) {
			actionsList = new ItemListPanel();
		}
		return actionsList;
	}

	private ButtonBar buildButtonPanel() {

		ButtonBar bb = ButtonBar.create();

		// The buttons are tagged ok and cancel for the bar's layout.
		bb.addButton(getOkButton(), "tag ok");
		bb.addButton(getCancelButton(), "tag cancel");

		return bb;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.getString("OK"));
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.getString("Cancel"));
		}
		return cancelButton;
	}

	public ContextTextField getTitleField() {
		if (titleField == null) {
			titleField = new ContextTextField();
		}
		return titleField;
	}

	public EtchedToggleButton getBoldToggle() {
		if (boldToggle == null) {
			// The nbsp entities pad the label by one space on each side; the font keeps the
			// default size and changes only the face and weight.
			boldToggle = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("BoldB") + "&nbsp;</html>");
			boldToggle.setFont(new Font("Lucida Bright", Font.BOLD, boldToggle.getFont().getSize()));
		}

		return boldToggle;
	}

	public EtchedToggleButton getItalicToggle() {
		if (italicToggle == null) {
			italicToggle = new EtchedToggleButton("<html>&nbsp;" + NoteLabels.translator.getString("ItalicI") + "&nbsp;</html>");
			italicToggle.setFont(new Font("Lucida Bright", Font.BOLD | Font.ITALIC, italicToggle.getFont().getSize()));
		}

		return italicToggle;
	}

	public ColorButton getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorButton(true);
		}

		return colorButton;
	}

	/**
	 * This box is read by the controller to decide whether to store the chosen appearance as
	 * defaults.
	 */
	public JCheckBox getSaveDefaultBox() {
		if (saveDefaultBox == null) {
			saveDefaultBox = new JCheckBox(NoteLabels.translator.getString("SaveAsDefault"));
		}
		return saveDefaultBox;
	}

}

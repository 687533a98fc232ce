/*
 * Manages a non-floatable toolbar of eleven buttons that align, distribute or resize the
 * annotations selected in a viewer's sidebar. A selection listener on the owner's sidebar
 * recomputes which buttons are enabled whenever the selection changes. Buttons turn on only when
 * more than one annotation is selected and every one of them can be edited in the owner's PDF
 * document. Clicks go through one shared listener, which hands the "Align" or "Resize" command to
 * a new AnnotationMenuHandler for the current owner. switchOwner moves the listener to another
 * viewer's sidebar.
 */
package com.solvalio.annotation;

import com.solvalio.annotation.menu.AnnotationMenuHandler;
import com.solvalio.icons.AlignIcon;
import com.solvalio.icons.ColumnsIcon;
import com.solvalio.icons.GridIcon2;
import com.solvalio.icons.LayoutIcon;
import com.solvalio.icons.OrientationIcon;
import com.solvalio.icons.PanelIcon;
import com.solvalio.icons.ScreenIcon;
import com.solvalio.icons.TextBlocksIcon;
import com.solvalio.icons.WindowIcon;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.ui.ToolButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class AlignToolBar extends JToolBar {

	/**
	 * Viewer whose sidebar selection and PDF document decide which buttons are enabled;
	 * switchOwner replaces it.
	 */
	private NotesViewer owner;
	private JButton alignLeftButton = null;
	private JButton alignCenterButton = null;
	private JButton alignRightButton = null;
	private JButton alignTopButton = null;
	private JButton alignMiddleButton = null;
	private JButton alignBottomButton = null;
	private JButton distributeHorizontalButton = null;
	private JButton distributeVerticalButton = null;
	private JButton alignWidthButton = null;
	private JButton alignHeightButton = null;
	private JButton alignBothButton = null;

	/**
	 * Buttons in the order createButtons adds them, searched by findButton; a getter call on its
	 * own does not put a button here.
	 */
	private Vector<JButton> buttons = new Vector<JButton>();

	/**
	 * Runs on each sidebar selection change and recomputes enablement from the sidebar's current
	 * selection.
	 */
	private SelectionListener selectionListener = new SelectionListener() {

		@Override
		public void execute() {
			updateEnablement();
		}
	};

	/**
	 * One listener shared by all eleven buttons; the command string set on each button, not the
	 * button itself, decides what onAction forwards.
	 */
	private ActionListener actionListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			onAction(e);
		}
	};
	
	/**
	 * The owner must already have a sidebar, because createButtons registers the selection
	 * listener on it.
	 */
	public AlignToolBar(NotesViewer owner) {
		super();
		this.owner = owner;

		createButtons();
	}

	/**
	 * Detaches the listener from the old viewer's sidebar before attaching it to the new one, so
	 * the toolbar follows one sidebar at a time. The closing refresh makes the buttons match the
	 * new viewer's selection at once instead of waiting for its next change.
	 */
	void switchOwner(NotesViewer newowner) {
		this.owner.getSidebar().removeSelectionListener(selectionListener);
		this.owner = newowner;
		this.owner.getSidebar().addSelectionListener(selectionListener);
		updateEnablement();
	}

	/**
	 * addButton both shows each button and records it for findButton. The getters create a button
	 * on the first call and cache it, so the later getter calls in this method configure the same
	 * instances that were added.
	 */
	private void createButtons() {
		// align section
		addButton(getAlignLeftButton());
		addButton(getAlignCenterButton());
		addButton(getAlignRightButton());
		addButton(getAlignTopButton());
		addButton(getAlignMiddleButton());
		addButton(getAlignBottomButton());
		addButton(getDistributeHorizontalButton());
		addButton(getDistributeVerticalButton());

		addButton(getAlignWidthButton());
		addButton(getAlignHeightButton());
		addButton(getAlignBothButton());
		
		owner.getSidebar().addSelectionListener(selectionListener);

		// The first eight buttons carry the command "Align" and the last three carry "Resize";
		// onAction forwards only these two commands.
		getAlignLeftButton().addActionListener(actionListener);
		getAlignLeftButton().setActionCommand("Align");
		getAlignCenterButton().addActionListener(actionListener);
		getAlignCenterButton().setActionCommand("Align");
		getAlignRightButton().addActionListener(actionListener);
		getAlignRightButton().setActionCommand("Align");
		getAlignTopButton().addActionListener(actionListener);
		getAlignTopButton().setActionCommand("Align");
		getAlignMiddleButton().addActionListener(actionListener);
		getAlignMiddleButton().setActionCommand("Align");
		getAlignBottomButton().addActionListener(actionListener);
		getAlignBottomButton().setActionCommand("Align");
		getDistributeHorizontalButton().addActionListener(actionListener);
		getDistributeHorizontalButton().setActionCommand("Align");
		getDistributeVerticalButton().addActionListener(actionListener);
		getDistributeVerticalButton().setActionCommand("Align");

		getAlignWidthButton().addActionListener(actionListener);
		getAlignWidthButton().setActionCommand("Resize");
		getAlignHeightButton().addActionListener(actionListener);
		getAlignHeightButton().setActionCommand("Resize");
		getAlignBothButton().addActionListener(actionListener);
		getAlignBothButton().setActionCommand("Resize");

		// Keeps the toolbar fixed in its container so it cannot be dragged out into its own
		// window.
		setFloatable(false);
	}
	
	/**
	 * Ignores any command other than the two set in createButtons.
	 */
	private void onAction(ActionEvent e) {
		if (e.getActionCommand() == "Align" || 
				e.getActionCommand() == "Resize") {
	
			// A handler is built for each click with the current owner, so an event that arrives
			// after switchOwner acts on the new viewer.
			AnnotationMenuHandler amh = new AnnotationMenuHandler(owner);
			amh.actionPerformed(e);
				
		}
			
	}

	/**
	 * Calls updateEnablement again only when the sidebar holds more than one annotation and a
	 * selection is passed; otherwise every button is disabled. Both calls in updateEnablement pass
	 * null, so they take the disabling branch.
	 */
	private void updateButtons(Vector<AnnotationWrapper> selection) {
		if (owner.getSidebar().getSelection().size() > 1 && selection != null) {
			updateEnablement();
		} else {
			getAlignLeftButton().setEnabled(false);
			getAlignCenterButton().setEnabled(false);
			getAlignRightButton().setEnabled(false);
			getAlignTopButton().setEnabled(false);
			getAlignMiddleButton().setEnabled(false);
			getAlignBottomButton().setEnabled(false);
			getDistributeHorizontalButton().setEnabled(false);
			getDistributeVerticalButton().setEnabled(false);
			getAlignWidthButton().setEnabled(false);
			getAlignHeightButton().setEnabled(false);
			getAlignBothButton().setEnabled(false);
		}
	}

	/**
	 * Reads the selection, checks edit permission for every item, then enables or disables the
	 * buttons and repaints the toolbar.
	 */
	private void updateEnablement() {
		// The selection is taken as a raw Vector and treated as AnnotationWrapper items; each
		// wrapper's annotation is cast to PdfAnnotation for the permission check.
		Vector<AnnotationWrapper> selection = (Vector) owner.getSidebar().getSelection();
		// With one or no selected annotation every button is turned off.
		if (selection.size() > 1) {
			// Every selected annotation must pass the edit check against the owner's PDF document;
			// the loop stops at the first failure, and then all buttons are disabled.
			boolean isValid = true;
			for (int i = 0; i < selection.size(); i++) {
				PdfAnnotation a = (PdfAnnotation) selection.get(i).getAnnotation();
				if (!PermissionChecks.canEditAnnotation(a, owner.getPdfDocument())) {
					isValid = false;
					break;
				}
			}
			
			if (!isValid) {
				updateButtons(null);
			} else {
				getAlignLeftButton().setEnabled(true);
				getAlignCenterButton().setEnabled(true);
				getAlignRightButton().setEnabled(true);
				getAlignTopButton().setEnabled(true);
				getAlignMiddleButton().setEnabled(true);
				getAlignBottomButton().setEnabled(true);
				// Distributing needs at least three items: with 2 selected, align and resize turn
				// on but both distribute buttons stay off; with 3 selected, all eleven are on.
				getDistributeHorizontalButton().setEnabled(selection.size() > 2);
				getDistributeVerticalButton().setEnabled(selection.size() > 2);
				getAlignWidthButton().setEnabled(true);
				getAlignHeightButton().setEnabled(true);
				getAlignBothButton().setEnabled(true);
			}
			
			repaint();
		} else {
			updateButtons(null);
			repaint();
		}
	}

	/**
	 * Compares each button's name, which the getters set to a translated label, so callers must
	 * pass the translated text. Returns the first match in add order, or null when nothing
	 * matches.
	 */
	public JButton findButton(String name) {
		for (int i = 0; i < buttons.size(); i++) {
			if (StringUtil.matches(buttons.get(i).getName(), name)) {
				return buttons.get(i);
			}
		}

		return null;
	}

	private void addButton(JButton button) {
		buttons.add(button);
		add(button);
	}

	/**
	 * Created on the first call and cached. Like every button here, it starts disabled and
	 * non-focusable, so a click leaves keyboard focus where it was. Its translated name serves as
	 * both the tooltip and the findButton key.
	 */
	public JButton getAlignLeftButton() {
		if (alignLeftButton == null) {
			alignLeftButton = new ToolButton();
			alignLeftButton.setName(Messages.translator.translate("Left"));
			alignLeftButton.setToolTipText(Messages.translator.translate("Left"));
			alignLeftButton.setIcon(new TextBlocksIcon(24));
			alignLeftButton.setEnabled(false);
			alignLeftButton.setFocusable(false);
		}
		return alignLeftButton;
	}

	/**
	 * This label comes from NoteLabels, while the left and right labels come from Messages.
	 */
	public JButton getAlignCenterButton() {
		if (alignCenterButton == null) {
			alignCenterButton = new ToolButton();
			alignCenterButton.setName(NoteLabels.translator.translate("Center"));
			alignCenterButton.setToolTipText(NoteLabels.translator.translate("Center"));
			alignCenterButton.setIcon(new PanelIcon(24));
			alignCenterButton.setEnabled(false);
			alignCenterButton.setFocusable(false);
		}
		return alignCenterButton;
	}

	public JButton getAlignRightButton() {
		if (alignRightButton == null) {
			alignRightButton = new ToolButton();
			alignRightButton.setName(Messages.translator.translate("Right"));
			alignRightButton.setToolTipText(Messages.translator.translate("Right"));
			alignRightButton.setIcon(new ScreenIcon(24));
			alignRightButton.setEnabled(false);
			alignRightButton.setFocusable(false);
		}
		return alignRightButton;
	}

	public JButton getAlignTopButton() {
		if (alignTopButton == null) {
			alignTopButton = new ToolButton();
			alignTopButton.setName(NoteLabels.translator.translate("Top"));
			alignTopButton.setToolTipText(NoteLabels.translator.translate("Top"));
			alignTopButton.setIcon(new ColumnsIcon(24));
			alignTopButton.setEnabled(false);
			alignTopButton.setFocusable(false);
		}
		return alignTopButton;
	}

	public JButton getAlignMiddleButton() {
		if (alignMiddleButton == null) {
			alignMiddleButton = new ToolButton();
			alignMiddleButton.setName(NoteLabels.translator.translate("Middle"));
			alignMiddleButton.setToolTipText(NoteLabels.translator.translate("Middle"));
			alignMiddleButton.setIcon(new LayoutIcon(24));
			alignMiddleButton.setEnabled(false);
			alignMiddleButton.setFocusable(false);
		}
		return alignMiddleButton;
	}

	public JButton getAlignBottomButton() {
		if (alignBottomButton == null) {
			alignBottomButton = new ToolButton();
			alignBottomButton.setName(NoteLabels.translator.translate("Bottom"));
			alignBottomButton.setToolTipText(NoteLabels.translator.translate("Bottom"));
			alignBottomButton.setIcon(new WindowIcon(24));
			alignBottomButton.setEnabled(false);
			alignBottomButton.setFocusable(false);
		}
		return alignBottomButton;
	}

	public JButton getDistributeHorizontalButton() {
		if (distributeHorizontalButton == null) {
			distributeHorizontalButton = new ToolButton();
			// Name and tooltip join the translations of Distribute and Horizontally with " - ";
			// findButton has to be given this joined string.
			distributeHorizontalButton.setName(NoteLabels.translator.translate("Distribute") + " - " + 
					NoteLabels.translator.translate("Horizontally"));
			distributeHorizontalButton.setToolTipText(NoteLabels.translator.translate("Distribute") + " - " + 
					NoteLabels.translator.translate("Horizontally"));
			// OrientationIcon gets false here and true for the vertical distribute button.
			distributeHorizontalButton.setIcon(new OrientationIcon(24, false));
			distributeHorizontalButton.setEnabled(false);
			distributeHorizontalButton.setFocusable(false);
		}
		return distributeHorizontalButton;
	}

	public JButton getDistributeVerticalButton() {
		if (distributeVerticalButton == null) {
			distributeVerticalButton = new ToolButton();
			distributeVerticalButton.setName(NoteLabels.translator.translate("Distribute") + " - " + 
					NoteLabels.translator.translate("Vertically"));
			distributeVerticalButton.setToolTipText(NoteLabels.translator.translate("Distribute") + " - " + 
					NoteLabels.translator.translate("Vertically"));
			distributeVerticalButton.setIcon(new OrientationIcon(24, true));
			distributeVerticalButton.setEnabled(false);
			distributeVerticalButton.setFocusable(false);
		}
		return distributeVerticalButton;
	}

	public JButton getAlignWidthButton() {
		if (alignWidthButton == null) {
			alignWidthButton = new ToolButton();
			alignWidthButton.setName(NoteLabels.translator.translate("AlignWidth"));
			alignWidthButton.setToolTipText(NoteLabels.translator.translate("AlignWidth"));
			// AlignIcon gets true here and false for the height button.
			alignWidthButton.setIcon(new AlignIcon(24, true));
			alignWidthButton.setEnabled(false);
			alignWidthButton.setFocusable(false);
		}
		return alignWidthButton;
	}

	public JButton getAlignHeightButton() {
		if (alignHeightButton == null) {
			alignHeightButton = new ToolButton();
			alignHeightButton.setName(NoteLabels.translator.translate("AlignHeight"));
			alignHeightButton.setToolTipText(NoteLabels.translator.translate("AlignHeight"));
			alignHeightButton.setIcon(new AlignIcon(24, false));
			alignHeightButton.setEnabled(false);
			alignHeightButton.setFocusable(false);
		}
		return alignHeightButton;
	}

	public JButton getAlignBothButton() {
		if (alignBothButton == null) {
			alignBothButton = new ToolButton();
			alignBothButton.setName(NoteLabels.translator.translate("AlignBoth"));
			alignBothButton.setToolTipText(NoteLabels.translator.translate("AlignBoth"));
			alignBothButton.setIcon(new GridIcon2(24));
			alignBothButton.setEnabled(false);
			alignBothButton.setFocusable(false);
		}
		return alignBothButton;
	}
}

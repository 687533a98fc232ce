package com.solvalio.q.colorprofile.preview;

import com.solvalio.editing.ColorButton;
import com.solvalio.editing.GridListener;
import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.EditorUtils;
import com.solvalio.q.colorprofile.IccProfileInfo;
import com.solvalio.q.colorprofile.SimulationSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ColorTransform;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.ExtGStateOperator;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.GroupCellRenderer;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.rb.document.BasePage;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Controls the output preview dialog
 * 
 */
public class OutputPreviewController implements ActionListener, ItemListener {

	private OutputPreviewDialog dialog;
	private ContentEditor owner;

	private String selectedProfileName;

	private static final String ACTION_UPDATE = "update";

	/**
	 * Creates a controller which uses the owner's window as the parent frame
	 * for the dialog.
	 * 
	 * @param owner
	 *            the editor the preview is applied to
	 */
	public OutputPreviewController(ContentEditor owner) {
		this.owner = owner;
		// Assumes owner is already inside a window; create needs a non-null window.
		this.dialog = OutputPreviewDialog.create(SwingUtilities.windowForComponent(owner));
	}

	/**
	 * Shows the preview dialog.
	 * 
	 * @param profiles
	 *            All ICC profiles that the user can select.
	 * @param currentSettings
	 *            The settings presently being used in the viewer. May be null.
	 */
	public void show(List<IccProfileInfo> profiles, SimulationSettings currentSettings) {
		initialize(profiles, currentSettings);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Listeners are added again on every call, so calling show more than once sends duplicate
	 * events.
	 */
	private void initialize(List<IccProfileInfo> profiles, SimulationSettings settings) {
		if (settings == null)
			settings = new SimulationSettings();
		dialog.getSimulationProfileCombo().addActionListener(this);
		dialog.getSimulationProfileCombo().setActionCommand(ACTION_UPDATE);
		dialog.getBackgroundColorChooser().addColorListener(new GridListener() {
			@Override
			public void gridChanged(ColorButton btn) {
				applyPreview();
			}
		});

		// Filled in before the check box listeners are added, but the combo's action listener is
		// already attached, so adding items may apply a preview.
		populateProfiles(profiles);
		dialog.getBackgroundCheckBox().addItemListener(this);
		dialog.getSimulateOverprintCheckBox().addItemListener(this);

		// select values from settings
		dialog.getSimulateOverprintCheckBox().setSelected(settings.isSimulateOverprint());
		dialog.getBackgroundCheckBox().setSelected(settings.isSetBackground());
		dialog.getBackgroundColorChooser().setColor(settings.getBackgroundColor());
		// An unknown name looks up to null, so nothing is selected.
		if (settings.getProfileName() != null) {
			dialog.getSimulationProfileCombo().setSelectedItem(ProfileRegistry.getProfileByName(settings.getProfileName()));
		} else {
			IccProfileInfo defaultProfile = ProfileRegistry.getProfileByName(SimulationSettings.DEFAULT_PROFILE_NAME);
			dialog.getSimulationProfileCombo().setSelectedItem(defaultProfile);
		}

		dialog.getPageHasOverprintLabel()
				.setText(hasOverprintContent() ? Messages.bundle.getString("Yes") : Messages.bundle.getString("No"));

		// update the overprint mask when user selects or removes separations
		dialog.getSeparationsTable().getModel().addTableModelListener(e -> updateOverprintMask());
		updateOverprintMask();
	}

	private void updateOverprintMask() {
		// Bit i is set when separation row i is checked; for example, CMYK with only Magenta and
		// Black checked gives 0b1010 = 10.
		int mask = 0;
		for (int i = 0, numRows = dialog.getSeparationsTable().getModel().getRowCount(); i < numRows; i++) {
			if ((Boolean) dialog.getSeparationsTable().getModel().getValueAt(i, 0)) {
				mask |= 1 << i;
			}
		}
		// Sends the mask to the editor through EditorUtils.setZoom.
		EditorUtils.setZoom(owner, mask);

	}

	private void populateProfiles(List<IccProfileInfo> profiles) {
		GroupedComboBox combo = dialog.getSimulationProfileCombo();

		Hashtable<Integer, Vector<IccProfileInfo>> mapping = groupByType(profiles);

		// a color space type without any profiles has no entry in the mapping
		Vector<IccProfileInfo> rgbVector = new Vector();
		// Every group is added even when it is empty, always in the order RGB, Gray, CMYK.
		if (mapping.get(ColorSpace.TYPE_RGB) != null)
			rgbVector.addAll(mapping.get(ColorSpace.TYPE_RGB));
		combo.addGroup(
				new GroupCellRenderer.GroupHeader(Messages.bundle.getString("RGBColorSpace"), (Vector) rgbVector));
		Vector<IccProfileInfo> grayVector = new Vector();
		if (mapping.get(ColorSpace.TYPE_GRAY) != null)
			grayVector.addAll(mapping.get(ColorSpace.TYPE_GRAY));
		combo.addGroup(new GroupCellRenderer.GroupHeader(Messages.bundle.getString("GrayColorSpace"),
				(Vector) grayVector));
		Vector<IccProfileInfo> cmykVector = new Vector();
		if (mapping.get(ColorSpace.TYPE_CMYK) != null)
			cmykVector.addAll(mapping.get(ColorSpace.TYPE_CMYK));
		combo.addGroup(new GroupCellRenderer.GroupHeader(
				Messages.bundle.getString("CMYKColorSpace"),
				(Vector) cmykVector));
	}

	/**
	 * Determines whether there are overprinting parameters in the document
	 */
	private boolean hasOverprintContent() {
		// check all pages to determine if overprint is required in document
		for (int i = 0; i < owner.getPageCount(); i++) {
			// Pages whose contents fail to parse are logged and treated as having no overprint.
			BasePage page = (BasePage) owner.getDocument().getIPage(i);
			try {

				for (ContentOperator op : page.getContents(true)) {
					// check ExtGState operators
					if (op instanceof ExtGStateOperator) {
						ExtGStateOperator extg = (ExtGStateOperator) op;

						// check all separate operators for one that does color
						// transformation.
						for (Object innerOp : extg.getOperators()) {
							// Finding the first color transform in any ExtGState is enough.
							if (innerOp instanceof ColorTransform)
								return true;
						}
					}
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}

		// document doesn't overprint
		return false;
	}

	/**
	 * Groups the list of profiles by type. The key of the hashtable is the type
	 * of the profile and the value is a sorted list of profiles.
	 */
	private Hashtable<Integer, Vector<IccProfileInfo>> groupByType(List<IccProfileInfo> profiles) {
		Hashtable<Integer, Vector<IccProfileInfo>> grouped = new Hashtable<Integer, Vector<IccProfileInfo>>();

		// Sort profiles by their color space types
		for (IccProfileInfo profile : profiles) {
			ColorSpace cs = profile.getColorSpace();

			// Gives the ColorSpace type constant, such as TYPE_RGB, the same key that
			// populateProfiles uses.
			Integer type = cs.getType();
			Vector<IccProfileInfo> profs;
			if (!grouped.containsKey(type)) {
				profs = new Vector<IccProfileInfo>();
				grouped.put(type, profs);
			} else
				profs = grouped.get(type);

			profs.add(profile);
		}

		// Sort lists in hashtable
		for (Integer type : grouped.keySet())
			Collections.sort(grouped.get(type));

		return grouped;
	}

	public void addWindowListener(WindowAdapter windowAdapter) {
		dialog.addWindowListener(windowAdapter);
	}

	private void applyPreview() {
		// Headers or a null selection are ignored.
		if (dialog.getSimulationProfileCombo().getSelectedItem() instanceof IccProfileInfo) {
			Color backgroundColor = null;
			if (dialog.getBackgroundCheckBox().isSelected())
				backgroundColor = dialog.getBackgroundColorChooser().getColor();

			IccProfileInfo profInfo = (IccProfileInfo) dialog.getSimulationProfileCombo().getSelectedItem();
			boolean success = owner.applyColorProfile(profInfo.getColorSpace(),
					dialog.getSimulateOverprintCheckBox().isSelected(), backgroundColor);

			// The name is kept only when the editor accepted the profile; the separations still
			// switch to the new type even when it did not.
			if (success) {
				this.selectedProfileName = profInfo.getName();

			}

			((OutputPreviewDialog.SeparationsTableModel) dialog.getSeparationsTable().getModel()).setMode(profInfo.getColorSpace().getType());
			((OutputPreviewDialog.SeparationsTableModel) dialog.getSeparationsTable().getModel()).checkAll();

			((OutputPreviewDialog.SeparationsTableModel) dialog.getSeparationsTable().getModel()).fireTableDataChanged();
		}
	}

	/**
	 * Actions from the combo box.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand().equals(ACTION_UPDATE)) {
			applyPreview();
		}
	}

	/**
	 * Actions from the check boxes
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == dialog.getBackgroundCheckBox() ||
				e.getSource() == dialog.getSimulateOverprintCheckBox()) {
			applyPreview();
		}
	}

	/**
	 * Disposes the preview dialog
	 */
	public void dispose() {
		dialog.dispose();
	}

	public String getSelectedProfileName() {
		return selectedProfileName;
	}

	/**
	 * Get the user's selected settings.
	 */
	public SimulationSettings getSettings() {
		SimulationSettings settings = new SimulationSettings();
		// Null when no preview has been applied successfully; it is not the selection shown in the
		// combo.
		settings.setProfileName(this.selectedProfileName);
		settings.setSimulateOverprint(dialog.getSimulateOverprintCheckBox().isSelected());
		settings.setSetBackground(dialog.getBackgroundCheckBox().isSelected());
		settings.setBackgroundColor(dialog.getBackgroundColorChooser().getColor());
		return settings;
	}
}

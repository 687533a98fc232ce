package pdf.optimize;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * Controls the dialog that collects the optimization options.
 * 
 */
public class OptimizeDialogController implements ActionListener,
		ItemListener {

	private ExtensionFileFilter dlgOptimization;
	private com.solvalio.f.d_2 options;
	private ImageSettingsPanel colorImages, grayImages, bwImages;

	/**
	 * The options object is kept and changed in place when OK is pressed; Cancel leaves it
	 * untouched.
	 */
	public OptimizeDialogController(com.solvalio.f.d_2 options) {
		this.options = options;
	}

	public void showDialog(Frame parent) {
		// A new dialog is built each time it is shown, so the panels and listeners below are
		// rebuilt against it.
		dlgOptimization = new ExtensionFileFilter(parent);
		initialize();
        centerDialog(parent, dlgOptimization);
		dlgOptimization.setVisible(true);

    }

    protected static void centerDialog(Component parentComp,
            JDialog dlg) {

        // Centers over the parent's bounds; if the dialog is larger than the parent, the offset
        // goes negative and the dialog starts above or left of it.
        int x = parentComp.getX() + (parentComp.getWidth() - dlg.getWidth()) / 2;
        int y = parentComp.getY() + (parentComp.getHeight() - dlg.getHeight()) / 2;

        dlg.setLocation(x, y);
    }	
	
	private void initialize() {
		// Panels must exist before listeners are registered on them and before settings are loaded
		// into them.
		buildComboModels();
		registerListeners();

		// Reset runs before loading so that loadSetting only has to turn on the fields it needs.
		resetControls();
		loadOptionsToDialog();
	}

	private void resetControls() {
		colorImages.clearCustomFields();
		grayImages.clearCustomFields();
		bwImages.clearCustomFields();

	}

	private void buildComboModels() {
		// black and white compression
		Vector bw = new Vector();
		bw.add("No Change"); //$NON-NLS-1$
		bw.add("FLATE"); //$NON-NLS-1$
		bw.add("JBig2 B&W"); //$NON-NLS-1$

		// gray compression
		Vector gray = new Vector();
		gray.add("No Change"); //$NON-NLS-1$
		gray.add("JPEG"); //$NON-NLS-1$
		gray.add("JPEG2000"); //$NON-NLS-1$
		gray.add("FLATE"); //$NON-NLS-1$
		gray.add("JBig2 B&W"); //$NON-NLS-1$

		// gray colors
		Vector gcolors = new Vector();
		gcolors.add("No Change"); //$NON-NLS-1$
		gcolors.add("Black And White"); //$NON-NLS-1$

		// color compression
		Vector color = (Vector) gray.clone();

		// color colors
		Vector ccolors = new Vector();
		ccolors.add("No Change"); //$NON-NLS-1$
		ccolors.add("Gray"); //$NON-NLS-1$
		ccolors.add("Black And White"); //$NON-NLS-1$

		colorImages = new ImageSettingsPanel(dlgOptimization,
				dlgOptimization.getColorImagesView(), color, ccolors);
		grayImages = new ImageSettingsPanel(dlgOptimization, dlgOptimization
				.getGrayImagesView(), gray, gcolors);
		// Black and white images get no color list, which hides the color combo and label for that
		// panel.
		bwImages = new ImageSettingsPanel(dlgOptimization, dlgOptimization
				.getBwImagesView(), bw, null);
	}

	private void loadOptionsToDialog() {

		// The checkbox-to-option mapping here is not the reverse of the one in buildOptions; both
		// must be changed together.
		dlgOptimization.getOptionCheckBox1().setSelected(options.f());
		dlgOptimization.getOptionCheckBox2().setSelected(options.q());
		dlgOptimization.getOptionCheckBox3().setSelected(options.e());
		dlgOptimization.getOptionCheckBox4().setSelected(options.m());
		dlgOptimization.getOptionCheckBox5().setSelected(options.k());
		dlgOptimization.getOptionCheckBox6().setSelected(options.l());
		dlgOptimization.getOptionCheckBox7().setSelected(options.h());
		dlgOptimization.getOptionCheckBox8().setSelected(options.v());
		dlgOptimization.getOptionCheckBox9().setSelected(options.i());
		dlgOptimization.getOptionCheckBox10().setSelected(options.n());
		dlgOptimization.getOptionCheckBox11().setSelected(options.o());
		dlgOptimization.getOptionCheckBox12().setSelected(options.d());
		dlgOptimization.getOptionCheckBox13().setSelected(options.u());
		dlgOptimization.getOptionCheckBox14().setSelected(options.r());
		dlgOptimization.getOptionCheckBox15().setSelected(options.j());
		dlgOptimization.getOptionCheckBox16().setSelected(options.c());
		dlgOptimization.getOptionCheckBox17().setSelected(options.ab());
		dlgOptimization.getOptionCheckBox18().setSelected(options.b());
		dlgOptimization.getOptionCheckBox19().setSelected(options.g());

		// Only ImageSetting entries are shown; other filters in the chain are skipped. A later
		// setting with the same mode overwrites an earlier one.
		ImageFilterChain chain = (ImageFilterChain) options.w();
		if (chain != null) {
			List imgFilters = chain.getFilters();
			for (int i = 0; i < imgFilters.size(); i++) {
				if (!(imgFilters.get(i) instanceof ImageSetting))
					continue;
				ImageSetting imgSet = (ImageSetting) imgFilters.get(i);
				if (imgSet.getMode() == ImageSetting.COLOR_MODE)
					colorImages.loadSetting(imgSet);
				else if (imgSet.getMode() == ImageSetting.GRAY_MODE)
					grayImages.loadSetting(imgSet);
				else if (imgSet.getMode() == ImageSetting.BW_MODE)
					bwImages.loadSetting(imgSet);
			}
		}

	}

	private void registerListeners() {
		dlgOptimization.getCancelButton().addActionListener(this);
		dlgOptimization.getOkButton().addActionListener(this);
		bwImages.registerListeners();
		colorImages.registerListeners();
		grayImages.registerListeners();
		// Only boxes 7 and 11 drive other boxes; see itemStateChanged.
		dlgOptimization.getOptionCheckBox7().addItemListener(this);
		dlgOptimization.getOptionCheckBox11().addItemListener(this);
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(dlgOptimization.getCancelButton())) {
			// user clicked cancel button
			dlgOptimization.dispose();
		} else if (e.getSource().equals(dlgOptimization.getOkButton())) {
			// user clicked ok button
			if (isInputValid()) {
				// On invalid input the dialog stays open and the options are not changed.
				buildOptions();
				dlgOptimization.dispose();
			}
		}

	}

	/**
	 * Take the settings from the dialog and stuff them into the options object
	 */
	private com.solvalio.f.d_2 buildOptions() {

		// Clears any previous image chain first, so if all three panels return null the options
		// end up with no chain.
		options.b(null);
		Vector v = new Vector();
		addIfPresent(v, colorImages.createSetting(ImageSetting.COLOR_MODE));
		addIfPresent(v, grayImages.createSetting(ImageSetting.GRAY_MODE));
		addIfPresent(v, bwImages.createSetting(ImageSetting.BW_MODE));
		// An empty vector is never stored; a chain exists only when at least one panel produced a
		// setting.
		if (v.size() > 0)
			options.b(new ImageFilterChain(v));

		options.v(dlgOptimization.getOptionCheckBox6().isSelected());
		options.n(dlgOptimization.getOptionCheckBox7().isSelected());
		options.e(dlgOptimization.getOptionCheckBox8().isSelected());
		options.f(dlgOptimization.getOptionCheckBox9().isSelected());
		options.p(dlgOptimization.getOptionCheckBox10().isSelected());
		options.w(dlgOptimization.getOptionCheckBox11().isSelected());
		options.c(dlgOptimization.getOptionCheckBox12().isSelected());
		options.y(dlgOptimization.getOptionCheckBox13().isSelected());
		options.h(dlgOptimization.getOptionCheckBox14().isSelected());
		options.r(dlgOptimization.getOptionCheckBox15().isSelected());
		options.u(dlgOptimization.getOptionCheckBox16().isSelected());
		options.b(dlgOptimization.getOptionCheckBox17().isSelected());
		options.s(dlgOptimization.getOptionCheckBox2().isSelected());
		options.i(dlgOptimization.getOptionCheckBox3().isSelected());
		options.q(dlgOptimization.getOptionCheckBox1().isSelected());
		options.m(dlgOptimization.getOptionCheckBox4().isSelected());
		options.l(dlgOptimization.getOptionCheckBox5().isSelected());
		options.o(dlgOptimization.getOptionCheckBox19().isSelected());
		options.j(dlgOptimization.getOptionCheckBox18().isSelected());

		return options;
	}

	private void addIfPresent(Vector v, com.solvalio.f.i_2 aIS) {
		if (aIS != null)
			v.add(aIS);
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(dlgOptimization.getOptionCheckBox7())) {

			// Selecting box 7 clears and disables box 2; box 11 does the same to box 3.
			linkCheckboxes(dlgOptimization.getOptionCheckBox7(), dlgOptimization.getOptionCheckBox2());
		} else if (e.getSource().equals(dlgOptimization.getOptionCheckBox11())) {

			linkCheckboxes(dlgOptimization.getOptionCheckBox11(), dlgOptimization.getOptionCheckBox3());
		}
	}

	// selecting the first box clears and disables the second one
	private void linkCheckboxes(JCheckBox ourCBX, JCheckBox theirCBX) {
		boolean ourState = ourCBX.isSelected();
		if (ourState)
			theirCBX.setSelected(false);
		// The second box is enabled again as soon as the first is cleared, but its earlier value
		// is not restored.
		theirCBX.setEnabled(!ourState);
	}

	/**
	 * Check if the present inputs from the dialog are valid
	 * 
	 * @return true if all fields looks OK, otherwise false
	 */
	private boolean isInputValid() {

		// Checks stop at the first invalid panel.
		if (!colorImages.isValid())
			return false;
		if (!grayImages.isValid())
			return false;
		if (!bwImages.isValid())
			return false;

		return true;
	}
}

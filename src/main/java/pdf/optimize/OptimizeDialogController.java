/*
 * Shows the options dialog, fills it from an OptimizeOptions object, and on OK writes the dialog's
 * state back into that same object. Three ImageSettingsPanel instances, one each for color, gray
 * and black-and-white images, handle the image sections, and their settings become an
 * ImageFilterChain. showDialog must run first, since it creates the dialog that every other method
 * reads; initialize then builds the panels before listeners are registered and values are loaded.
 * Item listeners stop the remove and flatten checkboxes for comments and for form fields from both
 * being on.
 */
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

	/**
	 * Created anew by each showDialog call and null until then.
	 */
	private OptionsDialog dlgOptimization;
	/**
	 * Read when the dialog opens and updated in place only when OK passes validation; Cancel
	 * leaves it unchanged.
	 */
	private com.solvalio.optimizer.OptimizeOptions options;
	/**
	 * Set by buildComboModels, one panel per image kind, each producing settings for its own
	 * ImageSetting mode.
	 */
	private ImageSettingsPanel colorImages, grayImages, bwImages;

	public OptimizeDialogController(com.solvalio.optimizer.OptimizeOptions options) {
		this.options = options;
	}

	public void showDialog(Frame parent) {
		dlgOptimization = new OptionsDialog(parent);
		initialize();
        centerDialog(parent, dlgOptimization);
		dlgOptimization.setVisible(true);

    }

    /**
     * Centers the dialog over the parent using their current bounds: with the parent at x 100 and
     * 800 wide and the dialog 400 wide, x is 100 + (800 - 400) / 2 = 300. A dialog larger than its
     * parent lands left of or above it.
     */
    protected static void centerDialog(Component parentComp,
            JDialog dlg) {

        int x = parentComp.getX() + (parentComp.getWidth() - dlg.getWidth()) / 2;
        int y = parentComp.getY() + (parentComp.getHeight() - dlg.getHeight()) / 2;

        dlg.setLocation(x, y);
    }	
	
	private void initialize() {
		buildComboModels();
		// Listeners are registered before values are loaded, so loading the checkboxes fires
		// itemStateChanged and the flatten boxes take their linked state; the panels block their
		// own combo syncing while loadSetting runs.
		registerListeners();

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
				dlgOptimization.getColorImagesOption(), color, ccolors);
		grayImages = new ImageSettingsPanel(dlgOptimization, dlgOptimization
				.getGrayscaleImagesOption(), gray, gcolors);
		// Black-and-white images get no color list, which hides that panel's color control and
		// label.
		bwImages = new ImageSettingsPanel(dlgOptimization, dlgOptimization
				.getBlackAndWhiteOption(), bw, null);
	}

	private void loadOptionsToDialog() {

		// Each box shows the option that buildOptions sets from it; both must be changed together.
		dlgOptimization.getMergeImagesBox().setSelected(options.isMergeDupImages());
		dlgOptimization.getFlattenCommentsBox().setSelected(options.isFlattenAnnots());
		dlgOptimization.getFlattenFieldsBox().setSelected(options.isFlattenFields());
		dlgOptimization.getMergeFontsBox().setSelected(options.isMergeDupFonts());
		dlgOptimization.getFlateStreamsBox().setSelected(options.isCompressStreams());
		dlgOptimization.getAlternateImagesBox().setSelected(options.isDiscardAltImages());
		// The flatten boxes are loaded before these removal boxes, so when removal is on,
		// selecting it here then clears and disables the matching flatten box.
		dlgOptimization.getCommentsBox().setSelected(options.isRemoveComments());
		dlgOptimization.getBookmarksBox().setSelected(options.isRemoveBookmarks());
		dlgOptimization.getDocumentInfoBox().setSelected(options.isDiscardDocInfo());
		dlgOptimization.getAttachmentsBox().setSelected(options.isRemoveEmbeddedFiles());
		dlgOptimization.getFormFieldsBox().setSelected(options.isRemoveFormFields());
		dlgOptimization.getJavaScriptBox().setSelected(options.isRemoveJavaScript());
		dlgOptimization.getEmbeddedThumbnailsBox().setSelected(options.isRemoveThumbnails());
		dlgOptimization.getAdvancedMetadataBox().setSelected(options.isRemoveMetadata());
		dlgOptimization.getUnusedResourcesBox().setSelected(options.isRemoveUnusedResources());
		dlgOptimization.getLinksBox().setSelected(options.isDiscardLinks());
		dlgOptimization.getCompressDocumentBox().setSelected(options.isCompressObjectsIntoStreams());
		dlgOptimization.getClearSignaturesBox().setSelected(options.isDiscardSignatures());
		dlgOptimization.getFastWebViewBox().setSelected(options.isLinearize());

		// The image filter must be null or an ImageFilterChain, since any other factory fails this
		// cast. Only ImageSetting entries are loaded, by mode; if two share a mode, the later
		// one's values are what the dialog shows.
		ImageFilterChain chain = (ImageFilterChain) options.getImageFilter();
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
		dlgOptimization.getCommentsBox().addItemListener(this);
		dlgOptimization.getFormFieldsBox().addItemListener(this);
	}

	public void actionPerformed(ActionEvent e) {

		// Cancel closes without touching options; OK closes only when all three panels validate,
		// otherwise the dialog stays open for correction.
		if (e.getSource().equals(dlgOptimization.getCancelButton())) {
			// user clicked cancel button
			dlgOptimization.dispose();
		} else if (e.getSource().equals(dlgOptimization.getOkButton())) {
			// user clicked ok button
			if (isInputValid()) {
				buildOptions();
				dlgOptimization.dispose();
			}
		}

	}

	/**
	 * Take the settings from the dialog and stuff them into the options object
	 */
	private com.solvalio.optimizer.OptimizeOptions buildOptions() {

		// Cleared first so that, when every panel reports no change, options ends with no image
		// filter rather than the previous one.
		options.setImageFilter(null);
		Vector v = new Vector();
		// Chain order is color, gray, then black-and-white; because the chain returns the first
		// non-null result, an image matching more than one mode gets the earlier panel's setting.
		addIfPresent(v, colorImages.createSetting(ImageSetting.COLOR_MODE));
		addIfPresent(v, grayImages.createSetting(ImageSetting.GRAY_MODE));
		addIfPresent(v, bwImages.createSetting(ImageSetting.BW_MODE));
		if (v.size() > 0)
			options.setImageFilter(new ImageFilterChain(v));

		options.setDiscardAltImages(dlgOptimization.getAlternateImagesBox().isSelected());
		options.setRemoveComments(dlgOptimization.getCommentsBox().isSelected());
		options.setRemoveBookmarks(dlgOptimization.getBookmarksBox().isSelected());
		options.setDiscardDocInfo(dlgOptimization.getDocumentInfoBox().isSelected());
		options.setRemoveEmbeddedFiles(dlgOptimization.getAttachmentsBox().isSelected());
		options.setRemoveFormFields(dlgOptimization.getFormFieldsBox().isSelected());
		options.setRemoveJavaScript(dlgOptimization.getJavaScriptBox().isSelected());
		options.setRemoveThumbnails(dlgOptimization.getEmbeddedThumbnailsBox().isSelected());
		options.setRemoveMetadata(dlgOptimization.getAdvancedMetadataBox().isSelected());
		options.setRemoveUnusedResources(dlgOptimization.getUnusedResourcesBox().isSelected());
		options.setDiscardLinks(dlgOptimization.getLinksBox().isSelected());
		options.setCompressObjectsIntoStreams(dlgOptimization.getCompressDocumentBox().isSelected());
		options.setFlattenAnnots(dlgOptimization.getFlattenCommentsBox().isSelected());
		options.setFlattenFields(dlgOptimization.getFlattenFieldsBox().isSelected());
		options.setMergeDupImages(dlgOptimization.getMergeImagesBox().isSelected());
		options.setMergeDupFonts(dlgOptimization.getMergeFontsBox().isSelected());
		options.setCompressStreams(dlgOptimization.getFlateStreamsBox().isSelected());
		options.setLinearize(dlgOptimization.getFastWebViewBox().isSelected());
		options.setDiscardSignatures(dlgOptimization.getClearSignaturesBox().isSelected());

		return options;
	}

	/**
	 * A panel returns null when its size, color and compression all say No Change, so it is left
	 * out of the chain.
	 */
	private void addIfPresent(Vector v, com.solvalio.optimizer.ImageOptionsFactory aIS) {
		if (aIS != null)
			v.add(aIS);
	}

	/**
	 * Fires whenever either removal box changes state, including when loadOptionsToDialog sets it.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(dlgOptimization.getCommentsBox())) {

			linkCheckboxes(dlgOptimization.getCommentsBox(), dlgOptimization.getFlattenCommentsBox());
		} else if (e.getSource().equals(dlgOptimization.getFormFieldsBox())) {

			linkCheckboxes(dlgOptimization.getFormFieldsBox(), dlgOptimization.getFlattenFieldsBox());
		}
	}

	// selecting the first box clears and disables the second one
	private void linkCheckboxes(JCheckBox ourCBX, JCheckBox theirCBX) {
		// Example: checking remove comments unchecks and greys out flatten comments; unchecking it
		// re-enables flatten but leaves it unchecked.
		boolean ourState = ourCBX.isSelected();
		if (ourState)
			theirCBX.setSelected(false);
		theirCBX.setEnabled(!ourState);
	}

	/**
	 * Check if the present inputs from the dialog are valid
	 * 
	 * @return true if all fields looks OK, otherwise false
	 */
	private boolean isInputValid() {

		// Stops at the first panel whose shown custom size field holds an invalid value.
		if (!colorImages.isValid())
			return false;
		if (!grayImages.isValid())
			return false;
		if (!bwImages.isValid())
			return false;

		return true;
	}
}

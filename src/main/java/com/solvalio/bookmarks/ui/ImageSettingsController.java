/*
 * Drives an image export options panel: it fills the compression, colour-space and DPI combos and
 * reacts to their changes. Two static rule tables keep the compression and colour-space choices
 * compatible. When one combo changes, the rule keyed by its value lists the allowed values of the
 * other; a disallowed value is replaced by the rule's default, and a notice is queued on the event
 * thread. buildSettings turns the selections into integer codes in a LayoutParams, and
 * loadSettings applies such codes back. The updating flag is cleared during those programmatic
 * changes so the rules don't rewrite loaded values.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.jb.graphics.LayoutParams;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.io.PdfNames;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class ImageSettingsController implements ActionListener {
	
	private ImageExportOptionsPanel controls;
	private Vector<String> firstItems;
	private Vector<String> secondItems;
	
	private Window owner;
	/**
	 * While false, syncSelection returns at once; loadSettings and reset clear it around their own
	 * setSelectedItem calls.
	 */
	private boolean updating = true;
	
	/**
	 * colorSpacesByFilter maps a compression name to its allowed colour spaces, and
	 * filtersByColorSpace maps the other way; a value with no entry gets no rule and is never
	 * corrected.
	 */
	private static HashMap<String, FilterRule> colorSpacesByFilter = new HashMap<String, FilterRule> (); 
	private static HashMap<String, FilterRule> filtersByColorSpace = new HashMap<String, FilterRule> (); 
	private static String colorUpdatedMessage = NoteLabels.translator.translate("ColorUpdated"); //$NON-NLS-1$
	private static String compressionUpdatedMessage = NoteLabels.translator.translate("CompressionUpdated"); //$NON-NLS-1$


	static{
		Vector<String> available = new Vector<String>(Arrays.asList(new String[]{ImageUtils.noChangeLabel, PdfNames.DEVICE_GRAY}));
		// Example: choosing JPEG while the colour combo shows DEVICE_CMYK switches the colour
		// combo to noChangeLabel.
		colorSpacesByFilter.put ("JPEG", new FilterRule(available, ImageUtils.noChangeLabel));	 //$NON-NLS-1$
		
		available = new Vector<String>(Arrays.asList(new String[]{ImageUtils.noChangeLabel, PdfNames.DEVICE_GRAY }));
		colorSpacesByFilter.put ("JPEG 2000", new FilterRule(available, ImageUtils.noChangeLabel)); //$NON-NLS-1$
		
		available = new Vector<String>(Arrays.asList(new String[]{PdfNames.DEVICE_CMYK}));
		// LZW allows only DEVICE_CMYK, so choosing LZW forces that colour space unless it is
		// already selected.
		colorSpacesByFilter.put (PdfNames.LZW, new FilterRule(available, PdfNames.DEVICE_CMYK));
		
		available = new Vector<String>(Arrays.asList(new String[]{ImageUtils.noChangeLabel, "JPEG", "JPEG 2000", "Flate"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		filtersByColorSpace.put (ImageUtils.noChangeLabel, new FilterRule(available, ImageUtils.noChangeLabel));
		
		available = new Vector<String>(Arrays.asList(new String[]{ImageUtils.noChangeLabel, "JPEG", "JPEG 2000", "Flate"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		filtersByColorSpace.put (PdfNames.DEVICE_GRAY, new FilterRule(available, "Flate")); //$NON-NLS-1$
		
		available = new Vector<String>(Arrays.asList(new String[]{"Flate", PdfNames.LZW})); //$NON-NLS-1$
		// Example: choosing DEVICE_CMYK while JPEG is selected switches compression to LZW; that
		// change fires the compression combo, whose LZW rule already allows DEVICE_CMYK, so the
		// round trip stops there.
		filtersByColorSpace.put (PdfNames.DEVICE_CMYK, new FilterRule(available, PdfNames.LZW));
	}
	
	public final static Vector<String> quickCompressions;
	static {
		quickCompressions = new Vector<String>();
		quickCompressions.add(ImageUtils.noChangeLabel);
		quickCompressions.add(PdfNames.DEVICE_CMYK);
	}

	public final static Vector<String> allCompressions;
	static {
		allCompressions = new Vector<String>();
		allCompressions.add(ImageUtils.noChangeLabel);
		allCompressions.add(PdfNames.DEVICE_GRAY);
		allCompressions.add(PdfNames.DEVICE_CMYK);
	}

	/**
	 * Returns a new list on each call, ordered JPEG, JPEG 2000, Flate, LZW, with noChangeLabel
	 * first when requested; these are the strings that filterCode recognises.
	 */
	public static Vector<String> getCompressionOptions(boolean includeXForNoChange){
		Vector<String> ret = new Vector<String>();
		if (includeXForNoChange)
			ret.add(ImageUtils.noChangeLabel);
		ret.add("JPEG"); //$NON-NLS-1$
		ret.add("JPEG 2000");	 //$NON-NLS-1$
		ret.add("Flate"); //$NON-NLS-1$
		ret.add(PdfNames.LZW);
		return ret;
	}
	
	public static Vector<String> getCompressionChoices(boolean includeXForNoChange){
		return getCompressionOptions(includeXForNoChange);
	}
	
	public static Vector<String> getFlateOptions(boolean includeXForNoChange){
		Vector<String> ret = new Vector<String>();
		if (includeXForNoChange)
			ret.add(ImageUtils.noChangeLabel);
		ret.add("Flate"); //$NON-NLS-1$
		ret.add(PdfNames.LZW);
		return ret;
	}
	
	
	
	/**
	 * A null colorSpaces hides the whole colour-space row. Listeners are attached after the models
	 * are filled. Quality controls are shown only when includeQuality is set and start disabled
	 * until a JPEG compression is picked. The custom DPI field starts hidden.
	 */
	public ImageSettingsController(ImageExportOptionsPanel dialog, Vector<String> filters, 
			Vector<String> colorSpaces, boolean includeQuality, boolean includeDpi, Window owner){
		this.controls = dialog;
		this.firstItems = filters;
		this.secondItems = colorSpaces;
		this.owner = owner;
		
		populateModels();
		controls.getCompressionCombo().addActionListener(this);
		controls.getColorSpaceCombo().addActionListener(this);
		controls.getDpiCombo().addActionListener(this);
		controls.getQualitySlider().setVisible(includeQuality);
		controls.getCompressionLabel().setVisible(includeQuality);
		controls.getQualityHelp().setVisible(includeQuality);
		//if included, it is always disabled first
		controls.getQualitySlider().setEnabled(false);
		controls.getCompressionLabel().setEnabled(false);
		
		controls.getDpiResolutionLabel().setVisible(includeDpi);
		controls.getDpiCombo().setVisible(includeDpi);
		controls.getDpiHelp().setVisible(includeDpi);
		
		controls.getOtherLabel().setVisible(false);
		controls.getDpiField().setVisible(false);

	}
	
	
	
	private void populateModels(){
		controls.getCompressionCombo().setModel(new DefaultComboBoxModel<String>(firstItems));
		if (secondItems != null)
			controls.getColorSpaceCombo().setModel(new DefaultComboBoxModel<String>(secondItems));
		else{
			controls.getColorSpaceCombo().setVisible(false);
			controls.getColorSpaceLabel().setVisible(false);
			controls.getColorSpaceHelp().setVisible(false);
		}
		
		controls.getDpiCombo().setModel(new DefaultComboBoxModel<String>(ImageUtils.dpiOptions));
	}
	
	
	
	private void updateQualityEnabled(){
		Object val = controls.getCompressionCombo().getSelectedItem();
		// Requires a selected compression; with an empty model val is null and equals throws
		// NullPointerException.
		boolean enable = val.equals("JPEG") || val.equals("JPEG 2000"); //$NON-NLS-1$ //$NON-NLS-2$
		controls.getQualitySlider().setEnabled(enable);
		controls.getCompressionLabel().setEnabled(enable);
	}
	
	private void updateCustomFields(){
		boolean isOther = controls.getDpiCombo().getSelectedItem().equals(ImageUtils.otherLabel); 
		
		controls.getOtherLabel().setVisible(isOther);
		controls.getDpiField().setVisible(isOther);
		
		// Packing resizes the owner window so that showing or hiding the custom DPI row takes
		// effect.
		owner.pack();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// A compression change does two things: it toggles the quality controls and it enforces
		// the colour-space rule.
		if (e.getSource().equals(controls.getCompressionCombo())){
			updateQualityEnabled();
			onFilterChanged();
		}else if (e.getSource().equals(controls.getDpiCombo())){
			updateCustomFields();
		}else if (e.getSource().equals(controls.getColorSpaceCombo())){
			onColorSpaceChanged();
		}
		
	}


	private void onFilterChanged(){
		FilterRule rule = colorSpacesByFilter.get((String)controls.getCompressionCombo().getSelectedItem());
		syncSelection(rule, controls.getColorSpaceCombo(), colorUpdatedMessage);
	}
	
	
	private void onColorSpaceChanged(){
		FilterRule rule = filtersByColorSpace.get((String)controls.getColorSpaceCombo().getSelectedItem());
		syncSelection(rule, controls.getCompressionCombo(), compressionUpdatedMessage);
	}
	
	private void syncSelection(FilterRule rule, final JComboBox jcombo, final String message){
		// Nothing happens during programmatic loads, when the chosen value has no rule, or when
		// the other combo's value is already allowed.
		if (!updating || rule == null || rule.isAllowed((String)jcombo.getSelectedItem()))
			return;

		// This selection fires the other combo's listener, which checks the reverse table; with
		// the defaults shown, each correction settles after that one reverse check.
		jcombo.setSelectedItem(rule.getDefault());

		// The notice appears only for a visible combo, so a hidden colour-space row is corrected
		// silently.
		if (jcombo.isVisible()) {
			// Deferred with invokeLater so the notice appears after the current event finishes; it
			// receives the owner's size with its origin reset to 0,0.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Rectangle bounds = owner.getBounds();
					bounds.x = 0;
					bounds.y = 0;
					ThemeSettings.showMessage(controls.getRootPane(), message, bounds);
				}
			});
		}
	}
	

	/**
	 * Codes: filter 1 is JPEG, 2 is JPEG 2000, 3 is LZW, 4 is Flate and 0 is anything else; colour
	 * space 1 is RGB, 2 is DEVICE_GRAY, 3 is CMYK, 4 is DEVICE_CMYK and 0 is anything else.
	 * Example: JPEG with the slider at 8 gives filter 1 and quality 0.8.
	 */
	public LayoutParams buildSettings(){
		int dpi = getDpi();
		// colorSpaceCode tolerates a null selection (it yields 0), but filterCode calls equals on
		// its argument and needs a selected compression.
		int space = colorSpaceCode(controls.getColorSpaceCombo().getSelectedItem());
		int filter = filterCode(controls.getCompressionCombo().getSelectedItem());
		float quality  = 0.0f;
		
		// only JPEG and JPEG 2000 carry a quality value
		if (filter == 1 || filter == 2)
			quality  = getQuality();

		return new LayoutParams(dpi, space, filter, quality);
	}
	
	
	private float getQuality(){
		// Example: a slider value of 8 becomes 0.8f.
		return Integer.valueOf(controls.getQualitySlider().getModel().getValue()) /  10.0f;
	}
	

	private int filterCode(Object name){
		int filter = 0;
		if (name.equals("Flate")){ //$NON-NLS-1$
			filter = 4;
		}else if (name.equals(PdfNames.LZW)){
			filter = 3;
		}else if (name.equals("JPEG 2000")){ //$NON-NLS-1$
			filter = 2;
		}else if (name.equals("JPEG")){ //$NON-NLS-1$
			filter = 1;
		}
		return filter;
	}
	
	
	/**
	 * Reads the compression code from getLevel and the quality from getScale, which is the reverse
	 * of the mapping in buildSettings.
	 */
	private void applySettingsFilter(LayoutParams settings){
		int compression = settings.getLevel();
		
		// Cleared so that selecting the loaded compression doesn't override the colour space set
		// just before; the quality enable check in actionPerformed still runs.
		updating = false;
		
		if (compression == 4){
			controls.getCompressionCombo().setSelectedItem("Flate"); //$NON-NLS-1$
		}else if (compression == 3){
			controls.getCompressionCombo().setSelectedItem(PdfNames.LZW);
		}else if (compression == 1){
			controls.getCompressionCombo().setSelectedItem("JPEG"); //$NON-NLS-1$
			setQualityValue(settings.getScale());
		}else if (compression  == 2){
			controls.getCompressionCombo().setSelectedItem("JPEG 2000"); //$NON-NLS-1$
			setQualityValue(settings.getScale());
		}else{//no change, show without quality, so put it away
			controls.getCompressionCombo().setSelectedItem(ImageUtils.noChangeLabel);
			controls.getQualitySlider().setEnabled(false);
		}

		
		updating = true;
	}
	
	
	private void setQualityValue(double val){
		// mul by 10 to scale
		val *= 10.0;
		// Example: 0.75 becomes 7.5 and truncates to 7; the fraction 0.5 is not below 0.5, so the
		// slider gets 8, while 0.74 gives 7.
		int toBeSet = (int)val;
		// round half up
		toBeSet = val - (int)val < 0.5 ? toBeSet : ++toBeSet; //$NON-NLS-1$

		controls.getQualitySlider().getModel().setValue(toBeSet);
	}
	
	/**
	 * "CMYK" and DEVICE_CMYK are separate entries with codes 3 and 4; a null or unknown name
	 * yields 0.
	 */
	private int colorSpaceCode(Object name){
		int space = 0;
		if ("RGB".equals(name)) //$NON-NLS-1$
			space = 1;
		else if (PdfNames.DEVICE_GRAY.equals(name))
			space = 2;
		else if ("CMYK".equals(name)) //$NON-NLS-1$
			space = 3;
		else if (PdfNames.DEVICE_CMYK.equals(name))
			space = 4;
		return space;
	}
	
	
	/**
	 * Reverse of colorSpaceCode; any code other than 1 to 4 selects noChangeLabel.
	 */
	private void setColorSpaceFromCode(int code){
		updating = false;
		
		if (code == 1){
			controls.getColorSpaceCombo().setSelectedItem("RGB"); //$NON-NLS-1$
		}else if (code == 2){
			controls.getColorSpaceCombo().setSelectedItem(PdfNames.DEVICE_GRAY);
		}else if (code == 3){
			controls.getColorSpaceCombo().setSelectedItem("CMYK"); //$NON-NLS-1$
		}else if (code == 4){
			controls.getColorSpaceCombo().setSelectedItem(PdfNames.DEVICE_CMYK);
		}else{
			controls.getColorSpaceCombo().setSelectedItem(ImageUtils.noChangeLabel);
		}
		
		updating = true;
	}
	
	/**
	 * Despite its name, this sets the DPI choice: a listed value is selected directly, and
	 * anything else selects otherLabel, which fires updateCustomFields to show the field holding
	 * the text.
	 */
	private void setCompressionFromName(String dpi){
		if (ImageUtils.dpiOptions.contains(dpi))
			controls.getDpiCombo().setSelectedItem(dpi);
		else{
			controls.getDpiCombo().setSelectedItem(ImageUtils.otherLabel);
			controls.getDpiField().setText(dpi);
		}
	}
	
	
	/**
	 * The colour space is set first and the compression second, each with updating cleared so
	 * neither is rewritten by the rules; a DPI count of 0 maps to noChangeLabel, and 150 maps to
	 * "150".
	 */
	public void loadSettings(LayoutParams settings){
		setColorSpaceFromCode(settings.getSize());
		applySettingsFilter(settings);
		int dpi = settings.getCount();
		setCompressionFromName(dpi == 0 ? ImageUtils.noChangeLabel : dpi+""); //$NON-NLS-1$
	}
	
	
	public ImageExportOptionsPanel getDialog(){
		return controls;
	}
	
	
	
	/**
	 * Returns 0 for no selection, noChangeLabel or an empty custom field; parseInt throws
	 * NumberFormatException on non-numeric text, and isValid reports the field's own check while
	 * the field is shown.
	 */
	public int getDpi(){
		Object val = controls.getDpiCombo().getSelectedItem();
		if (val == null || val.equals(ImageUtils.noChangeLabel))
			return 0;
		else if (val.equals(ImageUtils.otherLabel)) {
			String text = controls.getDpiField().getText();
			return text.length() == 0 ? 0 : Integer.parseInt(text);
		}
		else
			return Integer.parseInt(val.toString());
	}
	
	/**
	 * Rules are suspended so that the three noChangeLabel selections stand together. The hidden
	 * custom field is pre-filled with 300, and the slider is set to 8, which is quality 0.8.
	 */
	public void reset(){
		updating  = false;
		controls.getColorSpaceCombo().setSelectedItem(ImageUtils.noChangeLabel);
		controls.getCompressionCombo().setSelectedItem(ImageUtils.noChangeLabel);
		controls.getDpiCombo().setSelectedItem(ImageUtils.noChangeLabel);
		controls.getDpiField().setText("300"); //$NON-NLS-1$
		controls.getQualitySlider().getModel().setValue(8);
		updating  = true;
	}
	
	/**
	 * Only the custom DPI field is checked, and only while it is visible, which is while
	 * otherLabel is chosen.
	 */
	public boolean isValid(){
		if (controls.getDpiField().isVisible())
			return controls.getDpiField().isInputValid();
		
		return true;
	}
	
	
	/**
	 * Pairs the allowed values with the default substituted for a disallowed one; isAllowed
	 * compares with equals through Vector.contains.
	 */
	static class FilterRule{
		
		Vector<String> allowed;
		String defaultValue;
	
		public FilterRule(Vector<String> allowed, String def){
			this.allowed = allowed;
			this.defaultValue = def;
		}
		
		public boolean isAllowed(String item){
			return allowed.contains(item);
		}
		
		public String getDefault(){
			return defaultValue;
		}
	}
}

package pdf.optimize;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Control the user interface panel for ImageSetting.
 * 
 */
public class ImageSettingsPanel implements ActionListener {
	// user interface
	private CompressionOptionsPanel ui;

	// registered compression modes
	private Vector compressionItems;

	// registered color conversions
	private Vector colorItems;

	// listener enabled flag, cleared while settings are loaded programmatically
	private boolean lnrEnabled = true;
	
	// parent dialog
	private OptionsDialog dlgOptimization;

	
	// a set of code compatibility rules for compression vs. color
	static private HashMap _compressionRuleMap = new HashMap();
	/**
	 * Each rule maps a selected value to the values allowed in the other combo, plus a fallback
	 * used when the current one is not allowed.
	 */
	static private HashMap _colorRuleMap = new HashMap();
	
	static private String _colorUpdateMessage = "Image color space updated for compatibility"; //$NON-NLS-1$
	static private String _compressionUpdateMessage = "Image compression updated for compatibility"; //$NON-NLS-1$
		
	static {
		
		// JPEG
		Vector allowed = new Vector(Arrays.asList(new String[] { "No Change", "Gray" })); //$NON-NLS-1$ //$NON-NLS-2$
		_compressionRuleMap.put("JPEG", new CompatibilityRule(allowed, "No Change")); //$NON-NLS-1$
			
		// JPEG2000
		allowed = new Vector(Arrays.asList(new String[]{"No Change", "Gray"})); //$NON-NLS-1$ //$NON-NLS-2$
		_compressionRuleMap.put("JPEG2000", new CompatibilityRule(allowed, "No Change")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// JBig
		allowed = new Vector(Arrays.asList(new String[] {"Black And White"})); //$NON-NLS-1$
		_compressionRuleMap.put("JBig2 B&W", new CompatibilityRule(allowed, "Black And White")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// "no change" color
		allowed = new Vector(Arrays.asList(new String[] {"No Change", "JPEG", "JPEG2000", "FLATE"})); //$NON-NLS-1$
		_colorRuleMap.put("No Change", new CompatibilityRule(allowed, "No Change")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// gray color
		allowed = new Vector(Arrays.asList(new String[] {"No Change", "JPEG", "JPEG2000", "FLATE"})); //$NON-NLS-1$
		_colorRuleMap.put("Gray", new CompatibilityRule(allowed, "FLATE")); //$NON-NLS-1$ //$NON-NLS-2$

		// black and white color
		allowed = new Vector(Arrays.asList(new String[] {"FLATE", "JBig2 B&W"})); //$NON-NLS-1$
		_colorRuleMap.put("Black And White", new CompatibilityRule(allowed, "JBig2 B&W")); //$NON-NLS-1$ //$NON-NLS-2$		
		
	}
	
	/**
	 * @param dlgOptimization
	 * @param ui
	 * @param compressionItems
	 *            a Vector of compression choices
	 * @param colorItems
	 *            a Vector of color choices
	 */
	public ImageSettingsPanel(OptionsDialog dlgOptimization, CompressionOptionsPanel ui,
			Vector compressionItems, Vector colorItems) {
		this.dlgOptimization = dlgOptimization;
		this.ui = ui;
		this.compressionItems = compressionItems;
		this.colorItems = colorItems;
		populateCombos();
	}

	void populateCombos() {
		ui.getCompressionCombo().setModel(new DefaultComboBoxModel(compressionItems));
		if (colorItems != null)
			ui.getColorSpaceCombo().setModel(new DefaultComboBoxModel(colorItems));
		else {
			ui.getColorSpaceCombo().setVisible(false);
			ui.getColorSpaceLabel().setVisible(false);
		}

		ui.getDpiCombo().setModel(
				new DefaultComboBoxModel(ResolutionChoices.VALUES));
	}

	void registerListeners() {
		ui.getCompressionCombo().addActionListener(this);
		ui.getColorSpaceCombo().addActionListener(this);
		ui.getDpiCombo().addActionListener(this);
	}

	private void updateSliderState() {
		Object compObj = ui.getCompressionCombo().getSelectedItem();
		// Quality only matters for JPEG and JPEG2000, matching codes 1 and 2 in createSetting.
		boolean isSliderSensitive = (compObj.equals("JPEG") || compObj
				.equals("JPEG2000")); //$NON-NLS-1$ //$NON-NLS-2$
		ui.getQualitySpinner().setEnabled(isSliderSensitive);
		ui.getQualityLabel().setEnabled(isSliderSensitive);
	}

	private void updateCustomFields() {

		boolean isOther = ui.getDpiCombo().getSelectedItem().equals(
				"Other"); //$NON-NLS-1$
		ui.getOtherLabel().setVisible(isOther);
		ui.getDpiField().setVisible(isOther);
	}


	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(ui.getCompressionCombo())) {
			updateSliderState();
			syncColorToCompression();
		} else if (e.getSource().equals(ui.getDpiCombo())) {
			updateCustomFields();
		} else if (e.getSource().equals(ui.getColorSpaceCombo())) {
			syncCompressionToColor();
		}
	}
	
	private void syncColorToCompression() {
		
		// look up the compatibility rule for the new compression scheme
		CompatibilityRule rule = (CompatibilityRule)_compressionRuleMap.get((String)ui.getCompressionCombo().getSelectedItem());
		applyRule(rule, ui.getColorSpaceCombo(), _colorUpdateMessage);
	}
	
	private void syncCompressionToColor() {
		
		// look up the compatibility rule for the new color scheme
		CompatibilityRule rule = (CompatibilityRule)_colorRuleMap.get((String)ui.getColorSpaceCombo().getSelectedItem());
		applyRule(rule, ui.getCompressionCombo(), _compressionUpdateMessage);
	}
	
	/**
	 * Changing the target combo fires its listener, which would apply the reverse rule; lnrEnabled
	 * blocks that while settings are loaded programmatically.
	 */
	private void applyRule(CompatibilityRule rule, JComboBox targetCombo, final String message) {
		
		// check if listener enabled, used to block recursive calls, - remember a change in one combo will trigger
		// changes in the other combo
		if (lnrEnabled == false)
			return;
		
		// test this setting
		if (rule == null || rule.allows((String)targetCombo.getSelectedItem()))
			return;
		
		// reset a valid, default setting to the drop down
		targetCombo.setSelectedItem(rule.getDefaultValue());
		
		// if the user interface is present, alert the user of change through a pop-up
		if (targetCombo.isVisible()) {
			// The notice is deferred so it appears after the combo finishes its own event
			// handling.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Rectangle rect = dlgOptimization.getBounds();
					// The bounds are moved to origin because the panel goes into the root pane's
					// coordinate space, not the screen.
					rect.x = 0; rect.y = 0;
					showNotice(ui.getRootPane(), message, rect);
				}
			});			
		}	
	}
	
	  private void showNotice(final JRootPane root, String message, Rectangle dismissZone) {
		    
		    final JPanel panel = new JPanel();
		    panel.setBackground(new Color(48,48,48));
		    panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		    
		    JLabel label = new JLabel();
		    label.setFont(label.getFont().deriveFont(Font.BOLD));
		    label.setForeground(Color.WHITE);
		    label.setText(message);
		    
		    panel.add(label);
		    panel.setSize(panel.getPreferredSize());
		    // Centering uses half of the leftover space: a 600 wide zone and a 200 wide panel
		    // gives x = 200.
		    panel.setLocation( (dismissZone.x + dismissZone.width - panel.getWidth())/2,
		    				   (dismissZone.y + dismissZone.height- panel.getHeight())/2 );
		    
		    panel.setVisible(false);
		    // The 2 second removal timer starts only once the panel is shown, and it fires once.
		    panel.addComponentListener(new ComponentAdapter(){
		        public void componentShown(ComponentEvent e) {
		          Timer timer = new Timer(2000,new ActionListener(){
		            public void actionPerformed(ActionEvent e) {
		              Container parent = panel.getParent();
		              // The parent can already be gone if the panel was removed some other way.
		              if ( parent != null ){
		                parent.remove(panel);
		                root.repaint();
		              }
		            }
		          });
		          timer.setRepeats(false);
		          timer.start();
		        }
		    });
		    
		    root.getLayeredPane().add(panel, JLayeredPane.POPUP_LAYER);
		    panel.setVisible(true);
		  }	
	
	public com.solvalio.optimizer.ImageOptionsFactory createSetting(int mode) {
		Integer maxDim = readCustomValue();
		int color = encodeColor(ui.getColorSpaceCombo().getSelectedItem());
		int comp = encodeCompression(ui.getCompressionCombo().getSelectedItem());

		Double quality = null;

		// quality only applies to JPEG and JPEG2000
		switch (comp) {
		case 1:
		case 2:
			quality = readSliderValue();
			break;
		default:
			break;
		}

		// Returns null when nothing changes, so the controller adds no filter for that mode.
		return (maxDim == null && color == 0 && comp == 0) ? null
				: new ImageSetting(mode, maxDim, new Integer(color), new Integer(
						comp), quality);
	}

	private Double readSliderValue() {
		// The spinner holds tenths: a value of 8 becomes a quality of 0.8.
		return new Double(((float) Integer.valueOf(
				ui.getQualitySpinner().getValue().toString()).intValue()) / 10f);
	}

	private int encodeCompression(Object selectedItem) {
		if (selectedItem.equals("FLATE")) { //$NON-NLS-1$
			return 4;
		} else if (selectedItem.equals("JBig2 B&W")) { //$NON-NLS-1$
			return 3;
		} else if (selectedItem.equals("JPEG2000")) { //$NON-NLS-1$
			return 2;
		} else if (selectedItem.equals("JPEG")) { //$NON-NLS-1$
			return 1;
		}
		return 0;
	}

	private void applyCompression(ImageSetting is) {

		int sel = is.getCompressionCode();

		lnrEnabled = false;

		if (sel == 4) {
			ui.getCompressionCombo().setSelectedItem("FLATE"); //$NON-NLS-1$
		} else if (sel == 3) {
			ui.getCompressionCombo().setSelectedItem("JBig2 B&W"); //$NON-NLS-1$
		} else if (sel == 1) {
			ui.getCompressionCombo().setSelectedItem("JPEG"); //$NON-NLS-1$
			// Codes 1 and 2 expect a non-null quality here.
			setSliderValue(is.getQuality().doubleValue());
		} else if (sel == 2) {
			ui.getCompressionCombo().setSelectedItem("JPEG2000"); //$NON-NLS-1$
			setSliderValue(is.getQuality().doubleValue());
		} else {
			ui.getCompressionCombo().setSelectedItem("No Change"); //$NON-NLS-1$
			ui.getQualitySpinner().setEnabled(false);
		}

		lnrEnabled = true;
	}

	private void setSliderValue(double val) {
		// Rounds half up back to tenths: 0.75 gives 7.5, which becomes 8.
		double val2Int = val*10.0;
		int intVal = (int)val2Int;
		if (!((val2Int - (double)intVal) < 0.5))
			intVal++;
		ui.getQualitySpinner().setValue(new Integer(intVal));
	}
	
	private int encodeColor(Object selectedItem) {
		// RGB and CMYK never appear in the combo lists, so codes 1 and 3 are produced only by
		// settings loaded from elsewhere.
		if ("RGB".equals(selectedItem)) { //$NON-NLS-1$
			return 1;
		} else if ("Gray".equals(selectedItem)) { //$NON-NLS-1$
			return 2;
		} else if ("CMYK".equals(selectedItem)) { //$NON-NLS-1$
			return 3;
		} else if ("Black And White".equals(selectedItem)) { //$NON-NLS-1$
			return 4;
		}
		return 0;
	}

	private void setColorFromCode(int colorCode) {
		lnrEnabled = false;
		if (colorCode == 1) {
			ui.getColorSpaceCombo().setSelectedItem("RGB"); //$NON-NLS-1$
		} else if (colorCode == 2) {
			ui.getColorSpaceCombo().setSelectedItem("Gray"); //$NON-NLS-1$
		} else if (colorCode == 3) {
			ui.getColorSpaceCombo().setSelectedItem("CMYK"); //$NON-NLS-1$
		} else if (colorCode == 4) {
			ui.getColorSpaceCombo().setSelectedItem("Black And White"); //$NON-NLS-1$
		} else
			ui.getColorSpaceCombo().setSelectedItem("No Change"); //$NON-NLS-1$

		lnrEnabled = true;
	}

	/**
	 * A size that is not one of the listed choices selects Other and puts the number in the free
	 * text field.
	 */
	private void setCustomOption(String str) {
		if (ResolutionChoices.VALUES.contains(str)) {
			ui.getDpiCombo().setSelectedItem(str);
		} else {
			ui.getDpiCombo().setSelectedItem("Other"); //$NON-NLS-1$
			ui.getDpiField().setText(str);
		}
	}

	public void loadSetting(ImageSetting imgSet) {
		// color and compression are set with the listener disabled
		setColorFromCode(imgSet.getColorCode().intValue());
		applyCompression(imgSet);

		// the custom size is set last
		Integer custom = imgSet.getMaxDimension();
		// A missing maximum dimension maps to the No Change entry.
		String customStr = custom == null ? "No Change" //$NON-NLS-1$
				: custom.toString();
		setCustomOption(customStr);
	}

	/**
	 * Access to the underlying user interface
	 * 
	 * @return the user interface element
	 */
	public CompressionOptionsPanel getUi() {
		return ui;
	}

	/**
	 * Clear the defaults and return the UI into a known state
	 */
	public void clearCustomFields() {
		ui.getQualitySpinner().setEnabled(false);
		ui.getQualityLabel().setEnabled(false);
		ui.getOtherLabel().setVisible(false);
		ui.getDpiField().setVisible(false);
	}

	/**
	 * Find the max image size that was set
	 * 
	 * @return an Integer if a value was found, otherwise returns null
	 */
	public Integer readCustomValue() {
		Object selCustom = ui.getDpiCombo().getSelectedItem();

		if (selCustom == null || selCustom.equals("No Change")) //$NON-NLS-1$
			return null;
		else if (selCustom.equals("Other")) { //$NON-NLS-1$
			String text = ui.getDpiField().getText();
			return (text == null || text.trim().length() == 0) ? null : Integer.valueOf(text);
		}
		return Integer.valueOf(selCustom.toString());
	}

	/**
	 * Put the dialog into it's quiescent state.
	 */
	public void resetDefaults() {
		ui.getColorSpaceCombo().setSelectedItem("No Change"); //$NON-NLS-1$
		ui.getCompressionCombo().setSelectedItem("No Change"); //$NON-NLS-1$
		ui.getDpiCombo().setSelectedItem("No Change"); //$NON-NLS-1$
		ui.getDpiField().setText("300"); //$NON-NLS-1$
		ui.getQualitySpinner().setValue(new Integer(8));
	}

	/**
	 * Check if all fields are valid
	 * 
	 * @return true if fields are good, otherwise false
	 */
	public boolean isValid() {
		// Only a shown custom field is validated; a hidden one always passes.
		if (ui.getDpiField().isVisible()) {
			return ui.getDpiField().hasValidValue();
		}
		return true;
	}
	
	// internal class for executing a compatibility rule
	static class CompatibilityRule {
		
		Vector allowedValues;
		String defaultValue;
		
		public CompatibilityRule(Vector allowedValues, String defaultValue) {
			this.allowedValues = allowedValues;
			this.defaultValue = defaultValue;
		}
		
		public boolean allows(String val) {
			return allowedValues.contains(val);
		}
		
		public String getDefaultValue() {
			return defaultValue;
		}
	}
}

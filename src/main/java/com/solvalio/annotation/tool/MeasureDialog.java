/*
 * Builds a non-modal measurement dialog from three stacked panels: value labels for the
 * measurements, horizontal and optional vertical scale calibration inputs, and option check boxes.
 * Instances come only from createFor, which picks the viewer's owning window and places the
 * dialog. Every widget is created lazily on the first call to its getter, and the same instance is
 * returned afterwards; the public getters expose them for filling and wiring. A static saved
 * location, shared by all instances and refreshed by a shared move listener, makes the dialog
 * reopen where a dialog was last moved.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MeasureDialog extends BaseDialog {
	/**
	 * Last saved location of the dialog
	 */
	static Point savedLocation = null;
	
	/**
	 * Component listener to remember saved location
	 */
	private static ComponentAdapter locationTracker = new ComponentAdapter() {
		// Fires for any dialog this adapter is attached to, so the last dialog moved sets the
		// position the next one opens at.
		@Override
		public void componentMoved(ComponentEvent e) {
			savedLocation = e.getComponent().getLocation();
		}
	};
	
	/**
	 * Each component field stays null until its getter first runs, so code should go through the
	 * getters rather than the fields.
	 */
	private javax.swing.JPanel rootPanel = null;
	private javax.swing.JPanel bodyPanel = null;
	private javax.swing.JPanel measurementsPanel = null;
	private javax.swing.JLabel perimeterLabel = null;
	private javax.swing.JLabel areaLabel = null;
	private javax.swing.JLabel distanceValue = null;
	private javax.swing.JLabel angleValue = null;
	private javax.swing.JLabel perimeterValue = null;
	private javax.swing.JLabel areaValue = null;
	private javax.swing.JPanel scalePanel = null;
	
	private javax.swing.JLabel deltaXValue = null;
	private javax.swing.JLabel deltaYValue = null;
	private javax.swing.JLabel scaleValue = null;
	private javax.swing.JLabel scaleHint = null;
	/**
	 * Created invisible and placed after the display check box; with hidemode 3 it takes no space.
	 */
	private javax.swing.JComboBox hiddenCombo = null;
	
	private javax.swing.JCheckBox snapToContentCheckBox = null;
	private javax.swing.JCheckBox shiftKeyCheckBox = null;
	
	private javax.swing.JFormattedTextField drawnField = null;
	private javax.swing.JComboBox drawnUnits = null;
	private javax.swing.JFormattedTextField realField = null;
	private javax.swing.JComboBox realUnits = null;
	private javax.swing.JComboBox precisionCombo = null;
	private javax.swing.JButton calibrateXButton = null;
	
	private javax.swing.JFormattedTextField verticalDrawnField = null;
	private javax.swing.JComboBox verticalDrawnUnits = null;
	private javax.swing.JFormattedTextField verticalRealField = null;
	private javax.swing.JComboBox verticalRealUnits = null;
	private javax.swing.JButton calibrateYButton = null;
	private javax.swing.JCheckBox separateScaleCheckBox = null;
	private javax.swing.JLabel verticalEqualsLabel = null;

	private javax.swing.JPanel optionsPanel = null;
	private javax.swing.JCheckBox displayMeasurementCheckBox = null;

	/**
	 * Constructor
	 */
	private MeasureDialog(Frame owner) {
		// Both constructors end in initLayout, which builds the whole component tree through the
		// lazy getters.
		super(owner);
		initLayout();
	}
	
	/**
	 * @param owner
	 */
	private MeasureDialog(Dialog owner) {
		super(owner);
		initLayout();
	}

	/**
	 * Create a new instance of this dialog attached to the viewer
	 * @param viewer
	 * 		Viewer to attach dialog to
	 * @return
	 * 		New MeasureDialog attached to viewer
	 */
	public static MeasureDialog createFor(NotesViewer viewer) {
		// The constructors are private, so this is the only way to get an instance and the only
		// place savedLocation is first filled.
		MeasureDialog md;
		
		//Determine the top window
		Window wndParent = SwingUtilities.windowForComponent(viewer);
		// The owner's type picks the constructor; the null fallback is cast to Frame because a
		// bare null would match both constructors and not compile.
		if(wndParent instanceof Frame)
			md = new MeasureDialog((Frame) wndParent);
		else if(wndParent instanceof Dialog)
			md = new MeasureDialog((Dialog) wndParent);
		else
			md = new MeasureDialog((Frame) null);
		
		// Only the first dialog computes a default position, and later ones reuse the last moved
		// position. The viewer's scroll pane must be showing here, since getLocationOnScreen
		// throws for a component that is not on screen.
		if (savedLocation == null){
			//Position dialog on right top side of viewer
			Point p = viewer.getScrollPane().getLocationOnScreen();
			p.y += 10;
			// pack must run before the width is read, otherwise getWidth is still zero for a
			// dialog that has never been laid out.
			md.pack();
			// Right-aligns the dialog inside the scroll pane with a 50-pixel margin scaled by the
			// UI factor. For a scroll pane at x=100 that is 800 wide, a 300-wide dialog and scale
			// 1, x = 100 + 800 - 300 - 50 = 550, and y is the pane's top plus 10.
			p.x += viewer.getScrollPane().getWidth() - md.getWidth() - (int)(50 * PlatformUtils.getUiScale());
			savedLocation = p;
		}
		
		md.setLocation(savedLocation.x, savedLocation.y);
		// Each later move of this dialog writes its position back to the shared savedLocation.
		md.addComponentListener(locationTracker);
		
		return md;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initLayout() {
		// Non-modal, so it can stay open while the owner window keeps taking input.
		this.setModal(false);
		this.getRootPane().putClientProperty("Window.style", "small"); //$NON-NLS-1$ //$NON-NLS-2$
		this.setContentPane(getRootPanel());
		this.setResizable(false);
	}
	
	/**
	 * This method initializes rootPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getRootPanel() {
		// Building the root pulls in the body, which creates every other panel and component, so
		// one call here fills the dialog.
		if (rootPanel == null){
			rootPanel = new JPanel(new BorderLayout());
			rootPanel.add(getBodyPanel(), BorderLayout.CENTER);
		}
		
		return rootPanel;
	}	
	
	/**
	 * This method initializes bodyPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBodyPanel() {
		if (bodyPanel == null){
			// hidemode 3 makes invisible components take no room, so hidden parts collapse instead
			// of leaving gaps.
			bodyPanel = new JPanel(new MigLayout("hidemode 3")); //$NON-NLS-1$
			bodyPanel.add(getMeasurementsPanel(), "growx, wrap"); //$NON-NLS-1$
			bodyPanel.add(getScalePanel(), "growx, wrap"); //$NON-NLS-1$
			bodyPanel.add(getOptionsPanel(), "growx"); //$NON-NLS-1$
		}
		return bodyPanel;
	}
	
	public JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			// Two rows: the snap-to-content and shift-key boxes, then the display box followed by
			// the invisible combo.
			optionsPanel = new JPanel(new MigLayout("hidemode 3")); //$NON-NLS-1$
			optionsPanel.add(getSnapToContentCheckBox());
			optionsPanel.add(getShiftKeyCheckBox(), "wrap"); //$NON-NLS-1$
			optionsPanel.add(getDisplayMeasurementCheckBox());
			optionsPanel.add(getHiddenCombo(), "wrap"); //$NON-NLS-1$
		}
		return optionsPanel;
	}
	
	/**
	 * This method initializes measurementsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getMeasurementsPanel() {
		if (measurementsPanel == null){
			// The layout wraps after four cells, matching the four column specs: a right-aligned
			// label and a value, then a second label and value, with gaps of 10, 5, 20, 5 and 20
			// pixels.
			measurementsPanel = new JPanel(new MigLayout("fillx, ins 2, wrap, hidemode 3", "10[right]5[]20[]5[]20")) ; //$NON-NLS-1$ //$NON-NLS-2$
			measurementsPanel.setBorder(BorderFactory.createTitledBorder("")); //$NON-NLS-1$
			
			// Measures the widest expected text once, and its preferred width becomes a fixed
			// width for the value labels so that changing numbers don't shift the layout. A
			// preferred width of 140 gives the constraint "w 140!".
			getDistanceValue().setText("9,999,999.99 ft' in\"");  //$NON-NLS-1$
			String w = "w " + getDistanceValue().getPreferredSize().width + "!"; //$NON-NLS-1$ //$NON-NLS-2$
			// Reset to a single space rather than empty text, so the label still reports the
			// height of a text line.
			getDistanceValue().setText(" ");   //$NON-NLS-1$
			
			//Add labels and values to the layout
			measurementsPanel.add(new JLabel(Messages.translator.translate("Distance") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			measurementsPanel.add(getDistanceValue(), w); 
			measurementsPanel.add(new JLabel("\u0394 X:")); //$NON-NLS-1$
			measurementsPanel.add(getDeltaXValue(), w);
			
			measurementsPanel.add(new JLabel(NoteLabels.translator.translate("Angle") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// Angle is the only value sized by growx instead of the fixed width.
			measurementsPanel.add(getAngleValue(), "growx"); //$NON-NLS-1$
			measurementsPanel.add(new JLabel("\u0394 Y:")); //$NON-NLS-1$
			measurementsPanel.add(getDeltaYValue(), w);
			
			// The Perimeter and Area rows use only two of the four columns and wrap early.
			measurementsPanel.add(getPerimeterLabel());
			measurementsPanel.add(getPerimeterValue(), w + ", wrap"); //$NON-NLS-1$
			measurementsPanel.add(getAreaLabel());
			measurementsPanel.add(getAreaValue(), w + ", wrap"); //$NON-NLS-1$
			
			measurementsPanel.add(new JLabel(Messages.translator.translate("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			measurementsPanel.add(getScaleValue(), "growx, wrap"); //$NON-NLS-1$
			// skip leaves the label column empty, so the hint sits under the scale value. It
			// starts hidden and, under hidemode 3, takes no space until shown.
			measurementsPanel.add(getScaleHint(), "skip, growx"); //$NON-NLS-1$
		}
		return measurementsPanel;
	}
	
	public JLabel getScaleValue() {
		if (scaleValue == null)
			scaleValue = new JLabel(""); //$NON-NLS-1$
		
		return scaleValue;
	}
	
	public JLabel getScaleHint() {
		if (scaleHint == null) {
			scaleHint = new JLabel(" "); //$NON-NLS-1$
			scaleHint.setVisible(false);
		}
		return scaleHint;
	}
	
	/**
	 * Get the value label for the current measurement angle
	 */
	public JLabel getAngleValue(){
		if (angleValue == null){
			angleValue = new JLabel(""); //$NON-NLS-1$
		}
		
		return angleValue;
	}
	
	/**
	 * Get the value label for the current measurement distance
	 */
	public JLabel getDistanceValue(){
		if (distanceValue == null){
			distanceValue = new JLabel(""); //$NON-NLS-1$
		}
		
		return distanceValue;
	}
	
	public JLabel getPerimeterLabel() {
		if (perimeterLabel == null) {
			perimeterLabel = new JLabel(Messages.translator.translate("Perimeter") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return perimeterLabel;
	}
	
	public JLabel getPerimeterValue(){
		if (perimeterValue == null){
			perimeterValue = new JLabel(""); //$NON-NLS-1$
		}
		return perimeterValue;
	}
	
	public JLabel getAreaLabel() {
		if (areaLabel == null) {
			areaLabel = new JLabel(Messages.translator.translate("Area") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return areaLabel;
	}
	
	public JLabel getAreaValue(){
		if (areaValue == null){
			areaValue = new JLabel(""); //$NON-NLS-1$
		}
		return areaValue;
	}
	
	/**
	 * Get the value label for the delta x value
	 */
	public JLabel getDeltaXValue(){
		if (deltaXValue == null){
			deltaXValue = new JLabel(""); //$NON-NLS-1$
		}
		return deltaXValue;
	}
	
	/**
	 * Get the value label for the delta y value
	 */
	public JLabel getDeltaYValue(){
		if (deltaYValue == null){
			deltaYValue = new JLabel(""); //$NON-NLS-1$
		}
		
		return deltaYValue;
	}
	
	/**
	 * Get the hidden combo box
	 */
	public JComboBox getHiddenCombo(){
		if (hiddenCombo == null){
			hiddenCombo = new JComboBox();
			hiddenCombo.setVisible(false);
		}
		
		return hiddenCombo;
	}
	
	/**
	 * This method initializes scalePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getScalePanel() {
		if (scalePanel == null){
			// Rows: the drawn value and units, "=", the real value and units, and the X calibrate
			// button. Then the precision label and its combo, then the separate vertical scale
			// check box, then the vertical counterparts, which are created hidden.
			scalePanel = new JPanel(new MigLayout("hidemode 3")); //$NON-NLS-1$
			scalePanel.setBorder(BorderFactory.createTitledBorder(Messages.translator.translate("Scale"))); //$NON-NLS-1$
			scalePanel.add(getDrawnField());
			// Size group 1 gives all four unit combos one size; size group 2 does the same for the
			// two calibrate buttons and the precision combo.
			scalePanel.add(getDrawnUnits(), "sg 1"); //$NON-NLS-1$
			scalePanel.add(new JLabel("=")); //$NON-NLS-1$
			
			scalePanel.add(getRealField());
			scalePanel.add(getRealUnits(), "sg 1"); //$NON-NLS-1$
			
			scalePanel.add(getCalibrateXButton(), "sg 2, wrap"); //$NON-NLS-1$
			
			// span 5 with right alignment places the label so the precision combo lands in the
			// calibrate button's column.
			scalePanel.add(new JLabel(NoteLabels.translator.translate("Precision") + ":"),  //$NON-NLS-1$ //$NON-NLS-2$
					"span 5, alignx right"); //$NON-NLS-1$
			scalePanel.add(getPrecisionCombo(), "sg 2, wrap"); //$NON-NLS-1$
			
			scalePanel.add(getSeparateScaleCheckBox(), "span, wrap"); //$NON-NLS-1$
			
			// The vertical fields, label and button are invisible from their getters and collapse
			// under hidemode 3 until made visible.
			scalePanel.add(getVerticalDrawnField());
			scalePanel.add(getVerticalDrawnUnits(), "sg 1");			 //$NON-NLS-1$
			
			scalePanel.add(getVerticalEqualsLabel());
			
			scalePanel.add(getVerticalRealField());
			scalePanel.add(getVerticalRealUnits(), "sg 1"); //$NON-NLS-1$
			
			scalePanel.add(getCalibrateYButton(), "sg 2"); //$NON-NLS-1$
		}
		
		return scalePanel;
	}
	
	public JFormattedTextField getDrawnField() {
		if (drawnField == null) {
			// Parses and shows numbers with the default locale's number format; five columns set
			// the preferred width.
			drawnField = new JFormattedTextField(NumberFormat.getNumberInstance());
			drawnField.setColumns(5);
		}
		
		return drawnField;
	}
	
	public JComboBox getDrawnUnits() {
		if (drawnUnits == null) 
			drawnUnits = new JComboBox();
		
		return drawnUnits;
	}

	public JFormattedTextField getRealField() {
		if (realField == null) {
			realField = new JFormattedTextField(NumberFormat.getNumberInstance());
			realField.setColumns(5);
		}
		
		return realField;
	}
	
	public JComboBox getRealUnits() {
		if (realUnits == null) {
			realUnits = new JComboBox();
		}
		return realUnits;
	}
	
	public JButton getCalibrateXButton() {
		if (calibrateXButton == null) {
			calibrateXButton = new JButton(NoteLabels.translator.translate("Calibrate") + ": X"); //$NON-NLS-1$ //$NON-NLS-2$
			// Minimum, preferred and maximum size are frozen from the longer "Calibrate: X" text
			// before the text is shortened, so the button keeps that width. Through size group 2,
			// the Y button and the precision combo follow it.
			calibrateXButton.setMinimumSize(calibrateXButton.getPreferredSize());
			calibrateXButton.setPreferredSize(calibrateXButton.getPreferredSize());
			calibrateXButton.setMaximumSize(calibrateXButton.getPreferredSize());
			calibrateXButton.setText(NoteLabels.translator.translate("Calibrate")); //$NON-NLS-1$
		}
		return calibrateXButton;
	}
	
	public JCheckBox getSeparateScaleCheckBox() {
		if (separateScaleCheckBox == null) {
			separateScaleCheckBox = new JCheckBox(NoteLabels.translator.translate("SeparateVertScale")); //$NON-NLS-1$
		}
		return separateScaleCheckBox;
	}
	
	public JFormattedTextField getVerticalDrawnField() {
		if (verticalDrawnField == null) {
			verticalDrawnField = new JFormattedTextField(NumberFormat.getNumberInstance());
			verticalDrawnField.setColumns(5);
			verticalDrawnField.setVisible(false);
		}
		
		return verticalDrawnField;
	}
	
	public JComboBox getVerticalDrawnUnits() {
		if (verticalDrawnUnits == null) {
			verticalDrawnUnits = new JComboBox();
			verticalDrawnUnits.setVisible(false);
		}
		return verticalDrawnUnits;
	}
	
	public JLabel getVerticalEqualsLabel() {
		if (verticalEqualsLabel == null) {
			verticalEqualsLabel = new JLabel("="); //$NON-NLS-1$
			verticalEqualsLabel.setVisible(false);
		}
		return verticalEqualsLabel;
	}
	
	public JFormattedTextField getVerticalRealField() {
		if (verticalRealField == null) {
			verticalRealField = new JFormattedTextField(NumberFormat.getNumberInstance());
			verticalRealField.setColumns(5);
			verticalRealField.setVisible(false);
		}
		
		return verticalRealField;
	}
	
	public JComboBox getVerticalRealUnits() {
		if (verticalRealUnits == null) {
			verticalRealUnits = new JComboBox();
			verticalRealUnits.setVisible(false);
		}
		return verticalRealUnits;
	}
	
	public JButton getCalibrateYButton() {
		if (calibrateYButton == null) {
			calibrateYButton = new JButton(NoteLabels.translator.translate("Calibrate") + ": Y"); //$NON-NLS-1$ //$NON-NLS-2$
			// Keeps its "Calibrate: Y" text and starts hidden.
			calibrateYButton.setVisible(false);
		}
		return calibrateYButton;
	}
	
	public JComboBox getPrecisionCombo() {
		if (precisionCombo == null)
			precisionCombo = new JComboBox();
		
		return precisionCombo;
	}

	public JCheckBox getSnapToContentCheckBox() {
		if (snapToContentCheckBox == null) {
			snapToContentCheckBox = new JCheckBox(NoteLabels.translator.translate("SnapToContent")); //$NON-NLS-1$
		}
		return snapToContentCheckBox;
	}
	
	public JCheckBox getShiftKeyCheckBox() {
		if (shiftKeyCheckBox == null) {
			shiftKeyCheckBox = new JCheckBox(NoteLabels.translator.translate("ShiftKeyPressed")); //$NON-NLS-1$
		}
		return shiftKeyCheckBox;
	}
	
	public JCheckBox getDisplayMeasurementCheckBox() {
		if (displayMeasurementCheckBox == null) {
			displayMeasurementCheckBox = new JCheckBox(NoteLabels.translator.translate("DisplayMeasurement")); //$NON-NLS-1$
		}
		return displayMeasurementCheckBox;
	}
	
	@Override
	public void setVisible(boolean visible) {
		
		// Moves to the shared savedLocation on every show or hide, so reopening follows the last
		// dialog moved. savedLocation is non-null here because createFor, the only source of
		// instances, fills it before returning.
		setLocation(savedLocation);
		
		super.setVisible(visible);
	}
}

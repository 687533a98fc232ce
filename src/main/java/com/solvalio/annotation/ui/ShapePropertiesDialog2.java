/*
 * Drives a stamp properties panel in two ways. show edits one existing StampAnnotation on a given
 * page. showDialog edits the defaults for the next annotation, read from AnnotationDefaults2 or,
 * in typewriter mode, from TransparencyStyle. Both paths build the panel, load values into it,
 * attach listeners, pack it and make it visible, then return result. actionPerformed sets result
 * on the Ok or Cancel command. On Ok, changes to an existing annotation are collected into a
 * property map and wrapped in an AnnotationPropertyEdit, and the panel values are written back as
 * defaults.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.Layer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.AnnotationDefaults2;
import com.solvalio.notes.tools.CompressionSelector;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.viewer.PdfViewerPanel;

public class ShapePropertiesDialog2 extends AnnotationDialog implements ActionListener {

	/**
	 * Starts as CLOSED_OPTION, so the dialog reports closed unless Ok is accepted.
	 */
	private int result = JOptionPane.CLOSED_OPTION;
	/**
	 * Set only by showDialog; after show it stays null, and actionPerformed then skips saving
	 * compression settings.
	 */
	private CompressionSelector colorChooserModel;
	private int pageIndex = 0;
	/**
	 * Passed to AnnotationPropertyEdit, and also required before the edit is registered with the
	 * undo manager.
	 */
	private boolean applyToDocument = false;
	/**
	 * Chooses which store is read and written: TransparencyStyle when true, AnnotationDefaults2
	 * when false.
	 */
	private boolean typewriterMode = false;
	
	public int show(Window parent, PdfViewerPanel document, int pageIndex, boolean applyToDocument, StampAnnotation annotation, boolean typewriterMode, String title) {
		// The annotation, panel and document must be set before loadFromAnnotation, which reads
		// all three.
		this.setAnnotation(annotation);
		setPanel(StampPropertiesDialog.forWindow(parent));
		getPanel().setTitle(title);
		setDocument(document); 
		this.pageIndex = pageIndex;
		this.applyToDocument = applyToDocument;
		this.typewriterMode = typewriterMode;
		

		
		loadFromAnnotation();	
		
		addListeners();
		updateEnabledState();
		
		// Typewriter editing turns off the behavior layout of the panel.
		if (typewriterMode) 
			getPanel().setBehaviorLayout(false);
			
		// Pack and display
		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		
		getPanel().setVisible(true);

		return result;
	}

	
	public int showDialog(Window parent, String title, boolean createNew) {
		return showDialog(parent, title, createNew, false);
	}
	
	/**
	 * Does not set an annotation, so this path is meant for editing defaults.
	 */
	public int showDialog(Window parent, String title, boolean createNew, boolean typewriterMode) {		
		
		this.typewriterMode = typewriterMode;

		AnnotationPropertiesDialog4 stampPropertiesDialog = StampPropertiesDialog.forWindow(parent);
		setPanel(stampPropertiesDialog);
		getPanel().setTitle(title);
		
		
		colorChooserModel = new CompressionSelector(((StampPropertiesDialog)getPanel()).getCompressionCombo(), ((StampPropertiesDialog)getPanel()).getJpgQualitySlider(),
				((StampPropertiesDialog)getPanel()).getJpgQualityLabel(), false);
		
		// Seeds the compression combo and the quality slider from the chosen store. The slider
		// later receives the quality times ten, so 0.75 becomes Math.round(7.5) = 8.
		colorChooserModel.setSettings(typewriterMode ? TransparencyStyle.getStyle() : AnnotationDefaults2.getStroke());							
		
		
		// The spinner holds a transparency percentage; actionPerformed warns when it reaches 95 or
		// more.
		getPanel().getZoomSpinner().setValue(typewriterMode ? TransparencyStyle.getTransparency()
				: AnnotationDefaults2.getOpacityLevel());
		getPanel().getToolStickyBox().setSelected(AnnotationDefaults2.isEnabled());

		// Init color chooser from defaults
		((StampPropertiesDialog)getPanel()).getStylePanel().setColor(AnnotationDefaults2.getColor());

		((StampPropertiesDialog)getPanel()).getCompressionCombo().setSelectedItem(typewriterMode ? TransparencyStyle.getStyle().getCompression()
				: AnnotationDefaults2.getStroke().getCompression());
		((StampPropertiesDialog)getPanel()).getJpgQualitySlider().getSlider().setValue(Math.round(10f * (typewriterMode ? TransparencyStyle.getStyle().getQuality()
				: AnnotationDefaults2.getStroke().getQuality())));

		// Color related controls only when creating a new annotation
		((StampPropertiesDialog)getPanel()).getColorLabel().setVisible(createNew);
		((StampPropertiesDialog)getPanel()).getStylePanel().setVisible(createNew);
		((StampPropertiesDialog)getPanel()).getStampDefaultsLabel().setVisible(createNew);

		// Hide rotation controls
		((StampPropertiesDialog)getPanel()).getRotationLabel().setVisible(false);
		((StampPropertiesDialog)getPanel()).getRotationSpinner().setVisible(false);
		
		// Selects the radio button that matches the stored mode before the listeners are attached.
		initOpacityControls();
		
		addListeners();
				
		getPanel().showBehaviorLayout();
		
		// The sticky box is hidden in typewriter mode, and actionPerformed then does not store its
		// value.
		getPanel().getToolStickyBox().setVisible(!typewriterMode);
		
		getPanel().pack();
		getPanel().setLocationRelativeTo(parent);
		
		getPanel().setVisible(true);

		return result;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand() == "Ok"){
			// A transparency of 95 or above needs confirmation. Declining returns early, so the
			// panel stays open and result is unchanged.
			if(StringUtil.toFloat(getPanel().getZoomSpinner().getValue()) >= 95)
			{
				int userOption = MessageDialog2.showConfirmDialog(getPanel(),NoteLabels.translator.getString("transparencywarning"), JOptionPane.OK_CANCEL_OPTION);
				if(userOption  != JOptionPane.OK_OPTION)
				{
					return;
				}
			}
			
			//if annotation is null then the properties are only being set to be used when a new annotation is created next
			if (getAnnotation() != null){
				Map<String,Object> changedProperties = new HashMap<String, Object>();

				collectChangedProperties(changedProperties);
				
				
				// comment text changed and is not empty on both sides
				if ((!StringUtil.isEqual(getAnnotation().getContents(), 
						getPanel().getCommentArea().getText()) &&
						((!StringUtil.isEmpty((Object) getAnnotation().getContents()))
								|| (!StringUtil.isEmpty((Object) getPanel().getCommentArea().getText()))))) {
					// Stored only when the text differs and at least one side is non-empty, so two
					// empty texts never count as a change.
					changedProperties.put("Contens", getPanel().getCommentArea().getText());
				}
				

				// The spinner shows the rotation negated (see loadFromAnnotation), so its value is
				// negated back before comparing. An annotation at 90 shows -90, and -90 * -1 = 90
				// means no change. The check only runs while the spinner is enabled.
				if (((StampPropertiesDialog)getPanel()).getRotationSpinner().isEnabled() && ((StampAnnotation)getAnnotation()).getRotation()
						!= (((Integer) ((StampPropertiesDialog)getPanel()).getRotationSpinner().getValue()) * -1)) {
					changedProperties.put("Rotation", ((Integer)((StampPropertiesDialog)getPanel()).getRotationSpinner().getValue()) * -1);
				}
				
				// The no-layer entry stores a null visibility, and a Layer is wrapped in a
				// LayerVisibilityChange. The no-change entry, or anything else, adds no key.
				Object selectedItem = getPanel().getLayerComboBox().getSelectedItem();
				if (selectedItem == noLayerLabel) {
					changedProperties.put("LayerVisibility", null);
				} else if (selectedItem != noChangeLabel && selectedItem instanceof Layer) {
					LayerVisibilityChange visChange = new LayerVisibilityChange((Layer)selectedItem);
					changedProperties.put("LayerVisibility", visChange);
				}
				
				// An edit is built only when at least one property changed.
				if (changedProperties.size() != 0){

					AnnotationPropertyEdit ape = new AnnotationPropertyEdit(getAnnotation(), getDocument(), pageIndex, applyToDocument, changedProperties);					
					ape.undo();
					
					// Registered for undo only when the viewer is a NotesViewer and the edit
					// applies to the document.
					if ((getDocument() instanceof NotesViewer) && applyToDocument){
						((NotesViewer)getDocument()).getUndoManager().addEdit(ape);
					}
				}
				
			}

			// A hidden save-as-default box counts as ticked, so the defaults-only dialog always
			// saves.
			if (getPanel().getSaveAsDefaultBox().isSelected() || !getPanel().getSaveAsDefaultBox().isVisible()) {
				// A disabled spinner leaves the stored transparency and color untouched.
				if(getPanel().getZoomSpinner().isEnabled())
				{
					if(typewriterMode)
					{
						TransparencyStyle.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()) );
					}
					else
					{
						AnnotationDefaults2.setOpacityLevel(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
						AnnotationDefaults2.setColor(getPanel().getStylePanel().getColor());							
					}
				}
				
				if (colorChooserModel != null) {												
					if(typewriterMode)
					{
						TransparencyStyle.setStyle(colorChooserModel.getSettings());
					}else					
						AnnotationDefaults2.setStroke(colorChooserModel.getSettings());	
				}
					
			}
			
			// Sticky flag and mode radios are stored only while the behavior layout is active.
			if(getPanel().isBehaviorMode())
			{				
				if (!typewriterMode)
					AnnotationDefaults2.setEnabled(getPanel().getToolStickyBox().isSelected());
							
				saveDefaults();
			}
	
			// Set before dispose so the value returned by show or showDialog reflects the button.
			result = JOptionPane.OK_OPTION;			
			getPanel().dispose();
			
		}else if(event.getActionCommand() == "Cancel"){
			result = JOptionPane.CLOSED_OPTION;
			getPanel().dispose();
		}

	}

	/**
	 * Also toggles the rotation spinner, which gates the rotation check in actionPerformed.
	 */
	@Override
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);
		
		((StampPropertiesDialog)getPanel()).getRotationSpinner().setEnabled(enabled);
	}
	
	@Override
	protected void collectChangedProperties(Map<String, Object> changedProperties) {
		super.collectChangedProperties(changedProperties);
	}
	
	/**
	 * Requires a non-null annotation, since its opacity, contents and rotation are read directly.
	 */
	@Override
	protected void loadFromAnnotation() {
		super.loadFromAnnotation();
	
		getPanel().getToolStickyBox().setSelected(AnnotationDefaults2.isEnabled());
		
		// Opacity is turned into transparency percent: a constant opacity of 0.8 gives round(0.2 *
		// 100) = 20.
		getPanel().getZoomSpinner().setValue(Math.round((1 - getAnnotation().getConstantOpacity()) * 100));		

		((StampPropertiesDialog)getPanel()).getColorLabel().setVisible(false);
		((StampPropertiesDialog)getPanel()).getStylePanel().setVisible(false);
		((StampPropertiesDialog)getPanel()).getStampDefaultsLabel().setVisible(false);

		
		((StampPropertiesDialog)getPanel()).getCompressionLabel().setVisible(false);
		((StampPropertiesDialog)getPanel()).getCompressionCombo().setVisible(false);
		((StampPropertiesDialog)getPanel()).getJpgQualityLabel().setVisible(false);
		((StampPropertiesDialog)getPanel()).getJpgQualitySlider().setVisible(false);
		
			
		getPanel().getCommentArea().setText(getAnnotation().getContents());
		
		// Reduced modulo 360 and negated for display: 450 becomes 90 and then -90; -30 stays -30
		// and becomes 30.
		int rotation = ((StampAnnotation)getAnnotation()).getRotation() % 360;
		rotation *= -1;
					
		((StampPropertiesDialog)getPanel()).getRotationSpinner().setValue(rotation);
	}
		
	/**
	 * LEGACY selects the properties radio, DEFAULT selects the popup radio, and any other mode
	 * selects the nothing radio.
	 */
	private void initOpacityControls() {
		int mode = (typewriterMode ? TransparencyStyle.getCurrentMode() : AnnotationDefaults2.getMode());

		if (mode == AnnotationDefaults2.MODE_LEGACY) {
			getPanel().getPropertiesRadio().setSelected(true);
		} else if (mode == AnnotationDefaults2.MODE_DEFAULT) {
			getPanel().getPopupRadio().setSelected(true);
		} else {
			getPanel().getNothingRadio().setSelected(true);
		}
		// The popup choice is not offered in typewriter mode, matching saveDefaults, which never
		// stores DEFAULT there.
		getPanel().getPopupRadio().setVisible(!typewriterMode);
	}

	/**
	 * Reverses initOpacityControls. Nothing gives OFF, popup gives DEFAULT (outside typewriter
	 * mode only), and anything else gives LEGACY.
	 */
	private void saveDefaults() {
		if (typewriterMode) {
			TransparencyStyle.setCurrentMode(getPanel().getNothingRadio().isSelected() ? AnnotationDefaults2.MODE_OFF
					: AnnotationDefaults2.MODE_LEGACY);
		} else {
			AnnotationDefaults2.setMode(getPanel().getNothingRadio().isSelected() ? AnnotationDefaults2.MODE_OFF
					: getPanel().getPopupRadio().isSelected() ? AnnotationDefaults2.MODE_DEFAULT
							: AnnotationDefaults2.MODE_LEGACY);
		}
	}
	
}

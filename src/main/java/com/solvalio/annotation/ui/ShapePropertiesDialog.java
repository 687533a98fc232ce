/*
 * Runs a modal Swing dialog that edits the stroke, colours, opacity, comment text and behaviour
 * options of circle, square or area-highlight, cloud and polygon (plain or dimension) annotations,
 * and the per-type defaults behind them. editAnnotation fills the controls from an existing
 * annotation, while initDialog (reached through createAnnotationDialog) fills them from one of
 * several static defaults classes chosen by shapeType, rectangle, intent and useDefaults. Both
 * paths build a fresh ToolDialog, load the dash-style combo, attach listeners, show the window and
 * return the result field that actionPerformed sets before it disposes the window. On Ok, changed
 * values are gathered into a property map and wrapped in an AnnotationPropertyEdit, then
 * saveStrokeDefaults and saveBorderOptions write the controls back into the same defaults class
 * the loader read from. The shapeType constants are compared with ==, so callers must pass the
 * constants themselves.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.CaretDefaults;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.n.defaults.HighlightDefaults;
import com.solvalio.n.defaults.LineDefaults2;
import com.solvalio.n.defaults.PolygonDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.ui.DashStyleRenderer.StrokeStyle;
import com.solvalio.n.undo.AnnotationPropertyEdit;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolygonCloudAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.io.ExtendedStroke;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.LayerVisibilityChange;

import java.awt.BasicStroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Keeps the shape type, area-highlight flag, intent, mode flag and result between the show call
 * and the button callback, so one instance serves one dialog at a time; result starts at -1, so on
 * a fresh instance closing the window without Ok or Cancel returns the cancel value.
 */
public class ShapePropertiesDialog extends AnnotationDialog implements ActionListener {

	/**
	 * the shape type.
	 */
	private String shapeType;
	/**
	 * if the annotation is a square annotation, it contains information
	 * about if it's a highlighted area or not.
	 */
	private boolean rectangle;
	/**
	 * The annotation intent.
	 */
	private String intent;

	/**
	 * circle annotation shape type.
	 */
	public static final String CIRCLE_TYPE = "Circle"; //$NON-NLS-1$
	/**
	 * Square annotation shape type.
	 */
	public static final String SQUARE_TYPE = "Square"; //$NON-NLS-1$
	/**
	 * Polygon annotation shape type.
	 */
	public static final String POLYGON_TYPE = "Polygon"; //$NON-NLS-1$
	/**
	 * The polygon cloud annotation shape type.
	 */
	public static final String CLOUD_TYPE = "Cloud"; //$NON-NLS-1$
	
	/**
	 * the dialog result.
	 */
	private int result = -1;
	/**
	 * The modeFlag to be used for the edit event.
	 */
	private int modeFlag = 0;

	/**
	 * says if the change should be applied to the document or not
	 */
	private boolean applyToDocument = false;
	/**
	 * says if the panel should use the default values or not
	 */
	private boolean useDefaults = false;
	/**
	 * Create the Shape properties dialog .
	 */
	public ShapePropertiesDialog() {
	}
	
	/**
	 * Show the dialog to edit the passed annotation. Displays the dialog as a modal dialog.
	 * 
	 * @param toDisplayFrom : The frame that this dialog will be displayed from.
	 * @param panel : The viewer panel this annotation belongs to.
	 * @param modeFlag : The mode flag associated with this action.
	 * @param applyToDocument : Tells if we need to apply changes to the document.
	 * @param ann : The annotation to edit.
	 * @param useDefaults : Tells if the dialog works with the defaults.
	 * @param title : Tells the title to be added to the tool dialog.
	 * 
	 * @return the operation result. 0 means that the user pressed the ok button,
	 * and -1 that the dialog was cancelled.
	 */
	public int editAnnotation(Window toDisplayFrom, PdfViewerPanel panel, int modeFlag, boolean applyToDocument, AbstractLineAnnotation ann, boolean useDefaults, String title) {
		// The annotation, a new ToolDialog owned by the calling window and the viewer panel are
		// stored first, because actionPerformed reads them back through getAnnotation, getPanel
		// and getDocument after a button is pressed.
		setAnnotation(ann);
		setPanel(ToolDialog.createFor(toDisplayFrom));
		getPanel().setTitle(title);
		setDocument(panel);
		// These three values matter only when Ok is pressed: modeFlag and applyToDocument go into
		// the AnnotationPropertyEdit, and useDefaults picks which defaults class the save methods
		// write.
		this.modeFlag = modeFlag;
		this.applyToDocument = applyToDocument;
		this.useDefaults = useDefaults;
		
		// The check box is filled from the per-type defaults, not from the annotation, and from
		// the same class that saveBorderOptions writes back to; shapeType is set to the constant
		// itself so the == tests in the save methods match. An annotation of none of these four
		// types leaves shapeType unchanged and the check box untouched.
		if (ann instanceof CircleAnnotation) {
    		getPanel().getToolStickyBox().setSelected(this.useDefaults ? DrawingDefaults.isEnabled() : CaretDefaults.isDashed() );
    		shapeType = CIRCLE_TYPE;
    	} else if (ann instanceof SquareAnnotation) {
    		shapeType = SQUARE_TYPE;
    		// Area highlights read HighlightDefaults whatever useDefaults is, matching initDialog
    		// and both save methods.
    		rectangle = ((SquareAnnotation)ann).isAreaHighlight();
    		if (rectangle) {
    			getPanel().getToolStickyBox().setSelected(HighlightDefaults.isDashed());
    		} else {
    			getPanel().getToolStickyBox().setSelected(this.useDefaults ? DrawingDefaults2.isSupported() : EllipseDefaults.isDashed());
    		}
    		
    	} else if (ann instanceof PolygonCloudAnnotation) {
    		// This test comes before the PolygonAnnotation one, so a cloud is treated as a cloud
    		// even if its class would also pass that later test.
    		shapeType = CLOUD_TYPE;
    		intent = ((PolygonCloudAnnotation)ann).getIntentText();
    		getPanel().getToolStickyBox().setSelected(this.useDefaults ? DefaultStrokeStyle.isEnabled() : LineDefaults2.isEnabled());
    	} else if (ann instanceof PolygonAnnotation) {
    		shapeType = POLYGON_TYPE;
    		intent = ((PolygonAnnotation)ann).getIntentText();
    		// For a dimension polygon the free comment area is locked and the hidden note field
    		// shows the leading text instead; actionPerformed later joins the two into one
    		// contents string.
    		if (StringUtil.areEqual(intent, "PolygonDimension")) { //$NON-NLS-1$
    			getPanel().getToolStickyBox().setSelected(PolygonDefaults.isFilled());
    			getPanel().getCommentArea().setEnabled(false);
    			getPanel().getHiddenNoteField().setVisible(true);
    			getPanel().getHiddenNoteField().setText(((PolygonAnnotation)ann).getLeadingText());
    		} else {
    			// The unqualified ShapeDefaults serves the useDefaults case and
    			// com.solvalio.n.defaults.ShapeDefaults the other; the same pairing is kept in
    			// initDialog, saveStrokeDefaults and saveBorderOptions and must stay in step.
    			getPanel().getToolStickyBox().setSelected(this.useDefaults ? ShapeDefaults.isAvailable() :com.solvalio.n.defaults.ShapeDefaults.isEnabled());
    		}
    	}
		
		// Load the dashstyles list
		((ToolDialog)getPanel()).getStyleCombo().setModel(new DefaultComboBoxModel<DashStyleRenderer.StrokeStyle>(DashStyleRenderer.createStyles(shapeType == SQUARE_TYPE, true)));
		((ToolDialog)getPanel()).getStyleCombo().setRenderer(new DashStyleRenderer());
		
		((ToolDialog)getPanel()).getLineWidthSpinner().setValue((double) ann.getStroke().getLineWidth());
		((ToolDialog)getPanel()).getStylePanel().setColor(ann.getColor());
		((ToolDialog)getPanel()).getFillColorButton().setColor(ann.getInteriorColor());
		
		// Polygon annotations show getLastLine in the comment area and all others getIconName; the
		// comment check in actionPerformed compares the area against getIconName.
		loadContents(ann);

		// The spinner shows a percentage computed as (1 - getConstantOpacity()) * 100, rounded; a value
		// of 0.75 shows as 25, and 1.0 shows as 0.
		getPanel().getZoomSpinner().setValue(Math.round((1 - ann.getConstantOpacity())*100));
		
		((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
		// The combo is briefly editable because an uneditable JComboBox ignores setSelectedItem
		// for an object not found in its model, and the StrokeStyle built here need not be one of
		// the listed entries. Style 'C' carries the annotation's intensity, a bordered annotation
		// gets a null stroke, and any other copies the stroke's dash pattern.
		if (ann.getIconChar() == 'C') {
			((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(ann.getIntensity(), ann.getIconChar()));
		} else if (ann.hasBorder()) {
			((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(null, ann.getIconChar()));			
		}else {
			// The width is fixed at 1.0 so the selected style holds only caps, join, miter limit
			// and dash; the real width stays in the line width spinner and is recombined on Ok.
			// Example: a 4-wide stroke with dash {3,2} becomes a 1-wide stroke with dash {3,2}.
			BasicStroke tStyle=null;
			tStyle = new BasicStroke(1.0f, ann.getStroke().getEndCap(), ann.getStroke().getLineJoin(), ann.getStroke().getMiterLimit(), ann.getStroke().getDashArray(), ann.getStroke().getDashPhase());
			((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tStyle, ann.getIconChar()));
		}
		((ToolDialog)getPanel()).getStyleCombo().setEditable(false);

		loadFromAnnotation();

		// addListeners and updateEnabledState follow all the loading above, so listeners are
		// attached only once every control holds the annotation's values.
		addListeners();
		updateEnabledState();
		
		if (useDefaults) {
			getPanel().setBehaviorLayout(false);
		}
		
		getPanel().pack();
		getPanel().setLocationRelativeTo(toDisplayFrom);
		// The return on the next line relies on setVisible blocking until actionPerformed disposes
		// the panel, as it does for a modal dialog; otherwise the initial -1 would be returned
		// straight away.
		getPanel().setVisible(true);

		return result;
	}

	/**
	 * Load dialog contents from the annotation.
	 * @param ann
	 */
	private void loadContents(AbstractLineAnnotation ann) {
		// Every PolygonAnnotation, dimension polygons included, shows getLastLine here; a
		// dimension polygon's leading text goes to the hidden note field instead.
		if (ann instanceof PolygonAnnotation) {
			getPanel().getCommentArea().setText(((PolygonAnnotation)ann).getLastLine());
		} else {
			getPanel().getCommentArea().setText(ann.getIconName());
		}
	}
	
	/**
	 * Shows a dialog to create a new shape annotation.
	 * 
	 * @param rootPane
	 * @param title the title of the dialog
	 * @param shapeType the type of the shape annotation (choose from ShapePropertiesDialog.CIRCLE_TYPE, ShapePropertiesDialog.SQUARE_TYPE, ShapePropertiesDialog.POLYGON_TYPE, ShapePropertiesDialog.CLOUD_TYPE)
	 * @param rectangle true for the highlighted area, false for a normal square annotation
	 * @param intent the Intent (IntentText) of a PolygonAnnotation. For a normal PolygonAnnotation, pass a null. For a PolygonDimension annotation, pass "PolygonDimension"
	 * @return user option (-1 for cancel or 0 for ok)
	 */
	public int createAnnotationDialog(Window rootPane, String title, String shapeType, boolean rectangle, String intent) {
		// Passing useDefaults as false makes circles use CaretDefaults, plain squares
		// EllipseDefaults, clouds LineDefaults2 and plain polygons
		// com.solvalio.n.defaults.ShapeDefaults; area highlights and dimension polygons use
		// HighlightDefaults and PolygonDefaults either way.
		return initDialog(rootPane, title, shapeType, rectangle, intent, false);
	}

	/**
	 * Create the dialog.
	 */
	public int initDialog(Window toDisplayFrom, String title, String shapeType, boolean rectangle, String intent, boolean useDefaults) {		
		// initDialog sets no annotation itself; the fields stored here steer which defaults class
		// each later step reads and writes.
		this.useDefaults = useDefaults;
		this.rectangle = rectangle;
		this.shapeType = shapeType;
		this.intent = intent;
		setPanel(ToolDialog.createFor(toDisplayFrom));
		getPanel().setTitle(title);

		// Load the dashstyles list
		((ToolDialog)getPanel()).getStyleCombo().setModel(new DefaultComboBoxModel<DashStyleRenderer.StrokeStyle>(DashStyleRenderer.createStyles(this.shapeType == SQUARE_TYPE, true)));
		((ToolDialog)getPanel()).getStyleCombo().setRenderer(new DashStyleRenderer());
		
		/*Set initial values*/
		int commitFlag = 0;
		// The branches use ==, so a shapeType equal to a constant but not the same String object
		// matches none, leaving every control at its ToolDialog value and commitFlag at 0.
		if (shapeType == CIRCLE_TYPE) {
			getPanel().getZoomSpinner().setValue(this.useDefaults ? DrawingDefaults.getTransparency() : CaretDefaults.getOpacity());
			((ToolDialog)getPanel()).getLineWidthSpinner().setValue(this.useDefaults ? DrawingDefaults.getLineWidth() : CaretDefaults.getLineWidth());
			((ToolDialog)getPanel()).getStylePanel().setColor(this.useDefaults ? DrawingDefaults.getLineColor() : CaretDefaults.getColor());
			((ToolDialog)getPanel()).getFillColorButton().setColor(this.useDefaults ? DrawingDefaults.getFillColor() : CaretDefaults.getFillColor());
			getPanel().getToolStickyBox().setSelected(this.useDefaults ? DrawingDefaults.isEnabled() : CaretDefaults.isDashed());
			commitFlag = this.useDefaults ? DrawingDefaults.getMode() : CaretDefaults.getMode();
		
			((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
			// A stroke with a non-zero intensity is shown as style 'C' with that intensity; any
			// other stroke is cut down to width 1 and shown as 'D' when it has a dash array, 'S'
			// when it has none.
			BasicStroke tLineStyle = this.useDefaults ? DrawingDefaults.getStroke() : CaretDefaults.getStroke();
			if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
				((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
			}else{
				tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
				((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
			}
			((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
		} else if (shapeType == SQUARE_TYPE) {
			// Square types, area highlight or not, get their combo from createStyles with true as
			// first argument, since that argument is shapeType == SQUARE_TYPE.
			if(this.rectangle){
				getPanel().getZoomSpinner().setValue(HighlightDefaults.getOpacity()); 
				((ToolDialog)getPanel()).getLineWidthSpinner().setValue(HighlightDefaults.getLineWidth());
				((ToolDialog)getPanel()).getStylePanel().setColor(HighlightDefaults.getColor());
				((ToolDialog)getPanel()).getFillColorButton().setColor(HighlightDefaults.getFillColor());
				getPanel().getToolStickyBox().setSelected(HighlightDefaults.isDashed());
				commitFlag = HighlightDefaults.getMode();
				
				((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
				// Square strokes have a third case: an ExtendedStroke with zero intensity and
				// rounded corners selects the null-stroke 'S' entry, which saveStrokeDefaults
				// turns back into a rounded ExtendedStroke and actionPerformed reports as
				// RoundedCorners.
				BasicStroke tLineStyle = HighlightDefaults.getStroke();
				if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
				} else if (tLineStyle instanceof ExtendedStroke && ((ExtendedStroke) tLineStyle).isRoundedCorners()){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(null, 'S'));
				} else{
					tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
				}
				((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
			} else {
				// With useDefaults the DrawingDefaults2 accessors (transparency, stroke scale,
				// stroke colour, blend mode) are used, otherwise EllipseDefaults;
				// saveStrokeDefaults and saveBorderOptions write through the matching setters.
				getPanel().getZoomSpinner().setValue(this.useDefaults ? DrawingDefaults2.getTransparency() : EllipseDefaults.getOpacity()); 
				((ToolDialog)getPanel()).getLineWidthSpinner().setValue(this.useDefaults ? DrawingDefaults2.getStrokeScale() :EllipseDefaults.getLineWidth());
				((ToolDialog)getPanel()).getStylePanel().setColor(this.useDefaults ? DrawingDefaults2.getStrokeColor() : EllipseDefaults.getColor());
				((ToolDialog)getPanel()).getFillColorButton().setColor(this.useDefaults ? DrawingDefaults2.getFillColor() : EllipseDefaults.getFillColor());
				getPanel().getToolStickyBox().setSelected(this.useDefaults ? DrawingDefaults2.isSupported() : EllipseDefaults.isDashed());
				// The check box is hidden in defaults mode; the same is done for every type after
				// the branches.
				getPanel().getToolStickyBox().setVisible(!this.useDefaults );
				commitFlag = this.useDefaults ? DrawingDefaults2.getBlendMode() : EllipseDefaults.getMode();
				
				((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
				BasicStroke tLineStyle = this.useDefaults ? DrawingDefaults2.getStroke() : EllipseDefaults.getStroke();
				if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
				} else if (tLineStyle instanceof ExtendedStroke && ((ExtendedStroke) tLineStyle).isRoundedCorners()){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(null, 'S'));
				} else{
					tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
				}
				((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
			}
		} else if (shapeType == CLOUD_TYPE) {
			// Clouds read DefaultStrokeStyle in defaults mode and LineDefaults2 otherwise; each
			// getter here has its setter in saveStrokeDefaults or saveBorderOptions.
			getPanel().getZoomSpinner().setValue(this.useDefaults ? DefaultStrokeStyle.getOpacity() : LineDefaults2.getTransparency());
			((ToolDialog)getPanel()).getLineWidthSpinner().setValue(this.useDefaults ? DefaultStrokeStyle.getScale() : LineDefaults2.getLineWidth());
			((ToolDialog)getPanel()).getStylePanel().setColor(this.useDefaults ? DefaultStrokeStyle.getBorderColor() : LineDefaults2.getStrokeColor());
			((ToolDialog)getPanel()).getFillColorButton().setColor(this.useDefaults ? DefaultStrokeStyle.getFillColor() : LineDefaults2.getFillColor());
			getPanel().getToolStickyBox().setSelected(this.useDefaults ? DefaultStrokeStyle.isEnabled() : LineDefaults2.isEnabled());
			commitFlag = this.useDefaults ? DefaultStrokeStyle.getDefaultMode() : LineDefaults2.getMode();
			
			((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
			BasicStroke tLineStyle = this.useDefaults ? DefaultStrokeStyle.getStroke() : LineDefaults2.getStroke();
			if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
				((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
			}else{
				tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
				((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
			}
			((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
			
		} else if (shapeType == POLYGON_TYPE) {
			// Dimension polygons read PolygonDefaults whether or not useDefaults is set.
			if (StringUtil.areEqual(this.intent, "PolygonDimension")) { //$NON-NLS-1$
				getPanel().getZoomSpinner().setValue(PolygonDefaults.getOpacity());
				((ToolDialog)getPanel()).getLineWidthSpinner().setValue(PolygonDefaults.getLineWidth());
				((ToolDialog)getPanel()).getStylePanel().setColor(PolygonDefaults.getColor());
				((ToolDialog)getPanel()).getFillColorButton().setColor(PolygonDefaults.getFillColor());
				getPanel().getToolStickyBox().setSelected(PolygonDefaults.isFilled());
				commitFlag = PolygonDefaults.getMode();
				
				((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
				BasicStroke tLineStyle = PolygonDefaults.getStroke();
				if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
				}else{
					tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
				}
				((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
			} else { //normal polygon
				// For the unqualified ShapeDefaults the opacity spinner is fed from getLineWidth
				// and the width spinner from getOpacity, and saveStrokeDefaults stores them
				// through setLineWidth and setOpacity the same way round, so values round-trip;
				// changing only one side would swap them. Its mode is kept through getLineCap and
				// setLineCap.
				getPanel().getZoomSpinner().setValue(this.useDefaults ? ShapeDefaults.getLineWidth() : com.solvalio.n.defaults.ShapeDefaults.getTransparency());
				((ToolDialog)getPanel()).getLineWidthSpinner().setValue(this.useDefaults ? ShapeDefaults.getOpacity():com.solvalio.n.defaults.ShapeDefaults.getLineWidth());
				((ToolDialog)getPanel()).getStylePanel().setColor(this.useDefaults ? ShapeDefaults.getStrokeColor():com.solvalio.n.defaults.ShapeDefaults.getStrokeColor());
				((ToolDialog)getPanel()).getFillColorButton().setColor(this.useDefaults ? ShapeDefaults.getFillColor() : com.solvalio.n.defaults.ShapeDefaults.getFillColor());
				getPanel().getToolStickyBox().setSelected(this.useDefaults ? ShapeDefaults.isAvailable() :com.solvalio.n.defaults.ShapeDefaults.isEnabled());
				commitFlag = this.useDefaults ? ShapeDefaults.getLineCap() : com.solvalio.n.defaults.ShapeDefaults.getMode();
				
				((ToolDialog)getPanel()).getStyleCombo().setEditable(true);
				BasicStroke tLineStyle = this.useDefaults ? ShapeDefaults.getStroke() : com.solvalio.n.defaults.ShapeDefaults.getStroke();
				if(tLineStyle instanceof ExtendedStroke && ((ExtendedStroke)tLineStyle).getIntensity() != 0){
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(((ExtendedStroke)tLineStyle).getIntensity(), 'C'));
				}else{
					tLineStyle = new BasicStroke(1.0f, tLineStyle.getEndCap(), tLineStyle.getLineJoin(), tLineStyle.getMiterLimit(), tLineStyle.getDashArray(), tLineStyle.getDashPhase());
					((ToolDialog)getPanel()).getStyleCombo().setSelectedItem(new StrokeStyle(tLineStyle, tLineStyle.getDashArray() == null ? 'S' : 'D'));
				}
				((ToolDialog)getPanel()).getStyleCombo().setEditable(false);
			}
		}

		// The stored mode selects one of three radios: MODE_DASH the popup radio, MODE_ON the
		// properties radio, any other value the nothing radio. saveBorderOptions maps them back to
		// MODE_DASH, MODE_ON and MODE_OFF, so an unknown stored value is saved as MODE_OFF.
		if (commitFlag == EllipseDefaults.MODE_DASH) {
			getPanel().getPopupRadio().setSelected(true);
		} else if (commitFlag == EllipseDefaults.MODE_ON) {
			getPanel().getPropertiesRadio().setSelected(true);
		} else {
			getPanel().getNothingRadio().setSelected(true);
		}
		// The properties radio is hidden in defaults mode; a stored MODE_ON still selects it there
		// and is saved back as MODE_ON.
		getPanel().getPropertiesRadio().setVisible(!this.useDefaults );

		// Listeners are attached only after all initial values are set, and the behaviour layout
		// is shown for every type.
		addListeners();
		getPanel().showBehaviorLayout();
		if (this.useDefaults){
			getPanel().getToolStickyBox().setVisible(false);
		}
		
		getPanel().pack();
		getPanel().setLocationRelativeTo(toDisplayFrom);
		getPanel().setVisible(true);

		// As in editAnnotation, this is the value actionPerformed stored before disposing the
		// panel.
		return result;
	}
	

	
	/**
	 * button clicked.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {		
		// ON OK
		if (e.getActionCommand() == "Ok") { //$NON-NLS-1$
			/*
			 * Verify if the transparency is too much 
			 */
			if (StringUtil.toFloat(getPanel().getZoomSpinner().getValue()) >= 95) {
				// A transparency of 95 or more, for example 97, asks for confirmation; any answer
				// but OK returns with the dialog still open and result untouched, so the user can
				// lower the value and press Ok again.
				if (MessageDialog2.showConfirmDialog(getPanel(), NoteLabels.translator.getString("transparencywarning"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) { //$NON-NLS-1$ 
					return;
				}
			}
			
			
			// The property edit runs only when an annotation is set; defaults are saved below
			// either way.
			if (getAnnotation() != null) {
				Map<String, Object> props = new HashMap<String, Object>();
				
				// collectChangedProperties fills the map first; a key put below with the same name
				// replaces its value.
				collectChangedProperties(props);
				
				// The selected StrokeStyle decides three properties: RoundedCorners is true for a
				// null stroke with a type other than 'C', BorderStyle is the type letter and
				// BEIntensity the size, each put only when it differs from the annotation.
				// Example: choosing the null-stroke 'S' entry on an annotation whose hasBorder is
				// false and icon char is 'D' adds RoundedCorners=true and BorderStyle='S'.
				StrokeStyle style = (StrokeStyle)((ToolDialog)getPanel()).getStyleCombo().getSelectedItem();
				/*
				 * Set the new border style only if it is changed.
				 */
				if((style.getType() != 'C' && style.getStroke() == null) != getAnnotation().hasBorder()){
					props.put("RoundedCorners", style.getType() != 'C' && style.getStroke() == null); //$NON-NLS-1$
				}
								
				if (getAnnotation().getIconChar() != style.getType())
					props.put("BorderStyle", style.getType()); //$NON-NLS-1$
				
				if (style.getSize() != getAnnotation().getIntensity())
					props.put("BEIntensity", style.getSize()); //$NON-NLS-1$
				
				// The new stroke takes the spinner width and, when the style has a stroke, its
				// caps, join, miter limit and dash; a null-stroke style gives a plain solid
				// BasicStroke of that width. Example: width 2.5 with dash {4,2} gives a 2.5f
				// stroke dashed {4,2}.
				float width = StringUtil.toFloat(((ToolDialog)getPanel()).getLineWidthSpinner().getValue());
				BasicStroke stroke;
				if (style.getStroke() == null)
					stroke = new BasicStroke(width);
				else
					stroke = new BasicStroke(width, style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase());
								
				// The cast requires the annotation to implement Measurable; Stroke is put only
				// when the new stroke differs from the current one.
				if(! StringUtil.areEqual(((Measurable)getAnnotation()).getStroke(), stroke))
					props.put("Stroke", stroke); //$NON-NLS-1$
				
				// The outer colour is put only when it changed and isNoRotate is false, so with
				// isNoRotate true a new colour in the style panel is not written.
				if (!StringUtil.colorsEqual(((ToolDialog)getPanel()).getStylePanel().getColor(), getAnnotation().getColor()) && !getAnnotation().isNoRotate())
					props.put("OuterColor", ((ToolDialog)getPanel()).getStylePanel().getColor()); //$NON-NLS-1$
				
				if (!StringUtil.colorsEqual(((ToolDialog)getPanel()).getFillColorButton().getColor(), getAnnotation().getInteriorColor()))
					props.put("InnerColor", ((ToolDialog)getPanel()).getFillColorButton().getColor()); //$NON-NLS-1$
				
				// Contents come from the comment area only when it is enabled and editable, its
				// text differs from getIconName, and not both are empty; dimension polygons have
				// the area disabled and take the next branch instead.
				if (getPanel().getCommentArea().isEnabled() && getPanel().getCommentArea().isEditable() && !StringUtil.areEqual(getAnnotation().getIconName(), getPanel().getCommentArea().getText()) && (!StringUtil.isEmpty((Object) getAnnotation().getIconName()) || !StringUtil.isEmpty((Object) getPanel().getCommentArea().getText()))) {
					props.put("Contens", getPanel().getCommentArea().getText()); //$NON-NLS-1$
				}
				
				// The hidden note field is made visible only for dimension polygons in
				// editAnnotation, which is what makes the PolygonAnnotation casts hold. When the
				// note text changed, contents become the note, a newline and the comment text; an
				// empty note gives just the comment. Example: note 12 m and comment wall give 12
				// m, a newline, then wall.
				if (getPanel().getHiddenNoteField().isVisible() && !StringUtil.areEqual(getPanel().getHiddenNoteField().getText(), ((PolygonAnnotation)getAnnotation()).getLeadingText()) 
					&& (!StringUtil.isEmpty((Object) ((PolygonAnnotation)getAnnotation()).getLeadingText()) || !StringUtil.isEmpty((Object) getPanel().getHiddenNoteField().getText())))
				{
					props.put("Contens", (StringUtil.isEmpty((Object) getPanel().getHiddenNoteField().getText()) ? "" : getPanel().getHiddenNoteField().getText() + "\n") + getPanel().getCommentArea().getText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				// Items are compared by identity with the inherited noLayerLabel and
				// noChangeLabel: the first stores a null LayerVisibility, the second adds nothing,
				// and a Layer gets a LayerVisibilityChange; any other item adds nothing.
				Object sel = getPanel().getLayerComboBox().getSelectedItem();
				if(sel == noLayerLabel) {
					props.put("LayerVisibility", null); //$NON-NLS-1$
				} else if(sel != noChangeLabel && sel instanceof Layer) {
					Layer layer = (Layer)sel;
					props.put("LayerVisibility", new LayerVisibilityChange(layer)); //$NON-NLS-1$
				}
				
				// An empty map means nothing changed, and then no edit is created. The edit is
				// registered with the undo manager only when the document is a NotesViewer and
				// applyToDocument is set.
				if (props.size() != 0) {
					AnnotationPropertyEdit edit = new AnnotationPropertyEdit(getAnnotation(), getDocument(), modeFlag, applyToDocument, props);
					edit.undo();
					if (getDocument() instanceof NotesViewer && applyToDocument)
						((NotesViewer)getDocument()).getUndoManager().addEdit(edit);
				}
			}
			
			// Save defaults....
			if (getPanel().getSaveAsDefaultBox().isSelected() || !getPanel().getSaveAsDefaultBox().isVisible()){
				// Defaults are saved when the save-as-default box is ticked or hidden, so a dialog
				// that hides the box always saves them.
				saveStrokeDefaults();
			}
			// The check box and mode radios are saved only in behaviour mode.
			if (getPanel().isBehaviorMode()){			
				saveBorderOptions();
			}			
			// JOptionPane.OK_OPTION is 0, the value callers read as Ok.
			result = JOptionPane.OK_OPTION;
			getPanel().dispose();
		} else if (e.getActionCommand() == "Cancel") { //$NON-NLS-1$
			// Both action commands are compared with ==, so they must be the same String objects
			// as the literals, which holds when the commands are set from equal compile-time
			// constants; Cancel resets result to -1 even after an earlier Ok on this instance.
			result = -1;
			getPanel().dispose();
		}
	}
	/**
	 * Saves the stroke defaults based on the current annotation type.
	 */
	private void saveStrokeDefaults(){
		// Writes the controls into the same defaults class that initDialog reads for the current
		// shapeType, rectangle, intent and useDefaults. The spinner percentage is stored as int
		// and the width as double, and each stroke is built from the width just read back from
		// that class, so stroke and line width agree. Example: width 2.5 saves a line width of 2.5
		// and a stroke of width 2.5f.
		StrokeStyle style = (StrokeStyle)((ToolDialog)getPanel()).getStyleCombo().getSelectedItem();
		if (shapeType == CIRCLE_TYPE){
			if (useDefaults){
				DrawingDefaults.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				DrawingDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				DrawingDefaults.setLineColor(getPanel().getStylePanel().getColor());
				DrawingDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				// A null-stroke 'C' style becomes an ExtendedStroke with the style's size as
				// intensity; any other style copies the caps, join, miter limit and dash of its
				// stroke.
				if(style.getStroke() == null && style.getType() == 'C'){
					DrawingDefaults.setStroke(new ExtendedStroke((float)DrawingDefaults.getLineWidth(), style.getSize()));
				}else{
					DrawingDefaults.setStroke(new BasicStroke((float)DrawingDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			} else{
				CaretDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				CaretDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				CaretDefaults.setColor(getPanel().getStylePanel().getColor());
				CaretDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				if(style.getStroke() == null && style.getType() == 'C'){
					CaretDefaults.setStroke(new ExtendedStroke((float)CaretDefaults.getLineWidth(), style.getSize()));
				}else{
					CaretDefaults.setStroke(new BasicStroke((float)CaretDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			}
		} else if (shapeType == SQUARE_TYPE){
			if (rectangle){
				HighlightDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				HighlightDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				HighlightDefaults.setColor(getPanel().getStylePanel().getColor());
				HighlightDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				// Square types handle null strokes in two ways: 'C' gives an ExtendedStroke with
				// the size as intensity, any other type an ExtendedStroke with intensity 0.0 and
				// rounded corners, which initDialog maps back to the null-stroke 'S' entry.
				if(style.getStroke() == null){
					if(style.getType() == 'C'){
						HighlightDefaults.setStroke(new ExtendedStroke((float)HighlightDefaults.getLineWidth(), style.getSize()));
					} else {
						ExtendedStroke stroke = new ExtendedStroke((float)HighlightDefaults.getLineWidth(), 0.0);
						stroke.setRoundedCorners(true);
						HighlightDefaults.setStroke(stroke);
					}
				}else{
					HighlightDefaults.setStroke(new BasicStroke((float)HighlightDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			} else {
				// DrawingDefaults2 keeps the width under its stroke scale accessors, and the
				// stroke width is read back from getStrokeScale.
				if (useDefaults){
					DrawingDefaults2.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
					DrawingDefaults2.setStrokeScale(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
					DrawingDefaults2.setStrokeColor(getPanel().getStylePanel().getColor());
					DrawingDefaults2.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
					if(style.getStroke() == null){
						if(style.getType() == 'C'){
							DrawingDefaults2.setStroke(new ExtendedStroke((float)DrawingDefaults2.getStrokeScale(), style.getSize()));
						} else {
							ExtendedStroke stroke = new ExtendedStroke((float)DrawingDefaults2.getStrokeScale(), 0.0);
							stroke.setRoundedCorners(true);
							DrawingDefaults2.setStroke(stroke);
						}
					}else{
						DrawingDefaults2.setStroke(new BasicStroke((float)DrawingDefaults2.getStrokeScale(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
					}
				} else{
					EllipseDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
					EllipseDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
					EllipseDefaults.setColor(getPanel().getStylePanel().getColor());
					EllipseDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
					if(style.getStroke() == null){
						if(style.getType() == 'C'){
							EllipseDefaults.setStroke(new ExtendedStroke((float)EllipseDefaults.getLineWidth(), style.getSize()));
						} else {
							ExtendedStroke stroke = new ExtendedStroke((float)EllipseDefaults.getLineWidth(), 0.0);
							stroke.setRoundedCorners(true);
							EllipseDefaults.setStroke(stroke);
						}
					}else{
						EllipseDefaults.setStroke(new BasicStroke((float)EllipseDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
					}
				}
			}
		} else if (shapeType == CLOUD_TYPE){
			if (useDefaults){
				DefaultStrokeStyle.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				DefaultStrokeStyle.setScale(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				DefaultStrokeStyle.setBorderColor(getPanel().getStylePanel().getColor());
				DefaultStrokeStyle.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				if(style.getStroke() == null && style.getType() == 'C'){
					DefaultStrokeStyle.setStroke(new ExtendedStroke((float)DefaultStrokeStyle.getScale(), style.getSize()));
				}else{
					DefaultStrokeStyle.setStroke(new BasicStroke((float)DefaultStrokeStyle.getScale(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			} else {
				LineDefaults2.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				LineDefaults2.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				LineDefaults2.setStrokeColor(getPanel().getStylePanel().getColor());
				LineDefaults2.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				if(style.getStroke() == null && style.getType() == 'C'){
					LineDefaults2.setStroke(new ExtendedStroke((float)LineDefaults2.getLineWidth(), style.getSize()));
				}else{
					LineDefaults2.setStroke(new BasicStroke((float)LineDefaults2.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			}
		} else if (shapeType == POLYGON_TYPE){
			// Dimension polygons write PolygonDefaults whatever useDefaults is, as initDialog
			// reads them.
			if (StringUtil.areEqual(intent, "PolygonDimension")){ //$NON-NLS-1$
				PolygonDefaults.setOpacity(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
				PolygonDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
				PolygonDefaults.setColor(getPanel().getStylePanel().getColor());
				PolygonDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
				if(style.getStroke() == null && style.getType() == 'C'){
					PolygonDefaults.setStroke(new ExtendedStroke((float)PolygonDefaults.getLineWidth(), style.getSize()));
				}else{
					PolygonDefaults.setStroke(new BasicStroke((float)PolygonDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
				}
			} else {
				// The opacity spinner goes to setLineWidth and the width spinner to setOpacity,
				// and the stroke width is read from getOpacity, mirroring how initDialog loads
				// this class.
				if (useDefaults){
					ShapeDefaults.setLineWidth(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
					ShapeDefaults.setOpacity(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
					ShapeDefaults.setStrokeColor(getPanel().getStylePanel().getColor());
					ShapeDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
					if(style.getStroke() == null && style.getType() == 'C'){
						ShapeDefaults.setStroke(new ExtendedStroke((float)ShapeDefaults.getOpacity(), style.getSize()));
					}else{
						ShapeDefaults.setStroke(new BasicStroke((float)ShapeDefaults.getOpacity(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
					}
				} else{
					com.solvalio.n.defaults.ShapeDefaults.setTransparency(StringUtil.toInt(getPanel().getZoomSpinner().getValue()));
					com.solvalio.n.defaults.ShapeDefaults.setLineWidth(StringUtil.toDouble(((ToolDialog)getPanel()).getLineWidthSpinner().getValue()));
					com.solvalio.n.defaults.ShapeDefaults.setStrokeColor(getPanel().getStylePanel().getColor());
					com.solvalio.n.defaults.ShapeDefaults.setFillColor(((ToolDialog)getPanel()).getFillColorButton().getColor());
					if(style.getStroke() == null && style.getType() == 'C'){
						com.solvalio.n.defaults.ShapeDefaults.setStroke(new ExtendedStroke((float)com.solvalio.n.defaults.ShapeDefaults.getLineWidth(), style.getSize()));
					}else{
						com.solvalio.n.defaults.ShapeDefaults.setStroke(new BasicStroke((float)com.solvalio.n.defaults.ShapeDefaults.getLineWidth(), style.getStroke().getEndCap(), style.getStroke().getLineJoin(), style.getStroke().getMiterLimit(), style.getStroke().getDashArray(), style.getStroke().getDashPhase()));
					}
				}
			}
		}
	}
	
	/**
	 * Saves the option check box state and the selected mode in the defaults
	 * of the current shape type.
	 */
	private void saveBorderOptions(){
		int commitFlag;
		// The three radios map to MODE_OFF, MODE_ON and MODE_DASH; if neither of the first two is
		// selected, MODE_DASH applies. The EllipseDefaults constants serve every shape type.
		if (getPanel().getNothingRadio().isSelected()) {
			commitFlag = EllipseDefaults.MODE_OFF;
		} else if (getPanel().getPropertiesRadio().isSelected()) {
			commitFlag = EllipseDefaults.MODE_ON;
		} else {
			commitFlag = EllipseDefaults.MODE_DASH;
		}
		// Each branch stores the check box and the mode in the class initDialog reads them from
		// for the same flags, so the next dialog of that type starts with them.
		if (shapeType == CIRCLE_TYPE){
			if (useDefaults){
				DrawingDefaults.setEnabled(getPanel().getToolStickyBox().isSelected());
				DrawingDefaults.setMode(commitFlag);
			} else{
				CaretDefaults.setDashed(getPanel().getToolStickyBox().isSelected());
				CaretDefaults.setMode(commitFlag);
			}
		} else if (shapeType == SQUARE_TYPE){
			if (rectangle){
				HighlightDefaults.setDashed(getPanel().getToolStickyBox().isSelected());
				HighlightDefaults.setMode(commitFlag);
			} else {
				if (useDefaults){
					DrawingDefaults2.setSupported(getPanel().getToolStickyBox().isSelected());
					DrawingDefaults2.setBlendMode(commitFlag);
				} else{
					EllipseDefaults.setDashed(getPanel().getToolStickyBox().isSelected());
					EllipseDefaults.setMode(commitFlag);
				}
			}
		} else if (shapeType == CLOUD_TYPE){
			if (useDefaults){
				DefaultStrokeStyle.setEnabled(getPanel().getToolStickyBox().isSelected());
				DefaultStrokeStyle.setDefaultMode(commitFlag);
			} else {
				LineDefaults2.setEnabled(getPanel().getToolStickyBox().isSelected());
				LineDefaults2.setMode(commitFlag);
			}
		} else if (shapeType == POLYGON_TYPE){
			if (StringUtil.areEqual(intent, "PolygonDimension")){ //$NON-NLS-1$
				PolygonDefaults.setFilled(getPanel().getToolStickyBox().isSelected());
				PolygonDefaults.setMode(commitFlag);
			} else {
				// The unqualified ShapeDefaults keeps the mode through setLineCap, read back in
				// initDialog with getLineCap.
				if (useDefaults){
					ShapeDefaults.setDashed(getPanel().getToolStickyBox().isSelected());
					ShapeDefaults.setLineCap(commitFlag);
				} else{
					com.solvalio.n.defaults.ShapeDefaults.setEnabled(getPanel().getToolStickyBox().isSelected());
					com.solvalio.n.defaults.ShapeDefaults.setMode(commitFlag);
				}
			}
		}
	}

	

	
	/**
	 * Extends the inherited enabling of controls to the line width spinner, style panel, fill
	 * colour button and style combo, so they follow the rest of the dialog.
	 */
	@Override
	public void setControlsEnabled(boolean b) {
		super.setControlsEnabled(b);
		((ToolDialog)getPanel()).getLineWidthSpinner().setEnabled(b);
		((ToolDialog)getPanel()).getStylePanel().setEnabled(b);
		((ToolDialog)getPanel()).getFillColorButton().setEnabled(b);
		((ToolDialog)getPanel()).getStyleCombo().setEnabled(b);
	}

}

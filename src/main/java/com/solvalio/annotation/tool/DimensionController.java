package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.PolylineAnnotationWidget;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.NumberFormatEntry;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.util.LicenseValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The viewer's measurement sink: shows what the measuring tools report in a MeasureDialog,
 * formatted with the scale and precision held in UnitsDefaults, and gives the measured
 * annotations that scale. NotesViewer stores it as the client property
 * AnnotationCapable.CONTROLLER_NAME.
 */
public class DimensionController implements MeasureResultSink, ActionListener {

	/** Points in one of each unit of unitLabels, in the same order. */
	private static final double[] POINTS_PER_UNIT = { 1, 72, 72, 72 / 25.4, 72 / 2.54, 864, 864, 2592, 72 / 0.0254, 72 / 0.0000254, 72 * 63360 };
	/** Index of feet and inches in unitLabels: lengths are written in feet, then inches. */
	private static final int FEET_INCHES = 5, FEET = 6;
	/** Drawn lengths are in the page units, the first five of unitLabels. */
	private static final int PAGE_UNITS = 5;
	/**
	 * The precision choices; the one picked is stored as UnitsDefaults' points factor, and formats
	 * turns it into the D denominator: "0.001" gives 1000, thousandths.
	 */
	private static final String[] PRECISIONS = { "1", "0.1", "0.01", "0.001", "0.0001", "0.00001" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private final NotesViewer viewer;
	private MeasureDialog dialog;
	private OverlayPanel overlay;
	private CalibrateCallback tool;
	private AbstractLineAnnotation annotation;
	/**
	 * End points of the last measured segment; setLength reads them for the deltas and the angle.
	 */
	private double x1, y1, x2, y2;
	/** Set while the dialog's fields are filled from UnitsDefaults, so their listeners store nothing. */
	private boolean filling;

	public DimensionController(NotesViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void attach(NotesViewer viewer, OverlayPanel overlay, CalibrateCallback tool, String type) {
		// Kept for calibrate, which needs both the overlay and the measuring tool.
		this.overlay = overlay;
		this.tool = tool;
		clearResults();
		setDisplayed(true);
		// After setDisplayed(true), which creates the dialog if needed, so the title and the
		// perimeter and area rows can be set.
		setType(type);
		// Mirrors the tool view's setting: native dialog for line and polyline views, filled
		// preference for polygon views, unchecked for any other tool. setSelected fires no action
		// event, so displayOnAnnotation is not called back.
		if (dialog != null)
			dialog.getDisplayMeasurementCheckBox().setSelected(tool.getTool() instanceof LineAnnotationWidget ? ((LineAnnotationWidget) tool.getTool()).isNativeDialog()
					: tool.getTool() instanceof PolylineAnnotationWidget ? ((PolylineAnnotationWidget) tool.getTool()).isNativeDialog()
							: tool.getTool() instanceof PolygonAnnotationView && ((PolygonAnnotationView) tool.getTool()).isFilledPreference());
	}

	@Override
	public boolean isActive() {
		return isDisplayed();
	}

	@Override
	public boolean isDisplayed() {
		return dialog != null && dialog.isVisible();
	}

	@Override
	public void setDisplayed(boolean displayed) {
		// The dialog is created only when first shown; hiding keeps it for reuse.
		if (displayed && dialog == null)
			createDialog();
		if (dialog != null && dialog.isVisible() != displayed) {
			// Refilled on every show, since UnitsDefaults may have changed while the dialog was
			// hidden.
			if (displayed)
				fillScale();
			dialog.setVisible(displayed);
		}
	}

	@Override
	public void startMeasure(AbstractLineAnnotation annotation) {
		setAnnotation(annotation);
	}

	@Override
	public void stopMeasuring() {
		// Without an annotation, storeScale no longer rescales anything.
		annotation = null;
	}

	/**
	 * Gives the annotation the scale in force: its ratio text and the number formats of its X (and,
	 * with a separate vertical scale, Y) axis, distance and area.
	 */
	@Override
	public void setAnnotation(AbstractLineAnnotation annotation) {
		this.annotation = annotation;
		// The annotation must not be null.
		annotation.setRatio(getRatio());
		annotation.setXMeasures(formats(UnitsDefaults.getCentimetersLabel(), xFactor(), false));
		// Y measures only with a separate vertical scale; otherwise an empty list.
		annotation.setYMeasures(UnitsDefaults.isUnitsOverridden() ? formats(UnitsDefaults.getPicasLabel(),
				factor(UnitsDefaults.getPointsLabel(), UnitsDefaults.getPicasFactor(), UnitsDefaults.getDefaultFactor()), false)
				: new Vector<NumberFormatEntry>());
		annotation.setDistanceMeasures(formats(UnitsDefaults.getCentimetersLabel(), 1, false));
		annotation.setAngleMeasures(formats(UnitsDefaults.getCentimetersLabel(), 1, true));
	}

	@Override
	public void setType(String type) {
		if (dialog == null)
			return;
		dialog.setTitle(Messages.translator.translate(type));
		// Only "Perimeter" shows the perimeter row and only "Area" the area row; other types hide
		// both.
		dialog.getPerimeterLabel().setVisible("Perimeter".equals(type)); //$NON-NLS-1$
		dialog.getPerimeterValue().setVisible("Perimeter".equals(type)); //$NON-NLS-1$
		dialog.getAreaLabel().setVisible("Area".equals(type)); //$NON-NLS-1$
		dialog.getAreaValue().setVisible("Area".equals(type)); //$NON-NLS-1$
		// Resizes the dialog to the rows now visible.
		dialog.pack();
	}

	@Override
	public void setValue(String value) {
		if (dialog != null)
			dialog.getScaleValue().setText(value == null ? "" : value); //$NON-NLS-1$
	}

	@Override
	public void setCoordinates(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public void setLength(double length) {
		if (dialog == null)
			return;
		Vector<NumberFormatEntry> d = formats(UnitsDefaults.getCentimetersLabel(), 1, false);
		// One format list serves the distance and both deltas.
		dialog.getDistanceValue().setText(AbstractLineAnnotation.formatMeasureText(length, d));
		// the end points come scaled or in page units; either way the deltas take the scale of the
		// length, so they are in its units
		double drawn = Point2D.distance(x1, y1, x2, y2);
		// A zero drawn length gives k = 0, so the deltas read 0 instead of NaN. Example: ends (0,
		// 0) and (30, 40) give drawn 50; length 100 gives k = 2, deltas 60 and 80.
		double k = drawn == 0 ? 0 : length / drawn;
		dialog.getDeltaXValue().setText(AbstractLineAnnotation.formatMeasureText(Math.abs(x2 - x1) * k, d));
		dialog.getDeltaYValue().setText(AbstractLineAnnotation.formatMeasureText(Math.abs(y2 - y1) * k, d));
		// page y grows downward, the angle is counted counterclockwise from the x axis
		double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
		// atan2 yields -180 to 180 degrees; negatives move up by 360: from (0, 0) to (10, 10) is
		// -45, shown as 315.
		dialog.getAngleValue().setText(new DecimalFormat("0.#").format(angle < 0 ? angle + 360 : angle) + "\u00b0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setTotal(double total) {
		if (dialog != null)
			dialog.getPerimeterValue().setText(AbstractLineAnnotation.formatMeasureText(total, formats(UnitsDefaults.getCentimetersLabel(), 1, false)));
	}

	@Override
	public void setArea(double area) {
		if (dialog != null)
			dialog.getAreaValue().setText(AbstractLineAnnotation.formatMeasureText(area, formats(UnitsDefaults.getCentimetersLabel(), 1, true)));
	}

	/**
	 * A drawn length of pageLength page units stands for realLength in units: the horizontal scale
	 * (or, with imperial false, the vertical one) becomes the drawn length in the drawn units equal
	 * to realLength units.
	 */
	@Override
	public void applyCalibration(double realLength, String units, double pageLength, boolean imperial) {
		// Example: a 144-point line with drawn units "in", realLength 10 and units "m" sets the
		// horizontal scale to "2 in = 10 m". The drawn units label is kept; only the real units
		// label changes.
		String drawnUnits = imperial ? UnitsDefaults.getInchesLabel() : UnitsDefaults.getPointsLabel();
		// A drawn units label not in unitLabels gives -1 and falls back to points.
		String drawn = format(pageLength / POINTS_PER_UNIT[Math.max(0, unitLabels().indexOf(drawnUnits))]);
		if (imperial) {
			UnitsDefaults.setInchesFactor(drawn);
			UnitsDefaults.setCentimetersFactor(format(realLength));
			UnitsDefaults.setCentimetersLabel(units);
		} else {
			UnitsDefaults.setPicasFactor(drawn);
			UnitsDefaults.setDefaultFactor(format(realLength));
			UnitsDefaults.setPicasLabel(units);
		}
		// Without a dialog the scale is only stored; setDisplayed fills it in when shown.
		if (dialog != null)
			fillScale();
	}

	@Override
	public boolean hasZeroLength() {
		// A zero factor makes the scale unusable; the vertical pair counts only with a separate
		// vertical scale.
		return StringUtil.toDouble(UnitsDefaults.getInchesFactor()) == 0 || StringUtil.toDouble(UnitsDefaults.getCentimetersFactor()) == 0
				|| (UnitsDefaults.isUnitsOverridden() && (StringUtil.toDouble(UnitsDefaults.getPicasFactor()) == 0
						|| StringUtil.toDouble(UnitsDefaults.getDefaultFactor()) == 0));
	}

	@Override
	public void clear() {
		if (dialog == null)
			return;
		// A single space, not an empty text, so the labels keep the height of a text line when the
		// dialog is packed.
		for (JLabel label : new JLabel[] { dialog.getDistanceValue(), dialog.getAngleValue(), dialog.getDeltaXValue(), dialog.getDeltaYValue() })
			label.setText(" "); //$NON-NLS-1$
	}

	@Override
	public void clearResults() {
		clear();
		if (dialog != null) {
			dialog.getPerimeterValue().setText(" "); //$NON-NLS-1$
			dialog.getAreaValue().setText(" "); //$NON-NLS-1$
		}
	}

	@Override
	public void reset() {
		clearResults();
		setValue(getRatio());
	}

	/**
	 * The scale as a ratio text, such as "1 in = 1 in".
	 */
	private String getRatio() {
		return UnitsDefaults.getInchesFactor() + " " + UnitsDefaults.getInchesLabel() + " = " + UnitsDefaults.getCentimetersFactor() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ UnitsDefaults.getCentimetersLabel();
	}

	/** The horizontal scale: real units per point. */
	private static double xFactor() {
		// Example: "1 in = 10 m" gives 10 / 1 / 72, about 0.1389 m per point.
		return factor(UnitsDefaults.getInchesLabel(), UnitsDefaults.getInchesFactor(), UnitsDefaults.getCentimetersFactor());
	}

	/** Real units per point of a scale where drawn drawnUnits stand for real units. */
	private static double factor(String drawnUnits, String drawn, String real) {
		double d = StringUtil.toDouble(drawn);
		// A zero drawn length gives 0 instead of dividing by zero; an unknown label falls back to
		// points.
		return d == 0 ? 0 : StringUtil.toDouble(real) / d / POINTS_PER_UNIT[Math.max(0, unitLabels().indexOf(drawnUnits))];
	}

	/**
	 * The number formats of a length (or, with area, of an area) in units at the precision in force.
	 * Feet and inches are written as whole feet, then inches.
	 */
	private static Vector<NumberFormatEntry> formats(String units, double factor, boolean area) {
		// The precision is stored as a step; its inverse is the D denominator: "0.01" gives 100.
		int places = (int) Math.round(1 / StringUtil.toDouble(UnitsDefaults.getPointsFactor(), 0.01));
		Vector<NumberFormatEntry> formats = new Vector<NumberFormatEntry>();
		// Found by position, so the order of unitLabels must match FEET_INCHES and FEET.
		boolean feetInches = unitLabels().indexOf(units) == FEET_INCHES;
		String unit = feetInches ? unitLabels().get(FEET) : units;
		// Areas get one format with "sq " before the unit; feet and inches areas are in square
		// feet.
		if (area)
			formats.add(format("sq " + unit, factor, places)); //$NON-NLS-1$
		else if (feetInches) {
			// Whole feet (D = 1); the next entry turns the rest of a foot into inches with C = 12.
			formats.add(format(unit, factor, 1));
			formats.add(format(Messages.translator.getString("InchesAbbrev"), 12, places)); //$NON-NLS-1$
		} else
			formats.add(format(unit, factor, places));
		return formats;
	}

	/**
	 * A PDF number format: U the label, C the factor from the previous unit, D the precision
	 * denominator.
	 */
	private static NumberFormatEntry format(String unit, double factor, int places) {
		PdfDictionary dict = new PdfDictionary();
		dict.putEntry("U", new PdfString(unit)); //$NON-NLS-1$
		dict.putEntry("C", new PdfNumber(factor)); //$NON-NLS-1$
		dict.putEntry("D", new PdfNumber(places)); //$NON-NLS-1$
		// the label follows the number after a space, as a number format without PS has it
		dict.putEntry("PS", new PdfString(" ")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return new NumberFormatEntry(dict);
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	private static String format(double value) {
		// Up to five decimals with a dot in every locale, trailing zeros dropped: 2.0 gives "2",
		// 1/3 gives "0.33333".
		return new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US)).format(value); //$NON-NLS-1$
	}

	/** The units of the calibration dialog, in the same order. */
	private static Vector<String> unitLabels() {
		// Built fresh from the translations on every call; the order must match POINTS_PER_UNIT,
		// FEET_INCHES, FEET and PAGE_UNITS.
		return new Vector<String>(Arrays.asList(Messages.translator.getString("PointsAbbrev"), Messages.translator.getString("InchesAbbrev"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.translator.getString("InchesAbbrev") + "\"", Messages.translator.getString("MillimetersAbbrev"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.translator.getString("CentimetersAbbrev"), //$NON-NLS-1$
				NoteLabels.translator.getString("FeetAbbrev") + "' " + Messages.translator.getString("InchesAbbrev") + "\"", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				NoteLabels.translator.getString("FeetAbbrev"), NoteLabels.translator.getString("YardsAbbrev"), //$NON-NLS-1$ //$NON-NLS-2$
				NoteLabels.translator.getString("MetersAbbrev"), NoteLabels.translator.getString("KilometersAbbrev"), //$NON-NLS-1$ //$NON-NLS-2$
				NoteLabels.translator.getString("MilesAbbrev"))); //$NON-NLS-1$
	}

	private void createDialog() {
		dialog = MeasureDialog.createFor(viewer);
		Vector<String> units = unitLabels();
		// Drawn units offer only the page units; real units offer the full list.
		for (JComboBox combo : new JComboBox[] { dialog.getDrawnUnits(), dialog.getVerticalDrawnUnits() })
			combo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(units.subList(0, PAGE_UNITS))));
		for (JComboBox combo : new JComboBox[] { dialog.getRealUnits(), dialog.getVerticalRealUnits() })
			combo.setModel(new DefaultComboBoxModel<String>(units));
		dialog.getPrecisionCombo().setModel(new DefaultComboBoxModel<String>(PRECISIONS));
		for (JComboBox combo : new JComboBox[] { dialog.getDrawnUnits(), dialog.getVerticalDrawnUnits(), dialog.getRealUnits(),
				dialog.getVerticalRealUnits(), dialog.getPrecisionCombo() })
			combo.addActionListener(this);
		for (javax.swing.JFormattedTextField field : new javax.swing.JFormattedTextField[] { dialog.getDrawnField(), dialog.getRealField(),
				dialog.getVerticalDrawnField(), dialog.getVerticalRealField() })
			field.addPropertyChangeListener("value", e -> storeScale()); //$NON-NLS-1$
		dialog.getCalibrateXButton().addActionListener(this);
		dialog.getCalibrateYButton().addActionListener(this);
		dialog.getSeparateScaleCheckBox().addActionListener(this);
		dialog.getSnapToContentCheckBox().addActionListener(this);
		dialog.getShiftKeyCheckBox().addActionListener(this);
		dialog.getDisplayMeasurementCheckBox().addActionListener(this);
		// The listeners are already attached; filling keeps them from storing while the fields are
		// set.
		fillScale();
	}

	/**
	 * Shows the scale, precision and options held in UnitsDefaults in the dialog.
	 */
	private void fillScale() {
		// Stays set to the end, so listeners fired by the setters below store nothing back.
		filling = true;
		dialog.getDrawnField().setValue(StringUtil.toDouble(UnitsDefaults.getInchesFactor()));
		dialog.getDrawnUnits().setSelectedItem(UnitsDefaults.getInchesLabel());
		dialog.getRealField().setValue(StringUtil.toDouble(UnitsDefaults.getCentimetersFactor()));
		dialog.getRealUnits().setSelectedItem(UnitsDefaults.getCentimetersLabel());
		dialog.getVerticalDrawnField().setValue(StringUtil.toDouble(UnitsDefaults.getPicasFactor()));
		dialog.getVerticalDrawnUnits().setSelectedItem(UnitsDefaults.getPointsLabel());
		dialog.getVerticalRealField().setValue(StringUtil.toDouble(UnitsDefaults.getDefaultFactor()));
		dialog.getVerticalRealUnits().setSelectedItem(UnitsDefaults.getPicasLabel());
		// A non-editable combo ignores a value not in its list, so a stored precision or label
		// matching none keeps the current selection.
		dialog.getPrecisionCombo().setSelectedItem(UnitsDefaults.getPointsFactor());
		dialog.getSeparateScaleCheckBox().setSelected(UnitsDefaults.isUnitsOverridden());
		dialog.getSnapToContentCheckBox().setSelected(UnitsDefaults.isShowUnits());
		dialog.getShiftKeyCheckBox().setSelected(UnitsDefaults.isLabelVisible());
		showVerticalScale(UnitsDefaults.isUnitsOverridden());
		setValue(getRatio());
		filling = false;
	}

	private void showVerticalScale(boolean visible) {
		dialog.getVerticalDrawnField().setVisible(visible);
		dialog.getVerticalDrawnUnits().setVisible(visible);
		dialog.getVerticalEqualsLabel().setVisible(visible);
		dialog.getVerticalRealField().setVisible(visible);
		dialog.getVerticalRealUnits().setVisible(visible);
		dialog.getCalibrateYButton().setVisible(visible);
		dialog.pack();
	}

	/**
	 * Stores the scale and precision of the dialog in UnitsDefaults; the annotation being measured
	 * takes the new scale.
	 */
	private void storeScale() {
		if (filling)
			return;
		// All nine values are stored together; numbers pass through format, so they keep at most
		// five decimals.
		UnitsDefaults.setInchesFactor(format(StringUtil.toDouble(dialog.getDrawnField().getValue())));
		UnitsDefaults.setInchesLabel(StringUtil.asString(dialog.getDrawnUnits().getSelectedItem()));
		UnitsDefaults.setCentimetersFactor(format(StringUtil.toDouble(dialog.getRealField().getValue())));
		UnitsDefaults.setCentimetersLabel(StringUtil.asString(dialog.getRealUnits().getSelectedItem()));
		UnitsDefaults.setPicasFactor(format(StringUtil.toDouble(dialog.getVerticalDrawnField().getValue())));
		UnitsDefaults.setPointsLabel(StringUtil.asString(dialog.getVerticalDrawnUnits().getSelectedItem()));
		UnitsDefaults.setDefaultFactor(format(StringUtil.toDouble(dialog.getVerticalRealField().getValue())));
		UnitsDefaults.setPicasLabel(StringUtil.asString(dialog.getVerticalRealUnits().getSelectedItem()));
		UnitsDefaults.setPointsFactor(StringUtil.asString(dialog.getPrecisionCombo().getSelectedItem()));
		setValue(getRatio());
		// The annotation is rescaled only while no factor is zero.
		if (annotation != null && !hasZeroLength())
			setAnnotation(annotation);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Combo selections made by fillScale fire action events; they are ignored here.
		if (filling)
			return;
		if (e.getSource() == dialog.getCalibrateXButton() || e.getSource() == dialog.getCalibrateYButton())
			calibrate(e.getSource() == dialog.getCalibrateXButton());
		else if (e.getSource() == dialog.getSeparateScaleCheckBox()) {
			UnitsDefaults.setUnitsOverridden(dialog.getSeparateScaleCheckBox().isSelected());
			showVerticalScale(UnitsDefaults.isUnitsOverridden());
		} else if (e.getSource() == dialog.getSnapToContentCheckBox())
			UnitsDefaults.setShowUnits(dialog.getSnapToContentCheckBox().isSelected());
		else if (e.getSource() == dialog.getShiftKeyCheckBox())
			UnitsDefaults.setLabelVisible(dialog.getShiftKeyCheckBox().isSelected());
		else if (e.getSource() == dialog.getDisplayMeasurementCheckBox())
			displayOnAnnotation(dialog.getDisplayMeasurementCheckBox().isSelected());
		else
			storeScale();
	}

	/**
	 * Whether the measuring tool's annotations show their measurement (and the tool's default).
	 */
	private void displayOnAnnotation(boolean display) {
		// Before any attach there is no tool, and nothing changes.
		Object view = tool == null ? null : tool.getTool();
		if (view instanceof LineAnnotationWidget)
			((LineAnnotationWidget) view).setNativeDialog(display);
		else if (view instanceof PolylineAnnotationWidget)
			((PolylineAnnotationWidget) view).setNativeDialog(display);
		else if (view instanceof PolygonAnnotationView)
			((PolygonAnnotationView) view).setFilledPreference(display);
	}

	/**
	 * Lets the user draw a line over a known length; CalibrateMeasureTool asks for its real length
	 * and hands back to the measuring tool.
	 */
	private void calibrate(boolean horizontal) {
		// Needs attach to have run and a ProcessDocument; otherwise the button does nothing.
		if (tool == null || overlay == null || !(viewer.getDocument() instanceof ProcessDocument))
			return;
		ProcessDocument doc = (ProcessDocument) viewer.getDocument();
		// Page numbers count from 1; Math.max keeps index 0 when the number is 0.
		double pageHeight = doc.getIPage(Math.max(0, viewer.getPageNumber() - 1)).getDisplayHeight();
		// A blank, zero-sized line annotation with the current page's height, for the calibration
		// line.
		TextContentAnnotation line = new TextContentAnnotation(null, 0, 0, 0, 0, null, pageHeight, doc.getResourceManager());
		LineAnnotationWidget widget = new LineAnnotationWidget(line, new Point2D.Double(0, 0), viewer);
		// Zoom percent to scale: 150 gives 1.5.
		widget.setScale(viewer.getZoomPercent() / 100.0);
		new CalibrateMeasureTool(tool, widget, horizontal).activate(viewer, overlay);
	}
}

package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.ui.OverlayPanel;

/**
 * Receiver of the measurements taken while a measuring annotation is drawn or edited (distance,
 * perimeter, area). A viewer that shows measurements stores its sink as the client property
 * AnnotationCapable.CONTROLLER_NAME ("DimensionController"); tools and annotation views look it up
 * there and skip reporting when none is installed.
 */
public interface MeasureResultSink {

	/**
	 * Connects the sink to a drawing tool.
	 *
	 * @param viewer the viewer the tool draws in
	 * @param overlay the overlay the tool paints on
	 * @param tool the tool whose measurements are reported
	 * @param type the kind of measurement: "Distance", "Perimeter" or "Area"
	 */
	void attach(NotesViewer viewer, OverlayPanel overlay, CalibrateCallback tool, String type);

	/**
	 * @return true while measurements are being shown and should be reported
	 */
	boolean isActive();

	/**
	 * The flag stored by setDisplayed. The documented test for whether to report measurements is
	 * isActive, not this flag.
	 */
	boolean isDisplayed();

	/**
	 * Stores the flag that isDisplayed returns.
	 */
	void setDisplayed(boolean displayed);

	/**
	 * Starts measuring an existing annotation that is being edited.
	 */
	void startMeasure(AbstractLineAnnotation annotation);

	/**
	 * Counterpart of startMeasure, which starts measuring an existing annotation being edited.
	 */
	void stopMeasuring();

	/**
	 * Sets the annotation whose measurement is shown.
	 */
	void setAnnotation(AbstractLineAnnotation annotation);

	/**
	 * Sets the kind of measurement shown: "Distance", "Perimeter" or "Area".
	 */
	void setType(String type);

	/**
	 * Shows a measured value already formatted by the annotation (its ratio text).
	 */
	void setValue(String value);

	/**
	 * Shows the end points of the current segment in page units.
	 */
	void setCoordinates(double x1, double y1, double x2, double y2);

	/**
	 * Shows the length of the current segment in measurement units.
	 */
	void setLength(double length);

	/**
	 * Shows the total length of all segments in measurement units.
	 */
	void setTotal(double total);

	/**
	 * Shows the enclosed area in square measurement units.
	 */
	void setArea(double area);

	/**
	 * Applies a calibration: a drawn length of pageLength page units stands for realLength in the
	 * given units.
	 */
	void applyCalibration(double realLength, String units, double pageLength, boolean imperial);

	/**
	 * @return true if a calibration field holds a zero length, so no measurement can be drawn
	 */
	boolean hasZeroLength();

	/**
	 * Clears the values of the current measurement.
	 */
	void clear();

	/**
	 * Clears all shown results.
	 */
	void clearResults();

	/**
	 * Returns to the state before any measurement.
	 */
	void reset();
}

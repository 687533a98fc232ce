/*
 * Base for line-like PDF annotations that carry measurement data: it holds the stroke, the
 * interior color, the line ending kinds and shapes, and the number-format chains of a rectilinear
 * Measure dictionary. Each setter updates its field, writes the matching entry into the annotation
 * dictionary (BS, IC, or a key of the Measure sub-dictionary through putMeasureEntry) and
 * invalidates or recomputes the appearance. parseSpecific reads the same Measure entries back and
 * refreshes the derived factors baseX, yScale and angleFactor. Geometry helpers build ending
 * symbols and scalloped curve segments, drawShapes and prepareAppearance paint them, and
 * formatMeasureText turns a measured value into text through a chain of formats.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Measurable;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.ExtendedStroke;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.NumberFormatEntry;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Subclasses supply recomputeAppearance and replace pathShape, startShape, endShape, startEnding
 * and endEnding with their own geometry; prepareAppearance draws pathShape, which starts as a
 * zero-length line at the origin.
 */
public abstract class AbstractLineAnnotation extends AbstractAnnotation implements Measurable {
    /**
     * Shared 1-point stroke that every instance starts with, so width-based helpers such as
     * getOutlineWidth work before any setStroke call.
     */
    private static final BasicStroke DEFAULT_STROKE = new BasicStroke(1f);
    protected BasicStroke stroke = DEFAULT_STROKE;
    /**
     * Serves as both the border color and the fill color, and is written to the dictionary as IC.
     */
    protected Color interiorColor;
    /**
     * Scale text stored under R in the Measure dictionary.
     */
    protected String ratio;
    protected double measureBase;
    /**
     * Conversion factor of the first X format; stays 0 until X formats are set or parsed.
     */
    protected double baseX;
    /**
     * First Y conversion factor multiplied by yxRatio; used by getEffectiveScale only when Y
     * formats exist.
     */
    protected double yScale;
    /**
     * Conversion factor of the first angle format; 0 until angle formats are set or parsed.
     */
    protected double angleFactor;
    /**
     * Format chains written as arrays under the X, Y, D and A keys of Measure; null means no such
     * chain.
     */
    private Vector<NumberFormatEntry> xMeasures = null;
    private Vector<NumberFormatEntry> yMeasures = null;
    private Vector<NumberFormatEntry> distanceMeasures = null;
    private Vector<NumberFormatEntry> angleMeasures = null;
    /**
     * Written as CYX; the value 1.0 is treated as the default and is removed from the dictionary
     * instead of written.
     */
    protected double yxRatio = 1.0;
    /**
     * Ending symbols drawn by drawShapes; null means no symbol at that end.
     */
    protected Shape startShape, endShape;
    /**
     * Indexes into LINE_ENDING_NAMES; drawShapes leaves index 4 (OpenArrow) unfilled.
     */
    protected int startEnding, endEnding;

    protected static final double ARROW_BASE = 7.0;
    public static final double ARROW_WIDTH = 4.0;

    /**
     * The position of each name is the ending index used by createEndingShapes, getEndingSize and
     * drawShapes, so "Diamond" is 3 and "Slash" is 9; reordering the array changes every one of
     * them.
     */
    protected static final String[] LINE_ENDING_NAMES = { "None", "Square", "Circle", "Diamond", "OpenArrow",
            "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash" };

    /**
     * Style properties this annotation kind exposes through getPropertyKeys; a single static
     * vector shared by every instance.
     */
    private static final Vector<StrokeStyle.PropertyKey> ENDING_TYPES;

    protected Shape pathShape = new Line2D.Float();

    static {
        ENDING_TYPES = new Vector<StrokeStyle.PropertyKey>();
        ENDING_TYPES.add(StrokeStyle.colorKey);
        ENDING_TYPES.add(StrokeStyle.lineWidthKey);
        ENDING_TYPES.add(StrokeStyle.opacityKey);
        ENDING_TYPES.add(StrokeStyle.internalColorKey);
        ENDING_TYPES.add(StrokeStyle.borderStyleKey);
        ENDING_TYPES.add(StrokeStyle.canCloudKey);
    }

    /**
     * Creates the annotation and sets its subtype.
     * 
     * @param subType
     *            the annotation subtype
     * @param res
     *            the page resources
     */
    protected AbstractLineAnnotation(String subType, PageResourceManager res) {
        // Flags start at 0; the subtype is set only after the base constructor has run.
        super(0, res);
        setSubtype(subType);
    }

    /**
     * Unlike the other constructor, this one sets no subtype.
     */
    protected AbstractLineAnnotation(double flags, PageResourceManager res) {
        super(flags, res);
    }

    @Override
    protected void copyTo(PdfAnnotation newAnnot) {
        super.copyTo(newAnnot);
        if (newAnnot instanceof AbstractLineAnnotation) {
            ((AbstractLineAnnotation) newAnnot).setRatio(ratio);
            ((AbstractLineAnnotation) newAnnot).setStroke(stroke);
            ((AbstractLineAnnotation) newAnnot).setAngleMeasures(angleMeasures);
            ((AbstractLineAnnotation) newAnnot).setDistanceMeasures(distanceMeasures);
            ((AbstractLineAnnotation) newAnnot).setXMeasures(xMeasures);
            ((AbstractLineAnnotation) newAnnot).setYMeasures(yMeasures);
            ((AbstractLineAnnotation) newAnnot).setYxRatio(yxRatio);
            ((AbstractLineAnnotation) newAnnot).setYxRatio(yxRatio);
        }
    }

    @Override
    public BasicStroke getStroke() {
        return stroke;
    }

    /**
     * Case-insensitive linear search, so "openarrow" gives 4; an unknown name or null gives -1,
     * because equalsIgnoreCase(null) is false.
     */
    public static int findEndingIndex(String ending) {
        for (int i = 0; i < LINE_ENDING_NAMES.length; i++)
            if (LINE_ENDING_NAMES[i].equalsIgnoreCase(ending)) { return i; }

        return -1;
    }

    @Override
    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;

        // borderWidth follows the stroke's line width and drops to 0 when the stroke is removed.
        if (this.stroke != null)
            borderWidth = this.stroke.getLineWidth();
        else
            borderWidth = 0;

        // A bold ExtendedStroke only sets bold; otherwise a non-zero corner radius becomes the
        // stroke width and switches borderStyle to 'C'.
        if (this.stroke instanceof ExtendedStroke && ((ExtendedStroke) this.stroke).isBold()) {
            setBold(true);
        } else if (this.stroke instanceof ExtendedStroke && (((ExtendedStroke)this.stroke).getCornerRadius() != 0.0)) {
            setStrokeWidth(((ExtendedStroke)this.stroke).getCornerRadius());
            borderStyle = 'C';
        }

        // The BS entry is touched only once a dictionary exists; a null stroke removes it.
        if (dictionary != null) {
            if (stroke != null) {
                dictionary.putEntry("BS", CommentExport.strokeToBorder(stroke));
            } else {
                dictionary.removeIgnoreCase("BS");
            }
        }

        invalidateAppearance();
    }

    @Override
    public void setOutlineWidth(double newWidth) {

        borderWidth = newWidth;
        // Keeps the cap, join, miter limit and dash pattern of the current stroke and changes only
        // the width; setStroke then rewrites BS and borderWidth.
        stroke = new BasicStroke((float) newWidth, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(),
                stroke.getDashArray(), stroke.getDashPhase());
        setStroke(stroke);

        invalidateAppearance();
    }

    @Override
    public double getOutlineWidth() {
        // This width sizes the square, circle, diamond, arrow and slash endings.
        return stroke.getLineWidth();
    }

    @Override
    public Color getBorderColor() {
        // Returns the interior color, which drawShapes and prepareAppearance use as the fill
        // color.
        return interiorColor;
    }

    /**
     * @return the interior color (same as getBorderColor).
     */
    public Color getInteriorColor() {
        return interiorColor;
    }

    /**
     * Sets the interior color (same as setBorderColor).
     */
    public void setInteriorColor(Color interiorColor) {
        // Routed through setBorderColor so the IC entry and the appearance stay in step with the
        // field.
        setBorderColor(interiorColor);
    }

    /**
     * Sets the fill color, which is the interior color.
     */
    @Override
    public void setFillColor(Color fillColor) {
        setInteriorColor(fillColor);
    }

    @Override
    public void setBorderColor(Color interiorColor) {
        // A color is written as the IC array once a dictionary exists; null removes IC.
        this.interiorColor = interiorColor;

        if (dictionary != null) {
            if (interiorColor != null) {
                dictionary.putEntry("IC", CommentExport.colorToArray(interiorColor));
            } else
                dictionary.removeIgnoreCase("IC");
        }

        invalidateAppearance();
    }

    @Override
    public void setBounds(double x1, double y1, double x2, double y2) {
        // The appearance is rebuilt right away so it follows the new bounds.
        super.setBounds(x1, y1, x2, y2);
        recomputeAppearance();
    }

    @Override
    public void setBounds(Rectangle2D rect) {
        super.setBounds(rect);
        recomputeAppearance();
    }

    @Override
    public abstract void recomputeAppearance();

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        // Writes R into the Measure dictionary, creating that dictionary first if it is absent.
        this.ratio = ratio;
        putMeasureEntry("R", new PdfString(ratio));
    }

    /**
     * Takes the angle factor from the first angle measure format, if any.
     */
    protected void updateAngleFactor() {
        // Only the first format's factor is used; a null or empty vector leaves the previous
        // factor in place.
        if ((null != angleMeasures) && (0 < angleMeasures.size())) {
            angleFactor = angleMeasures.get(0).getConversionFactor();
        }
    }

    public double getAngleFactor() {
        return angleFactor;
    }

    /**
     * Takes the X scale from the first X measure format, if any.
     */
    protected void updateBaseX() {
        if ((null != xMeasures) && (0 < xMeasures.size())) {
            baseX = xMeasures.get(0).getConversionFactor();
        }
    }

    public double getBaseX() {
        return baseX;
    }

    /**
     * Takes the Y scale from the first Y measure format, multiplied by the
     * Y to X ratio.
     */
    protected void updateYScale() {
        // Example: a Y factor of 0.5 with yxRatio 2 gives yScale 1.0. With no Y formats yScale
        // keeps its old value even when yxRatio changes.
        if ((null != yMeasures) && (0 < yMeasures.size())) {
            yScale = yMeasures.get(0).getConversionFactor() * yxRatio;
        }

    }

    /**
     * Returns the scale factor to use for measurement text.
     * 
     * @return yScale if there are Y measure formats, otherwise baseX.
     */
    public double getEffectiveScale() {
        // The choice depends only on whether Y formats exist, not on the value of yScale.
        if ((null != yMeasures) && (0 < yMeasures.size())) {
            return yScale;
        } else
            return baseX;
    }

    public void setXMeasures(Vector<NumberFormatEntry> measures) {
        // A null vector reaches putMeasureEntry as null and removes X; an empty vector is still
        // written.
        xMeasures = measures;
        updateBaseX();
        putMeasureEntry("X", measures);
    }

    public void setYMeasures(Vector<NumberFormatEntry> measures) {
        yMeasures = measures;
        updateYScale();
        // Unlike X, D and A, an empty Y vector removes the Y entry instead of writing an empty
        // array.
        putMeasureEntry("Y", measures == null || measures.size() <= 0 ? null : measures);
    }

    public void setYxRatio(double yxRatio) {
        this.yxRatio = yxRatio;
        updateYScale();
        // yScale is recomputed first; CYX is removed when the ratio is exactly 1.
        putMeasureEntry("CYX", yxRatio == 1.f ? null : new PdfNumber(yxRatio));
    }

    public Vector<NumberFormatEntry> getDistanceMeasures() {
        return distanceMeasures;
    }

    public void setDistanceMeasures(Vector<NumberFormatEntry> measures) {
        // Distance formats feed no derived factor; they are only stored and written.
        distanceMeasures = measures;
        putMeasureEntry("D", measures);
    }

    public Vector<NumberFormatEntry> getAngleMeasures() {
        return angleMeasures;
    }

    public void setAngleMeasures(Vector<NumberFormatEntry> measures) {
        angleMeasures = measures;
        updateAngleFactor();
        putMeasureEntry("A", measures);
    }

    /**
     * @return the Measure dictionary of this annotation, or null when it has none or it cannot be
     *         read (read errors are logged, as in putMeasureEntry).
     */
    public PdfDictionary getMeasure() {
        try {
            // Read errors are logged and turned into null, so a null result can mean either no
            // entry or a failure.
            return dictionary == null ? null : (PdfDictionary) dictionary.getResolved("Measure");
        } catch (PDFException e) {
            LicenseValidator.logThrowable(e);
            return null;
        }
    }

    /**
     * Ensures a Measure dictionary of Type Measure and Subtype RL exists, even when key is null,
     * so a null key only creates it. A null value removes the key, a PdfObject is stored as is, a
     * Vector is written as number formats, and any other type is ignored. dictionary must already
     * exist here; PDF errors are logged, not thrown.
     */
    protected void putMeasureEntry(String key, Object value) {
        PdfDictionary measure;
        try {
            measure = (PdfDictionary) dictionary.getResolved("Measure");
            if (measure == null) {
                measure = new PdfDictionary();
                measure.putEntry("Type", new PdfName("Measure"));
                measure.putEntry("Subtype", new PdfName("RL"));
                dictionary.putEntry("Measure", measure);
            }

            if (key == null)
                return;

            if (value == null) {
                measure.removeExact(key);
            } else {
                if (value instanceof PdfObject) {
                    measure.putEntry(key, (PdfObject) value);
                } else if (value instanceof Vector) {
                    // An existing entry under the key is reused as the target of writeFormats
                    // rather than replaced; a new empty array is added only when none exists.
                    if (measure.getResolved(key) == null)
                        measure.putEntry(key, new PdfArray());

                    NumberFormatEntry.writeFormats((Vector<NumberFormatEntry>) value, measure.getResolved(key));
                }
            }
        } catch (PDFException e) {
            LicenseValidator.logThrowable(e);
        }
    }

    /**
     * Applies each format's conversion factor in turn; every format but the last prints the
     * truncated whole part and passes the remaining fraction on, and the last prints the remainder
     * as a fraction or a decimal. Example: 2.5 with factors 1 (unit ft) then 12 (unit in, decimal
     * places 10) gives "2ft", leaves 0.5, then 6.0 gives "2ft6.0in". A null or empty chain gives
     * "".
     */
    public static String formatMeasureText(double value, Vector<NumberFormatEntry> formats) {
        if (formats == null || formats.size() == 0) { return ""; }

        StringBuffer text = new StringBuffer();
        NumberFormatEntry format;
        int decimal;
        int numerator;
        for (int j = 0; j < formats.size(); j++) {
            format = formats.get(j);
            // The factor multiplies the running value, so each format converts from the unit of
            // the format before it.
            value *= format.getConversionFactor();
            // The label is prefix, unit and suffix, appended right after the number with no
            // separator of its own.
            String suffix = StringUtil.nullToEmpty((Object) format.getPrefix()) + format.getUnit()
                    + StringUtil.nullToEmpty((Object) format.getSuffix());
            if (j + 1 == formats.size()) {
                // Fraction notation uses getDecimalPlaces as the denominator.
                if (StringUtil.isEqual(format.getFormat(), "F")) {

                    if (value > 1) {
                        // Example with denominator 8: 2.375 gives numerator 3 and "2 3/8"; 2.5
                        // gives 4, reduced by gcd 4 to "2 1/2"; 2.97 rounds to 8, which equals the
                        // denominator, so the whole part is bumped to "3".
                        numerator = (int) Math.round((value - Math.floor(value)) * format.getDecimalPlaces());

                        if (numerator > 0) {
                            if (numerator != format.getDecimalPlaces()) {
                                int gcd = gcd(numerator, format.getDecimalPlaces());
                                if (gcd == format.getDecimalPlaces())
                                    gcd = 1;
                                text.append((int) value + " " + (numerator / gcd) + "/"
                                        + (format.getDecimalPlaces() / gcd) + suffix);
                            } else {
                                text.append((int) value + 1 + suffix);
                            }
                        } else {
                            text.append((int) value + suffix);
                        }
                    } else {
                        // Values up to and including 1 print without a whole part: 0.25 over 16
                        // gives 4, reduced to "1/4"; exactly 1.0 gives 16 and prints "1"; zero or
                        // negative values round to a non-positive numerator and print "0".
                        numerator = (int) Math.round(value * format.getDecimalPlaces());

                        if (numerator > 0) {
                            if (numerator != format.getDecimalPlaces()) {
                                int gcd = gcd(numerator, format.getDecimalPlaces());
                                if (gcd == format.getDecimalPlaces())
                                    gcd = 1;
                                text.append((numerator / gcd) + "/" + (format.getDecimalPlaces() / gcd) + suffix);
                            } else {
                                text.append("1" + suffix);
                            }
                        } else {
                            text.append("0" + suffix);
                        }
                    }
                } else {
                    String formatStr = "0";
                    // The digit count of decimal places, minus one, sets the precision: 100 gives
                    // 2 and pattern "0.00", so 3.14159 prints "3.14"; 1 gives 0 and the pattern
                    // "0" with no point.
                    decimal = new Integer(format.getDecimalPlaces()).toString().length() - 1;
                    if (decimal > 0)
                        formatStr += ".";
                    for (int i = 0; i < decimal; i++)
                        formatStr += "0";
                    text.append(new DecimalFormat(formatStr).format(value) + suffix);
                }
            } else {
                text.append((int) value + suffix);
                // Only the fraction is carried to the next format, so 2.5 passes 0.5 on.
                value -= Math.floor(value);
            }
        }
        // Trimming removes spaces that prefixes or suffixes leave at either end of the text.
        return text.toString().trim();
    }

    /**
     * Euclid's recursion: gcd(4, 8) goes to gcd(8, 4), then gcd(4, 0), and returns 4.
     */
    private static int gcd(int p, int q) {
        if (q == 0)
            return p;
        else
            return gcd(q, p % q);
    }

    /**
     * Reads the first two names of an LE array; an unknown name leaves that slot at 0, which is
     * None.
     */
    protected int[] parseEndings(PdfArray lineEndings) throws PDFException {
        int ends[] = new int[2];

        int index = findEndingIndex(lineEndings.get(0).getText());
        if (index != -1)
            ends[0] = index;

        index = findEndingIndex(lineEndings.get(1).getText());
        if (index != -1)
            ends[1] = index;

        return ends;
    }

    /**
     * Unlike parseEndings, an unknown name comes back as -1 instead of None.
     */
    protected int parseEnding(PdfName lineEnding) throws PDFException {
        return findEndingIndex(lineEnding.getName());
    }

    /**
     * Slot 0 holds the symbol at the start point and slot 1 the one at the end point; index 0, -1
     * or any unknown index leaves the slot null. Arrow, butt and slash helpers take the ending's
     * own point first and the opposite point second, so the symbol is oriented along the line
     * toward it.
     */
    protected Shape[] createEndingShapes(int startIndex, int endIndex, float start_x, float end_x, float start_y, float end_y) {
        Shape endings[] = new Shape[2];
        // Square, circle and diamond use this size; arrows, butt and slash size themselves from
        // the outline or border width.
        double endWidth = getEndingSize(startIndex, start_x, end_x, start_y, end_y);

        // create start ending
        if (startIndex == 1) {// if start ending is square
            // Centered on the point: with outline width 1 the side is 6, so the square spans
            // start_x - 3 to start_x + 3.
            endings[0] = new Rectangle2D.Double(start_x - endWidth / 2, start_y - endWidth / 2, endWidth, endWidth);
        } else if (startIndex == 2) {// if start ending is circle
            // A full 360-degree arc makes a circle whose diameter is the ending size.
            endings[0] = new Arc2D.Double(start_x - endWidth / 2, start_y - endWidth / 2, endWidth, endWidth, 0, 360,
                    Arc2D.CHORD);
        } else if (startIndex == 3) {// if start ending is diamond
            // Half the ending size, used as the distance from the center to each diamond vertex.
            float lineWidth = (float) (endWidth / 2);
            GeneralPath diamondPath = new GeneralPath();
            diamondPath.moveTo(start_x - lineWidth, start_y);
            diamondPath.lineTo(start_x, start_y - lineWidth);
            diamondPath.lineTo(start_x + lineWidth, start_y);
            diamondPath.lineTo(start_x, start_y + lineWidth);
            diamondPath.lineTo(start_x - lineWidth, start_y);
            diamondPath.closePath();
            endings[0] = diamondPath;
        } else if (startIndex == 4) {// if start ending is open arrow
            endings[0] = createArrowHead(start_x, start_y, end_x, end_y, false, false);
        } else if (startIndex == 5) {// if start ending is closed arrow
            endings[0] = createArrowHead(start_x, start_y, end_x, end_y, true, false);
        } else if (startIndex == 6) { // create a butt
            endings[0] = createButt(start_x, start_y, end_x, end_y);
        } else if (startIndex == 7) { // create a reverse open arrow head
            endings[0] = createArrowHead(start_x, start_y, end_x, end_y, false, true);
        } else if (startIndex == 8) { // create a reverse closed arrow head
            endings[0] = createArrowHead(start_x, start_y, end_x, end_y, true, true);
        } else if (startIndex == 9) { // create a slash
            endings[0] = createSlash(start_x, start_y, end_x, end_y);
        }

        // create end ending
        endWidth = getEndingSize(endIndex, start_x, end_x, start_y, end_y);
        if (endIndex == 1) {// if end ending is square
            endings[1] = new Rectangle2D.Double(end_x - endWidth / 2, end_y - endWidth / 2, endWidth, endWidth);
        } else if (endIndex == 2) {// if end ending is circle
            endings[1] = new Arc2D.Double(end_x - endWidth / 2, end_y - endWidth / 2, endWidth, endWidth, 0, 360,
                    Arc2D.CHORD);
        } else if (endIndex == 3) {// if end ending is diamond
            float lineWidth = (float) (endWidth / 2);
            GeneralPath diamondPath = new GeneralPath();
            diamondPath.moveTo(end_x - lineWidth, end_y);
            diamondPath.lineTo(end_x, end_y - lineWidth);
            diamondPath.lineTo(end_x + lineWidth, end_y);
            diamondPath.lineTo(end_x, end_y + lineWidth);
            diamondPath.lineTo(end_x - lineWidth, end_y);
            diamondPath.closePath();
            endings[1] = diamondPath;
        } else if (endIndex == 4) {// if end ending is open arrow
            endings[1] = createArrowHead(end_x, end_y, start_x, start_y, false, false);
        } else if (endIndex == 5) {// if end ending is closed arrow
            endings[1] = createArrowHead(end_x, end_y, start_x, start_y, true, false);
        } else if (endIndex == 6) { // create a butt
            endings[1] = createButt(end_x, end_y, start_x, start_y);
        } else if (endIndex == 7) { // create a reverse open arrow head
            endings[1] = createArrowHead(end_x, end_y, start_x, start_y, false, true);
        } else if (endIndex == 8) { // create a reverse closed arrow head
            endings[1] = createArrowHead(end_x, end_y, start_x, start_y, true, true);
        } else if (endIndex == 9) { // create a slash
            endings[1] = createSlash(end_x, end_y, start_x, start_y);
        }

        return endings;
    }

    /**
     * Builds a segment through the endpoint, perpendicular to the line, reaching 3 border line
     * widths to each side. Example: endpoint (0,0) and other point (3,4) give asin(0.6), signed to
     * -36.87 degrees, so the direction is (0.8, -0.6); with border width 1 the segment runs from
     * (-2.4, 1.8) to (2.4, -2.4 * 0.75), which is (2.4, -1.8).
     */
    private GeneralPath createButt(float endpointX, float endpointY, float lineStartX, float lineStartY) {
        GeneralPath p = new GeneralPath();
        float deltaX = Math.abs(lineStartX - endpointX), deltaY = Math.abs(lineStartY - endpointY), hypo = (float) Math
                .sqrt(deltaY * deltaY + deltaX * deltaX);

        double alpha = Math.asin(deltaX / hypo)
                * sign(-(lineStartY - endpointY) / (lineStartX - endpointX));
        float half_width_x = ((float) Math.cos(alpha)) * 3.0F * (float) getBorderLineWidth(), half_width_y = ((float) Math
                .sin(alpha)) * 3.0F * (float) getBorderLineWidth();

        p.moveTo(endpointX - half_width_x, endpointY - half_width_y);
        p.lineTo(endpointX + half_width_x, endpointY + half_width_y);
        return p;
    }

    /**
     * The tip is at (start_x, start_y); the vector runs from the tip toward the other point with
     * length 10 times the outline width and is turned both ways by the arrow angle. Example: tip
     * (0,0), other point (100,0), width 1: the vector (10,0) rotated by plus and minus 30 degrees
     * gives (8.66, 5) and (8.66, -5). Closed arrows are the triangle through those points and the
     * tip; open arrows are the two barbs meeting at the tip.
     */
    private GeneralPath createArrowHead(float start_x, float start_y, float end_x, float end_y, boolean isClosed,
            boolean isReverse) {
        Point2D.Float arrowVector = new Point2D.Float();
        if (start_x != end_x) {
            float slope = (end_y - start_y) / (end_x - start_x);

            // For slope m the x part is L divided by sqrt(m squared plus 1), signed by the
            // direction of the line, and y follows from y = m x, which keeps the vector's length
            // at L.
            arrowVector.x = (float) Math.sqrt(Math.pow(10.0 * getOutlineWidth(), 2) / (Math.pow(slope, 2) + 1))
                    * sign(end_x - start_x);
            arrowVector.y = slope * arrowVector.x;
        } else {
            // A vertical line has no slope, so the vector is set straight along y.
            arrowVector.x = 0;
            arrowVector.y = (float) (10.0 * getOutlineWidth() * sign(end_y - start_y));
        }

        // 150 degrees turns the barbs so they point away from the line, past the tip, instead of
        // trailing back along it at 30 degrees.
        double angle = isReverse ? Math.toRadians(150) : Math.PI / 6;

        Point2D rotatedArrowRightCoord = AffineTransform.getRotateInstance(angle).transform(arrowVector, null);
        Point2D rotatedArrowLeftCoord = AffineTransform.getRotateInstance(-angle).transform(arrowVector, null);
        GeneralPath arrowHead = new GeneralPath();
        if (isClosed) {
            arrowHead.moveTo(start_x, start_y);
            arrowHead.lineTo((float) rotatedArrowRightCoord.getX() + start_x,
                    (float) rotatedArrowRightCoord.getY() + start_y);
            arrowHead.lineTo((float) rotatedArrowLeftCoord.getX() + start_x,
                    (float) rotatedArrowLeftCoord.getY() + start_y);
            arrowHead.lineTo(start_x, start_y);
            arrowHead.closePath();
        } else {
            arrowHead.moveTo((float) rotatedArrowRightCoord.getX() + start_x,
                    (float) rotatedArrowRightCoord.getY() + start_y);
            arrowHead.lineTo(start_x, start_y);
            arrowHead.lineTo((float) rotatedArrowLeftCoord.getX() + start_x,
                    (float) rotatedArrowLeftCoord.getY() + start_y);
        }
        return arrowHead;
    }

    /**
     * Rotating the same vector by 120 and by -60 degrees gives opposite directions, so the result
     * is one straight stroke through the endpoint, crossing the line at 60 degrees. Example:
     * horizontal line and width 1: (9,0) becomes (-4.5, 7.79) and (4.5, -7.79) relative to the
     * endpoint. A vertical line uses length 10 rather than 9.
     */
    private GeneralPath createSlash(float endpointX, float endpointY, float lineStartX, float lineStartY) {
        Point2D.Float slashVector = new Point2D.Float();
        if (endpointX != lineStartX) {
            float slope = (lineStartY - endpointY) / (lineStartX - endpointX);

            slashVector.x = (float) Math.sqrt(Math.pow(9.0 * getOutlineWidth(), 2)
                    / (Math.pow(slope, 2) + 1))
                    * sign(lineStartX - endpointX);
            slashVector.y = slope * slashVector.x;
        } else {
            slashVector.x = 0;
            slashVector.y = (float) (10.0 * getOutlineWidth() * sign(lineStartY - endpointY));
        }

        Point2D rotatedRightSlashCoord = AffineTransform.getRotateInstance(Math.toRadians(120)).transform(slashVector,
                null);
        Point2D rotatedLeftSlashCoord = AffineTransform.getRotateInstance(-Math.toRadians(60)).transform(slashVector,
                null);

        GeneralPath slash = new GeneralPath();
        slash.moveTo((float) rotatedRightSlashCoord.getX() + endpointX, (float) rotatedRightSlashCoord.getY()
                + endpointY);
        slash.lineTo(endpointX, endpointY);
        slash.lineTo((float) rotatedLeftSlashCoord.getX() + endpointX, (float) rotatedLeftSlashCoord.getY() + endpointY);

        return slash;
    }

    /**
     * Returns the size of a line ending symbol of the given type. For arrows
     * the size is derived from the bounds of a closed arrow head on the line.
     * 
     * @param endingType
     *            index into LINE_ENDING_NAMES
     * @return the symbol size, 0 for types without a size
     */
    private double getEndingSize(int endingType, float start_x, float end_x, float start_y, float end_y) {
        double endingSize = 0;
        switch (endingType) {
        case 0: // NONE
            endingSize = 1;
            break;
        case 1: // SQUARE
        case 2: // CIRCLE
        case 3: // DIAMOND
        case 6: // BUTT
            endingSize = 6 * getOutlineWidth();
            break;
        case 4: // OPEN ARROW
        case 5: // CLOSED ARROW
        {
            Shape s;
            endingSize = 2 * (Math.min((s = createArrowHead(start_x, start_y, end_x, end_y, true, false)).getBounds2D()
                    .getWidth(), s.getBounds2D().getHeight()));
            break;
        }
        default:
            endingSize = 0;
        }
        return endingSize;
    }

    /**
     * Returns 0 for zero, negative zero and NaN, since neither comparison holds for them.
     */
    protected int sign(double val) {
        if (val < 0)
            return -1;
        else if (val > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Outlines are drawn in the current color first; then fills use the interior color when one is
     * set, or keep the current color otherwise. Only index 4 is excluded from filling, so every
     * other ending, open paths included, is filled.
     */
    protected void drawShapes(Graphics2D g2d) {
        // outline the line endings
        if (null != startShape)
            g2d.draw(startShape);
        if (null != endShape)
            g2d.draw(endShape);

        if (getBorderColor() != null)
            g2d.setColor(getBorderColor());

        // fill every ending except open arrows
        if (null != startShape) {
            if (startEnding != 4)
                g2d.fill(startShape);
        }
        if (null != endShape) {
            if (endEnding != 4)
                g2d.fill(endShape);
        }

        // set the color back to that of the annotation
        g2d.setColor(getColor());
    }

    /**
     * Maps the head and tail attributes to the start and end names of an LE array; a missing one
     * becomes None, and when both are missing no LE entry is written. The names are copied without
     * checking them against LINE_ENDING_NAMES.
     */
    protected static void writeLineEndings(Attributes2 atts, PdfDictionary dic) {
        String startEnding = atts.getAttribute("head");
        String endEnding = atts.getAttribute("tail");

        if (startEnding != null || endEnding != null) {
            PdfArray endings = new PdfArray();
            if (startEnding != null) {
                endings.add(new PdfName(startEnding));
            } else {
                endings.add(new PdfName(AbstractLineAnnotation.LINE_ENDING_NAMES[0]));
            }

            if (endEnding != null) {
                endings.add(new PdfName(endEnding));
            } else {
                endings.add(new PdfName(AbstractLineAnnotation.LINE_ENDING_NAMES[0]));
            }

            dic.putEntry("LE", endings);
        }
    }

    @Override
    public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
        // The shared static vector is returned itself, so changing it affects every instance.
        return ENDING_TYPES;
    }

    @Override
    protected void applyStroke(BasicStroke stroke) {
        // Unlike setStroke, this leaves borderWidth, the BS entry and the appearance untouched.
        this.stroke = stroke;
    }

    /**
     * Splits the line into pieces about 7 times intensity long and appends one cubic curve per
     * piece to path, which must already have a current point; control points are pushed 4 times
     * intensity to one side, giving a scalloped edge. Example: intensity 1 and length 35 give 5
     * pieces of 7 with a bulge of 4. Returns the piece count, 0 when intensity is 0.
     */
    protected double appendCurvedSegments(double x0, double x1, double y0, double y1, GeneralPath path, double segmentLength, double curveLength,
            PathPoints pp, int segment) {
        double length = segmentLength(x0, x1, y0, y1);

        if (this.intensity == 0)
            return 0;

        double radius = intensity * 7;
        double paperWidth = intensity * 4;
        // Rounding can give 0 pieces for lines shorter than half a radius; the loop then appends
        // nothing and 0 is returned.
        double numSegments = Math.round(length / radius);
        double segmentWidth = length / numSegments;

        double x = x0, y = y0, t_x = 0, t_y = 0;

        t_x = x1 - x0;
        t_y = y1 - y0;
        double deltaX = 0, deltaY = 0, arcX = 0, arcY = 0;
        if (t_x == 0) // we have a vertical line
        {
            if (t_y > 0) {
                deltaY = segmentWidth;
                arcX = paperWidth;
            } else {
                deltaY = -segmentWidth;
                arcX = -paperWidth;
            }
        } else {
            // Horizontal line: steps go along x and the bulge offset along y, with its sign
            // opposite to the direction of travel.
            if (t_y == 0) {
                if (t_x > 0) {
                    deltaX = segmentWidth;
                    arcY = -paperWidth;
                } else {
                    deltaX = -segmentWidth;
                    arcY = paperWidth;
                }
            } else {
                // calculations for line segments
                double m = t_y / t_x;
                double theta = -1 * Math.atan(m);
                deltaX = Math.sqrt((segmentWidth * segmentWidth) / (m * m + 1));
                deltaY = Math.abs(deltaX * m);
                arcX = (paperWidth * Math.abs(Math.sin(theta)));
                arcY = (paperWidth * Math.abs(Math.cos(theta)));
                if (t_x < 0)
                    deltaX *= -1;
                if (t_y < 0) {
                    deltaY *= -1;
                    arcX *= -1;
                }
                if (t_x > 0)
                    arcY *= -1;
            }
        }
        // The side of the bulge comes from parity tests on the midpoint of this segment against
        // the rest of the path; for almost horizontal lines (|t_y| below 1) the downward ray test
        // decides instead, inverted for lines running left.
        boolean posSide = isOnPositiveSide(pp, segment);
        boolean horizontal = false;
        if (t_y < 0) {
            horizontal = !posSide;
        } else {
            horizontal = posSide;
        }
        if (Math.abs(t_y) < 1) {
            horizontal = isOnNegativeSide(pp, segment);
            if (t_x < 0)
                horizontal = !horizontal;
        }

        x = x0;
        y = y0;
        // curve towards the other side of the path
        if (horizontal) {
            arcX *= -1;
            arcY *= -1;
        }

        for (int i = 0; i < numSegments; i++) {
            x = x + deltaX;
            y = y + deltaY;
            // The first control point is the current point plus the offset and the second is the
            // new point plus the offset, so each curve bows out by the same amount and ends on the
            // line.
            path.curveTo((float) (path.getCurrentPoint().getX() + arcX), (float) (path.getCurrentPoint().getY() + arcY), (float) (x + arcX),
                    (float) (y + arcY), (float) x, (float) y);
        }

        return numSegments;
    }

    /**
     * Casts a ray from the midpoint of the given segment far to the right and counts how many
     * other segments of pp cross it; an odd count means the midpoint lies inside the path. Paths
     * of fewer than 3 points give false.
     */
    private boolean isOnPositiveSide(PathPoints pp, int segment) {
        int intersections = 0;
        double startX, startY, oppositePointX, oppositePointY;
        double endX = oppositePointX = (pp.getPoint(segment + 1).getX() + pp.getPoint(segment).getX()) / 2;
        double endY = oppositePointY = (pp.getPoint(segment + 1).getY() + pp.getPoint(segment).getY()) / 2;

        if (pp.size() < 3)
            return false;

        for (int i = 0; i < pp.size() - 1; i++) {
            if (i != segment) {
                startX = pp.getPoint(i).getX();
                startY = pp.getPoint(i).getY();
                if (Line2D.linesIntersect(pp.getPoint(i).getX(), pp.getPoint(i).getY(), pp.getPoint(i + 1).getX(),
                        pp.getPoint(i + 1).getY(), endX, endY, oppositePointX + Integer.MAX_VALUE, oppositePointY)) {
                    ++intersections;
                }
                // When a segment's start vertex lies exactly on the ray, right of the midpoint,
                // one crossing is taken back, since the two segments that share that vertex would
                // otherwise both count it.
                if ((endY == startY) && (startX > endX)) {
                    --intersections;
                }
            }
        }
        if ((intersections & 1) != 0) { // odd number of intersections
            return true;
        } else { // even number of intersections
            return false;
        }
    }

    /**
     * Same parity test, but the ray runs from the midpoint toward smaller y values, and no shared
     * vertex is taken back.
     */
    private boolean isOnNegativeSide(PathPoints pp, int segment) {
        int intersections = 0;
        double endX = (pp.getPoint(segment + 1).getX() + pp.getPoint(segment).getX()) / 2;
        double endY = (pp.getPoint(segment + 1).getY() + pp.getPoint(segment).getY()) / 2;

        if (pp.size() < 3)
            return false;

        for (int i = 0; i < pp.size() - 1; i++) {
            if (i != segment) {
                if (Line2D.linesIntersect(pp.getPoint(i).getX(), pp.getPoint(i).getY(), pp.getPoint(i + 1).getX(),
                        pp.getPoint(i + 1).getY(), endX, endY, endX, endY - Integer.MAX_VALUE)) {
                    ++intersections;
                }
            }
        }
        if ((intersections & 1) != 0) { // odd number of intersections
            return true;
        } else { // even number of intersections
            return false;
        }
    }

    private double segmentLength(double x0, double x1, double y0, double y1) {
        return Math.sqrt(((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
    }

    @Override
    public void paintAppearance(Graphics2D g2d) {
        // The appearance is generated only when none exists yet; PDF errors while generating or
        // drawing are logged, and nothing is thrown to the caller.
        try {
            if (getAppearance() == null) {
                generateAppearance();
            }
            drawAppearance(g2d);
        } catch (PDFException e) {
            LicenseValidator.logThrowable(e);
        }
    }

    @Override
    protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
        // only set the composite when drawn with transparency
        if (getOpacity() < 1.f) {
            // The alpha composite is set only below full opacity, so opaque annotations are
            // written without one.
            writer.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
        }
        // The annotation color strokes while the interior color fills; the path goes through
        // flipShape before it is written.
        writer.setStrokeColor(getColor());
        writer.setFillColor(getBorderColor());
        writer.setStroke(getStroke());
        writer.setLineWidth(getStroke().getLineWidth());

        // fill as well when an interior color is set
        if (getBorderColor() != null) {
            writer.drawShape(flipShape(pathShape));
        } else {
            writer.strokeShape(flipShape(pathShape));
        }
    }

    @Override
    protected void parseSpecific(PdfDictionary dictionary, PageResources pageRes, NamedDestinations linkdests,
            double viewScaler) throws PDFException {
        // Fields are assigned directly instead of through the setters, so parsing never rewrites
        // the dictionary it is reading. Entries of the wrong type are skipped and leave the
        // current values in place.
        PdfDictionary norMeasure = (PdfDictionary) dictionary.getResolved("Measure");
        if (norMeasure != null) {// this is a line annotation with measurement.
            PdfObject sub = norMeasure.getResolved("Type");
            PdfObject subType = norMeasure.getResolved("Subtype");
            // only rectilinear measures are read
            if (sub != null && sub.isNameEqual("Measure") && (subType == null || subType.isNameEqual("RL"))) {

                // load ratio
                PdfObject ratio = norMeasure.getResolved("R");
                if (ratio != null && ratio instanceof PdfString) {
                    this.ratio = ((PdfString) ratio).getValue();
                }

                // load the X scales
                PdfObject o = norMeasure.getResolved("X");
                if (o != null && o instanceof PdfArray) {
                    xMeasures = NumberFormatEntry.readFormats((PdfArray) o);
                    updateBaseX();
                }

                o = norMeasure.getResolved("Y");
                if (o != null && o instanceof PdfArray) {
                    yMeasures = NumberFormatEntry.readFormats((PdfArray) o);
                    updateYScale();
                }

                // Read after Y so that yScale ends up as the Y factor times CYX; without Y formats
                // CYX changes yxRatio but not yScale.
                o = norMeasure.getResolved("CYX");
                if (o != null && (o instanceof PdfNumber || o instanceof PdfNumber2)) {
                    yxRatio = StringUtil.toDouble(o);
                    updateYScale();
                }

                o = norMeasure.getResolved("D");
                if (o != null && o instanceof PdfArray) {
                    distanceMeasures = NumberFormatEntry.readFormats((PdfArray) o);
                }

                o = norMeasure.getResolved("A");
                if (o != null && o instanceof PdfArray) {
                    angleMeasures = NumberFormatEntry.readFormats((PdfArray) o);
                    updateAngleFactor();
                }
            }
        }
    }

}

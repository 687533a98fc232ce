package com.solvalio.pdf.annotation;

import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.action.LineWidget;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class TextContentAnnotation extends AbstractLineAnnotation implements EditableComment {

	private double startX;

	private double endX;

	private double startY;

	private double endY;

	private double drawStartX;
	private double drawEndX;
	private double drawStartY;
	private double drawEndY;

	private double leaderLength = 0.0F;

	private double leaderExtend = 0.0F;

	private boolean arrowFlag;

	private boolean dimensionFlag;

	private boolean captionFlag;

	private Shape linePath;

	private Shape leaderPath;

	private static final GraphicsParams textMeasure = new GraphicsParams();

	private String intent;

	/**
	 * Every caller gets this same Vector instance.
	 */
	private static final Vector<StrokeStyle.PropertyKey> handleTypes = new Vector<StrokeStyle.PropertyKey>();

	static {
		handleTypes.add(StrokeStyle.colorKey);
		handleTypes.add(StrokeStyle.lineWidthKey);
		handleTypes.add(StrokeStyle.opacityKey);
		handleTypes.add(StrokeStyle.internalColorKey);
		handleTypes.add(StrokeStyle.lineStartKey);
		handleTypes.add(StrokeStyle.lineEndKey);
		handleTypes.add(StrokeStyle.borderStyleKey);
	}

	/**
	 * Constructor used to create a new Text Content Annotation from scratch.
	 */
	public TextContentAnnotation(String text, double startX, double startY, double endX, double endY, String intent,
			PageResourceManager resources) {
		this(text, startX, startY, endX, endY, intent, 0, resources);
	}

	/**
	 * Constructor used to create a new Text Content Annotation from scratch
	 * with a specific page height.
	 */
	public TextContentAnnotation(String text, double startX, double startY, double endX, double endY, String intent,
			double pageHeight, PageResourceManager resources) {
		super(pageHeight, resources);

		creationDate = new Date();
		dictionary.putEntry("CreationDate", PdfConversions.toPdfDate(creationDate));

		this.contents = text;

		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;

		// L is written before applyIntent, and the name is set after it because the default name
		// depends on the intent flags. reverseLine runs last so bounds include the dimension
		// leaders.
		updateLineEntry();
		applyIntent(intent);
		setName(defaultSubject());

		reverseLine();
	}

	/**
	 * Creates a copy of this annotation.
	 */
	@Override
	public PdfAnnotation copy() {
		// The intent from getLineText() goes in as the intent argument. The coordinates start at
		// zero and the text is null.
		TextContentAnnotation ta = new TextContentAnnotation(null, 0, 0, 0, 0, getLineText(), resourceManager);
		copyTitleTo(ta);
		return (ta);
	}

	@Override
	protected void copyTo(PdfAnnotation a) {
		super.copyTo(a);
		((TextContentAnnotation) a).setStartArrowType(getStartArrowType());
		((TextContentAnnotation) a).setEndArrowType(getEndArrowType());
		((TextContentAnnotation) a).setCaption(hasCaption());
	}

	/**
	 * Both flags are reset first. Only "LineDimension" sets leader 15/extend 5 and a measure
	 * entry. Any other non-null intent only writes IT.
	 */
	private void applyIntent(String intent) {
		this.intent = intent;

		arrowFlag = false;
		dimensionFlag = false;

		if (intent != null) {
			dictionary.putEntry("IT", new PdfName(intent));

			if (StringUtil.isEqual((Object) intent, (Object) "LineArrow")) {
				arrowFlag = true;
			} else if (StringUtil.isEqual((Object) intent, (Object) "LineDimension")) {
				dimensionFlag = true;
				leaderLength = 15;
				leaderExtend = 5;
				updateLeaderEntries();
				putMeasureEntry((String) null, (Object) null);
			}
		}

	}

	@Override
	public String getPdfSubtype() {
		return ("Line");
	}

	/**
	 * Returns the start X coordinate for this line.
	 */
	public double getStartX() {
		return (startX);
	}

	/**
	 * Returns the end Y coordinate for this line.
	 */
	public double getEndY() {
		return (endY);
	}

	/**
	 * Returns the end X coordinate for this line.
	 */
	public double getEndX() {
		return (endX);
	}

	/**
	 * Returns the start Y coordinate for this line.
	 */
	public double getStartY() {
		return (startY);
	}

	public double getDrawStartX() {
		return drawStartX;
	}

	public double getDrawEndX() {
		return drawEndX;
	}

	public double getDrawStartY() {
		return drawStartY;
	}

	public double getDrawEndY() {
		return drawEndY;
	}

	public double getLeaderLength() {
		return leaderLength;
	}

	public double getLeaderExtend() {
		return leaderExtend;
	}

	@Override
	public JComponent createComponent(Point2D loc, ActionVisitor visitor) {
		return (new LineWidget(this, loc, visitor));
	}

	@Override
	public void setStartX(double value) {
		// An equal value returns early, skipping appearance invalidation and the bounds rebuild.
		if (value == startX) {
			return;
		}

		startX = value;
		invalidateAppearance();
		reverseLine();
		updateLineEntry();
	}

	@Override
	public void setEndX(double value) {
		if (value == endX) {
			return;
		}

		endX = value;
		invalidateAppearance();
		reverseLine();
		updateLineEntry();
	}

	@Override
	public void setStartY(double value) {
		if (value == startY) {
			return;
		}

		startY = value;
		invalidateAppearance();
		reverseLine();
		updateLineEntry();
	}

	@Override
	public void setEndY(double value) {
		if (value == endY) {
			return;
		}

		endY = value;
		invalidateAppearance();
		updateLineEntry();
		reverseLine();
	}

	/**
	 * Updates start and end coordinates.
	 */
	public void setCoordinates(double startX, double endX, double startY, double endY) {
		if ((startX == this.startX) && (endX == this.endX) && (startY == this.startY) && (endY == this.endY)) {
			return;
		}

		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		invalidateAppearance();
		reverseLine();
		updateLineEntry();
	}

	/**
	 * The L entry stores y flipped against pageHeight. With pageHeight 792, startY 100 is written
	 * as 692. An existing array of at least 4 elements is updated in place; otherwise it is
	 * replaced.
	 */
	private void updateLineEntry() {
		if (dictionary != null) {
			try {
				PdfArray la = (PdfArray) dictionary.getResolved("L");
				if (la == null || la.size() < 4) {
					la = new PdfArray();
					la.add(new PdfNumber(startX));
					la.add(new PdfNumber(pageHeight - startY));
					la.add(new PdfNumber(endX));
					la.add(new PdfNumber(pageHeight - endY));
					dictionary.putEntry("L", la);
				} else {
					la.setElement(0, new PdfNumber(startX));
					la.setElement(1, new PdfNumber(pageHeight - startY));
					la.setElement(2, new PdfNumber(endX));
					la.setElement(3, new PdfNumber(pageHeight - endY));
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	/**
	 * Sets the leader line length. The sign of the value selects the side of
	 * the line on which the leaders are drawn.
	 * 
	 * @param value
	 *            the leader length
	 */
	public void setLeaderLength(double value) {
		leaderLength = value;

		updateLeaderEntries();
		reverseLine();
	}

	private void updateLeaderEntries() {

		// LL and LLE are written only when either leader value is nonzero. Setting both to zero
		// leaves any existing entries untouched.
		if ((dictionary != null) && ((leaderLength != 0) || (leaderExtend != 0))) {
			dictionary.putEntry("LL", new PdfNumber(getLeaderLength()));
			dictionary.putEntry("LLE", new PdfNumber(getLeaderExtend()));
		}
	}

	/**
	 * Gets end ending index
	 */
	@Override
	public int getEndArrowType() {
		return (endEnding);
	}

	/**
	 * Sets End ending index.
	 */
	@Override
	public void setEndArrowType(int index) {
		endEnding = index;
		reverseLine();
		invalidateAppearance();

		if (dictionary != null) {
			// LE is rewritten as [head, tail] whichever index changed.
			PdfArray la = new PdfArray();
			la.add(new PdfName(getHeadEnding()));
			la.add(new PdfName(getTailEnding()));
			dictionary.putEntry("LE", la);
		}
	}

	/**
	 * Gets Start ending index
	 */
	@Override
	public int getStartArrowType() {
		return (startEnding);
	}

	/**
	 * Sets Start ending index.
	 */
	@Override
	public void setStartArrowType(int index) {
		startEnding = index;
		reverseLine();
		invalidateAppearance();

		if (dictionary != null) {
			PdfArray la = new PdfArray();
			la.add(new PdfName(getHeadEnding()));
			la.add(new PdfName(getTailEnding()));
			dictionary.putEntry("LE", la);
		}
	}

	@Override
	public int getLineStart() {
		return getStartArrowType();
	}

	@Override
	public void setLineStart(int lineStart) {
		setStartArrowType(lineStart);
	}

	@Override
	public int getLineEnd() {
		return getEndArrowType();
	}

	@Override
	public void setLineEnd(int lineEnd) {
		setEndArrowType(lineEnd);
	}

	@Override
	public void setStartArrowName(String newEnding) {
		// Names match case-insensitively and set the tail (endEnding) index. An unmatched or null
		// name selects index 0.
		for (int i = 0; i < LINE_ENDING_NAMES.length; i++) {
			if (LINE_ENDING_NAMES[i].equalsIgnoreCase(newEnding)) {
				setEndArrowType(i);
				return;
			}
		}

		setEndArrowType(0);
	}

	@Override
	public void setEndArrowName(String newEnding) {
		// Names match case-insensitively and set the head (startEnding) index. An unmatched or
		// null name selects index 0.
		for (int i = 0; i < LINE_ENDING_NAMES.length; i++) {
			if (LINE_ENDING_NAMES[i].equalsIgnoreCase(newEnding)) {
				setStartArrowType(i);
				return;
			}
		}

		setStartArrowType(0);
	}

	public String getTailEnding() {
		return (LINE_ENDING_NAMES[endEnding]);
	}

	public String getHeadEnding() {
		return (LINE_ENDING_NAMES[startEnding]);
	}

	/**
	 * Builds a line shape for this line annotation and adds the Shape of the
	 * line beginning and ending characters to form the complete appearance
	 * shape of this annotation. This method uses line beginning and ending
	 * character shapes with respect to the line.
	 * 
	 * @param originX
	 *            An X offset to apply to the start and end coordinates.
	 * @param originY
	 *            A Y offset to apply to the start and end coordinates.
	 * @return The complete appearance shape of this annotation is returned.
	 */
	private Shape buildShape(double originX, double originY, boolean inCaptionFlag) {
		float leftX = (float) (startX - originX);
		float rightX = (float) (endX - originX);

		float startY = (float) (this.startY - originY);
		float endY = (float) (this.endY - originY);

		GeneralPath fullShape = new GeneralPath();

		if (leftX == rightX && startY == endY) {
			linePath = fullShape;
			return fullShape; // empty measure line
		}

		// A nonzero leader length moves both endpoints sideways by leaderLength, using the unit
		// vector (sin a, -cos a). For a left-to-right horizontal line at y=100 with leaderLength
		// 15, the drawn line moves to y=85. A negative length moves it to y=115 instead.
		if (leaderLength != 0) {
			float angle = (float) computeAngle(leftX, startY, rightX, endY);
			leftX += (float) (leaderLength * Math.sin(angle));
			startY -= (float) (leaderLength * Math.cos(angle));
			rightX += (float) (leaderLength * Math.sin(angle));
			endY -= (float) (leaderLength * Math.cos(angle));
		}

		// The draw* fields hold the absolute, leader-shifted endpoints. drawCaption subtracts the
		// bounds origin from them again.
		drawStartX = leftX + originX;
		drawStartY = startY + originY;
		drawEndX = rightX + originX;
		drawEndY = endY + originY;

		linePath = buildCaptionLine(leftX, startY, rightX, endY, inCaptionFlag);

		fullShape.append(linePath, false);

		// These are cleared on every build so that removing both endings also drops the old ending
		// shapes.
		startShape = null;
		endShape = null;
		if (endEnding != 0 || startEnding != 0) {
			Shape[] shapes = createEndingShapes(startEnding, endEnding, leftX, rightX, startY, endY);
			startShape = shapes[0];
			endShape = shapes[1];
			if (startShape != null)
				fullShape.append(startShape, false);
			if (endShape != null)
				fullShape.append(endShape, false);
		}

		// add the leader lines
		if (leaderLength != 0 || leaderExtend != 0) {
			leaderPath = buildLeaderLines(leftX, startY, rightX, endY, leaderLength, leaderExtend);
			fullShape.append(leaderPath, false);
		}

		return (fullShape);
	}

	@Override
	protected void prepareAppearance(FormXObjectWriter appWriter) throws PDFException {
		// A getConstantOpacity() below 1 is used as the SRC_OVER alpha. AlphaComposite.getInstance
		// throws IllegalArgumentException for a negative value.
		if (getConstantOpacity() < 1) {
			appWriter.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getConstantOpacity()),
					getConstantOpacity());
		}

		appWriter.setStrokeColor(getColor());
		appWriter.setFillColor(getInteriorColor());
		appWriter.setStroke(getStroke());
		appWriter.setLineWidth(getStroke().getLineWidth());
		appWriter.strokeShape(flipShape(linePath));
		if (leaderPath != null)
			appWriter.strokeShape(flipShape(leaderPath));


		if (startShape != null) {
			Shape rs = flipShape(startShape);
			// Ending index 4 is only stroked, never filled, even when an interior color is set.
			if (getInteriorColor() != null && startEnding != 4)
				appWriter.drawShape(rs);
			else
				appWriter.strokeShape(rs);
		}

		if (endShape != null) {
			Shape rs = flipShape(endShape);
			if (getInteriorColor() != null && endEnding != 4)
				appWriter.drawShape(rs);
			else
				appWriter.strokeShape(rs);
		}

		if (hasCaption() && getCaptionText() != null) {
			drawCaption(appWriter);
		}
	}

	private void drawCaption(FormXObjectWriter appWriter) throws PDFException {
		PdfFontResource measureFont = resourceManager.getPageSet().getFont(
				FontEmbedder.standardFontIndex("Helvetica"), "WinAnsiEncoding");
		appWriter.writeFontResource(measureFont);

		FontBase2 f = measureFont.deriveFont(10);
		double textWidth = f.measureGlyphs(getCaptionText().toCharArray(), textMeasure);
		double textHeight = f.getLineHeight();
		Point2D.Double midPoint = new Point2D.Double(((drawStartX + drawEndX) / 2) - bounds.getMinX(),
				((drawStartY + drawEndY) / 2) - bounds.getMinY());
		Point2D.Double startPoint = new Point2D.Double(drawStartX - bounds.getMinX(), drawStartY
				- bounds.getMinY());

		// Offset along the line by half the caption width so that the
		// caption is centered on the line.
		Point2D.Double captionPoint1 = new Point2D.Double();
		// This offsets from the midpoint toward the start by half the text width. Example: start
		// x=0, end x=100, width 40 gives midpoint 50 and an offset of -20, so the text spans
		// 30..70.
		if (midPoint.x != startPoint.x) {
			double slope = (startPoint.y - midPoint.y) / (startPoint.x - midPoint.x);
			captionPoint1.x = (float) Math.sqrt(Math.pow(textWidth / 2, 2) / (Math.pow(slope, 2) + 1))
					* sign(startPoint.x - midPoint.x);
			captionPoint1.y = slope * captionPoint1.x;
		} else {
			captionPoint1.x = 0;
			captionPoint1.y = (float) ((textWidth / 2) * sign(startPoint.y - midPoint.y));
		}

		// Offset by a third of the line height, rotated to be perpendicular
		// to the line.
		Point2D.Double captionPoint2 = new Point2D.Double();
		if (midPoint.x != startPoint.x) {
			double slope = (startPoint.y - midPoint.y) / (startPoint.x - midPoint.x);
			captionPoint2.x = (float) Math.sqrt(Math.pow(textHeight / 3, 2) / (Math.pow(slope, 2) + 1))
					* sign(startPoint.x - midPoint.x);
			captionPoint2.y = slope * captionPoint2.x;
		} else {
			captionPoint2.x = 0;
			captionPoint2.y = (float) ((textHeight / 3) * sign(startPoint.y - midPoint.y));
		}

		double angle = computeAngle(startPoint.x, startPoint.y, midPoint.x, midPoint.y);
		// The rotation turns the along-line offset of textHeight/3 into a perpendicular one,
		// placing the text off the line.
		AffineTransform.getRotateInstance(-Math.PI / 2).transform(captionPoint2, captionPoint2);

		midPoint.x += captionPoint1.x;
		midPoint.y += captionPoint1.y;

		// apply the caption position vertical offset
		midPoint.x += captionPoint2.x;
		midPoint.y += captionPoint2.y;

		drawCaptionText(appWriter, midPoint, angle, measureFont, f);
	}

	private void drawCaptionText(FormXObjectWriter appWriter, Point2D.Double midPoint, double drawingAngle,
			PdfFontResource measureFont, FontBase2 f) throws PDFException {
		// To draw the text, we need to build a text element and transform it
		// into place.
		ContentStreamWriter csw = appWriter.getContentStream();
		csw.saveState();
		// G and g set the stroke and fill gray to 0, so the caption is always black.
		// saveState/restoreState keep this from affecting later drawing.
		csw.writeFloatsOperator("G", new float[] {0f});
		csw.writeFloatsOperator("g", new float[] {0f});

		ContentStreamWriter.TextRun tr = csw.new TextRun();
		tr.fontResName = appWriter.getResourceName(measureFont.getFontObject());
		tr.pointSize = f.getSize();
		tr.encodedText = measureFont.encodeText(getCaptionText(), false);

		// Convert to PDF coordinates system
		AffineTransform at = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, bounds.getHeight());
		at.transform(midPoint, midPoint);
		at = AffineTransform.getTranslateInstance(midPoint.x, midPoint.y);
		at.rotate(-drawingAngle);
		tr.xform = at;

		Vector<ContentStreamWriter.TextRun> textRuns = new Vector<ContentStreamWriter.TextRun>(1);
		textRuns.add(tr);
		csw.writeTextRuns(textRuns);
		csw.restoreState();
	}

	private Shape buildCaptionLine(float startX, float startY, float endX, float endY, boolean inCaptionFlag) {
		Point2D.Float midPoint = new Point2D.Float((startX + endX) / 2, (startY + endY) / 2);
		Point2D.Float captionOffset = new Point2D.Float();
		if (captionFlag && getCaptionText() != null) {
			// Leave a gap in the middle of the line for the caption
			double textWidth = PdfFontFactory.getDefaultFont().measureGlyphs(getCaptionText().toCharArray(),
					textMeasure);

			if (startX != endX) {
				float slope = (endY - startY) / (endX - startX);
				// The gap half-length is textWidth/2 + 2 + getBorderLineWidth(), laid along the line
				// direction. Text width here comes from PdfFontFactory.getDefaultFont(), not the
				// Helvetica 10 used by drawCaption.
				captionOffset.x = (float) Math.sqrt(Math.pow(textWidth / 2 + 2 + getBorderLineWidth(), 2)
						/ (Math.pow(slope, 2) + 1))
						* sign(endX - startX);
				captionOffset.y = slope * captionOffset.x;
			} else {
				captionOffset.x = 0;
				captionOffset.y = (float) (((textWidth / 2) + 2 + getBorderLineWidth()) * sign(endY - startY));
			}
		}

		GeneralPath line = new GeneralPath();

		// If the caption gap is longer than the line, draw nothing.
		if (!inCaptionFlag) {
			if (Math.sqrt(Math.pow(captionOffset.x * 2, 2) + Math.pow(captionOffset.y * 2, 2)) > Math.sqrt(Math.pow(
					startX - endX, 2)
					+ Math.pow(startY - endY, 2))) {
				return line; // An empty line. Shift was too large.
			}
		}

		// add the main line
		line.moveTo(startX, startY);
		line.lineTo(midPoint.x - captionOffset.x, midPoint.y - captionOffset.y);
		line.moveTo(midPoint.x + captionOffset.x, midPoint.y + captionOffset.y);
		line.lineTo(endX, endY);

		return line;
	}

	/**
	 * Computes the angle made by a line with the x axis. Angle is returned in
	 * radians. Angles increase going clockwise in the coordinate system where
	 * the x axis is positive to the right and the y axis is positive downwards,
	 * ie the same coordinate system used by the java.awt.geom classes.
	 * 
	 * @param startX
	 *            The x coordinate of the start point.
	 * @param startY
	 *            The y coordinate of the start point.
	 * @param endX
	 *            The x coordinate of the end point.
	 * @param endY
	 *            The y coordinate of the end point.
	 * @return The angle is returned in radians.
	 */
	private double computeAngle(double startX, double startY, double endX, double endY) {
		// The result lies in [0, 2π) and grows clockwise in y-down space. Example: deltaX 1,
		// deltaY -1 gives atan(-1) + 2π = 7π/4. A zero-length line gives 0.
		double theta;
		double deltaX = endX - startX;
		double deltaY = endY - startY;
		double m = 0;

		if (deltaX == 0) {
			if (deltaY == 0)
				theta = 0;
			else if (deltaY > 0)
				theta = Math.PI / 2;
			else
				theta = 3 * Math.PI / 2;
		} else if (deltaY == 0) {
			if (deltaX > 0)
				theta = 0;
			else
				theta = Math.PI;
		} else {
			m = deltaY / deltaX;

			if (deltaX < 0)
				theta = Math.atan(m) + Math.PI;
			else if (deltaY < 0)
				theta = Math.atan(m) + 2 * Math.PI;
			else
				theta = Math.atan(m);
		}

		return theta;
	}

	/**
	 * Builds the leader lines at both ends of the line. Each leader runs
	 * perpendicular to the line, from the leader length on one side to the
	 * leader extension on the other side.
	 * 
	 * @param startX
	 *            The start X coordinate of this line.
	 * @param startY
	 *            The start Y coordinate of this line.
	 * @param endX
	 *            The end X coordinate of this line.
	 * @param endY
	 *            The end Y coordinate of this line.
	 */
	private GeneralPath buildLeaderLines(float startX, float startY, float endX, float endY, double leaderLength,
			double leaderExtension) {
		// Vector along the line with the length of the leader
		Point2D.Float startLeaderP2 = new Point2D.Float();
		if (startX != endX) {
			float slopeAB = (endY - startY) / (endX - startX);
			startLeaderP2.x = (float) Math.sqrt(Math.pow(leaderLength, 2) / (Math.pow(slopeAB, 2) + 1))
					* sign(endX - startX);
			startLeaderP2.y = slopeAB * startLeaderP2.x;
		} else { // slopeAB is infinite (vertical)
			startLeaderP2.x = 0;
			startLeaderP2.y = (float) (leaderLength * sign(endY - startY) * sign(this.leaderLength));
		}

		// Rotate it by 90 degrees to the side given by the leader length's sign.
		AffineTransform at = AffineTransform.getRotateInstance((Math.PI / 2) * sign(this.leaderLength));
		Point2D noResultPoint = null;
		Point2D rotatedStartLeaderP2 = at.transform(startLeaderP2, noResultPoint);
		
		Point2D.Float startLeaderP2t = new Point2D.Float();
		if (startX != endX) {
			float slopeAB = (endY - startY) / (endX - startX);
			startLeaderP2t.x = (float) Math.sqrt(Math.pow(leaderExtension, 2) / (Math.pow(slopeAB, 2) + 1))
					* sign(endX - startX);
			startLeaderP2t.y = slopeAB * startLeaderP2t.x;
		} else {
			startLeaderP2t.x = 0;
			startLeaderP2t.y = (float) (leaderExtension * sign(endY - startY));
		}

		// The extension vector turns the opposite way from the leader vector, so it reaches past
		// the drawn line. A zero leader length is treated as positive here.
		at = AffineTransform.getRotateInstance((-Math.PI / 2) * sign(this.leaderLength == 0 ? 1 : this.leaderLength));
		Point2D rotatedStartLeaderP2t = at.transform(startLeaderP2t, noResultPoint);

		GeneralPath rl = new GeneralPath();

		// Add the leader at the start point
		rl.moveTo((float) rotatedStartLeaderP2.getX() + startX, (float) rotatedStartLeaderP2.getY() + startY);
		rl.lineTo((float) rotatedStartLeaderP2t.getX() + startX, (float) rotatedStartLeaderP2t.getY() + startY);

		// Add the leader at the end point
		rl.moveTo((float) rotatedStartLeaderP2.getX() + endX, (float) rotatedStartLeaderP2.getY() + endY);
		rl.lineTo((float) rotatedStartLeaderP2t.getX() + endX, (float) rotatedStartLeaderP2t.getY() + endY);

		return rl;
	}

	/**
	 * 
	 * Translate this line annotation by the given offsets.
	 */
	@Override
	public void translate(double dx, double dy) {
		super.translate(dx, dy);
		startX += dx;
		endX += dx;
		startY += dy;
		endY += dy;
		reverseLine();
		updateLineEntry();
	}

	/**
	 * Recomputes the bounds of this annotation from the line shape and, for
	 * dimension lines, updates the measured text.
	 */
	@Override
	public void reverseLine() {
		// Bounds are the shape bounds plus twice getBorderLineWidth() on each side. Example: getBorderLineWidth()
		// 1.5 pads 3 units per side, so width and height grow by 6. Dimension lines also rewrite
		// the measurement text on every call.
		double originX = Math.min(startX, endX);
		double originY = Math.min(startY, endY);
		Rectangle2D lb = buildShape(originX, originY, true).getBounds2D();
		double wExtra = getBorderLineWidth() * 2;
		setBounds(originX + lb.getX() - wExtra, originY + lb.getY() - wExtra, lb.getWidth() + wExtra * 2, lb.getHeight()
				+ wExtra * 2);

		if (hasEndArrow()) {
			updateMeasurement();
		}
	}

	@Override
	public void recomputeAppearance() {
		pathShape = buildShape(bounds.getMinX(), bounds.getMinY(), false);
	}

	@Override
	public String getLineText() {
		return (intent);
	}

	@Override
	public boolean hasStartArrow() {
		return (arrowFlag);
	}

	@Override
	public boolean hasEndArrow() {
		return (dimensionFlag);
	}

	public boolean hasCaption() {
		return (captionFlag);
	}

	public void setCaption(boolean show) {
		captionFlag = show;

		if (dictionary != null) {
			dictionary.putEntry("Cap", new PdfBoolean(show));
		}
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		Attributes2 a = new Attributes2("line");

		// Export reads the PDF-space L entry, not the fields, so it needs an L array with at least
		// 4 elements.
		PdfArray ap = (PdfArray) dictionary.getResolved("L");
		a.setAttribute("start", CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(ap.getResolved(0))) + ","
				+ CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(ap.getResolved(1))));
		a.setAttribute("end", CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(ap.getResolved(2))) + ","
				+ CommentExport.DECIMAL_FORMAT.format(StringUtil.toDouble(ap.getResolved(3))));

		a.setAttribute("head", getHeadEnding());
		a.setAttribute("tail", getTailEnding());

		a.setAttribute("caption", "no");
		if (captionFlag) {
			a.setAttribute("caption", "yes");
		}

		if (interiorColor != null) {
			CommentExport.putColor(a, "interior-color", interiorColor);
		}

		// Only one intent is exported. Leader values are written only for dimension lines.
		if (hasStartArrow()) {
			a.setAttribute("IT", "LineArrow");
		} else if (hasEndArrow()) {
			a.setAttribute("IT", "LineDimension");
			a.setAttribute("leaderLength", Double.valueOf(leaderLength));
			a.setAttribute("leaderExtend", Double.valueOf(leaderExtend));
		}

		return a;
	}

	/**
	 * The author text is rebuilt as "prefix\nmeasure". Any prefix before the last line break
	 * survives each update; an empty prefix adds no line break.
	 */
	private void updateMeasurement() {
		measureBase = getMeasuredLength();
		Vector distance = getDistanceMeasures();
		if (distance != null) {
			if (distance.size() > 0) {
				setAuthor((StringUtil.isEmpty((Object) getCaptionPrefix()) ? "" : getCaptionPrefix() + "\n")
						+ formatMeasureText(measureBase, distance));
			}
		}
	}

	public double getMeasuredLength() {
		// x is scaled by getBaseX() and y by getEffectiveScale(). With both equal to 2, a 3-4
		// offset measures 10.
		return Point2D.distance(startX * getBaseX(), startY * getEffectiveScale(), endX * getBaseX(), endY
				* getEffectiveScale());
	}

	@Override
	protected void readProperties(PdfDictionary ad, PageResources resources, NamedDestinations dests,
			double pageHeight) throws PDFException {
		super.readProperties(ad, resources, dests, pageHeight);

		// Without an appearance, rebuild the bounds from the line
		if (getAppearance() == null) {
			reverseLine();
		}
	}

	@Override
	public void setPageHeight(double pageHeight) {
		// An unchanged height returns early. Otherwise L is rebuilt against the new height from
		// the stored top-down coordinates.
		if (pageHeight == this.pageHeight) {
			return;
		}
		super.setPageHeight(pageHeight);

		PdfArray a = new PdfArray();
		a.add(new PdfNumber(getStartX()));
		a.add(new PdfNumber(pageHeight - getStartY()));
		a.add(new PdfNumber(getEndX()));
		a.add(new PdfNumber(pageHeight - getEndY()));
		dictionary.putEntry("L", a);

		if ((getLeaderLength() != 0) || (getLeaderExtend() != 0)) {
			dictionary.putEntry("LL", new PdfNumber(getLeaderLength()));
			dictionary.putEntry("LLE", new PdfNumber(getLeaderExtend()));
		}

	}

	protected static void populateDictionary(Attributes2 el, PdfDictionary newAnnot) throws PDFException {
		newAnnot.putEntry("Subtype", new PdfName("Line"));

		// Start and end are copied as given, without any page-height flip. Without both, L falls
		// back to the "rect" number list.
		Point2D start = CommentExport.parsePoint(el.getAttribute("start"));
		Point2D end = CommentExport.parsePoint(el.getAttribute("end"));
		if ((start != null) && (end != null)) {
			PdfArray vector = new PdfArray();
			vector.add(new PdfNumber(start.getX()));
			vector.add(new PdfNumber(start.getY()));
			vector.add(new PdfNumber(end.getX()));
			vector.add(new PdfNumber(end.getY()));
			newAnnot.putEntry("L", vector);
		} else {
			// fall back to loading a rectangle
			newAnnot.putEntry("L", CommentExport.parseNumberList(el.getAttribute("rect")));
		}

		String startEnding = el.getAttribute("head");
		String endEnding = el.getAttribute("tail");
		// If only one ending is given, the other becomes "None".
		if (startEnding != null || endEnding != null) {
			PdfArray endings = new PdfArray();
			if (startEnding != null) {
				endings.add(new PdfName(startEnding));
			} else {
				endings.add(new PdfName("None"));
			}

			if (endEnding != null) {
				endings.add(new PdfName(endEnding));
			} else {
				endings.add(new PdfName("None"));
			}

			newAnnot.putEntry("LE", endings);
		}

		String it = el.getAttribute("IT");
		if (StringUtil.isEqual((Object) it, (Object) "LineArrow")) {
			newAnnot.putEntry("IT", new PdfName("LineArrow"));
		} else if (StringUtil.isEqual((Object) it, (Object) "LineDimension")) {
			newAnnot.putEntry("IT", new PdfName("LineDimension"));
			double leaderExtend = el.getDouble("leaderExtend");
			newAnnot.putEntry("LLE", new PdfNumber(leaderExtend));
			double leaderLength = el.getDouble("leaderLength");
			newAnnot.putEntry("LL", new PdfNumber(leaderLength));
		}

		// A failure reading "caption" is logged and Cap is left unset.
		try {
			boolean caption = el.getBoolean("caption", "yes", "no", false);
			newAnnot.putEntry("Cap", new PdfBoolean(caption));
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
		}

		if (el.getAttribute("interior-color") != null) {
			newAnnot.putEntry("IC", CommentExport.hexColorArray(el.getAttribute("interior-color")));
		}
	}

	/**
	 * Returns the default name of this annotation.
	 */
	@Override
	public final String defaultSubject() {
		// Dimension takes precedence over arrow. applyIntent never sets both.
		if (hasEndArrow()) {
			return (Messages.getString("Distance"));
		} else if (hasStartArrow()) {
			return (Messages.getString("Arrow"));
		} else {
			return (Messages.getString("Line"));
		}
	}

	@Override
	public void setBorderLineWidth(double width) {
		super.setBorderLineWidth(width);
		reverseLine();
	}

	@Override
	public void setStroke(BasicStroke s) {
		super.setStroke(s);
		reverseLine();
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return (handleTypes);
	}

	@Override
	public String getSubtypeName() {
		if (intent != null) {
			return intent;
		}

		return super.getSubtypeName();
	}

	/**
	 * Dimension lines only. This returns the author text before the last '\n' (or '\r' if there is
	 * no '\n'). Example: "Wall\n12 ft" gives "Wall".
	 */
	public String getCaptionPrefix() {
		if (hasEndArrow() && getAuthor() != null) {
			if (getAuthor().indexOf('\n') != -1) {
				return getAuthor().substring(0, getAuthor().lastIndexOf('\n'));
			} else if (getAuthor().indexOf('\r') != -1) {
				return getAuthor().substring(0, getAuthor().lastIndexOf('\r'));
			}
		}

		return "";
	}

	/**
	 * For dimension lines, returns the text after the last line break;
	 * otherwise the whole text.
	 */
	public String getCaptionText() {
		// If the author text ends with its line break, the break check fails and the whole author
		// text is returned.
		if (hasEndArrow() && getAuthor() != null) {
			if (getAuthor().indexOf('\n') != -1 && getAuthor().length() > getAuthor().lastIndexOf('\n') + 1) {
				return getAuthor().substring(getAuthor().lastIndexOf('\n') + 1);
			} else if (getAuthor().indexOf('\r') != -1 && getAuthor().length() > getAuthor().lastIndexOf('\r') + 1) {
				return getAuthor().substring(getAuthor().lastIndexOf('\r') + 1);
			}
		}

		return getAuthor();
	}

	public boolean isEditable() {
		return (true);
	}

	@Override
	public Date getCreationTime() {
		return (creationDate);
	}

	@Override
	protected void parseSpecific(PdfDictionary d, PageResources res, NamedDestinations dests, double pageHeight)
			throws PDFException {

		PdfObject le = d.getResolved("LE");
		if (le != null && le instanceof PdfArray) {
			int[] leV = parseEndings((PdfArray) le);
			startEnding = leV[0];
			endEnding = leV[1];
		}

		Color intColor = CommentExport.toColor((PdfArray) d.getResolved("IC"));
		if (intColor != null) {
			interiorColor = intColor;
		}

		leaderLength = StringUtil.toDouble(d.getResolved("LL"));
		leaderExtend = StringUtil.toDouble(d.getResolved("LLE"));

		captionFlag = StringUtil.toBoolean(d.getResolved("Cap"), false);

		super.parseSpecific(d, res, dests, pageHeight);
	}

	@Override
	public void applyTransform(AffineTransform inverse, double viewpointZ) {
		Point2D.Double ps = new Point2D.Double(startX, startY);
		transformPointAtHeight(inverse, ps, viewpointZ);
		startX = ps.getX();
		startY = ps.getY();

		Point2D.Double pe = new Point2D.Double(endX, endY);
		transformPointAtHeight(inverse, pe, viewpointZ);
		endX = pe.getX();
		endY = pe.getY();

		// L is updated from the transformed points before the superclass transform, and the
		// appearance shape is rebuilt after it.
		updateLineEntry();
		super.applyTransform(inverse, viewpointZ);
		recomputeAppearance();
	}

	/**
	 * This method computes and sets the length of this measurement line.
	 * 
	 * @param value
	 *            Length value.
	 */
	public void setLength(double value) {
		double beginPointX;
		double beginPointY;
		double endPointX;
		double endPointY;

		if (startX < endX) {
			beginPointX = startX;
			beginPointY = startY;
			endPointX = endX;
			endPointY = endY;
		} else {
			beginPointX = endX;
			beginPointY = endY;
			endPointX = startX;
			endPointY = startY;
		}

		// This keeps the line's slope, converts the length through getBaseX() and rebuilds the end
		// from start. The new end is always to the right of startX. Example: start (0,0), end
		// (3,4), base 1, value 10 gives end (6,8).
		double angle = Math.asin(Math.abs(endPointY - beginPointY)
				/ Point2D.distance(beginPointX, beginPointY, endPointX, endPointY));
		value /= getBaseX();

		double newHeight = value * Math.sin(angle);
		double newWidth = Math.sqrt(Math.pow(value, 2) - Math.pow(newHeight, 2));

		endX = startX + newWidth;
		if (startY < endY) {
			endY = startY + newHeight;
		} else {
			endY = startY - newHeight;
		}

		invalidateAppearance();
		reverseLine();
		updateLineEntry();
	}

	public double getLength() {
		return Point2D.distance(startX * getBaseX(), startY * getEffectiveScale(), endX * getBaseX(), endY
				* getEffectiveScale());
	}

	/**
	 * @return the intent of the line (its IT entry), or null.
	 */
	public String getIntent() {
		return intent;
	}
}

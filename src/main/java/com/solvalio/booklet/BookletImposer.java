package com.solvalio.booklet;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.UnitConverter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.font3.PageResourceManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class BookletImposer {
	public static final String TWO_UP = "TwoUpBooklet"; //$NON-NLS-1$
	public static final String FOUR_UP = "FourUpBooklet"; //$NON-NLS-1$
	public static final String EIGHT_UP = "EightUpBooklet"; //$NON-NLS-1$
	public static final String CUT_STACKS = "CutStacks"; //$NON-NLS-1$
	public static final String SEQUENTIAL = "Sequential"; //$NON-NLS-1$
	public static final String STEP_REPEAT = "StepRepeat"; //$NON-NLS-1$
	public static final String SADDLE_STITCHING = "SaddleStitching"; //$NON-NLS-1$
	public static final String PERFECT_BINDING = "PerfectBinding"; //$NON-NLS-1$
	public static final String LANDSCAPE = "Landscape"; //$NON-NLS-1$
	public static final String PORTRAIT = "Portrait"; //$NON-NLS-1$
	public static final String BOOKLET_LEFT = "BookletLeft"; //$NON-NLS-1$
	public static final String BOOKLET_RIGHT = "BookletRight"; //$NON-NLS-1$
	public static final String AUTO_SIZE_MEDIA = "AutoSizeMedia"; //$NON-NLS-1$
	public static final String FIT_TO_MEDIA = "FitToMedia"; //$NON-NLS-1$

	private String layout = TWO_UP;
	private int rows = 1;
	private int columns = 1;

	private String binding = SADDLE_STITCHING;
	private int signatureSize = 1;
	private String bookletSide = BookletImposer.BOOKLET_LEFT;

	private String units = "Inches"; //$NON-NLS-1$
	private double horizontalGap = 0;
	private double verticalGap = 0;
	private double bindingWidth = 0;
	private double creepSpacing = 0;
	private boolean flipAlternate = false;

	private String paperSize = AUTO_SIZE_MEDIA;
	private String mediaSize = "Custom"; //$NON-NLS-1$
	private String orientation = LANDSCAPE;
	private double pageWidth = 11;
	private double pageHeight = 8.5;
	private boolean allowRotation = false;
	private boolean scaleToFit = true;
	private double leftMargin = 0;
	private double rightMargin = 0;
	private double topMargin = 0;
	private double bottomMargin = 0;

	private boolean cropMarks = false;
	private boolean showBleed = false;
	private boolean registrationMarks = false;
	private boolean sheetLabels = false;
	private boolean showHeader = false;

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Get the number of rows of pages on the sheet.
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * Set the number of rows of pages on the sheet.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Get the number of columns of pages on the sheet.
	 * @return Return the number of columns.
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Set the number of columns of pages on the sheet.
	 * @param columns Number of columns on the sheet.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Get the binding style. One of SaddleStitching and PerfectBinding.
	 */
	public String getBinding() {
		return binding;
	}

	/**
	 * Set the binding style. One of SaddleStitching and PerfectBinding.
	 */
	public void setBinding(String binding) {
		this.binding = binding;
	}

	/**
	 * Get the signature size in pages. Applicable only when PerfectBinding is set.
	 * @return The number of pages per signature.
	 */
	public int getSignatureSize() {
		return signatureSize;
	}

	/**
	 * Set the signature size. Applicable only when PerfectBinding is set.
	 * @param signatureSize Number of pages per signature.
	 */
	public void setSignatureSize(int signatureSize) {
		this.signatureSize = signatureSize;
	}

	/**
	 * Get the side of the booklet. Applicable when TwoUpBooklet is set.
	 * @return Side of the booklet, one of BookletLeft and BookletRight.
	 */
	public String getBookletSide() {
		return bookletSide;
	}

	/**
	 * Set the side of the booklet. Applicable when TwoUpBooklet is set.
	 * @param bookletSide One of BookletLeft and BookletRight.
	 */
	public void setBookletSide(String bookletSide) {
		this.bookletSide = bookletSide;
	}

	/**
	 * Get the units that will be used to layout the pages.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Set the units that will be used to layout the pages.
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Get the amount of horizontal gap between pages.
	 */
	public double getHorizontalGap() {
		return horizontalGap;
	}

	/**
	 * Set the amount of horizontal gap between pages. In units set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setHorizontalGap(double horizontalGap) {
		this.horizontalGap = horizontalGap;
	}

	/**
	 * Get the amount of vertical gap between pages. Units are set via setUnits.
	 */
	public double getVerticalGap() {
		return verticalGap;
	}

	/**
	 * Set the amount of vertical gap between pages. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setVerticalGap(double verticalGap) {
		this.verticalGap = verticalGap;
	}

	/**
	 * Get the binding width. Units are set via setUnits. Applicable to 8-up booklets.
	 * @see #setUnits(String)
	 */
	public double getBindingWidth() {
		return bindingWidth;
	}

	/**
	 * Set the binding width. Units are set via setUnits. Applicable to 8-up booklets.
	 * @see #setUnits(String)
	 */
	public void setBindingWidth(double bindingWidth) {
		this.bindingWidth = bindingWidth;
	}

	/**
	 * Get the creep spacing.
	 */
	public double getCreepSpacing() {
		return creepSpacing;
	}

	/**
	 * Set the creep spacing.
	 */
	public void setCreepSpacing(double creepSpacing) {
		this.creepSpacing = creepSpacing;
	}

	/**
	 * Get true if alternate sheets should be flipped. Applicable to CutStacks and Sequential.
	 */
	public boolean getFlipAlternate() {
		return flipAlternate;
	}

	/**
	 * Specify whether alternate sheets should be flipped. Applicable to CutStacks and Sequential.
	 */
	public void setFlipAlternate(boolean flipAlternate) {
		this.flipAlternate = flipAlternate;
	}

	/**
	 * Get the paper size. One of AutoSizeMedia and FitToMedia
	 */
	public String getPaperSize() {
		return paperSize;
	}

	/**
	 * Set the paper size. One of AutoSizeMedia and FitToMedia
	 */
	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	/**
	 * Get the media size. Applicable when paperSize is set to FitToMedia.
	 */
	public String getMediaSize() {
		return mediaSize;
	}

	/**
	 * Set the media size. Applicable when paperSize is set to FitToMedia. See PageSizes for possible strings.
	 * @see PageSizes
	 */
	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	/**
	 * Get the orientation of the media. Applicable when paperSize is set to FitToMedia. One of Portrait and Landscape.
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * Set the orientation of the media one of Portrait and Landscape. Applicable when paperSize is set to FitToMedia.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * Get the page width. Applicable when mediaSize is set to Custom. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getPageWidth() {
		return pageWidth;
	}

	/**
	 * Set the page width. Applicable when mediaSize is set to Custom. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}

	/**
	 * Get the page height. Applicable when mediaSize is set to Custom. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getPageHeight() {
		return pageHeight;
	}

	/**
	 * Set the page height. Applicable when mediaSize is set to Custom. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * Get a flag indicating whether the pages may be rotated to fit their cells.
	 */
	public boolean getAllowRotation() {
		return allowRotation;
	}

	/**
	 * Set a flag indicating whether the pages may be rotated to fit their cells.
	 */
	public void setAllowRotation(boolean allowRotation) {
		this.allowRotation = allowRotation;
	}

	/**
	 * Get a flag indicating whether pages should be scaled to fit available space.
	 */
	public boolean getScaleToFit() {
		return scaleToFit;
	}

	/**
	 * Set a flag indicating whether pages should be scaled to fit available space.
	 */
	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	/**
	 * Get the left margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getLeftMargin() {
		return leftMargin;
	}

	/**
	 * Set the left margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * Get the right margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getRightMargin() {
		return rightMargin;
	}

	/**
	 * Set the right margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setRightMargin(double rightMargin) {
		this.rightMargin = rightMargin;
	}

	/**
	 * Get the top margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getTopMargin() {
		return topMargin;
	}

	/**
	 * Set the top margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * Get the bottom margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public double getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Set the bottom margin. Units are set via setUnits.
	 * @see #setUnits(String)
	 */
	public void setBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	/**
	 * Get whether crop marks should be shown outside the booklet.
	 */
	public boolean getCropMarks() {
		return cropMarks;
	}

	/**
	 * Set whether crop marks should be shown outside the booklet.
	 */
	public void setCropMarks(boolean cropMarks) {
		this.cropMarks = cropMarks;
	}

	/**
	 * Get whether bleed should be shown outside the booklet.
	 */
	public boolean getShowBleed() {
		return showBleed;
	}

	/**
	 * Set whether bleed should be shown outside the booklet.
	 */
	public void setShowBleed(boolean showBleed) {
		this.showBleed = showBleed;
	}

	/**
	 * Get whether registration marks should be shown outside the booklet.
	 */
	public boolean getRegistrationMarks() {
		return registrationMarks;
	}

	/**
	 * Set whether registration marks should be shown outside the booklet.
	 */
	public void setRegistrationMarks(boolean registrationMarks) {
		this.registrationMarks = registrationMarks;
	}

	/**
	 * Get whether sheet labels should be shown outside the booklet.
	 */
	public boolean getSheetLabels() {
		return sheetLabels;
	}

	/**
	 * Set whether sheet labels should be shown outside the booklet.
	 */
	public void setSheetLabels(boolean sheetLabels) {
		this.sheetLabels = sheetLabels;
	}

	/**
	 * Get whether headers should be shown at the top of the page.
	 */
	public boolean getShowHeader() {
		return showHeader;
	}

	/**
	 * Set whether headers should be shown at the top of the page.
	 */
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Maps the layout, binding and flip settings to a SheetLayout for the given page count. An
	 * unrecognized layout string leaves the result null, and imposeDocument would then fail on
	 * getRowCount.
	 */
	public SheetLayout createLayout(int pages) {
		SheetLayout sheetLayout = null;
		int rows = getRows();
		int columns = getColumns();

		if (StringUtil.areEqual(getLayout(), TWO_UP)) {
			SheetArrangement.Side side = StringUtil.areEqual(getBookletSide(), BOOKLET_LEFT) ? SheetArrangement.Side.LEFT : SheetArrangement.Side.RIGHT;
			if (StringUtil.areEqual(getBinding(), SADDLE_STITCHING)) {
				sheetLayout = new TwoColumnLayout(pages);
				((SheetArrangement) sheetLayout).setSide(side);
			} else {
				sheetLayout = new SpreadBookletLayout(pages, getSignatureSize());
				((SheetArrangement) sheetLayout).setSide(side);
			}
		} else if (StringUtil.areEqual(getLayout(), FOUR_UP)) {
			if (StringUtil.areEqual(getBinding(), SADDLE_STITCHING)) {
				sheetLayout = new QuadBookletLayout(pages);
			} else {
				sheetLayout = new BookletLayout(pages, getSignatureSize());
			}
		} else if (StringUtil.areEqual(getLayout(), EIGHT_UP)) {
			if (StringUtil.areEqual(getBinding(), SADDLE_STITCHING)) {
				sheetLayout = new OctoBookletLayout(pages);
			} else {
				sheetLayout = new OctoSpreadLayout(pages, getSignatureSize());
			}
		} else if (StringUtil.areEqual(getLayout(), CUT_STACKS)) {
			if (getFlipAlternate()) {
				sheetLayout = new OddPaddedGridLayout(pages, rows, columns);
			} else {
				sheetLayout = new GridLayout2(pages, rows, columns);
			}
		} else if (StringUtil.areEqual(getLayout(), SEQUENTIAL)) {
			if (getFlipAlternate()) {
				sheetLayout = new AlternatingGridLayout(pages, rows, columns);
			} else {
				sheetLayout = new SequentialGridLayout(pages, rows, columns);
			}
		} else if (StringUtil.areEqual(getLayout(), STEP_REPEAT)) {
			sheetLayout = new RepeatedPageLayout(pages, rows, columns);
		}

		return sheetLayout;
	}

	/**
	 * Imposes the document using the layout specified by the parameters.
	 * @throws PDFException
	 */
	public com.solvalio.graphics.ProcessDocument imposeDocument(com.solvalio.graphics.ProcessDocument doc) throws PDFException {
		SheetLayout sheetLayout = createLayout(doc.getPageCount());
		// Imposes every sheet row the layout produces, from 0 up to getRowCount().
		return imposeSheets(doc, sheetLayout, 0, sheetLayout.getRowCount());
	}

	/**
	 * Impose a range of sheets from the SheetLayout using the settings in the imposer. This method will take the specified
	 * rows from the given layout and lay them out on the pages of a new document.
	 * @param doc The document to impose
	 * @param sheetLayout The layout of the document
	 * @param firstSheet The first row in the layout to place on the pages of the new document.
	 * @param endSheet The row after the last row to place.
	 * @return The imposed document.
	 * @throws PDFException
	 */
	public com.solvalio.graphics.ProcessDocument imposeSheets(com.solvalio.graphics.ProcessDocument doc, SheetLayout sheetLayout, int firstSheet, int endSheet) throws PDFException {
		com.solvalio.graphics.ProcessDocument imposedDoc = new com.solvalio.graphics.ProcessDocument();
		// Sheet size is computed once and reused for every sheet, so all output pages share the
		// same dimensions.
		Rectangle2D sheetSize = computeSheetBounds(sheetLayout, doc);
		// One map is passed to every placePage call and then to copyOptionalContent, so source
		// objects map to the same references across all sheets and optional content.
		Hashtable<PdfObject, PdfReference> objectMap = new Hashtable<PdfObject, PdfReference>();

		for (int i = firstSheet; i < endSheet; i++) {
			Page[] sheetPages = sheetLayout.getRow(i);

			com.solvalio.graphics.PdfPage currentSheet = imposedDoc.addBlankPage(sheetSize.getWidth(), sheetSize.getHeight());

			//Draw registration marks
			if (getRegistrationMarks()) {
				Rectangle2D margined = applyMargins(sheetSize);
				Graphics2D g = currentSheet.createGraphics();
				drawRegistrationMarks(margined, sheetSize, g);
			}

			if (getShowHeader()) {
				Rectangle2D cropBox = currentSheet.getCropBox();
				cropBox = applyMargins(cropBox);
				Graphics2D g = currentSheet.createGraphics();
				drawHeader(g, cropBox, doc, i+1);
			}

			Area cutArea = new Area();
			GeneralPath cutMarks = new GeneralPath();
			GeneralPath sheetBleed = new GeneralPath();

			Dimension pageSize = sheetLayout.getPageSize();

			for (int row = 0; row < pageSize.getHeight(); row++) {
				for (int column = 0; column < pageSize.getWidth(); column++) {
					// getRow returns the sheet's slots in row-major order; pageSize width is the
					// column count. A null slot is a blank cell.
					Page page = sheetPages[column + row * (int) pageSize.getWidth()];

					if (page != null) {
						// Page numbers in the layout are 1-based, while document indexes are
						// 0-based.
						com.solvalio.graphics.PdfPage pageToCopy = (com.solvalio.graphics.PdfPage) doc.getIPage(page.getPageNumber() - 1);

						//Place the page
						AffineTransform m;
						// 8-up layouts are placed in two-page pairs; all other layouts use a plain
						// grid cell.
						if (sheetLayout instanceof OctoSpreadLayout || sheetLayout instanceof OctoBookletLayout) {
							m = getPairedTransform(doc, pageToCopy, column, row, sheetLayout, page);
						} else {
							m = getCellTransform(doc, pageToCopy, column, row, sheetLayout, page);
						}

						AffineTransform pageTransform = new AffineTransform(m);
						// Shifts by the crop box origin so the trim box lands where the placed
						// content is drawn, keeping cutArea aligned with the page image.
						pageTransform.translate(-pageToCopy.getCropBox().getX(), -pageToCopy.getCropBox().getY());
						int pageRotation = pageToCopy.getPageRotation();
						if (pageRotation % 360 != 0) {
							pageTransform.concatenate(StringUtil.getRotationTransform(Math.toRadians(pageRotation), pageToCopy.getDisplayWidth(), pageToCopy.getDisplayHeight()).transform);
						}

						// The union of all trim bounds on the sheet feeds the clip that keeps crop
						// marks off the pages.
						Area cropArea = new Area(pageTransform.createTransformedShape(pageToCopy.getTrimBox()).getBounds2D());
						cutArea.add(cropArea);

						ImagePlacer.importPageContent(currentSheet, pageToCopy, pageToCopy.getCropBox(), m, objectMap);

						// Bleed is outlined only when the bleed box differs from the crop box and
						// lies inside it.
						if (getShowBleed() && !pageToCopy.getBleedBox().equals(pageToCopy.getCropBox()) && pageToCopy.getCropBox().contains(pageToCopy.getBleedBox())) {
							sheetBleed.append(m.createTransformedShape(rotateRectangle(pageToCopy, pageToCopy.getBleedBox())).getBounds(), false);
						}

						if (getCropMarks()) {
							GeneralPath transformedTrimOutline = getTrimOutline(doc, column, row, sheetLayout, page);
							cutMarks.append(transformedTrimOutline, false);
						}
					}
				}
			}

			if (getShowBleed()) {
				Graphics2D g = currentSheet.createGraphics();
				g.setColor(Color.red);
				g.draw(sheetBleed);
			}

			if (getCropMarks()) {
				Graphics2D g = currentSheet.createGraphics();
				Rectangle2D rect = computeSheetBounds(sheetLayout, doc);
				Area sheetArea = new Area(rect);
				// Crop marks are clipped out of the trimmed area grown by 5 points on each side,
				// so marks never draw over placed pages.
				sheetArea.subtract(new Area(inflateRectangle(cutArea.getBounds2D(), 5)));
				g.clip(sheetArea);

				g.setColor(Color.black);
				g.draw(cutMarks);
			}
		}

		copyOptionalContent(doc, imposedDoc, objectMap);

		return imposedDoc;
	}

	public Rectangle2D computeSheetBounds(SheetLayout sheetLayout, com.solvalio.graphics.ProcessDocument doc) {
		double w = 0, h = 0;
		if (StringUtil.areEqual(getPaperSize(), AUTO_SIZE_MEDIA)) {
			Dimension pagesPerSheet = sheetLayout.getPageSize();
			Rectangle2D trimSize = getSheetSize(doc);
			// Auto size starts from the first page's trim size times the cell count, truncated to
			// whole points. For example, 612 x 792 trim in a 2 x 1 grid gives 1224 x 792 before
			// margins and gaps.
			int sheetWidth = (int) (trimSize.getWidth() * pagesPerSheet.getWidth());
			int sheetHeight = (int) (trimSize.getHeight() * pagesPerSheet.getHeight());
			double ptsPerUnit = UnitConverter.getPointsPerUnit(getUnits());
			double st = getLeftMargin() * ptsPerUnit;
			double sr = getRightMargin() * ptsPerUnit;
			double sb = getTopMargin() * ptsPerUnit;
			double sl = getBottomMargin() * ptsPerUnit;
			// Gaps fall only between cells, so a 3-column grid adds two horizontal gaps.
			double th = getScaledHorizontalGap() * (sheetLayout.getPageSize().getWidth() - 1);
			double tv = getScaledVerticalGap() * (sheetLayout.getPageSize().getHeight() - 1);

			double crp = 0;
			double crs = 0;
			if (sheetLayout instanceof SheetArrangement) {
				// For booklet arrangements, creep and horizontal gap are counted per side rather
				// than per column gap.
				crp = getCreepForIndex(0, sheetLayout) * ((SheetArrangement) sheetLayout).getSideCount();
				crs = crp * 2;
				th = getScaledHorizontalGap() * ((SheetArrangement) sheetLayout).getSideCount();
			}

			// Binding width is added only for 8-up layouts; getBindingOffset returns 0 otherwise.
			double bo = getBindingOffset(sheetLayout);

			w = sheetWidth + st + sr + th + crs + bo;
			h = sheetHeight + sb + sl + tv;
		} else if (StringUtil.areEqual(getMediaSize(), "Custom")) { //$NON-NLS-1$
			double ptsPerUnit = UnitConverter.getPointsPerUnit(getUnits());
			w = getPageWidth() * ptsPerUnit;
			h = getPageHeight() * ptsPerUnit;
		} else {
			// PageSizes receives 1 for landscape and 0 otherwise.
			int landscape = StringUtil.areEqual(getOrientation(), LANDSCAPE) ? 1 : 0;
			Dimension mediaSize = PageSizes.getPageSize(getMediaSize(), landscape);

			w = mediaSize.getWidth();
			h = mediaSize.getHeight();
		}

		return new Rectangle2D.Double(0, 0, w, h);
	}

	private AffineTransform getCellTransform(com.solvalio.graphics.ProcessDocument doc, com.solvalio.graphics.PdfPage pageToCopy, int column, int row, SheetLayout sheetLayout, Page page) {
		Dimension sheet = sheetLayout.getPageSize();
		Rectangle2D sheetSize = computeSheetBounds(sheetLayout, doc);

		return computeCellTransform(doc, pageToCopy, column, row, sheetLayout, page, applyMargins(sheetSize), sheet);
	}

	private AffineTransform computeCellTransform(com.solvalio.graphics.ProcessDocument doc, com.solvalio.graphics.PdfPage pageToCopy, int column, int row, SheetLayout sheetLayout, Page page, Rectangle2D sheetSize, Dimension sheet) {
		Rectangle2D trimmedSize = getSheetSize(doc);
		AffineTransform transform = new AffineTransform();
		double cellWidth = trimmedSize.getWidth() * sheet.getWidth();
		double cellHeight = trimmedSize.getHeight() * sheet.getHeight();

		// h uses the creep for this page's slot and sets its position; th uses the creep of index
		// 0 and sets the common scale, so all cells share one magnification.
		double h = getScaledHorizontalGap() + getCreepForSlot(page, sheetLayout) * 2;
		double tv = getScaledVerticalGap();
		double th = getScaledHorizontalGap() + getCreepForIndex(0, sheetLayout) * 2;

		// Scale is space left after gaps divided by unscaled content size. For example, a
		// 1224-wide area, 2 columns, th = 24 and trim width 612 gives (1224 - 24) / 1224, about
		// 0.98.
		double scaleX = (sheetSize.getWidth() - th * (sheet.getWidth() - 1)) / (trimmedSize.getWidth() * sheet.getWidth());
		double scaleY = (sheetSize.getHeight() - tv * (sheet.getHeight() - 1)) / (trimmedSize.getHeight() * sheet.getHeight());
		// Uses the smaller axis scale so the grid keeps the page aspect ratio.
		double mag = Math.min(scaleX, scaleY);

		if (getScaleToFit()) {
			cellWidth *= mag;
			cellHeight *= mag;
		}

		// Centers the whole grid inside the margined area.
		double hp = (sheetSize.getWidth() - cellWidth) / 2;
		double vp = (sheetSize.getHeight() - cellHeight) / 2;

		double hc = cellWidth / sheet.getWidth();
		double vc = cellHeight / sheet.getHeight();
		double xOffset = sheetSize.getX() + hp + hc * column;
		double yOffset = sheetSize.getY() + vp + vc * row;

		// Spreads each column away from the center by its gap. With 2 columns, column 0 moves left
		// h/2 and column 1 moves right h/2, so they end up h apart.
		xOffset += (h * (((sheet.getWidth() + 1.0) / 2.0) - (column + 1)) * -1);
		yOffset += (tv * (((sheet.getHeight() + 1.0) / 2.0) - (row + 1)) * -1);

		double trimWidth = getRotatedTrimWidth(pageToCopy);
		double trimHeight = getRotatedTrimHeight(pageToCopy);
		transform.translate(xOffset, yOffset);

		// A 180 degree turn pivots at the cell origin, so the translate by the cell size brings
		// the page back into its cell.
		if (page.getRotation() == 180) {
			transform.rotate(Math.toRadians(180));
			transform.translate(-hc, -vc);
		}

		// Rotates a quarter turn only when the cell and the page differ in orientation, for
		// example a tall page in a wide cell. Square cells or square pages are never rotated.
		if (getAllowRotation() && hc != vc && trimWidth != trimHeight) {
			boolean pageSide = vc > hc;
			boolean pageLarge = trimHeight > trimWidth;
			if (pageSide ^ pageLarge) {
				transform.rotate(-Math.PI / 2);
				transform.translate(-vc, 0);
				trimWidth = StringUtil.getWidth(pageToCopy);
				trimHeight = StringUtil.getHeight(pageToCopy);
			}
		}

		if (getScaleToFit()) {
			double magX = hc / trimWidth;
			double magY = vc / trimHeight;
			double scale = Math.min(magX, magY);
			// Keeps the scale from going negative when margins or gaps exceed the available space.
			scale = Math.max(scale, 0);
			transform.scale(scale, scale);
		}

		// Shifts by the trim offset so the trim box, not the crop box, starts at the cell origin.
		Point2D p = computeTrimOffset(pageToCopy);

		transform.translate(-p.getX(), -p.getY());
		return transform;
	}

	/**
	 * Returns the distance from the crop box corner to the trim box corner in display orientation
	 * for the page's rotation. Negative distances are clamped to 0.
	 */
	private Point2D computeTrimOffset(com.solvalio.graphics.PdfPage pageToCopy) {
		Rectangle2D plugBox = pageToCopy.getTrimBox();
		Rectangle2D cropBox = pageToCopy.getCropBox();

		double xTranslate = 0;
		double yTranslate = 0;
		// Rotation 0 is tested first because 0 also passes every modulus test below; 270 is tested
		// before 180 and 90 for the same reason.
		if (pageToCopy.getPageRotation() == 0) {
			xTranslate = plugBox.getX() - cropBox.getX();
			yTranslate = (cropBox.getHeight() + cropBox.getY()) - (plugBox.getHeight() + plugBox.getY());
		} else if (pageToCopy.getPageRotation() % 270 == 0) {
			xTranslate = (cropBox.getHeight() + cropBox.getY()) - (plugBox.getHeight() + plugBox.getY());
			yTranslate = (cropBox.getWidth() + cropBox.getX()) - (plugBox.getWidth() + plugBox.getX());
		} else if (pageToCopy.getPageRotation() % 180 == 0) {
			xTranslate = (cropBox.getWidth() + cropBox.getX()) - (plugBox.getWidth() + plugBox.getX());
			yTranslate = plugBox.getY() - cropBox.getY();
		} else if (pageToCopy.getPageRotation() % 90 == 0) {
			xTranslate = plugBox.getY() - cropBox.getY();
			yTranslate = plugBox.getX() - cropBox.getX();
		}

		xTranslate = Math.max(xTranslate, 0);
		yTranslate = Math.max(yTranslate, 0);

		return new Point2D.Double(xTranslate, yTranslate);
	}

	/**
	 * Creep for a specific page, in points, as computed by the arrangement. Non-booklet layouts
	 * have no creep.
	 */
	private double getCreepForSlot(Page page, SheetLayout sheetLayout) {
		if (sheetLayout instanceof SheetArrangement) {
			double units = UnitConverter.getPointsPerUnit(getUnits());
			double creepSpacing = getCreepSpacing() * units;
			return ((SheetArrangement) sheetLayout).getOffset(page, creepSpacing);
		}
		return 0;
	}

	private double getCreepForIndex(int index, SheetLayout sheetLayout) {
		if (sheetLayout instanceof SheetArrangement) {
			double units = UnitConverter.getPointsPerUnit(getUnits());
			double creepSpacing = getCreepSpacing() * units;
			return ((SheetArrangement) sheetLayout).getOffset(index, creepSpacing);
		}
		return 0;
	}

	/**
	 * Binding width in points, applied only to 8-up layouts.
	 */
	private double getBindingOffset(SheetLayout sheetLayout) {
		if (sheetLayout instanceof OctoSpreadLayout || sheetLayout instanceof OctoBookletLayout) {//Apply binding offset for 8-up booklet.
			double units = UnitConverter.getPointsPerUnit(getUnits());
			return getBindingWidth() * units;
		} else {
			return 0;
		}
	}

	private double getScaledHorizontalGap() {
		double units = UnitConverter.getPointsPerUnit(getUnits());
		return getHorizontalGap() * units;
	}

	private double getScaledVerticalGap() {
		double units = UnitConverter.getPointsPerUnit(getUnits());
		return getVerticalGap() * units;
	}

	/**
	 * The first page's rotated trim size defines the cell size for every page.
	 */
	private Rectangle2D getSheetSize(com.solvalio.graphics.ProcessDocument concat) {
		com.solvalio.graphics.PdfPage firstPage = (com.solvalio.graphics.PdfPage) concat.getIPage(0);
		return new Rectangle2D.Double(0, 0, getRotatedTrimWidth(firstPage), getRotatedTrimHeight(firstPage));
	}

	/**
	 * Shrinks a rectangle by the four margins converted to points. Large margins can produce a
	 * negative width or height.
	 */
	private Rectangle2D applyMargins(Rectangle2D sheetSize) {
		double units = UnitConverter.getPointsPerUnit(getUnits());
		double left = getLeftMargin() * units;
		double right = getRightMargin() * units;
		double top = getTopMargin() * units;
		double bottom = getBottomMargin() * units;

		double x = sheetSize.getX() + left;
		double y = sheetSize.getY() + top;
		double w = sheetSize.getWidth() - right - left;
		double h = sheetSize.getHeight() - bottom - top;
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * For 90 and 270 degree rotations, width and height are swapped while the origin is kept.
	 */
	private Rectangle2D rotateRectangle(com.solvalio.graphics.PdfPage page, Rectangle2D rect) {
		int rotation = page.getPageRotation();
		if (rotation % 180 == 0) {
			return rect;
		} else {
			return new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getHeight(), rect.getWidth());
		}
	}

	/**
	 * Splits an 8-up sheet into four pair rectangles, then lays each page into one half of its
	 * pair; column % 2 selects the half.
	 */
	private AffineTransform getPairedTransform(com.solvalio.graphics.ProcessDocument doc, com.solvalio.graphics.PdfPage pageToCopy, int column, int row, SheetLayout sheetLayout, Page page) {
		Rectangle2D fourupCell = computeFourUpCell(doc, pageToCopy, column, row, sheetLayout, page);
		return computeCellTransform(doc, pageToCopy, column % 2, 0, sheetLayout, page, fourupCell, new Dimension(2, 1));
	}

	private Rectangle2D computeFourUpCell(com.solvalio.graphics.ProcessDocument doc, com.solvalio.graphics.PdfPage pageToCopy, int column, int row, SheetLayout sheetLayout, Page page) {
		Rectangle2D trimmedSize = getSheetSize(doc);
		Rectangle2D sheetSize = applyMargins(computeSheetBounds(sheetLayout, doc));

		double h = getScaledHorizontalGap() + getCreepForIndex(0, sheetLayout) * 2;
		double bindingOffset = getBindingOffset(sheetLayout);
		double tv = getScaledVerticalGap();

		// Four pages across with two gaps plus the binding width, and two rows with one vertical
		// gap.
		double scaleX = (sheetSize.getWidth() - h * 2 - bindingOffset) / (trimmedSize.getWidth() * 4);
		double scaleY = (sheetSize.getHeight() - tv) / (trimmedSize.getHeight() * 2);

		double mag = 1;
		if (getScaleToFit()) {
			mag = Math.min(scaleX, scaleY);
		}

		double cellWidth = trimmedSize.getWidth() * mag * 4 + h * 2;
		double cellHeight = trimmedSize.getHeight() * mag * 2;

		double xOffset = sheetSize.getX();
		double yOffset = sheetSize.getY();

		//place on sheet
		xOffset += (sheetSize.getWidth() - cellWidth) / 2;
		yOffset += (sheetSize.getHeight() - cellHeight) / 2;

		// The bottom row moves down by half the block plus half the gap; the top row moves up by
		// half the gap, giving a full tv between rows.
		if (row > 0) {
			yOffset += cellHeight / 2 + tv / 2;
		} else {
			yOffset -= tv / 2;
		}

		// Columns 2 and 3 form the right pair, pushed right by half the block plus half the
		// binding width.
		if (column > 1) {
			xOffset += cellWidth / 2 + bindingOffset / 2;
		} else {
			xOffset -= bindingOffset / 2;
		}

		return new Rectangle2D.Double(xOffset, yOffset, cellWidth / 2, cellHeight / 2);
	}

	/**
	 * Rebuilds the same placement as imposeSheets and also applies the page's own rotation, so the
	 * marks match the trim box as displayed.
	 */
	private GeneralPath getTrimOutline(com.solvalio.graphics.ProcessDocument doc, int column, int row, SheetLayout sheetLayout, Page page) {
		com.solvalio.graphics.PdfPage pageToCopy = doc.getPage(page.getPageNumber() - 1);

		//Place the page
		AffineTransform transform;
		if (sheetLayout instanceof OctoSpreadLayout || sheetLayout instanceof OctoBookletLayout) {
			transform = getPairedTransform(doc, pageToCopy, column, row, sheetLayout, page);
		} else {
			transform = getCellTransform(doc, pageToCopy, column, row, sheetLayout, page);
		}

		transform.translate(-pageToCopy.getCropBox().getX(), -pageToCopy.getCropBox().getY());
		Rectangle2D trimBox = pageToCopy.getTrimBox();
		int rotation = pageToCopy.getPageRotation();
		if (rotation % 360 != 0) {
			transform.concatenate(StringUtil.getRotationTransform(Math.toRadians(rotation), pageToCopy.getDisplayWidth(), pageToCopy.getDisplayHeight()).transform);
		}
		Shape transformedShape = transform.createTransformedShape(trimBox);
		trimBox = transformedShape.getBounds2D();

		return buildCropMarks(trimBox);
	}

	/**
	 * Builds the crop marks at the four corners of the given rectangle.
	 */
	private GeneralPath buildCropMarks(Rectangle2D rect) {
		GeneralPath cropMarks = new GeneralPath();
		// Each mark starts 9 points from the trim corner and extends to 36 points, 27 points long.
		int crop = 9;
		int crop2 = crop + 27;

		// Corners are truncated to whole points, so marks can sit up to a point off fractional
		// trim edges.
		int x = (int) rect.getX();
		int y = (int) rect.getY();
		cropMarks.append(new Line2D.Double(x - crop, y, x - crop2, y), false);
		cropMarks.append(new Line2D.Double(x, y - crop, x, y - crop2), false);

		x = (int) rect.getX();
		y = (int) (rect.getY() + rect.getHeight());
		cropMarks.append(new Line2D.Double(x - crop, y, x - crop2, y), false);
		cropMarks.append(new Line2D.Double(x, y + crop, x, y + crop2), false);

		x = (int) (rect.getX() + rect.getWidth());
		y = (int) rect.getY();
		cropMarks.append(new Line2D.Double(x + crop, y, x + crop2, y), false);
		cropMarks.append(new Line2D.Double(x, y - crop, x, y - crop2), false);

		x = (int) (rect.getX() + rect.getWidth());
		y = (int) (rect.getY() + rect.getHeight());
		cropMarks.append(new Line2D.Double(x + crop, y, x + crop2, y), false);
		cropMarks.append(new Line2D.Double(x, y + crop, x, y + crop2), false);
		return cropMarks;
	}

	/**
	 * Draws four marks centered on each sheet edge. The top and left marks are kept at or before
	 * coordinate 0; the bottom and right marks are placed at least inside the sheet edge.
	 */
	private void drawRegistrationMarks(Rectangle2D margined, Rectangle2D sheetSize, Graphics2D g) {
		// Works on a copy so stroke, color and transform changes do not leak into g.
		Graphics2D mg = (Graphics2D) g.create();

		Stroke stroke = new BasicStroke(1);
		mg.setStroke(stroke);
		mg.setColor(Color.black);

		AffineTransform t = mg.getTransform();
		double size = 20;

		mg.translate(sheetSize.getX() + sheetSize.getWidth() / 2 - size / 2, Math.min(0, (int) margined.getY() - size));
		drawRegistrationMark(mg, size);

		mg.setTransform(t);
		mg.translate(sheetSize.getX() + sheetSize.getWidth() / 2 - size / 2, Math.max(sheetSize.getMaxY() - size, margined.getMaxY()));
		drawRegistrationMark(mg, size);

		mg.setTransform(t);
		mg.translate(Math.min(0, (int) margined.getX() - size), sheetSize.getY() + sheetSize.getHeight() / 2 - size / 2);
		drawRegistrationMark(mg, size);

		mg.setTransform(t);
		mg.translate(Math.max(sheetSize.getMaxX() - size, margined.getMaxX()), sheetSize.getY() + sheetSize.getHeight() / 2 - size / 2);
		drawRegistrationMark(mg, size);

		mg.setTransform(t);
	}

	/**
	 * Crosshair the size of size, with circles of radius size/6 and size/3 at its center.
	 */
	private void drawRegistrationMark(Graphics2D g, double size) {
		GeneralPath mark = new GeneralPath();
		mark.moveTo(0, size / 2);
		mark.lineTo(size, size / 2);
		mark.moveTo(size / 2, 0);
		mark.lineTo(size / 2, size);
		mark.append(makeCircle(size / 2, size / 2, size / 6), false);
		mark.append(makeCircle(size / 2, size / 2, size / 3), false);

		g.draw(mark);
	}

	private Ellipse2D makeCircle(double x, double y, double radius) {
		return new Ellipse2D.Double(x - radius, y - radius, radius * 2, radius * 2);
	}

	private void drawHeader(Graphics2D g, Rectangle2D cropBox, com.solvalio.graphics.ProcessDocument doc, int pageNum) {
		Graphics2D mg = (Graphics2D) g.create();
		mg.setColor(Color.black);

		Font headerFont = new Font("Helvetica", Font.PLAIN, 10); //$NON-NLS-1$
		mg.setFont(headerFont);

		String header = doc.getPDFSource().getSourceName() + ", "; //$NON-NLS-1$
		header += Messages.bundle.getString("Page") + " " + pageNum + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a zzz"); //$NON-NLS-1$
		header += dateFormat.format(new Date());
		// The baseline is the smaller of one line height and just above the top margin, so the
		// header stays inside the top margin when the margin is small.
		mg.drawString(header, 5, Math.min(mg.getFontMetrics().getHeight(), (int) cropBox.getY() - mg.getFontMetrics().getMaxDescent()));
	}

	private Rectangle2D inflateRectangle(Rectangle2D copy, double margin) {
		double x = copy.getX() - margin;
		double y = copy.getY() - margin;
		double w = copy.getWidth() + margin * 2;
		double h = copy.getHeight() + margin * 2;
		return new Rectangle2D.Double(x, y, w, h);
	}

	private double getRotatedTrimWidth(com.solvalio.graphics.PdfPage pageToCopy) {
		if (pageToCopy.getPageRotation() % 180 == 0) {
			return pageToCopy.getTrimBox().getWidth();
		} else {
			return pageToCopy.getTrimBox().getHeight();
		}
	}

	private double getRotatedTrimHeight(com.solvalio.graphics.PdfPage pageToCopy) {
		if (pageToCopy.getPageRotation() % 180 == 0) {
			return pageToCopy.getTrimBox().getHeight();
		} else {
			return pageToCopy.getTrimBox().getWidth();
		}
	}

	/**
	 * Copies layer (OCProperties) data only when the source catalog has it. Any failure is logged
	 * and swallowed, so imposition still returns a document.
	 */
	private void copyOptionalContent(com.solvalio.graphics.ProcessDocument doc, com.solvalio.graphics.ProcessDocument imposedDoc, Hashtable<PdfObject, PdfReference> objectMap) {

		try {
			if (doc.getCatalog().getResolved("OCProperties") != null) { //$NON-NLS-1$
				imposedDoc.mergeOptionalContent(doc, objectMap);
				imposedDoc.getLayerContext().getCacheStore().readLayers(imposedDoc.getCatalog());
			}
		} catch (Throwable e) {
			com.solvalio.util.LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Field-by-field copy; every field is a String or a primitive, so the copy shares no mutable
	 * state with the original.
	 */
	public BookletImposer copy() {
		BookletImposer copy = new BookletImposer();

		copy.layout = layout;
		copy.rows = rows;
		copy.columns = columns;
		copy.binding = binding;
		copy.signatureSize = signatureSize;
		copy.bookletSide = bookletSide;
		copy.units = units;
		copy.horizontalGap = horizontalGap;
		copy.verticalGap = verticalGap;
		copy.bindingWidth = bindingWidth;
		copy.creepSpacing = creepSpacing;
		copy.flipAlternate = flipAlternate;
		copy.paperSize = paperSize;
		copy.mediaSize = mediaSize;
		copy.orientation = orientation;
		copy.pageWidth = pageWidth;
		copy.pageHeight = pageHeight;
		copy.allowRotation = allowRotation;
		copy.scaleToFit = scaleToFit;
		copy.leftMargin = leftMargin;
		copy.rightMargin = rightMargin;
		copy.topMargin = topMargin;
		copy.bottomMargin = bottomMargin;
		copy.cropMarks = cropMarks;
		copy.showBleed = showBleed;
		copy.registrationMarks = registrationMarks;
		copy.sheetLabels = sheetLabels;
		copy.showHeader = showHeader;

		return copy;
	}
}

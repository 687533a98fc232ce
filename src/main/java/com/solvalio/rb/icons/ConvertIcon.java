/*
 * Paints one of a fixed set of vector icons chosen by an integer id, and builds the key under
 * which the rendered icon is cached. A constructor fixes the size and id, and may also set a
 * highlight flag or the inherited theme-adapt flag. cacheKey maps the id to a key string, and
 * paint draws the icon through Graphics2D. paint first scales by 0.1, so every coordinate written
 * as n * 10 lands at n. It then draws a page frame for every id except ICON_LOGO, then the id's
 * glyph, then, for the PDF-page ids and ICON_DEMO_WATERMARK, a shared mark with optional overlays,
 * and may finally draw a badge. Most temporary transforms are pushed on a stack and popped before
 * the next step, and the caller's transform, pushed first, is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.UIManager;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

/**
 * Each drawing uses a design grid in which the page frame spans x 128 to 896 and y 64 to 960.
 * Glyphs that need another size are drawn under an extra scale and offset that place them on or
 * across that page. The fields size, adaptToTheme, enabled, color, grayColor and disabledColor,
 * and the helpers isMonochrome, defaultBackground and drawBadge, are inherited from BaseIcon.
 */
public class ConvertIcon extends BaseIcon {
	/**
	 * Ids run consecutively from 0 to 25, and cacheKey and paint recognise only these values.
	 * ICON_FORMS through ICON_FORMS_PREVIEW (16 to 20) share one drawing branch, each adding its
	 * own overlay. ICON_PDF_FILE, ICON_PDF_FILE_IMPORT, ICON_PDFA, ICON_PDFX and ICON_LOGO share
	 * the final page mark. ICON_DEMO_WATERMARK takes both the header-footer bars and that mark.
	 */
	public static final int ICON_LOCK = 0;
	public static final int ICON_GEAR = 1;
	public static final int ICON_INIT_VIEW = 2;
	public static final int ICON_WEB_VIEW = 3;
	public static final int ICON_HEAD_FOOT = 4;
	public static final int ICON_WATERMARK = 5;
	public static final int ICON_DEMO_WATERMARK = 6;
	public static final int ICON_DELETE = 7;
	public static final int ICON_RESIZE = 8;
	public static final int ICON_REVERT = 9;
	public static final int ICON_TEXT_TO_PDF = 10;
	public static final int ICON_INFO = 11;
	public static final int ICON_PDF_FILE = 12;
	public static final int ICON_PDF_FILE_IMPORT = 13;
	public static final int ICON_PDFA = 14;
	public static final int ICON_LOGO = 15;
	public static final int ICON_FORMS = 16;
	public static final int ICON_FORMS_RESET = 17;
	public static final int ICON_FORMS_IMPORT = 18;
	public static final int ICON_FORMS_EXPORT = 19;
	public static final int ICON_FORMS_PREVIEW = 20;
	public static final int ICON_PDFX = 21;
	public static final int ICON_ADD = 22;
	public static final int ICON_ERROR = 23;
	public static final int ICON_COMMENT = 24;
	public static final int ICON_RTF = 25;
	
	/**
	 * Stays -1 when the size-only constructor is used. -1 matches no case in cacheKey, so the key
	 * is the parent's alone. In paint it draws the page frame with no glyph, because -1 is not
	 * ICON_LOGO and no glyph branch tests for it.
	 */
	private int iconId = -1;
	/**
	 * Read only by paint's badge test, where true makes any id eligible for the badge. The
	 * platform and licence-flag checks still apply.
	 */
	private boolean highlighted = false;
	
	public ConvertIcon(int size) {
		this.size = size;
	}

	public ConvertIcon(int size, int iconId) {
		this.size = size;
		this.iconId = iconId;
	}
	
	/**
	 * Same as the two-argument form, but can make ids outside paint's fixed badge list eligible
	 * for the badge.
	 */
	public ConvertIcon(int size, int iconId, boolean highlighted) {
		this.size = size;
		this.iconId = iconId;
		this.highlighted = highlighted;
	}

	/**
	 * The (int, boolean, int) argument order is what tells this overload apart from the (int, int,
	 * boolean) one. It stores no highlight and sets the inherited adaptToTheme to the inverse of
	 * the flag, so passing false turns adaptation on. With adaptation on, paint adds a solid page
	 * backdrop and switches many fills from defaultBackground to grayColor or color.
	 */
	public ConvertIcon(int size, boolean enabled, int iconId) {
		this.size = size;
		this.iconId = iconId;
		this.adaptToTheme = !enabled;
	}
	
	@Override
	public String cacheKey() {
		
		String iconKey = ""; //$NON-NLS-1$
		switch (iconId) {
		case ICON_LOCK:
			iconKey = "Lock"; //$NON-NLS-1$
			break;
		case ICON_GEAR:
			iconKey = "Gear"; //$NON-NLS-1$
			break;
		case ICON_INIT_VIEW:
			iconKey = "InitView"; //$NON-NLS-1$
			break;
		case ICON_WEB_VIEW:
			iconKey = "WebView"; //$NON-NLS-1$
			break;
		case ICON_HEAD_FOOT:
			iconKey = "HeadFoot"; //$NON-NLS-1$
			break;
		case ICON_WATERMARK:
			iconKey = "Watermark"; //$NON-NLS-1$
			break;
		case ICON_DEMO_WATERMARK:
			iconKey = "DemoWatermark"; //$NON-NLS-1$
			break;
		case ICON_DELETE:
			iconKey = "Delete"; //$NON-NLS-1$
			break;
		case ICON_RESIZE:
			iconKey = "Resize"; //$NON-NLS-1$
			break;
		case ICON_REVERT:
			iconKey = "Revert"; //$NON-NLS-1$
			break;
		case ICON_TEXT_TO_PDF:
			iconKey = "TextToPDF"; //$NON-NLS-1$
			break;
		case ICON_INFO:
			iconKey = "Info"; //$NON-NLS-1$
			break;
		case ICON_PDF_FILE:
			// "PDFFileSVG" plus the height, e.g. "PDFFileSVG24" at height 24. The PDFA, PDFX,
			// Import and Solvalio variants append a suffix to it, so every variant keeps a distinct
			// key at the same height.
			return "PDFFileSVG" + getIconHeight(); //$NON-NLS-1$
		case ICON_PDFA:
			return "PDFFileSVG" + getIconHeight() + "PDFA"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_PDFX:
			return "PDFFileSVG" + getIconHeight() + "PDFX"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_PDF_FILE_IMPORT:
			return "PDFFileSVG" + getIconHeight() + "Import"; //$NON-NLS-1$ //$NON-NLS-2$
		// The logo variant shares the PDF-page prefix, even though paint draws no page frame for
		// it, only the shared mark.
		case ICON_LOGO:
			return "PDFFileSVG" + getIconHeight() + "Solvalio"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_ADD:
			iconKey = "Add"; //$NON-NLS-1$
			break;
		case ICON_COMMENT:
			iconKey = "Comment"; //$NON-NLS-1$
			break;
		case ICON_ERROR:
			iconKey = "Error"; //$NON-NLS-1$
			break;
		case ICON_RTF:
			iconKey = "RTF"; //$NON-NLS-1$
			break;
		// Forms keys follow the same pattern with their own prefix. At height 32, ICON_FORMS gives
		// "FormsSVG32" and ICON_FORMS_RESET gives "FormsSVG32Reset".
		case ICON_FORMS:
			return "FormsSVG" + getIconHeight(); //$NON-NLS-1$
		case ICON_FORMS_RESET:
			return "FormsSVG" + getIconHeight() + "Reset"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_FORMS_IMPORT:
			return "FormsSVG" + getIconHeight() + "Import"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_FORMS_EXPORT:
			return "FormsSVG" + getIconHeight() + "Export"; //$NON-NLS-1$ //$NON-NLS-2$
		case ICON_FORMS_PREVIEW:
			return "FormsSVG" + getIconHeight() + "Preview"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Reached by the ids that break out of the switch and by any unknown id. For an unknown id
		// iconKey stays empty, so the result equals the parent key, the same key the size-only
		// constructor produces.
		return super.cacheKey() + iconKey;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		// Used as a stack: push saves the current transform before a temporary scale, and pop
		// restores it. Each branch must pop everything it pushed before the last statement runs,
		// so that the final pop returns the caller's own transform and not an intermediate one.
		LinkedList<AffineTransform> t = new LinkedList<AffineTransform>();
		
		// Base entry: the caller's transform, popped as the very last step.
		t.push(g2d.getTransform());
		
		// After this scale, literals written as n * 10 land at n. Plain literals further down,
		// such as 5120.0, are the same values pre-multiplied, 512 in this case. Every nested scale
		// below is multiplied onto this one.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		GeneralPath shape = new GeneralPath();
		
		// page background
		if (iconId != ICON_LOGO) {
			// Backdrop, drawn only when theme adaptation is on and the icon is not monochrome. The
			// whole page is filled first so that the cut-outs in the frame drawn next show
			// defaultBackground rather than whatever lies under the icon.
			if (!isMonochrome() && adaptToTheme) {
				shape.moveTo(128.0 * 10, 64.0 * 10);
				shape.lineTo(651.0 * 10, 64.0 * 10);
				shape.curveTo(686.2 * 10, 64.0 * 10, 716.6 * 10, 76.6 * 10, 741.5 * 10, 101.5 * 10);
				shape.lineTo(858.5 * 10, 218.5 * 10);
				shape.curveTo(883.4 * 10, 243.4 * 10, 896.0 * 10, 273.8 * 10, 896.0 * 10, 309.0 * 10);
				shape.lineTo(896.0 * 10, 960.0 * 10);
				shape.lineTo(128.0 * 10, 960.0 * 10);
				shape.closePath();
				
				g2d.setPaint(enabled ? defaultBackground() : disabledColor);
				g2d.fill(shape);
			}
			
			shape = new GeneralPath();
			
			// The frame path has three subpaths. The page outline runs clockwise on screen, while
			// the folded-corner triangle and the inner panel run the other way. Under
			// GeneralPath's default non-zero winding rule both are therefore cut out, leaving a
			// border 64 units wide (outer x 128 against inner x 192) with a triangular gap at the
			// corner.
			shape.moveTo(128.0 * 10, 64.0 * 10);
			shape.lineTo(651.0 * 10, 64.0 * 10);
			shape.curveTo(686.2 * 10, 64.0 * 10, 716.6 * 10, 76.6 * 10, 741.5 * 10, 101.5 * 10);
			shape.lineTo(858.5 * 10, 218.5 * 10);
			shape.curveTo(883.4 * 10, 243.4 * 10, 896.0 * 10, 273.8 * 10, 896.0 * 10, 309.0 * 10);
			shape.lineTo(896.0 * 10, 960.0 * 10);
			shape.lineTo(128.0 * 10, 960.0 * 10);
			shape.lineTo(128.0 * 10, 64.0 * 10);
			shape.closePath();
			
			// folded corner
			shape.moveTo(704.0 * 10, 160.0 * 10);
			shape.lineTo(704.0 * 10, 256.0 * 10);
			shape.lineTo(800.0 * 10, 256.0 * 10);
			shape.lineTo(704.0 * 10, 160.0 * 10);
			shape.closePath();
			
			// rectangle
			shape.moveTo(192.0 * 10, 128.0 * 10);
			shape.lineTo(192.0 * 10, 896.0 * 10);
			shape.lineTo(832.0 * 10, 896.0 * 10);
			shape.lineTo(832.0 * 10, 352.0 * 10);
			shape.curveTo(832.0 * 10, 334.4 * 10, 817.6 * 10, 320.0 * 10, 800.0 * 10, 320.0 * 10);
			shape.lineTo(640.0 * 10, 320.0 * 10);
			shape.lineTo(640.0 * 10, 160.0 * 10);
			shape.curveTo(640.0 * 10, 142.4 * 10, 625.6 * 10, 128.0 * 10, 608.0 * 10, 128.0 * 10);
			shape.lineTo(192.0 * 10, 128.0 * 10);
			shape.closePath();
			
			// The frame is defaultBackground when theme adaptation is off, grayColor when it is
			// on, and disabledColor whenever the icon is disabled.
			g2d.setPaint(enabled ? ((!adaptToTheme) ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
		}
		
		if (iconId == ICON_LOCK) {
			// lock
			g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			// Clears a background-colored block 1024 units square, starting at design point (672,
			// 544), so the lock sits on a clean patch over the page's lower-right corner. White
			// replaces the background when StringUtil.colorsMatch finds it equal to black, which
			// keeps the patch visible on a black background.
			g2d.fill(new Rectangle2D.Double(672.0 * 10, 544.0 * 10, 1024.0 * 10, 1024.0 * 10));
			shape = new GeneralPath();
			// The shackle is an arch from x 730.7 to 997.3 centered on x 864. Its legs end at y
			// 760, just above the lock body, which starts at y 773.3.
			shape.moveTo(864.0 * 10, 587.1667 * 10);
			shape.curveTo(937.625 * 10, 587.1667 * 10, 997.3333 * 10, 646.8750 * 10, 997.3333 * 10, 720.5000 * 10);
			shape.lineTo(997.3333 * 10, 760.0000 * 10);
			shape.lineTo(944.0000 * 10, 760.0000 * 10);
			shape.lineTo(944.0000 * 10, 720.5000 * 10);
			shape.curveTo(944.0000 * 10, 676.3333 * 10, 908.1667 * 10, 640.5000 * 10, 864.0000 * 10, 640.5000 * 10);
			shape.curveTo(819.8333 * 10, 640.5000 * 10, 784.0000 * 10, 676.3333 * 10, 784.0000 * 10, 720.5000 * 10);
			shape.lineTo(784.0000 * 10, 760.0000 * 10);
			shape.lineTo(730.6667 * 10, 760.0000 * 10);
			shape.lineTo(730.6667 * 10, 720.5000 * 10);
			shape.curveTo(730.6667 * 10, 646.8750 * 10, 790.3750 * 10, 587.1667 * 10, 864.0000 * 10, 587.1667 * 10);
			shape.closePath();
			// The shackle uses grayColor in every mode, while the body below changes with
			// monochrome.
			g2d.setPaint(enabled ? grayColor : disabledColor);
			g2d.fill(shape);
			
			// The lock body is a rounded rectangle from x 704 to 1024 and y 773.3 to 960. Its
			// keyhole subpath runs counter-clockwise against the body's clockwise outline, so the
			// non-zero rule punches it out.
			shape = new GeneralPath();
			shape.moveTo(730.6667 * 10, 773.3333 * 10);
			shape.lineTo(997.3333 * 10, 773.3333 * 10);
			shape.curveTo(1012.0417 * 10, 773.3333 * 10, 1024.0000 * 10, 785.2917 * 10, 1024.0000 * 10, 800.0000 * 10);
			shape.lineTo(1024.0000 * 10, 933.3333 * 10);
			shape.curveTo(1024.0000 * 10, 948.0417 * 10, 1012.0417 * 10, 960.0000 * 10, 997.3333 * 10, 960.0000 * 10);
			shape.lineTo(730.6667 * 10, 960.0000 * 10);
			shape.curveTo(715.9583 * 10, 960.0000 * 10, 704.0000 * 10, 948.0417 * 10, 704.0000 * 10, 933.3333 * 10);
			shape.lineTo(704.0000 * 10, 800.0000 * 10);
			shape.curveTo(704.0000 * 10, 785.2917 * 10, 715.9583 * 10, 773.3333 * 10, 730.6667 * 10, 773.3333 * 10);
			shape.closePath();
			shape.moveTo(864.0000 * 10, 813.3333 * 10);
			shape.curveTo(849.2917 * 10, 813.3333 * 10, 837.3333 * 10, 825.2917 * 10, 837.3333 * 10, 840.0000 * 10);
			shape.curveTo(837.3333 * 10, 848.3750 * 10, 841.1667 * 10, 855.8333 * 10, 847.2083 * 10, 860.7083 * 10);
			shape.lineTo(837.3333 * 10, 920.0000 * 10);
			shape.lineTo(890.6667 * 10, 920.0000 * 10);
			shape.lineTo(880.7917 * 10, 860.7083 * 10);
			shape.curveTo(886.8333 * 10, 855.8333 * 10, 890.6667 * 10, 848.3750 * 10, 890.6667 * 10, 840.0000 * 10);
			shape.curveTo(890.6667 * 10, 825.2917 * 10, 878.7083 * 10, 813.3333 * 10, 864.0000 * 10, 813.3333 * 10);
			shape.closePath();
			// The body uses a fixed color, switches to color in monochrome mode, and uses
			// disabledColor when disabled.
			g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0xEDC87E)) : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_GEAR) {
			// gear
			shape = new GeneralPath();
			// The gear outline runs clockwise on screen, alternating teeth and valleys around the
			// center (512, 576). It spans about x 255 to 768 and y 325 to 832.
			shape.moveTo(628.1 * 10, 419.8 * 10);
			shape.curveTo(634.4 * 10, 424.6 * 10, 640.4 * 10, 429.7 * 10, 646.1 * 10, 435.1 * 10);
			shape.curveTo(648.5 * 10, 437.4 * 10, 651.7 * 10, 438.2 * 10, 654.9 * 10, 437.3 * 10);
			shape.lineTo(705.1 * 10, 423.7 * 10);
			shape.curveTo(712.9 * 10, 421.5 * 10, 720.8 * 10, 424.5 * 10, 725.3 * 10, 431.2 * 10);
			shape.curveTo(732.6 * 10, 442.2 * 10, 738.7 * 10, 452.9 * 10, 744.5 * 10, 464.8 * 10);
			shape.curveTo(748.0 * 10, 472.0 * 10, 746.5 * 10, 480.3 * 10, 740.7 * 10, 486.0 * 10);
			shape.lineTo(703.4 * 10, 522.2 * 10);
			shape.curveTo(701.0 * 10, 524.5 * 10, 700.1 * 10, 527.7 * 10, 700.8 * 10, 530.9 * 10);
			shape.curveTo(702.6 * 10, 538.6 * 10, 703.9 * 10, 546.4 * 10, 704.8 * 10, 554.3 * 10);
			shape.curveTo(705.1 * 10, 557.6 * 10, 707.0 * 10, 560.2 * 10, 710.0 * 10, 561.6 * 10);
			shape.lineTo(757.3 * 10, 583.4 * 10);
			shape.curveTo(764.6 * 10, 586.8 * 10, 768.8 * 10, 594.2 * 10, 767.9 * 10, 602.2 * 10);
			shape.curveTo(766.4 * 10, 615.3 * 10, 764.2 * 10, 627.4 * 10, 761.0 * 10, 640.2 * 10);
			shape.curveTo(759.0 * 10, 648.0 * 10, 752.5 * 10, 653.4 * 10, 744.5 * 10, 654.0 * 10);
			shape.lineTo(692.5 * 10, 657.8 * 10);
			shape.curveTo(689.2 * 10, 658.0 * 10, 686.5 * 10, 659.8 * 10, 685.0 * 10, 662.8 * 10);
			shape.curveTo(681.4 * 10, 669.8 * 10, 677.4 * 10, 676.6 * 10, 673.0 * 10, 683.1 * 10);
			shape.curveTo(671.2 * 10, 685.9 * 10, 670.9 * 10, 689.2 * 10, 672.3 * 10, 692.2 * 10);
			shape.lineTo(694.5 * 10, 739.2 * 10);
			shape.curveTo(697.9 * 10, 746.5 * 10, 696.4 * 10, 754.8 * 10, 690.5 * 10, 760.4 * 10);
			shape.curveTo(681.0 * 10, 769.5 * 10, 671.4 * 10, 777.4 * 10, 660.7 * 10, 785.1 * 10);
			shape.curveTo(654.1 * 10, 789.8 * 10, 645.7 * 10, 789.8 * 10, 639.2 * 10, 785.1 * 10);
			shape.lineTo(597.0 * 10, 754.6 * 10);
			shape.curveTo(594.3 * 10, 752.6 * 10, 591.0 * 10, 752.2 * 10, 588.0 * 10, 753.5 * 10);
			shape.curveTo(580.8 * 10, 756.6 * 10, 573.4 * 10, 759.2 * 10, 565.9 * 10, 761.4 * 10);
			shape.curveTo(562.7 * 10, 762.3 * 10, 560.4 * 10, 764.7 * 10, 559.6 * 10, 767.9 * 10);
			shape.lineTo(546.3 * 10, 818.2 * 10);
			shape.curveTo(544.2 * 10, 826.0 * 10, 537.7 * 10, 831.3 * 10, 529.7 * 10, 831.8 * 10);
			shape.curveTo(516.5 * 10, 832.7 * 10, 504.0 * 10, 832.6 * 10, 490.8 * 10, 831.6 * 10);
			shape.curveTo(482.8 * 10, 830.9 * 10, 476.4 * 10, 825.5 * 10, 474.4 * 10, 817.7 * 10);
			shape.lineTo(461.7 * 10, 767.2 * 10);
			shape.curveTo(460.9 * 10, 764.0 * 10, 458.6 * 10, 761.6 * 10, 455.4 * 10, 760.6 * 10);
			shape.curveTo(448.0 * 10, 758.4 * 10, 440.8 * 10, 755.7 * 10, 433.7 * 10, 752.5 * 10);
			shape.curveTo(430.7 * 10, 751.2 * 10, 427.4 * 10, 751.5 * 10, 424.7 * 10, 753.4 * 10);
			shape.lineTo(382.2 * 10, 783.4 * 10);
			shape.curveTo(375.6 * 10, 788.1 * 10, 367.1 * 10, 788.0 * 10, 360.7 * 10, 783.2 * 10);
			shape.curveTo(350.0 * 10, 775.3 * 10, 340.5 * 10, 767.3 * 10, 331.0 * 10, 758.0 * 10);
			shape.curveTo(325.3 * 10, 752.4 * 10, 323.8 * 10, 744.1 * 10, 327.3 * 10, 736.8 * 10);
			shape.lineTo(350.1 * 10, 689.9 * 10);
			shape.curveTo(351.5 * 10, 686.9 * 10, 351.3 * 10, 683.7 * 10, 349.5 * 10, 680.9 * 10);
			shape.curveTo(345.3 * 10, 674.4 * 10, 341.5 * 10, 667.8 * 10, 338.1 * 10, 660.9 * 10);
			shape.curveTo(336.6 * 10, 657.9 * 10, 333.9 * 10, 656.1 * 10, 330.6 * 10, 655.8 * 10);
			shape.lineTo(278.6 * 10, 651.5 * 10);
			shape.curveTo(270.6 * 10, 650.8 * 10, 264.2 * 10, 645.3 * 10, 262.3 * 10, 637.5 * 10);
			shape.curveTo(259.2 * 10, 624.5 * 10, 257.1 * 10, 612.3 * 10, 255.8 * 10, 599.0 * 10);
			shape.curveTo(255.0 * 10, 591.0 * 10, 259.2 * 10, 583.7 * 10, 266.6 * 10, 580.5 * 10);
			shape.lineTo(314.1 * 10, 559.2 * 10);
			shape.curveTo(317.2 * 10, 557.8 * 10, 319.1 * 10, 555.2 * 10, 319.5 * 10, 551.9 * 10);
			shape.curveTo(320.4 * 10, 544.2 * 10, 321.8 * 10, 536.7 * 10, 323.6 * 10, 529.2 * 10);
			shape.curveTo(324.4 * 10, 526.0 * 10, 323.5 * 10, 522.8 * 10, 321.1 * 10, 520.5 * 10);
			shape.lineTo(284.1 * 10, 483.8 * 10);
			shape.curveTo(278.4 * 10, 478.1 * 10, 277.0 * 10, 469.8 * 10, 280.6 * 10, 462.5 * 10);
			shape.curveTo(286.5 * 10, 450.6 * 10, 292.7 * 10, 439.9 * 10, 300.2 * 10, 428.9 * 10);
			shape.curveTo(304.8 * 10, 422.3 * 10, 312.7 * 10, 419.4 * 10, 320.5 * 10, 421.6 * 10);
			shape.lineTo(370.6 * 10, 435.9 * 10);
			shape.curveTo(373.8 * 10, 436.8 * 10, 376.9 * 10, 436.0 * 10, 379.4 * 10, 433.7 * 10);
			shape.curveTo(385.0 * 10, 428.4 * 10, 390.9 * 10, 423.5 * 10, 397.2 * 10, 418.9 * 10);
			shape.curveTo(399.8 * 10, 416.9 * 10, 401.2 * 10, 414.0 * 10, 400.9 * 10, 410.7 * 10);
			shape.lineTo(396.1 * 10, 358.7 * 10);
			shape.curveTo(395.4 * 10, 350.7 * 10, 399.7 * 10, 343.4 * 10, 407.0 * 10, 340.2 * 10);
			shape.curveTo(419.1 * 10, 334.8 * 10, 430.8 * 10, 330.6 * 10, 443.6 * 10, 327.0 * 10);
			shape.curveTo(451.3 * 10, 324.9 * 10, 459.3 * 10, 327.7 * 10, 463.8 * 10, 334.4 * 10);
			shape.lineTo(493.0 * 10, 377.5 * 10);
			shape.curveTo(494.9 * 10, 380.3 * 10, 497.8 * 10, 381.7 * 10, 501.1 * 10, 381.5 * 10);
			shape.curveTo(508.9 * 10, 381.1 * 10, 516.7 * 10, 381.1 * 10, 524.5 * 10, 381.6 * 10);
			shape.curveTo(527.8 * 10, 381.9 * 10, 530.8 * 10, 380.4 * 10, 532.7 * 10, 377.7 * 10);
			shape.lineTo(562.5 * 10, 334.8 * 10);
			shape.curveTo(567.0 * 10, 328.2 * 10, 575.0 * 10, 325.4 * 10, 582.7 * 10, 327.7 * 10);
			shape.curveTo(595.4 * 10, 331.4 * 10, 607.0 * 10, 335.7 * 10, 619.0 * 10, 341.1 * 10);
			shape.curveTo(626.4 * 10, 344.4 * 10, 630.6 * 10, 351.7 * 10, 629.8 * 10, 359.7 * 10);
			shape.lineTo(624.5 * 10, 411.5 * 10);
			shape.curveTo(624.1 * 10, 414.8 * 10, 625.4 * 10, 417.8 * 10, 628.1 * 10, 419.8 * 10);
			shape.closePath();
			// The hub is a circle of radius 96 at (512, 576), traced counter-clockwise so the
			// non-zero rule cuts it out of the gear.
			shape.moveTo(512.0 * 10, 480.0 * 10);
			shape.curveTo(459.0 * 10, 480.0 * 10, 416.0 * 10, 523.0 * 10, 416.0 * 10, 576.0 * 10);
			shape.curveTo(416.0 * 10, 629.0 * 10, 459.0 * 10, 672.0 * 10, 512.0 * 10, 672.0 * 10);
			shape.curveTo(565.0 * 10, 672.0 * 10, 608.0 * 10, 629.0 * 10, 608.0 * 10, 576.0 * 10);
			shape.curveTo(608.0 * 10, 523.0 * 10, 565.0 * 10, 480.0 * 10, 512.0 * 10, 480.0 * 10);
			shape.closePath();
			// Without theme adaptation the gear takes defaultBackground, the same paint as the
			// frame. With adaptation it takes color.
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : color) : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_INIT_VIEW) {
			// default view config
			shape = new GeneralPath();
			// A disc of radius 224 centered on (512, 608), sitting in the lower part of the page.
			shape.moveTo(512.0 * 10, 384.0 * 10);
			shape.curveTo(635.7 * 10, 384.0 * 10, 736.0 * 10, 484.3 * 10, 736.0 * 10, 608.0 * 10);
			shape.curveTo(736.0 * 10, 731.7 * 10, 635.7 * 10, 832.0 * 10, 512.0 * 10, 832.0 * 10);
			shape.curveTo(388.3 * 10, 832.0 * 10, 288.0 * 10, 731.7 * 10, 288.0 * 10, 608.0 * 10);
			shape.curveTo(288.0 * 10, 484.3 * 10, 388.3 * 10, 384.0 * 10, 512.0 * 10, 384.0 * 10);
			shape.closePath();
			
			// This glyph subpath runs against the disc's direction, so the non-zero rule removes
			// it and the glyph appears as a gap. Its stem spans x 480 to 544, and its foot spans y
			// 704 to 768 at x 416 to 608.
			shape.moveTo(432.0 * 10, 448.0 * 10);
			shape.curveTo(416.0 * 10, 455.2 * 10, 423.2 * 10, 448.0 * 10, 432.0 * 10, 448.0 * 10);
			shape.lineTo(416.0 * 10, 464.0 * 10);
			shape.lineTo(416.0 * 10, 512.0 * 10);
			shape.lineTo(480.0 * 10, 512.0 * 10);
			shape.lineTo(480.0 * 10, 704.0 * 10);
			shape.lineTo(416.0 * 10, 704.0 * 10);
			shape.lineTo(416.0 * 10, 768.0 * 10);
			shape.lineTo(608.0 * 10, 768.0 * 10);
			shape.lineTo(608.0 * 10, 704.0 * 10);
			shape.lineTo(544.0 * 10, 704.0 * 10);
			shape.lineTo(544.0 * 10, 448.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_WEB_VIEW) {
			// web view config
			t.push(g2d.getTransform());
			// Shrinks the globe to 0.59375 and offsets it. Tracing its top point (5120, 640):
			// 0.59375 * 5120 + 2048 = 5088 and 0.59375 * 640 + 2368 = 2748, which the outer 0.1
			// scale places at (508.8, 274.8). The 896-unit globe therefore ends up 532 units wide.
			g2d.transform(new AffineTransform(0.59375f, 0, 0, 0.59375f, 1024.0 * 2, 1184.0 * 2));
			GeneralPath localShape = new GeneralPath();
			// A globe disc of radius 448. Later subpaths, such as the one starting at (672.6,
			// 163.1), run opposite to it and so show as gaps.
			localShape.moveTo(512.0 * 10, 64.0 * 10);
			localShape.curveTo(759.4 * 10, 64.0 * 10, 960.0 * 10, 264.6 * 10, 960.0 * 10, 512.0 * 10);
			localShape.curveTo(960.0 * 10, 759.4 * 10, 759.4 * 10, 960.0 * 10, 512.0 * 10, 960.0 * 10);
			localShape.curveTo(264.6 * 10, 960.0 * 10, 64.0 * 10, 759.4 * 10, 64.0 * 10, 512.0 * 10);
			localShape.curveTo(64.0 * 10, 264.6 * 10, 264.6 * 10, 64.0 * 10, 512.0 * 10, 64.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(672.6 * 10, 163.1 * 10);
			localShape.curveTo(691.5 * 10, 189.8 * 10, 708.2 * 10, 221.1 * 10, 722.1 * 10, 256.0 * 10);
			localShape.lineTo(798.2 * 10, 256.0 * 10);
			localShape.curveTo(763.3 * 10, 217.1 * 10, 720.6 * 10, 185.3 * 10, 672.6 * 10, 163.1 * 10);
			localShape.closePath();
			
			localShape.moveTo(655.1 * 10, 256.0 * 10);
			localShape.curveTo(626.7 * 10, 192.5 * 10, 587.9 * 10, 148.1 * 10, 544.0 * 10, 133.3 * 10);
			localShape.lineTo(544.0 * 10, 256.0 * 10);
			localShape.lineTo(655.1 * 10, 256.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(844.6 * 10, 320.0 * 10);
			localShape.lineTo(743.3 * 10, 320.0 * 10);
			localShape.curveTo(756.7 * 10, 369.1 * 10, 765.0 * 10, 423.1 * 10, 767.3 * 10, 480.0 * 10);
			localShape.lineTo(894.7 * 10, 480.0 * 10);
			localShape.curveTo(889.9 * 10, 422.1 * 10, 872.2 * 10, 367.8 * 10, 844.6 * 10, 320.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(703.3 * 10, 480.0 * 10);
			localShape.curveTo(700.9 * 10, 422.1 * 10, 692.1 * 10, 367.8 * 10, 678.3 * 10, 320.0 * 10);
			localShape.lineTo(544.0 * 10, 320.0 * 10);
			localShape.lineTo(544.0 * 10, 480.0 * 10);
			localShape.lineTo(703.3 * 10, 480.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(894.7 * 10, 544.0 * 10);
			localShape.lineTo(767.3 * 10, 544.0 * 10);
			localShape.curveTo(765.0 * 10, 600.9 * 10, 756.7 * 10, 654.9 * 10, 743.3 * 10, 704.0 * 10);
			localShape.lineTo(844.6 * 10, 704.0 * 10);
			localShape.curveTo(872.2 * 10, 656.2 * 10, 889.9 * 10, 601.9 * 10, 894.7 * 10, 544.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(678.3 * 10, 704.0 * 10);
			localShape.curveTo(692.1 * 10, 656.2 * 10, 700.9 * 10, 601.9 * 10, 703.3 * 10, 544.0 * 10);
			localShape.lineTo(544.0 * 10, 544.0 * 10);
			localShape.lineTo(544.0 * 10, 704.0 * 10);
			localShape.lineTo(678.3 * 10, 704.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(798.2 * 10, 768.0 * 10);
			localShape.lineTo(722.1 * 10, 768.0 * 10);
			localShape.curveTo(708.2 * 10, 802.9 * 10, 691.5 * 10, 834.2 * 10, 672.6 * 10, 860.9 * 10);
			localShape.curveTo(720.6 * 10, 838.7 * 10, 763.3 * 10, 806.9 * 10, 798.2 * 10, 768.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(544.0 * 10, 890.7 * 10);
			localShape.curveTo(587.9 * 10, 875.9 * 10, 626.7 * 10, 831.5 * 10, 655.1 * 10, 768.0 * 10);
			localShape.lineTo(544.0 * 10, 768.0 * 10);
			localShape.lineTo(544.0 * 10, 890.7 * 10);
			localShape.closePath();
			
			localShape.moveTo(351.4 * 10, 860.9 * 10);
			localShape.curveTo(332.5 * 10, 834.2 * 10, 315.8 * 10, 802.9 * 10, 301.9 * 10, 768.0 * 10);
			localShape.lineTo(225.8 * 10, 768.0 * 10);
			localShape.curveTo(260.7 * 10, 806.9 * 10, 303.4 * 10, 838.7 * 10, 351.4 * 10, 860.9 * 10);
			localShape.closePath();
			
			localShape.moveTo(368.9 * 10, 768.0 * 10);
			localShape.curveTo(397.3 * 10, 831.5 * 10, 436.1 * 10, 875.9 * 10, 480.0 * 10, 890.7 * 10);
			localShape.lineTo(480.0 * 10, 768.0 * 10);
			localShape.lineTo(368.9 * 10, 768.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(179.4 * 10, 704.0 * 10);
			localShape.lineTo(280.7 * 10, 704.0 * 10);
			localShape.curveTo(267.3 * 10, 654.9 * 10, 259.0 * 10, 600.9 * 10, 256.7 * 10, 544.0 * 10);
			localShape.lineTo(129.3 * 10, 544.0 * 10);
			localShape.curveTo(134.1 * 10, 601.9 * 10, 151.8 * 10, 656.2 * 10, 179.4 * 10, 704.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(320.7 * 10, 544.0 * 10);
			localShape.curveTo(323.1 * 10, 601.9 * 10, 331.9 * 10, 656.2 * 10, 345.7 * 10, 704.0 * 10);
			localShape.lineTo(480.0 * 10, 704.0 * 10);
			localShape.lineTo(480.0 * 10, 544.0 * 10);
			localShape.lineTo(320.7 * 10, 544.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(129.3 * 10, 480.0 * 10);
			localShape.lineTo(256.7 * 10, 480.0 * 10);
			localShape.curveTo(259.0 * 10, 423.1 * 10, 267.3 * 10, 369.1 * 10, 280.7 * 10, 320.0 * 10);
			localShape.lineTo(179.4 * 10, 320.0 * 10);
			localShape.curveTo(151.8 * 10, 367.8 * 10, 134.1 * 10, 422.1 * 10, 129.3 * 10, 480.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(345.7 * 10, 320.0 * 10);
			localShape.curveTo(331.9 * 10, 367.8 * 10, 323.1 * 10, 422.1 * 10, 320.7 * 10, 480.0 * 10);
			localShape.lineTo(480.0 * 10, 480.0 * 10);
			localShape.lineTo(480.0 * 10, 320.0 * 10);
			localShape.lineTo(345.7 * 10, 320.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(225.8 * 10, 256.0 * 10);
			localShape.lineTo(301.9 * 10, 256.0 * 10);
			localShape.curveTo(315.8 * 10, 221.1 * 10, 332.5 * 10, 189.8 * 10, 351.4 * 10, 163.1 * 10);
			localShape.curveTo(303.4 * 10, 185.3 * 10, 260.7 * 10, 217.1 * 10, 225.8 * 10, 256.0 * 10);
			localShape.closePath();
			
			localShape.moveTo(480.0 * 10, 133.3 * 10);
			localShape.curveTo(436.1 * 10, 148.1 * 10, 397.3 * 10, 192.5 * 10, 368.9 * 10, 256.0 * 10);
			localShape.lineTo(480.0 * 10, 256.0 * 10);
			localShape.lineTo(480.0 * 10, 133.3 * 10);
			localShape.closePath();
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(localShape);
			// Returns to the 0.1 scale so the page-mark and badge steps below are not affected by
			// the globe's scale.
			g2d.setTransform(t.pop());
		} else if (iconId == ICON_HEAD_FOOT || iconId == ICON_DEMO_WATERMARK) {
			// head foot
			shape = new GeneralPath();
			
			// Draws two bars on the page. The footer bar spans y 704 to 832 and x 256 to 768. The
			// header bar spans y 192 to 320 and stops at x 576. ICON_DEMO_WATERMARK also takes
			// this branch and later gets the shared page mark as well.
			shape.moveTo(256.0 * 10, 704 * 10);
			shape.lineTo(768 * 10, 704 * 10);
			shape.lineTo(768.00 * 10, 832.00 * 10);
			shape.lineTo(256.00 * 10, 832.00 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);
			
			shape = new GeneralPath();
			
			shape.moveTo(256.00 * 10, 192.00 * 10);
			shape.lineTo(576.00 * 10, 192.00 * 10);
			shape.lineTo(576.00 * 10, 320.00 * 10);
			shape.lineTo(256.00 * 10, 320.00 * 10);
			shape.closePath();
			
			// Reuses the paint set for the footer, so both bars are the same color.
			g2d.fill(shape);
		} else if (iconId == ICON_WATERMARK) {
			// watermark
			shape = new GeneralPath();
			// A diagonal band from lower left to upper right. Its opposite edges are offset by
			// (90.5, 90.5), which is 90.5 * sqrt(2), about 128 units of band thickness.
			shape.moveTo(286.00 * 10, 682.00 * 10);
			shape.lineTo(648.00 * 10, 320.00 * 10);
			shape.lineTo(738.50 * 10, 410.50 * 10);
			shape.lineTo(376.50 * 10, 772.50 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_DELETE) {
			// delete
			t.push(g2d.getTransform());
			// Half-size cross: x becomes 0.5 * x + 2560 and y becomes 0.5 * y + 3200. The center
			// (5120, 5120) therefore maps to (5120, 5760), design point (512, 576), and the
			// cross's span of about 794 shrinks to about 397 units.
			g2d.transform(new AffineTransform(0.5f, 0, 0, 0.5f, 256.0 * 10, 320.0 * 10));
			shape = new GeneralPath();
			
			shape.moveTo(127.30 * 10, 715.60 * 10);
			shape.lineTo(331.00 * 10, 512.00 * 10);
			shape.lineTo(127.30 * 10, 308.40 * 10);
			shape.curveTo(114.90 * 10, 295.90 * 10, 114.90 * 10, 275.60 * 10, 127.30 * 10, 263.10 * 10);
			shape.lineTo(263.10 * 10, 127.30 * 10);
			shape.curveTo(275.60 * 10, 114.90 * 10, 295.90 * 10, 114.90 * 10, 308.40 * 10, 127.30 * 10);
			shape.lineTo(512.00 * 10, 331.00 * 10);
			shape.lineTo(715.60 * 10, 127.30 * 10);
			shape.curveTo(728.10 * 10, 114.90 * 10, 748.40 * 10, 114.90 * 10, 760.90 * 10, 127.30 * 10);
			shape.lineTo(896.70 * 10, 263.10 * 10);
			shape.curveTo(909.10 * 10, 275.60 * 10, 909.10 * 10, 295.90 * 10, 896.70 * 10, 308.40 * 10);
			shape.lineTo(693.00 * 10, 512.00 * 10);
			shape.lineTo(896.70 * 10, 715.60 * 10);
			shape.curveTo(909.10 * 10, 728.10 * 10, 909.10 * 10, 748.40 * 10, 896.70 * 10, 760.90 * 10);
			shape.lineTo(760.90 * 10, 896.70 * 10);
			shape.curveTo(748.40 * 10, 909.10 * 10, 728.10 * 10, 909.10 * 10, 715.60 * 10, 896.70 * 10);
			shape.lineTo(512.00 * 10, 693.00 * 10);
			shape.lineTo(308.40 * 10, 896.70 * 10);
			shape.curveTo(295.90 * 10, 909.10 * 10, 275.60 * 10, 909.10 * 10, 263.10 * 10, 896.70 * 10);
			shape.lineTo(127.30 * 10, 760.90 * 10);
			shape.curveTo(114.90 * 10, 748.40 * 10, 114.90 * 10, 728.10 * 10, 127.30 * 10, 715.60 * 10);
			shape.closePath();
			
			// Uses a fixed color unless the icon is monochrome (color) or disabled
			// (disabledColor).
			g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0xE68497)) : disabledColor);
			g2d.fill(shape);
			g2d.setTransform(t.pop());
		} else if (iconId == ICON_RESIZE) {
			// resize
			t.push(g2d.getTransform());
			// Moves the whole resize glyph down 64 units. This is pushed first so the nested arrow
			// scale can later be popped back to it.
			g2d.transform(new AffineTransform(1f, 0, 0, 1f, 0, 64 * 10));
			shape = new GeneralPath();
			
			shape.moveTo(192.0 * 10, 640.0 * 10);
			shape.lineTo(192.0 * 10, 576.0 * 10);
			shape.lineTo(128.0 * 10, 576.0 * 10);
			shape.lineTo(128.0 * 10, 640.0 * 10);
			shape.closePath();
			
			shape.moveTo(384.0 * 10, 832.0 * 10);
			shape.lineTo(384.0 * 10, 896.0 * 10);
			shape.lineTo(448.0 * 10, 896.0 * 10);
			shape.lineTo(448.0 * 10, 832.0 * 10);
			shape.closePath();
			
			// Two 64-unit squares beside the frame's top-left and bottom-right corners, filled
			// with the background color (white if it matches black). They clear the page frame
			// there before the small frame is drawn.
			g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.fill(shape);
			
			shape = new GeneralPath();
			// A small frame 256 units square. Its inner square runs counter-clockwise, so the
			// non-zero rule leaves a border 64 units wide.
			shape.moveTo(384.0 * 10, 640.0 * 10);
			shape.lineTo(384.0 * 10, 896.0 * 10);
			shape.lineTo(128.0 * 10, 896.0 * 10);
			shape.lineTo(128.0 * 10, 640.0 * 10);
			shape.closePath();
			
			shape.moveTo(192.0 * 10, 704.0 * 10);
			shape.lineTo(192.0 * 10, 832.0 * 10);
			shape.lineTo(320.0 * 10, 832.0 * 10);
			shape.lineTo(320.0 * 10, 704.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);

			t.push(g2d.getTransform());
			// A nested 0.75 scale for the arrow, applied on top of the 64-unit shift. Tracing the
			// arrow's point (5760, 5440): 0.75 * 5760 + 960 = 5280 and 0.75 * 5440 + 1600 = 5680.
			// The shift adds 640 to give 6320, so the point lands at design (528, 632).
			g2d.transform(new AffineTransform(0.75f, 0, 0, 0.75f, 96.0 * 10, 160.0 * 10));
			
			shape = new GeneralPath();
			
			shape.moveTo(576.0 * 10, 544.0 * 10);
			shape.lineTo(617.4 * 10, 585.4 * 10);
			shape.curveTo(626.7 * 10, 594.7 * 10, 629.4 * 10, 608.0 * 10, 624.3 * 10, 620.2 * 10);
			shape.curveTo(619.3 * 10, 632.5 * 10, 608.0 * 10, 640.0 * 10, 594.7 * 10, 640.0 * 10);
			shape.lineTo(416.0 * 10, 640.0 * 10);
			shape.curveTo(398.4 * 10, 640.0 * 10, 384.0 * 10, 625.6 * 10, 384.0 * 10, 608.0 * 10);
			shape.lineTo(384.0 * 10, 429.3 * 10);
			shape.curveTo(384.0 * 10, 416.0 * 10, 391.5 * 10, 404.7 * 10, 403.8 * 10, 399.7 * 10);
			shape.curveTo(416.0 * 10, 394.6 * 10, 429.3 * 10, 397.3 * 10, 438.6 * 10, 406.6 * 10);
			shape.lineTo(480.0 * 10, 448.0 * 10);
			shape.lineTo(576.0 * 10, 352.0 * 10);
			shape.lineTo(534.6 * 10, 310.6 * 10);
			shape.curveTo(525.3 * 10, 301.3 * 10, 522.6 * 10, 288.0 * 10, 527.7 * 10, 275.8 * 10);
			shape.curveTo(532.7 * 10, 263.5 * 10, 544.0 * 10, 256.0 * 10, 557.3 * 10, 256.0 * 10);
			shape.lineTo(736.0 * 10, 256.0 * 10);
			shape.curveTo(753.6 * 10, 256.0 * 10, 768.0 * 10, 270.4 * 10, 768.0 * 10, 288.0 * 10);
			shape.lineTo(768.0 * 10, 466.7 * 10);
			shape.curveTo(768.0 * 10, 480.0 * 10, 760.5 * 10, 491.3 * 10, 748.2 * 10, 496.3 * 10);
			shape.curveTo(736.0 * 10, 501.4 * 10, 722.7 * 10, 498.7 * 10, 713.4 * 10, 489.4 * 10);
			shape.lineTo(672.0 * 10, 448.0 * 10);
			shape.lineTo(576.0 * 10, 544.0 * 10);
			shape.closePath();
			g2d.setPaint(enabled ? grayColor : disabledColor);
			g2d.fill(shape);
			
			// The two pops run in reverse order: first back to the shifted transform, then back to
			// the 0.1 scale. Leaving one out would make the final pop restore the wrong entry.
			g2d.setTransform(t.pop());
			g2d.setTransform(t.pop());
		} else if (iconId == ICON_REVERT) {
			// revert; the transform is restored by the final pop
			g2d.transform(new AffineTransform(0.59375f, 0, 0, 0.59375f, 1024.0 * 2, 1024.0 * 2));
			// Uses the same 0.59375 scale as the globe, but offset by 2048 on both axes. The ring
			// center (5120, 5120) maps to 0.59375 * 5120 + 2048 = 5088, design point (508.8,
			// 508.8).
			shape = new GeneralPath();
			
			shape.moveTo(675.9 * 10, 352.0 * 10);
			shape.lineTo(800.0 * 10, 352.0 * 10);
			shape.curveTo(806.6 * 10, 352.0 * 10, 812.3 * 10, 348.2 * 10, 814.8 * 10, 342.1 * 10);
			shape.curveTo(817.3 * 10, 336.0 * 10, 815.8 * 10, 329.5 * 10, 811.3 * 10, 324.7 * 10);
			shape.lineTo(764.8 * 10, 274.7 * 10);
			shape.curveTo(752.8 * 10, 261.9 * 10, 737.2 * 10, 256.0 * 10, 719.5 * 10, 256.0 * 10);
			shape.lineTo(544.0 * 10, 256.0 * 10);
			shape.curveTo(526.4 * 10, 256.0 * 10, 512.0 * 10, 270.4 * 10, 512.0 * 10, 288.0 * 10);
			shape.lineTo(512.1 * 10, 465.1 * 10);
			shape.curveTo(512.3 * 10, 482.8 * 10, 518.0 * 10, 498.4 * 10, 530.9 * 10, 510.4 * 10);
			shape.lineTo(579.2 * 10, 555.3 * 10);
			shape.curveTo(584.0 * 10, 559.8 * 10, 590.5 * 10, 561.3 * 10, 596.6 * 10, 558.8 * 10);
			shape.curveTo(602.7 * 10, 556.3 * 10, 606.4 * 10, 550.6 * 10, 606.5 * 10, 544.0 * 10);
			shape.lineTo(608.0 * 10, 419.9 * 10);
			shape.curveTo(649.7 * 10, 461.8 * 10, 684.1 * 10, 502.7 * 10, 693.3 * 10, 542.7 * 10);
			shape.curveTo(700.4 * 10, 573.5 * 10, 691.8 * 10, 607.9 * 10, 657.8 * 10, 648.6 * 10);
			shape.curveTo(647.1 * 10, 661.3 * 10, 648.0 * 10, 680.0 * 10, 659.7 * 10, 691.7 * 10);
			shape.lineTo(682.5 * 10, 714.5 * 10);
			shape.curveTo(689.0 * 10, 721.0 * 10, 697.1 * 10, 724.2 * 10, 706.3 * 10, 723.8 * 10);
			shape.curveTo(715.6 * 10, 723.4 * 10, 723.4 * 10, 719.6 * 10, 729.4 * 10, 712.6 * 10);
			shape.curveTo(787.3 * 10, 644.7 * 10, 800.6 * 10, 581.8 * 10, 786.7 * 10, 521.3 * 10);
			shape.curveTo(772.2 * 10, 458.7 * 10, 728.4 * 10, 404.8 * 10, 675.9 * 10, 352.0 * 10);
			shape.closePath();
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);
			// The second arrow is the first arrow's outline mirrored through the center (512,
			// 512); for example, (675.9, 352) becomes (348.1, 672). It reuses the paint set for
			// the first arrow.
			shape = new GeneralPath();
			shape.moveTo(348.1 * 10, 672.0 * 10);
			shape.lineTo(224.0 * 10, 672.0 * 10);
			shape.curveTo(217.4 * 10, 672.0 * 10, 211.7 * 10, 675.8 * 10, 209.2 * 10, 681.9 * 10);
			shape.curveTo(206.7 * 10, 688.0 * 10, 208.2 * 10, 694.5 * 10, 212.7 * 10, 699.3 * 10);
			shape.lineTo(259.2 * 10, 749.3 * 10);
			shape.curveTo(271.2 * 10, 762.1 * 10, 286.8 * 10, 768.0 * 10, 304.5 * 10, 768.0 * 10);
			shape.lineTo(480.0 * 10, 768.0 * 10);
			shape.curveTo(497.6 * 10, 768.0 * 10, 512.0 * 10, 753.6 * 10, 512.0 * 10, 736.0 * 10);
			shape.lineTo(511.9 * 10, 558.9 * 10);
			shape.curveTo(511.7 * 10, 541.2 * 10, 506.2 * 10, 525.4 * 10, 493.1 * 10, 513.6 * 10);
			shape.lineTo(443.3 * 10, 468.7 * 10);
			shape.curveTo(438.4 * 10, 464.3 * 10, 432.0 * 10, 462.7 * 10, 425.9 * 10, 465.2 * 10);
			shape.curveTo(419.8 * 10, 467.7 * 10, 416.0 * 10, 473.4 * 10, 416.0 * 10, 480.0 * 10);
			shape.lineTo(416.0 * 10, 604.1 * 10);
			shape.curveTo(374.3 * 10, 562.2 * 10, 339.9 * 10, 521.3 * 10, 330.7 * 10, 481.3 * 10);
			shape.curveTo(323.6 * 10, 450.5 * 10, 332.2 * 10, 416.1 * 10, 366.2 * 10, 375.4 * 10);
			shape.curveTo(376.9 * 10, 362.7 * 10, 376.0 * 10, 344.0 * 10, 364.3 * 10, 332.3 * 10);
			shape.lineTo(341.5 * 10, 309.5 * 10);
			shape.curveTo(335.0 * 10, 303.0 * 10, 326.9 * 10, 299.8 * 10, 317.7 * 10, 300.2 * 10);
			shape.curveTo(308.4 * 10, 300.6 * 10, 300.6 * 10, 304.4 * 10, 294.6 * 10, 311.4 * 10);
			shape.curveTo(236.7 * 10, 379.3 * 10, 223.4 * 10, 442.2 * 10, 237.3 * 10, 502.7 * 10);
			shape.curveTo(251.8 * 10, 565.3 * 10, 295.6 * 10, 619.2 * 10, 348.1 * 10, 672.0 * 10);
			shape.closePath();
			g2d.fill(shape);
			
			// The ring's outer circle has radius 448 and its inner circle radius 384. They are
			// traced in opposite directions, so only the 64-unit band between them is filled.
			shape = new GeneralPath();
			shape.moveTo(64.0 * 10, 512.0 * 10);
			shape.curveTo(64.0 * 10, 264.6 * 10, 264.6 * 10, 64.0 * 10, 512.0 * 10, 64.0 * 10);
			shape.curveTo(759.4 * 10, 64.0 * 10, 960.0 * 10, 264.6 * 10, 960.0 * 10, 512.0 * 10);
			shape.curveTo(960.0 * 10, 759.4 * 10, 759.4 * 10, 960.0 * 10, 512.0 * 10, 960.0 * 10);
			shape.curveTo(264.6 * 10, 960.0 * 10, 64.0 * 10, 759.4 * 10, 64.0 * 10, 512.0 * 10);
			shape.closePath();
			
			shape.moveTo(512.0 * 10, 128.0 * 10);
			shape.curveTo(299.9 * 10, 128.0 * 10, 128.0 * 10, 299.9 * 10, 128.0 * 10, 512.0 * 10);
			shape.curveTo(128.0 * 10, 724.1 * 10, 299.9 * 10, 896.0 * 10, 512.0 * 10, 896.0 * 10);
			shape.curveTo(724.1 * 10, 896.0 * 10, 896.0 * 10, 724.1 * 10, 896.0 * 10, 512.0 * 10);
			shape.curveTo(896.0 * 10, 299.9 * 10, 724.1 * 10, 128.0 * 10, 512.0 * 10, 128.0 * 10);
			shape.closePath();
			
			g2d.fill(shape);
		} else if (iconId == ICON_TEXT_TO_PDF) {
			// text to pdf
			shape = new GeneralPath();
			
			shape.moveTo(256.00 * 10, 768.00 * 10);
			shape.lineTo(448.00 * 10, 768.00 * 10);
			shape.lineTo(448.00 * 10, 832.00 * 10);
			shape.lineTo(256.00 * 10, 832.00 * 10);
			shape.closePath();

			shape.moveTo(256.00 * 10, 192.00 * 10);
			shape.lineTo(512.00 * 10, 192.00 * 10);
			shape.lineTo(512.00 * 10, 256.00 * 10);
			shape.lineTo(256.00 * 10, 256.00 * 10);
			shape.closePath();
			
			shape.moveTo(256.00 * 10, 320.00 * 10);
			shape.lineTo(512.00 * 10, 320.00 * 10);
			shape.lineTo(512.00 * 10, 384.00 * 10);
			shape.lineTo(256.00 * 10, 384.00 * 10);
			shape.closePath();
			
			shape.moveTo(256.00 * 10, 512.00 * 10);
			shape.lineTo(768.00 * 10, 512.00 * 10);
			shape.lineTo(768.00 * 10, 576.00 * 10);
			shape.lineTo(256.00 * 10, 576.00 * 10);
			shape.closePath();
			
			shape.moveTo(256.00 * 10, 640.00 * 10);
			shape.lineTo(704.00 * 10, 640.00 * 10);
			shape.lineTo(704.00 * 10, 704.00 * 10);
			shape.lineTo(256.00 * 10, 704.00 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_INFO) {
			// info
			shape = new GeneralPath();
			// The same disc as the default-view glyph: radius 224, centered on (512, 608).
			shape.moveTo(512.0 * 10, 384 * 10);
			shape.curveTo(635.7 * 10, 384.00 * 10, 736.00 * 10, 484.3 * 10, 736.00 * 10, 608.00 * 10);
			shape.curveTo(736.00 * 10, 731.7 * 10, 635.7 * 10, 832.00 * 10, 512.00 * 10, 832.00 * 10);
			shape.curveTo(388.3 * 10, 832.00 * 10, 288.00 * 10, 731.7 * 10, 288.00 * 10, 608.00 * 10);
			shape.curveTo(288.00 * 10, 484.30 * 10, 388.3 * 10, 384.00 * 10, 512.00 * 10, 384.00 * 10);
			shape.closePath();
			
			// A dot of radius 48 at (512, 496), followed by a serifed stem. Both wind against the
			// disc, so the non-zero rule cuts them out.
			shape.moveTo(512.00 * 10, 448.00 * 10);
			shape.curveTo(485.5 * 10, 448.00 * 10, 464.00 * 10, 469.5 * 10, 464.00 * 10, 496.00 * 10);
			shape.curveTo(464.00 * 10, 522.5 * 10, 485.5 * 10, 544.00 * 10, 512.00 * 10, 544.00 * 10);
			shape.curveTo(538.5 * 10, 544.00 * 10, 560.00 * 10, 522.5 * 10, 560.00 * 10, 496.00 * 10);
			shape.curveTo(560.00 * 10, 469.5 * 10, 538.5 * 10, 448.00 * 10, 512.00 * 10, 448.00 * 10);
			shape.closePath();
			
			shape.moveTo(480.00 * 10, 624.00 * 10);
			shape.lineTo(480.00 * 10, 720.00 * 10);
			shape.curveTo(480.00 * 10, 728.8 * 10, 472.8 * 10, 736.00 * 10, 464.00 * 10, 736.00 * 10);
			shape.lineTo(448.00 * 10, 736.00 * 10);
			shape.lineTo(448.00 * 10, 768.00 * 10);
			shape.lineTo(480.00 * 10, 768.00 * 10);
			shape.lineTo(544.00 * 10, 768.00 * 10);
			shape.lineTo(576.00 * 10, 768.00 * 10);
			shape.lineTo(576.00 * 10, 736.00 * 10);
			shape.lineTo(560.00 * 10, 736.00 * 10);
			shape.curveTo(551.2 * 10, 736.00 * 10, 544.00 * 10, 728.8 * 10, 544.00 * 10, 720.00 * 10);
			shape.lineTo(544.00 * 10, 592.00 * 10);
			shape.curveTo(544.00 * 10, 583.2 * 10, 536.8 * 10, 576.00 * 10, 528.00 * 10, 576.00 * 10);
			shape.lineTo(464.00 * 10, 576.00 * 10);
			shape.lineTo(464.00 * 10, 608.00 * 10);
			shape.curveTo(472.8 * 10, 608.00 * 10, 480.00 * 10, 615.2 * 10, 480.00 * 10, 624.00 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? color : disabledColor);
			g2d.fill(shape);
		} else if (iconId == ICON_FORMS || iconId == ICON_FORMS_RESET || iconId == ICON_FORMS_IMPORT || iconId == ICON_FORMS_EXPORT || iconId == ICON_FORMS_PREVIEW ) {
			// forms
			t.push(g2d.getTransform());
			
			// A half scale with offset (2240, 1600) fits the three form rows onto the page. The
			// lowest y, 13440, maps to 0.5 * 13440 + 1600 = 8320, design 832. The widest x, 9600,
			// maps to 7040, design 704.
			g2d.transform(new AffineTransform(0.5f, 0, 0, 0.5f, 160 * 14, 160 * 10));
			shape = new GeneralPath();
			
			shape.moveTo(448.0 * 10, 192.0 * 10);
			shape.lineTo(896.0 * 10, 192.0 * 10);
			shape.lineTo(896.0 * 10, 384.0 * 10);
			shape.lineTo(448.0 * 10, 384.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : color) : disabledColor );
			g2d.fill(shape);
			
			shape = new GeneralPath();
			// Top row box, split into two pieces: a short top edge here and the sides and bottom
			// next. The gap between them at the upper right is where the tick-shaped stroke drawn
			// after them crosses the box.
			shape.moveTo(128.0 * 10, 128.0 * 10);
			shape.lineTo(261.5 * 10, 128.0 * 10);
			shape.lineTo(205.5 * 10, 192.0 * 10);
			shape.lineTo(173.3 * 10, 192.0 * 10);
			shape.lineTo(145.4 * 10, 164.2 * 10);
			shape.curveTo(128.1 * 10, 146.9 * 10, 103.3 * 10, 141.6 * 10, 81.4 * 10, 148.3 * 10);
			shape.curveTo(93.0 * 10, 135.8 * 10, 109.6 * 10, 128.0 * 10, 128.0 * 10, 128.0 * 10);
			shape.closePath();
			
			shape.moveTo(384.0 * 10, 230.5 * 10);
			shape.lineTo(384.0 * 10, 384.0 * 10);
			shape.curveTo(384.0 * 10, 419.3 * 10, 355.3 * 10, 448.0 * 10, 320.0 * 10, 448.0 * 10);
			shape.lineTo(128.0 * 10, 448.0 * 10);
			shape.curveTo(92.7 * 10, 448.0 * 10, 64.0 * 10, 419.3 * 10, 64.0 * 10, 384.0 * 10);
			shape.lineTo(64.0 * 10, 309.0 * 10);
			shape.lineTo(128.0 * 10, 373.0 * 10);
			shape.lineTo(128.0 * 10, 384.0 * 10);
			shape.lineTo(139.0 * 10, 384.0 * 10);
			shape.curveTo(169.9 * 10, 413.5 * 10, 218.6 * 10, 413.5 * 10, 249.4 * 10, 384.0 * 10);
			shape.lineTo(320.0 * 10, 384.0 * 10);
			shape.lineTo(320.0 * 10, 303.6 * 10);
			shape.lineTo(384.0 * 10, 230.5 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
			
			shape = new GeneralPath();
			
			// A tick-shaped stroke whose upper arm rises to about y 60, above the box's top edge
			// at y 128. Its low point sits near (194, 374).
			shape.moveTo(122.8 * 10, 186.8 * 10);
			shape.lineTo(192.0 * 10, 256.0 * 10);
			shape.lineTo(361.2 * 10, 62.7 * 10);
			shape.curveTo(372.8 * 10, 49.4 * 10, 393.0 * 10, 48.1 * 10, 406.3 * 10, 59.7 * 10);
			shape.lineTo(430.1 * 10, 80.5 * 10);
			shape.curveTo(443.4 * 10, 92.1 * 10, 444.8 * 10, 112.4 * 10, 433.2 * 10, 125.7 * 10);
			shape.lineTo(232.8 * 10, 354.6 * 10);
			shape.curveTo(231.4 * 10, 356.5 * 10, 229.9 * 10, 358.3 * 10, 228.2 * 10, 360.0 * 10);
			shape.curveTo(209.4 * 10, 378.8 * 10, 179.0 * 10, 378.8 * 10, 160.3 * 10, 360.0 * 10);
			shape.lineTo(54.9 * 10, 254.7 * 10);
			shape.curveTo(42.5 * 10, 242.2 * 10, 42.5 * 10, 221.9 * 10, 54.9 * 10, 209.4 * 10);
			shape.lineTo(77.5 * 10, 186.8 * 10);
			shape.curveTo(90.0 * 10, 174.3 * 10, 110.3 * 10, 174.3 * 10, 122.8 * 10, 186.8 * 10);
			shape.closePath();
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : color) : disabledColor);
			g2d.fill(shape);
			
			shape = new GeneralPath();
			// The middle row's field bar, spanning x 448 to 960 and y 640 to 832. It reuses the
			// paint set for the tick.
			shape.moveTo(448.0 * 10, 640.0 * 10);
			shape.lineTo(960.0 * 10, 640.0 * 10);
			shape.lineTo(960.0 * 10, 832.0 * 10);
			shape.lineTo(448.0 * 10, 832.0 * 10);
			shape.closePath();
			
			g2d.fill(shape);
			
			shape = new GeneralPath();
			// The middle and bottom rows each draw an empty box: an outer rounded square with a
			// counter-clockwise inner square, leaving a border 64 units wide.
			shape.moveTo(128.0 * 10, 576.0 * 10);
			shape.lineTo(320.0 * 10, 576.0 * 10);
			shape.curveTo(355.3 * 10, 576.0 * 10, 384.0 * 10, 604.7 * 10, 384.0 * 10, 640.0 * 10);
			shape.lineTo(384.0 * 10, 832.0 * 10);
			shape.curveTo(384.0 * 10, 867.3 * 10, 355.3 * 10, 896.0 * 10, 320.0 * 10, 896.0 * 10);
			shape.lineTo(128.0 * 10, 896.0 * 10);
			shape.curveTo(92.7 * 10, 896.0 * 10, 64.0 * 10, 867.3 * 10, 64.0 * 10, 832.0 * 10);
			shape.lineTo(64.0 * 10, 640.0 * 10);
			shape.curveTo(64.0 * 10, 604.7 * 10, 92.7 * 10, 576.0 * 10, 128.0 * 10, 576.0 * 10);
			shape.closePath();
			
			shape.moveTo(128.0 * 10, 640.0 * 10);
			shape.lineTo(128.0 * 10, 832.0 * 10);
			shape.lineTo(320.0 * 10, 832.0 * 10);
			shape.lineTo(320.0 * 10, 640.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
			
			shape = new GeneralPath();
			shape.moveTo(448.0 * 10, 1088.0 * 10);
			shape.lineTo(960.0 * 10, 1088.0 * 10);
			shape.lineTo(960.0 * 10, 1280.0 * 10);
			shape.lineTo(448.0 * 10, 1280.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : color) : disabledColor);
			g2d.fill(shape);
			
			shape = new GeneralPath();
			shape.moveTo(128.0 * 10, 1024.0 * 10);
			shape.lineTo(320.0 * 10, 1024.0 * 10);
			shape.curveTo(355.3 * 10, 1024.0 * 10, 384.0 * 10, 1052.7 * 10, 384.0 * 10, 1088.0 * 10);
			shape.lineTo(384.0 * 10, 1280.0 * 10);
			shape.curveTo(384.0 * 10, 1315.3 * 10, 355.3 * 10, 1344.0 * 10, 320.0 * 10, 1344.0 * 10);
			shape.lineTo(128.0 * 10, 1344.0 * 10);
			shape.curveTo(92.7 * 10, 1344.0 * 10, 64.0 * 10, 1315.3 * 10, 64.0 * 10, 1280.0 * 10);
			shape.lineTo(64.0 * 10, 1088.0 * 10);
			shape.curveTo(64.0 * 10, 1052.7 * 10, 92.7 * 10, 1024.0 * 10, 128.0 * 10, 1024.0 * 10);
			shape.closePath();
			
			shape.moveTo(128.0 * 10, 1088.0 * 10);
			shape.lineTo(128.0 * 10, 1280.0 * 10);
			shape.lineTo(320.0 * 10, 1280.0 * 10);
			shape.lineTo(320.0 * 10, 1088.0 * 10);
			shape.closePath();
			
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
			
			// Returns to the 0.1 scale before any overlay, so each overlay's transform is relative
			// to the page and not to the forms scale.
			g2d.setTransform(t.pop());
			
			if (iconId == ICON_FORMS_RESET) {
				t.push(g2d.getTransform());
				
				// The reset overlay uses a 0.625 scale with an offset of 4320 on both axes. The
				// ring center (5120, 5120) maps to 0.625 * 5120 + 4320 = 7520, design point (752,
				// 752). The overlay therefore sits over the lower-right corner, and its disc
				// reaches x 1072.
				g2d.transform(new AffineTransform(0.625f, 0, 0, 0.625f, 270 * 16, 270 * 16));
				g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				// A background-colored disc of radius 496 that clears the forms glyph under the
				// overlay. It is followed by the same two arrows and ring used by the revert icon.
				g2d.fillOval(32 * 10, 32 * 10, 992 * 10, 992 * 10);
				shape = new GeneralPath();
				shape.moveTo(675.9 * 10, 352.0 * 10);
				shape.lineTo(800.0 * 10, 352.0 * 10);
				shape.curveTo(806.6 * 10, 352.0 * 10, 812.3 * 10, 348.2 * 10, 814.8 * 10, 342.1 * 10);
				shape.curveTo(817.3 * 10, 336.0 * 10, 815.8 * 10, 329.5 * 10, 811.3 * 10, 324.7 * 10);
				shape.lineTo(764.8 * 10, 274.7 * 10);
				shape.curveTo(752.8 * 10, 261.9 * 10, 737.2 * 10, 256.0 * 10, 719.5 * 10, 256.0 * 10);
				shape.lineTo(544.0 * 10, 256.0 * 10);
				shape.curveTo(526.4 * 10, 256.0 * 10, 512.0 * 10, 270.4 * 10, 512.0 * 10, 288.0 * 10);
				shape.lineTo(512.1 * 10, 465.1 * 10);
				shape.curveTo(512.3 * 10, 482.8 * 10, 518.0 * 10, 498.4 * 10, 530.9 * 10, 510.4 * 10);
				shape.lineTo(579.2 * 10, 555.3 * 10);
				shape.curveTo(584.0 * 10, 559.8 * 10, 590.5 * 10, 561.3 * 10, 596.6 * 10, 558.8 * 10);
				shape.curveTo(602.7 * 10, 556.3 * 10, 606.4 * 10, 550.6 * 10, 606.5 * 10, 544.0 * 10);
				shape.lineTo(608.0 * 10, 419.9 * 10);
				shape.curveTo(649.7 * 10, 461.8 * 10, 684.1 * 10, 502.7 * 10, 693.3 * 10, 542.7 * 10);
				shape.curveTo(700.4 * 10, 573.5 * 10, 691.8 * 10, 607.9 * 10, 657.8 * 10, 648.6 * 10);
				shape.curveTo(647.1 * 10, 661.3 * 10, 648.0 * 10, 680.0 * 10, 659.7 * 10, 691.7 * 10);
				shape.lineTo(682.5 * 10, 714.5 * 10);
				shape.curveTo(689.0 * 10, 721.0 * 10, 697.1 * 10, 724.2 * 10, 706.3 * 10, 723.8 * 10);
				shape.curveTo(715.6 * 10, 723.4 * 10, 723.4 * 10, 719.6 * 10, 729.4 * 10, 712.6 * 10);
				shape.curveTo(787.3 * 10, 644.7 * 10, 800.6 * 10, 581.8 * 10, 786.7 * 10, 521.3 * 10);
				shape.curveTo(772.2 * 10, 458.7 * 10, 728.4 * 10, 404.8 * 10, 675.9 * 10, 352.0 * 10);
				shape.closePath();
				g2d.setPaint(enabled ? color : disabledColor);
				g2d.fill(shape);
				shape = new GeneralPath();
				shape.moveTo(348.1 * 10, 672.0 * 10);
				shape.lineTo(224.0 * 10, 672.0 * 10);
				shape.curveTo(217.4 * 10, 672.0 * 10, 211.7 * 10, 675.8 * 10, 209.2 * 10, 681.9 * 10);
				shape.curveTo(206.7 * 10, 688.0 * 10, 208.2 * 10, 694.5 * 10, 212.7 * 10, 699.3 * 10);
				shape.lineTo(259.2 * 10, 749.3 * 10);
				shape.curveTo(271.2 * 10, 762.1 * 10, 286.8 * 10, 768.0 * 10, 304.5 * 10, 768.0 * 10);
				shape.lineTo(480.0 * 10, 768.0 * 10);
				shape.curveTo(497.6 * 10, 768.0 * 10, 512.0 * 10, 753.6 * 10, 512.0 * 10, 736.0 * 10);
				shape.lineTo(511.9 * 10, 558.9 * 10);
				shape.curveTo(511.7 * 10, 541.2 * 10, 506.2 * 10, 525.4 * 10, 493.1 * 10, 513.6 * 10);
				shape.lineTo(443.3 * 10, 468.7 * 10);
				shape.curveTo(438.4 * 10, 464.3 * 10, 432.0 * 10, 462.7 * 10, 425.9 * 10, 465.2 * 10);
				shape.curveTo(419.8 * 10, 467.7 * 10, 416.0 * 10, 473.4 * 10, 416.0 * 10, 480.0 * 10);
				shape.lineTo(416.0 * 10, 604.1 * 10);
				shape.curveTo(374.3 * 10, 562.2 * 10, 339.9 * 10, 521.3 * 10, 330.7 * 10, 481.3 * 10);
				shape.curveTo(323.6 * 10, 450.5 * 10, 332.2 * 10, 416.1 * 10, 366.2 * 10, 375.4 * 10);
				shape.curveTo(376.9 * 10, 362.7 * 10, 376.0 * 10, 344.0 * 10, 364.3 * 10, 332.3 * 10);
				shape.lineTo(341.5 * 10, 309.5 * 10);
				shape.curveTo(335.0 * 10, 303.0 * 10, 326.9 * 10, 299.8 * 10, 317.7 * 10, 300.2 * 10);
				shape.curveTo(308.4 * 10, 300.6 * 10, 300.6 * 10, 304.4 * 10, 294.6 * 10, 311.4 * 10);
				shape.curveTo(236.7 * 10, 379.3 * 10, 223.4 * 10, 442.2 * 10, 237.3 * 10, 502.7 * 10);
				shape.curveTo(251.8 * 10, 565.3 * 10, 295.6 * 10, 619.2 * 10, 348.1 * 10, 672.0 * 10);
				shape.closePath();
				g2d.fill(shape);
				shape = new GeneralPath();
				shape.moveTo(64.0 * 10, 512.0 * 10);
				shape.curveTo(64.0 * 10, 264.6 * 10, 264.6 * 10, 64.0 * 10, 512.0 * 10, 64.0 * 10);
				shape.curveTo(759.4 * 10, 64.0 * 10, 960.0 * 10, 264.6 * 10, 960.0 * 10, 512.0 * 10);
				shape.curveTo(960.0 * 10, 759.4 * 10, 759.4 * 10, 960.0 * 10, 512.0 * 10, 960.0 * 10);
				shape.curveTo(264.6 * 10, 960.0 * 10, 64.0 * 10, 759.4 * 10, 64.0 * 10, 512.0 * 10);
				shape.closePath();
				shape.moveTo(512.0 * 10, 128.0 * 10);
				shape.curveTo(299.9 * 10, 128.0 * 10, 128.0 * 10, 299.9 * 10, 128.0 * 10, 512.0 * 10);
				shape.curveTo(128.0 * 10, 724.1 * 10, 299.9 * 10, 896.0 * 10, 512.0 * 10, 896.0 * 10);
				shape.curveTo(724.1 * 10, 896.0 * 10, 896.0 * 10, 724.1 * 10, 896.0 * 10, 512.0 * 10);
				shape.curveTo(896.0 * 10, 299.9 * 10, 724.1 * 10, 128.0 * 10, 512.0 * 10, 128.0 * 10);
				shape.closePath();
				g2d.fill(shape);
				
				g2d.setTransform(t.pop());
				
			} else if (iconId == ICON_FORMS_IMPORT) {
				// Import arrow, drawn directly in the 0.1 space without a transform of its own. It
				// points left and spans x 565.2 to 1024 and y 352 to 672.7.
				GeneralPath localShape = new GeneralPath();
				localShape.moveTo(6962.0, 6539.0);
				localShape.lineTo(5776.0, 5353.0);
				localShape.curveTo(5652.0, 5229.0, 5652.0, 5025.0, 5776.0, 4901.0);
				localShape.lineTo(6962.0, 3714.0);
				localShape.curveTo(7087.0, 3590.0, 7239.0, 3528.0, 7415.0, 3527.0);
				localShape.lineTo(8254.0, 3520.0);
				localShape.curveTo(8319.0, 3519.0, 8376.0, 3558.0, 8401.0, 3619.0);
				localShape.curveTo(8427.0, 3680.0, 8413.0, 3746.0, 8367.0, 3793.0);
				localShape.lineTo(7680.0, 4480.0);
				localShape.lineTo(10080.0, 4480.0);
				localShape.curveTo(10168.0, 4480.0, 10240.0, 4552.0, 10240.0, 4640.0);
				localShape.lineTo(10240.0, 5600.0);
				localShape.curveTo(10240.0, 5688.0, 10168.0, 5760.0, 10080.0, 5760.0);
				localShape.lineTo(7680.0, 5760.0);
				localShape.lineTo(8367.0, 6447.0);
				localShape.curveTo(8413.0, 6494.0, 8427.0, 6560.0, 8401.0, 6621.0);
				localShape.curveTo(8376.0, 6682.0, 8320.0, 6719.0, 8257.0, 6720.0);
				localShape.lineTo(7415.0, 6727.0);
				localShape.curveTo(7239.0, 6728.0, 7087.0, 6664.0, 6962.0, 6539.0);
				localShape.closePath();
				g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				// Halo: the outline is first stroked 640 units wide in the background color (white
				// if it matches black). The stroke reaches 32 design units beyond the arrow on
				// each side and separates the arrow from the form rows. The arrow is then filled
				// over the inner half of the stroke.
				g2d.setStroke(new BasicStroke(40 * 16));
				g2d.draw(localShape);
				// Monochrome mode uses color here, unlike most branches, which use color.
				g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0x76A797)) : disabledColor);
				g2d.fill(localShape);
			} else if (iconId == ICON_FORMS_EXPORT) {
				// The export arrow is the import arrow's outline mirrored about x 794.6 so it
				// points right; for example, 6962 pairs with 8930 and 5652 with 10240. It covers
				// the same x range and gets the same halo and fill.
				GeneralPath localShape = new GeneralPath();
				localShape.moveTo(8930.0, 6539.0);
				localShape.lineTo(10116.0, 5353.0);
				localShape.curveTo(10240.0, 5229.0, 10240.0, 5025.0, 10116.0, 4901.0);
				localShape.lineTo(8930.0, 3714.0);
				localShape.curveTo(8805.0, 3590.0, 8653.0, 3528.0, 8477.0, 3527.0);
				localShape.lineTo(7638.0, 3520.0);
				localShape.curveTo(7573.0, 3519.0, 7516.0, 3558.0, 7491.0, 3619.0);
				localShape.curveTo(7465.0, 3680.0, 7479.0, 3746.0, 7525.0, 3793.0);
				localShape.lineTo(8212.0, 4480.0);
				localShape.lineTo(5812.0, 4480.0);
				localShape.curveTo(5724.0, 4480.0, 5652.0, 4552.0, 5652.0, 4640.0);
				localShape.lineTo(5652.0, 5600.0);
				localShape.curveTo(5652.0, 5688.0, 5724.0, 5760.0, 5815.0, 5760.0);
				localShape.lineTo(8215.0, 5760.0);
				localShape.lineTo(7525.0, 6447.0);
				localShape.curveTo(7479.0, 6494.0, 7465.0, 6560.0, 7491.0, 6621.0);
				localShape.curveTo(7516.0, 6682.0, 7572.0, 6719.0, 7638.0, 6720.0);
				localShape.lineTo(8477.0, 6727.0);
				localShape.curveTo(8653.0, 6728.0, 8805.0, 6664.0, 8930.0, 6539.0);
				localShape.closePath();
				g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.setStroke(new BasicStroke(40 * 16));
				g2d.draw(localShape);
				g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0x76A797)) : disabledColor);
				g2d.fill(localShape);
			} else if (iconId == ICON_FORMS_PREVIEW) {
				t.push(g2d.getTransform());
				
				// The preview overlay uses a 0.625 scale with offsets 4000 and 4640. The eye
				// center (5120, 5120) maps to (7200, 7840), design point (720, 784).
				g2d.transform(new AffineTransform(0.625f, 0, 0, 0.625f, 250 * 16, 290 * 16));
				g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				// A background-colored ellipse 992 by 864 drawn behind the eye, covering the form
				// rows beneath it.
				g2d.fillOval(32 * 10, 96 * 10, 992 * 10, 864 * 10);
				shape = new GeneralPath();
				// A disc of radius 96 centered on (512, 512), with a notch at its upper left,
				// filled in grayColor.
				shape.moveTo(512.0 * 10, 416.0 * 10);
				shape.curveTo(565.0 * 10, 416.0 * 10, 608.0 * 10, 459.0 * 10, 608.0 * 10, 512.0 * 10);
				shape.curveTo(608.0 * 10, 565.0 * 10, 565.0 * 10, 608.0 * 10, 512.0 * 10, 608.0 * 10);
				shape.curveTo(459.0 * 10, 608.0 * 10, 416.0 * 10, 565.0 * 10, 416.0 * 10, 512.0 * 10);
				shape.curveTo(416.0 * 10, 505.2 * 10, 416.7 * 10, 498.5 * 10, 418.1 * 10, 492.1 * 10);
				shape.curveTo(424.6 * 10, 494.8 * 10, 431.7 * 10, 496.3 * 10, 439.2 * 10, 496.3 * 10);
				shape.curveTo(469.6 * 10, 496.3 * 10, 494.3 * 10, 471.6 * 10, 494.3 * 10, 441.1 * 10);
				shape.curveTo(494.3 * 10, 433.1 * 10, 492.6 * 10, 425.5 * 10, 489.5 * 10, 418.7 * 10);
				shape.curveTo(496.7 * 10, 416.9 * 10, 504.3 * 10, 416.0 * 10, 512.0 * 10, 416.0 * 10);
				shape.closePath();
				g2d.setPaint(enabled ? grayColor : disabledColor);
				g2d.fill(shape);
				
				shape = new GeneralPath();
				// Iris: a disc of radius 256 with an inner subpath of radius 128, notched at the
				// upper left and wound the other way. The non-zero rule leaves a ring around the
				// gray disc drawn just before.
				shape.moveTo(512.00 * 10, 256.00 * 10);
				shape.curveTo(653.40 * 10, 256.00 * 10, 768.00 * 10, 370.60 * 10, 768.00 * 10, 512.00 * 10);
				shape.curveTo(768.00 * 10, 653.40 * 10, 653.40 * 10, 768.00 * 10, 512.00 * 10, 768.00 * 10);
				shape.curveTo(370.60 * 10, 768.00 * 10, 256.00 * 10, 653.40 * 10, 256.00 * 10, 512.00 * 10);
				shape.curveTo(256.00 * 10, 370.60 * 10, 370.60 * 10, 256.00 * 10, 512.00 * 10, 256.00 * 10);
				shape.closePath();
				
				shape.moveTo(5120.0, 3840.0);
				shape.curveTo(4956.0, 3840.0, 4799.0, 3871.0, 4655.0, 3927.0);
				shape.curveTo(4577.0, 3884.0, 4487.0, 3860.0, 4392.0, 3860.0);
				shape.curveTo(4087.0, 3860.0, 3840.0, 4107.0, 3840.0, 4411.0);
				shape.curveTo(3840.0, 4512.0, 3867.0, 4607.0, 3915.0, 4689.0);
				shape.curveTo(3866.0, 4823.0, 3840.0, 4969.0, 3840.0, 5120.0);
				shape.curveTo(3840.0, 5827.0, 4413.0, 6400.0, 5120.0, 6400.0);
				shape.curveTo(5827.0, 6400.0, 6400.0, 5827.0, 6400.0, 5120.0);
				shape.curveTo(6400.0, 4413.0, 5827.0, 3840.0, 5120.0, 3840.0);
				shape.closePath();
				g2d.setPaint(enabled ? color : disabledColor);
				g2d.fill(shape);
				
				// eye outline
				shape = new GeneralPath();
				// Eye outline: an almond shape from x 29.8 to 994.2 with an inner almond wound
				// counter-clockwise. This leaves a band 64 units thick at the top (y 160 to 224)
				// and at the bottom (y 800 to 864).
				shape.moveTo(9854.0, 5425.0);
				shape.curveTo(9012.0, 7326.0, 7209.0, 8640.0, 5120.0, 8640.0);
				shape.curveTo(3031.0, 8640.0, 1228.0, 7326.0, 386.0, 5425.0);
				shape.curveTo(298.0, 5226.0, 298.0, 5014.0, 386.0, 4815.0);
				shape.curveTo(1228.0, 2914.0, 3031.0, 1600.0, 5120.0, 1600.0);
				shape.curveTo(7209.0, 1600.0, 9012.0, 2914.0, 9854.0, 4815.0);
				shape.curveTo(9942.0, 5014.0, 9942.0, 5226.0, 9854.0, 5425.0);
				shape.closePath();
				shape.moveTo(5120.0, 8000.0);
				shape.curveTo(6698.0, 8000.0, 8084.0, 7106.0, 8911.0, 5808.0);
				shape.curveTo(9185.0, 5378.0, 9185.0, 4862.0, 8911.0, 4432.0);
				shape.curveTo(8084.0, 3134.0, 6698.0, 2240.0, 5120.0, 2240.0);
				shape.curveTo(3542.0, 2240.0, 2156.0, 3134.0, 1329.0, 4432.0);
				shape.curveTo(1055.0, 4861.0, 1055.0, 5379.0, 1329.0, 5808.0);
				shape.curveTo(2154.0, 7103.0, 3538.0, 8000.0, 5120.0, 8000.0);
				shape.closePath();
				g2d.setPaint(enabled ? grayColor : disabledColor);
				g2d.fill(shape);
				// Returns to the 0.1 scale. The import and export overlays push nothing, so they
				// need no matching pop.
				g2d.setTransform(t.pop());
			}
		} else if (iconId == ICON_ADD) {
			// add
			shape = new GeneralPath();
			// A plus sign with arms 128 units wide, spanning x 0 to 512 and y 448 to 960 in the
			// page's lower-left corner. It uses grayColor in monochrome mode, where most glyphs
			// use color.
			shape.moveTo(0.0, 6400.0);
			shape.lineTo(1920.0, 6400.0);
			shape.lineTo(1920.0, 4480.0);
			shape.lineTo(3200.0, 4480.0);
			shape.lineTo(3200.0, 6400.0);
			shape.lineTo(5120.0, 6400.0);
			shape.lineTo(5120.0, 7680.0);
			shape.lineTo(3200.0, 7680.0);
			shape.lineTo(3200.0, 9600.0);
			shape.lineTo(1920.0, 9600.0);
			shape.lineTo(1920.0, 7680.0);
			shape.lineTo(0.0, 7680.0);
			shape.closePath();
			g2d.setPaint(this.enabled ? (isMonochrome() ? grayColor : new Color(0x76A797)) : disabledColor);
			g2d.fill(shape);
			
			// A background-colored band 64 units wide that hugs the plus on every side except
			// those facing left and down. It separates the plus from the page frame it overlaps.
			shape = new GeneralPath();
			shape.moveTo(0.0, 6400.0);
			shape.lineTo(1920.0, 6400.0);
			shape.lineTo(1920.0, 4480.0);
			shape.lineTo(1280.0, 4480.0);
			shape.lineTo(1280.0, 5760.0);
			shape.lineTo(0.0, 5760.0);
			shape.closePath();
			shape.moveTo(1920.0, 4480.0);
			shape.lineTo(3200.0, 4480.0);
			shape.lineTo(3200.0, 3840.0);
			shape.lineTo(1920.0, 3840.0);
			shape.closePath();
			shape.moveTo(3200.0, 4480.0);
			shape.lineTo(3200.0, 6400.0);
			shape.lineTo(5120.0, 6400.0);
			shape.lineTo(5120.0, 5760.0);
			shape.lineTo(3840.0, 5760.0);
			shape.lineTo(3840.0, 4480.0);
			shape.closePath();
			shape.moveTo(5120.0, 6400.0);
			shape.lineTo(5120.0, 7680.0);
			shape.lineTo(5760.0, 7680.0);
			shape.lineTo(5760.0, 6400.0);
			shape.closePath();
			shape.moveTo(5120.0, 7680.0);
			shape.lineTo(3200.0, 7680.0);
			shape.lineTo(3200.0, 9600.0);
			shape.lineTo(3840.0, 9600.0);
			shape.lineTo(3840.0, 8320.0);
			shape.lineTo(5120.0, 8320.0);
			shape.closePath();
			g2d.setPaint(StringUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.fill(shape);
		} else if (iconId == ICON_ERROR) {
			// error
			t.push(g2d.getTransform());
			// Error glyph at a 0.5625 scale. Its center (5120, 5120) maps to 0.5625 * 5120 + 2240
			// = 5120 and 2880 + 2720 = 5600, design point (512, 560). Its radius of 4480 becomes
			// 2520, design 252.
			g2d.transform(new AffineTransform(0.5625f, 0, 0, 0.5625f, 224 * 10, 272 * 10));
			shape = new GeneralPath();
			shape.moveTo(5120.0, 640.0);
			shape.curveTo(7594.0, 640.0, 9600.0, 2646.0, 9600.0, 5120.0);
			shape.curveTo(9600.0, 7594.0, 7594.0, 9600.0, 5120.0, 9600.0);
			shape.curveTo(2646.0, 9600.0, 640.0, 7594.0, 640.0, 5120.0);
			shape.curveTo(640.0, 2646.0, 2646.0, 640.0, 5120.0, 640.0);
			shape.closePath();
			// The cross subpath winds against the disc, so the non-zero rule cuts it out and
			// whatever lies behind shows through.
			shape.moveTo(6949.0, 2789.0);
			shape.curveTo(6823.0, 2663.0, 6618.0, 2664.0, 6494.0, 2792.0);
			shape.lineTo(5072.0, 4250.0);
			shape.lineTo(3651.0, 2792.0);
			shape.curveTo(3526.0, 2664.0, 3322.0, 2663.0, 3196.0, 2789.0);
			shape.lineTo(2688.0, 3297.0);
			shape.curveTo(2564.0, 3420.0, 2563.0, 3621.0, 2685.0, 3746.0);
			shape.lineTo(4124.0, 5223.0);
			shape.lineTo(2685.0, 6699.0);
			shape.curveTo(2563.0, 6824.0, 2564.0, 7025.0, 2688.0, 7149.0);
			shape.lineTo(3196.0, 7656.0);
			shape.curveTo(3322.0, 7782.0, 3526.0, 7781.0, 3651.0, 7653.0);
			shape.lineTo(5072.0, 6195.0);
			shape.lineTo(6494.0, 7653.0);
			shape.curveTo(6618.0, 7781.0, 6823.0, 7782.0, 6949.0, 7656.0);
			shape.lineTo(7457.0, 7149.0);
			shape.curveTo(7580.0, 7025.0, 7582.0, 6824.0, 7459.0, 6699.0);
			shape.lineTo(6020.0, 5223.0);
			shape.lineTo(7459.0, 3746.0);
			shape.curveTo(7582.0, 3621.0, 7580.0, 3420.0, 7457.0, 3297.0);
			shape.lineTo(6949.0, 2789.0);
			shape.closePath();
			g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0xD86344)) : disabledColor);
			g2d.fill(shape);
			g2d.setTransform(t.pop());
		} else if (iconId == ICON_COMMENT) {
			// comment
			t.push(g2d.getTransform());
			// A speech bubble at half scale with offset (2560, 3200). The bubble's center (5120,
			// 4160) maps to (5120, 5280), design point (512, 528).
			g2d.transform(new AffineTransform(0.5f, 0, 0, 0.5f, 256 * 10, 320 * 10));
			shape = new GeneralPath();
			shape.moveTo(5120.0, 640.0);
			shape.curveTo(7594.0, 640.0, 9600.0, 2216.0, 9600.0, 4160.0);
			shape.curveTo(9600.0, 5071.0, 9160.0, 5900.0, 8438.0, 6525.0);
			shape.curveTo(8330.0, 6618.0, 8264.0, 6728.0, 8232.0, 6866.0);
			shape.curveTo(7914.0, 8259.0, 6746.0, 9280.0, 5120.0, 9280.0);
			shape.curveTo(5333.0, 9067.0, 5474.0, 8805.0, 5569.0, 8519.0);
			shape.curveTo(5635.0, 8321.0, 5606.0, 8121.0, 5485.0, 7950.0);
			shape.curveTo(5365.0, 7778.0, 5187.0, 7683.0, 4978.0, 7678.0);
			shape.curveTo(2569.0, 7619.0, 640.0, 6067.0, 640.0, 4160.0);
			shape.curveTo(640.0, 2216.0, 2646.0, 640.0, 5120.0, 640.0);
			shape.closePath();
			// The inner outline is traced the other way, so the single fill covers only a rim,
			// which is 32 design units wide at the top after the half scale.
			shape.moveTo(6239.0, 8414.0);
			shape.curveTo(6920.0, 8114.0, 7425.0, 7528.0, 7609.0, 6724.0);
			shape.curveTo(7671.0, 6453.0, 7809.0, 6223.0, 8019.0, 6041.0);
			shape.curveTo(8758.0, 5402.0, 9157.0, 4480.0, 8864.0, 3522.0);
			shape.curveTo(8399.0, 2002.0, 6584.0, 1280.0, 5120.0, 1280.0);
			shape.curveTo(3656.0, 1280.0, 1841.0, 2002.0, 1376.0, 3522.0);
			shape.curveTo(1249.0, 3938.0, 1249.0, 4382.0, 1376.0, 4798.0);
			shape.curveTo(1828.0, 6275.0, 3567.0, 7003.0, 4993.0, 7038.0);
			shape.curveTo(5405.0, 7049.0, 5772.0, 7244.0, 6009.0, 7582.0);
			shape.curveTo(6184.0, 7830.0, 6262.0, 8121.0, 6239.0, 8414.0);
			shape.closePath();
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
			g2d.setTransform(t.pop());
		} else if (iconId == ICON_RTF) {
			// rtf
			shape = new GeneralPath();
			// Three long text lines, plus a short line at x 640 to 768 and y 384 to 448 beside the
			// letter drawn next.
			shape.moveTo(2560.0, 7680.0);
			shape.lineTo(6400.0, 7680.0);
			shape.lineTo(6400.0, 8320.0);
			shape.lineTo(2560.0, 8320.0);
			shape.closePath();
			shape.moveTo(7680.0, 3840.0);
			shape.lineTo(6400.0, 3840.0);
			shape.lineTo(6400.0, 4480.0);
			shape.lineTo(7680.0, 4480.0);
			shape.closePath();
			shape.moveTo(2560.0, 5120.0);
			shape.lineTo(7680.0, 5120.0);
			shape.lineTo(7680.0, 5760.0);
			shape.lineTo(2560.0, 5760.0);
			shape.closePath();
			shape.moveTo(2560.0, 6400.0);
			shape.lineTo(7680.0, 6400.0);
			shape.lineTo(7680.0, 7040.0);
			shape.lineTo(2560.0, 7040.0);
			shape.closePath();
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : grayColor) : disabledColor);
			g2d.fill(shape);
			
			// A letter-shaped outline spanning x 256 to 576 and y 192 to 448. Its triangular
			// counter runs against the outline, so the non-zero rule cuts it out.
			shape = new GeneralPath();
			shape.moveTo(4480.0, 1920.0);
			shape.lineTo(3840.0, 1920.0);
			shape.lineTo(2560.0, 4480.0);
			shape.lineTo(3200.0, 4480.0);
			shape.lineTo(3428.0, 4016.0);
			shape.lineTo(4869.0, 4016.0);
			shape.lineTo(5120.0, 4480.0);
			shape.lineTo(5760.0, 4480.0);
			shape.lineTo(4480.0, 1920.0);
			shape.closePath();
			shape.moveTo(4160.0, 2560.0);
			shape.lineTo(4626.0, 3520.0);
			shape.lineTo(3671.0, 3520.0);
			shape.lineTo(4160.0, 2560.0);
			shape.closePath();
			g2d.setPaint(enabled ? (!adaptToTheme ? defaultBackground() : color) : disabledColor);
			g2d.fill(shape);
		}
		// The shared page mark, drawn in the 0.1 space after any glyph above. For ICON_LOGO it is
		// the only shape, because the page frame is skipped for that id.
		if (iconId == ICON_PDF_FILE || 
			iconId == ICON_DEMO_WATERMARK || 
			iconId == ICON_PDF_FILE_IMPORT ||
			iconId == ICON_PDFA ||
			iconId == ICON_PDFX ||
			iconId == ICON_LOGO) {
			// logo
			shape = new GeneralPath();
			
			// A single subpath spanning about x 301 to 686 and y 172 to 899 in design units. It
			// ends without closePath, and fill closes it implicitly.
			shape.moveTo(3011.0, 2705.0);
			shape.lineTo(3152.4, 2827.0);
			shape.curveTo(3359.0, 2638.4, 3924.4, 2161.6, 4359.4, 2416.8);
			shape.curveTo(5272.5, 2981.8, 3152.4, 6552.8, 3152.4, 6552.8);
			shape.lineTo(3564.7, 6952.6997);
			shape.lineTo(5995.7, 4465.6997);
			shape.curveTo(5634.0, 5077.1997, 4126.7, 7750.6997, 4938.7, 8366.699);
			shape.curveTo(5754.2, 8987.699, 6863.7, 7534.8994, 6863.7, 7534.8994);
			shape.lineTo(6722.4004, 7412.8994);
			shape.curveTo(6515.0005, 7601.199, 5948.4004, 8076.9995, 5513.4004, 7823.0996);
			shape.curveTo(4685.0005, 7310.1997, 6351.1006, 4327.0996, 6668.4004, 3775.0996);
			shape.lineTo(6674.1924, 3769.1655);
			shape.lineTo(6672.7, 3767.6436);
			shape.curveTo(6672.953, 3767.2305, 6673.231, 3766.7146, 6673.4844, 3766.3015);
			shape.lineTo(6672.4224, 3767.3596);
			shape.lineTo(6261.1226, 3347.8596);
			shape.curveTo(6261.1226, 3347.8596, 4293.1226, 5377.8594, 3869.1226, 5787.8594);
			shape.curveTo(4217.1226, 5198.8594, 5750.1226, 2491.8594, 4935.1226, 1871.8594);
			shape.curveTo(4791.1226, 1762.8594, 4638.1226, 1717.8594, 4484.1226, 1717.8594);
			shape.curveTo(3763.1226, 1717.8594, 3010.1226, 2703.8594, 3010.1226, 2703.8594);
			
			// Monochrome mode draws the mark in grayColor, other modes use a fixed color, and
			// disabled overrides both.
			if (isMonochrome()) {
				g2d.setPaint(enabled ? grayColor : disabledColor);
			} else {
				g2d.setPaint(enabled ? new Color (0xC00000) : disabledColor);
			}
			
			g2d.fill(shape);
			
			// Import overlay covering x 576 to about 1152 and y 704 to 1072 in design units. It
			// gets the same 640-unit halo stroke as the forms arrows, but here in the plain
			// background color with no black check.
			if (iconId == ICON_PDF_FILE_IMPORT) {
				shape = new GeneralPath();
				shape.moveTo(5947.0, 7813.0);
				shape.lineTo(6447.0, 7313.0);
				shape.curveTo(6494.0, 7266.0, 6560.0, 7253.0, 6621.0, 7278.0);
				shape.curveTo(6682.0, 7304.0, 6720.0, 7360.0, 6720.0, 7426.0);
				shape.lineTo(6720.0, 8354.0);
				shape.lineTo(7215.0, 7828.0);
				shape.curveTo(7681.0, 7331.0, 8321.0, 7040.0, 9005.0, 7040.0);
				shape.curveTo(10057.0, 7040.0, 10966.0, 7727.0, 11339.0, 8687.0);
				shape.curveTo(11462.0, 9003.0, 11521.0, 9339.0, 11517.0, 9683.0);
				shape.lineTo(11520.0, 10720.0);
				shape.curveTo(11520.0, 10764.0, 11504.0, 10162.0, 11473.0, 10193.0);
				shape.curveTo(11442.0, 10220.0, 11404.0, 10240.0, 11360.0, 10240.0);
				shape.lineTo(10405.0, 10240.0);
				shape.curveTo(10317.0, 10240.0, 10245.0, 10168.0, 10245.0, 10080.0);
				shape.lineTo(10242.0, 9673.0);
				shape.curveTo(10244.0, 9490.0, 10213.0, 9313.0, 10149.0, 9147.0);
				shape.curveTo(9965.0, 8675.0, 9523.0, 8320.0, 9005.0, 8320.0);
				shape.curveTo(8670.0, 8320.0, 8374.0, 8462.0, 8145.0, 8703.0);
				shape.lineTo(7596.0, 9280.0);
				shape.lineTo(8574.0, 9280.0);
				shape.curveTo(8640.0, 9280.0, 8696.0, 9318.0, 8722.0, 9379.0);
				shape.curveTo(8747.0, 9440.0, 8734.0, 9506.0, 8687.0, 9553.0);
				shape.lineTo(8187.0, 10053.0);
				shape.curveTo(8063.0, 10177.0, 7911.0, 10240.0, 7735.0, 10240.0);
				shape.lineTo(6080.0, 10240.0);
				shape.curveTo(5904.0, 10240.0, 5760.0, 10096.0, 5760.0, 9920.0);
				shape.lineTo(5760.0, 8265.0);
				shape.curveTo(5760.0, 8089.0, 5823.0, 7937.0, 5947.0, 7813.0);
				shape.closePath();
				
				g2d.setPaint(g2d.getBackground());
				g2d.setStroke(new BasicStroke(40 * 16));
				g2d.draw(shape);
				g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0x76A797)) : disabledColor);
				g2d.fill(shape);
			} else if (iconId == ICON_PDFA) {
				// A background-colored trapezoid from y 448 to 1024 clears room for the letter.
				// The letter follows, with a triangular counter that winds against it and is cut
				// out.
				shape = new GeneralPath();
				shape.moveTo(4480.0, 10240.0);
				shape.lineTo(6720.0, 4480.0);
				shape.lineTo(8640.0, 4480.0);
				shape.lineTo(10880.0, 10240.0);
				shape.closePath();
				
				g2d.setPaint(g2d.getBackground());
				g2d.fill(shape);
				
				shape = new GeneralPath();
				shape.moveTo(5120.0, 10240.0);
				shape.lineTo(5760.0, 10240.0);
				shape.lineTo(6320.0, 8960.0);
				shape.lineTo(9040.0, 8960.0);
				shape.lineTo(9600.0, 10240.0);
				shape.lineTo(10240.0, 10240.0);
				shape.lineTo(8000.0, 5120.0);
				shape.lineTo(7360.0, 5120.0);
				shape.closePath();
				
				shape.moveTo(7680.0, 5760.0);
				shape.lineTo(8760.0, 8320.0);
				shape.lineTo(6600.0, 8320.0);
				shape.closePath();
				// UIManager.getColor returns null when the look and feel defines no
				// Label.foreground. Graphics2D.setPaint ignores null, so in that case the letter
				// keeps the background paint set for the trapezoid.
				g2d.setPaint(enabled ? UIManager.getColor("Label.foreground") : disabledColor);
				g2d.fill(shape);
			} else if (iconId == ICON_PDFX) {
				// A background-colored shape clears room, followed by the strokes of an X: one
				// from (512, 1024) to (1024, 512) and one from (512, 512) to (1024, 1024).
				shape = new GeneralPath();
				shape.moveTo(4480.0, 10240.0);
				shape.lineTo(6400.0, 7680.0);
				shape.lineTo(4480.0, 4480.0);
				shape.lineTo(6400.0, 4480.0);
				shape.lineTo(7680.0, 6400.0);
				shape.lineTo(8960.0, 4480.0);
				shape.lineTo(10240.0, 4480.0);
				shape.lineTo(10240.0, 10240.0);
				shape.closePath();
				
				g2d.setPaint(g2d.getBackground());
				g2d.fill(shape);
				
				shape = new GeneralPath();
				shape.moveTo(5120.0, 10240.0);
				shape.lineTo(5760.0, 10240.0);
				shape.lineTo(10240.0, 5120.0);
				shape.lineTo(9600.0, 5120.0);
				shape.closePath();
				
				g2d.setPaint(enabled ? UIManager.getColor("Label.foreground") : disabledColor);
				g2d.fill(shape);
				
				shape.moveTo(5120.0, 5120.0);
				shape.lineTo(5760.0, 5120.0);
				shape.lineTo(10240.0, 10240.0);
				shape.lineTo(9600.0, 10240.0);
				shape.closePath();
				
				g2d.setPaint(enabled ? UIManager.getColor("Label.foreground") : disabledColor);
				g2d.fill(shape);
				
			} 

		}
		
		// The badge is considered when the icon is highlighted or is one of seven fixed ids, and
		// only if the PlatformUtils check also returns true. Any other id gets a badge only when
		// highlighted.
		if ((highlighted || iconId == ICON_INIT_VIEW || iconId == ICON_WEB_VIEW || iconId == ICON_RESIZE || iconId == ICON_PDFA || iconId == ICON_PDFX
				|| iconId == ICON_PDF_FILE_IMPORT || iconId ==  ICON_FORMS_PREVIEW) && PlatformUtils.isPdfStudio()) {
			// A further gate: drawBadge runs only when LicenseValidator.getLicenseFlags() returns
			// 0. It receives the graphics, still at the 0.1 scale for the listed ids, together
			// with the transform stack.
			if (LicenseValidator.getLicenseFlags() == 0) {
				drawBadge(g2d, t);
			}
		}
		
		// Restores the caller's transform that was pushed first. The ICON_REVERT scale, which that
		// branch never pops, is undone here as well.
		g2d.setTransform(t.pop());
	}

}

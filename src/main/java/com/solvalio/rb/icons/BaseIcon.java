package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ThemeSettings;

/**
 * Base class for vector-drawn icons.
 * Icons are painted on a 1024x1024 canvas scaled to the icon size and cached as an image.
 */
public abstract class BaseIcon implements Icon, Cloneable, SizedIcon {
	/**
	 * Compared against "Monochrome"; any other value means the full-color scheme. It is read when
	 * an icon is constructed and by isMonochrome, so existing icons only see a change through
	 * applyTheme.
	 */
	protected static String colorScheme = "Color";
	/**
	 * The color of the monochrome theme.
	 */
	public final static Color darkMonoColor = new Color(94, 94, 94);
	public final static Color lightMonoColor = new Color(194, 194, 194);
	/** The default icon color, replaced by {@link #applyTheme} */
	public static Color defaultColor = new Color(0x4D82B8);
	/** Color for disabled icons */
	protected static final Color disabledColor = new Color(0x909090);
	public final static Color grayColor = Color.GRAY;
	protected static final int lightThreshold = 0xC0;
	protected static final int darkThreshold = 0x40;
	/**
	 * Chosen once per instance from the scheme and theme at construction time. Afterwards only
	 * updateColor and adjustColor change it.
	 */
	protected Color color = StringUtil.textEquals(colorScheme, "Monochrome") ? (ThemeSettings.isDarkTheme() ? lightMonoColor : darkMonoColor) : defaultColor;

	public Color highlightColor = new Color(124, 177, 230);

	/** Target rendered size in pixels */
	protected int size;

	/** Cached rendered image */
	protected BufferedImage cachedImage;
	/**
	 * Enabled state of the last paintIcon. A change forces a new render because disabled icons are
	 * painted in other colors.
	 */
	protected boolean lastEnabled = true;

	/**
	 * When set, paintIcon ignores the x and y it is given and draws at this point instead.
	 */
	protected Point offset = null;

	/** The colour of the icon's main shape: a colour given to the icon, else the icon colour. */
	protected Color fillColor = color;

	/** False for icons made with a colour of their own, which are drawn in outline. */
	protected boolean filled = true;

	/** False for the disabled variant of an icon, which paints some parts in the background colour. */
	protected boolean enabled = true;

	/** When true, the icon color is lightened or darkened to stay visible on the current theme */
	protected boolean adaptToTheme = true;

	/** When false, the next paint renders the cached image again. */
	private boolean dirty = true;

	/**
	 * Scale of the window the cached image was last rendered for; 0 until known.
	 */
	private double scale = 0d;

	/** Static registry of all icon instances for dynamic theme color updates */
	private static final Set<WeakReference<BaseIcon>> instances = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Draws on a canvas already scaled so that 1024 units span the icon's size. When a component
	 * is present, the graphics background is set from it.
	 */
	protected abstract void paint(Graphics2D g, boolean enabled);

	public BaseIcon() {
		// Every instance registers itself so applyTheme can recolor it.
		instances.add(new WeakReference<>(this));
	}

	/**
	 * Apply a new theme color for icons that adapt to the current theme.
	 * Updates the color of all registered icon instances and clears their cached images.
	 * @param selectedColor the new theme color
	 * @param scheme the new color scheme
	 */
	public static void applyTheme(Color selectedColor, String scheme) {
		// Monochrome picks the light gray on a dark theme and the dark gray otherwise; any other
		// scheme uses selectedColor.
		instances.forEach(ref -> {
			if (ref.get() != null) {
				ref.get().updateColor(StringUtil.textEquals(scheme, "Monochrome") ? ((ThemeSettings.isDarkTheme()) ? lightMonoColor : darkMonoColor) : selectedColor);
			}
		});
		// Stored after the loop so that icons constructed from now on start with the new color and
		// scheme.
		defaultColor = selectedColor;
		colorScheme = scheme;
	}

	private void updateColor(Color selectedColor) {
		// The cache is dropped only on an actual change, so reapplying the same theme keeps
		// rendered images.
		if (!selectedColor.equals(color)) {
			fillColor = fillColor == color ? selectedColor : fillColor;
			color = selectedColor;
			cachedImage = null;
		}
	}

	@Override
	public int getIconHeight() {
		return size;
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public void setSize(Dimension size) {
		// Icons are square; only the width is used.
		this.size = size.width;
		this.cachedImage = null;
	}

	public BaseIcon withSize(int size) {
		this.size = size;
		this.cachedImage = null;
		return this;
	}

	public BaseIcon resized(int newSize) {
		try {
			// clone does not run the constructor, so the copy must be registered here to receive
			// theme updates. withSize then drops the cached image it shares.
			BaseIcon clone = (BaseIcon) clone();
			instances.add(new WeakReference<>(clone));
			return clone.withSize(newSize);
		} catch (CloneNotSupportedException e) {
			// Should never happen since BaseIcon implements Cloneable.
			return this;
		}
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Without a component the icon is painted as enabled.
		boolean enabled = c == null || c.isEnabled();
		if (c != null) {
			Window w = SwingUtilities.getWindowAncestor(c);
			if (w != null) {
				double _scale = PlatformUtils.getWindowScale(w);
				// The cache is rendered in device pixels, so moving to a window with another scale
				// invalidates it.
				if (scale!=_scale){
					this.cachedImage = null;
						scale = _scale;
				}
			}
		}
		// Re-render when there is no cache, when the enabled state changed, or when the last
		// render cleared dirty. drawBadge clears it, so icons that draw a badge are rendered on
		// every paint.
		if (cachedImage == null || lastEnabled != enabled || !dirty) {
			dirty = true;
			adjustColor();
			// A scale of 0 (no window seen yet) is treated as 1. For size 16 at scale 1.5 the
			// image is 24x24 and s is 24/1024 = 0.0234375.
			cachedImage = new BufferedImage((int)(((scale==0?1d:scale)*getIconWidth())), (int)((scale==0?1d:scale)*getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			double s = ((scale==0?1d:scale)*(double) size) / 1024.0;
			Graphics2D g2 = cachedImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.scale(s, s);
			if (c != null) {
				// paint implementations may read this back; drawQuadrants uses it to fill its
				// cut-out pieces.
				g2.setBackground(c.getBackground());
			}
			paint(g2, enabled);
			g2.dispose();
		}
		// Recorded after rendering so the next call compares against the state actually painted.
		lastEnabled = enabled;
		if (offset!=null){
			x = offset.x;
			y = offset.y;
		}
		if (scale > 1d){ // the cached image is larger than the icon, so draw it scaled down to the icon size
			Graphics2D g2 = (Graphics2D)g;
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			at.scale(1/scale,  1/scale);
			g2.drawImage(cachedImage, at, null);
		} else {
			g.drawImage(cachedImage, x, y, null);
		}
	}

	public void setOffset(int x, int y){
		this.offset = new Point(x, y);
	}

	/** Render to a TYPE_INT_ARGB image without a background color */
	public Image toImage() {
		// The cast selects renderImage(Color); the graphics keeps its default background.
		return renderImage((Color)null);
	}

	/** Render to a TYPE_INT_ARGB image at the display scale */
	public Image renderImage(Color bg) {
		// Uses the display scale rather than a window scale, and leaves cachedImage untouched. For
		// size 24 at display scale 2 the image is 48x48 and s is 48/1024.
		adjustColor();
		BufferedImage img = new BufferedImage((int)(PlatformUtils.getDisplayScale() *getIconWidth()), (int)(PlatformUtils.getDisplayScale() *getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		double s = (PlatformUtils.getDisplayScale() * (double) size) / 1024.0;
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.scale(s, s);
		if (bg != null) {
			g2.setBackground(bg);
		}
		paint(g2, true);
		g2.dispose();
		return img;
	}

	/**
	 * On a light theme, a color whose channels all exceed 0xC0 is darkened; on a dark theme, one
	 * whose channels are all below 0x40 is lightened. All channels shift by the same amount, and
	 * the result is stored back into color.
	 */
	private void adjustColor() {
		if (color ==null) {
			color = defaultColor;
		} else if (!ThemeSettings.isDarkTheme() && adaptToTheme && color.getRed() > lightThreshold && color.getGreen() > lightThreshold && color.getBlue() > lightThreshold) {
			// Subtracting the smallest excess brings the lowest channel to exactly 0xC0, so the
			// strict test fails on the next call. Example: (230, 220, 200) has excesses 38, 28, 8
			// and becomes (222, 212, 192).
			int min = Math.min(color.getRed() - lightThreshold, Math.min(color.getGreen() - lightThreshold, color.getBlue() - lightThreshold));
			color = new Color(color.getRed() - min, color.getGreen() - min, color.getBlue() - min);
		} else if (ThemeSettings.isDarkTheme() && adaptToTheme && color.getRed() < darkThreshold && color.getGreen() < darkThreshold && color.getBlue() < darkThreshold) {
			// Adding the smallest shortfall brings the highest channel to exactly 0x40. Example:
			// (10, 20, 50) falls short by 54, 44, 14 and becomes (24, 34, 64).
			int min = Math.min(darkThreshold - color.getRed(), Math.min(darkThreshold - color.getGreen(), darkThreshold - color.getBlue()));
			color = new Color(color.getRed() + min, color.getGreen() + min, color.getBlue() + min);
		}
	}

	public String cacheKey() {
		// Class name plus height, e.g. "WindowIcon16". Color, scale and enabled state are not part
		// of the key.
		return getClass().getSimpleName() + getIconHeight();
	}

	/**
	 * Whether the user interface uses a dark theme.
	 */
	protected static boolean isDarkTheme() {
		return ThemeSettings.isDarkTheme();
	}

	protected static Color defaultBackground() {
		return ThemeSettings.isDarkTheme() ? new Color(230, 230, 230) : Color.WHITE;
	}

	protected static Color dimColor() {
		return ThemeSettings.isDarkTheme() ? new Color(111, 111, 111) : lightMonoColor;
	}

	/**
	 * @return true if the icon color mode is set to Monochrome.
	 */
	public static boolean isMonochrome() {
		return StringUtil.textEquals(colorScheme, "Monochrome");
	}

	/**
	 * The colour for filled parts: the fill colour given to the icon, or the icon colour when none
	 * was given.
	 */
	protected Color getFillColor() {
		return fillColor != null ? fillColor : color;
	}

	/**
	 * A darker shade of the icon colour, for parts drawn in a second tone next to the main colour.
	 */
	protected Color shadeColor() {
		return (color != null ? color : defaultColor).darker();
	}

	/**
	 * The accent colour used on a dark theme: the highlight colour lightened halfway towards white
	 * so that it stays visible on a dark background.
	 */
	protected Color getDarkAccentColor() {
		return new Color((highlightColor.getRed() + 255) / 2, (highlightColor.getGreen() + 255) / 2, (highlightColor.getBlue() + 255) / 2);
	}

	/**
	 * A vertical gradient over the 10240 unit grid, from the lightened icon colour at the top to the
	 * icon colour at the bottom.
	 */
	protected java.awt.Paint getGradient() {
		return new java.awt.GradientPaint(0f, 0f, color.brighter(), 0f, 10240f, color);
	}

	/**
	 * The paint of a background layer drawn behind the main shape: the icon colour at half opacity.
	 */
	protected java.awt.Paint getLayerPaint() {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
	}

	// ---- Reusable shape constructors ----

	/**
	 * Builds the outline of a capital letter A.
	 */
	protected static GeneralPath letterAShape() {
		// Coordinates span about 287 to 6776 horizontally and 1396 to 7733 vertically, so callers
		// must scale the path to fit their canvas.
		GeneralPath A = new GeneralPath();
		// Outer outline
		A.moveTo(5021.454, 5613.8936);
		A.lineTo(2031.454, 5613.8936);
		A.lineTo(1417.5652, 7278.6157);
		A.lineTo(2291.454, 7278.6157);
		A.quadTo(2453.954, 7278.6157, 2524.3706, 7340.0044);
		A.quadTo(2594.7874, 7401.3936, 2594.7874, 7506.1157);
		A.quadTo(2594.7874, 7603.6157, 2524.3706, 7668.6157);
		A.quadTo(2453.954, 7733.6157, 2291.454, 7733.6157);
		A.lineTo(590.6208, 7733.6157);
		A.quadTo(428.1208, 7733.6157, 357.70413, 7668.6157);
		A.quadTo(287.28745, 7603.6157, 287.28745, 7506.1157);
		A.quadTo(287.28745, 7401.3936, 357.70413, 7340.0044);
		A.quadTo(428.1208, 7278.6157, 590.6208, 7278.6157);
		A.lineTo(940.89856, 7278.6157);
		A.lineTo(2952.2874, 1851.116);
		A.lineTo(1608.9541, 1851.116);
		A.quadTo(1446.4541, 1851.116, 1376.0374, 1787.9216);
		A.quadTo(1305.6207, 1724.7272, 1305.6207, 1623.6161);
		A.quadTo(1305.6207, 1518.8938, 1376.0374, 1457.5049);
		A.quadTo(1446.4541, 1396.1161, 1608.9541, 1396.1161);
		A.lineTo(3898.3984, 1396.1161);
		A.lineTo(6119.2314, 7278.6157);
		A.lineTo(6473.1206, 7278.6157);
		A.quadTo(6635.6206, 7278.6157, 6706.037, 7340.0044);
		A.quadTo(6776.4536, 7401.3936, 6776.4536, 7506.1157);
		A.quadTo(6776.4536, 7603.6157, 6706.037, 7668.6157);
		A.quadTo(6635.6206, 7733.6157, 6473.1206, 7733.6157);
		A.lineTo(4775.8984, 7733.6157);
		A.quadTo(4609.787, 7733.6157, 4539.3706, 7668.6157);
		A.quadTo(4468.954, 7603.6157, 4468.954, 7506.1157);
		A.quadTo(4468.954, 7401.3936, 4539.3706, 7340.0044);
		A.quadTo(4609.787, 7278.6157, 4775.8984, 7278.6157);
		A.lineTo(5642.565, 7278.6157);
		A.lineTo(5021.454, 5613.8936);
		A.closePath();
		// Inner counter
		A.moveTo(4848.1206, 5158.8936);
		A.lineTo(3591.4539, 1851.116);
		A.lineTo(3421.7317, 1851.116);
		A.lineTo(2204.7874, 5158.8936);
		A.closePath();
		return A;
	}

	/** Builds the outline of a capital letter T. */
	protected static GeneralPath tShape() {
		// Coordinates span 1920 to 8320 by 1280 to 8960. Under a 0.1 scale, as WindowIcon uses,
		// the shape lies inside the 1024 canvas.
		GeneralPath t = new GeneralPath();
		t.moveTo(1920.0f, 1280.0f);
		t.lineTo(8320.0f, 1280.0f);
		t.lineTo(8320.0f, 3840.0f);
		t.lineTo(7040.0f, 3840.0f);
		t.lineTo(7040.0f, 2560.0f);
		t.lineTo(5760.0f, 2560.0f);
		t.lineTo(5760.0f, 7680.0f);
		t.lineTo(6560.0f, 7680.0f);
		t.lineTo(6560.0f, 8960.0f);
		t.lineTo(3680.0f, 8960.0f);
		t.lineTo(3680.0f, 7680.0f);
		t.lineTo(4480.0f, 7680.0f);
		t.lineTo(4480.0f, 2560.0f);
		t.lineTo(3200.0f, 2560.0f);
		t.lineTo(3200.0f, 3840.0f);
		t.lineTo(1920.0f, 3840.0f);
		t.closePath();
		return t;
	}

	protected void drawQuadrants(Graphics2D g2, LinkedList<AffineTransform> stack, boolean enabled) {
		GeneralPath border = new GeneralPath();
		// Coordinates reach 10240, which is the 1024 canvas under a 0.1 scale.
		border.moveTo(5120, 7040);
		border.lineTo(7040, 7040);
		border.lineTo(7040, 5120);
		border.lineTo(8320, 5120);
		border.lineTo(8320, 7040);
		border.lineTo(10240, 7040);
		border.lineTo(10240, 8320);
		border.lineTo(8320, 8320);
		border.lineTo(8320, 10240);
		border.lineTo(7040, 10240);
		border.lineTo(7040, 8320);
		border.lineTo(5120, 8320);
		border.closePath();
		// Disabled icons use the disabled gray. Monochrome uses the icon color instead of the
		// fixed 0x76A797.
		g2.setPaint(enabled ? (isMonochrome() ? this.color : new Color(0x76A797)) : disabledColor);
		g2.fill(border);
		
		GeneralPath pieces = new GeneralPath();
		pieces.moveTo(5120, 7040); pieces.lineTo(7040, 7040); pieces.lineTo(7040, 5120); pieces.lineTo(6400, 5120); pieces.lineTo(6400, 6400); pieces.lineTo(5120, 6400); pieces.closePath();
		pieces.moveTo(7040, 5120); pieces.lineTo(8320, 5120); pieces.lineTo(8320, 4480); pieces.lineTo(7040, 4480); pieces.closePath();
		pieces.moveTo(8320, 5120); pieces.lineTo(8320, 7040); pieces.lineTo(10240, 7040); pieces.lineTo(10240, 6400); pieces.lineTo(8960, 6400); pieces.lineTo(8960, 5120); pieces.closePath();
		pieces.moveTo(5120, 7040); pieces.lineTo(4480, 7040); pieces.lineTo(4480, 8320); pieces.lineTo(5120, 8320); pieces.closePath();
		pieces.moveTo(5120, 8320); pieces.lineTo(7040, 8320); pieces.lineTo(7040, 10240); pieces.lineTo(6400, 10240); pieces.lineTo(6400, 8960); pieces.lineTo(5120, 8960); pieces.closePath();
		// The pieces are filled in the background color after the border; a black background is
		// replaced by white.
		g2.setPaint(StringUtil.colorEquals(g2.getBackground(), Color.black) ? Color.white: g2.getBackground());
		g2.fill(pieces);
	
	}

	protected void drawBadge(Graphics2D g2, LinkedList<AffineTransform> stack) {
		// Clearing dirty makes the next paintIcon render again instead of reusing the cached
		// image.
		dirty = false;
		// Each block saves the transform on the stack and restores it, so the badge's transforms
		// do not leak into later drawing.
		stack.push(g2.getTransform());
		{
			g2.transform(new AffineTransform(25.185951f, 0.0f, 0.0f, 25.185951f, -5899.056f, 4001.8855f));
			GeneralPath smallBadge = new GeneralPath();
			smallBadge.moveTo(232.85895, -125.58978);
			smallBadge.curveTo(232.85895, -142.62523, 251.2796, -159.6607, 268.315, -159.6607);
			smallBadge.lineTo(472.7404, -159.6607);
			smallBadge.curveTo(476.04102, -159.6607, 478.8625, -157.90392, 480.35312, -154.97594);
			smallBadge.curveTo(481.84372, -151.99472, 481.5243, -148.69412, 479.55457, -146.03233);
			smallBadge.lineTo(446.33545, -101.74014);
			smallBadge.curveTo(441.70395, -95.56486, 441.70395, -87.419815, 446.33545, -81.2977);
			smallBadge.lineTo(479.55457, -37.005577);
			smallBadge.curveTo(481.5243, -34.343796, 481.84372, -31.043154, 480.35312, -28.061934);
			smallBadge.curveTo(478.86252, -25.134014, 476.04102, -23.377207, 472.7404, -23.377207);
			smallBadge.lineTo(285.35046, -23.377207);
			smallBadge.curveTo(275.98096, -23.377207, 266.1856, -15.711275, 266.9309, -6.3417835);
			smallBadge.lineTo(268.31503, 10.693649);
			smallBadge.lineTo(249.89548, 10.693649);
			smallBadge.curveTo(240.52597, 10.693649, 232.75357, 3.0277057, 232.86005, -6.3417835);
			smallBadge.closePath();
			g2.setPaint(new Color(0xD86344));
			g2.fill(smallBadge);
		}
		g2.setTransform(stack.pop());
		stack.push(g2.getTransform());
		{
			// The four transforms compose in order; the last one places the first letter 137.68625
			// units to the right.
			g2.transform(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 3520.0f));
			g2.transform(new AffineTransform(32.718803f, 0.0f, 0.0f, 38.426266f, -4383.514f, -5715.5127f));
			g2.transform(new AffineTransform(0.7,  0.0, 0.0, 0.7,  10.0, -95.0));
			g2.transform(new AffineTransform(1.0, 0.0, 0.0, 1.0, 137.68625, 0.0));

			// Letter O
			GeneralPath nGlyph = new GeneralPath();
			nGlyph.moveTo(192.65723, 282.37744);
			nGlyph.quadTo(192.65723, 272.5337, 195.60156, 265.854);
			nGlyph.quadTo(197.79883, 260.93213, 201.57812, 257.021);
			nGlyph.quadTo(205.40138, 253.10986, 209.92773, 251.22021);
			nGlyph.quadTo(215.94824, 248.67139, 223.81445, 248.67139);
			nGlyph.quadTo(238.05273, 248.67139, 246.57812, 257.5044);
			nGlyph.quadTo(255.14746, 266.3374, 255.14746, 282.06982);
			nGlyph.quadTo(255.14746, 297.6704, 246.66602, 306.50342);
			nGlyph.quadTo(238.18457, 315.29248, 223.99022, 315.29248);
			nGlyph.quadTo(209.62012, 315.29248, 201.13866, 306.54736);
			nGlyph.quadTo(192.65721, 297.7583, 192.65721, 282.37744);
			nGlyph.closePath();
			nGlyph.moveTo(206.06055,  281.938);
			nGlyph.quadTo(206.06055,  292.88037,  211.11426,  298.54932);		
			nGlyph.quadTo(216.16797,  304.17432,  223.94629,  304.17432);
			nGlyph.quadTo(231.72461,  304.17432,  236.69043,  298.59326);
			nGlyph.quadTo(241.7002,  292.96826,  241.7002,  281.7622);
			nGlyph.quadTo(241.7002,  270.688,  236.82227,  265.23877 );
			nGlyph.quadTo(231.98828,  259.78955,  223.94629,  259.78955);
			nGlyph.quadTo(215.9043,  259.78955,  210.98242,  265.32666);
			nGlyph.quadTo(206.06055,  270.81982,  206.06055,  281.938);
			nGlyph.closePath();
			// The letters are filled in white on top of the badge.
			g2.setPaint(Color.WHITE);
			g2.fill(nGlyph);

			// Letter P
			g2.transform(new AffineTransform(1.0, 0.0, 0.0, 1.0, -275.3725, 0.0));
			// This translation adds to the previous one, so the P sits at 137.68625 - 275.3725 =
			// -137.68625.
			GeneralPath slash = new GeneralPath();
			slash.moveTo(330.34348, 314.19382);
			slash.lineTo(330.34348, 249.76999);
			slash.lineTo(357.7214, 249.76999);
			slash.quadTo(368.04855, 249.76999, 372.70676, 251.5278);
			slash.quadTo(377.4089, 253.24167, 380.2214, 257.68015);
			slash.quadTo(383.0339, 262.11862, 383.0339, 267.8315);
			slash.quadTo(383.0339, 275.0825, 378.7712, 279.82858);
			slash.quadTo(374.5085, 284.53073, 366.02707, 285.7612);
			slash.quadTo(350.47043, 287.2993, 345.988, 287.2993);
			slash.lineTo(343.3513, 287.2993);
			slash.lineTo(343.3513, 314.19382);
			slash.lineTo(330.34348, 314.19382);
			slash.closePath();
			slash.moveTo(343.3513, 277.01608);
			slash.lineTo(352.9753, 277.01608);
			slash.quadTo(362.33566, 277.01608, 364.66476, 276.22507);
			slash.quadTo(366.99387, 275.43405, 368.31223, 273.50046);
			slash.quadTo(369.63058, 271.56686, 369.63058, 268.66647);
			slash.quadTo(369.63058, 265.41452, 367.87277, 263.43698);
			slash.quadTo(366.1589, 261.4155, 362.99484, 260.88815);
			slash.quadTo(361.4128, 260.66843, 353.50266, 260.66843);
			slash.lineTo(343.3513, 260.66843);
			slash.lineTo(343.3513, 277.01608);
			slash.closePath();
			g2.fill(slash);

			// Letter R
			g2.transform(new AffineTransform(1.0, 0.0, 0.0, 1.0, 67.37095, 0.0));
			// The R starts from the same bowl coordinates as the P. This shift puts it at
			// -137.68625 + 67.37095 = -70.3153.
			GeneralPath backslash = new GeneralPath();
			backslash.moveTo(330.34348, 314.19382);
			backslash.lineTo(330.34348, 249.76999);
			backslash.lineTo(357.7214, 249.76999);
			backslash.quadTo(368.04855, 249.76999, 372.70676, 251.5278);
			backslash.quadTo(377.4089, 253.24167, 380.2214, 257.68015);
			backslash.quadTo(383.0339, 262.11862, 383.0339, 267.8315);
			backslash.quadTo(383.0339, 275.0825, 378.7712, 279.82858);
			backslash.quadTo(374.5085, 284.53073, 366.02707, 285.7612);
			backslash.quadTo(370.24582, 288.22214, 372.97043, 291.16647);
			backslash.quadTo(375.73898, 294.1108, 380.3972, 301.62546);
			backslash.lineTo(388.2634, 314.19382);
			backslash.lineTo(372.70676, 314.19382);
			backslash.lineTo(363.30246, 300.17526);
			backslash.quadTo(358.2927, 292.6606, 356.447, 290.72702);
			backslash.quadTo(354.6013, 288.74948, 352.53586, 288.04636);
			backslash.quadTo(350.47043, 287.2993, 345.988, 287.2993);
			backslash.lineTo(343.3513, 287.2993);
			backslash.lineTo(343.3513, 314.19382);
			backslash.lineTo(330.34348, 314.19382);
			backslash.closePath();
			backslash.moveTo(343.3513, 277.01608);
			backslash.lineTo(352.9753, 277.01608);
			backslash.quadTo(362.33566, 277.01608, 364.66476, 276.22507);
			backslash.quadTo(366.99387, 275.43405, 368.31223, 273.50046);
			backslash.quadTo(369.63058, 271.56686, 369.63058, 268.66647);
			backslash.quadTo(369.63058, 265.41452, 367.87277, 263.43698);
			backslash.quadTo(366.1589, 261.4155, 362.99484, 260.88815);
			backslash.quadTo(361.4128, 260.66843, 353.50266, 260.66843);
			backslash.lineTo(343.3513, 260.66843);
			backslash.lineTo(343.3513, 277.01608);
			backslash.closePath();
			g2.fill(backslash);
		}
		// Restores the caller's transform.
		g2.setTransform(stack.pop());
	}

}

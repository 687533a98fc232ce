package com.solvalio.pdf.ui;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Look-and-feel helpers shared by the viewer's components: theme colours (read from the UIManager
 * with fallbacks), sizes scaled by the UI scale, and rendering hints.
 * <p>
 * The theme flags read UIManager booleans under the "Theme." keys, which the application sets
 * when it installs a theme; a missing key means the flag is off.
 */
public final class ThemeSettings {

	/** Unit increment of the scroll bars of scrolled panels, in pixels. */
	public static int scrollIncrement = scale(16);

	/** How long a message shown by showMessage stays visible, in milliseconds. */
	private static final int MESSAGE_DELAY = 3000;

	/**
	 * This is filled on first use and then kept, so font families installed later are not seen;
	 * access is synchronized in isInstalledFamily.
	 */
	private static Set<String> installedFamilies;

	private ThemeSettings() {
	}

	// ------------------------------------------------------------------ colours and theme flags

	/**
	 * @return the colour the look and feel defines for the key, or the fallback when it has none
	 */
	public static Color getColor(String key, Color fallback) {
		Color c = UIManager.getColor(key);
		return c != null ? c : fallback;
	}

	/**
	 * A theme is dark when its panel background is darker than middle grey.
	 */
	public static boolean isDarkTheme() {
		Color bg = UIManager.getColor("Panel.background"); //$NON-NLS-1$
		// Without a Panel.background entry the theme counts as light.
		if (bg == null)
			return false;
		// The weights follow the standard luma formula; (60, 63, 65) gives about 62, which is
		// dark, and (238, 238, 238) gives 238, which is light.
		double luminance = 0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue();
		return luminance < 128;
	}

	public static boolean isLightTheme() {
		return !isDarkTheme();
	}

	/**
	 * @return true when an application theme (rather than the plain look and feel) is installed
	 */
	public static boolean isEnabled() {
		return UIManager.getBoolean("Theme.enabled"); //$NON-NLS-1$
	}

	public static boolean isAccentEnabled() {
		return UIManager.getBoolean("Theme.accentEnabled"); //$NON-NLS-1$
	}

	public static boolean isAccentInverted() {
		return UIManager.getBoolean("Theme.accentInverted"); //$NON-NLS-1$
	}

	public static boolean isGradientDisabled() {
		return UIManager.getBoolean("Theme.gradientDisabled"); //$NON-NLS-1$
	}

	public static boolean useBackgroundColor() {
		return UIManager.getBoolean("Theme.useBackgroundColor"); //$NON-NLS-1$
	}

	/**
	 * Gives a text component the colours of the theme's text areas.
	 */
	public static void applyTheme(JComponent c) {
		// The current colours are the fallbacks, so without the theme keys the component is left
		// unchanged.
		c.setBackground(getColor("TextArea.background", c.getBackground())); //$NON-NLS-1$
		c.setForeground(getColor("TextArea.foreground", c.getForeground())); //$NON-NLS-1$
	}

	// ------------------------------------------------------------------ sizes

	/**
	 * @return the size scaled by the UI scale, rounded
	 */
	public static int scale(int size) {
		// Rounding applies after scaling, so 16 at scale 1.25 gives 20 and 2 at scale 1.5 gives 3.
		return (int) Math.round(size * PlatformUtils.getUiScale());
	}

	public static int scaleHorizontal(int size) {
		return scale(size);
	}

	public static int scaleVertical(int size) {
		return scale(size);
	}

	/**
	 * Shows or hides the scroll bars of a viewer and sets their thickness.
	 *
	 * @param viewer    the viewer
	 * @param scrolling true to show the scroll bars as needed, false to hide them
	 * @param width     the thickness of the scroll bars in pixels, or 0 or less to keep it
	 */
	public static void applyScrollBarSetting(PdfViewerPanel viewer, boolean scrolling, int width) {
		JScrollPane sp = viewer.getScrollPane();
		sp.setVerticalScrollBarPolicy(scrolling ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		sp.setHorizontalScrollBarPolicy(scrolling ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Only the thickness changes; each bar keeps its preferred length.
		if (width > 0) {
			sp.getVerticalScrollBar().setPreferredSize(new Dimension(width, sp.getVerticalScrollBar().getPreferredSize().height));
			sp.getHorizontalScrollBar().setPreferredSize(new Dimension(sp.getHorizontalScrollBar().getPreferredSize().width, width));
		}
		// Revalidation makes the new policies and sizes take effect in the layout.
		sp.revalidate();
	}

	// ------------------------------------------------------------------ painting

	/**
	 * Turns on antialiasing of shapes and text.
	 */
	public static void applyRenderingHints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		applyTextAntialiasing(g);
	}

	/**
	 * Uses the desktop's text antialiasing settings, or plain antialiasing when it has none.
	 */
	public static void applyTextAntialiasing(Graphics2D g) {
		// In a headless environment the desktop is not asked, and plain text antialiasing is used.
		Object hints = GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints"); //$NON-NLS-1$
		// The desktop property is used only when it is a map of hints; anything else falls back.
		if (hints instanceof Map)
			g.addRenderingHints((Map<?, ?>) hints);
		else
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public static void prepareGraphics(Graphics2D g) {
		applyRenderingHints(g);
		// Fractional metrics place glyphs at fractional advances instead of advances rounded to
		// whole pixels.
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	// ------------------------------------------------------------------ fonts

	/**
	 * Finds the screen font that shows a PDF font: the installed family of the same name with the
	 * style of its name, at the given size; the fallback font at that size when the family is not
	 * installed.
	 *
	 * @param fontSource a FontBase2, or any other object whose text names the font
	 */
	public static Font deriveFont(Object fontSource, double size, Font fallback) {
		String name = null;
		if (fontSource instanceof FontBase2) {
			FontBase2 f = (FontBase2) fontSource;
			// The family name is preferred, and the font name is used when the family name is
			// null.
			name = f.getFamilyName() != null ? f.getFamilyName() : f.getFontName();
		} else if (fontSource != null) {
			name = fontSource.toString();
		}
		// A size of 0 or less takes the fallback's size.
		float fsize = (float) (size > 0 ? size : fallback.getSize2D());
		if (name != null) {
			// Locale.ENGLISH keeps lower-casing independent of the default locale, such as the
			// Turkish dotted I.
			String lower = name.toLowerCase(Locale.ENGLISH);
			int style = Font.PLAIN;
			if (lower.contains("bold")) //$NON-NLS-1$
				style |= Font.BOLD;
			if (lower.contains("italic") || lower.contains("oblique")) //$NON-NLS-1$ //$NON-NLS-2$
				style |= Font.ITALIC;
			// This strips a six-capital-letter subset prefix and everything from the first comma
			// or hyphen, so "ABCDEF+Arial-BoldMT" becomes "Arial" and "Times,Bold" becomes
			// "Times".
			String family = name.replaceAll("^[A-Z]{6}\\+", "").replaceAll("[,-].*$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (isInstalledFamily(family))
				return new Font(family, style, 1).deriveFont(fsize);
		}
		return fallback.deriveFont(fsize);
	}

	public static Font toAwtFont(Object fontSource, double size, Font fallback) {
		return deriveFont(fontSource, size, fallback);
	}

	private static synchronized boolean isInstalledFamily(String family) {
		if (installedFamilies == null) {
			installedFamilies = new HashSet<String>();
			for (String f : Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()))
				installedFamilies.add(f.toLowerCase(Locale.ENGLISH));
		}
		// Both sides are lower-cased, so the family match ignores case.
		return installedFamilies.contains(family.toLowerCase(Locale.ENGLISH));
	}

	// ------------------------------------------------------------------ messages

	/**
	 * Shows a short message over a root pane, centred in the given area, and removes it after a few
	 * seconds.
	 */
	public static void showMessage(JRootPane rootPane, String message, Rectangle bounds) {
		// A null root pane or message shows nothing.
		if (rootPane == null || message == null)
			return;
		final JLayeredPane layer = rootPane.getLayeredPane();
		final JLabel label = new JLabel(message, SwingConstants.CENTER);
		label.setOpaque(true);
		label.setBackground(getColor("ToolTip.background", new Color(255, 255, 225))); //$NON-NLS-1$
		label.setForeground(getColor("ToolTip.foreground", Color.black)); //$NON-NLS-1$
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(scale(4), scale(8), scale(4), scale(8))));
		Dimension d = label.getPreferredSize();
		// Without bounds, the message is centred over the whole layered pane.
		Rectangle area = bounds != null ? bounds : new Rectangle(0, 0, layer.getWidth(), layer.getHeight());
		// For a 400 pixel wide area and a 120 pixel label, the label starts 140 pixels in from
		// area.x.
		label.setBounds(area.x + (area.width - d.width) / 2, area.y + (area.height - d.height) / 2, d.width, d.height);
		// POPUP_LAYER puts the message above the content of the root pane.
		layer.add(label, JLayeredPane.POPUP_LAYER);
		layer.repaint(label.getBounds());

		// A Swing Timer fires on the event dispatch thread, so the label is removed there.
		Timer timer = new Timer(MESSAGE_DELAY, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The bounds are read before removal so that the area the label covered gets
				// repainted.
				Rectangle r = label.getBounds();
				layer.remove(label);
				layer.repaint(r);
			}
		});
		// The timer fires once, and each message has its own timer.
		timer.setRepeats(false);
		timer.start();
	}
}

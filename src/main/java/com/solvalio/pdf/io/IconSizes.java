/*
 * Sets icon and button sizes for the viewer and builds custom mouse cursors. Named sizes map to
 * pixel strings such as "24x24". Pixel sizes come from the platform UI scale and are snapped to 24
 * or to multiples of 16. Buttons are fixed to an icon size plus padding. Cursors are built either
 * from a scalable icon or from a PNG resource, and are cached in one static table and reused by
 * key.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.HoverButton;
import com.solvalio.rb.icons.ScalableIcon;
import com.solvalio.rb.icons.SizedIcon2;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconSizes {

    public static final String SIZE_SMALL = "small";
    public static final String SIZE_MEDIUM = "medium";
    public static final String SIZE_LARGE = "large";
    public static final String SIZE_XLARGE = "xlarge";

    public static final String SIZE_16 = "16x16";
    public static final String SIZE_24 = "24x24";
    public static final String SIZE_32 = "32x32";
    public static final String SIZE_48 = "48x48";
    public static final String SIZE_24_DEFAULT = SIZE_24;

    public static final String DO_NOT_RESIZE = "Do Not Resize";

    public static final int BASE_SIZE = 16;
    /**
     * Computed once when the class loads, so a later change in UI scale does not change the
     * padding. At a scale of 1 this is 8, and the width padding below is 6.
     */
    public static final int HEIGHT_PADDING = (int) (8 * PlatformUtils.getUiScale());
    public static final int WIDTH_PADDING = (int) (6 * PlatformUtils.getUiScale());

    /**
     * Shared by both cursor builders and never cleared. Keys are an icon's cacheKey or a resource
     * name with the size appended.
     */
    private static Hashtable<String, Cursor> CURSOR_CACHE = new Hashtable<String, Cursor>();

    /**
     * Builds a cursor from the icon at the platform's best cursor size and caches it under the
     * icon's cacheKey.
     */
    public static Cursor createCursor(ScalableIcon icon, Point location) {
        String sCursorName = icon.cacheKey();

        Cursor c = CURSOR_CACHE.get(sCursorName);

        if (c == null) {

            Toolkit tool = Toolkit.getDefaultToolkit();

            Dimension dim = tool.getBestCursorSize(icon.getIconWidth(), icon
                    .getIconHeight());

            // A zero width means the toolkit gives no usable cursor size, so the icon's own size
            // is used instead.
            if (dim.width == 0) {
                dim = new Dimension(icon.getIconWidth(), icon.getIconHeight());
            } else if (dim.width < icon.getIconWidth()) {
                // Only shrinking is requested. An icon smaller than the best size keeps its size
                // and leaves the rest of the cursor image transparent.
                icon.fitToSize(dim.width);
            }

            Image iconImage = icon.toImage();

            // The buffer is sized in device pixels. At a display scale of 2 and a best size of 32,
            // it is 64 by 64.
            BufferedImage bufferedImage = new BufferedImage(
                    (int) (dim.getWidth() * PlatformUtils.getDisplayScale()),
                    (int) (dim.getHeight() * PlatformUtils.getDisplayScale()),
                    BufferedImage.TYPE_INT_ARGB);

            // Above scale 1 the icon image is drawn scaled down by the display scale rather than
            // copied pixel for pixel.
            if (PlatformUtils.getDisplayScale() > 1) {
                AffineTransform af = AffineTransform.getTranslateInstance(0, 0);
                af.scale(1.0 / PlatformUtils.getDisplayScale(), 1.0 / PlatformUtils.getDisplayScale());
                bufferedImage.createGraphics().drawImage(iconImage, af, null);
            } else {
                bufferedImage.createGraphics().drawImage(iconImage, 0, 0, null);
            }

            // The hotspot is not part of the cache key, so a later call with the same key returns
            // the cursor with the first call's hotspot.
            c = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage,
                    location, sCursorName);

            CURSOR_CACHE.put(sCursorName, c);
        }
        return c;
    }

    /**
     * The size becomes part of the name. Size 24 gives a cache key and a resource of the name with
     * 24 appended.
     */
    public static Cursor createNamedCursor(String sIconName, int nSize, Point location) {
        sIconName = sIconName + nSize;

        Cursor c = CURSOR_CACHE.get(sIconName);

        if (c == null) {
            Dimension dim = Toolkit.getDefaultToolkit().getBestCursorSize(nSize, nSize);
            if (dim.width == 0) {
                dim = new Dimension(nSize, nSize);
            }

            ImageIcon icon = null;
            // The leading slash makes the lookup absolute on the classpath, so it does not depend
            // on the package of PDFException.
            URL iconURL = PDFException.class.getResource("/images/" + sIconName + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
            if (iconURL != null) {
                icon = new ImageIcon(iconURL);
            }

            // The image is drawn at the origin without scaling. A larger PNG is cropped to the
            // cursor size, and a smaller one leaves the remainder transparent.
            BufferedImage bufferedImage = new BufferedImage(dim.width, dim.height,
                    BufferedImage.TYPE_INT_ARGB);
            bufferedImage.createGraphics().drawImage(icon.getImage(), 0, 0, null);

            c = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, location, sIconName);

            CURSOR_CACHE.put(sIconName, c);
        }

        return c;
    }

    public static void setButtonSize(AbstractButton button, int size) {
        applyButtonSize(button, size, false);
    }

    /**
     * With stretch, or when the icon is not a SizedIcon2, the button is square. Otherwise its
     * width follows iconWidthFor. At a UI scale of 1, size 24 gives a button 32 high and 22 wide.
     */
    public static void applyButtonSize(AbstractButton button, int size, boolean stretch) {
        // Any non-null value under this client property opts the button out of sizing entirely.
        if (button.getClientProperty(DO_NOT_RESIZE) != null) {
            return;
        }

        int buttonHeight = size;

        buttonHeight += HEIGHT_PADDING;

        int buttonWidth = buttonHeight;

        if (!stretch) {
            Icon actionIcon = button.getIcon();
            if (actionIcon instanceof SizedIcon2) {
                buttonWidth = iconWidthFor(size) + WIDTH_PADDING;
            }
        }

        if (button instanceof HoverButton) {
            ((HoverButton) button).setFixedSize(new Dimension(buttonWidth, buttonHeight));
        } else {
            // Minimum, preferred and maximum are all set to one size, so layout managers cannot
            // grow or shrink the button.
            Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);
            button.setMinimumSize(buttonSize);
            button.setPreferredSize(buttonSize);
            button.setMaximumSize(buttonSize);
        }
    }

    // Width of the small (16px) variant is 12; for sizes up to 32 it's 8 less
    // than the height, above that 16 less.
    public static int iconWidthFor(int height) {
        return height == 16 ? 12 : height <= 32 ? height - 8 : height - 16;
    }

    /**
     * Reads the digits before the first 'x', so "32x32" gives 32. A string without 'x' makes
     * substring throw.
     */
    public static int parseSizeWidth(String size) {
        return StringUtil.toInt((Object) size.substring(0, size.indexOf('x')));
    }

    /**
     * Returns null for any name other than the four size names.
     */
    public static String sizeNameToPixels(String name) {
        if (StringUtil.isEqual(name, SIZE_SMALL)) {
            return SIZE_16;
        } else if (StringUtil.isEqual(name, SIZE_MEDIUM)) {
            return SIZE_24;
        } else if (StringUtil.isEqual(name, SIZE_LARGE)) {
            return SIZE_32;
        } else if (StringUtil.isEqual(name, SIZE_XLARGE)) {
            return SIZE_48;
        }
        return null;
    }

    public static String currentIconSize() {
        try {
            // Starts from 24 logical pixels. At a UI scale of 1.5 this is 36, which snaps down to
            // 32 and yields "32x32".
            int width = snapToIconSize(scaleByResolution(BASE_SIZE + 8));
            return width + "x" + width; //$NON-NLS-1$
        } catch (Exception e) {
            if (LicenseValidator.isDebugEnabled()) {
                LicenseValidator.debugPrint("exception getting resolution"); //$NON-NLS-1$
            }

            // Any failure while reading the scale falls back to "24x24".
            return SIZE_24_DEFAULT;
        }
    }

    public static String nextSizeString(String prevSize) {
        int prevWidth = parseSizeWidth(prevSize);
        // Steps 16 to 24, 24 to 32, then by 16 from there, so 32 becomes 48.
        int newWidth = prevWidth + (prevWidth == 16 || prevWidth == 24 ? 8 : 16);
        String sNextSize = newWidth + "x" + newWidth; //$NON-NLS-1$
        return sNextSize;
    }

    /**
     * Values from 20 through 27 map to 24. Any other value rounds to the nearest multiple of 16,
     * with a remainder of exactly 8 rounding up. For example, 36 becomes 32, 40 becomes 48 and 28
     * becomes 32.
     */
    public static int snapToIconSize(int nWidth) {
        if (nWidth >= 20 && nWidth <= 27) {
            return 24;
        }
        if (nWidth % BASE_SIZE != 0) {
            int i = nWidth % BASE_SIZE;
            return nWidth + (i < BASE_SIZE / 2 ? -i : BASE_SIZE - i);
        }
        return nWidth;
    }

    public static int scaleByResolution(int size) {
        return (int) (PlatformUtils.getUiScale() * size);
    }

    /**
     * On Mac only the UI scale applies; elsewhere the viewer's own scale multiplies in too. The
     * result is truncated, not rounded.
     */
    public static int scaleForView(int size, PdfViewerPanel viewpnl) {
        return (int) (PlatformUtils.getUiScale() * size * (PlatformUtils.isMac() ? 1 : ViewerActions.getScale(viewpnl)));
    }

    /** Space taken around an icon in a button. */
    public static final int MARGIN = HEIGHT_PADDING;

    /** Other names of scaleByResolution, scaleForView, createNamedCursor, createCursor, parseSizeWidth and snapToMultiple. */
    public static int scale(int size) { return scaleByResolution(size); }
    public static int icon(int size) { return scaleByResolution(size); }
    public static int scaled(int size) { return scaleByResolution(size); }
    public static int getIconSize(int size) { return scaleByResolution(size); }
    public static int getIcon(int size) { return scaleByResolution(size); }
    public static int loadIcon(int size) { return scaleByResolution(size); }
    public static int getSize(int size) { return scaleByResolution(size); }
    public static int getScaledSize(int size) { return scaleByResolution(size); }
    public static int scaleSize(int size) { return scaleByResolution(size); }
    public static int toIconSize(int size) { return scaleByResolution(size); }
    public static int adjustIconDimension(int size) { return scaleByResolution(size); }
    public static int scale(int size, PdfViewerPanel viewer) { return scaleForView(size, viewer); }
    public static int scaledSize(int size, PdfViewerPanel viewer) { return scaleForView(size, viewer); }
    public static int getScaledSize(int size, PdfViewerPanel viewer) { return scaleForView(size, viewer); }
    public static int getViewerIconSize(int size, PdfViewerPanel viewer) { return scaleForView(size, viewer); }
    public static Cursor createCursor(String iconName, int size, Point location) { return createNamedCursor(iconName, size, location); }
    public static Cursor createIconCursor(ScalableIcon icon, Point location) { return createCursor(icon, location); }
    public static int getIconSize(String size) { return parseSizeWidth(size); }
    public static int roundSize(int dim, int base) { return snapToMultiple(dim, base); }

    /**
     * Rounds to the nearest multiple of base, capped at ten times base. With base 8, 37 gives 40,
     * while 100 would give 104 but is capped to 80.
     */
    public static int snapToMultiple(int dim, int base) {
        return Math.min(base * Math.round((float) dim / base), base * 10);
    }

}

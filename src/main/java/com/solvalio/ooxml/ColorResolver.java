package com.solvalio.ooxml;

import com.solvalio.drawing.model.ColorScheme;

import java.awt.Color;

/**
 * Resolves color information from a Color2 object to an actual Color, using theme and indexed palette info.
 */
public class ColorResolver {
    /**
     * Always non-null once the constructor finishes: black is the last fallback.
     */
    private Color color;

    /**
     * Constructs a ColorResolver for the given Color2 and color scheme.
     *
     * @param colorInfo the color information
     * @param colorScheme the color scheme for theme colors
     */
    public ColorResolver(Color2 colorInfo, ColorScheme colorScheme) {
        // isAuto is a Boolean, so null counts the same as false.
        Boolean auto = colorInfo.isAuto();
        if (auto != null && auto && colorScheme != null) {
            // If auto is true and a color scheme exists, use the default color from the scheme.
            color = colorScheme.getDefaultColor();
        } else {
            byte[] colorBytes = colorInfo.getRgb();
            // Only lengths 4 and 3 are read; any other length falls through to the palette lookup.
            if (colorBytes != null && colorBytes.length == 4) {
                // With four color bytes the first is skipped; the rest are red, green and blue.
                int redValue = colorBytes[1] & 0xFF;
                int greenValue = colorBytes[2] & 0xFF;
                int blueValue = colorBytes[3] & 0xFF;
                color = new Color(redValue, greenValue, blueValue, 255);
            } else if (colorBytes != null && colorBytes.length == 3) {
                // If color bytes are in RGB format, extract the red, green, and blue components.
                int redValue = colorBytes[0] & 0xFF;
                int greenValue = colorBytes[1] & 0xFF;
                int blueValue = colorBytes[2] & 0xFF;
                color = new Color(redValue, greenValue, blueValue, 255);
            } else if (colorScheme != null) {
                // If no explicit color is provided, use indexed or theme colors
                Long indexedColorIndex = colorInfo.getIndexed();
                // An indexed palette color is used in preference to a theme color.
                if (indexedColorIndex != null) {
                    // If an indexed color index is specified, get the color from the indexed palette.
                    color = colorScheme.getColorAt(indexedColorIndex.intValue());
                } else {
                    Long themeIndex = colorInfo.getTheme();
                    if (themeIndex != null) {
                        // If a theme index is specified, get the color from the theme colors.
                        color = colorScheme.getThemeColor(themeIndex.intValue());
                    }
                }
            }
        }

        // This fallback also covers an auto color whose scheme default was null, and a palette or
        // theme lookup that returned null.
        if (color == null && colorScheme != null) {
            // If no color has been determined yet, use the default color from the color scheme.
            color = colorScheme.getDefaultColor();
        }

        if (color == null) {
            // If no color has been determined yet, default to black.
            color = Color.black;
        }

        // The tint is applied after every fallback, so the default and black colors are tinted as
        // well.
        double tint = colorInfo.getTint();
        // Apply tint to the final color if provided
        color = applyTint(color, tint);
    }

    /**
     * Gets the resolved color.
     *
     * @return the resolved color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Applies a tint/shade to a color if tint is nonzero.
     */
    private static Color applyTint(Color c, double tint) {
        if (tint == 0.0) {
            return c;
        } else {
            HslColor hsl = new HslColor(c);
            return hsl.tint(tint).toColor();
        }
    }
}

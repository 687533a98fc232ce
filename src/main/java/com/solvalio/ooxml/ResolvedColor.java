package com.solvalio.ooxml;

import com.solvalio.sheet.ColorProvider;
import com.solvalio.sheet.StyleProvider;

import java.awt.Color;

/**
 * Resolves color information from a Color2 object to an actual Color, using a style provider.
 */
public class ResolvedColor implements ColorProvider {
    /**
     * Always non-null once the constructor finishes: black is the last fallback.
     */
    private Color color;

    /**
     * Constructs a ResolvedColor for the given Color2 and style provider.
     *
     * @param colorInfo   the color information
     * @param styleSheet2 the provider of indexed and theme colors
     */
    public ResolvedColor(Color2 colorInfo, StyleProvider styleSheet2) {
        Boolean auto = colorInfo.isAuto();
        // Auto colors take the provider's background color.
        if (auto != null && auto && styleSheet2 != null) {
            color = styleSheet2.getBackgroundColor();
        } else {
            byte[] colorBytes = colorInfo.getRgb();
            // Only lengths 4 and 3 are read as explicit RGB; other lengths fall through to the
            // provider lookups.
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
            } else if (styleSheet2 != null) {
                // If no explicit color is provided, use indexed or theme colors
                Long indexedColorIndex = colorInfo.getIndexed();
                if (indexedColorIndex != null) {
                    // If an indexed color index is specified, get the color from the indexed palette.
                    color = styleSheet2.getFontColor(indexedColorIndex.intValue());
                } else {
                    Long themeIndex = colorInfo.getTheme();
                    if (themeIndex != null) {
                        // If a theme index is specified, get the color from the theme colors.
                        color = styleSheet2.getBorderColor(themeIndex.intValue());
                    }
                }
            }
        }

        // This also covers an auto or lookup result that was null.
        if (color == null && styleSheet2 != null) {
            // If no color has been determined yet, use the background color from the style provider.
            color = styleSheet2.getBackgroundColor();
        }

        if (color == null) {
            // If no color has been determined yet, default to black.
            color = Color.black;
        }

        double tint = colorInfo.getTint();
        // Apply tint to the final color if provided
        color = applyTint(color, tint);
    }

    /**
     * Gets the resolved color.
     *
     * @return the resolved color
     */
    @Override
    public Color getColor() {
        return color;
    }

    /**
     * A tint of zero returns the same Color instance; any other tint goes through an HSL
     * round-trip.
     */
    public static Color applyTint(Color c, double tint) {
        if (tint == 0.0) {
            return c;
        } else {
            HslColor hsl = new HslColor(c);
            return hsl.tint(tint).toColor();
        }
    }
}

/*
 * Looks up cell styles by integer id or as a default, and supplies border, background and font
 * colors plus a color resolver; only the style lookups declare OfficeException.
 */
package com.solvalio.sheet;

import com.solvalio.office.OfficeException;

import java.awt.Color;

public interface StyleProvider {
 CellStyleProvider getCellStyle(int styleId) throws OfficeException;
 CellStyleProvider getDefaultStyle() throws OfficeException;
 Color getBorderColor(int border);
 Color getBackgroundColor();
 Color getFontColor(int value);
 ColorResolver getColorResolver();

}

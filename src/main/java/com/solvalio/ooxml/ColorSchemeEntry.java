/*
 * Marker type: a FontStyle under another name, adding no members.
 */
package com.solvalio.ooxml;

import com.solvalio.sheet.FontStyle;

public interface ColorSchemeEntry extends FontStyle {
}

package com.solvalio.sheet;

import com.solvalio.ooxml.drawing.SchemeColor;

import java.awt.Color;

public interface ColorResolver {
 /**
  * Maps a drawing scheme color to an AWT Color.
  */
 Color resolveColor(SchemeColor colorInfo);

}

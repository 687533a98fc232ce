package com.solvalio.sheet;

import com.solvalio.ooxml.ColorSpec;

import java.awt.Color;

public interface ColorResolver {
 /**
  * Maps a drawing ColorSpec to an AWT Color.
  */
 Color resolveColor(ColorSpec colorInfo);

}

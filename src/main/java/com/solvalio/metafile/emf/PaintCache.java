/*
 * Builds 10 by 10 tiled TexturePaint patterns and caches them in one lazily created shared
 * instance. getPaint with a code alone keys the map by Integer; the variants with colors key it by
 * PaintKey. The two kinds of key never compare equal, so getPaint(code) and getPaint(code, null)
 * keep separate entries. Only non-null results are stored, so a code with no pattern is rebuilt
 * and returns null on every call. clearCache empties the map for every holder of the instance.
 */
package com.solvalio.metafile.emf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class PaintCache {
 private static PaintCache instance = null;
 /**
  * Holds both Integer and PaintKey keys in one map.
  */
 private Map<Object, Paint> paintCache = new HashMap<Object, Paint>(1);
 private static final int TILE_SIZE = 10;

 private PaintCache(float byScale) {
 }

 public static PaintCache getInstance() {
  if (instance == null) {
   instance = new PaintCache(1);
  }
  return instance;
 }

 /**
  * Creates the instance only if none exists yet; otherwise it returns the existing one whatever
  * the argument.
  */
 public static PaintCache getInstanceWithScale(float byScale) {
  if (instance == null) {
   instance = new PaintCache(byScale);
  }
  return instance;
 }

 public void clearCache() {
  paintCache.clear();
 }

 public Paint getPaint(int fillPatternCode) {
  Integer key = Integer.valueOf(fillPatternCode);
  if (paintCache.containsKey(key)) {
   return paintCache.get(key);
  } else {
   Paint lPaint = createPattern(fillPatternCode, null, null);
   if (lPaint != null) {
    paintCache.put(key, lPaint);
   }
   return lPaint;
  }
 }

 public Paint getPaint(int fillPatternCode, Color fillColor) {

  // A null fill color is a valid key part; createPattern then draws in black.
  PaintKey key = this.new PaintKey(fillPatternCode, fillColor, null);
  if (paintCache.containsKey(key)) {
   return paintCache.get(key);
  } else {
   Paint lPaint = createPattern(fillPatternCode, fillColor, null);

   if (lPaint != null) {
    paintCache.put(key, lPaint);
   }
   return lPaint;
  }
 }

 public Paint getPaint(int fillPatternCode, Color fillColor, Color bgColor) {

  PaintKey key = this.new PaintKey(fillPatternCode, fillColor, bgColor);
  if (paintCache.containsKey(key)) {
   return paintCache.get(key);
  } else {
   Paint lPaint = createPattern(fillPatternCode, fillColor, bgColor);

   if (lPaint != null) {
    paintCache.put(key, lPaint);
   }
   return lPaint;
  }
 }

 /**
  * Key for the colored variants; equals and hashCode treat null colors as equal to each other.
  */
 private class PaintKey {
  private final int patternCode;
  private final Color patternColor;
  private final Color patternBackground;

  PaintKey(int patternCode, Color patternColor, Color patternBackground) {
   this.patternCode = patternCode;
   this.patternColor = patternColor;
   this.patternBackground = patternBackground;
  }

  @Override
  public boolean equals(Object obj) {
   if (!(obj instanceof PaintKey)) {
    return false;
   }
   PaintKey other = (PaintKey) obj;
   return patternCode == other.patternCode
     && (patternColor == null ? other.patternColor == null : patternColor.equals(other.patternColor))
     && (patternBackground == null ? other.patternBackground == null : patternBackground.equals(other.patternBackground));
  }

  @Override
  public int hashCode() {
   // Standard 31-multiplier combination with null counting as 0, e.g. code 2 with both colors null
   // gives 2*31*31 = 1922.
   int h = patternCode;
   h = 31 * h + (patternColor == null ? 0 : patternColor.hashCode());
   h = 31 * h + (patternBackground == null ? 0 : patternBackground.hashCode());
   return h;
  }

 }

 private Paint createPattern(int fillPatternCode, Color patternColor, Color patternBackground) {
  // A new ARGB image starts fully transparent, so without a background only the drawn lines are
  // opaque.
  BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);

  Graphics2D imageG = image.createGraphics();

  // Anchor rectangle for TexturePaint: the tile repeats every 10 units from the origin.
  Rectangle2D.Float bounds = new Rectangle2D.Float(0.0f, 0.0f, TILE_SIZE, TILE_SIZE);

  TexturePaint paint = null;
  boolean hasImage = false;

  if (patternBackground != null) {
   imageG.setColor(patternBackground);
   imageG.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
  }

  if (patternColor == null) {
   imageG.setColor(Color.black);
  } else {
   imageG.setColor(patternColor);
  }

  // Codes 0 to 5 each draw a fixed set of lines: 0 horizontal, 1 vertical, 3 and 2 diagonal in
  // opposite directions, 5 both diagonals, 4 both horizontal and vertical; e.g. code 0 draws lines
  // at y = 0, 10, 20, 30 and 40 across the tile width.
  if (fillPatternCode == 0) {
   for (int i = 0; i < 5; i++) {
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE, TILE_SIZE * i);
   }
   hasImage = true;
  } else if (fillPatternCode == 1) {
   for (int i = 0; i < 5; i++) {
    imageG.drawLine(TILE_SIZE * i, 0, TILE_SIZE * i, TILE_SIZE);
   }
   hasImage = true;
  } else if (fillPatternCode == 3) {
   for (int i = 0; i < 5; i++) {
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE * i, 0);
   }
   hasImage = true;
  } else if (fillPatternCode == 2) {
   for (int i = 0; i < 5; i++) {
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE - TILE_SIZE * i, TILE_SIZE);
   }
   hasImage = true;
  } else if (fillPatternCode == 5) {

   for (int i = 0; i < 5; i++) {
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE * i, 0);
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE - TILE_SIZE * i, TILE_SIZE);
   }
   hasImage = true;
  } else if (fillPatternCode == 4) {

   for (int i = 0; i < 5; i++) {
    imageG.drawLine(TILE_SIZE * i, 0, TILE_SIZE * i, TILE_SIZE);
    imageG.drawLine(0, TILE_SIZE * i, TILE_SIZE, TILE_SIZE * i);
   }
   hasImage = true;

  }

  image.flush();

  // Any other code leaves hasImage false and returns null.
  if (hasImage) {
   paint = new TexturePaint(image, bounds);
  }
  return paint;
 }

}

/*
 * Plain holder pairing a Font with integer font metrics; the two-argument constructor leaves
 * width, escapement, orientation, weight, italic and strikeOut at 0.
 */
package com.solvalio.metafile.emf;

import java.awt.Font;

public class FontSpec {
 public Font font;
 public int height;
 public int width = 0;
 public int escapement = 0;
 public int orientation = 0;
 public int weight = 0;
 public int italic = 0;
 public int strikeOut = 0;

 public FontSpec(Font font, int height) {
  this.font = font;
  this.height = height;
 }

 public FontSpec(Font font, int height, int width, int escapement, int orientation, int weight, int italic, int strikeOut) {
  this.font = font;
  this.height = height;
  this.width = width;
  this.escapement = escapement;
  this.orientation = orientation;
  this.weight = weight;
  this.italic = italic;
  this.strikeOut = strikeOut;
 }
}

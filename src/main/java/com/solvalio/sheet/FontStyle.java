/*
 * Describes a font's name, size, bold and italic flags, underline color and underline kind.
 */
package com.solvalio.sheet;

import com.solvalio.ooxml.Color2;

public interface FontStyle {
  String getFontName();
  float getFontSize();
  /**
   * Boxed Boolean lets these return null as well as true or false.
   */
  Boolean isBold();
  Boolean isItalic();
  Color2 getUnderline();
  UnderlineType getUnderlineType();
  
  public static enum UnderlineType{
    Single,
    Double
  }

}

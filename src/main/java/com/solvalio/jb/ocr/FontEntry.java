/*
 * Mutable holder that ties together a font's name, its PDF reference, its AWT font and its
 * encoding.
 */
package com.solvalio.jb.ocr;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Font;

public class FontEntry {
  public String name;
  public PdfReference fontInfo;
  public Font awtFont;
  public CharEncoding fontProgram;
}

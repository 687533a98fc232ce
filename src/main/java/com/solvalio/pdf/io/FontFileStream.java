package com.solvalio.pdf.io;

/**
 * The embedded font file stream (FontFile, FontFile2 or FontFile3) a font program was read from; a
 * font program without one comes from a font installed on the system.
 */
public class FontFileStream {
}

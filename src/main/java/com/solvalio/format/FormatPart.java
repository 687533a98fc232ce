/*
 * Describes a formatting piece that exposes its text and accepts another part appended after it.
 */
package com.solvalio.format;

public interface FormatPart {
  String getText();
  FormatPart appendPart(final FormatPart suffix);
}

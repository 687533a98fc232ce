package com.solvalio.format;

public interface FormatPart {
  String getText();
  /**
   * Joins this part with the suffix and returns the combined part.
   */
  FormatPart append4(final FormatPart suffix);
}

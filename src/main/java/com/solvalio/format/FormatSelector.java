/*
 * Picks the format part to use for a given string value.
 */
package com.solvalio.format;

public interface FormatSelector {
  FormatPart selectPart(String value);
}

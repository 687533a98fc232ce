/*
 * Tests whether a string value satisfies a format section's condition.
 */
package com.solvalio.format;

public interface FormatCondition {
  boolean matches(String value);
}

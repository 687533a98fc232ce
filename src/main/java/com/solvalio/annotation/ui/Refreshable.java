/*
 * Declares one callback, onChanged, that takes a boolean flag.
 */
package com.solvalio.annotation.ui;

public interface Refreshable {
  public void onChanged(boolean refreshViewer);
}

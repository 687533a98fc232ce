/*
 * A named group holding a list of ColorEntry items.
 */
package com.solvalio.ooxml;

import java.util.List;

public interface ElementGroup {
    List<ColorEntry> getItems();

    String getName();
}

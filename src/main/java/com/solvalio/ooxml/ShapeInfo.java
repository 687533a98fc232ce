/*
 * Read-only shape data: lock and enabled flags, a Cell list, a count and a boxed Double weight.
 */
package com.solvalio.ooxml;

import java.util.List;

public interface ShapeInfo {
    boolean isLocked();

    List<Cell> getItems();

    int getCount();

    Double getWeight();

    boolean isEnabled();
}

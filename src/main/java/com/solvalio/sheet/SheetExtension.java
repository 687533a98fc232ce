/*
 * Marks an Overlay as a sheet extension without adding members.
 */
package com.solvalio.sheet;

import com.solvalio.paging.Overlay;

public interface SheetExtension extends Overlay {

}

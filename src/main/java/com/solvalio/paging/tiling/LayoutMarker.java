/*
 * Declares no members, so implementing it only tags a type.
 */
package com.solvalio.paging.tiling;

public interface LayoutMarker {

}

/*
 * Adds nothing to PageRenderer, so it behaves exactly as its parent.
 */
package com.solvalio.rendering.watermark;

public class DefaultWatermark extends PageRenderer {
}

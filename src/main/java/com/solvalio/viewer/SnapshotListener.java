/*
 * Callback that receives an image captured from a viewer component, together with that component.
 */
package com.solvalio.viewer;

import java.awt.Component;
import java.awt.image.BufferedImage;

public interface SnapshotListener
{
	public void snapshotTaken(Component viewer, BufferedImage image);
}

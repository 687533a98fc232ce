/*
 * Paints the shape returned by the inherited tShape() with a filled wave band beneath it, both in
 * a 0.1-scaled space. The wave's color can be fixed at construction; otherwise it follows
 * monochrome mode, and the disabled state overrides both. A single pop restores the caller's
 * transform after the scale and the offset.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class WavyIcon extends BaseIcon {
	/**
	 * Null means no override, so paint picks the wave color from monochrome mode.
	 */
	private Color fillColor = null;

	/**
	 * 
	 * constructor used for creating a wavey icon
	 * 
	 * @param iSize the icon size
	 */
	public WavyIcon(int iSize) {
		size = iSize;
	}

	/**
	 * 
	 * constructor used for creating a wavey icon
	 * 
	 * @param iSize the icon size
	 * @param fillCol the color of the wave, or null for the default
	 */
	public WavyIcon(int iSize, Color fillCol) {
		size = iSize;
		fillColor = fillCol;
	}

	/**
	 * 
	 * Paints the icon
	 * 
	 * @param g2d the graphics to paint on
	 * @param bEnabled whether the icon is painted in its enabled colors
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		GeneralPath path = tShape();

		// tShape() is filled with the inherited color, or with disabledColor when disabled.
		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(path);

		// This is concatenated after the scale, so the 800 shift moves the wave down 80 units in
		// the incoming space; for example, the wave's top at y 8400.83 lands at 0.1*(8400.83 +
		// 800) ≈ 920.1.
		g2d.transform(new AffineTransform(1, 0, 0, 1, 0, 800));
		path = new GeneralPath();

		// One closed outline: the upper edge runs left to right between about y 8400 and 9034,
		// rounds the right end, and returns between about 8920 and 9527, giving a band roughly 500
		// units thick.
		path.moveTo(677.273f, 8400.83f);

		path.curveTo(811.290039f, 8290.818f, 891.596f, 8395.747f, 1126.703f, 8573.534f);
		path.curveTo(1361.809f, 8751.322f, 1738.1050f, 9033.873f, 1972.23f, 9034.118f);
		path.curveTo(2207.586f, 9034.365f, 2413.33f, 8846.8545f, 2621.394f, 8716.464f);
		path.curveTo(2829.458f, 8586.073f, 3039.8410f, 8399.236f, 3275.191f, 8400.83f);
		path.curveTo(3502.835f, 8402.371f, 3702.1870f, 8588.799f, 3901.54f, 8718.201f);
		path.curveTo(4100.893f, 8847.604f, 4300.2470f, 9033.546f, 4527.896f, 9034.119f);
		path.curveTo(4758.343f, 9034.699f, 4960.866f, 8847.953f, 5163.3880f, 8717.863f);
		path.curveTo(5365.911f, 8587.772f, 5568.434f, 8400.769f, 5798.8823f, 8400.831f);
		path.curveTo(6029.0264f, 8400.893f, 6231.205f, 8587.385f, 6433.3833f, 8717.189f);
		path.curveTo(6635.5625f, 8846.993f, 6837.74f, 9033.677f, 7067.8843f, 9034.12f);
		path.curveTo(7300.221f, 9034.569f, 7506.3490f, 8830.279f, 7711.743f, 8691.448f);
		path.curveTo(7917.1370f, 8552.617f, 8121.7974f, 8365.68f, 8351.198f, 8400.831f);
		path.curveTo(8616.062f, 8441.417f, 8876.5150f, 8643.003f, 9148.661f, 8831.832f);
		path.curveTo(9420.807f, 9020.662f, 9792.271f, 9407.708f, 9561.713f, 9526.998f);
		path.curveTo(9404.327f, 9608.429f, 9366.503f, 9524.892f, 9148.661f, 9358.092f);
		path.curveTo(8930.8190f, 9191.292f, 8573.79f, 8922.937f, 8355.057f, 8920.552f);
		path.curveTo(8123.927f, 8918.032f, 7917.70560f, 9098.308f, 7711.480500f, 9222.294f);
		path.curveTo(7505.255400f, 9346.28f, 7299.0273f, 9527.543f, 7067.8833f, 9526.998f);
		path.curveTo(6839.5474f, 9526.46f, 6636.46530f, 9346.457f, 6433.3823f, 9223.372f);
		path.curveTo(6230.30030f, 9100.287f, 6027.21730f, 8920.553f, 5798.88040f, 8920.553f);
		path.curveTo(5570.54350f, 8920.553f, 5367.46140f, 9100.53f, 5164.37940f, 9223.738f);
		path.curveTo(4961.29740f, 9346.945f, 4758.21530f, 9526.948f, 4529.87840f, 9526.998f);
		path.curveTo(4301.284f, 9527.048f, 4097.91360f, 9347.131f, 3894.54250f, 9223.942f);
		path.curveTo(3691.17140f, 9100.754f, 3487.80150f, 8920.726f, 3259.20650f, 8920.553f);
		path.curveTo(3029.71850f, 8920.38f, 2826.39750f, 9116.642f, 2621.39160f, 9248.034f);
		path.curveTo(2416.38570f, 9379.427f, 2209.69460f, 9559.517f, 1982.74850f, 9526.999f);
		path.curveTo(1705.52860f, 9487.269f, 1419.82860f, 9292.099f, 1126.71850f, 9106.259f);
		path.curveTo(833.6185f, 8920.419f, 467.78950f, 8572.799f, 677.2915f, 8400.829f);
		path.closePath();

		// When enabled, the wave uses fillColor if set, else color in monochrome mode, else a
		// fixed color; when disabled it always uses disabledColor, even if fillColor was given.
		g2d.setPaint(bEnabled ? ((fillColor != null) ? fillColor : isMonochrome() ? color : new Color(0xA0BF56) ) : disabledColor);
		g2d.fill(path);

		// The translation had no push of its own, so restoring the saved entry transform undoes
		// both it and the scale.
		g2d.setTransform(transformStack.pop());
		return;
	}

}

/*
 * Paints a slanted pen-like glyph, with an optional plus sign, onto a Graphics2D. paint scales by
 * 0.1 and fills the tip and body in color. It fills the top part in a theme-dependent colour and,
 * when plus is set, fills a black cross in the lower-right corner. cacheKey includes the colour
 * and the plus flag, so differently configured instances do not share a cache entry.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PenPlusIcon extends ScalableIcon {
	
	/**
	 * Equals the extent the plus sign reaches, whose arms end at x or y 10240.
	 */
	@Override
	protected int getSize() {
		return 10240;
	}
	
	/**
	 * Set only by the three-argument constructor; the one-argument constructor leaves it false and
	 * keeps the inherited color.
	 */
	boolean plus = false;

	public PenPlusIcon(int size) {
		this.size = size;
	}

	public PenPlusIcon(int size, Color color, boolean plus) {
		this.size = size;
		this.color = color;
		this.plus = plus;
	}

	/**
	 * color must be non-null, since getRGB is called on it. For example, opaque black yields
	 * super.cacheKey() + "-16777216Plus" when plus is set.
	 */
	@Override
	public String cacheKey() {
		return super.cacheKey() + color.getRGB() + (plus ? "Plus" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g.getTransform());

		AffineTransform at = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g.transform(at);

		// Tip at the lower left, bounded by a curve between (950, 9183) and (880, 8836), filled in
		// the enabled or disabled color.
		GeneralPath gp0 = new GeneralPath();

		gp0.moveTo(1222.0f, 7928.0f);
		gp0.lineTo(1471.0f, 8177.0f);
		gp0.lineTo(1467.0f, 8187.0f);
		gp0.lineTo(1947.0f,8667.0f);
		gp0.lineTo(1957.0f,8663.0f);
		gp0.lineTo(2205.0f,8911.0f);
		gp0.lineTo(1298.0f,9253.0f);
		gp0.curveTo(1175.0f,9300.0f,1043.0f,9276.0f,950.0f,9183.0f);
		gp0.curveTo(857.0f,9090.0f,834.0f,8959.0f, 880.0f, 8836.0f);
		gp0.lineTo(1222.0f, 7928.0f);
		
		gp0.closePath();
		g.setPaint(enabled ? color : disabledColor);
		g.fill(gp0);
		
		// Body made of three subpaths: a wedge behind the tip, a rounded slot, and the long
		// slanted outline. It is filled with the same paint as the tip because the paint is not
		// changed in between.
		GeneralPath gp1 = new GeneralPath();
		gp1.moveTo(1467.0f,8187.0f);
		gp1.lineTo(1947.0f,8667.0f);
		gp1.lineTo(3284.0f, 8163.0f);
		gp1.lineTo(1971.0f, 6849.0f);
		gp1.lineTo(1467.0f, 8187.0f);
		gp1.closePath();
		gp1.moveTo(6248.0f, 3433.0f);
	  gp1.curveTo( 6124.0f, 3308.0f, 5920.0f, 3308.0f, 5796.0f, 3433.0f);
	  gp1.lineTo( 2854.0f, 6375.0f);
	  gp1.curveTo( 2729.0f, 6499.0f, 2729.0f, 6703.0f, 2854.0f, 6827.0f);
	  gp1.curveTo( 2979.0f, 6952.0f, 3182.0f, 6952.0f, 3307.0f, 6827.0f);
	  gp1.lineTo( 6248.0f, 3886.0f);
	  gp1.curveTo( 6373.0f, 3761.0f, 6373.0f, 3558.0f, 6248.0f, 3433.0f);
	  gp1.closePath();
	  gp1.moveTo( 6022.0f, 2302.0f);
	  gp1.lineTo( 7832.0f, 4112.0f);
	  gp1.lineTo( 3533.0f, 8411.0f);
	  gp1.lineTo( 2195.0f, 8915.0f);
	  gp1.lineTo( 1219.0f, 7939.0f);
	  gp1.lineTo( 1723.0f, 6601.0f);
	  gp1.lineTo( 6022.0f, 2302.0f);
	  gp1.closePath();
		g.fill(gp1);
		
	  // Top piece with a round hole of radius about 226 centred near (7606, 2075), cut out by the
	  // second subpath.
	  GeneralPath gp2 = new GeneralPath();
	  gp2.moveTo( 8963.0f, 2075.0f);
	  gp2.lineTo( 8058.0f, 1170.0f);
	  gp2.curveTo( 7809.0f, 921.0f, 7402.0f, 921.0f, 7153.0f, 1170.0f);
	  gp2.lineTo( 6248.0f, 2075.0f);
	  gp2.lineTo( 8058.0f, 3886.0f);
	  gp2.lineTo( 8963.0f, 2980.0f);
	  gp2.curveTo( 9213.0f, 2731.0f, 9213.0f, 2325.0f, 8963.0f, 2075.0f);
	  gp2.closePath();
	  gp2.moveTo( 7832.0f, 1849.0f);
	  gp2.curveTo( 7957.0f, 1974.0f, 7957.0f, 2177.0f, 7832.0f, 2302.0f);
	  gp2.curveTo( 7707.0f, 2427.0f, 7505.0f, 2427.0f, 7380.0f, 2302.0f);
	  gp2.curveTo( 7255.0f, 2177.0f, 7255.0f, 1974.0f, 7380.0f, 1849.0f);
	  gp2.curveTo( 7505.0f, 1724.0f, 7707.0f, 1724.0f, 7832.0f, 1849.0f);
	  gp2.closePath();
	  
		// In a dark theme the shared highlightColor is used; in a light theme the fixed pink is
		// used, unless the icon is disabled.
		g.setPaint(enabled ? (isDarkTheme() ? highlightColor : new Color(0xE68497)) : disabledColor);
	  g.fill(gp2);
	  
	  // Cross spanning 7040 to 10240 on both axes, with arms 640 thick centred on 8640.
	  if (plus) {
	  
			GeneralPath gp3 = new GeneralPath();
			gp3.moveTo(7040.0f, 8320.0f);
			gp3.lineTo(8320.0f, 8320.0f);
			gp3.lineTo(8320.0f, 7040.0f);
			gp3.lineTo(8960.0f, 7040.0f);
			gp3.lineTo(8960.0f, 8320.0f);
			gp3.lineTo(10240.0f, 8320.0f);
			gp3.lineTo(10240.0f, 8960.0f);
			gp3.lineTo(8960.0f, 8960.0f);
			gp3.lineTo(8960.0f, 10240.0f);
			gp3.lineTo(8320.0f, 10240.0f);
			gp3.lineTo(8320.0f, 8960.0f);
			gp3.lineTo(7040.0f, 8960.0f);
			gp3.closePath();
		  g.setPaint(enabled ? Color.BLACK : disabledColor);
		  g.fill(gp3);
	  }
		
		// Undoes the 0.1 scale so the caller's transform is intact after painting.
		g.setTransform(transformStack.pop());

	}

}

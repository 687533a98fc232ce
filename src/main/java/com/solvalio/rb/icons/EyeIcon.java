/*
 * Draws an eye as three filled vector paths: a central disc with a bite out of its upper left, a
 * ring around it, and an almond outline. An optional diagonal strike-through sits over a band of
 * background colour. Paths are written in a space scaled by 0.1, and the incoming transform is
 * saved first and restored last so the scale does not carry over to later painting. cacheKey folds
 * the variant flags into the key so each variant caches apart.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.StringUtil;

public class EyeIcon extends BaseIcon {
	/**
	 * Has effect only when filled is true, and then only on the almond outline, which turns black
	 * while the disc and ring keep color.
	 */
	boolean darkOuter = false;
	boolean hidden = false;
	
	public EyeIcon(int size) {
		super();
		this.size = size;
	}
	/**
	 * Sets filled to false, so while enabled all three eye shapes paint with getFillColor() and
	 * darkOuter is ignored.
	 */
	public EyeIcon(int size, Color color){
		super();
		this.size = size;
		this.fillColor = color;
		filled = false;
	}

	public EyeIcon(int size, boolean darkOuter){
		super();
		this.size = size;
		this.darkOuter = darkOuter;
	}
	
	public EyeIcon(boolean hidden, int size){
		super();
		this.size = size;
		this.hidden = hidden;
	}
	
	@Override
	public String cacheKey(){
		// Suffixes come in a fixed order: darkOuter and hidden both true give the base key plus
		// DarkOuterHide, and no flags leave the base key unchanged.
		return super.cacheKey() + (darkOuter?"DarkOuter":"") + (hidden?"Hide":"");
	}

	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled){

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform scale = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);

		g2d.transform(scale);

		//inner
		GeneralPath heightlightEye = new GeneralPath();
		heightlightEye.moveTo(5120, 4160);
		heightlightEye.curveTo(5650, 4160, 6080, 4590, 6080, 5120);
		heightlightEye.curveTo(6080, 5650, 5650, 6080, 5120, 6080);
		heightlightEye.curveTo(4590, 6080, 4160, 5650, 4160, 5120);
		heightlightEye.curveTo(4160, 5052, 4167, 4985, 4181, 4921);
		heightlightEye.curveTo(4246, 4948, 4317, 4963, 4392, 4963);
		heightlightEye.curveTo(4696, 4963, 4943, 4716, 4943, 4411);
		heightlightEye.curveTo(4943, 4331, 4926, 4255, 4895, 4187);
		heightlightEye.curveTo(4967, 4169, 5043, 4160, 5120, 4160);
		heightlightEye.closePath();

		g2d.setPaint(isEnabled ? (!filled ? getFillColor() : color) : disabledColor);
		g2d.fill(heightlightEye);
		
		//outer ring
		GeneralPath eyeRing = new GeneralPath();
		eyeRing.moveTo(5120, 2560);
		eyeRing.curveTo(6534, 2560, 7680, 3706, 7680, 5120);
		eyeRing.curveTo(7680, 6534, 6534, 7680, 5120, 7680);
		eyeRing.curveTo(3706, 7680, 2560, 6534, 2560, 5120);
		eyeRing.curveTo(2560, 3706, 3706, 2560, 5120, 2560);
		eyeRing.closePath();
		// This contour runs the opposite way round to the first, so the default non-zero winding
		// rule cuts it out as a hole, leaving a band from radius 1280 to 2560 around 5120,5120.
		eyeRing.moveTo(5120, 3840);
		eyeRing.curveTo(4956, 3840, 4799, 3871, 4655, 3927);
		eyeRing.curveTo(4577, 3884, 4487, 3860, 4392, 3860);
		eyeRing.curveTo(4087, 3860, 3840, 4107, 3840, 4411);
		eyeRing.curveTo(3840, 4512, 3867, 4607, 3915, 4689);
		eyeRing.curveTo(3866, 4823, 3840, 4969, 3840, 5120);
		eyeRing.curveTo(3840, 5827, 4413, 6400, 5120, 6400);
		eyeRing.curveTo(5827, 6400, 6400, 5827, 6400, 5120);
		eyeRing.curveTo(6400, 4413, 5827, 3840, 5120, 3840);
		eyeRing.closePath();

		g2d.setPaint(isEnabled ? (!filled ? getFillColor() : color) : disabledColor);
		g2d.fill(eyeRing);

		//outer
		GeneralPath eye = new GeneralPath();
		eye.moveTo(9854, 5425);
		eye.curveTo(9012, 7326, 7209, 8640, 5120, 8640);
		eye.curveTo(3031, 8640, 1228, 7326, 386, 5425);
		eye.curveTo(298, 5226, 298, 5014, 386, 4815);
		eye.curveTo(1228, 2914, 3031, 1600, 5120, 1600);
		eye.curveTo(7209, 1600, 9012, 2914, 9854, 4815);
		eye.curveTo(9942, 5014, 9942, 5226, 9854, 5425);
		eye.closePath();
		eye.moveTo(5120, 8000);
		eye.curveTo(6698, 8000, 8084, 7106, 8911, 5808);
		eye.curveTo(9185, 5378, 9185, 4862, 8911, 4432);
		eye.curveTo(8084, 3134, 6698, 2240, 5120, 2240);
		eye.curveTo(3542, 2240, 2156, 3134, 1329, 4432);
		eye.curveTo(1055, 4861, 1055, 5379, 1329, 5808);
		eye.curveTo(2154, 7103, 3538, 8000, 5120, 8000);
		eye.closePath();
		
		// Example: enabled, filled true and darkOuter true paint this outline black after the disc
		// and ring used color.
		g2d.setPaint(isEnabled ? (!filled ? getFillColor() : (darkOuter ? Color.black : color)) : disabledColor);
		g2d.fill(eye);
		
		if(hidden){
			// background-coloured band behind the strike-through line
			GeneralPath colouredBack = new GeneralPath();
			colouredBack.moveTo(320, 1920);
			colouredBack.lineTo(1920, 320);
			colouredBack.lineTo(9920, 8320);
			colouredBack.lineTo(8320, 9920);
			colouredBack.closePath();
  
			// A black background is swapped for white so the band still shows. Its long edges lie
			// at x minus y of plus and minus 1600, against 960 for the strike line, leaving a
			// margin either side.
			g2d.setPaint(StringUtil.isSameColor(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
			g2d.fill(colouredBack);
		
			// strike-through line
			GeneralPath strikethroughLine = new GeneralPath();
			strikethroughLine.moveTo(640, 1600);
			strikethroughLine.lineTo(1600, 640);
			strikethroughLine.lineTo(9600, 8640);
			strikethroughLine.lineTo(8640, 9600);
			strikethroughLine.closePath();
			
			// Unlike the eye shapes, this ignores filled and getFillColor().
			g2d.setPaint(isEnabled ? color : disabledColor);
			g2d.fill(strikethroughLine);
		}
	
		g2d.setTransform(transformStack.pop());
	}
}

/*
 * Draws an alignment glyph of six horizontal bars beside a vertical rule, in a left, right or
 * centred arrangement chosen by the alignment mode. paintIcon settles the mode, taking it from a
 * ComboIconButton's current value when painted inside one. It renders the glyph once into a cached
 * ARGB bitmap sized in device pixels and reuses that bitmap until the enabled state or the mode
 * changes. paint draws the vector shapes on a 10240-unit grid, which its own 0.1 scale and
 * paintIcon's scale map onto the icon's pixel size.
 */
package com.solvalio.icons;

import com.solvalio.editing.ComboIconButton;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

public class AlignIcon2 extends BaseIcon {

	// 0 = left, 1 = center, 2 = right
	private int alignment = 0;
	
	/**
	 * Keeps the default mode of 0, so the glyph starts in the left arrangement.
	 */
	public AlignIcon2(int size){
		this.size = size; 
	}
	
	/**
	 * paint draws any value other than 0 or 2 as the centred glyph, while cacheKey appends a
	 * suffix only for 0, 1 and 2.
	 */
	public AlignIcon2(int size, int alignment){
		this.size = size; 
		this.alignment = alignment;
	}

	@Override
	public String cacheKey() {
		String type = ""; //$NON-NLS-1$
		// Appends the mode word to the base key so keys differ per mode; a value outside 0 to 2
		// matches no case and adds an empty suffix.
		switch (alignment){
			case 0:{ type = "Left"; break; } //$NON-NLS-1$
			case 1:{ type = "Center"; break; } //$NON-NLS-1$
			case 2:{ type = "Right"; break; } //$NON-NLS-1$
		}
		return super.cacheKey() + type;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled, so the icon can still be painted without one.
		boolean enabled = (c == null) ? true : c.isEnabled();
		int newAlign = alignment;
		// Inside a ComboIconButton the button's value overrides the stored mode, and a disabled
		// button always shows mode 0.
		if (c instanceof ComboIconButton){
			newAlign = c.isEnabled() ? StringUtil.toInt(((ComboIconButton)c).getValue()) : 0;
		}

		// Rebuilds the bitmap only on first use, after a change of enabled state or after a change
		// of mode. This test must run before lastEnabled is updated below.
		if (cachedImage == null || lastEnabled != enabled || alignment != newAlign){
			// Storing the new mode also changes what cacheKey returns from then on.
			alignment = newAlign;
			// The bitmap is sized in device pixels: at display scale 2 with an icon width of 16 it
			// is 32 pixels wide.
			cachedImage = new BufferedImage((int)( PlatformUtils.getDisplayScale()*getIconWidth()), (int)( PlatformUtils.getDisplayScale()*getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			// Maps the 1024-unit design grid onto device pixels. With size 16 at scale 1 this is
			// 16/1024 = 0.015625, and paint's extra 0.1 factor makes the full 10240-unit path span
			// 16 pixels.
			double scale = (PlatformUtils.getDisplayScale() * size)/1024;
			Graphics2D g2 = cachedImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.scale(scale, scale);
			paint(g2, enabled);
			g2.dispose();
		}
		// This is recorded after the rebuild test, so the next call compares against the state
		// just painted.
		lastEnabled = enabled;
		// On a scale above 1 the device-pixel bitmap is drawn shrunk by 1/scale to cover the
		// logical area at x, y. For example, a 32-pixel image at scale 2 covers 16 logical pixels.
		if (PlatformUtils.getDisplayScale() > 1){
			Graphics2D g2d = (Graphics2D)g;
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			at.scale(1/PlatformUtils.getDisplayScale(), 1/PlatformUtils.getDisplayScale());
			g2d.drawImage(cachedImage, at, null);
		} else {
		    g.drawImage(cachedImage, x, y, null);
		}
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		// Saves the caller's transform on a stack and pops it at the end, so the 0.1 scale below
		// does not leak into later drawing.
		LinkedList<AffineTransform> origTx = new LinkedList<AffineTransform>();
		origTx.push(g2.getTransform());
		// Shrinks the 0 to 10240 path coordinates tenfold into the 1024-unit grid that paintIcon's
		// scale expects.
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		GeneralPath gp;
		// In the left mode every bar starts at x 2240, leaving a 320-unit gap after the rule, and
		// the right ends are ragged. Each row is 640 units tall on a 1280-unit pitch, from y 1920
		// down to y 8320.
		if (alignment == 0){
			gp = new GeneralPath();
			gp.moveTo(2240, 8320);
			gp.lineTo(7040, 8320);
			gp.lineTo(7040, 8960);
			gp.lineTo(2240, 8960);
			gp.closePath();
			gp.moveTo(2240, 1920);
			gp.lineTo(8960, 1920); 
			gp.lineTo(8960, 2560);
			gp.lineTo(2240, 2560);
			gp.closePath();
			gp.moveTo(2240, 3200);
			gp.lineTo(8320, 3200);
			gp.lineTo(8320, 3840);
			gp.lineTo(2240, 3840);
			gp.closePath();
			gp.moveTo(2240, 4480);
			gp.lineTo(5760, 4480);
			gp.lineTo(5760, 5120);
			gp.lineTo(2240, 5120);
			gp.closePath();
			gp.moveTo(2240, 5760);
			gp.lineTo(7680, 5760);
			gp.lineTo(7680, 6400);
			gp.lineTo(2240, 6400);
			gp.closePath();
			gp.moveTo(2240, 7040);
			gp.lineTo(8960, 7040);
			gp.lineTo(8960, 7680);
			gp.lineTo(2240, 7680);
			gp.closePath();
			
			// Bars use the highlight colour and the rule uses the normal colour; both switch to
			// the disabled colour when the icon is disabled.
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(gp);
	
			//left line
			gp = new GeneralPath();
			gp.moveTo(1280, 1280);
			gp.lineTo(1920, 1280);
			gp.lineTo(1920, 9600);
			gp.lineTo(1280, 9600);
			gp.closePath();
	
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(gp);
		} else if (alignment == 2){
			//Right line
			gp = new GeneralPath();
			// The right mode mirrors the left one: the rule sits at x 8320 to 8960 and every bar
			// ends at x 8000.
			gp.moveTo(8960, 1280);
			gp.lineTo(8320, 1280);
			gp.lineTo(8320, 9600);
			gp.lineTo(8960, 9600);
			gp.closePath();
	
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(gp);
			
			// All six bars share one path so a single fill paints them. They are listed in a
			// different order than in the left mode but occupy the same rows.
			gp = new GeneralPath();
			gp.moveTo(8000, 1920);
			gp.lineTo(1280, 1920);
			gp.lineTo(1280, 2560);
			gp.lineTo(8000, 2560);
			gp.closePath();
			
			gp.moveTo(8000, 8320);
			gp.lineTo(3200, 8320);
			gp.lineTo(3200, 8960);
			gp.lineTo(8000, 8960);
			gp.closePath();
			
			gp.moveTo(8000, 7040);
			gp.lineTo(1280, 7040);
			gp.lineTo(1280, 7680);
			gp.lineTo(8000, 7680);
			gp.closePath();
						
			gp.moveTo(8000, 5760);
			gp.lineTo(2560, 5760);
			gp.lineTo(2560, 6400);
			gp.lineTo(8000, 6400);
			gp.closePath();
	
			gp.moveTo(8000, 4480);
			gp.lineTo(4480, 4480);
			gp.lineTo(4480, 5120);
			gp.lineTo(8000, 5120);
			gp.closePath();
			
			gp.moveTo(8000, 3200);
			gp.lineTo(1920, 3200);
			gp.lineTo(1920, 3840);
			gp.lineTo(8000, 3840);
			gp.closePath();
			
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(gp);
		} else {
			// Any other mode value lands here and draws the centred glyph. Each row is split into
			// a pair of bars, one ending at x 4480 and one starting at x 5760, which leaves 320
			// units clear on each side of the middle rule at x 4800 to 5440.
			gp = new GeneralPath();
			gp.moveTo(7680, 8320);
			gp.lineTo(5760, 8320);
			gp.lineTo(5760, 8960);
			gp.lineTo(7680, 8960);
			gp.closePath();

			gp.moveTo(4480, 8320);
			gp.lineTo(2560, 8320);
			gp.lineTo(2560, 8960);
			gp.lineTo(4480, 8960);
			gp.closePath();

			gp.moveTo(8960, 1920); 
			gp.lineTo(5760, 1920);
			gp.lineTo(5760, 2560);
			gp.lineTo(8960, 2560);
			gp.closePath();

			gp.moveTo(4480, 1920);
			gp.lineTo(1280, 1920);
			gp.lineTo(1280, 2560);
			gp.lineTo(4480, 2560);
			gp.closePath();

			gp.moveTo(8320, 3200);
			gp.lineTo(5760, 3200);
			gp.lineTo(5760, 3840);
			gp.lineTo(8320, 3840);
			gp.closePath();

			gp.moveTo(4480, 3200);
			gp.lineTo(1920, 3200);
			gp.lineTo(1920, 3840);
			gp.lineTo(4480, 3840);
			gp.closePath();

			gp.moveTo(7040, 4480);
			gp.lineTo(5760, 4480);
			gp.lineTo(5760, 5120);
			gp.lineTo(7040, 5120);
			gp.closePath();

			gp.moveTo(4480, 4480);
			gp.lineTo(3200, 4480);
			gp.lineTo(3200, 5120);
			gp.lineTo(4480, 5120);
			gp.closePath();

			gp.moveTo(7680, 5760);
			gp.lineTo(5760, 5760);
			gp.lineTo(5760, 6400);
			gp.lineTo(7680, 6400);
			gp.closePath();

			gp.moveTo(4480, 5760);
			gp.lineTo(2560, 5760);
			gp.lineTo(2560, 6400);
			gp.lineTo(4480, 6400);
			gp.closePath();

			gp.moveTo(8320, 7040);
			gp.lineTo(5760, 7040);
			gp.lineTo(5760, 7680);
			gp.lineTo(8320, 7680);
			gp.closePath();

			gp.moveTo(4480, 7040);
			gp.lineTo(1920, 7040);
			gp.lineTo(1920, 7680);
			gp.lineTo(4480, 7680);
			gp.closePath();
			
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(gp);
	
			//Middle line
			gp = new GeneralPath();
			gp.moveTo(5440, 1280);
			gp.lineTo(4800, 1280);
			gp.lineTo(4800, 9600);
			gp.lineTo(5440, 9600);
			gp.closePath();
	
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(gp);
		}
		
		// Restores the transform saved at the start, leaving the caller's graphics state as it
		// was.
		g2.setTransform(origTx.pop());
	}
}

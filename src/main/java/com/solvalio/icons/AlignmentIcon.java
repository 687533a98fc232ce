/*
 * Draws six horizontal bars beside a vertical guide, in one of three layouts chosen by an integer
 * alignment. paintIcon works out the alignment, re-renders a cached ARGB image only when the
 * enabled state or the alignment changes, and then draws that image scaled for the display. paint
 * holds the vector drawing in a 10240-unit design space, which the two scale steps shrink to size
 * pixels. The alignment field is shared state: when the host is a ComboIconButton, paintIcon
 * overwrites it with the combo's current value, and later paints from any component reuse that
 * value.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.editing.ComboIconButton;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

public class AlignmentIcon extends BaseIcon {

	/**
	 * Picks the layout in paint: 0 puts the bars flush against a left guide, 2 flush against a
	 * right guide, and any other value splits each bar around a centre guide.
	 */
	private int alignment = 0;
	
	/**
	 * Leaves alignment at 0, so the bars are drawn flush left until a combo host supplies another
	 * value.
	 */
	public AlignmentIcon(int size) {
		super();
		
		this.size = size;
	}

	public AlignmentIcon(int size, int alignment) {
		super();
		
		this.size = size;
		this.alignment = alignment;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled, so the icon is drawn in its normal colours.
		boolean enabled = (null == c)? true: c.isEnabled();
		
		int align = alignment;
		if(c instanceof ComboIconButton) {
			// A disabled combo forces alignment 0 instead of reading its value, so it shows the
			// left-flush layout whatever is selected.
			align = c.isEnabled() ? StringUtil.toAlignment(((ComboIconButton) c).getValue()) : 0;
		}

		// The image is rebuilt only on first use, or when the enabled state or the alignment
		// differs from the last render; otherwise the earlier pixels are reused.
		if (cachedImage == null || lastEnabled != enabled || alignment != align) {
			// Storing the combo-derived value makes it the icon's alignment from now on, including
			// for later paints whose host is not a ComboIconButton.
			alignment = align;
			
			// The buffer is sized in device pixels, and the int cast truncates any fraction; for
			// example, a scale factor of 2 and an icon width of 16 give a 32-pixel-wide image.
			cachedImage = new BufferedImage((int) (PlatformUtils.getScaleFactor() * getIconWidth()),
					(int) (PlatformUtils.getScaleFactor() * getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			
			// Maps design units to device pixels together with paint's extra 0.1 factor: size 16
			// at scale factor 2 gives 2*16/1024*0.1 = 0.003125, so the guide's far end at 9600
			// lands at pixel 30.
			double scale = (PlatformUtils.getScaleFactor() * size) / 1024F;
			Graphics2D g2 = cachedImage.createGraphics();

			// Antialiasing keeps the 640-unit bars smooth once they shrink to about 2 pixels at
			// that scale.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.scale(scale, scale);
			paint(g2, enabled);
			
			g2.dispose();
		}

		// Recorded after rendering, so the next call can detect a change in the enabled state.
		lastEnabled = enabled;

		// the cached image is rendered at display scale, so scale it back down when drawing
		if (PlatformUtils.getScaleFactor() > 1) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform tx = AffineTransform.getTranslateInstance(x, y);
			// At factor 2 this halves the 32-pixel image back to 16 logical pixels, and the
			// translate places it at (x, y).
			tx.scale(1/PlatformUtils.getScaleFactor(), 1/PlatformUtils.getScaleFactor());
			g2.drawImage(cachedImage, tx, null);
		} else {
			// At factor 1 or below, the image is drawn unscaled.
			g.drawImage(cachedImage, x, y, null);
		}
		
	}
	
	
	


	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		// Saves the transform in force on entry, so the 0.1 scale below can be undone and never
		// leaks into the caller's Graphics2D.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		// 0.09999999403953552 is 0.1 as a float; it divides path coordinates, which reach 9600, by
		// ten.
		g2.transform(new AffineTransform(0.09999999403953552f, 0.0f, 0.0f, 0.09999999403953552f, 0.0f, 0.0f));
		
		// Six rows, 1280 units apart from y 1920 to 8320, each 640 tall; every bar starts at x
		// 2240 and ends at a different right edge.
		if (alignment == 0) {
			GeneralPath path3 = new GeneralPath();
			path3.moveTo(2240.0f, 8320.0f);
			path3.lineTo(7040.0f, 8320.0f);
			path3.lineTo(7040.0f, 8960.0f);
			path3.lineTo(2240.0f, 8960.0f);
			path3.closePath();
			path3.moveTo(2240.0f, 1920.0f);
			path3.lineTo(8960.0f, 1920.0f);
			path3.lineTo(8960.0f, 2560.0f);
			path3.lineTo(2240.0f, 2560.0f);
			path3.closePath();
			path3.moveTo(2240.0f, 3200.0f);
			path3.lineTo(8320.0f, 3200.0f);
			path3.lineTo(8320.0f, 3840.0f);
			path3.lineTo(2240.0f, 3840.0f);
			path3.closePath();
			path3.moveTo(2240.0f, 4480.0f);
			path3.lineTo(5760.0f, 4480.0f);
			path3.lineTo(5760.0f, 5120.0f);
			path3.lineTo(2240.0f, 5120.0f);
			path3.closePath();
			path3.moveTo(2240.0f, 5760.0f);
			path3.lineTo(7680.0f, 5760.0f);
			path3.lineTo(7680.0f, 6400.0f);
			path3.lineTo(2240.0f, 6400.0f);
			path3.closePath();
			path3.moveTo(2240.0f, 7040.0f);
			path3.lineTo(8960.0f, 7040.0f);
			path3.lineTo(8960.0f, 7680.0f);
			path3.lineTo(2240.0f, 7680.0f);
			path3.closePath();
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(path3);
			// The guide spans y 1280 to 9600 and sits 320 units left of the bars; when enabled it
			// uses highlightColor instead of color.
			GeneralPath path4 = new GeneralPath();
			path4.moveTo(1280.0f, 1280.0f);
			path4.lineTo(1920.0f, 1280.0f);
			path4.lineTo(1920.0f, 9600.0f);
			path4.lineTo(1280.0f, 9600.0f);
			path4.closePath();
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(path4);
		}else if(alignment == 2) {
			GeneralPath path3 = new GeneralPath();
			path3.moveTo(8960.0f, 1280.0f);
			path3.lineTo(8320.0f, 1280.0f);
			path3.lineTo(8320.0f, 9600.0f);
			path3.lineTo(8960.0f, 9600.0f);
			path3.closePath();
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(path3);
			GeneralPath path4 = new GeneralPath();
			path4.moveTo(8000.0f, 1920.0f);
			path4.lineTo(1280.0f, 1920.0f);
			path4.lineTo(1280.0f, 2560.0f);
			path4.lineTo(8000.0f, 2560.0f);
			path4.closePath();
			path4.moveTo(8000.0f, 8320.0f);
			path4.lineTo(3200.0f, 8320.0f);
			path4.lineTo(3200.0f, 8960.0f);
			path4.lineTo(8000.0f, 8960.0f);
			path4.closePath();
			path4.moveTo(8000.0f, 7040.0f);
			path4.lineTo(1280.0f, 7040.0f);
			path4.lineTo(1280.0f, 7680.0f);
			path4.lineTo(8000.0f, 7680.0f);
			path4.closePath();
			path4.moveTo(8000.0f, 5760.0f);
			path4.lineTo(2560.0f, 5760.0f);
			path4.lineTo(2560.0f, 6400.0f);
			path4.lineTo(8000.0f, 6400.0f);
			path4.closePath();
			path4.moveTo(8000.0f, 4480.0f);
			path4.lineTo(4480.0f, 4480.0f);
			path4.lineTo(4480.0f, 5120.0f);
			path4.lineTo(8000.0f, 5120.0f);
			path4.closePath();
			path4.moveTo(8000.0f, 3200.0f);
			path4.lineTo(1920.0f, 3200.0f);
			path4.lineTo(1920.0f, 3840.0f);
			path4.lineTo(8000.0f, 3840.0f);
			path4.closePath();
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(path4);
		}else {
			GeneralPath path3 = new GeneralPath();
			path3.moveTo(7680.0f, 8320.0f);
			path3.lineTo(5760.0f, 8320.0f);
			path3.lineTo(5760.0f, 8960.0f);
			path3.lineTo(7680.0f, 8960.0f);
			path3.lineTo(7680.0f, 8320.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 8320.0f);
			path3.lineTo(2560.0f, 8320.0f);
			path3.lineTo(2560.0f, 8960.0f);
			path3.lineTo(4480.0f, 8960.0f);
			path3.lineTo(4480.0f, 8320.0f);
			path3.closePath();
			path3.moveTo(8960.0f, 1920.0f);
			path3.lineTo(5760.0f, 1920.0f);
			path3.lineTo(5760.0f, 2560.0f);
			path3.lineTo(8960.0f, 2560.0f);
			path3.lineTo(8960.0f, 1920.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 1920.0f);
			path3.lineTo(1280.0f, 1920.0f);
			path3.lineTo(1280.0f, 2560.0f);
			path3.lineTo(4480.0f, 2560.0f);
			path3.lineTo(4480.0f, 1920.0f);
			path3.closePath();
			path3.moveTo(8320.0f, 3200.0f);
			path3.lineTo(5760.0f, 3200.0f);
			path3.lineTo(5760.0f, 3840.0f);
			path3.lineTo(8320.0f, 3840.0f);
			path3.lineTo(8320.0f, 3200.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 3200.0f);
			path3.lineTo(1920.0f, 3200.0f);
			path3.lineTo(1920.0f, 3840.0f);
			path3.lineTo(4480.0f, 3840.0f);
			path3.lineTo(4480.0f, 3200.0f);
			path3.closePath();
			path3.moveTo(7040.0f, 4480.0f);
			path3.lineTo(5760.0f, 4480.0f);
			path3.lineTo(5760.0f, 5120.0f);
			path3.lineTo(7040.0f, 5120.0f);
			path3.lineTo(7040.0f, 4480.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 4480.0f);
			path3.lineTo(3200.0f, 4480.0f);
			path3.lineTo(3200.0f, 5120.0f);
			path3.lineTo(4480.0f, 5120.0f);
			path3.lineTo(4480.0f, 4480.0f);
			path3.closePath();
			path3.moveTo(7680.0f, 5760.0f);
			path3.lineTo(5760.0f, 5760.0f);
			path3.lineTo(5760.0f, 6400.0f);
			path3.lineTo(7680.0f, 6400.0f);
			path3.lineTo(7680.0f, 5760.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 5760.0f);
			path3.lineTo(2560.0f, 5760.0f);
			path3.lineTo(2560.0f, 6400.0f);
			path3.lineTo(4480.0f, 6400.0f);
			path3.lineTo(4480.0f, 5760.0f);
			path3.closePath();
			path3.moveTo(8320.0f, 7040.0f);
			path3.lineTo(5760.0f, 7040.0f);
			path3.lineTo(5760.0f, 7680.0f);
			path3.lineTo(8320.0f, 7680.0f);
			path3.lineTo(8320.0f, 7040.0f);
			path3.closePath();
			path3.moveTo(4480.0f, 7040.0f);
			path3.lineTo(1920.0f, 7040.0f);
			path3.lineTo(1920.0f, 7680.0f);
			path3.lineTo(4480.0f, 7680.0f);
			path3.lineTo(4480.0f, 7040.0f);
			path3.closePath();
			g2.setPaint(enabled ? color : disabledColor);
			g2.fill(path3);
			GeneralPath path4 = new GeneralPath();
			path4.moveTo(5440.0f, 1280.0f);
			path4.lineTo(4800.0f, 1280.0f);
			path4.lineTo(4800.0f, 9600.0f);
			path4.lineTo(5440.0f, 9600.0f);
			path4.closePath();
			g2.setPaint(enabled ? highlightColor : disabledColor);
			g2.fill(path4);
		}

		g2.setTransform(transforms.pop());
	}
}

/*
 * Draws a pencil with an eraser end over a document frame with small tabs along its top, at
 * one-tenth scale with the caller's transform restored afterward. The selected flag, set only by
 * constructors, overrides enabled, so a selected icon is painted entirely in color. The pencil and
 * eraser share one paint, while the frame and tabs share another that uses highlightColor when
 * enabled and not selected.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentEditIcon extends BaseIcon {

	/**
	 * Package-private and false by default; when true every part is painted with color whatever
	 * enabled is.
	 */
	boolean selected = false;

	public DocumentEditIcon(int size) {
		this.size = size;
	}

	public DocumentEditIcon(int size, boolean selected) {
		this.size = size;
		this.selected = selected;
	}
	
	/**
	 * Besides colour and selection this constructor sets the inherited filled flag to false; the
	 * other constructors leave filled as BaseIcon sets it.
	 */
	public DocumentEditIcon (int size, boolean selected, Color color) {
		this.size = size;
		this.selected = selected;
		this.color = color;
		this.filled = false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.rb.icons.BaseIcon#getLabel()
	 */
	@Override
	public String cacheKey() {
		// Adds nothing to the inherited key, so selected does not enter it: two icons that differ
		// only in selected give the same key.
		return super.cacheKey();
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2.getTransform());

		// Coordinates below are ten times the drawing units, e.g. the frame's right edge at 8320
		// lands at 832 in the caller's space.
		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		// Three closed subpaths, the pencil body, the area near its tip and a slot in the body,
		// filled together in one call.
		GeneralPath pencil = new GeneralPath();
		pencil.moveTo(6190.0, 2030.0);
		pencil.lineTo(3397.0, 4823.0);
		pencil.lineTo(2555.0, 7058.0);
		pencil.curveTo(2508.0, 7181.0, 2532.0, 7312.0, 2625.0, 7405.0);
		pencil.curveTo(2718.0, 7498.0, 2849.0, 7521.0, 2972.0, 7475.0);
		pencil.lineTo(5207.0, 6633.0);
		pencil.lineTo(8000.0, 3840.0);
		pencil.lineTo(6190.0, 2030.0);
		pencil.closePath();

		pencil.moveTo(4959.0, 6385.0);
		pencil.lineTo(3644.0, 6880.0);
		pencil.lineTo(3150.0, 6386.0);
		pencil.lineTo(3645.0, 5071.0);
		pencil.lineTo(4959.0, 6385.0);
		pencil.closePath();

		// The opening lineTo has zero length and adds no area.
		pencil.moveTo(6416.0, 3161.0);
		pencil.lineTo(6416.0, 3161.0);
		pencil.curveTo(6541.0, 3286.0, 6541.0, 3489.0, 6416.0, 3614.0);
		pencil.lineTo(4981.0, 5049.0);
		pencil.curveTo(4856.0, 5174.0, 4653.0, 5174.0, 4528.0, 5049.0);
		pencil.lineTo(4528.0, 5049.0);
		pencil.curveTo(4404.0, 4924.0, 4404.0, 4721.0, 4528.0, 4597.0);
		pencil.lineTo(5964.0, 3161.0);
		pencil.curveTo(6088.0, 3037.0, 6292.0, 3037.0, 6416.0, 3161.0);
		pencil.closePath();

		// selected overrides enabled, so a selected icon never shows disabledColor for the pencil.
		g2.setPaint(selected ? color : enabled ? color : disabledColor);
		g2.fill(pencil);

		// The eraser cap and a round subpath inside it; no setPaint comes before its fill, so it
		// takes the pencil's colour.
		GeneralPath eraser = new GeneralPath();
		eraser.moveTo(9358.0, 1577.0);
		eraser.lineTo(8453.0, 672.0);
		eraser.curveTo(8203.0, 423.0, 7797.0, 423.0, 7547.0, 672.0);
		eraser.lineTo(6642.0, 1577.0);
		eraser.lineTo(8453.0, 3387.0);
		eraser.lineTo(9358.0, 2482.0);
		eraser.curveTo(9607.0, 2233.0, 9607.0, 1826.0, 9358.0, 1577.0);
		eraser.closePath();

		eraser.moveTo(8226.0, 1351.0);
		eraser.curveTo(8351.0, 1476.0, 8351.0, 1679.0, 8226.0, 1804.0);
		eraser.curveTo(8101.0, 1929.0, 7899.0, 1929.0, 7774.0, 1804.0);
		eraser.curveTo(7649.0, 1679.0, 7649.0, 1476.0, 7774.0, 1351.0);
		eraser.curveTo(7899.0, 1226.0, 8101.0, 1226.0, 8226.0, 1351.0);
		eraser.closePath();

		g2.fill(eraser);

		// The first subpath runs back and forth along one line and encloses no area. The second is
		// a band 640 units wide covering the left, bottom and right sides of the document, from x
		// 640 to 8320 and down to y 9600; the top is left open for the tabs.
		GeneralPath square = new GeneralPath();
		square.moveTo(8320.0, 3707.0);
		square.lineTo(8320.0, 3707.0);
		square.lineTo(7680.0, 3067.0);
		square.lineTo(7680.0, 3067.0);
		square.lineTo(8320.0, 3707.0);
		square.closePath();

		square.moveTo(8320.0, 3973.0);
		square.lineTo(8320.0, 8960.0);
		square.curveTo(8320.0, 9313.0, 8033.0, 9600.0, 7680.0, 9600.0);
		square.lineTo(1280.0, 9600.0);
		square.curveTo(927.0, 9600.0, 640.0, 9313.0, 640.0, 8960.0);
		square.lineTo(640.0, 2240.0);
		square.curveTo(640.0, 1887.0, 927.0, 1600.0, 1280.0, 1600.0);
		square.lineTo(1280.0, 2240.0);
		square.lineTo(1280.0, 2241.0);
		square.lineTo(1280.0, 2241.0);
		square.lineTo(1280.0, 8959.0);
		square.curveTo(1280.0, 8960.0, 1280.0, 8960.0, 1281.0, 8960.0);
		square.lineTo(7679.0, 8960.0);
		square.curveTo(7680.0, 8960.0, 7680.0, 8960.0, 7680.0, 8959.0);
		square.lineTo(7680.0, 4613.0);
		square.lineTo(8320.0, 3973.0);
		square.closePath();

		// Unlike the pencil, the frame takes highlightColor when enabled and not selected.
		g2.setPaint(selected ? color : enabled ? highlightColor : disabledColor);
		g2.fill(square);

		// Tabs along the top of the frame, plus a small piece between x 6400 and 7118 and a second
		// subpath that encloses no area. No setPaint comes before their fill, so they take the
		// frame's colour.
		GeneralPath corners = new GeneralPath();
		corners.moveTo(6720.0, 640.0);
		corners.lineTo(7040.0, 640.0);
		corners.curveTo(7067.0, 640.0, 7093.0, 643.0, 7118.0, 650.0);
		corners.lineTo(6400.0, 1367.0);
		corners.lineTo(6400.0, 960.0);
		corners.curveTo(6400.0, 784.0, 6544.0, 640.0, 6720.0, 640.0);
		corners.closePath();

		corners.moveTo(7152.0, 2540.0);
		corners.lineTo(7152.0, 2540.0);
		corners.lineTo(6400.0, 1787.0);
		corners.lineTo(6400.0, 1787.0);
		corners.lineTo(7152.0, 2540.0);
		corners.closePath();

		corners.moveTo(1920.0, 640.0);
		corners.lineTo(2240.0, 640.0);
		corners.curveTo(2416.0, 640.0, 2560.0, 784.0, 2560.0, 960.0);
		corners.lineTo(2560.0, 2240.0);
		corners.curveTo(2560.0, 2416.0, 2416.0, 2560.0, 2240.0, 2560.0);
		corners.lineTo(1920.0, 2560.0);
		corners.curveTo(1744.0, 2560.0, 1600.0, 2416.0, 1600.0, 2240.0);
		corners.lineTo(1600.0, 960.0);
		corners.curveTo(1600.0, 784.0, 1744.0, 640.0, 1920.0, 640.0);
		corners.closePath();

		corners.moveTo(3520.0, 640.0);
		corners.lineTo(3840.0, 640.0);
		corners.curveTo(4016.0, 640.0, 4160.0, 784.0, 4160.0, 960.0);
		corners.lineTo(4160.0, 2240.0);
		corners.curveTo(4160.0, 2416.0, 4016.0, 2560.0, 3840.0, 2560.0);
		corners.lineTo(3520.0, 2560.0);
		corners.curveTo(3344.0, 2560.0, 3200.0, 2416.0, 3200.0, 2240.0);
		corners.lineTo(3200.0, 960.0);
		corners.curveTo(3200.0, 784.0, 3344.0, 640.0, 3520.0, 640.0);
		corners.closePath();

		corners.moveTo(5120.0, 640.0);
		corners.lineTo(5440.0, 640.0);
		corners.curveTo(5616.0, 640.0, 5760.0, 784.0, 5760.0, 960.0);
		corners.lineTo(5760.0, 2007.0);
		corners.lineTo(5207.0, 2560.0);
		corners.lineTo(5120.0, 2560.0);
		corners.curveTo(4944.0, 2560.0, 4800.0, 2416.0, 4800.0, 2240.0);
		corners.lineTo(4800.0, 960.0);
		corners.curveTo(4800.0, 784.0, 4944.0, 640.0, 5120.0, 640.0);
		corners.closePath();

		g2.fill(corners);

		g2.setTransform(list.pop());
	}

}

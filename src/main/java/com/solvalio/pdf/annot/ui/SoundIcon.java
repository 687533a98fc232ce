package com.solvalio.pdf.annot.ui;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * The speaker icon of a sound annotation, written into an appearance stream. The speaker body
 * and cone are drawn with the annotation colour, the two sound waves in black; the same
 * 10240-unit grid as the speaker tool icon (rb.icons.SpeakerIcon) is used.
 */
public class SoundIcon {

	/** Style: only the outline of the speaker is stroked. */
	public static final int SPEAKER_OUTLINE = 0;

	/** Style: the speaker is filled with the colour and outlined in black. */
	public static final int SPEAKER_FILLED = 1;

	/** The default speaker icon, 20 x 20 points. */
	public static final SoundIcon SPEAKER = new SoundIcon(20, 20);

	/**
	 * Side of the square design grid. The draw size is divided by it, e.g. size 18 gives a factor
	 * of 18/10240.
	 */
	private static final double BASE_SIZE = 10240;
	private static final float STROKE_WIDTH = 0.5f;

	private final double width;
	private final double height;

	public SoundIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Draws the speaker into a square of the given size, 1 point in from the origin (the margin
	 * the sound annotation keeps around its icon).
	 */
	public void draw(FormXObjectWriter writer, Color color, int style, double size) {
		GeneralPath body = new GeneralPath();
		body.moveTo(960, 3520);
		body.lineTo(2560, 3200);
		body.lineTo(2560, 7040);
		body.lineTo(960, 6720);
		body.curveTo(740, 6720, 640, 6576, 640, 6400);
		body.lineTo(640, 3840);
		body.curveTo(640, 3664, 740, 3520, 960, 3520);
		body.closePath();
		body.moveTo(5440, 640);
		body.curveTo(5616, 640, 5760, 784, 5760, 960);
		body.lineTo(5760, 9280);
		body.curveTo(5760, 9456, 5616, 9600, 5440, 9600);
		body.curveTo(5264, 9600, 5120, 9456, 5120, 9280);
		body.lineTo(2880, 7040);
		body.lineTo(2880, 3200);
		body.lineTo(5120, 960);
		body.curveTo(5120, 784, 5264, 640, 5440, 640);
		body.closePath();

		GeneralPath waves = new GeneralPath();
		waves.moveTo(6080, 7660);
		waves.curveTo(7343, 7503, 8320, 6425, 8320, 5120);
		waves.curveTo(8320, 3815, 7343, 2737, 6080, 2580);
		waves.lineTo(6080, 3227);
		waves.curveTo(6988, 3379, 7680, 4169, 7680, 5120);
		waves.curveTo(7680, 6071, 6988, 6861, 6080, 7013);
		waves.closePath();
		waves.moveTo(6080, 6360);
		waves.curveTo(6632, 6218, 7040, 5716, 7040, 5120);
		waves.curveTo(7040, 4524, 6632, 4022, 6080, 3880);
		waves.lineTo(6080, 4566);
		waves.curveTo(6271, 4676, 6400, 4883, 6400, 5120);
		waves.curveTo(6400, 5357, 6271, 5564, 6080, 5674);
		waves.closePath();

		// The grid is y-down like the tool icon, the appearance stream y-up: flip, then scale the
		// grid to the icon size and move in by the 1-point margin.
		double scale = size / BASE_SIZE;
		// The flip and the 1-point margin are in points. With size 18, grid (0,0) lands at (1,19)
		// and grid (10240,10240) at (19,1).
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 1, 1 + size);
		// scale is concatenated after the flip, so it applies to the grid coordinates first and
		// the margin stays unscaled.
		at.scale(scale, scale);
		Shape bodyShape = at.createTransformedShape(body);
		Shape waveShape = at.createTransformedShape(waves);

		writer.setLineWidth(STROKE_WIDTH);
		// The black stroke set here outlines the filled body in the filled style.
		writer.setStrokeColor(Color.black);
		if (style == SPEAKER_FILLED) {
			writer.setFillColor(color);
			writer.drawShape(bodyShape);
			// The waves are filled solid black, whatever the annotation colour.
			writer.setFillColor(Color.black);
			writer.fillShape(waveShape);
		} else {
			// The body is stroked in the annotation colour. The stroke colour must go back to
			// black before the waves, or they take the annotation colour too.
			writer.setStrokeColor(color);
			writer.strokeShape(bodyShape);
			writer.setStrokeColor(Color.black);
			writer.strokeShape(waveShape);
		}
	}
}

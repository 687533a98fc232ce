package com.solvalio.layout2;

import com.solvalio.office.OfficeException;
import com.solvalio.ib.layout.DrawException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Delegates to a block but paints and measures it under an extra transform.
 */
public class TransformedBlock extends BlockDelegate {
    private AffineTransform transform;

    public TransformedBlock(LayoutElement block, AffineTransform transform) {
        super(block);
        this.transform = transform;
    }

    @Override
    public void paint(Graphics2D g) throws LayoutException, DrawException, OfficeException {

        // Keeps the caller's transform and restores it after painting so later drawing is not
        // offset.
        AffineTransform at = g.getTransform();
        g.transform(transform);

        super.paint(g);

        g.setTransform(at);
    }

    @Override
    public Rectangle2D getBounds() {
        // Returns the bounding box of the transformed bounds, which can be larger than the
        // original when rotated.
        return transform.createTransformedShape(super.getBounds()).getBounds2D();
    }

	@Override
	public float getOffsetX() {
		// The x and y offsets are transformed as one point; this method returns the x
		// result.
		Point2D.Float f = new Point2D.Float(super.getOffsetX(), super.getOffsetY());
		transform.transform(f, f);
		return (float) f.getX();
	}

	@Override
	public float getOffsetY() {
		// Same point transform as getOffsetX; this method returns the y result.
		Point2D.Float f = new Point2D.Float(super.getOffsetX(), super.getOffsetY());
		transform.transform(f, f);
		return (float) f.getY();
	}
}

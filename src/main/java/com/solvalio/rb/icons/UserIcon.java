/*
 * Paints a padlock: a shackle arc and a rounded body with a keyhole cut out. paint applies a tenth
 * scale and then a 0.875 scale about the centre, picks colours from the paint-time enabled flag
 * and the constructor's flag, and restores the caller's transform with two pops.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class UserIcon extends BaseIcon
{
    /** The variant drawn in the icon colour instead of the highlight. */
    private boolean disabled = false;

    public UserIcon(int iSize) {
        super();
        size = iSize;
    }

    /**
     * bEnabled here only sets the stored variant flag; whether the icon is painted enabled is
     * decided by the argument to paint.
     */
    public UserIcon(int iSize, boolean bEnabled) {
        super();
        size = iSize;
        disabled = !bEnabled;
    }

    @Override
    protected void paint(Graphics2D g2d, boolean bEnabled) {
        LinkedList<AffineTransform> queue = new LinkedList<AffineTransform>();

        queue.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

        queue.push(g2d.getTransform());
        // x·0.875 + 640 keeps 5120 fixed and pulls edges inward, e.g. 1280 becomes 1760 and 8960
        // becomes 8480.
        g2d.transform(new AffineTransform(0.875f, 0, 0, 0.875f, 640f, 640f));

        GeneralPath gp;

        /* Shackle */
        gp = new GeneralPath();
        gp.moveTo(5120, 652);
        gp.curveTo(6887f, 652f, 8320f, 2085f, 8320f, 3852f);
        gp.lineTo(8320f, 4800f);
        gp.lineTo(7040f, 4800f);
        gp.lineTo(7040f, 3852f);
        gp.curveTo(7040f, 2792f, 6180f, 1932f, 5120f, 1932f);
        gp.curveTo(4060f, 1932f, 3200f, 2792f, 3200f, 3852f);
        gp.lineTo(3200f, 4800f);
        gp.lineTo(1920f, 4800f);
        gp.lineTo(1920f, 3852f);
        gp.curveTo(1920f, 2085f, 3353f, 652f, 5120f, 652f);
        gp.closePath();

        // Highlight colour for the default variant, the plain colour when the flag is set, and
        // disabledColor when painted disabled.
        g2d.setPaint(bEnabled ? (!disabled ? highlightColor : color) : disabledColor);
        g2d.fill(gp);

        /* Body with keyhole */
        gp = new GeneralPath();
        gp.moveTo(1920f, 5120f);
        gp.lineTo(8320f, 5120f);
        gp.curveTo(8673f, 5120f, 8960f, 5407f, 8960f, 5760f);
        gp.lineTo(8960f, 8960f);
        gp.curveTo(8960f, 9313f, 8673f, 9600f, 8320f, 9600f);
        gp.lineTo(1920f, 9600f);
        gp.curveTo(1567f, 9600f, 1280f, 9313f, 1280f, 8960f);
        gp.lineTo(1280f, 5760f);
        gp.curveTo(1280f, 5407f, 1567f, 5120f, 1920f, 5120f);
        gp.closePath();

        // The keyhole subpath runs opposite to the body outline, so the default non-zero rule
        // leaves it unfilled.
        gp.moveTo(5120f, 6080f);
        gp.curveTo(4767f, 6080f, 4480f, 6367f, 4480f, 6720f);
        gp.curveTo(4480f, 6921f, 4572f, 7100f, 4717f, 7217f);
        gp.lineTo(4480f, 8640f);
        gp.lineTo(5760f, 8640f);
        gp.lineTo(5523f, 7217f);
        gp.curveTo(5668f, 7100f, 5760f, 6921f, 5760f, 6720f);
        gp.curveTo(5760f, 6367f, 5473f, 6080f, 5120f, 6080f);
        gp.closePath();

        // The flagged variant keeps highlightColor only when monochrome, otherwise it uses
        // 0xEDC87E.
        g2d.setPaint(bEnabled ? (!disabled ? highlightColor : (isMonochrome() ? highlightColor : new Color(0xEDC87E))) : disabledColor);
        g2d.fill(gp);

        g2d.setTransform(queue.pop());

        g2d.setTransform(queue.pop());
    }
}

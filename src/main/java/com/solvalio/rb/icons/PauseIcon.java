/*
 * Paints an arrow pointing up whose shaft runs from the bottom edge to the head, with two bars
 * beside it at mid height. Path units are scaled by a tenth, the arrow is filled with
 * highlightColor and the bars with color, and the caller's transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PauseIcon extends BaseIcon
{
    public PauseIcon(int iSize) {
        super();
        size = iSize;
    }

    @Override
    public void paint(Graphics2D g2d, boolean bEnabled) {
        LinkedList<AffineTransform> queue = new LinkedList<AffineTransform>();

        queue.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

        GeneralPath gp;

        /* Arrow */
        gp = new GeneralPath();
        gp.moveTo(4480f, 9600f);
        gp.lineTo(4480f, 2880f);
        gp.lineTo(3793f, 3567f);
        gp.curveTo(3746f, 3613f, 3680f, 3627f, 3619f, 3601f);
        gp.curveTo(3558f, 3576f, 3519f, 3519f, 3520f, 3454f);
        gp.lineTo(3527f, 2615f);
        gp.curveTo(3528f, 2439f, 3590f, 2287f, 3714f, 2162f);
        gp.lineTo(4901f, 976f);
        gp.curveTo(5025f, 852f, 5229f, 852f, 5353f, 976f);
        gp.lineTo(6539f, 2162f);
        gp.curveTo(6664f, 2287f, 6728f, 2439f, 6727f, 2615f);
        gp.lineTo(6720f, 3454f);
        gp.curveTo(6719f, 3520f, 6682f, 3576f, 6621f, 3601f);
        gp.curveTo(6560f, 3627f, 6494f, 3613f, 6447f, 3567f);
        gp.lineTo(5760f, 2880f);
        // A cubic whose points all lie at x 5760, so it draws the straight right side of the shaft
        // down to y 9600.
        gp.curveTo(5760f, 5120f, 5760f, 7360f, 5760f, 9600f);
        gp.lineTo(4480f, 9600f);
        gp.closePath();
        g2d.setPaint(highlightColor);
        g2d.fill(gp);

        gp = new GeneralPath();
        // Two rectangles of 2880 by 1280 units in one path; each stops 320 units short of the
        // shaft (4160 to 4480 on the left, 5760 to 6080 on the right).
        gp.moveTo(1280f, 5120f);
        gp.lineTo(4160f, 5120f);
        gp.lineTo(4160f, 6400f);
        gp.lineTo(1280f, 6400f);
        gp.lineTo(1280f, 5120f);
        gp.closePath();
        gp.moveTo(6080f, 5120f);
        gp.lineTo(8960f, 5120f);
        gp.lineTo(8960f, 6400f);
        gp.lineTo(6080f, 6400f);
        gp.lineTo(6080f, 5120f);
        gp.closePath();

        g2d.setPaint(color);
        g2d.fill(gp);

        g2d.setTransform(queue.pop());
    }
}

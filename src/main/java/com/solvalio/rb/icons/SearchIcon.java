/*
 * Paints a magnifier over a dashed square frame. The frame is sixteen rectangles in one path,
 * filled at once; a second transform, stacked on the first tenth scale, then shrinks and shifts
 * the handle and glass, which are drawn in their own units. Each transform is pushed on a list
 * before it is changed, and the two pops at the end restore them in reverse order, returning the
 * caller's transform.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SearchIcon extends BaseIcon
{
    public SearchIcon(int iSize) {
        super();
        size = iSize;
    }

    @Override
    protected void paint(Graphics2D g2d, boolean bEnabled) {
        LinkedList<AffineTransform> queue = new LinkedList<AffineTransform>();

        queue.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

        GeneralPath gp;

        /* Dashed border */
        gp = new GeneralPath();
        // Frame squares and dashes share one path: four 640-unit corner squares plus three
        // 1280-unit dashes per side, each separated by a 640-unit gap, e.g. 1920 to 2560 on the
        // top edge.
        gp.moveTo(1280f, 1280f);
        gp.lineTo(1920f, 1280f);
        gp.lineTo(1920f, 1920f);
        gp.lineTo(1280f, 1920f);
        gp.closePath();

        gp.moveTo(8320f, 1280f);
        gp.lineTo(8960f, 1280f);
        gp.lineTo(8960f, 1920f);
        gp.lineTo(8320f, 1920f);
        gp.closePath();

        gp.moveTo(8320f, 8320f);
        gp.lineTo(8960f, 8320f);
        gp.lineTo(8960f, 8960f);
        gp.lineTo(8320f, 8960f);
        gp.closePath();

        gp.moveTo(6400f, 8960f);
        gp.lineTo(7680f, 8960f);
        gp.lineTo(7680f, 8320f);
        gp.lineTo(6400f, 8320f);
        gp.closePath();

        gp.moveTo(4480f, 8960f);
        gp.lineTo(5760f, 8960f);
        gp.lineTo(5760f, 8320f);
        gp.lineTo(4480f, 8320f);
        gp.closePath();

        gp.moveTo(2560f, 8960f);
        gp.lineTo(3840f, 8960f);
        gp.lineTo(3840f, 8320f);
        gp.lineTo(2560f, 8320f);
        gp.closePath();

        gp.moveTo(1280f, 8320f);
        gp.lineTo(1920f, 8320f);
        gp.lineTo(1920f, 8960f);
        gp.lineTo(1280f, 8960f);
        gp.closePath();

        gp.moveTo(6400f, 1920f);
        gp.lineTo(7680f, 1920f);
        gp.lineTo(7680f, 1280f);
        gp.lineTo(6400f, 1280f);
        gp.closePath();

        gp.moveTo(4480f, 1920f);
        gp.lineTo(5760f, 1920f);
        gp.lineTo(5760f, 1280f);
        gp.lineTo(4480f, 1280f);
        gp.closePath();

        gp.moveTo(8320f, 4480f);
        gp.lineTo(8960f, 4480f);
        gp.lineTo(8960f, 5760f);
        gp.lineTo(8320f, 5760f);
        gp.closePath();

        gp.moveTo(8320f, 2560f);
        gp.lineTo(8960f, 2560f);
        gp.lineTo(8960f, 3840f);
        gp.lineTo(8320f, 3840f);
        gp.closePath();

        gp.moveTo(8320f, 6400f);
        gp.lineTo(8960f, 6400f);
        gp.lineTo(8960f, 7680f);
        gp.lineTo(8320f, 7680f);
        gp.closePath();

        gp.moveTo(1280f, 4480f);
        gp.lineTo(1920f, 4480f);
        gp.lineTo(1920f, 5760f);
        gp.lineTo(1280f, 5760f);
        gp.closePath();

        gp.moveTo(2560f, 1920f);
        gp.lineTo(3840f, 1920f);
        gp.lineTo(3840f, 1280f);
        gp.lineTo(2560f, 1280f);
        gp.closePath();

        gp.moveTo(1280f, 2560f);
        gp.lineTo(1920f, 2560f);
        gp.lineTo(1920f, 3840f);
        gp.lineTo(1280f, 3840f);
        gp.closePath();

        gp.moveTo(1280f, 6400f);
        gp.lineTo(1920f, 6400f);
        gp.lineTo(1920f, 7680f);
        gp.lineTo(1280f, 7680f);
        gp.closePath();

        // A single fill draws all sixteen pieces in the enabled or disabled colour.
        g2d.setPaint(bEnabled ? color : disabledColor);
        g2d.fill(gp);

        queue.push(g2d.getTransform());
        // Maps magnifier units as x·0.609201 + 1736.56 and y·0.609201 + 1644.04; the lens centre
        // (4020.4, 4172.26) lands at about (4186, 4186), and the handle's lowest point near y
        // 10464 lands near 8019, inside the frame's 8960 edge.
        g2d.transform(new AffineTransform(0.609201f, 0, 0, 0.609201f, 1736.56f, 1644.04f));

        /* Magnifying Handle */
        gp = new GeneralPath();
        gp.moveTo(6480.4f, 7460.26f);
        gp.lineTo(7308.4f, 6632.26f);
        gp.curveTo(7432.4f, 6508.26f, 7636.4f, 6508.26f, 7760.4f, 6632.26f);
        gp.lineTo(10188.4f, 9060.26f);
        gp.curveTo(10312.4f, 9184.26f, 10312.4f, 9388.26f, 10188.4f, 9512.26f);
        gp.lineTo(9360.4f, 10340.26f);
        gp.curveTo(9236.4f, 10464.26f, 9032.4f, 10464.26f, 8908.4f, 10340.26f);
        gp.lineTo(6480.4004f, 7912.26f);
        gp.curveTo(6356.4004f, 7788.26f, 6356.4004f, 7584.26f, 6480.4004f, 7460.26f);
        gp.closePath();

        // In monochrome mode the handle uses highlightColor, otherwise the fixed colour 0xEDC87E;
        // disabled overrides both.
        g2d.setPaint(bEnabled ? (isMonochrome() ? highlightColor : new Color(0xEDC87E)) : disabledColor);
        g2d.fill(gp);

        /* Magnifying glass */
        gp = new GeneralPath();

        // Outer edge of the lens ring, radius 3194 units, with a short neck toward the handle at
        // its lower right.
        gp.moveTo(6576.4f, 6088.26f);
        gp.lineTo(6988.4f, 6500.26f);
        gp.lineTo(6348.4f, 7140.26f);
        gp.lineTo(5936.4f, 6728.26f);
        gp.curveTo(5402.4f, 7129.26f, 4739.4f, 7366.26f, 4020.4f, 7366.26f);
        gp.curveTo(2256.4f, 7366.26f, 826.3999f, 5936.26f, 826.3999f, 4172.26f);
        gp.curveTo(826.3999f, 2408.2598f, 2256.4f, 978.25977f, 4020.4f, 978.25977f);
        gp.curveTo(5784.4f, 978.25977f, 7214.4f, 2408.2598f, 7214.4f, 4172.26f);
        gp.curveTo(7214.4f, 4891.26f, 6977.4f, 5554.26f, 6576.4f, 6088.26f);
        gp.closePath();
        // The inner circle, radius 2555, runs in the opposite direction to the outer edge, so the
        // non-zero fill leaves it as a hole and only the ring is painted.
        gp.moveTo(4020.4f, 1617.2598f);
        gp.curveTo(2609.4f, 1617.2598f, 1465.3999f, 2761.2598f, 1465.3999f, 4172.26f);
        gp.curveTo(1465.3999f, 5583.26f, 2609.4f, 6727.26f, 4020.4f, 6727.26f);
        gp.curveTo(5431.4f, 6727.26f, 6575.4f, 5583.26f, 6575.4f, 4172.26f);
        gp.curveTo(6575.4f, 2761.2598f, 5431.4f, 1617.2598f, 4020.4f, 1617.2598f);
        gp.closePath();

        g2d.setPaint(bEnabled ? color : disabledColor);
        g2d.fill(gp);

        // Pops in reverse order of the pushes; after the second pop the caller's transform is back
        // in place.
        g2d.setTransform(queue.pop());

        g2d.setTransform(queue.pop());
    }
}

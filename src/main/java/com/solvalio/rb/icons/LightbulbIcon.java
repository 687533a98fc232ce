/*
 * Paints a bulb shape from cubic curves: the body is filled in a colour chosen by the bright flag,
 * then an outline band is filled in the inherited colour. paint scales path units by a tenth and
 * restores the caller's transform before returning.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LightbulbIcon extends BaseIcon
{
    /**
     * True by default, so the one-argument constructor yields the bright variant.
     */
    private boolean bright = true;

    public LightbulbIcon(int iSize) {
        super();
        size = iSize;
    }

    public LightbulbIcon(int iSize, boolean bBright) {
        super();
        size = iSize;
        bright = bBright;
    }

    @Override
    public String cacheKey() {
        // Adds a suffix only when bright, so two icons that differ only in this flag never share a
        // key.
        return super.cacheKey() + (bright ? "Bright" : "");
    }

    @Override
    protected void paint(Graphics2D g2d, boolean bEnabled) {
        LinkedList<AffineTransform> queue = new LinkedList<AffineTransform>();

        // Saved here and popped at the end; the scale turns 9600 path units into 960.
        queue.push(g2d.getTransform());
        g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

        GeneralPath gp;

        /* Lightbulb */
        gp = new GeneralPath();
        gp.moveTo(5120, 640);
        gp.curveTo(7594f, 640f, 9600f, 2216f, 9600f, 4160f);
        gp.curveTo(9600f, 5071f, 9160f, 5900f, 8438f, 6525f);
        gp.curveTo(8330f, 6618f, 8264f, 6728f, 8232f, 6866f);
        gp.curveTo(7914f, 8259f, 6746f, 9280f, 5120f, 9280f);
        gp.curveTo(5333f, 9067f, 5474f, 8805f, 5569f, 8519f);
        gp.curveTo(5635f, 8321f, 5606f, 8121f, 5485f, 7950f);
        gp.curveTo(5365f, 7778f, 5187f, 7683f, 4978f, 7678f);
        gp.curveTo(2569f, 7619f, 640f, 6067f, 640f, 4160f);
        gp.curveTo(640f, 2216f, 2646f, 640f, 5120f, 640f);
        gp.closePath();

        // Enabled gives pure yellow when bright and otherwise the fixed colour 0xEDC87E; disabled
        // uses disabledColor.
        g2d.setPaint(bEnabled ? (bright ? new Color(255, 255, 0) : new Color(0xEDC87E)) : disabledColor);
        g2d.fill(gp);

        // gp is not reset, so this adds an inner subpath running opposite to the outer one; under
        // the default non-zero winding rule it becomes a hole, and the next fill covers only the
        // band between them.
        gp.moveTo(6239f, 8414f);
        gp.curveTo(6920f, 8114f, 7425f, 7528f, 7609f, 6724f);
        gp.curveTo(7671f, 6453f, 7809f, 6223f, 8019f, 6041f);
        gp.curveTo(8575f, 5560f, 8960f, 4909f, 8960f, 4160f);
        gp.curveTo(8960f, 3943f, 8928f, 3729f, 8864f, 3522f);
        gp.curveTo(8659f, 2852f, 8156f, 2316f, 7573f, 1950f);
        gp.curveTo(6846f, 1494f, 5974f, 1280f, 5120f, 1280f);
        gp.curveTo(4266f, 1280f, 3394f, 1494f, 2667f, 1950f);
        gp.curveTo(2084f, 2316f, 1581f, 2852f, 1376f, 3522f);
        gp.curveTo(1312f, 3729f, 1280f, 3943f, 1280f, 4160f);
        gp.curveTo(1280f, 4377f, 1313f, 4591f, 1376f, 4798f);
        gp.curveTo(1828f, 6275f, 3567f, 7003f, 4993f, 7038f);
        gp.curveTo(5405f, 7049f, 5772f, 7244f, 6009f, 7582f);
        gp.curveTo(6184f, 7830f, 6262f, 8121f, 6239f, 8414f);
        gp.closePath();

        g2d.setPaint(bEnabled ? color : disabledColor);
        g2d.fill(gp);

        g2d.setTransform(queue.pop());
    }
}

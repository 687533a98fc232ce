/*
 * Fills three full-width horizontal bars of different heights as a single path, in color when
 * active and disabledColor otherwise, with antialiasing switched off.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StripesIcon extends BaseIcon
{

    public StripesIcon(int iSize)
    {
        size = iSize;
    }

    @Override
    protected void paint(Graphics2D g2d, boolean active)
    {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
        stack.push(g2d.getTransform());

        g2d.transform(new AffineTransform(0.1F, 0.0F, 0.0F, 0.1F, 0.0F, 0.0F));
        GeneralPath path = new GeneralPath();
        // From bottom to top the bars are 2560, 1706.666 and 1280 units tall, separated by equal
        // gaps of about 853.34; after the 0.1 scale they span x 42.67 to 981.33.
        path.moveTo(426.667, 6186.670);
        path.lineTo(9813.327, 6186.670);
        path.lineTo(9813.327, 8746.670);
        path.lineTo(426.667, 8746.670);
        path.closePath();

        // Each rectangle is traced in the same direction and none overlap, so one fill covers all
        // three.
        path.moveTo(426.667, 3626.667);
        path.lineTo(9813.327, 3626.667);
        path.lineTo(9813.327, 5333.333);
        path.lineTo(426.667, 5333.333);
        path.closePath();

        path.moveTo(426.667, 1493.3301);
        path.lineTo(9813.327, 1493.3301);
        path.lineTo(9813.327, 2773.3300);
        path.lineTo(426.667, 2773.3300);
        path.closePath();

        g2d.setPaint(active ? color : disabledColor);
        g2d.fill(path);

        g2d.setTransform(stack.pop());
    }
}

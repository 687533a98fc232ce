/*
 * Paints a stack of frames: two offset L-shaped back edges, then a front frame holding a filled
 * picture area, all as filled paths in a space scaled by 0.1. Later fills cover earlier ones, so
 * the order of the blocks sets what shows. Each fill picks its paint from adaptToTheme, falling
 * back to defaultBackground() when it is false. The caller's transform is saved first and restored
 * at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LayeredFrameIcon extends BaseIcon
{

    public LayeredFrameIcon(int iSize)
    {
        size = iSize;
    }
    
    /**
     * staticColor is stored inverted: passing true clears adaptToTheme, which switches every fill
     * in paint to defaultBackground().
     */
    public LayeredFrameIcon(int size, boolean staticColor)
    {
        this(size);
        LayeredFrameIcon.this.adaptToTheme = !staticColor;
    }

    @Override
    protected void paint(Graphics2D g2d, boolean active)
    {
        LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
        stack.push(g2d.getTransform());

        // Path units are tenths of the caller's space: the corner (9600, 7680) below lands at
        // (960, 768).
        g2d.transform(new AffineTransform(0.1F, 0.0F, 0.0F, 0.1F, 0.0F, 0.0F));
        GeneralPath path = new GeneralPath();
        // Each back edge is a 320-unit-thick L along the top and right; the next is shifted 640
        // units left and down (x 1920 to 1280, y 1280 to 1920), and the main frame at 640/2560
        // continues the step.
        path.moveTo(1920.0, 1280.0);
        path.lineTo(9600.0, 1280.0);
        path.lineTo(9600.0, 7680.0);
        path.lineTo(9280.0, 7680.0);
        path.lineTo(9280.0, 1600.0);
        path.lineTo(1920.0, 1600.0);
        path.closePath();
        g2d.setPaint(adaptToTheme ? grayColor : defaultBackground());
        g2d.fill(path);
        
        path = new GeneralPath();
        path.moveTo(1280.0, 1920.0);
        path.lineTo(8960.0, 1920.0);
        path.lineTo(8960.0, 8320.0);
        path.lineTo(8640.0, 8320.0);
        path.lineTo(8640.0, 2240.0);
        path.lineTo(1280.0, 2240.0);
        path.closePath();
        
        // No setPaint before this fill, so the second edge reuses the first edge's paint.
        g2d.fill(path);
        
        path = new GeneralPath();
        path.moveTo(4178.0, 6576.0);
        path.curveTo(3103.0, 6098.0, 2621.0, 5521.0, 1280.0, 6613.0);
        path.lineTo(1280.0, 7126.0);
        path.lineTo(1390.0, 7166.0);
        path.curveTo(2465.0, 7560.0, 3306.0, 7220.0, 4178.0, 6576.0);
        path.closePath();
        // This paint also covers the filled graph below, which sets none of its own.
        g2d.setPaint(adaptToTheme ? new Color(7776151) : defaultBackground());
        g2d.fill(path);
        
        // filled graph
        path = new GeneralPath();
        path.moveTo(1280.0, 7467.0);
        path.curveTo(4480.0, 8640.0, 5760.0, 3840.0, 7680.0, 6044.0);
        path.lineTo(7680.0, 8320.0);
        path.lineTo(1280.0, 8320.0);
        path.lineTo(1280.0, 7467.0);
        path.closePath();
        g2d.fill(path);
        
        // Front layer
        path = new GeneralPath();
        path.moveTo(1280.0, 3200.0);
        path.lineTo(7680.0, 3200.0);
        path.lineTo(7680.0, 5587.0);

        path.curveTo(7378.0, 5315.0, 7017.0, 5125.0, 6589.0, 5138.0);
        path.curveTo(6127.0, 5152.0, 5707.0, 5399.0, 5343.0, 5663.0);

        path.curveTo(5043.0, 5880.0, 4760.0, 6121.0, 4470.0, 6352.0);

        path.curveTo(4321.0, 6291.0, 4172.0, 6223.0, 4020.0, 6148.0);
        path.curveTo(3660.0, 5970.0, 3289.0, 5758.0, 2888.0, 5691.0);
        path.curveTo(2282.0, 5591.0, 1750.0, 5858.0, 1280.0, 6207.0);

        path.lineTo(1280.0, 3200.0);
        path.closePath();

        // The circle is traced opposite to the outline above, so under GeneralPath's default
        // non-zero winding rule it stays unfilled as a round hole.
        path.moveTo(3840.0, 3520.0);
        path.curveTo(3310.0, 3520.0, 2880.0, 3940.0, 2880.0, 4459.0);
        path.curveTo(2880.0, 4977.0, 3310.0, 5397.0, 3840.0, 5397.0);
        path.curveTo(4370.0, 5397.0, 4800.0, 4977.0, 4800.0, 4459.0);
        path.curveTo(4800.0, 3940.0, 4370.0, 3520.0, 3840.0, 3520.0);
        path.closePath();

        g2d.setPaint(adaptToTheme ? color : defaultBackground());
        g2d.fill(path);


        // Main Frame
        path = new GeneralPath();
        path.moveTo(640.0, 2560.0);
        path.lineTo(8320.0, 2560.0);
        path.lineTo(8320.0, 8960.0);
        path.lineTo(640.0, 8960.0);
        path.closePath();
        
        // This inner rectangle runs the other way round, so it is cut out of the outer one,
        // leaving a border 320 units wide (32 after scaling); drawn last, it covers the edges of
        // the fills inside.
        path.moveTo(960.0, 2880.0);
        path.lineTo(960.0, 8640.0);
        path.lineTo(8000.0, 8640.0);
        path.lineTo(8000.0, 2880.0);
        path.closePath();

        g2d.setPaint(adaptToTheme ? grayColor : defaultBackground());
        g2d.fill(path);

        g2d.setTransform(stack.pop());
    }
}

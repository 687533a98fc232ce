/*
 * Draws a blocky two-colour pattern: large white and black stepped shapes at the top, then four
 * white blocks with black squares set into them along the bottom. Each fill overwrites what lies
 * beneath it, so every black shape has to come after the white shape it sits in. Colours are fixed
 * to Color.WHITE and Color.BLACK rather than taken from inherited fields. The caller's transform
 * is saved before scaling and restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.ScalableIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StepPatternIcon extends ScalableIcon
{

    /**
     * Returns a fixed 10240, the same extent the paths below reach on both axes, independent of
     * the size passed to the constructor.
     */
    @Override
    protected int getSize()
    {
        return 10240;
    }
    
    public StepPatternIcon(int size)
    {
        this.size = size;
    }

    @Override
    protected void paint(Graphics2D g2d, boolean active)
    {
        // LinkedList.push and pop both work at the head, so the list acts as a stack holding the
        // caller's transform.
        LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
        stack.push(g2d.getTransform());

        // Scaling by 0.1 turns the 10240-unit extent into 1024: a 640-unit cell becomes 64, and
        // 10240 / 640 gives 16 cells per side.
        g2d.transform(new AffineTransform(0.1F, 0.0F, 0.0F, 0.1F, 0.0F, 0.0F));
		g2d.setPaint(Color.WHITE);

		GeneralPath path = new GeneralPath();
	        // Every coordinate in this method is a multiple of 640, so all edges fall on cell
	        // borders; for example 7040 is cell 11 and 4480 is cell 7.
	        path.moveTo(0.0, 640.0);
	        path.lineTo(640.0, 640.0);
	        path.lineTo(640.0, 0.0);
	        path.lineTo(2560.0, 0.0);
	        path.lineTo(2560.0, 640.0);
	        path.lineTo(3200.0, 640.0);
	        path.lineTo(3200.0, 0.0);
	        path.lineTo(6400.0, 0.0);
	        path.lineTo(6400.0, 640.0);
	        path.lineTo(7680.0, 640.0);
	        path.lineTo(7680.0, 1280.0);
	        path.lineTo(8320.0, 1280.0);
	        path.lineTo(8320.0, 1920.0);
	        path.lineTo(8960.0, 1920.0);
	        path.lineTo(8960.0, 3200.0);
	        path.lineTo(9600.0, 3200.0);
	        path.lineTo(9600.0, 4480.0);
	        path.lineTo(10240.0, 4480.0);
	        path.lineTo(10240.0, 7040.0);
		path.lineTo(9600.0, 7040.0);
	        path.lineTo(9600.0, 7680.0);
		path.lineTo(8320.0, 7680.0);
		path.lineTo(8320.0, 7040.0);
	        path.lineTo(7680.0, 7040.0);
		path.lineTo(7680.0, 4480.0);
		path.lineTo(7040.0, 4480.0);
		path.lineTo(7040.0, 3200.0);
		path.lineTo(6400.0, 3200.0);
		path.lineTo(6400.0, 2560.0);
		path.lineTo(4480.0, 2560.0);
		path.lineTo(4480.0, 4480.0);
	        path.lineTo(0.0, 4480.0);
	        path.closePath();
		g2d.fill(path);
		
		// This black shape is filled after the white one above and inside its outline, so white
		// stays visible wherever the two outlines differ.
		path = new GeneralPath();
	        path.moveTo(0.0, 1920.0);
	        path.lineTo(640.0, 1920.0 );
	        path.lineTo(640.0, 640.0);
	        path.lineTo(1280.0, 640.0);
		path.lineTo(1280.0, 0.0);
	        path.lineTo(1920.0, 0.0);
	        path.lineTo(1920.0, 640.0);
	        path.lineTo(2560.0, 640.0);
	        path.lineTo(2560.0, 1280.0);
	        path.lineTo(3200.0, 1280.0);
		path.lineTo(3200.0, 640.0);
		path.lineTo(6400.0, 640.0);
		path.lineTo(6400.0, 1280.0);
		path.lineTo(7680.0, 1280.0);
		path.lineTo(7680.0, 1920.0);
		path.lineTo(8320.0, 1920.0);
		path.lineTo(8320.0, 3200.0);
		path.lineTo(8960.0, 3200.0);
		path.lineTo(8960.0, 4480.0);
		path.lineTo(9600.0, 4480.0);
		path.lineTo(9600.0, 7040.0);
		path.lineTo(8320.0, 7040.0);
		path.lineTo(8320.0, 4480.0);
		path.lineTo(7680.0, 4480.0);
		path.lineTo(7680.0, 3200.0);
		path.lineTo(7040.0, 3200.0);
		path.lineTo(7040.0, 2560.0);
		path.lineTo(6400.0, 2560.0);
		path.lineTo(6400.0, 1920.0);
		path.lineTo(3200.0, 1920.0);
	        path.lineTo(3200.0, 2560.0);
	        path.lineTo(3840.0, 2560.0);
		path.lineTo(3840.0, 3840.0);
	        path.lineTo(0.0, 3840.0);
	        path.closePath();
		g2d.setPaint(Color.BLACK);
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(7040.0, 7680.0);
		path.lineTo(7040.0, 7040.0);
		path.lineTo(8320.0, 7040.0);
		path.lineTo(8320.0, 7680.0);
		path.lineTo(8960.0, 7680.0);
		path.lineTo(8960.0, 8960.0);
		path.lineTo(8320.0, 8960.0);
		path.lineTo(8320.0, 9600.0);
		path.lineTo(7040.0, 9600.0);
		path.lineTo(7040.0, 8960.0);
		path.lineTo(6400.0, 8960.0);
		path.lineTo(6400.0, 7680.0);
		path.closePath();
		// White stays set for the next four fills, each a stepped block whose outline runs one
		// 640-unit cell outside a black square painted later, except where it meets the icon edge.
		g2d.setPaint(Color.WHITE);
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(4480.0, 8960.0);
		path.lineTo(4480.0, 8320.0);
		path.lineTo(5760.0, 8320.0);
		path.lineTo(5760.0, 8960.0);
		path.lineTo(6400.0, 8960.0);
		path.lineTo(6400.0, 10240.0);
		path.lineTo(3840.0, 10240.0);
		path.lineTo(3840.0, 8960.0);
		path.closePath();
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(1920.0, 8320.0);
		path.lineTo(1920.0, 7680.0);
		path.lineTo(3200.0, 7680.0);
		path.lineTo(3200.0, 8320.0);
		path.lineTo(3840.0, 8320.0);
		path.lineTo(3840.0, 9600.0);
		path.lineTo(3200.0, 9600.0);
		path.lineTo(3200.0, 10240.0);
		path.lineTo(1920.0, 10240.0);
		path.lineTo(1920.0, 9600.0);
		path.lineTo(1280.0, 9600.0);
		path.lineTo(1280.0, 8320.0);
		path.lineTo(1920.0, 8320.0);
		path.closePath();
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(0.0, 5760.0);
		path.lineTo(1280.0, 5760.0);
		path.lineTo(1280.0, 6400.0);
		path.lineTo(1920.0, 6400.0);
		path.lineTo(1920.0, 7680.0);
		path.lineTo(1280.0, 7680.0);
		path.lineTo(1280.0, 8320.0);
		path.lineTo(0.0, 8320.0);
		path.closePath();
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(7040.0, 7680.0);
		path.lineTo(8320.0, 7680.0);
		path.lineTo(8320.0, 8960.0);
		path.lineTo(7040.0, 8960.0);
		path.closePath();
		// Black for the last four fills; each square is 1280 units (two cells, 128 after scaling)
		// on a side, e.g. x 7040 to 8320 and y 7680 to 8960.
		g2d.setPaint(Color.BLACK);
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(4480.0, 8960.0);
		path.lineTo(5760.0, 8960.0);
		path.lineTo(5760.0, 10240.0);
		path.lineTo(4480.0, 10240.0);
		path.closePath();
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(1920.0, 8320.0);
		path.lineTo(3200.0, 8320.0);
		path.lineTo(3200.0, 9600.0);
		path.lineTo(1920.0, 9600.0);
		path.closePath();
		g2d.fill(path);
		
		path = new GeneralPath();
		path.moveTo(0.0, 6400.0);
		path.lineTo(1280.0, 6400.0);
		path.lineTo(1280.0, 7680.0);
		path.lineTo(0.0, 7680.0);
		path.closePath();
		g2d.fill(path);
        
        // Restores the transform saved at the start, undoing the 0.1 scale for the caller.
        g2d.setTransform(stack.pop());
    }
}

/*
 * Draws a thick hooked stroke above a rounded square, both inside a ring, as one path in a
 * 10240-unit reference square, then scales and flips it into the icon's bounds for a
 * FormXObjectWriter. The constructor fixes width and height and setColor stores the fill colour.
 * draw builds a fresh path on each call and reads both. The colour stays null until setColor is
 * called, and draw passes it on as it is.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.io.FormXObjectWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class BulbIcon implements Icon2 {
    private static final int REFERENCE_WIDTH = 10240;
    private static final int REFERENCE_HEIGHT = 10240;

    private static final float LINE_WIDTH = 0.75f;

    private double width;
    private double height;
    private Color color;

    public BulbIcon(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setColor(Color c) {
        color = c;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public void draw(FormXObjectWriter xobj) {
        // path is drawn in a 10240 x 10240 unit reference square
        GeneralPath bcPath = new GeneralPath();

        // The hook runs over an arc through y 2240, down the right side to a stem ending at y
        // 6400, then back along an inner arc through y 3520 to its start, giving a stroke 1280
        // units thick.
        bcPath.moveTo(2888f, 3986f);
        bcPath.curveTo(2930f, 3526f, 3134f, 3112f, 3443f, 2803f);
        bcPath.curveTo(3791f, 2456f, 4271f, 2240f, 4800f, 2240f);
        bcPath.lineTo(5440f, 2240f);
        bcPath.curveTo(5969f, 2240f, 6449f, 2456f, 6797f, 2803f);
        bcPath.curveTo(7144f, 3151f, 7360f, 3631f, 7360f, 4160f);
        bcPath.curveTo(7360f, 4555f, 7243f, 4925f, 7031f, 5238f);
        bcPath.curveTo(6821f, 5548f, 6521f, 5794f, 6153f, 5941f);
        bcPath.lineTo(5760f, 6098f);
        bcPath.lineTo(5760f, 6240f);
        bcPath.curveTo(5760f, 6284f, 5744f, 6322f, 5713f, 6353f);
        bcPath.curveTo(5682f, 6384f, 5644f, 6400f, 5600f, 6400f);
        bcPath.lineTo(4640f, 6400f);
        bcPath.curveTo(4552f, 6400f, 4480f, 6328f, 4480f, 6240f);
        bcPath.lineTo(4480f, 6100f);
        bcPath.curveTo(4480f, 5839f, 4559f, 5592f, 4701f, 5382f);
        bcPath.curveTo(4841f, 5175f, 5041f, 5011f, 5285f, 4913f);
        bcPath.lineTo(5678f, 4756f);
        bcPath.curveTo(5806f, 4705f, 5908f, 4623f, 5976f, 4523f);
        bcPath.curveTo(6043f, 4424f, 6080f, 4300f, 6080f, 4160f);
        bcPath.curveTo(6080f, 3984f, 6008f, 3824f, 5892f, 3708f);
        bcPath.curveTo(5776f, 3592f, 5616f, 3520f, 5440f, 3520f);
        bcPath.lineTo(4800f, 3520f);
        bcPath.curveTo(4624f, 3520f, 4464f, 3592f, 4348f, 3708f);
        bcPath.curveTo(4261f, 3795f, 4199f, 3907f, 4173f, 4032f);
        bcPath.curveTo(4158f, 4107f, 4093f, 4160f, 4016f, 4160f);
        bcPath.lineTo(3047f, 4160f);
        bcPath.curveTo(3001f, 4160f, 2961f, 4142f, 2929f, 4108f);
        bcPath.curveTo(2898f, 4074f, 2884f, 4032f, 2888f, 3986f);
        bcPath.closePath();
        // A square 1280 units wide, from 4480 to 5760 on both axes, with corners rounded to a 160
        // radius; its top sits 320 units below the stem's end.
        bcPath.moveTo(4640f, 6720f);
        bcPath.lineTo(5600f, 6720f);
        bcPath.curveTo(5688f, 6720f, 5760f, 6792f, 5760f, 6880f);
        bcPath.lineTo(5760f, 7840f);
        bcPath.curveTo(5760f, 7928f, 5688f, 8000f, 5600f, 8000f);
        bcPath.lineTo(4640f, 8000f);
        bcPath.curveTo(4552f, 8000f, 4480f, 7928f, 4480f, 7840f);
        bcPath.lineTo(4480f, 6880f);
        bcPath.curveTo(4480f, 6792f, 4552f, 6720f, 4640f, 6720f);
        bcPath.closePath();
        // The outer circle's on-curve points lie 3168 units from (5120, 5120) on each axis, which
        // gives a radius of about 4480.
        bcPath.moveTo(8288f, 1952f);
        bcPath.curveTo(10037, 3702f, 10037f, 6538f, 8288f, 8288f);
        bcPath.curveTo(6538f, 10037f, 3702f, 10037f, 1952f, 8288f);
        bcPath.curveTo(203f, 6538f, 203f, 3702f, 1952f, 1952f);
        bcPath.curveTo(3702f, 203f, 6538f, 203f, 8288f, 1952f);
        bcPath.closePath();
        // The inner circle, with a radius of about 3840, runs opposite to the outer one. Under
        // GeneralPath's default non-zero rule, a fill therefore paints a 640-unit ring and, inside
        // it, only the hook and the square.
        bcPath.moveTo(7835f, 7835f);
        bcPath.curveTo(9335f, 6336f, 9335f, 3904f, 7835f, 2405f);
        bcPath.curveTo(6336f, 905f, 3904f, 905f, 2405f, 2405f);
        bcPath.curveTo(905f, 3904f, 905f, 6336f, 2405f, 7835f);
        bcPath.curveTo(3904f, 9335f, 6336f, 9335f, 7835f, 7835f);
        bcPath.closePath();

        // compute the transform and scale factor
        AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
        double sb = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        transform.scale(sb, sb);

        // flip and scale the path into the icon's bounds
        Shape t = transform.createTransformedShape(bcPath);

        xobj.setLineWidth(LINE_WIDTH);

        // fill the path
        xobj.setFillColor(color);

        // stroke the path
        xobj.setStrokeColor(Color.black);

        xobj.drawShape(t);
    }
}

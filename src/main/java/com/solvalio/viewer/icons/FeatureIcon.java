/*
 * Paints a set of small vector icons, choosing the picture from the type code: a bar with
 * scattered strips, a T glyph, a landscape image, a curve between two handles, a triangle over two
 * trapezoids, a text-and-image page, or a bare pointer. The constructors fix size, type, framed
 * and flat; cacheKey folds type and flat into the cache string, and resized returns a copy that
 * always has a frame. paint draws on a grid of about 10000 units scaled by 0.1, saves each
 * transform it changes on a local stack, and pops back to the caller's transform at the end. When
 * flat is set, every type finishes with a gray pointer outline near the lower right.
 */
package com.solvalio.viewer.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.rb.icons.BaseIcon;
import com.solvalio.util.LicenseValidator;

/**
 * Uses size, color, grayColor, disabledColor and lastEnabled, which are inherited because they are
 * not declared here; only the drawing and the cache key are specific to this class.
 */
public class FeatureIcon extends BaseIcon
{
    /**
     * Type codes for the type field; cacheKey and paint branch on them. A value outside 0 to 6
     * adds nothing to the cache key, and in paint it draws only what framed and flat add.
     */
    public static final int ALL = 0;
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int PATH = 3;
    public static final int SHADE = 4;
    public static final int TEXT_AND_IMG = 5;
    public static final int CURSOR_ONLY = 6;
    
    /**
     * Defaults to ALL, so the size-and-framed constructor always gives the ALL picture.
     */
    private int type = 0;
    /**
     * When true, paint fills a background, unless monochrome, and then draws a rectangular frame
     * before the feature. resized turns it on.
     */
    private boolean framed = false;
    /**
     * Stays true unless the three-argument constructor passes false. It selects the pointer
     * overlay, and for TEXT_AND_IMG it picks the frame-and-lines layout over the shrunken page.
     * False also appends Tree to the cache key.
     */
    private boolean flat = true;
    
    /**
     * type stays ALL and flat stays true.
     */
    public FeatureIcon (int size, boolean framed)
    {
        this.size = size;
        this.framed = framed;
    }   
    
    /**
     * framed stays false and flat stays true.
     */
    public FeatureIcon (int size, int type)
    {
        this.size = size;
        this.type = type;
    }
    
    public FeatureIcon (int size, int type, boolean flat)
    {
        this.size = size;
        this.type = type;
        this.flat = flat;
    }

    /**
     * Returns a string which can be used for caching this object's image.
     */
    @Override
    public String cacheKey () 
    {
        // Stays empty for a type outside the known codes, so the key is then just the base key
        // plus any Tree suffix.
        String v = "";
        switch (type)
        {
            case ALL:
                v = "All";
                break;
            case TEXT:
                v = "Text";
                break;
            case IMAGE:
                v = "Image";
                break;
            case PATH:
                v = "Path";
                break;
            case SHADE:
                v = "Shade";
                break;
            case TEXT_AND_IMG:
                v = "TextAndImg";
                break;
            case CURSOR_ONLY:
                v = "CursorOnly";
                break;
        }
        
        // Example: type IMAGE with flat false gives the base key followed by ImageTree.
        return super.cacheKey () + v + (flat ? "" : "Tree");
    }

    /* (non-Javadoc)
     * @see com.solvalio.rb.icons.BaseIcon#resized(int)
     */
    @Override
    public BaseIcon resized (int aSz)
    {
        // The cast throws ClassCastException if the base class returns an icon of another class.
        // Whatever framed the source had, the resized copy draws a background and frame.
        FeatureIcon ret = (FeatureIcon)super.resized (aSz);
        ret.framed = true;
        return ret;
    }
    
    /**
     * @see com.solvalio.rb.icons.BaseIcon#paint(java.awt.Graphics2D, boolean)
     */
    @Override
    protected void paint (Graphics2D g, boolean enabled)
    {
        // Holds the transforms to return to. The first entry is the caller's transform and is
        // popped last, so every later push needs a matching pop before the end of paint.
        LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform> ();
        tStack.push (g.getTransform ());

        // Apply a 0.1 scale since the shapes are modeled in the range [0-10000]
        g.transform (new AffineTransform (0.1f, 0, 0, 0.1f, 0, 0));
        // Antialiasing starts off while the axis-aligned rectangles are filled and is turned on
        // before curved shapes. After the 0.1 scale, a 320-unit frame edge is 32 units wide in the
        // caller's space.
        g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        GeneralPath gp;
        // Draw background and frame
        if (framed)
        {
            // In monochrome mode the background fill is skipped and only the frame ring is
            // painted.
            if (!isMonochrome ())
            {
                gp = new GeneralPath ();
                gp.moveTo (640, 0);
                gp.lineTo (9920, 0);
                gp.lineTo (9920, 9920);
                gp.lineTo (640, 9920);
                gp.closePath ();
    
                g.setPaint (enabled ? defaultBackground () : disabledColor);
                g.fill (gp);
            }

            // The outer and inner squares wind in opposite directions, so the default nonzero fill
            // leaves the inside open. The result is a ring 320 units wide, for example from x 640
            // to 960 on the left side.
            gp = new GeneralPath ();
            gp.moveTo (640, 0);
            gp.lineTo (9920, 0);
            gp.lineTo (9920, 9920);
            gp.lineTo (640, 9920);
            gp.closePath ();

            gp.moveTo (9600, 320);
            gp.lineTo (960, 320);
            gp.lineTo (960, 9600);
            gp.lineTo (9600, 9600);
            gp.closePath ();

            g.setPaint (enabled ? grayColor : disabledColor);
            g.fill (gp);
        }
        
        // Draw the feature
        if (type == ALL)
        {
            // Bar outline
            gp = new GeneralPath ();
            // Same ring method as the frame: the bar outline is 320 units thick around an inner
            // bar from 1600 to 8960.
            gp.moveTo (1280, 3200);
            gp.lineTo (1280, 4480);
            gp.lineTo (9280, 4480);
            gp.lineTo (9280, 3200);
            gp.closePath ();


            gp.moveTo (1600, 3520);
            gp.lineTo (8960, 3520);
            gp.lineTo (8960, 4160);
            gp.lineTo (1600, 4160);
            gp.closePath ();

            // The three bar paints differ only when enabled and not monochrome. Monochrome uses
            // dimColor, color and grayColor in turn, and a disabled icon paints every part with
            // disabledColor.
            g.setPaint (enabled ? (isMonochrome () ? dimColor () : new Color (0x4C81B6)) : disabledColor);
            g.fill (gp);

            // Bar segments
            gp = new GeneralPath ();
            // The inner bar is split into five slices: 1600-4160, 4160-6933.33, 6933.33-7360,
            // 7360-8533.33 and 8533.33-8960. This path takes the first, third and fifth slices and
            // the next path takes the other two, so together they fill the bar with no gap.
            gp.moveTo (1600, 3520);
            gp.lineTo (4160, 3520);
            gp.lineTo (4160, 4160);
            gp.lineTo (1600, 4160);
            gp.closePath ();
            gp.moveTo (6933.3335f, 3520);
            gp.lineTo (7360, 3520);
            gp.lineTo (7360, 4160);
            gp.lineTo (6933.3335f, 4160);
            gp.closePath ();
            gp.moveTo (8533.334f, 3520);
            gp.lineTo (8960, 3520);
            gp.lineTo (8960, 4160);
            gp.lineTo (8533.334f, 4160);
            gp.closePath ();

            g.setPaint (enabled ? (isMonochrome () ? color : new Color (0x62B5F6)) : disabledColor);
            g.fill (gp);

            // Remaining bar segments
            gp = new GeneralPath ();
            gp.moveTo (4160, 3520);
            gp.lineTo (6933.333f, 3520);
            gp.lineTo (6933.333f, 4160);
            gp.lineTo (4160, 4160);
            gp.closePath ();
            gp.moveTo (7360, 3520);
            gp.lineTo (8533.333f, 3520);
            gp.lineTo (8533.333f, 4160);
            gp.lineTo (7360, 4160);
            gp.closePath ();

            g.setPaint (enabled ? (isMonochrome () ? grayColor : new Color (0x2F83C4)) : disabledColor);
            g.fill (gp);
            
            // Text lines
            gp = new GeneralPath ();
            // Six strips, each 640 units high (8640 to 9280 for the lowest), with different
            // offsets and widths. They share one path so a single fill paints them all.
            gp.moveTo (1493.3335f, 8640);
            gp.lineTo (2986.667f, 8640);
            gp.lineTo (2986.667f, 9280);
            gp.lineTo (1493.3336f, 9280);
            gp.closePath ();
            
            gp.moveTo (2560f, 7360);
            gp.lineTo (4266.667f, 7360);
            gp.lineTo (4266.667f, 8000);
            gp.lineTo (2560.0002f, 8000);
            gp.closePath ();

            gp.moveTo (3840f, 6080);
            gp.lineTo (5333.333f, 6080);
            gp.lineTo (5333.333f, 6720);
            gp.lineTo (3839.9998f, 6720);
            gp.closePath ();
            
            gp.moveTo (2560f, 4800);
            gp.lineTo (4266.667f, 4800);
            gp.lineTo (4266.667f, 5440);
            gp.lineTo (2560f, 5440);
            gp.closePath ();
            
            gp.moveTo (2560f, 2240);
            gp.lineTo (4266.667f, 2240);
            gp.lineTo (4266.667f, 2880);
            gp.lineTo (2560f, 2880);
            gp.closePath ();
            
            gp.moveTo (1600f, 960);
            gp.lineTo (7253.333f, 960);
            gp.lineTo (7253.333f, 1600);
            gp.lineTo (1600f, 1600);
            gp.closePath ();
            
            g.setPaint (enabled ? grayColor : disabledColor);
            g.fill (gp);
        }
        else if (type == TEXT_AND_IMG)
        {
            // Background
            if (flat)
            {
                // The flat layout repeats the background and frame of the framed branch whatever
                // framed says, and starts the text path with two upper lines. The non-flat layout
                // shrinks the content and starts with one line instead.
                if (!isMonochrome ())
                {
                    gp = new GeneralPath ();
                    gp.moveTo (640, 0);
                    gp.lineTo (9920, 0);
                    gp.lineTo (9920, 9920);
                    gp.lineTo (640, 9920);
                    gp.closePath ();
        
                    g.setPaint (enabled ? defaultBackground () : disabledColor);
                    g.fill (gp);
                }
    
                gp = new GeneralPath ();
                gp.moveTo (640, 0);
                gp.lineTo (9920, 0);
                gp.lineTo (9920, 9920);
                gp.lineTo (640, 9920);
                gp.closePath ();
    
                gp.moveTo (9600, 320);
                gp.lineTo (960, 320);
                gp.lineTo (960, 9600);
                gp.lineTo (9600, 9600);
                gp.closePath ();
    
                g.setPaint (enabled ? grayColor : disabledColor);
                g.fill (gp);
                
                // Lines of text
                gp = new GeneralPath ();
                // This path is not filled yet. The lines added after the branch join it, and the
                // fill below uses the grayColor or disabledColor set just above.
                gp.moveTo (5760, 1280);
                gp.lineTo (8960, 1280);
                gp.lineTo (8960, 1920);
                gp.lineTo (5760, 1920);
                gp.closePath ();
                
                gp.moveTo (5760, 2560);
                gp.lineTo (8960, 2560);
                gp.lineTo (8960, 3200);
                gp.lineTo (5760, 3200);
                gp.closePath ();
            }
            else
            {
                // Saves the 0.1-scaled transform; the matching pop is in the non-flat branch after
                // the image. With scale 0.90625 and offset 800, grid point 5760,2880 lands at
                // 6020,3410, and 9920 maps to 9790.
                tStack.push (g.getTransform ());
                g.transform (new AffineTransform (0.90625, 0, 0, 0.90625, 800, 800));
                
                // Lines of text
                g.setPaint (enabled ? grayColor : disabledColor);
                gp = new GeneralPath ();
                gp.moveTo (5760, 2880);
                gp.lineTo (8960, 2880);
                gp.lineTo (8960, 3520);
                gp.lineTo (5760, 3520);
                gp.closePath ();
            }

            // These text lines are appended to whichever path the branch started, so one fill
            // paints them all with the paint that branch chose.
            gp.moveTo (5760, 3840);
            gp.lineTo (8960, 3840);
            gp.lineTo (8960, 4480);
            gp.lineTo (5760, 4480);
            gp.closePath ();
            
            gp.moveTo (1600, 5120);
            gp.lineTo (8960, 5120);
            gp.lineTo (8960, 5760);
            gp.lineTo (1600, 5760);
            gp.closePath ();
            
            gp.moveTo (1600, 6400);
            gp.lineTo (3840, 6400);
            gp.lineTo (3840, 7040);
            gp.lineTo (1600, 7040);
            gp.closePath ();
            
            gp.moveTo (1600f, 7680f);
            gp.lineTo (3840f, 7680);
            gp.lineTo (3840f, 8320);
            gp.lineTo (1600f, 8320);
            gp.closePath ();
            
            g.fill (gp);
            
            // Antialiasing is switched on here and not switched off again, so the glyph, the image
            // and the later cursor or page all use it.
            g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            // T glyph
            tStack.push (g.getTransform ());
            // Halves the tShape glyph and shifts it, so a glyph point x,y is drawn at x/2+640,
            // y/2+160 in the current grid.
            g.transform (new AffineTransform (0.5, 0, 0, 0.5, 640, 160));
            gp = tShape ();
            g.setPaint (enabled ? color : disabledColor);
            g.fill (gp);
            g.setTransform (tStack.pop ());
            
            // Image
            tStack.push (g.getTransform ());
            // The two pushes save the state before and after the 0.65 scale. The inner translate
            // applies first, so an image point p lands at 0.65 times (p + 3840,7360) plus
            // 640,-320. Example: corner 1600,2240 maps to 4176,5920 and 8640,8000 maps to
            // 8752,9664, which places the picture in the lower right.
            g.transform (new AffineTransform (0.65, 0, 0, 0.65, 640, -320));
            tStack.push (g.getTransform ());
            g.transform (new AffineTransform (1f, 0, 0, 1f, 3840f, 7360f));
            gp = new GeneralPath ();
            gp.moveTo (5048, 6149);
            gp.curveTo (3676, 5601, 3179, 4764, 1600, 6080);
            gp.lineTo (1600, 6697);
            gp.lineTo (1715, 6741);
            gp.curveTo (3009, 7239, 4015, 6983, 5048, 6149);
            gp.closePath ();
            g.setPaint (enabled ? (isMonochrome () ? dimColor () : new Color (0x6EC7AA)) : disabledColor);
            g.fill (gp);
            gp = new GeneralPath ();
            gp.moveTo (1600, 7040);
            gp.curveTo (5760, 8640, 6720, 2560, 8640, 5440);
            gp.lineTo (8640, 8000);
            gp.lineTo (1600, 8000);
            gp.lineTo (1600, 7040);
            gp.closePath ();
            g.fill (gp);
            gp = new GeneralPath ();
            gp.moveTo (1600, 2240);
            gp.lineTo (8640, 2240);
            gp.lineTo (8640, 4908);
            gp.curveTo (8362, 4585, 8007, 4324, 7563, 4334);
            gp.curveTo (7082, 4345, 6659, 4675, 6317, 4981);
            gp.curveTo (5979, 5284, 5665, 5610, 5327, 5912);
            gp.curveTo (5083, 5824, 4845, 5716, 4599, 5592);
            gp.curveTo (4206, 5393, 3797, 5154, 3358, 5081);
            gp.curveTo (2693, 4972, 2109, 5279, 1600, 5670);
            gp.lineTo (1600, 2240);
            gp.closePath ();
            // The circle runs opposite to the rectangle, so it is cut out of this fill as a hole.
            // The IMAGE branch paints the same circle as a separate shape instead.
            gp.moveTo (4480, 2560);
            gp.curveTo (3773, 2560, 3200, 3133, 3200, 3840);
            gp.curveTo (3200, 4547, 3773, 5120, 4480, 5120);
            gp.curveTo (5187, 5120, 5760, 4547, 5760, 3840);
            gp.curveTo (5760, 3133, 5187, 2560, 4480, 2560);
            gp.closePath ();
            g.setPaint (enabled ? (isMonochrome () ? color : new Color (0x2584E5)) : disabledColor);
            g.fill (gp);

            // Restore transforms
            g.setTransform (tStack.pop ());            
            // The previous pop restores the transform saved after the 0.65 scale. This one
            // restores the transform from before the image: the 0.1 scale when flat, or the
            // 0.90625 shrink when not flat.
            g.setTransform (tStack.pop ());

            // Cursor fill
            if (flat)
            {
                // Covers the area under the pointer with the background, so the gray outline drawn
                // after the type branches sits on plain background rather than on the picture.
                gp = new GeneralPath ();
                gp.moveTo (9600, 7040);
                gp.lineTo (8098, 7140);
                gp.lineTo (8860, 8860.274f);
                gp.lineTo (7900, 9293.8955f);
                gp.lineTo (7100, 7520);
                gp.lineTo (5760, 8520);
                gp.lineTo (5760, 3586.6665f);
                gp.lineTo (9600, 6878.909f);
                gp.lineTo (9600, 320);
                gp.closePath ();
                
                g.setPaint (enabled ? defaultBackground () : disabledColor);
                g.fill (gp);
            }
            else
            {
                // Pops the transform saved before the 0.90625 shrink, so the page outline is drawn
                // on the plain 0.1 grid around the shrunken content.
                g.setTransform (tStack.pop ());

                // Page
                gp = new GeneralPath ();
                // Draws a page with a folded top-right corner. The outer and inner edges wind
                // opposite ways, giving a border 640 units thick (1280 to 1920). The fold starts
                // at 6100+410 = 6510, and the right edge is 6100+2860 = 8960. The page is painted
                // grayColor whether enabled or not.
                gp.moveTo (1280, 640);
                gp.lineTo (6100 + 410, 640);
                gp.curveTo (6100 + 762, 640, 6100 + 1066, 766, 6100 + 1315, 1015);
                gp.lineTo (6100 + 2485, 2185);
                gp.curveTo (6100 + 2734, 2434, 6100 + 2860, 2738, 6100 + 2860, 3090);
                gp.lineTo (6100 + 2860, 9600);
                gp.lineTo (1280, 9600);
                gp.lineTo (1280, 640);
                gp.closePath ();
                gp.moveTo (1920, 1280);
                gp.lineTo (1920, 8960);
                gp.lineTo (8320, 8960);
                gp.lineTo (8320, 3520);
                gp.curveTo (8320, 3344, 8176, 3200, 8000, 3200);
                gp.lineTo (6400, 3200);
                gp.lineTo (6400, 1600);
                gp.curveTo (6400, 1424, 6256, 1280, 6080, 1280);
                gp.lineTo (1920, 1280);
                gp.closePath ();
                
                // This triangle winds against the outer edge and lies in the solid corner area, so
                // it is cut out of the fill.
                gp.moveTo (7040, 1600);
                gp.lineTo (7040, 2560);
                gp.lineTo (8000, 2560);
                gp.lineTo (7040, 1600);
                gp.closePath ();

                g.setPaint (grayColor);
                g.fill (gp);
            }
        }
        else
        {
            // Every remaining type, including CURSOR_ONLY and unknown codes, draws with
            // antialiasing on.
            g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            if (type == TEXT)
            {            
                // The glyph is drawn at full grid scale here, without the halving used by
                // TEXT_AND_IMG.
                gp = tShape ();
                g.setPaint (enabled ? color : disabledColor);
                g.fill (gp);
            }
    
            else if (type == IMAGE)
            {
                // Mountain
                gp = new GeneralPath ();
                // Uses the same mountain shapes as TEXT_AND_IMG, drawn without its 0.65 scale and
                // offset.
                gp.moveTo (5048, 6149);
                gp.curveTo (3676, 5601, 3179, 4764, 1600, 6080);
                gp.lineTo (1600, 6697);
                gp.lineTo (1715, 6741);
                gp.curveTo (3009, 7239, 4015, 6983, 5048, 6149);
                gp.closePath ();
                g.setPaint (enabled ? (isMonochrome () ? dimColor () : new Color (0x6EC7AA)) : disabledColor);
                g.fill (gp);
                
                gp = new GeneralPath ();
                gp.moveTo (1600, 7040);
                gp.curveTo (5760, 8640, 6720, 2560, 8640, 5440);
                gp.lineTo (8640, 8000);
                gp.lineTo (1600, 8000);
                gp.lineTo (1600, 7040);
                gp.closePath ();
                g.fill (gp);
                
                gp = new GeneralPath ();
                gp.moveTo (1600, 2240);
                gp.lineTo (8640, 2240);
                gp.lineTo (8640, 4908);
                gp.curveTo (8362, 4585, 8007, 4324, 7563, 4334);
                gp.curveTo (7082, 4345, 6659, 4675, 6317, 4981);
                gp.curveTo (5979, 5284, 5665, 5610, 5327, 5912);
                gp.curveTo (5083, 5824, 4845, 5716, 4599, 5592);
                gp.curveTo (4206, 5393, 3797, 5154, 3358, 5081);
                gp.curveTo (2693, 4972, 2109, 5279, 1600, 5670);
                gp.lineTo (1600, 2240);
                gp.closePath ();
                g.setPaint (enabled ? (isMonochrome () ? color : new Color (0x2584E5)) : disabledColor);
                g.fill (gp);
                
                gp = new GeneralPath ();
                gp.moveTo (4480, 2560);
                gp.curveTo (3773, 2560, 3200, 3133, 3200, 3840);
                gp.curveTo (3200, 4547, 3773, 5120, 4480, 5120);
                gp.curveTo (5187, 5120, 5760, 4547, 5760, 3840);
                gp.curveTo (5760, 3133, 5187, 2560, 4480, 2560);
                gp.closePath ();
                // The circle takes a background tone. When monochrome it uses the background of g,
                // or white when colorsMatch reports that background as black. Otherwise it uses
                // defaultBackground, and a disabled icon uses disabledColor.
                g.setPaint (enabled ? (isMonochrome () ? StringUtil.colorsMatch (g.getBackground (), Color.BLACK) ? Color.WHITE : g.getBackground () : defaultBackground ()) : disabledColor);
                g.fill (gp);
            }

            else if (type == PATH)
            {
                // A diagonal band runs between two hollow square handles. The paint for all three
                // fills is chosen from lastEnabled.
                gp = new GeneralPath ();
                gp.moveTo (2306, 6720);
                gp.curveTo (2732, 5139, 3904, 4971, 5075, 4804);
                gp.curveTo (5981, 4674, 6886, 4545, 7260, 3520);
                gp.lineTo (7934, 3520);
                gp.curveTo (7508, 5101, 6336, 5269, 5165, 5436);
                gp.curveTo (4259, 5566, 3354, 5695, 2980, 6720);
                gp.lineTo (2306, 6720);
                gp.closePath ();
                
                g.setPaint (lastEnabled ? color : disabledColor);
                g.fill (gp);
                
                gp = new GeneralPath ();
                // Each handle is a 1280-unit square with a 640-unit hole, made by an inner square
                // wound the opposite way.
                gp.moveTo (1920, 7040);
                gp.lineTo (3200, 7040);
                gp.lineTo (3200, 8320);
                gp.lineTo (1920, 8320);
                gp.lineTo (1920, 7040);
                gp.closePath ();
                gp.moveTo (2240, 7360);
                gp.lineTo (2240, 8000);
                gp.lineTo (2880, 8000);
                gp.lineTo (2880, 7360);
                gp.lineTo (2240, 7360);
                gp.closePath ();
                g.fill (gp);
                
                gp = new GeneralPath ();
                gp.moveTo (7040, 1920);
                gp.lineTo (8320, 1920);
                gp.lineTo (8320, 3200);
                gp.lineTo (7040, 3200);
                gp.lineTo (7040, 1920);
                gp.closePath ();
                gp.moveTo (7360, 2240);
                gp.lineTo (7360, 2880);
                gp.lineTo (8000, 2880);
                gp.lineTo (8000, 2240);
                gp.lineTo (7360, 2240);
                gp.closePath ();
                g.fill (gp);
            }
            else if (type == SHADE)
            {
                // Bottom triangle
                gp = new GeneralPath ();
                // The three stacked shapes shift shade step by step going up. In monochrome with a
                // dark theme each step calls brighter once more; otherwise each step calls darker
                // once more.
                gp.moveTo (8853, 7680);
                gp.lineTo (9600, 8960);
                gp.lineTo (640, 8960);
                gp.lineTo (1387, 7680);
                gp.closePath ();
                
                g.setPaint (enabled ? color : disabledColor);
                g.fill (gp);
                
                // Middle triangle
                gp = new GeneralPath ();
                gp.moveTo (7360, 5120);
                gp.lineTo (8667, 7360);
                gp.lineTo (1573, 7360);
                gp.lineTo (2880, 5120);
                gp.closePath ();
                
                g.setPaint (enabled ? (isMonochrome () && !ThemeSettings.isLightTheme () ? color.brighter () : color.darker ()) : disabledColor);
                g.fill (gp);
                
                // Small triangle
                gp = new GeneralPath ();
                gp.moveTo (5120, 1280);
                gp.lineTo (7173, 4800);
                gp.lineTo (3067, 4800);
                gp.closePath ();
                
                g.setPaint (enabled ? (isMonochrome () && !ThemeSettings.isLightTheme () ? color.brighter ().brighter () : color.darker ().darker ()) : disabledColor);
                g.fill (gp);
            }
            
            if (type == CURSOR_ONLY)
            {
                // Saved so the 1.5 scale can be undone after the pointer. A point p maps to 1.5p
                // minus 5760,4480, so the pointer tip at 5760,3586.67 moves to 2880,900 and the
                // pointer grows toward the middle. When flat is false, nothing is drawn between
                // this push and its pop.
                tStack.push (g.getTransform ());
                g.transform (new AffineTransform (1.5, 0, 0, 1.5, -5760, -4480));
            }
            
            // Cursor
            if (flat)
            {
                // Covers the area under the pointer with the background before its outline is
                // drawn below.
                gp = new GeneralPath ();
                gp.moveTo (9600, 7040);
                gp.lineTo (8098, 7140);
                gp.lineTo (8860, 8860.274f);
                gp.lineTo (7900, 9293.8955f);
                gp.lineTo (7100, 7520);
                gp.lineTo (5760, 8520);
                gp.lineTo (5760, 3586.6665f);
                gp.lineTo (9600, 6878.909f);
                gp.lineTo (9600, 320);
                gp.closePath ();
                
                g.setPaint (enabled ? (defaultBackground ()) : disabledColor);
                g.fill (gp);
            }
        }
        
        
        if (flat)
        {
            // Runs for every type when flat. For CURSOR_ONLY the 1.5 scale pushed earlier still
            // applies.
            g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Cursor
            gp = new GeneralPath ();
            gp.moveTo (9600, 7040);
            gp.lineTo (8098, 7140);
            gp.lineTo (8860, 8860.274f);
            gp.lineTo (7900, 9293.8955f);
            gp.lineTo (7100, 7520);
            gp.lineTo (5760, 8520);
            gp.lineTo (5760, 3586.6665f);
            gp.lineTo (9600, 6878.909f);
            gp.lineTo (9600, 320);
            gp.closePath ();
            
            // The inner subpath winds opposite to the outer one, so the fill leaves only a gray
            // outline around the pointer's interior.
            gp.moveTo (8340, 8739.814f);
            gp.lineTo (7540, 6927.2803f);
            gp.lineTo (9026.667f, 6846.6665f);
            gp.lineTo (6086.667f, 4200.0227f);
            gp.lineTo (6126.667f, 7899.461f);
            gp.lineTo (7180.968f, 7012.4185f);
            gp.lineTo (8106.4307f, 8960);
            gp.closePath ();
            
            g.setPaint (enabled ? (grayColor) : disabledColor);
            g.fill (gp);
        }

        // If this is the cursor-only icon, restore the transform
        if (type == CURSOR_ONLY)
            g.setTransform (tStack.pop ());
        else if (PlatformUtils.isPdfStudio () && LicenseValidator.getLicenseFlags () == 0)
            drawBadge (g, tStack);
        
        // Restores the caller's transform, saved first. The CURSOR_ONLY path pops its 1.5 scale
        // before this line. For other types, drawBadge is handed the stack, and only when
        // isPdfStudio is true and getLicenseFlags returns 0.
        g.setTransform (tStack.pop ());
    }
}

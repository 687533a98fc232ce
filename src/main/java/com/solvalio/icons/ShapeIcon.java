/*
 * Paints a three-part outline shape and a separate blob at its right, where the blob takes a
 * colour picked at paint time. paintIcon takes that colour from a ColorButton host, or
 * defaultColor otherwise, and stores it in accentColor. It re-renders a cached ARGB image only
 * when the colour or the enabled state changes, renders at display scale and scales the image back
 * down when drawing. paint fills the blob with accentColor and the outline with the inherited
 * color, in a design space whose largest coordinates stay just inside the icon.
 */
package com.solvalio.icons;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.editing.ColorButton;
import com.solvalio.rb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

public class ShapeIcon extends BaseIcon {
	/**
	 * The colour the shape is drawn in: the colour of the hosting ColorButton, else the theme colour.
	 */
	private Color accentColor;


	/**
	 * Only the size is set; accentColor stays null until paintIcon renders.
	 */
	public ShapeIcon(int size) {
		super();
		
		this.size = size;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled and, since it is not a ColorButton, gets
		// defaultColor.
		boolean enabled = (null == c)? true: c.isEnabled();
		
		// This local hides the inherited color field for the rest of the method.
		Color color = defaultColor;
		if(c instanceof ColorButton) {
			color = ((ColorButton)c).getColor();
		}
				

		// Colours are compared with !=, that is by identity: a new Color object with the same RGB
		// still triggers a re-render, while the same object again reuses the cache.
		if (cachedImage == null || lastEnabled != enabled || color != this.accentColor) {
			// Stored before paint runs, because paint reads accentColor to fill the blob.
			this.accentColor = color;
			
			// Sized in device pixels and truncated by the int cast; at scale factor 1.5, an icon
			// width of 24 gives 36 pixels.
			cachedImage = new BufferedImage((int) (PlatformUtils.getScaleFactor() * getIconWidth()),
					(int) (PlatformUtils.getScaleFactor() * getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			
			// Together with paint's 0.1 factor, size 24 at factor 1 maps the blob's rightmost x of
			// about 10115 to 10115*0.1*24/1024, roughly 23.7 pixels, just inside a 24-pixel image.
			double scale = (PlatformUtils.getScaleFactor() * size) / 1024F;
			Graphics2D g2 = cachedImage.createGraphics();
			
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2.scale(scale, scale);
			paint(g2, enabled);
			
			g2.dispose();
		}

		// Updated after rendering, so the next call can spot a change in the enabled state.
		lastEnabled = enabled;

		// the cached image is rendered at display scale, so scale it back down when drawing
		if (PlatformUtils.getScaleFactor() > 1) {
			Graphics2D g2 = (Graphics2D) g;
			AffineTransform tx = AffineTransform.getTranslateInstance(x, y);
			// After the origin moves to (x, y), a factor of 2 halves the image back to its logical
			// size.
			tx.scale(1/PlatformUtils.getScaleFactor(), 1/PlatformUtils.getScaleFactor());
			g2.drawImage(cachedImage, tx, null);
		} else {
			// For factors of 1 or less, the cached image is drawn as is.
			g.drawImage(cachedImage, x, y, null);
		}
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		// Keeps the transform in force on entry, so the 0.1 scale applied below can be undone at
		// the end.
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2.getTransform());
		g2.transform(new AffineTransform(0.09999999403953552f, 0.0f, 0.0f, 0.09999999403953552f, 0.0f, 0.0f));
		// A closed blob of cubic curves lying between about x 7124 and 10115 and y 3200 and 8804.
		GeneralPath path0 = new GeneralPath();
		path0.moveTo(8954.073f, 8021.194f);
		path0.curveTo(8904.9f, 7755.914f, 8903.813f, 7483.94f, 8880.0f, 7215.194f);
		path0.curveTo(8859.234f, 6980.8457f, 8853.522f, 6744.816f, 8820.0f, 6511.95f);
		path0.curveTo(8793.073f, 6324.8984f, 8769.372f, 6134.7617f, 8706.903f, 5956.4053f);
		path0.curveTo(8650.52f, 5795.421f, 8473.807f, 5500.86f, 8473.807f, 5500.86f);
		path0.lineTo(8942.567f, 5032.099f);
		path0.curveTo(8343.211f, 4421.4f, 7723.8545f, 3810.7f, 7124.498f, 3200.0002f);
		path0.curveTo(7124.498f, 3200.0002f, 7330.4f, 3191.6672f, 7432.8433f, 3200.0002f);
		path0.curveTo(7787.126f, 3228.818f, 8156.3237f, 3237.4375f, 8485.183f, 3372.338f);
		path0.curveTo(8859.239f, 3525.7788f, 9209.048f, 3768.835f, 9475.002f, 4073.352f);
		path0.curveTo(9714.617f, 4347.7104f, 9873.443f, 4693.9526f, 9980.827f, 5042.0283f);
		path0.curveTo(10079.246f, 5361.0454f, 10078.947f, 5703.403f, 10097.992f, 6036.713f);
		path0.curveTo(10115.385f, 6341.113f, 10110.913f, 6646.908f, 10095.158f, 6951.3975f);
		path0.curveTo(10080.673f, 7231.3467f, 10051.046f, 7510.7007f, 10010.957f, 7788.143f);
		path0.curveTo(9980.677f, 7997.7007f, 9966.119f, 8213.581f, 9893.046f, 8412.306f);
		path0.curveTo(9859.821f, 8502.661f, 9818.659f, 8595.705f, 9750.037f, 8663.226f);
		path0.curveTo(9680.576f, 8731.572f, 9591.096f, 8808.113f, 9493.74f, 8803.855f);
		path0.curveTo(9336.311f, 8796.971f, 9193.338f, 8668.627f, 9100.727f, 8541.134f);
		path0.curveTo(8994.894f, 8395.44f, 8986.892f, 8198.253f, 8954.071f, 8021.1934f);
		path0.closePath();
		// Uses accentColor rather than color, so only this part follows the ColorButton's colour;
		// a disabled icon uses disabledColor instead.
		g2.setPaint(enabled ? accentColor : disabledColor);
		g2.fill(path0);
		// The outline is an outer contour plus two more subpaths starting at (8360, 4996) and
		// (3140, 1335); all three are filled in one call under the default non-zero winding rule.
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(648.4744f, 6122.7773f);
		path1.curveTo(563.4077f, 6018.86f, 468.17465f, 5893.1035f, 399.37643f, 5765.15f);
		path1.curveTo(337.89368f, 5650.8022f, 273.32037f, 5531.804f, 255.52972f, 5403.1997f);
		path1.curveTo(238.25453f, 5278.322f, 253.3152f, 5146.1494f, 294.54865f, 5027.0156f);
		path1.curveTo(331.37363f, 4920.619f, 345.93408f, 4882.0166f, 474.84033f, 4741.3916f);
		path1.lineTo(1663.2225f, 3533.589f);
		path1.curveTo(1663.2225f, 3533.589f, 1377.4175f, 3296.3809f, 1272.9178f, 3145.6113f);
		path1.curveTo(1157.3352f, 2978.8516f, 1050.0377f, 2791.7964f, 1022.61316f, 2590.7588f);
		path1.curveTo(997.1105f, 2403.8103f, 1036.2251f, 2205.5164f, 1108.6711f, 2031.2988f);
		path1.curveTo(1176.2766f, 1868.7219f, 1290.9025f, 1723.4958f, 1422.2291f, 1606.2139f);
		path1.curveTo(1645.7808f, 1406.5701f, 1925.3069f, 1274.1279f, 2201.3438f, 1157.3517f);
		path1.curveTo(2597.148f, 989.9082f, 3022.5156f, 900.6832f, 3441.2253f, 803.8302f);
		path1.curveTo(3809.7354f, 718.589f, 4558.2427f, 604.17096f, 4558.2427f, 604.17096f);
		path1.lineTo(9029.827f, 4970.4795f);
		path1.lineTo(4773.099f, 9093.334f);
		path1.curveTo(4717.74f, 9146.952f, 4591.894f, 9216.905f, 4488.446f, 9247.732f);
		path1.curveTo(4389.756f, 9277.141f, 4282.781f, 9285.527f, 4180.5537f, 9273.106f);
		path1.curveTo(4078.7073f, 9260.732f, 3980.5244f, 9221.039f, 3888.7856f, 9175.106f);
		path1.curveTo(3803.9314f, 9132.62f, 3715.9282f, 9064.871f, 3654.526f, 9013.335f);
		path1.curveTo(2575.3171f, 8107.5273f, 1540.9554f, 7213.0317f, 648.4744f, 6122.7773f);
		path1.closePath();
		path1.moveTo(8360.0f, 4996.4526f);
		path1.lineTo(4594.211f, 1283.7604f);
		path1.lineTo(2385.092f, 3472.8794f);
		path1.curveTo(2385.092f, 3472.8794f, 2685.3076f, 3596.869f, 2839.739f, 3646.5676f);
		path1.curveTo(3080.8132f, 3724.1494f, 3324.6394f, 3798.2769f, 3574.3862f, 3840.2563f);
		path1.curveTo(4082.9402f, 3925.7378f, 4699.948f, 3993.7786f, 5117.0693f, 3956.6072f);
		path1.curveTo(5233.6465f, 3915.8894f, 5235.7305f, 3819.456f, 5317.433f, 3789.9133f);
		path1.curveTo(5418.619f, 3753.3254f, 5539.5195f, 3752.0256f, 5640.226f, 3789.9133f);
		path1.curveTo(5714.5205f, 3817.8643f, 5778.456f, 3878.8188f, 5819.307f, 3946.8784f);
		path1.curveTo(5858.762f, 4012.6116f, 5872.2476f, 4094.1506f, 5871.754f, 4170.8145f);
		path1.curveTo(5871.272f, 4245.669f, 5857.067f, 4325.099f, 5817.735f, 4388.7896f);
		path1.curveTo(5776.8345f, 4455.0195f, 5713.25f, 4513.5674f, 5640.2256f, 4540.5244f);
		path1.curveTo(5545.5405f, 4575.478f, 5433.501f, 4571.475f, 5337.4326f, 4540.5244f);
		path1.curveTo(5242.0464f, 4509.7935f, 5192.2124f, 4373.487f, 5093.333f, 4365.0215f);
		path1.curveTo(4867.633f, 4385.5938f, 4030.1536f, 4322.381f, 3507.605f, 4231.1245f);
		path1.curveTo(3159.9468f, 4170.4106f, 2820.2385f, 4067.214f, 2484.853f, 3957.356f);
		path1.curveTo(2334.6504f, 3908.1558f, 2043.0397f, 3785.2092f, 2043.0397f, 3785.2092f);
		path1.curveTo(2043.0397f, 3785.2092f, 908.1217f, 4892.4463f, 868.0709f, 4941.2485f);
		path1.curveTo(773.07623f, 5057.0005f, 724.78455f, 5144.6323f, 713.66693f, 5263.104f);
		path1.curveTo(702.4926f, 5382.179f, 755.00226f, 5501.627f, 805.96326f, 5609.8247f);
		path1.curveTo(860.10095f, 5724.767f, 959.0011f, 5837.5757f, 1027.4911f, 5920.0005f);
		path1.curveTo(1922.5137f, 6997.1196f, 2822.3135f, 7772.997f, 3812.9194f, 8595.142f);
		path1.curveTo(3903.2148f, 8670.081f, 3988.2358f, 8762.1045f, 4099.3735f, 8799.757f);
		path1.curveTo(4195.7427f, 8832.406f, 4306.644f, 8837.875f, 4404.4556f, 8809.843f);
		path1.curveTo(4509.645f, 8779.695f, 4627.279f, 8680.717f, 4676.997f, 8626.855f);
		path1.closePath();
		path1.moveTo(3140.172f, 1334.7063f);
		path1.curveTo(2824.3164f, 1420.8873f, 2498.5444f, 1493.137f, 2207.8708f, 1643.8049f);
		path1.curveTo(1983.397f, 1760.1589f, 1739.5566f, 1885.1665f, 1597.7928f, 2094.5222f);
		path1.curveTo(1514.5452f, 2217.4617f, 1467.1145f, 2378.0461f, 1485.0366f, 2525.4338f);
		path1.curveTo(1504.6213f, 2686.4941f, 1615.1632f, 2827.176f, 1717.5117f, 2953.0679f);
		path1.curveTo(1798.0043f, 3052.0762f, 2009.4236f, 3200.7017f, 2009.4236f, 3200.7017f);
		path1.lineTo(4103.9688f, 1126.6667f);
		path1.curveTo(3963.2505f, 1147.0687f, 3457.246f, 1248.1927f, 3140.1719f, 1334.7063f);
		path1.closePath();
		// Here color is the inherited field, because paint has no local of that name; this fill
		// comes after path0, so it covers path0 wherever the two overlap.
		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(path1);
		// Restores the caller's transform, removing the 0.1 scale.
		g2.setTransform(transforms.pop());
	}
}

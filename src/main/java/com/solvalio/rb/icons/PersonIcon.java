/*
 * Paints a rectangular frame around a multi-part figure, both filled in the selected or disabled
 * color and mirrored left to right, then lets drawBadge add an overlay when the icon is decorated
 * and the platform and license checks pass. The transform stack keeps both the caller's transform
 * and the scaled but unmirrored one, so each stage can return to the one it needs. paint pushes
 * twice and pops twice, which brings the caller's transform back at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.util.LicenseValidator;

public class PersonIcon extends BaseIcon {

	/**
	 * Stays true unless the two-argument constructor turns it off; false skips the overlay.
	 */
	boolean decorated = true;
	public PersonIcon(int size) {
		this.size = size;
	}

	public PersonIcon(int size, boolean decorated) {
		this.size = size;
		this.decorated = decorated;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		// This first push holds the caller's transform, which the final pop restores.
		tStack.push(g2.getTransform());
		g2.transform(new AffineTransform(.1f, 0, 0, .1f, 0, 0));
		// This second push holds the 0.1-scaled but unmirrored transform, so the overlay is later
		// drawn without the mirror.
		tStack.push(g2.getTransform());
		// mirror horizontally
		g2.transform(new AffineTransform(-1, 0, 0, 1, 10240, 0));
		// Under the mirror, x becomes 10240 - x, so the frame's left edge at 640 lands at 9600 and
		// every shape flips within the same 0..10240 box.
		GeneralPath p = new GeneralPath();
		p.moveTo(640,1920);
		p.lineTo(9600,1920);
		p.lineTo(9600,8320);
		p.lineTo(640,8320);
		p.closePath();
		// The inner rectangle runs opposite to the outer one, so under the default non-zero
		// winding rule its area stays unfilled, leaving a frame 640 units thick (1280 - 640).
		p.moveTo(8960,2560);
		p.lineTo(1280,2560);
		p.lineTo(1280,7680);
		p.lineTo(8960,7680);
		p.closePath();
		g2.setPaint(selected? color : disabledColor);
		g2.fill(p);
		
		// Several subpaths go into one path and are filled together by a single call.
		p = new GeneralPath();
		p.moveTo(3190.922f, 7253.1304f);
		p.curveTo(3127.2085f, 7225.4243f, 3063.591f, 7169.293f, 3043.6484f, 7099.2783f);
		p.curveTo(3025.6738f, 7036.1724f, 3044.0935f, 6958.0737f, 3081.7437f, 6905.666f);
		p.curveTo(3105.772f, 6872.219f, 3187.5042f, 6848.171f, 3187.5042f, 6848.171f);
		p.curveTo(3158.1707f, 6730.8374f, 2730.472f, 6072.237f, 2422.7424f, 5758.6255f);
		p.curveTo(2100.0466f, 5429.762f, 1314.9618f, 4954.924f, 1314.9618f, 4954.924f);
		p.curveTo(1314.9618f, 4954.924f, 1755.144f, 4396.9863f, 1859.7648f, 4059.357f);
		p.curveTo(2055.0256f, 3429.2168f, 2134.8667f, 2880.6108f, 1976.4171f, 2072.9617f);
		p.lineTo(4567.277f, 2072.9617f);
		p.curveTo(4366.043f, 2908.6562f, 4544.506f, 3425.0146f, 4731.317f, 4059.357f);
		p.curveTo(4827.944f, 4387.467f, 5212.7886f, 4954.924f, 5212.7886f, 4954.924f);
		p.curveTo(5212.7886f, 4954.924f, 4471.134f, 5445.362f, 4160.042f, 5758.6255f);
		p.curveTo(3839.7693f, 6081.1343f, 3382.1875f, 6739.6665f, 3340.1821f, 6848.171f);
		p.curveTo(3340.1821f, 6848.171f, 3423.0981f, 6877.777f, 3447.3745f, 6913.043f);
		p.curveTo(3483.3389f, 6965.288f, 3503.3567f, 7041.0903f, 3485.4697f, 7102.9673f);
		p.curveTo(3465.4924f, 7172.0757f, 3401.3186f, 7226.156f, 3338.1958f, 7253.1313f);
		p.curveTo(3292.65f, 7272.595f, 3236.356f, 7272.8887f, 3190.9219f, 7253.1313f);
		p.closePath();
		p.moveTo(4560.523f, 4825.765f);
		p.curveTo(4224.49f, 4181.8384f, 4186.754f, 3858.8254f, 4098.6494f, 3348.434f);
		p.curveTo(4050.0225f, 3066.7356f, 4064.635f, 2490.0002f, 4064.635f, 2490.0002f);
		p.lineTo(2451.2402f, 2490.0002f);
		p.curveTo(2451.2402f, 2490.0002f, 2483.7874f, 3065.779f, 2441.7405f, 3348.434f);
		p.curveTo(2365.9602f, 3857.8606f, 2345.0193f, 4202.889f, 2008.9519f, 4825.765f);
		p.curveTo(2410.6025f, 5010.816f, 3111.7363f, 5808.1704f, 3206.3374f, 5921.6787f);
		p.lineTo(3206.3374f, 4960.672f);
		p.curveTo(3206.3374f, 4950.0815f, 3058.1804f, 4906.082f, 3019.8647f, 4840.4204f);
		p.curveTo(2959.3145f, 4736.655f, 2935.4607f, 4582.5186f, 2990.6877f, 4475.452f);
		p.curveTo(3044.0308f, 4372.039f, 3174.5225f, 4311.056f, 3285.5042f, 4311.056f);
		p.curveTo(3396.4858f, 4311.056f, 3525.701f, 4372.794f, 3580.3206f, 4475.452f);
		p.curveTo(3636.763f, 4581.536f, 3619.3828f, 4736.014f, 3560.235f, 4840.4204f);
		p.curveTo(3522.7363f, 4906.613f, 3373.7622f, 4946.1465f, 3373.7622f, 4960.672f);
		p.lineTo(3373.7622f, 5921.6787f);
		p.curveTo(3494.6687f, 5815.345f, 4147.9253f, 5022.179f, 4560.523f, 4825.765f);
		p.closePath();
		p.moveTo(5164.1016f, 6733.5693f);
		p.curveTo(4668.4355f, 6743.0996f, 3752.2878f, 7230.4595f, 3752.2878f, 7230.4595f);
		p.curveTo(3752.2878f, 7230.4595f, 4512.0664f, 6517.729f, 4986.97f, 6439.087f);
		p.curveTo(5657.8203f, 6327.997f, 6289.5654f, 6936.4263f, 6968.5044f, 6940.0293f);
		p.curveTo(7455.1973f, 6942.6123f, 8308.5f, 6449.263f, 8392.258f, 6596.0264f);
		p.curveTo(8507.68f, 6798.273f, 7607.683f, 7285.0693f, 7128.8887f, 7342.1997f);
		p.curveTo(6450.958f, 7423.0913f, 5846.181f, 6720.4536f, 5164.1016f, 6733.5684f);
		p.closePath();
		// The last subpath is a rounded horizontal bar from y 982 to 1749, below the figure.
		p.moveTo(2036.4171f, 1749.4896f);
		p.curveTo(1753.8263f, 1749.4896f, 1753.1122f, 982.22235f, 2036.4171f, 982.22235f);
		p.lineTo(4467.277f, 982.22235f);
		p.curveTo(4746.225f, 982.22235f, 4746.227f, 1749.4896f, 4467.277f, 1749.4896f);
		p.closePath();
		g2.setPaint(selected? color : disabledColor);
		g2.fill(p);

		// This pop drops back to the scaled, unmirrored transform. The && chain below
		// short-circuits, so an undecorated icon never queries platform or license state.
		g2.setTransform(tStack.pop());
		// optional overlay, depending on platform and license state
		if(decorated && PlatformUtils.isPdfStudio() && LicenseValidator.getLicenseFlags() == 0)
			drawBadge(g2, tStack);
		// Restores the caller's transform; this relies on the stack still holding it after
		// drawBadge returns.
		g2.setTransform(tStack.pop());
	}
}

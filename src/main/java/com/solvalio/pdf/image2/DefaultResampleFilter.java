package com.solvalio.pdf.image2;

/**
 * The kernel used when no other one is chosen: the Mitchell-Netravali cubic (B = C = 1/3), the
 * general-purpose compromise between blurring and ringing.
 */
public class DefaultResampleFilter extends MitchellFilter {
	/**
	 * Only the name differs; the kernel itself is inherited from MitchellFilter.
	 */
	@Override
	public String getName() {
		return "Default (Mitchell)";
	}
}

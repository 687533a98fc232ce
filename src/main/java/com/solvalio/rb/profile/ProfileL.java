/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 820
 * and descent -143.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileL extends FontDescriptor {
	private static ProfileL instance = new ProfileL();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileL () { this.ascent = 820; this.descent = -143; }
}

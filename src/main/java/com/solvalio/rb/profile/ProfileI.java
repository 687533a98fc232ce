/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 629
 * and descent -157.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileI extends FontDescriptor {
	private static ProfileI instance = new ProfileI();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileI () { this.ascent = 629; this.descent = -157; }
}

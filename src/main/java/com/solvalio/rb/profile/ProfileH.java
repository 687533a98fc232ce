/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 718
 * and descent -207.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileH extends FontDescriptor {
	private static ProfileH instance = new ProfileH();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileH () { this.ascent = 718; this.descent = -207; }
}

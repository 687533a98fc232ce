/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 718
 * and descent -207.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileM extends FontDescriptor {
	private static ProfileM instance = new ProfileM();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileM () { this.ascent = 718; this.descent = -207; }
}

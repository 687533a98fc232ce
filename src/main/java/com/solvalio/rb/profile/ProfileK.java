/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 1000
 * and descent -250.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileK extends FontDescriptor {
	private static ProfileK instance = new ProfileK();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileK () { this.ascent = 1000; this.descent = -250; }
}

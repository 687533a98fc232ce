/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 683
 * and descent -217.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileJ extends FontDescriptor {
	private static ProfileJ instance = new ProfileJ();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileJ () { this.ascent = 683; this.descent = -217; }
}

/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 629
 * and descent -157.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileE extends FontDescriptor {
	private static ProfileE instance = new ProfileE();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileE () { this.ascent = 629; this.descent = -157; }
}

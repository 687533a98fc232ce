/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 718
 * and descent -207.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileO extends FontDescriptor {
	private static ProfileO instance = new ProfileO();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileO () { this.ascent = 718; this.descent = -207; }
}

/*
 * Supplies one eagerly created, shared FontDescriptor whose private constructor sets ascent 718
 * and descent -207.
 */
package com.solvalio.rb.profile;

import com.solvalio.font3.FontDescriptor;

public class ProfileG extends FontDescriptor {
	private static ProfileG instance = new ProfileG();
	public static FontDescriptor getInstance () {  return instance; }
	private ProfileG () { this.ascent = 718; this.descent = -207; }
}

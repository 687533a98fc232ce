/*
 * Holds password candidates for IPassword and copies any array it is given; a null or empty array
 * leaves getPasswords returning null.
 */
package com.solvalio.pdf;

public class PDFPassword implements IPassword 
{
	private String [] passwords;

	public PDFPassword(String password) {
		passwords = new String[1];
		passwords[0] = password;
	}
	
	public PDFPassword(String [] password) {
		if (password == null || password.length <= 0) return;
		passwords = new String[password.length];
		System.arraycopy(password, 0, passwords, 0, password.length);
	}
	
	@Override
	public String[] getPasswords() {
		return passwords;
	}
}

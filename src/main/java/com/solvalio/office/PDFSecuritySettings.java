package com.solvalio.office;

/**
 * Encryption settings for a converted PDF: the open (user) password, the permissions (owner)
 * password, the permission bits and the encryption type, as handed to the document's encrypt.
 */
public class PDFSecuritySettings {

	private String openPassword;
	private String permissionsPassword;
	/**
	 * Passed on unchanged to the document's encrypt, which gives the bits their meaning.
	 */
	private int permissions;
	private int encryptType;

	/**
	 * All values are stored as given; neither the passwords nor the permission bits or encryption
	 * type are checked here.
	 */
	public PDFSecuritySettings(String openPassword, String permissionsPassword, int permissions, int encryptType) {
		this.openPassword = openPassword;
		this.permissionsPassword = permissionsPassword;
		this.permissions = permissions;
		this.encryptType = encryptType;
	}

	public String getOpenPassword() {
		return openPassword;
	}

	public void setOpenPassword(String openPassword) {
		this.openPassword = openPassword;
	}

	public String getPermissionsPassword() {
		return permissionsPassword;
	}

	public void setPermissionsPassword(String permissionsPassword) {
		this.permissionsPassword = permissionsPassword;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}
}

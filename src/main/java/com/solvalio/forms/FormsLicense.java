package com.solvalio.forms;

/**
 * Static entry point that forwards a license state to FormFields, whose setter is package-private
 * and so not reachable from other packages.
 */
public class FormsLicense {

	/**
	 * The value is stored as given; later FormFields instances compare it against
	 * LicenseValidator.sessionToken.
	 */
	public static void setLicenseState(int licenseState) {
		FormFields.setLicenseState(licenseState);
	}

}

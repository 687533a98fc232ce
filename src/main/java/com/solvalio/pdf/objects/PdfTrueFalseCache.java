package com.solvalio.pdf.objects;

import com.solvalio.ab.LicenseValidator;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdfTrueFalseCache {
	static {
		// Runs once, when the class is first initialised.
		loadLicense();
	}
	
	private static void loadLicense() {
		try {
			// The classpath resource is loaded first. A file named by the com.solvalio.license system
			// property is loaded after it.
			InputStream is = new Object().getClass().getResourceAsStream("/qlicense.xml");
			if (is != null){
				LicenseValidator.loadLicense(is);
			} 
			
			// load license from local file
			String localLicense = System.getProperty("com.solvalio.license");
			if (localLicense != null){
				File f = new File(localLicense);
				if (f.exists()){
					LicenseValidator.loadLicenseFile(localLicense);
				}
				else {
					// A missing file is only logged, and any Throwable below is swallowed, so
					// class initialisation never fails.
					Logger.getLogger("com.solvalio").log(Level.SEVERE,"Invalid license file path: " + localLicense);
				}
			}
		} catch (Throwable t){}
	}
}

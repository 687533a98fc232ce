/*
 * Gathers CMYK ICC output profiles from disk once, when the class is initialized, into a static
 * map keyed by each profile's description. The static block scans the platform's system color
 * folder, then the folder that /iccprofiles resolves to, then, in Mac App Store builds,
 * lib/iccprofiles under the application directory. A later profile with the same description
 * replaces an earlier one. Callers read the result through getProfiles or getDefaultProfile, and
 * each instance pairs a name with its loaded ICC_Profile.
 */
package com.solvalio.tb.i.cmyk;

import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an ICC color Profile, a reference name and the profile itself.
 */
public class IccColorProfile {
	/**
	 * Keyed by description, or by the file's base name when the description is empty; written only
	 * by loadProfiles during static initialization.
	 */
	static private Map<String, IccColorProfile> profiles;
	static {
		profiles = new HashMap<String, IccColorProfile>();
		loadProfiles(new File(getDefaultProfileDirectory()));
		
		// Also load profiles from the /iccprofiles folder, when it resolves
		String folderName = StringUtil.resolvePath("/iccprofiles");
		// resolvePath can yield null, and in that case this folder is skipped.
		if(folderName != null){
			File folderIccProfiles = new File(folderName);
			loadProfiles(folderIccProfiles);
		}
		
		if (PlatformUtils.isMacAppStore()) {
			String appDir = getApplicationDirectory();
			if (appDir != null) {
				loadProfiles(new File(appDir, "lib/iccprofiles"));
			}
		}
	}
	
	/**
	 * Climbs two levels above the code source location, so a jar at base/lib/app.jar gives base;
	 * returns null if either parent is missing or anything throws.
	 */
	private static String getApplicationDirectory() {
		try {
			File codeSource = new File (IccColorProfile.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (codeSource.getParentFile() == null || codeSource.getParentFile().getParentFile() == null) {
				return null;
			}
			
			return codeSource.getParentFile().getParentFile().getCanonicalPath();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	static private String getDefaultProfileDirectory() {
		if (PlatformUtils.isLinux()) {
			return "/usr/share/color/icc/colord";
		} else if (PlatformUtils.isMac()) {
			return "/Library/ColorSync/Profiles";
		} else if (PlatformUtils.isWindowsXP() ||
				   PlatformUtils.isWindowsVista() ||
				   PlatformUtils.isWindows7() ||
				   PlatformUtils.isWindows8() ||
				   PlatformUtils.isWindows10()) {
			// Windows versions not listed here fall through to the WINNT path, or to this one when that is missing.
			return "C:/WINDOWS/System32/spool/drivers/color";							
		} else {
			// Unlisted platforms use the WINNT folder only when it exists as a directory.
			if (!new File("C:/WINNT/System32/spool/drivers/color").isDirectory()) {
				return "C:/WINDOWS/System32/spool/drivers/color";
			}
			return "C:/WINNT/System32/spool/drivers/color";
		}
	}

	/**
	 * HashMap order, not load order, decides which profile is returned; with no profiles it logs a
	 * debug message and returns null.
	 */
	static public IccColorProfile getDefaultProfile() {
		Collection<IccColorProfile> profileValues = profiles.values();
		if (profileValues.isEmpty()) {
			LicenseValidator.debugPrint("No PDF/X Output Profiles found.");
			return null;
		}				 
		return profileValues.iterator().next();
	}

	static public Map<String, IccColorProfile> getProfiles() {
		return Collections.unmodifiableMap(profiles);
	}
	
	/**
	 * Reads only the directory's direct entries, so subfolders are skipped; a missing folder makes
	 * listFiles return null and the guard returns without error.
	 */
	static private void loadProfiles(File profileDirectory) {				
		File[] files = profileDirectory.listFiles();
		if (!profileDirectory.exists() || !profileDirectory.isDirectory() || files == null || files.length <= 0) {
			return;
		}

		// Loop through the profiles in the directory
		for (File profile : files) {
			String name = StringUtil.getBaseName(profile.getName());
			if (profile.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(profile);
					// Unreadable or non-ICC files throw here, and the catch below drops them
					// without a message.
					ICC_Profile iccProfile = ICC_Profile.getInstance(fis);
					String desc = getProfileName(iccProfile);
					if(StringUtil.isEmpty(desc))
						desc = name;
					// Only CMYK profiles with an A2B1 tag are kept
					if (iccProfile.getColorSpaceType() == ColorSpace.TYPE_CMYK && iccProfile.getData(ICC_Profile.icSigAToB1Tag) != null) {
						profiles.put(desc, new IccColorProfile(desc, iccProfile));
					}
				} catch (Exception e) {
					// Not a valid ICC profile
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
	
	/**
	 * Skips the first 12 bytes of the description tag, decodes the rest with the platform charset
	 * and cuts at the first NUL, so those bytes followed by Coated and zero padding yield Coated;
	 * returns null when the tag is absent.
	 */
	static public String getProfileName(ICC_Profile profile){
		// extract the name from the profile description tag
		byte[] profileName = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if(profileName != null){
			String desc  = new String(profileName, 12, profileName.length-12);
			int index = desc.indexOf(0);
			if(index != -1)
				desc = desc.substring(0, index);
			return desc;
		}else{
			return null;
		}	
	}
	

	/**
	 * Used as the map key and as the toString text.
	 */
	public final String name;
	public final ICC_Profile profile;

	public IccColorProfile(String name, ICC_Profile profile) {
		this.name = name;
		this.profile = profile;
	}

	@Override
	public String toString() {
		return name;
	}
}

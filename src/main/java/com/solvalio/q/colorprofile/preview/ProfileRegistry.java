package com.solvalio.q.colorprofile.preview;

import com.solvalio.q.colorprofile.IccProfileInfo;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.colorspace.ColorConverter;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Maintains a registry of all of the ICC Profiles available
 * 
 */
public class ProfileRegistry {
	/**
	 * Keyed by profile name; a later profile with the same name replaces an earlier one.
	 */
	private static Hashtable<String, IccProfileInfo> profilesByName;

	public static String defaultProfileName;

	static {
		ColorSpace xyz = ColorConverter.XYZ_SPACE;

		// Must run before loadProfiles, since SimulationSettings copies this name when it is first
		// loaded.
		defaultProfileName = IccProfileInfo.readDescription(((ICC_ColorSpace) xyz).getProfile());

		loadProfiles();
	}

	private ProfileRegistry() {
	}

	/**
	 * All of the loaded profiles available
	 */
	public static List<IccProfileInfo> getAllProfiles() {
		// Returns a copy, so changes to the list do not affect the registry, and the order is not
		// defined.
		return new Vector<IccProfileInfo>(profilesByName.values());
	}

	/**
	 * Gets a profile info by name. Null if no profile by that name
	 * 
	 */
	public static IccProfileInfo getProfileByName(String name) {
		return profilesByName.get(name);
	}

	/**
	 * Gets a color space for the profile by name. Null if no profile by that
	 * name
	 * 
	 */
	public static ColorSpace getColorSpace(String name) {
		IccProfileInfo profInfo = getProfileByName(name);
		if (profInfo != null)
			return profInfo.getColorSpace();
		else
			return null;
	}

	/**
	 * Loads all profiles from the ICC profile directories. Also registers
	 * built-in profiles
	 */
	private static void loadProfiles() {
		profilesByName = new Hashtable<String, IccProfileInfo>();

		// Directories load first, then the bundled profiles, then the built-in ones, so for names
		// that appear more than once the built-in profiles win, because registerProfile
		// overwrites.
		loadProfilesFromDirectory(new File(systemProfileDirectory()));

		// An optional extra directory; it is skipped when the path cannot be resolved.
		String prop = StringUtil.resolvePath("/iccprofiles");
		if (prop != null) {
			loadProfilesFromDirectory(new File(prop));
		}

		// Only builds for the Mac App Store look in the lib/iccprofiles folder under the
		// application directory.
		if (PlatformUtils.isMacAppStore()) {

			String appDir = applicationProfileDirectory();
			if (appDir != null) {
				loadProfilesFromDirectory(new File(appDir, "lib/iccprofiles"));
			}

		}

		// load the bundled gray icc profiles
		loadBundledProfile("/icc/qgray14.icc");
		loadBundledProfile("/icc/qgray18.icc");
		loadBundledProfile("/icc/qgray22.icc");

		// register the built-in profiles

		ICC_ColorSpace icc = (ICC_ColorSpace) ColorConverter.XYZ_SPACE;
		// Both built-in profiles are registered with builtIn false, so compareTo gives them no
		// special rank.
		registerProfile(new IccProfileInfo(icc, IccProfileInfo.readDescription(icc.getProfile()), false));

		icc = (ICC_ColorSpace) ColorSpace.getInstance(ColorSpace.CS_GRAY);
		registerProfile(new IccProfileInfo(icc, IccProfileInfo.readDescription(icc.getProfile()), false));
	}

	/**
	 * Loads a profile from the resources package
	 */
	private static void loadBundledProfile(String path) {
		InputStream in = ProfileRegistry.class.getResourceAsStream(path);
		if (in != null) {
			try {
				// Resources that cannot be read are reported and skipped, so one bad resource does
				// not stop the registry from loading.
				registerProfile(new IccProfileInfo(in, false, StringUtil.getBaseName(path)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads all profiles from the specified directory. Disregards any files
	 * that are not recognized as profiles
	 */
	private static void loadProfilesFromDirectory(File dir) {
		// A missing or empty directory, or one that cannot be listed, ends quietly here.
		if (!dir.exists() || !dir.isDirectory())
			return;

		File[] files = dir.listFiles();
		if (files == null || files.length <= 0)
			return;
		for (File file : files) {
			if (file.isFile()) {
				try {
					// Any file that fails to parse is skipped, including errors that are not
					// IOExceptions; this is why Throwable is caught.
					IccProfileInfo profInfo = new IccProfileInfo(file, false);
					registerProfile(profInfo);
				} catch (Throwable t) {
					// if not a profile, just skip over it
				}
			}
		}
	}

	private static String systemProfileDirectory() {
		// Windows versions not listed here fall through to the WINNT path, or to the WINDOWS one when that is missing.
		if (PlatformUtils.isLinux())
			return "/usr/share/color/icc/colord";
		else if (PlatformUtils.isMac())
			return "/Library/ColorSync/Profiles";
		else if (PlatformUtils.isWindowsXP() || PlatformUtils.isWindowsVista() || PlatformUtils.isWindows7() || PlatformUtils.isWindows8()
				|| PlatformUtils.isWindows10())
			return "C:/WINDOWS/System32/spool/drivers/color";
		else if (!new File("C:/WINNT/System32/spool/drivers/color").isDirectory())
			return "C:/WINDOWS/System32/spool/drivers/color";
		else
			return "C:/WINNT/System32/spool/drivers/color";
	}

	private static void registerProfile(IccProfileInfo profile) {
		profilesByName.put(profile.getName(), profile);
	}

	/**
	 * Returns the canonical path of the directory two levels above the
	 * location this class was loaded from, or null if there is no such
	 * directory or it cannot be determined.
	 */
	private static String applicationProfileDirectory() {
		String appDir = null;
		try {
			// Throws when the code source has no location or its URL is not a file URI; that case
			// is caught below and gives null.
			File jarFile = new File(ProfileRegistry.class.getProtectionDomain().getCodeSource().getLocation().toURI());

			// the jar's parent directory must itself have a parent
			if (jarFile.getParentFile() != null && jarFile.getParentFile().getParentFile() != null) {
				appDir = jarFile.getParentFile().getParentFile().getCanonicalPath();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return appDir;

	}

}

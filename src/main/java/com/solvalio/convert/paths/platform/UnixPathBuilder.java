package com.solvalio.convert.paths.platform;

import java.io.File;

import com.solvalio.convert.paths.PathBuilder;

/**
 * Folders on Linux and other Unix systems, after the XDG base directory rules: data under
 * $XDG_DATA_HOME (~/.local/share), caches under $XDG_CACHE_HOME (~/.cache), logs under
 * $XDG_STATE_HOME (~/.local/state), and data shared by all users in the first folder of
 * $XDG_DATA_DIRS (/usr/local/share). Parts are joined as base, version, company, product, as on
 * Windows.
 */
public class UnixPathBuilder extends PathBuilder {

	@Override
	public String getAppDataDir(String company, String product, String version, boolean create) {
		// Roaming and local data resolve to this same folder.
		return make(joinPath(getDataHome(), version, company, product), create);
	}

	@Override
	public String getRoamingAppDataDir(String company, String product, String version, boolean create) {
		// there is no roaming profile, so roaming data lives with the other per-user data
		return getAppDataDir(company, product, version, create);
	}

	@Override
	public String getCacheDir(String company, String product, String version) {
		// XDG_CACHE_HOME is used when set and not blank, otherwise ~/.cache.
		return joinPath(getEnvOr("XDG_CACHE_HOME", joinPath(getUserHome(), ".cache")), version, company, product); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getCommonAppDataDir(String company, String product, String version, boolean create) {
		return make(joinPath(getSharedDataHome(), version, company, product), create);
	}

	@Override
	public String getLocalAppDataDir(String company, String product, String version, boolean create) {
		return getAppDataDir(company, product, version, create);
	}

	@Override
	public String getLogDir(String company, String product, String version) {
		// Logs go to XDG_STATE_HOME, or ~/.local/state when it is unset or blank. They are never
		// created here.
		return joinPath(getEnvOr("XDG_STATE_HOME", joinPath(getUserHome(), ".local", "state")), version, company, product); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String getSharedDataDir(String company, String product, String version) {
		return joinPath(getSharedDataHome(), version, company, product);
	}

	protected String getDataHome() {
		// XDG_DATA_HOME is used when set and not blank, otherwise ~/.local/share.
		return getEnvOr("XDG_DATA_HOME", joinPath(getUserHome(), ".local", "share")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The first folder of $XDG_DATA_DIRS, or /usr/local/share when it is not set.
	 */
	protected String getSharedDataHome() {
		String dirs = System.getenv("XDG_DATA_DIRS"); //$NON-NLS-1$
		// A blank XDG_DATA_DIRS counts as unset.
		if (dirs != null && dirs.trim().length() > 0) {
			for (String dir : splitSearchPath(dirs)) {
				// Empty entries from the split are skipped, so the first non-empty folder wins.
				if (dir.length() > 0)
					return dir;
			}
		}
		return "/usr/local/share"; //$NON-NLS-1$
	}

	private static String getEnvOr(String name, String fallback) {
		String value = System.getenv(name);
		// A value of only blanks counts as unset. A set value is used as it is, without trimming.
		return value != null && value.trim().length() > 0 ? value : fallback;
	}

	private static String make(String dir, boolean create) {
		// The result of mkdirs is not checked, so the path comes back whether or not the folder
		// exists.
		if (create)
			new File(dir).mkdirs();
		return dir;
	}
}

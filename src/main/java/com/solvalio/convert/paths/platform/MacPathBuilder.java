package com.solvalio.convert.paths.platform;

import java.io.File;

import com.solvalio.convert.paths.PathBuilder;

/**
 * Folders on macOS: per-user data under ~/Library/Application Support, caches under
 * ~/Library/Caches, logs under ~/Library/Logs, and data shared by all users under
 * /Library/Application Support. Parts are joined as base, version, company, product, as on
 * Windows.
 */
public class MacPathBuilder extends PathBuilder {

	@Override
	public String getAppDataDir(String company, String product, String version, boolean create) {
		// The parts are passed as base, "Application Support", version, company, product, so the
		// version folder holds the company folder.
		return make(joinPath(getLibrary(), "Application Support", version, company, product), create); //$NON-NLS-1$
	}

	@Override
	public String getRoamingAppDataDir(String company, String product, String version, boolean create) {
		// macOS has no roaming profile, so roaming data lives with the other per-user data
		return getAppDataDir(company, product, version, create);
	}

	@Override
	public String getCacheDir(String company, String product, String version) {
		// Cache folders are never created here, unlike the data folders, which are created when
		// create is true.
		return joinPath(getLibrary(), "Caches", version, company, product); //$NON-NLS-1$
	}

	@Override
	public String getCommonAppDataDir(String company, String product, String version, boolean create) {
		return make(joinPath(getSharedLibrary(), "Application Support", version, company, product), create); //$NON-NLS-1$
	}

	@Override
	public String getLocalAppDataDir(String company, String product, String version, boolean create) {
		// Local data shares the per-user folder as well, so app data, roaming and local data all
		// resolve to one path.
		return getAppDataDir(company, product, version, create);
	}

	@Override
	public String getLogDir(String company, String product, String version) {
		// Log folders are returned without being created.
		return joinPath(getLibrary(), "Logs", version, company, product); //$NON-NLS-1$
	}

	@Override
	public String getSharedDataDir(String company, String product, String version) {
		return joinPath(getSharedLibrary(), "Application Support", version, company, product); //$NON-NLS-1$
	}

	/**
	 * The user's Library folder.
	 */
	protected String getLibrary() {
		return joinPath(getUserHome(), "Library"); //$NON-NLS-1$
	}

	/**
	 * The Library folder shared by all users.
	 */
	protected String getSharedLibrary() {
		// A fixed absolute path that does not depend on the user's home.
		return "/Library"; //$NON-NLS-1$
	}

	private static String make(String dir, boolean create) {
		// The result of mkdirs is not checked, so the path is returned whether or not the folder
		// exists afterwards.
		if (create)
			new File(dir).mkdirs();
		return dir;
	}
}

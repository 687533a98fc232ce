/*
 * Builds Windows directory paths for application data, cache, logs and shared data. Each base
 * comes from the APPDATA, LOCALAPPDATA or ProgramData environment variable, and version, company
 * and product segments are appended through the inherited joinPath. Several methods delegate to
 * one another, so they yield the same path.
 */
package com.solvalio.convert.paths.platform;

import com.solvalio.convert.paths.PathBuilder;

public class WindowsPathBuilder extends PathBuilder {

    @Override
    public String getAppDataDir(String company, String product, String version, boolean roaming) {
        // The roaming flag picks APPDATA when true and LOCALAPPDATA when false; System.getenv
        // returns null if the variable is unset.
        String base = roaming ? getRoamingAppData() : getLocalAppData();
        // Segments are appended as version, then company, then product.
        return joinPath(base, version, company, product);
    }

    @Override
    public String getRoamingAppDataDir(String company, String product, String version, boolean roaming) {
        // The caller's flag is passed unchanged, so false still yields the local path.
        return getAppDataDir(company, product, version, roaming);
    }

    @Override
    public String getCacheDir(String company, String product, String version) {
        // "\\Cache" sits between company and product, so the product folder lies under Cache.
        return joinPath(getLocalAppData(), version, company, "\\Cache", product);
    }

    @Override
    public String getCommonAppDataDir(String company, String product, String version, boolean create) {
        return joinPath(getProgramDataDir(), version, company, product);
    }

    @Override
    public String getLocalAppDataDir(String company, String product, String version, boolean create) {
        // This resolves under ProgramData, not LOCALAPPDATA.
        return getCommonAppDataDir(company, product, version, create);
    }

    @Override
    public String getLogDir(String company, String product, String version) {
        return joinPath(getLocalAppData(), version, company, "\\Logs", product);
    }

    @Override
    public String getSharedDataDir(String company, String product, String version) {
        return joinPath(getProgramDataDir(), version, company, product);
    }

    /**
     * Protected, so a subclass can override the base directory.
     */
    protected String getRoamingAppData() {
        return System.getenv("APPDATA");
    }

    protected String getLocalAppData() {
        return System.getenv("LOCALAPPDATA");
    }

    protected String getProgramDataDir() {
        return System.getenv("ProgramData");
    }
}

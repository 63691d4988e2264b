package org.gzy.adproject.cache;

/**
 * Stand-in for the maker's ad settings: the ad unit ids and the version file name.
 */
public class AdConfig {
    public final String bannerId;
    public final String screenId;
    public final String versionFileName;

    public AdConfig(String bannerId, String screenId, String versionFileName) {
        this.bannerId = bannerId;
        this.screenId = screenId;
        this.versionFileName = versionFileName;
    }
}

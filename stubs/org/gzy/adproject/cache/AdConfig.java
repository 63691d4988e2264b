package org.gzy.adproject.cache;

/**
 * Stand-in for the maker's ad settings: the ad unit ids and the version file name matter only to
 * a real ad network, which the stand-in AdManager does not reach.
 */
public class AdConfig {

    public AdConfig(String bannerId, String screenId, String versionFileName) {
    }
}

/*
 * Stand-in for the ad network's placements (see AdBanner): only the one that the screens name.
 */
package com.mivorio.dev616791.app781443.ads;

public enum AdPlacement {
    CONTENT
}

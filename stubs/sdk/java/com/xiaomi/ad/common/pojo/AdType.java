// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): the ad types the adapters ask for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_STANDARD_NEWSFEED,
    AD_REWARDED_VIDEO
}

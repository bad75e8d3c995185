/*
 * Stand-in for the TopOn ad SDK, which no package registry serves. Only the members that the
 * project calls; plain behaviour, no ad network behind it.
 */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    private final ATSplashEyeAd splashEyeAd;

    public ATSplashAdExtraInfo(ATSplashEyeAd splashEyeAd) {
        this.splashEyeAd = splashEyeAd;
    }

    public ATSplashEyeAd getAtSplashEyeAd() {
        return splashEyeAd;
    }
}
